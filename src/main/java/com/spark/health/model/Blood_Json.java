package com.spark.health.model;

/**
 * Lab-sheet record list from queryMemberRecord.do (bizType laboratory).
 */
public class Blood_Json {
    private String code;
    private Blood_Data data;

    public String getCode() {
        return code;
    }

    public Blood_Data getData() {
        return data;
    }
}
