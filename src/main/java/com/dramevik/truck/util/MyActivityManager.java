/*
 * A single shared list of activities, made lazily by create(). AppExit finishes each one in the
 * order it was added and then empties the list.
 */
package com.dramevik.truck.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities added to it, so the app can close them all at once.
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static MyActivityManager create() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void AppExit(Context context) {
		for (Activity activity : activities) {
			// finish only asks each activity to close; the list is cleared afterwards.
			activity.finish();
		}
		activities.clear();
	}
}
