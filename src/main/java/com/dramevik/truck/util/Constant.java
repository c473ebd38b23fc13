/*
 * String checks and a shortcut that opens the phone dialer.
 */
package com.dramevik.truck.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Constant {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True when s is one or more digits.
	 */
	public static boolean isNumeric(String s) {
		// Unlike Tools.isNumeric, a null string gives false here instead of failing.
		return s != null && s.matches("[0-9]+");
	}

	/**
	 * Opens the dialer with the number filled in.
	 */
	public static void GotoDialPage(Context context, String phone) {
		// ACTION_DIAL only fills in the number; the user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
