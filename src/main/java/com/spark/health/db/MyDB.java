/*
 * Names the SQLite database file, its schema version and the chat table with its column names. The
 * open helper builds its CREATE TABLE statement and its queries from these constants.
 */
package com.spark.health.db;

import android.provider.BaseColumns;

/**
 * 消息数据库
 */
public class MyDB {
    public static final String DATABASE_NAME = "health.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * Implementing BaseColumns supplies the _ID column, which the helper makes the autoincrement
     * primary key.
     */
    public static class Chat implements BaseColumns {
        public static final String TABLE_NAME = "chat";
        public static final String DoctorHeadPic = "doctorHeadPic";
        public static final String DoctorRealName = "doctorRealName";
        public static final String Doctor_id = "doctor_id";
        public static final String Member_id = "member_id";
        public static final String Add_time = "add_time";
        public static final String Status = "status";
        public static final String Details = "details";
        public static final String Role = "role";
    }
}
