/*
 * Passes the "clientid" string extra of every broadcast it receives to SharePerUtils.SaveGtCid; a
 * broadcast without that extra passes null.
 */
package com.dramevik.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dramevik.truck.util.SharePerUtils;

/**
 * Receives the push client id from the push SDK and stores it; MainFragmentActivity binds it to
 * the agent after login.
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharePerUtils.SaveGtCid(context, intent.getStringExtra("clientid"));
	}
}
