/*
 * Screen listing orders already quoted on, split across two pager pages served by one endpoint and
 * told apart by the type field. getAlreadyPriceList posts a request for ten rows; InitData turns
 * the reply into row maps in the current page's data list, replacing the rows on a fresh load or
 * appending while the pager is in its reflesh state. A full page of ten arms scorllListener so
 * reaching the bottom requests the next page. mHandler ticks once a second to count down each
 * row's expireTime in place. onResume reloads with a reset page index, and onPageSelected loads
 * only while haveLodedOnce reports false.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.entity.HasQuoteListEntity;
import com.dramevik.truck.parser.HasQuoteJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MutiTabChoose;
import com.dramevik.truck.view.ViewPagerForPullDownView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlreadyPriceAct extends BaseActivity {
	private Context mContext;
	/**
	 * Tag for log lines and for the request queue; onStop cancels every request queued with it.
	 */
	private String TAG = "AlreadyPriceAct";
	@BindView(id = R.id.vPager_already)
	private ViewPagerForPullDownView mViewPager;
	@BindView(id = R.id.muti_tab_already)
	MutiTabChoose mMutiTabChoose;
	TextView mTitle;


	/**
	 * Countdown tick: message 0 lowers each row's expireTime by one every second, stops at 0, and
	 * reschedules itself until onDestroy removes it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Only the current pager page's rows are counted down; the other page's rows keep
				// their values on this tick.
				List<Map<String, Object>> dataList = mViewPager.getCurrentListViewDataList();
				for (int i = 0; i < mViewPager.getCurrentListViewDataList().size(); i++) 
				{
					String expireTime=(String) dataList.get(i).get("expireTime");
					// Empty and non-numeric values are left as they are; numeric ones are stored back
					// as strings, e.g. "5" becomes "4".
					if(!TextUtils.isEmpty(expireTime) && TextUtils.isDigitsOnly(expireTime))
					{
					if(Integer.valueOf(expireTime)>0)
					{
						expireTime=""+(Integer.valueOf(expireTime)-1);
						mViewPager.getCurrentListViewDataList().get(i).put("expireTime", expireTime);
					}
					}
				}
				// The adapter is refreshed on every tick even when no value changed, so the rows
				// redraw each second.
				mViewPager.getCurrentListViewAdapter().notifyDataSetChanged();
				// Removing any queued tick before posting keeps a single pending message, so
				// starts from InitData and from here never stack into faster ticking.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 1000);
				break;
			}
		};
	};

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_alreadyprice);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
	}

	private void initView() {
		setTitle("已报价");
		ShowBackView();
		// The two tab labels map to pager pages 0 and 1, which getPostBodyData sends as type 1 and
		// 2.
		mMutiTabChoose.setTabText(new String[] { "正常单","反向路线单"});
		mMutiTabChoose.setOnTabClickListener(mTabClickListener);
		// Each key in the String array pairs by position with the view id in the int array, nine
		// pairs in all; InitData fills row maps under these keys.
		mViewPager.setPagerAdapter(
				mContext,
				R.layout.item_alreadyprice,
				new String[] { "money", "place_aldready", "icon_xunjia",
						"icon_jifen", "icon_red", "car_type_tv",
						"truck_type_already", "danhao_already",
						"loader_time_already" },
				new int[] { R.id.money_already, R.id.place_aldready,
						R.id.icon_xunjia, R.id.icon_jifen, R.id.icon_red,
						R.id.car_type_tv, R.id.truck_type_already,
						R.id.danhao_already, R.id.loader_time_already }, 2);
		mViewPager
				.setPullDownViewListener(new ViewPagerForPullDownView.PullDownViewListener() {
					// 刷新
					public void onReflesh(int page) {
						if(page == 0)
						{
							TongjiModel.addEvent(mContext, "已报价列表", 2,
									"下拉刷新_正常单");
						} else if(page == 1)
						{
							TongjiModel.addEvent(mContext, "已报价列表", 2,
									"下拉刷新_反向单");
						}
						getAlreadyPriceList(false);
					}

					// 每行item的点击事件
					public void onItemClick(int page, int position) 
					{
						// position indexes the current page's data list; id goes to the detail
						// screen as order_id, while the order number only labels the event.
						String id = (String) mViewPager
								.getCurrentListViewDataList().get(position)
								.get("id");
						String danHao = (String) mViewPager
								.getCurrentListViewDataList().get(position)
								.get("danhao_already");
						if (mViewPager.getCurrentItem() == 0) 
						{
							TongjiModel.addEvent(mContext, "已报价列表", 1,
									"正常单详情_" + danHao);
						} else if (mViewPager.getCurrentItem() == 1) 
						{
							TongjiModel.addEvent(mContext, "已报价列表", 1,
									"反向单详情_" + danHao);
						}
						Intent intent = new Intent(mContext,
								QuoteDetailActivity.class);
						intent.putExtra("title", "报价详情");
						intent.putExtra("order_id", id);
						startActivity(intent);

					}
				});

		mViewPager.setOnPageChangeListener(mPagerListener);
		mViewPager.setCurrentItem(0);
	}

	// 填充列表数据
	private void InitData(HasQuoteJsonParser mParser) {
		// Converts each parsed row into a map of display text, e.g. price 120 becomes "¥120" and
		// from A to B becomes "A - B". Rows go into whichever page is current when the reply
		// arrives.
		for (int i = 0; i < mParser.entity.data.list.size(); i++) 
		{
			HasQuoteListEntity.HasQuoteItem dataItem = mParser.entity.data.list.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("money", "¥" + dataItem.price);
			// expireTime, status, orderPrice and id have no matching view; the countdown reads
			// expireTime and the item click reads id.
			map.put("expireTime", dataItem.expireTime);
			map.put("status", dataItem.status);
			map.put("orderPrice", dataItem.orderPrice);
			map.put("id", dataItem.id);
			map.put("place_aldready", dataItem.from + " - " + dataItem.to);
			// flag and vip of "1" turn their icons on; any other value turns them off.
			if (dataItem.flag.equals("1")) {
				// 显示询价
				map.put("icon_xunjia", true);
			} else {
				// 隐藏询价
				map.put("icon_xunjia", false);
			}

			if (dataItem.vip.equals("1")) {
				// 显示会员价
				map.put("icon_jifen", true);
			} else {
				// 隐藏会员价
				map.put("icon_jifen", false);
			}

			// The badge gets text only for a non-empty gift other than "0", e.g. gift "5" shows
			// "¥5" while "0" shows nothing.
			if (Constant.isEmpty(dataItem.gift)) {
				map.put("icon_red", "");
			} else {
				if (dataItem.gift.equals("0")) {
					map.put("icon_red", "");
				} else {
					map.put("icon_red", "¥" + dataItem.gift);
				}
			}

			// Any transType other than 整车 is shown as 拼车.
			if (dataItem.transType.equals("整车"))
				map.put("car_type_tv", "整车");
			else
				map.put("car_type_tv", "拼车");

			map.put("loader_time_already", "装货时间  " + dataItem.loadTime);
			// Builds one summary line, e.g. model X, length 9.6 and weight 10 give "X  9.6米  |
			// 10吨".
			map.put("truck_type_already", dataItem.carModel + "  "
					+ dataItem.carLength + "米" + "  |  "
					+ dataItem.goodsWeight + "吨");
			map.put("danhao_already", "单号：" + dataItem.ordersn);
			mViewPager.getCurrentListViewDataList().add(map);
		}
		// The empty view appears only when no rows exist at all and the pager is not in its
		// reflesh state.
		if (mViewPager.getCurrentListViewDataList().size() == 0) {
			if (!mViewPager.isReflesh())
				mViewPager.getCurrentView().showNoDataView();
		}
		mViewPager.getCurrentListViewAdapter().notifyDataSetChanged();
		// Restarts the countdown one second after the rows are filled, dropping any tick already
		// queued.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			Log.i(TAG, "onPageSelected .....");

			if(index == 0)
			{
				TongjiModel.addEvent(mContext, "已报价列表", 1, "正常单");
			} else if(index == 1)
			{
				TongjiModel.addEvent(mContext, "已报价列表", 1, "反向路线单");
			}
			mMutiTabChoose.chooseTab(index);
			// getAlreadyPriceList calls Loadered before each request, and a failed fresh load
			// calls unLoadered, so a page whose first load failed is fetched again when selected.
			if (!mViewPager.haveLodedOnce())
				getAlreadyPriceList(false);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};
	/**
	 * Tab taps only move the pager; the page listener highlights the tab and loads when the page
	 * changes.
	 */
	private MutiTabChoose.TabClickListener mTabClickListener = new MutiTabChoose.TabClickListener() {
		@Override
		public boolean tabClicked(int index) {
			mViewPager.setCurrentItem(index);
			return true;
		}
	};

	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i(TAG, "firstVisibleItem" + firstVisibleItem
					+ "visibleItemCount" + visibleItemCount + "totalItemCount"
					+ totalItemCount);
			// True once the last row is visible, e.g. first visible 5 plus 5 visible equals a
			// total of 10. This listener is attached only after a full page of ten arrives.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// onScroll fires repeatedly at the bottom; the isReflesh check skips the request
				// while the pager is in that state.
				if (!mViewPager.isReflesh()) {
					if (mViewPager.getCurrentItem() == 0) {
						TongjiModel.addEvent(mContext, "已报价列表", 1, "加载刷新_正常单");
					} else if (mViewPager.getCurrentItem() == 1) {
						TongjiModel.addEvent(mContext, "已报价列表", 1, "加载刷新_反向单");
					}
					getAlreadyPriceList(true);
				}
			}
		}
	};

	private void getAlreadyPriceList(final boolean getMore) 
	{
        showProgressDialog();
		// getMore advances the page index for the next page; otherwise the index is reset for a
		// fresh load.
		if (getMore) {
			mViewPager.currentPageIndexAddOnce();
		} else {
			mViewPager.reSetCurrentPageIndex();
		}
		mViewPager.Loadered();
		String url = UrlConstant.BASE_URL + "/order/hasQuoteList";

		NormalNetworkRequest stringRequest = new NormalNetworkRequest(
				mContext, Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "order/list:" + response);
						cancelProgressDialog();
						// The pull indicator is ended before parsing so it stops even when parsing
						// fails.
						mViewPager.getCurrentView().notifyRefreshComplete();
						HasQuoteJsonParser mParser = new HasQuoteJsonParser();
						
						int result = mParser.parser(response);
						if (result == 1) {
							if (mParser.entity.status.equals("Y")) 
							{
								// isReflesh false means a fresh load, so old rows are cleared
								// first; true means appending a further page, after which the
								// state is switched off.
								if (!mViewPager.isReflesh()) // 刷新
								{
									mViewPager
											.getCurrentListViewDataList()
											.clear();
									InitData(mParser);
								} else 
								{
									InitData(mParser);
									mViewPager.setReflesh(false);
								}
								// A full page of ten means more rows may follow, so bottom
								// scrolling is armed and the footer shown; fewer, e.g. 7, disarms
								// both. If the last page holds exactly ten, the next bottom scroll
								// requests one more page.
								if (mParser.entity.data.list
										.size() == 10) {
									mViewPager.getCurrentListView()
											.setOnScrollListener(
													scorllListener);
									mViewPager.getCurrentView()
											.showFooterView(true);
								} else {
									mViewPager.getCurrentListView()
											.setOnScrollListener(null);
									mViewPager.getCurrentView()
											.showFooterView(false);
								}
							} else {
								// A status other than "Y" disarms paging, toasts the server's msg
								// and shows the empty view without clearing rows already listed.
								mViewPager.getCurrentListView().setOnScrollListener(null);
								mViewPager.getCurrentView().showFooterView(false);
								ToastUtils.toast(mContext, mParser.entity.msg);
								mViewPager.getCurrentView().showNoDataView();
							}
						} else {
							Log.i(TAG, "/order/list 解析错误");
							// A parse failure only logs and shows the empty view, with no toast.
							mViewPager.getCurrentView().showNoDataView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error instanceof NetworkError) {
							Log.i(TAG, "NetworkError");
						} else if (error instanceof ServerError) {
							Log.i(TAG, "ServerError");
						} else if (error instanceof AuthFailureError) {
							Log.i(TAG, "AuthFailureError");
						} else if (error instanceof ParseError) {
							Log.i(TAG, "ParseError");
						} else if (error instanceof NoConnectionError) {
							Log.i(TAG, "NoConnectionError");
						} else if (error instanceof TimeoutError) {
							Log.i(TAG, "TimeoutError");
						}

						// Errors show no toast here; the pull indicator and the dialog are cleared,
						// and the page index or loaded mark set for this request is undone so it
						// is asked for again.
						mViewPager.getCurrentView().notifyRefreshComplete();
						cancelProgressDialog();
						if (getMore) {
							mViewPager.currentPageIndexSubOnce();
						} else {
							mViewPager.unLoadered();
						}
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				// page and type are read from the pager when this method runs; type is the current
				// item plus one, e.g. the second tab sends "2".
				Map<String, String> map = new HashMap<String, String>();
				map.put("page", "" + mViewPager.getCurrentPageIndex());
				// Must stay in step with the ten-row check in the reply handler that decides
				// whether more pages exist.
				map.put("pagesize", "10" );
				map.put("type",
						""
								+ (mViewPager.getCurrentItem() + 1));
				return map;
			}
		};

		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	public void onClickListener(int id) {
	}

	public void onStop() {
		super.onStop();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending countdown tick so it no longer reschedules itself.
		mHandler.removeMessages(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		//把该页面的名字传过去
		TongjiModel.onPause(mContext, "已报价列表");
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call using the same page name.
		TongjiModel.onResume(mContext, "已报价列表");
		// Reloads with a reset page index each time the screen resumes, including its first start,
		// so rows are fetched again after returning from the detail screen.
		getAlreadyPriceList(false);
	}
}
