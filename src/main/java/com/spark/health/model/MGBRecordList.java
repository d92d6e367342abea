package com.spark.health.model;

import java.util.List;

/**
 * Blood-sugar history from findMbBloodSugarRecord.do, grouped by day.
 */
public class MGBRecordList {
    private String code;
    private List<MGBRecordData> data;

    public String getCode() {
        return code;
    }

    public List<MGBRecordData> getData() {
        return data;
    }
}
