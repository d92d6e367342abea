/*
 * Holds a lab-sheet record read from JSON and passed between screens as a Parcelable.
 * writeToParcel and the Parcel constructor handle the four fields in one fixed order.
 */
package com.spark.health.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One lab-sheet record. details is a JSON string (testName, relativePath, labels); id names the
 * record when it is updated. falg is local list state only.
 */
public class Blood_Items implements Parcelable {
    private String id;
    private String add_time;
    private String details;
    private boolean falg;

    public String getId() {
        return id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getDetails() {
        return details;
    }

    /**
     * The flag is the only writable field; the others come from JSON or a Parcel.
     */
    public void setFalg(boolean falg) {
        this.falg = falg;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order id, add_time, details, falg must match the Parcel constructor; swapping two
        // lines here mixes up the values read back.
        dest.writeString(this.id);
        dest.writeString(this.add_time);
        dest.writeString(this.details);
        // The flag travels as a byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte(this.falg ? (byte) 1 : (byte) 0);
    }

    protected Blood_Items(Parcel in) {
        this.id = in.readString();
        this.add_time = in.readString();
        this.details = in.readString();
        this.falg = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Blood_Items> CREATOR = new Parcelable.Creator<Blood_Items>() {
        @Override
        public Blood_Items createFromParcel(Parcel source) {
            return new Blood_Items(source);
        }

        @Override
        public Blood_Items[] newArray(int size) {
            return new Blood_Items[size];
        }
    };
}
