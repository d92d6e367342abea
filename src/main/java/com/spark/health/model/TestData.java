/*
 * Holds the TestItem list that TestList returns as its data.
 */
package com.spark.health.model;

import java.util.List;

public class TestData {
    private List<TestItem> items;

    public List<TestItem> getItems() {
        return items;
    }
}
