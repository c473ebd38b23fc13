/*
 * Pages through the agent's point records from /user/pointDetail, ten per page, into a
 * pull-to-refresh list whose header shows the total. The first load or a pull asks for page 1 and
 * replaces the rows. Reaching the bottom asks for the next page and appends. The scroll listener
 * is attached only after a full page arrives and detached while a next-page request runs.
 * isRefresh tells the reply whether to append or replace.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.entity.JifenDetailListEntity;
import com.dramevik.truck.parser.JiFenDetailParser;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 积分明细
 */
public class JifenDetailAct extends BaseActivity {

	private static final String TAG = "JifenDetailAct";
	private Context mContext;
	private TextView totalTv;// 记录条数
	private PullDownView pullDownView;
	private ListView listView;
	private MyListViewAdapter mAdapter;
	private List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
	/**
	 * True only while a next-page request is pending. During that time the reply appends instead
	 * of clearing, and onScroll starts no second request.
	 */
	private boolean isRefresh = false;
	/**
	 * A reply with exactly this many rows is taken to mean more pages may follow.
	 */
	private int PAGE_SIZE = 10;
	/**
	 * The 1-based page number sent as "page"; it is reset to 1 on the first load and on every
	 * pull.
	 */
	private int PAGE_INDEX = 1;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_jifen_detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ShowBackView();
		setTitle("积分明细");
		// Inflated with no parent and added as a list header, so totalTv belongs to the header and
		// not to the activity layout.
		View headView = LayoutInflater.from(mContext).inflate(R.layout.head_jifen_detail, null);
		totalTv = (TextView) headView.findViewById(R.id.total_jifendetail_tv);
		pullDownView = (PullDownView) findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDetailList(false);
			}
		});
		pullDownView.showFooterView(false);
		listView = pullDownView.getListView();
		mAdapter = new MyListViewAdapter(this, adapterlist, R.layout.item_jifen_detail,
				new String[] { "date", "desc", "point", "ordersn" }, new int[] { R.id.date_detail_tv,
						R.id.desc_detail_tv, R.id.jifen_plus_tv, R.id.order_number_tv }, false);
		// addHeaderView is called before setAdapter, the order that older platform versions
		// require.
		listView.addHeaderView(headView);
		listView.setAdapter(mAdapter);
		getDetailList(false);
	}

	private void getDetailList(boolean getMore) {
		if (getMore) {
			PAGE_INDEX++;
			isRefresh = true;
			// Removing the listener stops onScroll from firing another request while this one is
			// in flight.
			listView.setOnScrollListener(null);
		} else {
			PAGE_INDEX = 1;
		}
		String url = UrlConstant.BASE_URL + "/user/pointDetail";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						// The pull indicator is stopped on every reply, parsed or not, so the list
						// can be pulled again.
						pullDownView.notifyRefreshComplete();
						JiFenDetailParser mParser = new JiFenDetailParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								if (!isRefresh) {
									adapterlist.clear();
								}
								isRefresh = false;
								// The total comes straight from the reply and is shown in the
								// header even when the row list is empty.
								totalTv.setText(mParser.entity.data.total);
								for (JifenDetailListEntity.JifenDetailListItem item : mParser.entity.data.list) {
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("date", item.date);
									map.put("desc", item.desc);
									map.put("point", item.point);
									map.put("ordersn", item.ordersn);
									adapterlist.add(map);
								}
								mAdapter.notifyDataSetChanged();
								// Example: page 1 returns 10 rows, so the listener and footer come
								// back. Reaching the end loads page 2, which returns 4 rows, so
								// both are removed and paging stops.
								if (mParser.entity.data.list.size() == PAGE_SIZE) {
									listView.setOnScrollListener(scorllListener);
									pullDownView.showFooterView(true);
								} else {
									listView.setOnScrollListener(null);
									pullDownView.showFooterView(false);
								}
							} else {
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							Log.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsLog.i(TAG, error.getClass().getName());
						// A failure shows a toast and stops the pull indicator; the rows already
						// shown stay.
						ToastUtils.toast(mContext, "网络连接失败，请稍后重试");
						cancelProgressDialog();
						pullDownView.notifyRefreshComplete();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = new HashMap<String, String>();
				// Both values are sent as decimal strings. The map is fresh, so nothing from
				// super.getPostBodyData() is included.
				parmas.put("page", "" + PAGE_INDEX);
				parmas.put("pagesize", "" + PAGE_SIZE);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last item, the header included in the counts, is on screen; for
			// example, with first 5 and 7 visible of 12 total.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isRefresh) {
				getDetailList(true);
			}
		}
	};

	@Override
	public void onClickListener(int id) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is closed here because a cancelled request never calls back to close it.
		cancelProgressDialog();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
