/*
 * Holds a medication time and a dose as strings. Both are set by the only constructor and can be
 * changed later through the setters.
 */
package com.spark.health.model;

public class DrugInfo {
    private String medicationTime;
    private String drugDose;

    public DrugInfo(String medicationTime, String drugDose) {
        this.medicationTime = medicationTime;
        this.drugDose = drugDose;
    }

    public String getMedicationTime() {
        return medicationTime;
    }

    public void setMedicationTime(String medicationTime) {
        this.medicationTime = medicationTime;
    }

    public String getDrugDose() {
        return drugDose;
    }

    public void setDrugDose(String drugDose) {
        this.drugDose = drugDose;
    }
}
