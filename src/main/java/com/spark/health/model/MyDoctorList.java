/*
 * Holds a list of MyDoctorData entries under a single data field.
 */
package com.spark.health.model;

import java.util.List;

public class MyDoctorList {
    private List<MyDoctorData> data;

    public List<MyDoctorData> getData() {
        return data;
    }

    public void setData(List<MyDoctorData> data) {
        this.data = data;
    }
}
