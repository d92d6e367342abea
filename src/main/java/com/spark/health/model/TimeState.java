package com.spark.health.model;

/**
 * A meal slot from findDitTime.do; state "2" marks the current meal.
 */
public class TimeState {
    private String name;
    private String time;
    private String state;

    public TimeState(String name, String time, String state) {
        this.name = name;
        this.time = time;
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
