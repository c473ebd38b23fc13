/*
 * Opens the local database that keeps the agent's drivers, one row per driver in the users table,
 * with the column names taken from DriverInfo.
 */
package com.dramevik.agent.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the users table, with its columns in the order DataHelper reads them.
 */
public class SqliteHelper extends SQLiteOpenHelper {

	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The row id is generated by SQLite, and every driver field is stored as TEXT, numbers
		// included.
		db.execSQL("CREATE TABLE users (" + DriverInfo.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DriverInfo.DRIVERID + " TEXT, " + DriverInfo.NAME + " TEXT, " + DriverInfo.MOBILE + " TEXT, "
				+ DriverInfo.CARLENGTH + " TEXT, " + DriverInfo.CARMODEL + " TEXT, " + DriverInfo.CARLENGTHKEY + " TEXT, "
				+ DriverInfo.CARMODELKEY + " TEXT, " + DriverInfo.ROUTE + " TEXT, " + DriverInfo.LOCATE + " TEXT, "
				+ DriverInfo.PLATE + " TEXT, " + DriverInfo.IDCARD + " TEXT, " + DriverInfo.BANKCARD + " TEXT, "
				+ DriverInfo.BANK + " TEXT, " + DriverInfo.DEPOSITBANK + " TEXT, " + DriverInfo.STATUS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows and recreates it empty. The rows
		// return only when they are saved again, as NetWorkUtils.SaveDriverList does.
		db.execSQL("DROP TABLE IF EXISTS users");
		onCreate(db);
	}
}
