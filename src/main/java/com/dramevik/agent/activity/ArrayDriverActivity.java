/*
 * Loads the drivers for the order from /order/arrangeList and shows them as two-line rows. The
 * chosen driver's id is kept in driver_id until the confirm button posts it with the order to
 * /order/arrange. A driver can also come back from SearchDriverActivity through onActivityResult.
 * Both paths go through choose, so the last pick wins.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.entity.DriverInfoData;
import com.dramevik.truck.entity.OrderArrangeEntity;
import com.dramevik.truck.parser.OrderArrangeJsonParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安排司机: lists the agent's drivers for the order; a row or a driver picked in
 * SearchDriverActivity is chosen, and 确定安排 arranges that driver.
 */
public class ArrayDriverActivity extends BaseActivity {
	private static final String TAG = "ArrayDriverActivity";
	@BindView(id = R.id.listview)
	private ListView mListView;
	@BindView(id = R.id.hint_text)
	private TextView mChosen;
	@BindView(click = true, id = R.id.search_layout)
	private View mSearch;
	@BindView(click = true, id = R.id.confirm_btn)
	private View mConfirm;
	private Context mContext;
	/**
	 * Read once in onCreate and sent by both getDrivers and arrange.
	 */
	private String order_id;
	/**
	 * Null until a driver is chosen; the confirm button refuses to arrange while it is null.
	 */
	private String driver_id;
	/**
	 * Holds the server's driver items in the same order as the rows in mData, so a row position
	 * indexes both lists.
	 */
	private List<OrderArrangeEntity.OrderArrangeItem> mDrivers = new ArrayList<OrderArrangeEntity.OrderArrangeItem>();
	/**
	 * The adapter keeps a reference to this very list, so updates change it in place; assigning a
	 * new list would leave the ListView showing the old rows.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.arrange_driver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		order_id = getIntent().getStringExtra("order_id");
		setTitle("安排司机");
		ShowBackView();
		// Each row map feeds "name" to text1 and "info" to text2 of the platform two-line layout.
		mListView.setAdapter(new SimpleAdapter(this, mData, android.R.layout.simple_list_item_2,
				new String[] { "name", "info" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so the click position maps straight into mDrivers.
				choose(mDrivers.get(position).id, mDrivers.get(position).name);
			}
		});
		getDrivers();
	}

	private void choose(String id, String name) {
		driver_id = id;
		// Only the name is shown; the id stored in driver_id is what arrange sends.
		mChosen.setText("已选择：" + name);
	}

	private void getDrivers() {
		String url = UrlConstant.BASE_URL + "/order/arrangeList";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "order/arrangeList:" + response);
						cancelProgressDialog();
						OrderArrangeJsonParser mParser = new OrderArrangeJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								// mDrivers can be replaced because the click listener reads the
								// field on every click. mData, by contrast, is cleared and
								// refilled for the adapter.
								mDrivers = mParser.entity.data.list;
								mData.clear();
								for (OrderArrangeEntity.OrderArrangeItem item : mDrivers) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("name", item.name + "    " + item.mobile);
									// Fields are joined by two spaces with 米 after the length; for
									// example, a carLength of "9.6" appears as "9.6米" before the
									// last location.
									map.put("info", item.plate + "  " + item.carModel + "  " + item.carLength + "米  " + item.lastLocation);
									mData.add(map);
								}
								((SimpleAdapter) mListView.getAdapter()).notifyDataSetChanged();
							} else {
								// A status other than "Y" keeps the previous rows and shows the
								// server's message instead.
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							UtilsLog.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsLog.i(TAG, error.getClass().getName());
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				// Starts from the base body and adds order_id.
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("order_id", order_id);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	private void arrange() {
		String url = UrlConstant.BASE_URL + "/order/arrange";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "order/arrange:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, "安排司机成功");
								finish();
							} else {
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							UtilsLog.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsLog.i(TAG, error.getClass().getName());
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("order_id", order_id);
				// Non-null here, because onClickListener calls arrange only after checking
				// driver_id.
				parmas.put("driver_id", driver_id);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 is the case where the returned intent carries a DriverInfoData under
		// "driverItem". Any other result, such as backing out, keeps the current choice.
		if (resultCode == 100) {
			DriverInfoData driver = (DriverInfoData) data.getSerializableExtra("driverItem");
			choose(driver.id, driver.name);
		}
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.search_layout:
			Intent intent = new Intent(mContext, SearchDriverActivity.class);
			// The "activity" extra names this screen to SearchDriverActivity. On return, request
			// code 1 is not checked; only the result code is.
			intent.putExtra("activity", "ArrayDriverActivity");
			startActivityForResult(intent, 1);
			break;
		case R.id.confirm_btn:
			if (driver_id == null) {
				ToastUtils.toast(mContext, "请选择司机");
			} else {
				arrange();
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels any pending list or arrange request queued under TAG.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
