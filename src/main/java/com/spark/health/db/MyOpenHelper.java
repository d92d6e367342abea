/*
 * Wraps one SQLite database, opened writable as soon as the helper is built, and passes inserts,
 * queries, deletes and updates straight through to it by table name. The schema is the single chat
 * table built from the names in MyDB. It is created on first open, and recreated empty when the
 * version rises or dropTable is called. A helper must be constructed with a Context before any
 * data call, because every data method goes through the db field set in the constructor.
 */
package com.spark.health.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.CancellationSignal;

public class MyOpenHelper extends SQLiteOpenHelper{
    private SQLiteDatabase db;
    /**
     * 获取数据库
     */
    public void getConnection(){
        db=getWritableDatabase();
    }
    public MyOpenHelper(Context context) {
        super(context, MyDB.DATABASE_NAME, null, MyDB.DATABASE_VERSION);
        // Opening here runs onCreate or onUpgrade as needed, so the table exists before any data
        // method uses the db field.
        getConnection();
    }

    private static final String CREATE_TABLE_CHAT = "CREATE TABLE IF NOT EXISTS " + MyDB.Chat.TABLE_NAME
            + "(" + MyDB.Chat._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MyDB.Chat.DoctorHeadPic + " TEXT,"
            + MyDB.Chat.DoctorRealName + " TEXT,"
            + MyDB.Chat.Doctor_id + " TEXT,"
            + MyDB.Chat.Member_id + " TEXT,"
            + MyDB.Chat.Add_time + " TEXT,"
            + MyDB.Chat.Status + " TEXT,"
            + MyDB.Chat.Details + " TEXT,"
            + MyDB.Chat.Role + " TEXT"

            + ");";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CHAT);
    }

    /**
     * 数据库版本升级
     *
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all stored chat rows: the table is dropped and rebuilt with the
        // current schema rather than migrated.
        if (newVersion > oldVersion) {
            String sql = "DROP TABLE IF EXISTS " + MyDB.Chat.TABLE_NAME;
            db.execSQL(sql);

            onCreate(db);
        }
    }

    public void dropTable(){
        String sql = "DROP TABLE IF EXISTS " + MyDB.Chat.TABLE_NAME;
        //DROP TABLE IF EXISTS 用法是：“如果存在 表名 就删除 表名
        db.execSQL(sql);

        // Rebuilds the table right away, so later inserts and queries still find it, now empty.
        onCreate(db);
    }


    //增
    public long insert(String tableName, String nullColumnHack, ContentValues values) {
        return db.insert(tableName, nullColumnHack, values);
    }

    //查
    public Cursor query( String tableName, String[] columns,String selection, String[] selectionArgs, String orderBy) {
        // Grouping and having are passed as null; use querySQL when they, DISTINCT, a limit or a
        // cancellation signal are needed.
        return db.query(tableName, columns, selection, selectionArgs, null,null, orderBy);
    }

    //查
    public Cursor querySQL(boolean distinct, String tableName, String[] columns,
                           String selection, String[] selectionArgs, String groupBy,
                           String having, String orderBy, String limit, CancellationSignal cancellationSignal) {

        return db.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
    }

    //删
    public int delete(String tableName, String whereClause, String[] whereArgs){
        return db.delete(tableName, whereClause, whereArgs);
    }

    //改
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(tableName, values,whereClause, whereArgs);
    }

}
