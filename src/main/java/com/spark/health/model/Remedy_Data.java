/*
 * Holds an ArrayList of Name_Items under items; same shape as Name_Data but without a toString.
 */
package com.spark.health.model;

import java.util.ArrayList;

public class Remedy_Data {
    private ArrayList<Name_Items> items;

    public ArrayList<Name_Items> getItems() {
        return items;
    }

    public void setItems(ArrayList<Name_Items> items) {
        this.items = items;
    }
}
