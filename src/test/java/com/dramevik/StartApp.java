/*
 * Runs the app under Robolectric for manual inspection. It starts BackendStub, optionally logs in,
 * then opens up to five activities in a chain, each one the activity started by the one before.
 * For every activity it lets the main looper and background threads run for a while, prints the
 * visible texts of the window and of the latest showing dialog, and then asks the application for
 * the next started intent.
 */
package com.dramevik;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.BackendStub;

/**
 * Starts the app (README): the backend stand-in, then the manifest's launcher activity, or the
 * activity named by -Dactivity=<class>, with -Dlogin=<mobile> first logged in as that agent; prints each activity shown and its visible texts, and
 * follows the activities it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendStub stub = TestUtil.startBackend();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Logging in before any activity is built means the first screen already finds a
			// stored token and user.
			if (System.getProperty("login") != null) {
				TestUtil.login(app, stub, System.getProperty("login"));
			}
			String name = System.getProperty("activity");
			// getLaunchIntentForPackage returns null when there is no launcher activity, which
			// ends the loop at once.
			Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
					: new Intent().setClassName(app, name);
			// The cap of five stops the chain even when activities keep starting one another.
			for (int shown = 0; intent != null && shown < 5; shown++) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				// Each round advances the paused looper by 100 ms of clock time and sleeps 50 ms
				// of real time, so replies from network threads can arrive and be delivered; 20
				// rounds give 2 s of looper time.
				for (int i = 0; i < 20; i++) {
					shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(50);
				}
				System.out.println("== " + activity.getClass().getName());
				print(activity.getWindow().getDecorView());
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("-- dialog");
					print(dialog.getWindow().getDecorView());
				}
				// The application's shadow records starts made by any activity, and taking the
				// intent off it keeps the same start from being followed twice.
				intent = shadowOf(app).getNextStartedActivity();
			}
		} finally {
			stub.stop();
		}
	}

	private static void print(View view) {
		// Hidden views and views with no on-screen area are skipped, along with all their
		// children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
