/*
 * Shows the static act_jifen_rule layout with a title and back button; it makes no requests and
 * handles no clicks.
 */
package com.dramevik.agent.activity;

import android.os.Bundle;

import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.R;

/**
 * 积分规则
 */
public class JifenRuleAct extends BaseActivity {

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_jifen_rule);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowBackView();
		setTitle("积分规则");
	}

	@Override
	public void onClickListener(int id) {
	}

}
