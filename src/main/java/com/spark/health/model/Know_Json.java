/*
 * Carries the article categories as a list of Know_Data entries.
 */
package com.spark.health.model;

import java.util.List;

/**
 * Article categories from queryCmsCate.do.
 */
public class Know_Json {
    private List<Know_Data> data;

    public List<Know_Data> getData() {
        return data;
    }
}
