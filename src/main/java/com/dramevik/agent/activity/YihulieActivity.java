/*
 * Shows the ignored list by reusing DaiBaojiaActivity, changing only the title, hiding the right
 * button, returning "2" from getType and naming the analytics page on pause and resume.
 */
package com.dramevik.agent.activity;

import android.os.Bundle;

import com.dramevik.truck.count.TongjiModel;

/**
 * 已忽略
 *
 */
public class YihulieActivity extends DaiBaojiaActivity{

	public String TAG = "YihulieActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("已忽略");
		setRightBtnVisible(false);
	}
	
	@Override
	public String getType() {
		return "2";
	}

	@Override
	public void onPause() {
		super.onPause();
		TongjiModel.onPause(this,"已忽略列表");
	}

	@Override
	public void onResume() {
		super.onResume();
		TongjiModel.onResume(this,"已忽略列表");
	}

}
