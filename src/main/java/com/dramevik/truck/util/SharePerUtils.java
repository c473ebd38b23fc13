/*
 * Keeps the app's persistent settings in two SharedPreferences files and reads them back.
 * BASE_PERFENCE holds the login token, first-launch flag, payable count, push launch target and
 * order id, user info and driver list. NOT_CLEAR_PERFERENCE holds the push client id, car info,
 * city info and config. ClearAll empties only the first file and the DataHelper data, so values in
 * the second file survive a logout. User, car and city entities are turned into JSON with Gson
 * when saved. Driver list and config are saved as raw strings and parsed with Gson when read.
 */
package com.dramevik.truck.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dramevik.agent.sqlite.DataHelper;
import com.dramevik.truck.entity.AreasEntity;
import com.dramevik.truck.entity.CarInfoEntity;
import com.dramevik.truck.entity.ConfigEntity;
import com.dramevik.truck.entity.DriverListEntity;
import com.dramevik.truck.entity.UserInfoEntity;
import com.google.gson.Gson;

public class SharePerUtils {
	/**
	 * Name of the preferences file that ClearAll empties; it holds the token and other session
	 * values.
	 */
	public static final String BASE_PERFENCE = "base_perfence";
	/**
	 * Name of the second preferences file, which ClearAll never touches, so its values outlast
	 * logout.
	 */
	public static final String NOT_CLEAR_PERFERENCE = "gt_perfence";
	public static final String FIRST_LOGIN = "first_login";
	public static final String KEY = "key";
	public static final String NAME = "name";
	public static final String MOBILE = "mobile";
	public static final String UID = "uid";
	public static final String ACCOUNT_TYPE_KEY = "account_type_key";
	public static final String ACCOUNT_TYPE_TEXT = "account_type_text";

	public static final String USER_TYPE = "user_type";
	public static final String USER_GENDER = "user_gender";
	public static final String GT_CID = "cid";
	public static final String GT_LOADCLASS = "load_class";
	public static final String GT_FYID = "GT_ORDER_ID";
	public static final String SAVE_CALSS_NAME = "class_name";

	/**
	 * commit() writes synchronously before returning, so a getFirstLogin call made right
	 * afterwards sees the new value.
	 */
	public static void SetFirstLogin(Context context,boolean isFirst){
		SharedPreferences preferences =context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(FIRST_LOGIN, isFirst).commit();
	}

	/**
	 * 判断是否是第一次启动
	 */
	public static boolean getFirstLogin(Context context){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		// Defaults to true until SetFirstLogin stores a value, so a fresh install or a ClearAll
		// counts as a first launch.
		return preferences.getBoolean(FIRST_LOGIN, true);
	}


