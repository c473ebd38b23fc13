/*
 * Shows the agent's home tab: a list header with two counts above three entries, each opening its
 * own activity when tapped. onCreateView builds the header and the entries with blank numbers.
 * Each time the tab is resumed or shown again while someone is logged in, getOrderIndex posts
 * /order/index and writes the returned counts into the entries, the header and the stored
 * preferences.
 */
package com.dramevik.agent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.AlreadyPriceAct;
import com.dramevik.agent.activity.DaiBaojiaActivity;
import com.dramevik.agent.activity.RequestJiHuoAct;
import com.dramevik.truck.entity.OrderIndexEntity;
import com.dramevik.truck.parser.OrderIndexJsonParser;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab 0: the agent's counts from /order/index and the entries to the quoting screens.
 */
public class HomeMainScreenFragment extends BaseFragment {
	private String TAG = "HomeMainScreenFragment";
	private Context mContext;
	private TextView mZhongbiaoNum;
	private TextView mCanPayNum;
	/**
	 * Backing list of the SimpleAdapter; each map holds "name", "number" and the activity class
	 * under "cls". getOrderIndex writes the counts by index, so the order in which entries are
	 * added matters.
	 */
	private List<Map<String, Object>> mEntries = new ArrayList<Map<String, Object>>();
	private SimpleAdapter mAdapter;

	private void addEntry(String name, Class<?> cls) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		// Starts as "" so the count column stays blank until /order/index answers.
		map.put("number", "");
		map.put("cls", cls);
		mEntries.add(map);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.home_main_screen, container, false);
		setTitle(view, "首页");
		ListView listView = (ListView) view.findViewById(R.id.listview);
		View head = inflater.inflate(R.layout.home_main_page_headview, listView, false);
		mZhongbiaoNum = (TextView) head.findViewById(R.id.yizhongbiao_num);
		mCanPayNum = (TextView) head.findViewById(R.id.number);
		// Not selectable, so tapping the header starts nothing. It also shifts list positions by
		// one: tapping the first entry gives position 1, which getItemAtPosition maps to
		// mEntries.get(0).
		listView.addHeaderView(head, null, false);
		// The list is a field that outlives the view, so without clearing, a view rebuilt for the
		// same fragment would append a second set of three entries.
		mEntries.clear();
		addEntry("待报价", DaiBaojiaActivity.class);
		addEntry("已报价", AlreadyPriceAct.class);
		addEntry("货主请求激活", RequestJiHuoAct.class);
		mAdapter = new SimpleAdapter(mContext, mEntries, R.layout.home_page_item,
				new String[] { "name", "number" }, new int[] { R.id.name, R.id.number });
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Map<?, ?> entry = (Map<?, ?>) parent.getItemAtPosition(position);
				startActivity(new Intent(mContext, (Class<?>) entry.get("cls")));
			}
		});
		return view;
	}

	/**
	 * Writes into mEntries, mAdapter and the header views, so it must only run after onCreateView.
	 */
	private void getOrderIndex() {
		String url = UrlConstant.BASE_URL + "/order/index";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UtilsLog.i(TAG, "order/index:" + response);
				OrderIndexJsonParser mParser = new OrderIndexJsonParser();
				if (mParser.parser(response) == 1) {
					if (mParser.entity.status.equals("Y")) {
						OrderIndexEntity.OrderIndex data = mParser.entity.data;
						// Indices 0 to 2 are the three entries in the order addEntry added them.
						mEntries.get(0).put("number", data.needQuote);
						mEntries.get(1).put("number", data.backQuote);
						mEntries.get(2).put("number", data.reopen);
						// Only the maps changed, so the adapter must be told to rebind the visible
						// rows.
						mAdapter.notifyDataSetChanged();
						mZhongbiaoNum.setText(data.hasOrder);
						mCanPayNum.setText(data.canPay);
						SharePerUtils.saveCanPayNum(mContext, data.canPay);
					} else {
						ToastUtils.toast(mContext, mParser.entity.msg);
					}
				} else {
					UtilsLog.i(TAG, "/order/index 解析错误");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilsLog.i(TAG, error.getClass().getName());
			}
		}, true);
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	/**
	 * The counts are the logged-in agent's, so they are fetched only while someone is logged in.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (SharePerUtils.IsLogin(mContext)) {
			getOrderIndex();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment does not call onResume, so the counts are fetched here when
		// the tab comes back.
		if (!hidden && SharePerUtils.IsLogin(mContext)) {
			getOrderIndex();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Asks MyApplication to cancel what was queued under TAG, the tag getOrderIndex uses.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
