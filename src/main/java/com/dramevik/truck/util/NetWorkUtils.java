/*
 * Posts to paths under UrlConstant.BASE_URL through post, which adds a call's parameters to the
 * base POST body, logs network errors and queues the request under TAG. The start-up calls check
 * their answers with parse and store them through SharePerUtils, and the driver list also rewrites
 * the local users table. getMap, requestLoaction and getTiKuan use their own parsers and report to
 * the user with toasts; getMap then opens the map screen.
 */
package com.dramevik.truck.util;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.activity.FullScreenMapActivity;
import com.dramevik.agent.sqlite.DataHelper;
import com.dramevik.truck.entity.AreasEntity;
import com.dramevik.truck.entity.BaseEntity;
import com.dramevik.truck.entity.CarInfoEntity;
import com.dramevik.truck.entity.ConfigEntity;
import com.dramevik.truck.entity.DriverInfoData;
import com.dramevik.truck.entity.MapListEntity;
import com.dramevik.truck.parser.DriverListJsonParser;
import com.dramevik.truck.parser.MapListParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests shared by several screens: the start-up fetches, which store their answers through
 * SharePerUtils, and the map, locate and withdrawal calls.
 */
public class NetWorkUtils {
	private static final String TAG = "NetWorkUtils";

	/**
	 * Car lengths and models, for SharePerUtils.getCarInfo.
	 */
	public static void SaveCommonCar(final Context context) {
		post(context, "/common/carInfo", new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Only a "Y" answer is stored, and a failure keeps whatever was stored before.
				CarInfoEntity entity = parse(response, CarInfoEntity.class);
				if (entity != null) {
					SharePerUtils.SaveCarInfo(context, entity);
				}
			}
		});
	}

	/**
	 * Provinces and cities, for SharePerUtils.getCityInfo.
	 */
	public static void SaveAreaData(final Context context) {
		post(context, "/common/areas", new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AreasEntity entity = parse(response, AreasEntity.class);
				if (entity != null) {
					SharePerUtils.SaveCityInfo(context, entity);
				}
			}
		});
	}

	/**
	 * Stores the ConfigEntity JSON as received, for SharePerUtils.getConfigData.
	 */
	public static void saveConfigData(final Context context) {
		post(context, "/common/config", new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (parse(response, ConfigEntity.class) != null) {
					// The raw text is stored rather than the entity; parse only checks that the
					// text is a "Y" ConfigEntity.
					SharePerUtils.SaveConfigData(context, response);
				}
			}
		});
	}

	/**
	 * The agent's drivers: the JSON goes to SharePerUtils.SaveDriverList and the drivers replace
	 * the rows of the local users table, which the driver list shows.
	 */
	public static void SaveDriverList(final Context context) {
		post(context, "/driver/list", new HashMap<String, String>(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				DriverListJsonParser parser = new DriverListJsonParser();
				// A parse failure or a status other than "Y" is logged, and the stored list and
				// the table stay as they were.
				if (parser.parser(response) != 1 || !"Y".equals(parser.entity.status)) {
					UtilsLog.i(TAG, "driver list: " + response);
					return;
				}
				SharePerUtils.SaveDriverList(context, response);
				DataHelper dataHelper = new DataHelper(context);
				// Deleting first makes the table hold exactly the drivers of this answer, with no
				// rows left from an earlier list.
				dataHelper.DelAllData();
				for (DriverInfoData driver : parser.entity.data.list) {
					dataHelper.SaveUserInfo(driver);
				}
				dataHelper.Close();
			}
		});
	}

	/**
	 * Opens FullScreenMapActivity with the location points of a driver (type 1, id = driver id)
	 * or of an order's driver (type 2, id = order id).
	 */
	public static void getMap(final Context context, String id, int type) {
		Map<String, String> params = new HashMap<String, String>();
		// Any type other than 1 sends order_id.
		params.put(type == 1 ? "driver_id" : "order_id", id);
		post(context, "/order/map", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				MapListParser parser = new MapListParser();
				if (parser.parser(response) != 1) {
					UtilsLog.i(TAG, "解析错误");
				} else if (!parser.entity.status.equals("Y")) {
					ToastUtils.toast(context, parser.entity.msg);
				} else if (parser.entity.data.size() == 0) {
					ToastUtils.toast(context, "当前没有数据信息，请稍后再试");
				} else {
					List<MapListEntity.MapListItem> data = parser.entity.data;
					// Four parallel arrays: index i of each holds the longitude, latitude, place
					// and time of point i, in the server's order.
					String[] lngArray = new String[data.size()];
					String[] latArray = new String[data.size()];
					String[] locations = new String[data.size()];
					String[] times = new String[data.size()];
					for (int i = 0; i < data.size(); i++) {
						lngArray[i] = data.get(i).lng;
						latArray[i] = data.get(i).lat;
						locations[i] = data.get(i).location;
						times[i] = data.get(i).time;
					}
					Intent intent = new Intent(context, FullScreenMapActivity.class);
					intent.putExtra("lngArray", lngArray);
					intent.putExtra("latArray", latArray);
					intent.putExtra("locations", locations);
					intent.putExtra("times", times);
					intent.putExtra("toflag", "1");
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Sends the driver with this mobile a request to turn on location.
	 */
	public static void requestLoaction(String mobile, final Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		post(context, "/driver/locate", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				SimpleJsonParser parser = new SimpleJsonParser();
				if (parser.parser(response) != 1) {
					UtilsLog.i(TAG, "解析错误");
				} else if (parser.entity.status.equals("Y")) {
					ToastUtils.toast(context, "发送成功");
				} else {
					ToastUtils.toast(context, parser.entity.msg);
				}
			}
		});
	}

	/**
	 * Applies for the withdrawal of an order's money; type is 1 outside finance working
	 * hours, 2 inside. On success the response, when given, is told.
	 */
	public static void getTiKuan(final Context context, String orderId, int type,
			final DailogUtils.NetWorkResponse response) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("type", String.valueOf(type));
		post(context, "/order/withdraw", params, new Response.Listener<String>() {
			@Override
			public void onResponse(String body) {
				SimpleJsonParser parser = new SimpleJsonParser();
				if (parser.parser(body) != 1) {
					UtilsLog.i(TAG, "解析错误");
					return;
				}
				// msg is shown whatever the status, so the user sees the server's text on both
				// success and failure.
				ToastUtils.toast(context, parser.entity.msg);
				// The callback gets the raw body and runs only on "Y"; a null response is allowed.
				if (parser.entity.status.equals("Y") && response != null) {
					response.onResopnse(body);
				}
			}
		});
	}

	private static void post(Context context, String path, final Map<String, String> params,
			Response.Listener<String> listener) {
		NormalNetworkRequest request = new NormalNetworkRequest(context, Request.Method.POST,
				UrlConstant.BASE_URL + path, listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsLog.i(TAG, error.getClass().getName());
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				// Starts from the body that NormalNetworkRequest builds and adds the call's
				// parameters, so a parameter whose key is already in the base body replaces that
				// entry.
				Map<String, String> body = super.getPostBodyData();
				body.putAll(params);
				return body;
			}
		};
		// Every call made here shares this one tag.
		MyApplication.getInstance().addRequest(request, TAG);
	}

	/**
	 * The entity of a "Y" response, or null.
	 */
	private static <T extends BaseEntity> T parse(String response, Class<T> type) {
		try {
			// Uses a plain Gson, not BaseJsonParser's, so a class whose field hides a superclass
			// field is not handled here.
			T entity = new Gson().fromJson(response, type);
			return entity != null && "Y".equals(entity.status) ? entity : null;
		} catch (JsonParseException e) {
			UtilsLog.i(TAG, "解析错误");
			return null;
		}
	}
}
