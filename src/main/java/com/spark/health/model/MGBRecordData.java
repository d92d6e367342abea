package com.spark.health.model;

import java.util.List;

/**
 * One day of blood-sugar records; key is the day as "yyyyMMdd".
 */
public class MGBRecordData {
    private String key;
    private List<MGBRecordValue> value;

    public String getKey() {
        return key;
    }

    public List<MGBRecordValue> getValue() {
        return value;
    }
}
