/*
 * Opens fcm.db at version 1 through SQLiteOpenHelper, which runs onCreate to build the two tables
 * the first time the database is opened. executeQuery reads through the readable database and
 * returns the open Cursor, which the caller closes. executeUpdate runs one write statement with
 * its bound args.
 */
package com.jalviria.vacronfleet.FCM;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's SQLite store: the phone's device id (imei_data) and the received alarms (alarm_data). */
public class DBService extends SQLiteOpenHelper {

	private static final String DB_NAME = "fcm.db";
	private static final int DB_VERSION = 1;

	public DBService(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table imei_data(imei text)");
		// Every column is text, and the two flags start as 'N' whenever an insert leaves them out.
		db.execSQL("create table alarm_data(ip_address text, event_time text, device_type text, channel text,"
				+ " event_num text, reason text, stream_port text, account text, password text, is_read text,"
				+ " device_id text, location text, device_name text,"
				+ " is_send_to_server text default 'N', is_display text default 'N')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor executeQuery(String sql, String[] args) {
		return getReadableDatabase().rawQuery(sql, args);
	}

	public void executeUpdate(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}
}
