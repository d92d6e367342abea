package com.spark.health.model;

import com.spark.health.http.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

import java.util.List;

/**
 * Chat messages from queryChatList.do; the typed result of xUtils callbacks.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class News_Json {
    private String code;
    private List<News_Data> data;

    public String getCode() {
        return code;
    }

    public List<News_Data> getData() {
        return data;
    }
}
