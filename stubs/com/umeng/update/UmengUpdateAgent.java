// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), which no registry
// serves. The newest published versionCode comes from the system property update.version
// (default: the installed one, so no update); update() compares it with the installed versionCode
// and answers the listener on the main thread: 0 update, 1 none, 2 not on wifi (updates only over
// wifi), 3 no connection.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static boolean autoPopup = true;
	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(final Context context) {
		final UpdateResponse response = check(context);
		// Status 3 here means no active network, while the real agent reports 3 when its server
		// request times out.
		final int status = response == null ? 3 : !response.onWifi ? 2 : response.hasUpdate ? 0 : 1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(status, response);
				}
				if (status == 0 && autoPopup) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	/**
	 * Checks and, when there is a newer version, shows the update dialog.
	 */
	public static void forceUpdate(Context context) {
		UpdateResponse response = check(context);
		if (response != null && response.hasUpdate) {
			showUpdateDialog(context, response);
		}
	}

	/**
	 * Checks without showing anything; a download in the background is not part of this stand-in.
	 */
	public static void silentUpdate(Context context) {
		check(context);
	}

	/**
	 * The real agent's dialog offers to download the new version; this one only shows the
	 * versionCode with a button that closes it.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("最新版本号：" + response.versionCode).setPositiveButton("确定", null).show();
	}

	/**
	 * null without a network connection.
	 */
	private static UpdateResponse check(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		int installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		int newest = Integer.getInteger("update.version", installed);
		return new UpdateResponse(newest > installed, newest, info.getType() == ConnectivityManager.TYPE_WIFI);
	}
}
