/*
 * Opens the app's SQLite file and keeps one writable handle in the static db that other modules
 * query. InitializeDataBase must run before any use of db; when the file is first created,
 * onCreate builds the LOGIN table through createAllTables.
 */
package com.dalritia.medad.Modules;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "db_medad.sqlite";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open of an older file.
     */
    private final static int DATABASE_VERSION = 10001;
    public static SQLiteDatabase db;

    public DatabaseManager(Context context)
    {
        super(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
    public static void InitializeDataBase(Context context)
    {
        db = new DatabaseManager(context).getWritableDatabase();
    }
    public static void createAllTables(SQLiteDatabase db)
    {
        // IF NOT EXISTS lets this run again without error once the table exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS 'LOGIN' (" +
                "'_id' INTEGER PRIMARY KEY , " +
                "'USERNAME' TEXT," +
                "'PASSWORD' TEXT, " +
                "'USERTYPE' TEXT," +
                "'USERID' TEXT, " +
                "'INSTITUTEID' TEXT, " +
                "'PERSONID' TEXT);");
    }
    public static void dropAllTables(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS 'LOGIN'");
    }

}
