package com.spark.health.model;

/**
 * Food or medicine list from queryContentList.do.
 */
public class Name_Json {
    private String code;
    private Name_Data data;

    public String getCode() {
        return code;
    }

    public Name_Data getData() {
        return data;
    }
}
