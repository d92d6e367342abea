/*
 * Holds one entry built from an int icon and three strings: time, sportsWay and consumption. All
 * four are set by the only constructor, so every instance needs all of them up front. Each can be
 * changed later through its setter.
 */
package com.spark.health.model;

public class SportsList {
    /**
     * The only non-String field; it is stored and returned unchanged.
     */
    private int icon;
    private String time;
    private String sportsWay;
    private String consumption;

    public SportsList(int icon, String time, String sportsWay, String consumption) {
        this.icon = icon;
        this.time = time;
        this.sportsWay = sportsWay;
        this.consumption = consumption;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSportsWay() {
        return sportsWay;
    }

    public void setSportsWay(String sportsWay) {
        this.sportsWay = sportsWay;
    }

    public String getConsumption() {
        return consumption;
    }

    public void setConsumption(String consumption) {
        this.consumption = consumption;
    }
}
