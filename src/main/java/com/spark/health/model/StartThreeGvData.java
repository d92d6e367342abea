package com.spark.health.model;

/**
 * A disease option of the set-up grid; id is its index in the disease list, check the selection.
 */
public class StartThreeGvData {
    private String id;
    private String name;
    private boolean check;

    public StartThreeGvData(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
