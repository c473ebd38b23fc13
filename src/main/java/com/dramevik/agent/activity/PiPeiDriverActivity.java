/*
 * Requests the drivers the server matches to the order in the "order_id" extra from /order/match,
 * once in onCreate. Each driver is listed as a two-line row: name with mobile, then vehicle
 * details. The rows are display only, with no item click and no action in onClickListener. The
 * request is queued on the shared Volley queue under TAG.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.entity.OrderArrangeEntity;
import com.dramevik.truck.parser.OrderArrangeJsonParser;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 匹配司机
 */
public class PiPeiDriverActivity extends BaseActivity {
	private String TAG = "PiPeiDriverActivity";
	private Context mContext;
	/**
	 * Shared with mAdapter; rows are added to this list in place so notifyDataSetChanged shows
	 * them.
	 */
	private List<Map<String, Object>> mAdapterlist = new ArrayList<Map<String, Object>>();
	private MyListViewAdapter mAdapter;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.pipei_driver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitle("匹配司机");
		ShowBackView();
		// Each row map feeds "name" to text1 and "truck" to text2 of the platform two-line layout.
		mAdapter = new MyListViewAdapter(mContext, mAdapterlist, android.R.layout.simple_list_item_2,
				new String[] { "name", "truck" }, new int[] { android.R.id.text1, android.R.id.text2 }, false);
		((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
		// The order id is passed as a final parameter so the anonymous request can read it in
		// getPostBodyData.
		getMatchDriver(getIntent().getStringExtra("order_id"));
	}

	private void getMatchDriver(final String order_id) {
		String url = UrlConstant.BASE_URL + "/order/match";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						OrderArrangeJsonParser mParser = new OrderArrangeJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								// Rows are appended without clearing. This is enough because the
								// request runs once per screen, so the list starts empty.
								for (OrderArrangeEntity.OrderArrangeItem item : mParser.entity.data.list) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("name", item.name + "  " + item.mobile);
									// Plate, model and length are joined by two spaces with 米
									// after the length; for example, a carLength of "13" ends the
									// line in "13米".
									map.put("truck", item.plate + "  " + item.carModel + "  " + item.carLength + "米");
									mAdapterlist.add(map);
								}
								mAdapter.notifyDataSetChanged();
							} else {
								// A status other than "Y" shows the server's message and leaves
								// the list as it was.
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
						// A failure only logs the error class and closes the dialog, so the list
						// stays empty.
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				// Starts from the base body and adds the order id captured from onCreate.
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("order_id", order_id);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onClickListener(int id) {
	}
}
