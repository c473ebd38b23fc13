// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager), which no registry serves.
// initialize() derives this install's client id from the device id and package name and hands
// it to the app the way the SDK does: a broadcast with action ACTION_CLIENT_ID and the extra
// "clientid", sent to the app's own package (its PushReceiver).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
	public static final String ACTION_CLIENT_ID = "com.igexin.sdk.action.CLIENT_ID";
	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Derived locally from ANDROID_ID and package name; the real SDK receives its client id
		// from its server.
		String clientId = UUID.nameUUIDFromBytes((deviceId + context.getPackageName()).getBytes())
				.toString().replace("-", "");
		Intent intent = new Intent(ACTION_CLIENT_ID);
		intent.setPackage(context.getPackageName());
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
