/*
 * Counts usage through add, which adds an amount to a stored long under a key. addEvent adds 1 to
 * "event|page|type|label", and onPause adds the milliseconds since the matching onResume to
 * "time|page". Start times live only in the static resumedAt map, keyed by page name, and
 * fragments share it with activities.
 */
package com.dramevik.truck.count;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.dramevik.truck.util.UtilsLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own usage counting, kept on the device in the "tongji" preferences: how often each
 * event (page, type, label) happened, and the milliseconds spent on each page. Types used: 1
 * click, 2 pull-refresh, 8 filter/search, 9 server message.
 */
public class TongjiModel {
	private static final String TAG = "TongjiModel";
	private static Map<String, Long> resumedAt = new HashMap<String, Long>();

	public static void addEvent(Context context, String page, int type, String label) {
		add(context, "event|" + page + "|" + type + "|" + label, 1);
	}

	public static void onResume(Context context, String pageName) {
		resumedAt.put(pageName, SystemClock.elapsedRealtime());
	}

	public static void onPause(Context context, String pageName) {
		// remove lets each start count only once, so a pause with no resume before it, or a second
		// pause, adds nothing. A page resumed at 10000 ms and paused at 13500 ms adds 3500.
		Long start = resumedAt.remove(pageName);
		if (start != null) {
			add(context, "time|" + pageName, SystemClock.elapsedRealtime() - start);
		}
	}

	public static void onFragmentResume(Context context, String pageName) {
		onResume(context, pageName);
	}

	public static void onFragmentPause(Context context, String pageName) {
		onPause(context, pageName);
	}

	private static void add(Context context, String key, long amount) {
		SharedPreferences sp = context.getSharedPreferences("tongji", Context.MODE_PRIVATE);
		long total = sp.getLong(key, 0) + amount;
		// The new total is read back from preferences and written on each call.
		sp.edit().putLong(key, total).apply();
		UtilsLog.i(TAG, key + " = " + total);
	}
}
