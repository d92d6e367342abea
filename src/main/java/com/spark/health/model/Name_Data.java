/*
 * Holds an ArrayList of Name_Items. Name_Items has no toString of its own, so toString prints each
 * element as its class name and hash.
 */
package com.spark.health.model;

import java.util.ArrayList;

public class Name_Data {
    private ArrayList<Name_Items> items;

    public ArrayList<Name_Items> getItems() {
        return items;
    }

    public void setItems(ArrayList<Name_Items> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "Name_Data{" +
                "items=" + items +
                '}';
    }
}
