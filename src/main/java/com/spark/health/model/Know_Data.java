package com.spark.health.model;

/**
 * An article category; only type "1" becomes a tab.
 */
public class Know_Data {
    private String id;
    private String name;
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
