/*
 * Wraps an article list response: a status code plus the KnowFrgData page.
 */
package com.spark.health.model;

/**
 * Article list or favourites page.
 */
public class KnowFrgList {
    private String code;
    private KnowFrgData data;

    public String getCode() {
        return code;
    }

    public KnowFrgData getData() {
        return data;
    }
}
