/*
 * Gson-bound body of a lab-sheet list, where items holds the records and is null when the JSON has
 * none.
 */
package com.spark.health.model;

import java.util.List;

public class Blood_Data {
    private List<Blood_Items> items;

    public List<Blood_Items> getItems() {
        return items;
    }
}
