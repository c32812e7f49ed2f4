/*
 * Opens nightlamp.db, whose two tables are created the first time it is opened. Each static helper
 * opens its own SqliteUtil, does one job and closes it again, so callers need no open or close
 * step. LogDevice_Read_is_first both reads and writes: its first call finds no row and inserts
 * one. BoundDevice_Read copies the stored MAC addresses into the shared Variables list.
 */
package com.example.nightlamp.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: LogDevice records that the app has been opened, BoundDevice holds the MAC
 * addresses of the bound devices.
 */
public class SqliteUtil extends SQLiteOpenHelper {

    public SqliteUtil(Context context) {
        // Version 1 with a null cursor factory; raising the version runs onUpgrade, which changes
        // nothing.
        super(context, "nightlamp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE LogDevice (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER)");
        db.execSQL("CREATE TABLE BoundDevice (id INTEGER PRIMARY KEY AUTOINCREMENT, mac TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // 返回false表示首次打开（还没有记录），同时写入记录；之后每次都返回true
    public static boolean LogDevice_Read_is_first(Context context) {
        SqliteUtil helper = new SqliteUtil(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Any count above zero counts as logged, so a second row changes nothing: first call 0
        // rows gives false, later calls 1 give true.
        boolean logged = DatabaseUtils.queryNumEntries(db, "LogDevice") > 0;
        if (!logged) {
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            db.insert("LogDevice", null, values);
        }
        // Closing the helper also closes the database it opened.
        helper.close();
        return logged;
    }

    // 读取已经绑定的设备，按存入的顺序放进Variables.BoundDeviceList
    public static void BoundDevice_Read(Context context) {
        SqliteUtil helper = new SqliteUtil(context);
        // Ordering by the AUTOINCREMENT id gives insertion order rather than MAC order.
        Cursor cursor = helper.getReadableDatabase().query("BoundDevice", new String[]{"mac"}, null, null, null, null, "id");
        // Cleared first, so entries from an earlier load never survive; an empty table leaves the
        // list empty.
        Variables.BoundDeviceList.clear();
        while (cursor.moveToNext()) {
            Variables.BoundDeviceList.add(cursor.getString(0));
        }
        cursor.close();
        helper.close();
    }
}
