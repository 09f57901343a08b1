/*
 * Opens the app's SQLite download-cache database through one shared helper and creates its only
 * table, which holds ids, file paths, titles, sizes, progress text and a state code for cached
 * lessons. Callers reach it only through getInstance, which builds it on first use inside a
 * double-checked lock.
 */
package com.prilato.xiangxue.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseHelper extends SQLiteOpenHelper {
    private static BaseHelper helper;

    public static BaseHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (BaseHelper.class) {
                if (helper == null) {
                    helper = new BaseHelper(context);
                }
            }
        }
        return helper;
    }

    private BaseHelper(Context context) {
        // The database file is named after the table plus ".db". The version comes from DbString,
        // so raising CACHE_VERSION_ID makes SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, DbString.CACHE_DB + ".db", null, DbString.CACHE_VERSION_ID);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createCacheTable = "create table cache(_id integer primary key autoincrement," +
                "userId varchar[20],courseId varchar[50],lessonId varchar[50],downloadPath varchar[500]," +
                "m3u8Path varchar[500],lastTsName varchar[200],vid varchar[200],state integer," +
                "courseTitle varchar[100],lessonTitle varchar[100],definition integer," +
                "needMemory varchar[20],currMemory varchar[20],progress varchar[10])";
        // A failed create is only printed, so onCreate still returns and the database opens
        // without the table.
        try {
            db.execSQL(createCacheTable);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
