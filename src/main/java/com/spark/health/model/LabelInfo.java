package com.spark.health.model;

/**
 * A name/content label of a lab sheet, stored in the record's details as {labelName, labelContent}.
 */
public class LabelInfo {
    private String labelName;
    private String labelContent;

    public LabelInfo(String labelName, String labelContent) {
        this.labelName = labelName;
        this.labelContent = labelContent;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelContent() {
        return labelContent;
    }

    public void setLabelContent(String labelContent) {
        this.labelContent = labelContent;
    }
}
