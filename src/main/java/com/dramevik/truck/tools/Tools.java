/*
 * Checks whether a string is all digits and whether the device has a connected network.
 */
package com.dramevik.truck.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	/**
	 * True when s is one or more digits.
	 */
	public static boolean isNumeric(String s) {
		// s must not be null; "" and "12a" both give false.
		return s.matches("[0-9]+");
	}

	public static boolean IsConnectToNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
