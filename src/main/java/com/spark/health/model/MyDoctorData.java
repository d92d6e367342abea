/*
 * Holds one doctor entry as seven strings, exposed only through getters, and makes it Parcelable
 * so it can travel between components in an Intent or Bundle. writeToParcel and the Parcel
 * constructor write and read the fields in one fixed order, and CREATOR is what the platform uses
 * to rebuild instances from a parcel.
 */
package com.spark.health.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the member's doctors; headPic is a path on the server host.
 */
public class MyDoctorData implements Parcelable {
    private String id;
    private String name;
    private String realName;
    private String headPic;
    private String workUnit;
    private String memberId;
    private String sex;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRealName() {
        return realName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getWorkUnit() {
        return workUnit;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the reads in MyDoctorData(Parcel); a new field has to be
     * added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.realName);
        dest.writeString(this.headPic);
        dest.writeString(this.workUnit);
        dest.writeString(this.memberId);
        dest.writeString(this.sex);
    }

    protected MyDoctorData(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.realName = in.readString();
        this.headPic = in.readString();
        this.workUnit = in.readString();
        this.memberId = in.readString();
        this.sex = in.readString();
    }

    public static final Parcelable.Creator<MyDoctorData> CREATOR = new Parcelable.Creator<MyDoctorData>() {
        @Override
        public MyDoctorData createFromParcel(Parcel source) {
            return new MyDoctorData(source);
        }

        @Override
        public MyDoctorData[] newArray(int size) {
            return new MyDoctorData[size];
        }
    };
}
