// Stand-in for the Umeng update SDK's listener (com.umeng.update.UmengUpdateListener).
// updateStatus: 0 update available, 1 none, 2 no wifi, 3 timeout.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
