/*
 * Holds a keyed group of EatTime_Value entries together with recommended and actual calorie
 * values, all kept as strings, with plain getters and setters and no constructor logic.
 */
package com.spark.health.model;

import java.util.List;

public class EatTime_Data {
    private String recommend_calorie;

    public String getRecommend_calorie() {
        return recommend_calorie;
    }

    public void setRecommend_calorie(String recommend_calorie) {
        this.recommend_calorie = recommend_calorie;
    }

    private String calorie;

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    private List<EatTime_Value> value;
    private String key;

    public List<EatTime_Value> getValue() {
        return value;
    }

    public void setValue(List<EatTime_Value> value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Prints only the value list and the key; both calorie fields are left out, so log output does
     * not show them.
     */
    @Override
    public String toString() {
        return "EatTime_Data{" +
                "value=" + value +
                ", key='" + key + '\'' +
                '}';
    }
}
