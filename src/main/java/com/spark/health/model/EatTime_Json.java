package com.spark.health.model;

import com.spark.health.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * Day-keyed food records from queryMbFoodRecord.do; also the typed result of an xUtils callback.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class EatTime_Json {
    private String code;
    private List<EatTime_Data> data;

    public String getCode() {
        return code;
    }

    public List<EatTime_Data> getData() {
        return data;
    }
}
