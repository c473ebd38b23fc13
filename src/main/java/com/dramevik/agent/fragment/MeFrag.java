/*
 * Shows the stored profile of the logged-in user on the me tab and opens the points and settings
 * screens. showUserInfo reads the user info from SharePerUtils rather than the network. It runs
 * when the view is built and again each time the fragment is shown, so changes saved elsewhere
 * appear when the user returns.
 */
package com.dramevik.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevik.agent.R;
import com.dramevik.agent.activity.MyJifenAct;
import com.dramevik.agent.activity.SetAct;
import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.util.SharePerUtils;

/**
 * 我的
 */
public class MeFrag extends Fragment implements View.OnClickListener {

	private TextView nameTv;// 姓名
	private TextView phoneTv;// 手机
	private TextView placeTv;// 区域
	private TextView marketTv;// 市场
	private TextView weekJifenTv;// 本周积分
	private TextView weekRankTv;// 本周排名

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_me, container, false);
		nameTv = (TextView) view.findViewById(R.id.usename_tv);
		phoneTv = (TextView) view.findViewById(R.id.m_phone_tv);
		placeTv = (TextView) view.findViewById(R.id.m_place_tv);
		marketTv = (TextView) view.findViewById(R.id.m_shichang_tv);
		weekJifenTv = (TextView) view.findViewById(R.id.zhou_jifen_tv);
		weekRankTv = (TextView) view.findViewById(R.id.zhou_paiming_tv);
		view.findViewById(R.id.zhou_jifen_ll).setOnClickListener(this);
		view.findViewById(R.id.set_bt).setOnClickListener(this);
		showUserInfo();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showUserInfo();
		}
	}

	/**
	 * Uses the six text views found in onCreateView, so it must not run before the view exists.
	 */
	private void showUserInfo() {
		UserInfoEntity.UserDetail user = SharePerUtils.getUserInfo(getActivity()).data;
		nameTv.setText(user.name);
		phoneTv.setText(user.mobile);
		placeTv.setText(user.region);
		marketTv.setText(user.market);
		weekJifenTv.setText(user.week_point);
		weekRankTv.setText(user.week_rank);
	}

	@Override
	public void onClick(View v) {
		// Only the points row and the settings button are given this listener, so no other id
		// arrives here.
		switch (v.getId()) {
		case R.id.zhou_jifen_ll:
			startActivity(new Intent(getActivity(), MyJifenAct.class));
			break;
		case R.id.set_bt:
			startActivity(new Intent(getActivity(), SetAct.class));
			break;
		}
	}
}
