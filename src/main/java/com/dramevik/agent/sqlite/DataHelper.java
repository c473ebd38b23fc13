/*
 * Keeps driver records in one local SQLite table named users. The constructor opens a writable
 * handle. The query, insert, update and delete methods all work on that handle, and Close releases
 * it. GetUserList rebuilds DriverInfo objects by column position. The writers map a
 * DriverInfoData's fields to the column names in DriverInfo. Rows are found by their mobile
 * column, and every method after the constructor needs the handle still open.
 */
package com.dramevik.agent.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dramevik.truck.entity.BaseKeyValue;
import com.dramevik.truck.entity.DriverInfoData;

import java.util.ArrayList;
import java.util.List;

public class DataHelper {
	private static String DB_NAME = "foryou.db";
	private static int DB_VERSION = 2;

	private SQLiteDatabase db;
	private SqliteHelper dbHelper;

	// 构造方法
	public DataHelper(Context context) {
		this.dbHelper = new SqliteHelper(context, DB_NAME, null, DB_VERSION);
		// The handle is opened once here and shared by every method. The helper is also kept in a
		// field so that Close can release it.
		this.db = this.dbHelper.getWritableDatabase(); // 获取可写数据库
	}

	/**
	 * Closes the handle first and then the helper. After this the instance can't run queries,
	 * because every method reuses the closed handle.
	 */
	public void Close() {
		this.db.close();
		this.dbHelper.close();
	}

	// 获取用户列表
	public List<DriverInfo> GetUserList() {
		List<DriverInfo> users = new ArrayList<DriverInfo>();
		// A null projection fetches every column, sorted newest _id first. The indexes below
		// assume column 0 is _id, 1 the driver id, 2 the name and 3 the mobile, then the length
		// and model values, their keys, and the remaining fields in the order they are read.
		Cursor cursor = this.db.query("users", null, null,
				null, null, null, DriverInfo.ID + " DESC"); // 查询并获得游标
		cursor.moveToFirst();
		// The loop stops at the end of the cursor or at the first row whose column 1 is null. Rows
		// after such a row are never returned, even when they are filled.
		while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
			DriverInfo driver = new DriverInfo();
			// Both key-value holders must exist before filling, because each row keeps their keys
			// and values in four separate columns.
			driver.carLength = new BaseKeyValue();
			driver.carModel = new BaseKeyValue();
			driver._id = cursor.getString(0);
			driver.id = cursor.getString(1);
			driver.name = cursor.getString(2);
			driver.mobile = cursor.getString(3);
			driver.carLength.value = cursor.getString(4);
			driver.carModel.value = cursor.getString(5);
			driver.carLength.key = cursor.getString(6);
			driver.carModel.key = cursor.getString(7);
			driver.route = cursor.getString(8);
			driver.locate = cursor.getString(9);
			driver.plate = cursor.getString(10);
			driver.idCard = cursor.getString(11);
			driver.bankCard = cursor.getString(12);
			driver.bank = cursor.getString(13);
			driver.depositBank = cursor.getString(14);
			driver.status = cursor.getString(15);
			users.add(driver);
			cursor.moveToNext();
		}
		cursor.close();
		return users;
	}

	/**
	 * Returns true when at least one row has this mobile, because moveToFirst returns false only
	 * on an empty result.
	 */
	public Boolean HaveUserInfo(String mobile) {
		Boolean result = false;
		Cursor cursor = this.db.query("users", null,
				DriverInfo.MOBILE + "=?", new String[] { mobile }, null, null,
				null);
		result = cursor.moveToFirst();
		Log.e("HaveUserInfo", result.toString());
		cursor.close();
		return result;
	}

	public int UpdateUserInfo(DriverInfoData driver) {
		// The mobile is not among the values, so it serves only to find the rows and is left as it
		// was. Every other column is overwritten, including with nulls taken from the driver.
		// Returns how many rows changed, which is 0 when none match.
		ContentValues values = new ContentValues();
		values.put(DriverInfo.DRIVERID, driver.id);
		values.put(DriverInfo.NAME, driver.name);
		values.put(DriverInfo.CARLENGTH, driver.carLength.value);
		values.put(DriverInfo.CARMODEL, driver.carModel.value);
		values.put(DriverInfo.CARLENGTHKEY, driver.carLength.key);
		values.put(DriverInfo.CARMODELKEY, driver.carModel.key);
		values.put(DriverInfo.ROUTE, driver.route);
		values.put(DriverInfo.LOCATE, driver.locate);
		values.put(DriverInfo.PLATE, driver.plate);
		values.put(DriverInfo.IDCARD, driver.idCard);
		values.put(DriverInfo.BANKCARD, driver.bankCard);
		values.put(DriverInfo.BANK, driver.bank);
		values.put(DriverInfo.DEPOSITBANK, driver.depositBank);
		values.put(DriverInfo.STATUS, driver.status);

		// a null mobile matches no row; otherwise the value is bound, not concatenated
		int count = this.db.update("users", values,
				DriverInfo.MOBILE + "=" + (driver.mobile == null ? "null" : "?"),
				driver.mobile == null ? null : new String[] { driver.mobile });
		Log.e("UpdateUserInfo", count + "");
		return count;
	}

	public Long SaveUserInfo(DriverInfoData driver) {
		ContentValues values = new ContentValues();
		values.put(DriverInfo.DRIVERID, driver.id);
		values.put(DriverInfo.NAME, driver.name);
		values.put(DriverInfo.MOBILE, driver.mobile);
		values.put(DriverInfo.CARLENGTH, driver.carLength.value);
		values.put(DriverInfo.CARMODEL, driver.carModel.value);
		values.put(DriverInfo.CARLENGTHKEY, driver.carLength.key);
		values.put(DriverInfo.CARMODELKEY, driver.carModel.key);
		values.put(DriverInfo.ROUTE, driver.route);
		values.put(DriverInfo.LOCATE, driver.locate);
		values.put(DriverInfo.PLATE, driver.plate);
		values.put(DriverInfo.IDCARD, driver.idCard);
		values.put(DriverInfo.BANKCARD, driver.bankCard);
		values.put(DriverInfo.BANK, driver.bank);
		values.put(DriverInfo.DEPOSITBANK, driver.depositBank);
		values.put(DriverInfo.STATUS, driver.status);

		// No check for an existing row with this mobile is made here, so calling it twice adds two
		// rows. _id is the column SQLite fills with NULL if values is empty. Returns the new row
		// id, or -1 when the insert fails.
		Long uid = this.db.insert("users",
				DriverInfo.ID, values);
		Log.e("SaveUserInfo", "" + uid);
		return uid;
	}

	// 删除用户
	public int DelUserInfo(String mobile) {
		// Removes every row whose mobile equals the argument exactly, and returns how many rows
		// went.
		int count = db.delete("users", DriverInfo.MOBILE
				+ "=?", new String[] { mobile });
		Log.e("DelUserInfo", count + "");
		return count;
	}

	/**
	 * Removes only the rows whose mobile differs from the bound value. Under SQL comparison rules,
	 * a row whose mobile is NULL fails the != test and remains.
	 */
	public void DelAllData() {
		db.delete("users", DriverInfo.MOBILE + "!=?",
				new String[] { "" });
	}
}
