/*
 * Gives Robolectric tests a running BackendStub, a logged-in agent, and ways to wait for and read
 * screens. startBackend must come first, because it rewrites the static UrlConstant addresses that
 * both the app and post here use. login talks to the server directly over HttpURLConnection and is
 * done when it returns. App requests go through Volley and only complete while waitFor idles the
 * main looper.
 */
package com.dramevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.UrlConstant;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Helpers for Robolectric tests that talk to a server through Volley.
 */
public class TestUtil {

	/**
	 * Runs the paused main looper (where Volley delivers responses) until cond holds; fails after
	 * about 10 s.
	 */
	public static void waitFor(BooleanSupplier cond) {
		// The deadline is wall-clock time, and the condition is checked before any idling, so a
		// condition that already holds returns at once.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 10 s");
			}
			// idle runs everything due on the main looper, and the 10 ms sleep then gives Volley's
			// background threads time to post the next reply.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Starts the backend stand-in on a free loopback port and points the app (its API and the
	 * withdrawal instructions page) at it; stop() it after the test.
	 */
	public static BackendStub startBackend() {
		BackendStub stub = BackendStub.start(0);
		// BASE_URL carries VERSION_NO, so API paths such as /user/login go after it, while the
		// price page sits directly under the server root.
		UrlConstant.BASE_URL = stub.baseUrl() + UrlConstant.VERSION_NO;
		UrlConstant.TIKUAN_INSTRUCTION = stub.baseUrl() + "/price.html";
		return stub;
	}

	/**
	 * Logs the agent with this mobile (e.g. "13800000000", agent A1 of stubs/backend/data.json) in
	 * at the stand-in and stores token and user info as the login screen does.
	 */
	public static void login(Context context, BackendStub stub, String mobile) {
		// The code request comes first so that the stub holds a code for lastCode to return for
		// this mobile.
		post("/common/code", "mobile=" + mobile + "&scenario=1&type=text");
		JsonObject res = post("/user/login", "mobile=" + mobile + "&code=" + stub.lastCode(mobile) + "&client=2");
		// The reply must carry token and info fields; if either is missing, the test ends here
		// with an exception.
		SharePerUtils.setToken(context, res.get("token").getAsString());
		UserInfoEntity user = new UserInfoEntity();
		user.data = new Gson().fromJson(res.get("info"), UserInfoEntity.UserDetail.class);
		SharePerUtils.SaveUserInfo(context, user);
	}

	/** The text of the activity's TextView with this id. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The activity that from started last, which must be a cls, set up. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The intent is taken off the shadow's list, so each started activity is checked only
		// once.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static JsonObject post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(UrlConstant.BASE_URL + path).openConnection();
			// setDoOutput makes the connection a POST that carries the form as its body.
			c.setDoOutput(true);
			try (OutputStream os = c.getOutputStream()) {
				os.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws IOException for an error status, which becomes an
			// AssertionError below.
			return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
