// Stand-in for the Umeng update SDK's result (com.umeng.update.UpdateResponse): the newest
// version found by UmengUpdateAgent.
package com.umeng.update;

public class UpdateResponse {
	public final boolean hasUpdate;
	public final int versionCode;
	final boolean onWifi;

	UpdateResponse(boolean hasUpdate, int versionCode, boolean onWifi) {
		this.hasUpdate = hasUpdate;
		this.versionCode = versionCode;
		this.onWifi = onWifi;
	}
}
