/*
 * Keeps one process-wide Volley queue, reached through the static instance. Each screen queues its
 * requests under its own tag and cancels them by that tag when it stops. It also starts the shared
 * image loader once with default settings.
 */
package com.dramevik.agent;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the app's Volley queue and sets up the image loader.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	private RequestQueue mRequestQueue;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is set in onCreate, so getInstance returns null before the Application has
		// been created.
		instance = this;
		mRequestQueue = Volley.newRequestQueue(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Queues the request under tag, so cancelAllRequests(tag) can drop it.
	 */
	public void addRequest(Request<?> request, String tag) {
		request.setTag(tag);
		mRequestQueue.add(request);
	}

	/**
	 * Cancelled requests deliver no callbacks.
	 */
	public void cancelAllRequests(String tag) {
		mRequestQueue.cancelAll(tag);
	}
}
