/*
 * Record of 25 string fields that can be passed between Android components as a Parcelable. Every
 * field has a plain getter and setter, and no value is parsed or checked. writeToParcel writes the
 * fields in one fixed order, and the Parcel constructor reads them back in exactly that order,
 * because a Parcel holds values without field names. CREATOR is how the platform rebuilds an
 * instance or array from a Parcel.
 */
package com.spark.health.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Declares no no-argument constructor; the protected Parcel constructor is the only constructor.
 */
public class Name_Items implements Parcelable {
    /**
     * Every field is a String, including numeric-looking ones such as calorie, protein and amount,
     * so arithmetic on them needs parsing first.
     */
    private String cate_id;
    private String details;
    private String sort;
    private String add_time;
    private String units;
    private String calorie;
    private String number;
    private String fattiness;
    private String protein;
    private String carbohydrate;
    /**
     * Existing inline comments here and at end_time and start_time are the only field notes; the
     * others carry their meaning only in their names.
     */
    private String member_id;    //用户id
    private String reminder_time;
    private String amount;
    private String specification_unit;
    private String end_time;    //时间终止
    private String manufactor;
    private String local_name;
    private String specifications;
    private String cover;
    private String start_time; //时间开始
    private String unit;
    private String name;
    private String id;
    private String state;
    private String medicines_id;

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFattiness() {
        return fattiness;
    }

    public void setFattiness(String fattiness) {
        this.fattiness = fattiness;
    }

    public String getProtein() {
        return protein;
    }

    public void setProtein(String protein) {
        this.protein = protein;
    }

    public String getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(String carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    public void setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSpecification_unit() {
        return specification_unit;
    }

    public void setSpecification_unit(String specification_unit) {
        this.specification_unit = specification_unit;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getManufactor() {
        return manufactor;
    }

    public void setManufactor(String manufactor) {
        this.manufactor = manufactor;
    }

    public String getLocal_name() {
        return local_name;
    }

    public void setLocal_name(String local_name) {
        this.local_name = local_name;
    }

    public String getSpecifications() {
        return specifications;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMedicines_id() {
        return medicines_id;
    }

    public void setMedicines_id(String medicines_id) {
        this.medicines_id = medicines_id;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all 25 fields in declaration order. A new field must be added at the same position
     * here and in the Parcel constructor, or every later field will be read into the wrong member.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null marker and comes back as null, so unset values survive
        // the round trip.
        dest.writeString(this.cate_id);
        dest.writeString(this.details);
        dest.writeString(this.sort);
        dest.writeString(this.add_time);
        dest.writeString(this.units);
        dest.writeString(this.calorie);
        dest.writeString(this.number);
        dest.writeString(this.fattiness);
        dest.writeString(this.protein);
        dest.writeString(this.carbohydrate);
        dest.writeString(this.member_id);
        dest.writeString(this.reminder_time);
        dest.writeString(this.amount);
        dest.writeString(this.specification_unit);
        dest.writeString(this.end_time);
        dest.writeString(this.manufactor);
        dest.writeString(this.local_name);
        dest.writeString(this.specifications);
        dest.writeString(this.cover);
        dest.writeString(this.start_time);
        dest.writeString(this.unit);
        dest.writeString(this.name);
        dest.writeString(this.id);
        dest.writeString(this.state);
        dest.writeString(this.medicines_id);
    }

    /**
     * Reads must mirror writeToParcel one for one. For example, swapping the first two reads would
     * put details into cate_id and cate_id into details, with no error raised.
     */
    protected Name_Items(Parcel in) {
        this.cate_id = in.readString();
        this.details = in.readString();
        this.sort = in.readString();
        this.add_time = in.readString();
        this.units = in.readString();
        this.calorie = in.readString();
        this.number = in.readString();
        this.fattiness = in.readString();
        this.protein = in.readString();
        this.carbohydrate = in.readString();
        this.member_id = in.readString();
        this.reminder_time = in.readString();
        this.amount = in.readString();
        this.specification_unit = in.readString();
        this.end_time = in.readString();
        this.manufactor = in.readString();
        this.local_name = in.readString();
        this.specifications = in.readString();
        this.cover = in.readString();
        this.start_time = in.readString();
        this.unit = in.readString();
        this.name = in.readString();
        this.id = in.readString();
        this.state = in.readString();
        this.medicines_id = in.readString();
    }

    /**
     * Android finds this factory by the exact name CREATOR, so it must stay public, static and
     * named as is.
     */
    public static final Parcelable.Creator<Name_Items> CREATOR = new Parcelable.Creator<Name_Items>() {
        @Override
        public Name_Items createFromParcel(Parcel source) {
            return new Name_Items(source);
        }

        @Override
        public Name_Items[] newArray(int size) {
            // Returns an array of the requested size filled with nulls; the platform fills the
            // slots afterwards.
            return new Name_Items[size];
        }
    };
}
