/*
 * Extends DriverInfoData with a local row id and names the columns of the users table. DataHelper
 * uses these names as query conditions, as the sort column and as ContentValues keys.
 */
package com.dramevik.agent.sqlite;

import com.dramevik.truck.entity.DriverInfoData;

public class DriverInfo extends DriverInfoData {
	/**
	 * Set only from column 0 when DataHelper reads rows. None of DataHelper's writers puts it into
	 * a row.
	 */
	public String _id;
	public static final String DRIVERID = "driverId";
	public static final String NAME = "name";
	public static final String ROUTE = "route";
	public static final String LOCATE = "locate";
	public static final String PLATE = "plate";
	public static final String IDCARD = "idCard";
	public static final String BANKCARD = "bankCard";
	public static final String BANK = "bank";
	public static final String DEPOSITBANK = "depositBank";
	public static final String STATUS = "status";
	public static final String MOBILE = "mobile";
	public static final String CARLENGTH = "carLength";
	public static final String CARMODEL = "carModel";
	public static final String CARLENGTHKEY = "carLengthKey";
	public static final String CARMODELKEY = "carModelKey";
	public static final String ID = "_id";
}
