/*
 * Writes msg to the Android log at info level under the given tag.
 */
package com.dramevik.truck.util;

import android.util.Log;

public class UtilsLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
