/*
 * Holds a list of FoodSelectData entries under a single data field.
 */
package com.spark.health.model;

import java.util.List;

public class FoodSelect {
    private List<FoodSelectData> data;

    public List<FoodSelectData> getData() {
        return data;
    }

    public void setData(List<FoodSelectData> data) {
        this.data = data;
    }
}
