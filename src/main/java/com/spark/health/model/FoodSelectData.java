package com.spark.health.model;

/**
 * A food category; cover is a path on the server host.
 */
public class FoodSelectData {
    private String id;
    private String name;
    private String cover;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }
}
