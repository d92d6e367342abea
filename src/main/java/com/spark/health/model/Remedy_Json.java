/*
 * Wraps a medication-record response: status code "0" on success plus the Remedy_Data payload.
 */
package com.spark.health.model;

/**
 * Medication records from queryMbMedicinesRecord.do.
 */
public class Remedy_Json {
    private String code;
    private Remedy_Data data;

    public String getCode() {
        return code;
    }

    public Remedy_Data getData() {
        return data;
    }
}
