package com.spark.health.model;

/**
 * One meal record: state is the 1-based meal slot, details a JSON array of foods.
 */
public class EatTime_Value {
    private String state;
    private String details;

    public String getState() {
        return state;
    }

    public String getDetails() {
        return details;
    }
}
