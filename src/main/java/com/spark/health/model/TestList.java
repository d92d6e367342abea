package com.spark.health.model;

/**
 * Member records of one bizType from queryMemberRecord.do.
 */
public class TestList {
    private TestData data;

    public TestData getData() {
        return data;
    }
}
