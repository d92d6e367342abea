package com.spark.health.model;

/**
 * One blood-sugar record; details is a JSON string {timeState, bloodSugar}.
 */
public class MGBRecordValue {
    private String details;

    public String getDetails() {
        return details;
    }
}
