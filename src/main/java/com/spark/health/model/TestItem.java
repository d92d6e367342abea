package com.spark.health.model;

/**
 * One member record; details is a JSON string whose keys depend on the bizType.
 */
public class TestItem {
    private String time;
    private String details;

    public String getTime() {
        return time;
    }

    /**
     * Never null: the adapters call details.equals("null") directly.
     */
    public String getDetails() {
        return details == null ? "" : details;
    }
}
