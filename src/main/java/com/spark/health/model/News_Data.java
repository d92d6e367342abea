/*
 * Holds one exchange between a member and a doctor: ids, text details, state, role, a string
 * add_time and a separate long time, plus names, phone numbers and head pictures for both sides.
 * Both constructors set the same eight fields, and only the nine-argument one also sets time. The
 * member name, member real name, member phone, member head picture, doctor name and doctor phone
 * are filled only through setters. Nothing keeps add_time and time consistent with each other.
 */
package com.spark.health.model;

public class News_Data {
    private String add_time;
    private String details;
    private String member_id;
    private String doctor_id;
    private String id;
    /**
     * Stays at 0 when the eight-argument constructor is used, so a zero here can mean either "not
     * given" or the epoch itself.
     */
    private long time;
    private String state;
    private String memberName;
    /**
     * Set only by the constructors or setRole; no code in this class checks or restricts its
     * value.
     */
    private String role;

    private String doctorRealName;

    public String getDoctorRealName() {
        return doctorRealName;
    }

    public void setDoctorRealName(String doctorRealName) {
        this.doctorRealName = doctorRealName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * None of these fields is set by a constructor; they stay null until their setters are called.
     */
    private String memberRealName;
    private String doctorHeadPic;
    private String memberPhone;
    private String doctorName;

    private String memberHeadPic;
    private String doctorPhone;


    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getDoctorPhone() {
        return doctorPhone;
    }

    public void setDoctorPhone(String doctorPhone) {
        this.doctorPhone = doctorPhone;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getMemberHeadPic() {
        return memberHeadPic;
    }

    public void setMemberHeadPic(String memberHeadPic) {
        this.memberHeadPic = memberHeadPic;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getDoctorHeadPic() {
        return doctorHeadPic;
    }

    public void setDoctorHeadPic(String doctorHeadPic) {
        this.doctorHeadPic = doctorHeadPic;
    }

    public String getMemberRealName() {
        return memberRealName;
    }

    public void setMemberRealName(String memberRealName) {
        this.memberRealName = memberRealName;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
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

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    /**
     * The parameter order differs from the field order: doctorRealName comes first and time last,
     * so positional arguments must follow this list.
     */
    public News_Data(String doctorRealName, String role, String doctor_id, String doctorHeadPic, String details, String add_time, String member_id, String state, long time) {
        this.doctorRealName = doctorRealName;
        this.role = role;
        this.doctor_id = doctor_id;
        this.doctorHeadPic = doctorHeadPic;
        this.details = details;
        this.add_time = add_time;
        this.member_id = member_id;
        this.state = state;
        this.time = time;
    }

    /**
     * Identical to the constructor above except that time is not set and stays at its default of
     * 0.
     */
    public News_Data(String doctorRealName, String role, String doctor_id, String doctorHeadPic, String details, String add_time, String member_id, String state) {
        this.doctorRealName = doctorRealName;
        this.role = role;
        this.doctor_id = doctor_id;
        this.doctorHeadPic = doctorHeadPic;
        this.details = details;
        this.add_time = add_time;
        this.member_id = member_id;
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }
}
