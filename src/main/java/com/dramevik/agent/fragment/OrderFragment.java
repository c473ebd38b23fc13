/*
 * Shows the agent's freight orders in three pull-down list pages (won bids awaiting a driver, in
 * transit, completed), filling each page from POST requests to /order/list. The tab strip and the
 * pager are kept in step through each other's listeners, and page selection, pull-to-refresh,
 * reaching the list bottom, resume and un-hide all lead into getOrderListAboutDriver, which
 * fetches ten rows per page. InitData turns each response into string-keyed row maps; initView
 * binds those keys to item views, and the row button handlers read them back. The stored allow_pay
 * flag, read in onCreate, switches the completed tab into a withdrawal mode that changes its
 * label, request type, row content and button actions.
 */
package com.dramevik.agent.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.ArrayDriverActivity;
import com.dramevik.agent.activity.EvaluateAct;
import com.dramevik.agent.activity.OrderDetailActivity;
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.entity.ConfigEntity;
import com.dramevik.truck.entity.OrderlistItemEntity;
import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.parser.OrderListParser;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.DailogUtils;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MutiTabChoose;
import com.dramevik.truck.view.MyCustomDialog;
import com.dramevik.truck.view.ViewPagerForPullDownView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends BaseFragment {
	private String TAG = "OrderFragment";
	private Context mContext;
	MyCustomDialog mDialog;
	TextView mTitle;
	private ViewPagerForPullDownView mViewPager;
	/**
	 * Set in onCreate from the stored user info before onCreateView reads it, so the tab labels,
	 * the request type for tab 2, the completed-row layout and the left-button action all follow
	 * one value for the fragment's life.
	 */
	private boolean mAllowPay = false;

	/**
	 * Logs a type-1 analytics event named after the selected tab, moves the tab strip highlight to
	 * match, and fetches the first page only for a page the pager does not yet report as loaded.
	 */
	private ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			Log.i(TAG, "onPageSelected .....");
			if (position == 0) {
				TongjiModel.addEvent(mContext, "货物运单", 1, "已中标");
			} else if (position == 1) {
				TongjiModel.addEvent(mContext, "货物运单", 1, "运输中");
			} else if (position == 2) {
				TongjiModel.addEvent(mContext, "货物运单", 1, "已完成");
			}
			// Keeps the strip in step when the page changes by swiping rather than by tapping a
			// tab.
			mMutiTabChoose.chooseTab(position);
			if (!mViewPager.haveLodedOnce()) {
				getOrderListAboutDriver(false);
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {

		}
	};

	MutiTabChoose mMutiTabChoose;
	/**
	 * Tapping a tab only moves the pager; the strip highlight and any first load then come from
	 * onPageSelected.
	 */
	private MutiTabChoose.TabClickListener mTabClickListener = new MutiTabChoose.TabClickListener() {

		@Override
		public boolean tabClicked(int position) {
			mViewPager.setCurrentItem(position);
			return true;
		}

	};

	/**
	 * Registers the same two button callbacks on every page adapter; each callback looks up its
	 * row in the list of the page currently shown, not in the adapter it was registered on.
	 */
	private void initListViewClickEvent(List<MyListViewAdapter> mListAdapter) {
		for (int i = 0; i < mListAdapter.size(); i++) {
			MyListViewAdapter adapter = mListAdapter.get(i);

			adapter.setOnClickViewLisener(R.id.bottom_left_layout, new MyListViewAdapter.CallBacks() {

				@Override
				public void onViewClicked(int positon, int viewId) {
					// On tabs 0 and 1 the left button dials the shipper's number stored under
					// customerMobile.
					if (mViewPager.getCurrentItem() != 2) {// 联系货主
						String phone = (String) mViewPager.getCurrentListViewDataList().get(positon).get("customerMobile");
						Constant.GotoDialPage(mContext, phone);
						if (mViewPager.getCurrentItem() == 0) {
							TongjiModel.addEvent(mContext, "货物运单", 1, "运单已中标列表_联系货主");
						} else {
							TongjiModel.addEvent(mContext, "货物运单", 1, "运单运输中列表_联系货主");
						}
					} else {// 已经完成
						// Without withdrawal mode the completed tab's left button always opens the
						// evaluation screen for the row's order.
						if (!mAllowPay) {
							Intent intent = new Intent(mContext, EvaluateAct.class);
							intent.putExtra("order_detail", "1");
							intent.putExtra("order_id", (String) mViewPager.getCurrentListViewDataList().get(positon).get("id"));
							startActivity(intent);
						} else {
							// InitData stores false under bottom_right_ll only for withdrawal rows
							// with extraStatus 1, 2 or 4; other rows fall through to the
							// evaluation screen.
							if (!(Boolean) mViewPager.getCurrentListViewDataList().get(positon).get("bottom_right_ll")) {
								String order_id = (String) mViewPager.getCurrentListViewDataList().get(positon).get("id");
								String extraStatus = (String) mViewPager.getCurrentListViewDataList().get(positon).get("extraStatus");
								if (extraStatus.equals("1")) {// 可提现
									SharePerUtils.getConfigData(mContext);
									// Recovers values that InitData wrapped in display text: the
									// part after the full-width colon of the pay_time label is the
									// bill date, and the part after the ￥ sign of driver_name is
									// the amount, for example "可提:￥120" gives "120".
									String pay_time = ((String) mViewPager.getCurrentListViewDataList().get(positon).get("pay_time")).split("：")[1];
									String price = ((String) mViewPager.getCurrentListViewDataList().get(positon).get("driver_name")).split("￥")[1];
									DailogUtils.showJiRongDialog(mContext, pay_time, price, order_id, null);
								} else if (extraStatus.equals("2")) {// 提现中
									ToastUtils.toast(mContext, "财务正在为您处理，请耐心等待");
								} else if (extraStatus.equals("4")) {// 回单暂未收回
									ToastUtils.toast(mContext, "还未收到回单，剩余金额收到回单后才可提取");
								} else {
									// With no stored config the message is shown without the day
									// count taken from agent_days.
									ConfigEntity mConfigEntity = SharePerUtils.getConfigData(mContext);
									if (mConfigEntity == null) {
										ToastUtils.toast(mContext, "因验证码非司机输入， 日后可申请提取");
									} else {
										ToastUtils.toast(mContext, "因验证码非司机输入，" + mConfigEntity.data.agent_days + "日后可申请提取");
									}
								}
							} else {
								Intent intent = new Intent(mContext, EvaluateAct.class);
								intent.putExtra("order_detail", "1");
								intent.putExtra("order_id", (String) mViewPager.getCurrentListViewDataList().get(positon).get("id"));
								startActivity(intent);
							}
						}
					}
				}
			});

			// The right button dials the driver on tabs 1 and 2, and on tab 0 opens the
			// driver-arrangement screen with the row's order id.
			adapter.setOnClickViewLisener(R.id.bottom_right_layout, new MyListViewAdapter.CallBacks() {

				@Override
				public void onViewClicked(int positon, int viewId) {
					if (mViewPager.getCurrentItem() == 1
							|| mViewPager.getCurrentItem() == 2) {// 联系司机
						TongjiModel.addEvent(mContext, "货物运单", 1, "运单运输中列表_联系司机");
						String driverMobile = (String) mViewPager.getCurrentListViewDataList().get(positon).get("driverMobile");
						Constant.GotoDialPage(mContext, driverMobile);
					} else {// 安排司机
						Intent intent = new Intent(mContext, ArrayDriverActivity.class);
						intent.putExtra("order_id", (String) mViewPager.getCurrentListViewDataList().get(positon).get("id"));
						startActivity(intent);
					}
				}
			});
		}

	}

	/**
	 * Builds the tab strip, the pager with its row binding and listeners, and the button
	 * callbacks, then selects the first page; it needs mContext and mAllowPay already set by
	 * onCreate.
	 */
	private void initView(View view) {
		setTitle(view, "货物运单");
		mMutiTabChoose = (MutiTabChoose) view.findViewById(R.id.muti_tab);
		if (mAllowPay) {
			mMutiTabChoose.setTabText(new String[] { "已中标(待安排司机)", "运输中", "已完成（可提款）" });
		} else {
			mMutiTabChoose.setTabText(new String[] { "已中标（待安排司机）", "运输中", "已完成" });
		}
		mMutiTabChoose.setOnTabClickListener(mTabClickListener);

		mViewPager = (ViewPagerForPullDownView) view.findViewById(R.id.vPager);
		// The key and view-id arrays are read pairwise, so keys and ids must stay in the same
		// order and count; several keys share one view, for example "status" and "status_color"
		// both go to R.id.status, and "driver_name" and "driver_name_color" both go to
		// R.id.driver_name.
		mViewPager.setPagerAdapter(mContext, R.layout.order_list_item, new String[] { "status", "status_color", "place", "icon1", "icon2", "icon3",
				"loader_time", "driver_name", "zhengche_text", "rece_time", "danhao", "time", "bottom_img1", "bottom1_text", "bottom_img2", "bottom2_text",
				"notifyArrange", "bottom_right_ll", "pay_time", "bottom_layout", "paytime_layout", "rece_layout", "rece_time", "driver_name_color" }, new int[] {
				R.id.status, R.id.status, R.id.place, R.id.icon1, R.id.icon2, R.id.icon3, R.id.loader_time, R.id.driver_name, R.id.zhengche_text,
				R.id.rece_time, R.id.danhao, R.id.time, R.id.bottom_img1, R.id.bottom1_text, R.id.bottom_img2, R.id.bottom2_text, R.id.ji,
				R.id.bottom_right_layout, R.id.paytime, R.id.bottom_layout, R.id.paytime_layout, R.id.rece_layout, R.id.rece_time, R.id.driver_name }, 3);
		mViewPager.setPullDownViewListener(new ViewPagerForPullDownView.PullDownViewListener() {
			/**
			 * index 0：已中标 1：运输中 2:已完成
			 */
			@Override
			public void onReflesh(int index) {
				// A pull on any page logs a type-2 event named after that page and reloads it from
				// the first page.
				if (index == 0) {
					TongjiModel.addEvent(mContext, "货物运单", 2, "已中标");
				} else if (index == 1) {
					TongjiModel.addEvent(mContext, "货物运单", 2, "运输中");
				} else if (index == 2) {
					TongjiModel.addEvent(mContext, "货物运单", 2, "已完成");
				}
				getOrderListAboutDriver(false);
			}

			@Override
			public void onItemClick(int page, int positon) {
				// Opens the order detail screen with the row's id and logs the tab label joined to
				// that id, for example "运输中_" plus the id on tab 1.
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				String id = (String) mViewPager.getCurrentListViewDataList().get(positon).get("id");
				intent.putExtra("id", id);
				if (mViewPager.getCurrentItem() == 0) {
					TongjiModel.addEvent(mContext, "运单", 1, "已中标_" + id);
				} else if (mViewPager.getCurrentItem() == 1) {
					TongjiModel.addEvent(mContext, "运单", 1, "运输中_" + id);
				} else {
					TongjiModel.addEvent(mContext, "运单", 1, "已完成_" + id);
				}
				startActivity(intent);
			}
		});

		// Must run after setPagerAdapter, since it attaches the button callbacks to the adapters
		// that call created.
		initListViewClickEvent(mViewPager.getListViewAdapter());
		int selectPage = 0;
		mViewPager.setOnPageChangeListener(mPagerListener);
		mViewPager.setCurrentItem(selectPage);
	}

	/**
	 * Appends one row map per returned order to the list of the page currently shown, starting
	 * from shared defaults and then overriding keys per tab, and finally refreshes that page's
	 * adapter.
	 */
	private void InitData(OrderListParser mParser) {

		for (int i = 0; i < mParser.entity.data.list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			OrderlistItemEntity.OrderListItem mOrderItem = mParser.entity.data.list.get(i);

			map.put("place", mOrderItem.from + "－" + mOrderItem.to);
			map.put("id", mOrderItem.id);
			if (mOrderItem.vip != null && mOrderItem.vip.equals("1"))
				map.put("icon1", true);
			else
				map.put("icon1", false);
			// An empty gift and a gift of "0" both give an empty label; a gift of "5" gives "¥5".
			if (Constant.isEmpty(mOrderItem.gift)) {
				map.put("icon2", "");
			} else if (mOrderItem.gift.equals("0")) {
				map.put("icon2", "");
			} else {
				map.put("icon2", "¥" + mOrderItem.gift);
			}
			map.put("icon3", false);
			map.put("customerMobile", mOrderItem.customerMobile);
			map.put("danhao", "单号：" + mOrderItem.ordersn);
			map.put("time", mOrderItem.confirmTime);
			map.put("bottom_img1", getString(R.string.icon3));
			map.put("bottom1_text", "联系货主");
			// These defaults (right button shown, bottom bar shown, pay-time and unload-time rows
			// hidden) hold unless a tab branch below replaces them.
			map.put("bottom_right_ll", true);
			map.put("bottom_layout", true);
			map.put("paytime_layout", false);
			map.put("rece_layout", false);
			map.put("driver_name_color", "#101010");
			map.put("extraStatus", mOrderItem.extraStatus);
			// Rows are formatted for the tab shown when the response arrives, which is the tab they
			// were requested for, and the status codes are read as strings.
			if (mViewPager.getCurrentItem() == 0) {
				map.put("loader_time", "装货时间：" + mOrderItem.loadTime);
				map.put("bottom_layout", true);
				// Status "10" shows the price in orange in place of a status word; status "0"
				// shows cancelled and hides the bottom bar, and any other status leaves "status"
				// unset.
				if (mOrderItem.orderStatus.equals("10")) {
					map.put("status_color", "#ff6900");
					map.put("status", "¥" + mOrderItem.price);
				} else if (mOrderItem.orderStatus.equals("0")) {
					map.put("status", "已取消");
					map.put("status_color", "#00a9e0");
					map.put("bottom_layout", false);
				}

				map.put("zhengche_text", mOrderItem.transType);
				map.put("driver_name", false);

				// On this tab the unload-time view carries the vehicle model, length in metres and
				// goods weight in tonnes instead of a time.
				map.put("rece_time", mOrderItem.carModel + "  " + mOrderItem.carLength + "米" + "  |  " + mOrderItem.goodsWeight + "吨");
				map.put("bottom_img2", getString(R.string.riqishike));
				map.put("bottom2_text", "安排司机");
				if (mOrderItem.notifyArrange.equals("1")) {
					map.put("notifyArrange", true);
				} else {
					map.put("notifyArrange", false);
				}
			} else if (mViewPager.getCurrentItem() == 1) {
				map.put("loader_time", "装货时间：" + mOrderItem.loadTime);
				if (mOrderItem.orderStatus.equals("11")) {
					map.put("status", "运输中");
				} else if (mOrderItem.orderStatus.equals("15")) {
					map.put("status", "已送达");
				} else if (mOrderItem.orderStatus.equals("0")) {
					map.put("status", "已取消");
				}
				map.put("status_color", "#00a9e0");

				String driver_name = mOrderItem.driverName;
				// Names longer than three characters are cut to their first two plus "..", so
				// "ABCD" shows as "AB.." while "ABC" stays whole.
				if (mOrderItem.driverName.length() > 3) {
					driver_name = mOrderItem.driverName.substring(0, 2) + "..";
				}
				if (!(driver_name.length() > 0)) {
					map.put("driver_name", "");
				} else {
					map.put("driver_name", "司机：" + driver_name);
				}
				// The unload-time row is only made visible when an unload time exists; otherwise
				// the key holds false.
				if (!Constant.isEmpty(mOrderItem.unloadTime)) {
					map.put("rece_time", "卸货时间：" + mOrderItem.unloadTime);
					map.put("rece_layout", true);
				} else {
					map.put("rece_time", false);
				}
				map.put("bottom_img2", getString(R.string.icon3));
				map.put("bottom2_text", "联系司机");
				map.put("zhengche_text", false);
				map.put("driverMobile", mOrderItem.driverMobile);
				map.put("notifyArrange", false);
			} else {
				// Only the part before the first double space is shown as the loading time, so "A
				// B" shows "A"; a value without a double space leaves loader_time unset on this
				// tab.
				if (mOrderItem.loadTime.contains("  ")) {
					UtilsLog.i(TAG, "length==" + mOrderItem.loadTime.split("  ").length);
					if (mOrderItem.loadTime.split("  ").length >= 2) {
						map.put("loader_time", "装货时间：" + mOrderItem.loadTime.split("  ")[0]);
					}
				}
				// Outside withdrawal mode the left button becomes "evaluate shipper" and the
				// driver's full name is shown.
				if (!mAllowPay) {
					map.put("status", false);
					map.put("bottom1_text", "评价货主");
					map.put("driver_name", "司机：" + mOrderItem.driverName);
					map.put("bottom_img1", getString(R.string.icon5));
				} else {
					map.put("pay_time", true);
					map.put("driver_name", "");
					// Withdrawal states by extraStatus: 1 can be withdrawn and shows the amount in
					// orange, 2 is in progress, 4 awaits the return receipt, 0 is plain completed,
					// and anything else is shown as settled; each of 1, 2, 4 and the settled case
					// shows the bill-date row.
					if (mOrderItem.extraStatus.equals("1")) {// 可提现
						map.put("status", "可提款");
						map.put("bottom1_text", "申请立即提款");
						map.put("bottom_right_ll", false);
						map.put("bottom_img1", getString(R.string.tixian));
						map.put("driver_name", "可提:￥" + mOrderItem.needPayPrice);
						map.put("driver_name_color", "#ff6900");
						map.put("pay_time", "示例公司付款日期：" + mOrderItem.billDate);
						map.put("paytime_layout", true);
					} else if (mOrderItem.extraStatus.equals("2")) {// 提现中
						map.put("status", "提款中");
						map.put("bottom1_text", "申请立即提款");
						map.put("bottom_right_ll", false);
						map.put("bottom_img1", getString(R.string.tixian));
						map.put("pay_time", "示例公司付款日期：" + mOrderItem.billDate);
						map.put("paytime_layout", true);
					} else if (mOrderItem.extraStatus.equals("4")) {// 回单暂未收回
						map.put("status", "回单暂未收回 ");
						map.put("bottom1_text", "申请立即提款");
						map.put("bottom_right_ll", false);
						map.put("bottom_img1", getString(R.string.tixian));
						map.put("pay_time", "示例公司付款日期：" + mOrderItem.billDate);
						map.put("paytime_layout", true);
					} else if (mOrderItem.extraStatus.equals("0")) {// 已完成
						map.put("status", "已完成");
						map.put("bottom1_text", "评价货主");
						map.put("bottom_img1", getString(R.string.icon5));
					} else {
						// 已结算
						map.put("status", "已结算");
						map.put("bottom1_text", "评价货主");
						map.put("bottom_img1", getString(R.string.icon5));
						map.put("pay_time", "示例公司付款日期：" + mOrderItem.billDate);
						map.put("paytime_layout", true);
					}
				}
				map.put("status_color", "#00a9e0");
				if (!Constant.isEmpty(mOrderItem.unloadTime)) {
					map.put("rece_time", "卸货时间：" + mOrderItem.unloadTime);
					map.put("rece_layout", true);
				} else {
					map.put("rece_time", false);
				}
				map.put("bottom_img2", getString(R.string.icon3));
				map.put("bottom2_text", "联系司机");
				map.put("zhengche_text", false);
				map.put("driverMobile", mOrderItem.driverMobile);
				map.put("notifyArrange", false);
			}

			// Rows are appended, so a caller replacing the list must clear it first, as onResponse
			// does.
			mViewPager.getCurrentListViewDataList().add(map);
		}

		// The empty view is only shown when the page ended empty and the pager is not in its
		// isReflesh state.
		if (mViewPager.getCurrentListViewDataList().size() == 0 && !mViewPager.isReflesh()) {
			mViewPager.getCurrentView().showNoDataView();
		}

		mViewPager.getCurrentListViewAdapter().notifyDataSetChanged();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			TongjiModel.onFragmentPause(getActivity(), "运单");
		} else {
			TongjiModel.onFragmentResume(getActivity(), "运单");

			// Coming back into view refreshes the count on the strip from stored data and reloads
			// the current page from its first page, the same steps as onResume.
			String num = SharePerUtils.getCanPayNum(mContext);
			mMutiTabChoose.setNumber(3, num);
			getOrderListAboutDriver(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TongjiModel.onFragmentPause(getActivity(), "运单");
	}

	@Override
	public void onResume() {
		super.onResume();
		TongjiModel.onFragmentResume(getActivity(), "运单");

		String num = SharePerUtils.getCanPayNum(mContext);
		mMutiTabChoose.setNumber(3, num);
		getOrderListAboutDriver(false);
	}

	/**
	 * Attached to a page's list only after a full page of ten rows arrives, and detached
	 * otherwise.
	 */
	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The last item is visible when the first visible index plus the visible count reaches
			// the total, for example 5 + 5 = 10 rows.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {// 位于最底部
				// While the pager is in its isReflesh state another next-page request is not
				// started.
				if (!mViewPager.isReflesh()) {
					getOrderListAboutDriver(true);
				}
			}
		}
	};

	/**
	 * With getMore true the pager's page index is advanced for the next page; with false it is
	 * reset so the first page is fetched.
	 */
	private void getOrderListAboutDriver(boolean getMore) {
		showProgressDialog();
		if (getMore) {
			mViewPager.currentPageIndexAddOnce();
		} else {
			mViewPager.reSetCurrentPageIndex();
		}
		mViewPager.Loadered();
		// Captured now so the callbacks can tell whether the user has switched tabs while the
		// request was in flight.
		final int tab = mViewPager.getCurrentItem();
		String url = UrlConstant.BASE_URL + "/order/list";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UtilsLog.i(TAG, "order/list:" + response);
				cancelProgressDialog();
				// An answer for a tab the user has since left is dropped, so it is not written
				// into the tab now shown.
				if (tab != mViewPager.getCurrentItem()) {
					return;
				}
				mViewPager.getCurrentView().notifyRefreshComplete();
				OrderListParser mParser = new OrderListParser();
				// A parser result of 1 means the body was parsed; a status of "Y" means the server
				// accepted the request, and any other status shows its message and the empty view.
				int result = mParser.parser(response);
				if (result == 1) {
					if (mParser.entity.status.equals("Y")) {
						// Outside the isReflesh state the page's rows are replaced; in it the new
						// rows are appended and the state is cleared.
						if (!mViewPager.isReflesh()) {
							mViewPager.getCurrentListViewDataList().clear();
							InitData(mParser);
						} else {
							InitData(mParser);
							mViewPager.setReflesh(false);
						}

						// Ten rows, the requested page size, means another page may exist, so
						// scrolling to the bottom is armed and the footer shown; fewer rows, for
						// example 7, end paging for this page.
						if (mParser.entity.data.list.size() == 10) {// 需要加载更多
							mViewPager.getCurrentListView().setOnScrollListener(scorllListener);
							mViewPager.getCurrentView().showFooterView(true);
						} else {
							mViewPager.getCurrentListView().setOnScrollListener(null);
							mViewPager.getCurrentView().showFooterView(false);
						}
					} else {
						mViewPager.getCurrentListView().setOnScrollListener(null);
						mViewPager.getCurrentView().showFooterView(false);
						ToastUtils.toast(mContext, mParser.entity.msg);
						mViewPager.getCurrentView().showNoDataView();
					}
				} else {
					Log.i(TAG, "/order/list 解析错误");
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
				// Every Volley error ends the refresh and progress dialog the same way and shows
				// the no-network view while its tab is shown. The type checks above only choose the
				// log line.
				mViewPager.getCurrentView().notifyRefreshComplete();
				cancelProgressDialog();
				if (tab == mViewPager.getCurrentItem()) {
					mViewPager.getCurrentView().showNoNetWorkView();
				}
			}
		}, true) {

			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = new HashMap<String, String>();
				parmas.put("page", "" + mViewPager.getCurrentPageIndex());
				parmas.put("pagesize", "10");
				if (mViewPager.getCurrentItem() == 0) {// 已中标
					parmas.put("type", "1");
				} else if (mViewPager.getCurrentItem() == 1) {// 运输中
					parmas.put("type", "2");
				} else if (mViewPager.getCurrentItem() == 2) {// 已完成
					if (mAllowPay) {
						parmas.put("type", "4");
					} else {
						parmas.put("type", "3");
					}
				}

				return parmas;
			}
		};
		// The TAG given here is what onStop uses to cancel this fragment's pending requests.
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		UserInfoEntity mUserInfoEntity = SharePerUtils.getUserInfo(mContext);
		// Withdrawal mode is only turned on for an allow_pay value of exactly "1"; an empty value
		// or any other value leaves it off.
		if (!Constant.isEmpty(mUserInfoEntity.data.allow_pay) && mUserInfoEntity.data.allow_pay.equals("1")) {
			mAllowPay = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.goods_order, null);
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		// Returning true consumes touches that reach the root, so they do not pass through to
		// views behind this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		initView(view);
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels every request queued under this fragment's tag, so their callbacks do not run
		// once the fragment has stopped.
		MyApplication.getInstance().cancelAllRequests(TAG);

	}
}
