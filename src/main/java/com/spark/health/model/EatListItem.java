/*
 * Mutable holder for one food in a meal record, filled field by field through setters; every value
 * stays a string, including amount, calorie and number.
 */
package com.spark.health.model;

/**
 * One food of a meal record, built from the record's details JSON.
 */
public class EatListItem {
    private String name;
    private String units;
    private String amount;
    private String calorie;
    private String cover;
    private String id;
    private String number;
    private String state;
    private String time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * id, state and time can be set but have no getter, so only code in this class reads them.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