	public static String getToken(Context context){
		// Reads with MODE_MULTI_PROCESS, as setToken and IsLogin do, while the other accessors
		// open the same file with MODE_PRIVATE.
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_MULTI_PROCESS);
		return preferences.getString(KEY, "");
	}

	public static void setToken(Context context,String token){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_MULTI_PROCESS);
		preferences.edit().putString(KEY, token).commit();
	}
	
	/**
	 * Logged in means a non-empty token is stored; a missing key yields "" and so false.
	 */
	public static boolean IsLogin(Context context){
		boolean loggedIn = false;
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_MULTI_PROCESS);
		String token = preferences.getString(KEY, "");
		if(!token.equals("")){
			loggedIn = true;
		}
		return loggedIn;
	}

	public static void saveCanPayNum(Context context,String canpayNum){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		preferences.edit().putString("CanPay", canpayNum).commit();
	}
	public static String getCanPayNum(Context context){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		// Kept as a string; returns "0" before saveCanPayNum runs and after ClearAll.
		return preferences.getString("CanPay", "0");
	}

	/**
	 * After this, IsLogin returns false and the getters for this file fall back to their defaults.
	 * The push client id, car info, city info and config in NOT_CLEAR_PERFERENCE are kept.
	 */
	public static void ClearAll(Context context){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
		DataHelper dataHelper = new DataHelper(context);
		dataHelper.DelAllData();
	}

	/**
	 * 个推cid
	 */
	public static void SaveGtCid(Context context,String clientid){
		// Written to NOT_CLEAR_PERFERENCE, so the client id survives ClearAll.
		SharedPreferences preferences = context.getSharedPreferences(NOT_CLEAR_PERFERENCE, Context.MODE_PRIVATE);
		preferences.edit().putString(GT_CID, clientid).commit();
	}

	public static void SaveGtStartClassAndCid(Context context,String loadClass,String gtorderId){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		// Both keys go into one editor and are committed together, so getLoadClass and getFYID see
		// them as a pair.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(GT_LOADCLASS, loadClass);
		edit.putString(GT_FYID, gtorderId).commit();
	}
	public static String getLoadClass(Context context){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		return preferences.getString(GT_LOADCLASS, "");
	}
	public static String getFYID(Context context){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		return preferences.getString(GT_FYID, "");
	}

	/**
	 * Writes empty strings instead of removing the keys; the getters return "" either way.
	 */
	public static void clearGTMESSAGE(Context context){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(GT_LOADCLASS, "");
		edit.putString(GT_FYID, "").commit();
	}


	public static String GetGtCid(Context context){
		SharedPreferences preferences = context.getSharedPreferences(NOT_CLEAR_PERFERENCE, Context.MODE_PRIVATE);
		return preferences.getString(GT_CID, "");
	}


	/**
	 * 司机个人信息
	 * @param context
	 * @param entity
	 */

	public static void SaveUserInfo(Context context, UserInfoEntity entity){
		// Saved as Gson JSON under "user_info" in the file that ClearAll empties.
		Gson gson = new Gson();
		String jsonString = gson.toJson(entity);
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		preferences.edit().putString("user_info", jsonString).commit();
	}
	public static UserInfoEntity getUserInfo(Context context){
		Gson gson = new Gson();
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE); 
		String jsonstring = preferences.getString("user_info", "");
		// With nothing saved, the default "" makes Gson return null. Callers must handle null
		// before login and after ClearAll.
		return gson.fromJson(jsonstring, UserInfoEntity.class);
	}

	/**
	 * 车辆信息
	 * @param context
	 */
	public static void SaveCarInfo(Context context,CarInfoEntity carinfoentity){
		Gson gson = new Gson();
		String jsonString = gson.toJson(carinfoentity);
		// Car info goes to NOT_CLEAR_PERFERENCE, unlike user info, so it survives ClearAll.
		SharedPreferences preferences = context.getSharedPreferences(NOT_CLEAR_PERFERENCE, Context.MODE_PRIVATE);
		preferences.edit().putString("car_info", jsonString).commit();
	}

	public static CarInfoEntity getCarInfo(Context context){
		Gson gson = new Gson();
		SharedPreferences preferences = context.getSharedPreferences(NOT_CLEAR_PERFERENCE, Context.MODE_PRIVATE);
		String jsonstring = preferences.getString("car_info", "");
		// Returns null when no car info has been saved, because Gson parses the "" default to
		// null.
		return gson.fromJson(jsonstring, CarInfoEntity.class);
	}

	/**
	 * 城市信息
	 * @param context
	 */
	public static void SaveCityInfo(Context context,AreasEntity areasEntity){
		Gson gson = new Gson();
		String jsonString = gson.toJson(areasEntity);
		SharedPreferences preferences = context.getSharedPreferences(NOT_CLEAR_PERFERENCE, Context.MODE_PRIVATE);
		preferences.edit().putString("city_info", jsonString).commit();
	}

	public static AreasEntity getCityInfo(Context context){
		Gson gson = new Gson();
		SharedPreferences preferences = context.getSharedPreferences(NOT_CLEAR_PERFERENCE, Context.MODE_PRIVATE);
		String jsonstring = preferences.getString("city_info", "");
		return gson.fromJson(jsonstring, AreasEntity.class);
	}

	/**
	 * 司机附属
	 * @param context
	 * @param driverList
	 */
	public static void SaveDriverList(Context context, String driverList){
		// Stores the string as given. getDriverList later parses it as DriverListEntity JSON, so
		// it must already have that shape.
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE);
		preferences.edit().putString("driver_list", driverList).commit();
	}

	public static DriverListEntity getDriverList(Context context){
		SharedPreferences preferences = context.getSharedPreferences(BASE_PERFENCE, Context.MODE_PRIVATE); 
		Gson gson = new Gson();
		// Returns null when nothing is saved; a string in the wrong shape makes Gson throw.
		return gson.fromJson(preferences.getString("driver_list", ""), DriverListEntity.class);
	}	


	/**
	 * 保存数据字典
	 * @param context
	 * @param config
	 */
	public static void SaveConfigData(Context context,String config){
		// The raw string is parsed later as ConfigEntity JSON. It lives in NOT_CLEAR_PERFERENCE,
		// so it is kept across ClearAll.
		SharedPreferences preferences = context.getSharedPreferences(NOT_CLEAR_PERFERENCE, Context.MODE_PRIVATE);
		preferences.edit().putString("config", config).commit();
	}

	public static ConfigEntity getConfigData(Context context){
		SharedPreferences preferences = context.getSharedPreferences(NOT_CLEAR_PERFERENCE, Context.MODE_PRIVATE); 
		Gson gson = new Gson();
		return gson.fromJson(preferences.getString("config", ""), ConfigEntity.class);
	}
}
