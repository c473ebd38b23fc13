/*
 * Shows a paged list of quote requests fetched by POST from /order/quoteList, filtered by four
 * popup menus: destination, transport type, car length and car model. A header click records the
 * menu index in ScrollInfo, highlights that header and fills a shared two-list popup from cached
 * area or car data. Picking a new value stores its index and key, then reloads page one.
 * getOrderQuoteListData builds the POST body from those filter fields and PAGE_INDEX, and initData
 * either replaces or appends the rows; isRefresh marks a next-page load that is still in flight. A
 * long press posts to /order/ignore and removes the row, a tap opens the detail screen, and
 * onResume reloads page one each time the screen returns.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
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
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.entity.AreasEntity;
import com.dramevik.truck.entity.CarInfoEntity;
import com.dramevik.truck.entity.QuoteListEntity;
import com.dramevik.truck.parser.QuoteListJsonParser;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NetWorkUtils;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ScreenInfo;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.PullDownView;
import com.dramevik.truck.view.SpinnerPopUpListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaiBaojiaActivity extends BaseActivity {
	// 全局控件
	private PullDownView pullDownView;
	/**
	 * The four header layouts that open the filter popup, in menu index order 0 to 3 as used by
	 * onClickListener, showSpinnerView and changeMenuTextAndImage.
	 */
	private LinearLayout mMudidi;
	private LinearLayout mCheleixing;
	private LinearLayout mChechang;
	private LinearLayout mChexing;
	// 数据
	protected CarInfoEntity mCarInfoEntity;
	/**
	 * Cached area data: data is a province list and each province has a city list. Popup rows sit
	 * one position after these indices because row 0 is "全部".
	 */
	protected AreasEntity mAreaEntity;
	protected Context mContext;
	// 常量
	private String TAG = "DaiBaojiaActivity";
	/**
	 * Most rows initListHeight measures, so a popup list is sized to at most ten rows and scrolls
	 * past that.
	 */
	private int MAX_COUNT = 10;
	// 状态数据
	private ScrollInfo mScrollInfo;
	/**
	 * Committed province sent as dest: 0 means all, otherwise it is the mAreaEntity.data index
	 * plus one. It changes only when a city row is clicked.
	 */
	private int mCurrentProvinceIndex = 0; // 目的地刷新保存
	/**
	 * Province highlighted in the popup's first list while the user browses. It can differ from
	 * the committed province until a city row is chosen.
	 */
	private int mCurrentFocusProvinceIndex = 0; // 用户滚动，未点击
	/**
	 * Committed city row in the second list: 0 is the whole province and n is city n-1. The
	 * starting -1 matches no row and is replaced before the province index can leave 0.
	 */
	private int mCurrentCityIndex = -1;
	/**
	 * Selected row in each single-list menu, with 0 being "全部". For the transport menu, index 1 or
	 * 2 is sent as transType unchanged.
	 */
	private int mCurrentCarTypeIndex = 0;// 保存刷新的状态
	private int mCurrentCarLenIndex = 0;
	private int mCurrentCarModelIndex = 0;
	/**
	 * 1-based page number for the next request. It is reset to 1 on a fresh load, raised by one
	 * for a next-page load, and lowered again if that load fails.
	 */
	private int PAGE_INDEX = 1;
	/**
	 * Set when a bottom scroll starts a next-page request and cleared once it is handled. It stops
	 * onScroll from starting a second request and tells the response to append rather than
	 * replace.
	 */
	private boolean isRefresh = false;
	// 本地数据
	String[] carType = new String[] { "全部", "整车", "拼车" };
	// 存储发送数据的数据
	private String carLenKey = "";
	private String carModelKey = "";
	// SpinnerPopUpListView相关
	SpinnerPopUpListView mSpinnerList;
	/**
	 * Popup content inflated once and reused by all four menus. list1 holds provinces or the
	 * single-level options; list2 holds cities and is hidden for menus 1 to 3.
	 */
	View spView;
	private ListView spCitylist1;
	private ListView spCitylist2;
	List<Map<String, Object>> spAdapterlist1;
	List<Map<String, Object>> spAdapterlist2;
	MyListViewAdapter spAdapter1;
	MyListViewAdapter spAdapter2;
	// ListView相关
	MyListViewAdapter mAdapter;
	/**
	 * Row maps for the main list. Their keys match the adapter's from-array, plus "order_id" and
	 * "id", which the click handlers and the ignore request read back.
	 */
	List<Map<String, Object>> mAdapterlist;
	ListView listView;
	public int TYPE = 1;
	/**
	 * Header button that opens the ignored list; setRightBtnVisible toggles it.
	 */
	public Button mRight;
	/**
	 * Destination header label shown when "全部" is the committed province; setPlaceMenuText
	 * replaces it.
	 */
	private String mPlaceMenu = "目的地";

	/**
	 * Creates one ScrollPos per menu, indexed 0 to 3 to match mCurrentSelctMenuIndex, all at the
	 * top. It must run before any menu opens or closes, because both read it.
	 */
	private void initScrollInfo() {
		mScrollInfo = new ScrollInfo();
		mScrollInfo.scrollPos = new ArrayList<ScrollPos>();
		for (int i = 0; i < 4; i++) {
			ScrollPos mPos = new ScrollPos();
			mPos.index = i;
			mPos.scrollPosition = 0;
			mScrollInfo.scrollPos.add(mPos);
		}
	}

	@Override
	public void setRootView() {
		UtilsLog.i(TAG, "setRootView ....");
		super.setRootView();
		setContentView(R.layout.daibaojia);
	}

	/**
	 * Wires the pull-down list: adapter binding, pull-to-refresh, row click, driver-match click
	 * and long-press ignore. The footer starts hidden and is shown only after a full page arrives.
	 */
	private void initListView() {
		pullDownView = (PullDownView) findViewById(R.id.pulldownview);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		pullDownView.showFooterView(false);
		ListView listView = pullDownView.getListView();
		// Gaps between cards are 10dp converted to pixels for this screen.
		listView.setDividerHeight(ScreenInfo.dip2px(mContext, 10));
		mAdapterlist = new ArrayList<Map<String, Object>>();
		// Each key in the from-array is bound to the view id at the same position, so the two
		// arrays must keep the same length and order.
		mAdapter = new MyListViewAdapter(mContext, mAdapterlist,
				R.layout.daibaojia_list_item, new String[] { "place", "icon1",
						"icon2", "icon3", "status", "loader_time", "zhengche",
						"truck_type", "danhao", "time", "top_view",
						"siji_pipei", "siji_pipei_layout" }, new int[] {
						R.id.place, R.id.icon1, R.id.icon2, R.id.icon3,
						R.id.status, R.id.loader_time, R.id.zhengche,
						R.id.truck_type, R.id.danhao, R.id.time, R.id.top_view,
						R.id.siji_pipei, R.id.siji_pipei_layout }, false);
		//匹配司机
		mAdapter.setOnClickViewLisener(R.id.siji_pipei_layout,
				new MyListViewAdapter.CallBacks() {
					@Override
					public void onViewClicked(int positon, int viewId) {
						// Only rows with a matched driver count open the match screen. initData
						// leaves this placeholder text on rows with no usable count.
						if (!mAdapterlist.get(positon).get("siji_pipei")
								.equals("未匹配到相关司机信息")) {
							
							// The current title picks the analytics page the click is logged
							// under. Any other title logs nothing but still opens the screen.
							if(mGlobleTitle.getText().toString().equals("已忽略")){
								TongjiModel.addEvent(mContext, "已忽略列表", 1, (String) mAdapterlist.get(positon).get("siji_pipei"));
							}else if(mGlobleTitle.getText().toString().equals("待报价")){
								TongjiModel.addEvent(mContext, "待报价列表", 1, (String) mAdapterlist.get(positon).get("siji_pipei"));
							}else if(mGlobleTitle.getText().toString().equals("反向路线待报价")){
								TongjiModel.addEvent(mContext, "反向路线待报价列表", 1, (String) mAdapterlist.get(positon).get("siji_pipei"));
							}

							// The match screen receives the row's order_id, while the detail
							// screen opened by a row tap receives the row's id under the same
							// extra name.
							String order_id = (String) mAdapterlist.get(positon)
									.get("order_id");
							Intent intent = new Intent(mContext,
									PiPeiDriverActivity.class);
							intent.putExtra("order_id", order_id);
							startActivity(intent);
						}
					}
				});
		// A pull reloads page one, which clears all rows before rebuilding them.
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getOrderQuoteListData(false);
				if(mGlobleTitle.getText().toString().equals("已忽略")){
					TongjiModel.addEvent(mContext, "已忽略列表", 2, "下拉");
				}else if(mGlobleTitle.getText().toString().equals("待报价")){
					TongjiModel.addEvent(mContext, "待报价列表", 2, "下拉");
				}else if(mGlobleTitle.getText().toString().equals("反向路线待报价")){
					TongjiModel.addEvent(mContext, "反向路线待报价列表", 2, "下拉");
				}
			}
		});
		listView.setAdapter(mAdapter);
		pullDownView.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UtilsLog.i(TAG, "setPullDownViewOnItemClickListener ...");
				
				if(mGlobleTitle.getText().toString().equals("已忽略")){
					TongjiModel.addEvent(mContext, "已忽略列表", 1, (String) mAdapterlist.get(position).get("danhao"));
				}else if(mGlobleTitle.getText().toString().equals("待报价")){
					TongjiModel.addEvent(mContext, "待报价列表", 1, (String) mAdapterlist.get(position).get("danhao"));
				}
				
				// Setting status to false marks the row as read on screen; initData sets it true
				// only when readStatus is "0". The list is redrawn before the detail screen
				// starts.
				mAdapterlist.get(position).put("status", false);
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent(mContext, QuoteDetailActivity.class);
				intent.putExtra("order_id",
						(String) mAdapterlist.get(position).get("id"));
				startActivity(intent);
			}
		});

		pullDownView
				.setPullDownViewOnItemLongClickListener(new PullDownView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						UtilsLog.i(TAG,
								"setPullDownViewOnItemLongClickListener ...");
						// The ignore request is sent only after the dialog is confirmed, and only
						// under the two quote titles. Under any other title the confirm does
						// nothing.
						alertDialog("忽略此询价", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if(mGlobleTitle.getText().toString().equals("反向路线待报价")){
									TongjiModel.addEvent(mContext, "反向路线待报价列表", 1, (String) mAdapterlist.get(position).get("danhao"));
									IgnoreOrder(position);
								}else if(mGlobleTitle.getText().toString().equals("待报价")){
									TongjiModel.addEvent(mContext, "待报价列表", 1, (String) mAdapterlist.get(position).get("danhao"));
									IgnoreOrder(position);
								}
							}
						}, true);
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});
	}

	/**
	 * Appends one row map per parsed item to mAdapterlist without clearing it; a fresh load clears
	 * the list before calling this.
	 */
	private void initData(QuoteListJsonParser mParser) {
		for (int i = 0; i < mParser.entity.data.list.size(); i++) {
			QuoteListEntity.QuoteListItem mQuoteItem = mParser.entity.data.list.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("place", mQuoteItem.from + " - " + mQuoteItem.to);
			// top_view depends on i, the position within this response, so the first row of every
			// appended page gets it too.
			if (i == 0)
				map.put("top_view", true);
			else
				map.put("top_view", false);

			if (mQuoteItem.vip.equals("1")) {
				map.put("icon1", true);
			} else {
				map.put("icon1", false);
			}
			// An empty gift or "0" gives no tag. Any other value is shown with a yuan sign, so
			// "20" becomes "¥20".
			if (Constant.isEmpty(mQuoteItem.gift)) {
				map.put("icon2", "");
			} else {
				if (mQuoteItem.gift.equals("0")) {
					map.put("icon2", "");
				} else {
					map.put("icon2", "\u00a5" + mQuoteItem.gift);
				}
			}
			if (mQuoteItem.flag.equals("1")) {
				map.put("icon3", true);
			} else {
				map.put("icon3", false);
			}
			// readStatus "0" is the only value shown as unread.
			if (mQuoteItem.readStatus.equals("0")) {
				map.put("status", true);
			} else {
				map.put("status", false);
			}
			map.put("loader_time", "装货时间  " + mQuoteItem.loadTime);
			if (mQuoteItem.transType.equals("整车")) {
				map.put("zhengche", "整车");
			} else {
				map.put("zhengche", "拼车");
			}
			// Worked example: model "A", length "9.6" and weight "12" give "A  9.6米  |  12吨".
			map.put("truck_type", mQuoteItem.carModel + "  "
					+ mQuoteItem.carLength + "米" + "  |  "
					+ mQuoteItem.goodsWeight + "吨");
			map.put("danhao", "单号 : " + mQuoteItem.ordersn);
			map.put("time", mQuoteItem.quoteTime);
			map.put("siji_pipei", "未匹配到相关司机信息");
			map.put("order_id", mQuoteItem.order_id);
			map.put("id", mQuoteItem.id);
			map.put("siji_pipei_layout", false);
			// driverNum must be non-empty, all digits and not "0". "3" gives "匹配到3条司机信息" and a
			// true layout flag; "", "x" and "0" keep the placeholder and false.
			if (!TextUtils.isEmpty(mQuoteItem.driverNum)
					&& TextUtils.isDigitsOnly(mQuoteItem.driverNum) == true) {
				if (!(mQuoteItem.driverNum.equals("0"))) {
					map.put("siji_pipei", "匹配到" + mQuoteItem.driverNum + "条司机信息");
					map.put("siji_pipei_layout", true);
				}
			}
			mAdapterlist.add(map);
		}
		// The empty view is shown only for a fresh load. An empty next page leaves the existing
		// rows as they are.
		if (mParser.entity.data.list.size() == 0 && isRefresh == false) {
			pullDownView.showNoDataView();
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * GONE also removes the button's space from the header.
	 */
	public void setRightBtnVisible(boolean flag) {
		if (flag) {
			mRight.setVisibility(View.VISIBLE);
		} else {
			mRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Sent as the "type" field of every list request.
	 */
	public String getType() {
		return "1";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setTitle("待报价");
		ShowBackView();

		// Cached car and area data are read here, and NetWorkUtils is called when either is
		// missing. No list request is made here; the first load comes from onResume.
		mCarInfoEntity = SharePerUtils.getCarInfo(mContext);
		if (mCarInfoEntity == null) {
			NetWorkUtils.SaveCommonCar(mContext);
		}
		mAreaEntity = SharePerUtils.getCityInfo(mContext);
		if (mAreaEntity == null) {
			NetWorkUtils.SaveAreaData(mContext);
		}
		UtilsLog.i(TAG, "onCreate");

		// initScrollInfo must come before initView, because the popup's dismiss callback and the
		// header clicks read mScrollInfo.
		initScrollInfo();
		initView();
		initListView();
	}

	/**
	 * Sets up the right button, the four filter headers and the shared popup with its two adapters
	 * and row click listeners.
	 */
	private void initView() {
		mRight = (Button) findViewById(R.id.right);
		mRight.setBackgroundResource(R.drawable.btn_1);
		mRight.setVisibility(View.VISIBLE);
		mRight.setText("已忽略");
		mRight.setOnClickListener(this);

		mMudidi = (LinearLayout) findViewById(R.id.mudidi_layout);
		mMudidi.setOnClickListener(this);
		mCheleixing = (LinearLayout) findViewById(R.id.yongcheleixing_layout);
		mCheleixing.setOnClickListener(this);
		mChechang = (LinearLayout) findViewById(R.id.chechang_layout);
		mChechang.setOnClickListener(this);
		mChexing = (LinearLayout) findViewById(R.id.chexing_layout);
		mChexing.setOnClickListener(this);

		spView = LayoutInflater.from(mContext).inflate(
				R.layout.sp_two_listview, null);
		spCitylist1 = (ListView) spView.findViewById(R.id.list1);
		spCitylist1.setDividerHeight(0);
		spCitylist1.setOnItemClickListener(mSpOnclikListener1);
		spCitylist2 = (ListView) spView.findViewById(R.id.list2);
		spCitylist2.setDividerHeight(0);
		spCitylist2.setOnItemClickListener(mSpOnclikListener2);
		spAdapterlist1 = new ArrayList<Map<String, Object>>();
		spAdapterlist2 = new ArrayList<Map<String, Object>>();
		// list1 rows bind text, background and text colour, while list2 rows bind only text and
		// colour, so a city highlight changes colour alone.
		spAdapter1 = new MyListViewAdapter(mContext, spAdapterlist1,
				R.layout.sp_textview1, new String[] { "text", "text_bg",
						"text_color" }, new int[] { R.id.text, R.id.text_bg,
						R.id.text }, false);
		spAdapter2 = new MyListViewAdapter(mContext, spAdapterlist2,
				R.layout.sp_textview2, new String[] { "text", "text_color" },
				new int[] { R.id.text, R.id.text }, false);
		spCitylist1.setAdapter(spAdapter1);
		spCitylist2.setAdapter(spAdapter2);

		mSpinnerList = new SpinnerPopUpListView(mContext, spView, mMudidi, 1);

		mSpinnerList.setSpClickListener(new SpinnerPopUpListView.SpOnClickListener() {
			@Override
			public void onItemsClick(int pos) {

			}

			// The header of whichever menu was open is reset, and list1's first visible row is
			// saved so that menus 0, 2 and 3 reopen at the same scroll position.
			@Override
			public void onDismiss() {
				int index = mScrollInfo.mCurrentSelctMenuIndex;
				changeMenuTextAndImage(index, false);

				// 记住菜单列表滚动位置
				mScrollInfo.scrollPos.get(index).scrollPosition = spCitylist1.getFirstVisiblePosition();
			}
		});
	}

	/**
	 * Posts the row's id to /order/ignore. A "Y" status removes the row at position and shows the
	 * empty view if none are left; any other status toasts the server message. position is the
	 * index in mAdapterlist at the long press, and the body reads its id from that index when the
	 * request is built.
	 */
	private void IgnoreOrder(final int position) {
//		报价列表->订单忽略
//		接口：order/ignore
		String url = UrlConstant.BASE_URL + "/order/ignore";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						QuoteListJsonParser mParser = new QuoteListJsonParser();
						int result = mParser.parser(response);
						if (result == 1) {
							if (mParser.entity.status.equals("Y")) {
									ToastUtils.toast(mContext, "忽略成功");
									mAdapterlist.remove(position);
									if(mAdapterlist.size() == 0){
										pullDownView.showNoDataView();
									}
									mAdapter.notifyDataSetChanged();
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
						// A failure only logs its type and closes the progress dialog; the list is
						// left unchanged.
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
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("id", (String) mAdapterlist.get(position).get("id"));
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	/**
	 * getMore true asks for the next page and later appends; false resets to page 1 and later
	 * replaces the rows. Both paths show the progress dialog and queue the request under TAG.
	 */
	private void getOrderQuoteListData(final boolean getMore) {
		String url = UrlConstant.BASE_URL + "/order/quoteList";
		if (getMore) {
			PAGE_INDEX++;
		} else {
			PAGE_INDEX = 1;
		}
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						// The refresh spinner is stopped on every response, whether or not it
						// parses.
						pullDownView.notifyRefreshComplete();
						QuoteListJsonParser mParser = new QuoteListJsonParser();
						int result = mParser.parser(response);
						if (result == 1) {
							if (mParser.entity.status.equals("Y")) {
								// isRefresh, not getMore, chooses between replace and append. It
								// is true only for a next-page request that onScroll started.
								if (!isRefresh) {
									UtilsLog.i(TAG, "正常刷新");
									mAdapterlist.clear();
									initData(mParser);
								} else {
									UtilsLog.i(TAG, "加载更多");
									initData(mParser);
									isRefresh = false;
								}
								// A page of exactly 10, the pagesize sent, may have more after it,
								// so the bottom-scroll listener and the footer are turned on; a
								// shorter page turns both off. Example: 23 matching quotes come as
								// pages of 10, 10 and 3, and loading stops after page 3.
								if (mParser.entity.data.list.size() == 10) {
									UtilsLog.i(
											TAG,
											"mParser.entity.data.list.size()===="
													+ mParser.entity.data.list
															.size());
									pullDownView.getListView()
											.setOnScrollListener(scorllListener);
									pullDownView.showFooterView(true);
								} else {
									pullDownView.getListView()
											.setOnScrollListener(null);
									pullDownView.showFooterView(false);
								}
							} else {
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							Log.i(TAG, "解析错误");
						}
						// A next page that failed clears the flag and its page number, so the next
						// bottom-scroll asks for the same page again.
						if (getMore && isRefresh) {
							PAGE_INDEX--;
							isRefresh = false;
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
						 cancelProgressDialog();
						pullDownView.notifyRefreshComplete();
						// Any failed load, fresh or next page, shows the no-network view. A failed
						// next page also gives back its page number and clears the flag, so
						// scrolling can retry it.
						pullDownView.showNoNetWorkView();
						if (getMore) {
							PAGE_INDEX--;
							isRefresh = false;
						}
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = super.getPostBodyData();
				// transType is "1" or "2" for the two carType options, and an empty string for
				// "全部".
				if (mCurrentCarTypeIndex == 1 || mCurrentCarTypeIndex == 2)
					parmas.put("transType", "" + mCurrentCarTypeIndex);
				else
					parmas.put("transType", "");
				// Worked example: province index 3 with city index 0 sends data[2].id; with city
				// index 2 it sends data[2].id + "|" + data[2].city[1].id. Province index 0 sends
				// an empty dest.
				if (mCurrentProvinceIndex == 0) {
					parmas.put("dest", "");
				} else {
					if (mCurrentCityIndex == 0) {
						parmas.put("dest",
								mAreaEntity.data.get(mCurrentProvinceIndex - 1).id);
					} else {
						String dest = mAreaEntity.data.get(mCurrentProvinceIndex - 1).id
								+ "|"
								+ mAreaEntity.data.get(mCurrentProvinceIndex - 1).city
										.get(mCurrentCityIndex - 1).id;
						parmas.put("dest", dest);
					}
				}
				parmas.put("carLength", carLenKey);
				parmas.put("carModel", carModelKey);
				parmas.put("page", "" + PAGE_INDEX);
				parmas.put("pagesize", "10");
				parmas.put("type", getType());
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	/**
	 * Attached only after a full page arrives and removed after a short one. onScroll runs on
	 * every scroll event while attached.
	 */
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
			UtilsLog.i(TAG, "onScroll isRefresh" + (!isRefresh));
			// 滚动到底部时加载下一页
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!isRefresh) {
					isRefresh = true;
					getOrderQuoteListData(true);
					UtilsLog.i(TAG, "getOrderQuoteListData()------");
				}
			}
		}
	};

	/**
	 * Gives both popup lists the summed height of list1's first rows, at most MAX_COUNT of them,
	 * each measured with measure(0, 0), which places no size limit on it. Example: 15 rows of 40px
	 * count only 10, so both lists get 400px.
	 */
	private void initListHeight() {
		ListAdapter listAdapter = spCitylist1.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int count = 0;
		int totalHeight = 0;
		if (listAdapter.getCount() > MAX_COUNT) {
			count = MAX_COUNT;
		} else {
			count = listAdapter.getCount();
		}
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, spCitylist1);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Zero width with weights 1 and 2 lets the parent LinearLayout split its width between
		// list1 and list2 in a 1 to 2 ratio.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp1.height = totalHeight;
		lp1.weight = 1;

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.height = totalHeight;
		lp2.weight = 2;

		spCitylist1.setLayoutParams(lp1);
		spCitylist2.setLayoutParams(lp2);
	}

	/**
	 * Rebuilds the province rows: row 0 is "全部" and row i is data[i-1]. Only the browsed province
	 * row gets the selected colours.
	 */
	private void initSp1DataList() {
		spAdapterlist1.clear();
		for (int i = 0; i < mAreaEntity.data.size() + 1; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("text", "全部");
			} else {
				map.put("text", mAreaEntity.data.get(i - 1).name);
			}

			// 设置背景颜色
			if (mCurrentFocusProvinceIndex == i) {
				setMenu1Select(map, true);
			} else {
				// 设置背景颜色
				setMenu1Select(map, false);
			}
			spAdapterlist1.add(map);
		}
	}

	/**
	 * Rebuilds the city rows for the browsed province, with "全部" as row 0 and city i-1 as row i.
	 * When "全部" is the browsed province, a single "全部区域" row is shown; clicking it sets province
	 * and city to 0.
	 */
	private void initSp2DataList() {
		spAdapterlist2.clear();
		if (mCurrentFocusProvinceIndex > 0) {
			for (int i = 0; i < mAreaEntity.data.get(
					mCurrentFocusProvinceIndex - 1).city.size() + 1; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				if (i == 0) {
					map.put("text", "全部");
				} else {
					map.put("text",
							mAreaEntity.data.get(mCurrentFocusProvinceIndex - 1).city
									.get(i - 1).name);
				}
				// The highlight is a text colour only. It marks the committed city, and only while
				// the committed province is the one browsed.
				if (i == mCurrentCityIndex && mCurrentFocusProvinceIndex == mCurrentProvinceIndex) {
					map.put("text_color", "#00a9e0");
				} else {
					map.put("text_color", "#000000");
				}
				spAdapterlist2.add(map);
			}
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", "全部区域");
			map.put("text_color", "#000000");
			spAdapterlist2.add(map);
		}
	}

	/**
	 * Writes the background and text colour keys of a list1 row: grey with blue text when
	 * selected, white with black otherwise. Callers must notify the adapter before the change
	 * shows.
	 */
	private void setMenu1Select(Map<String, Object> map, boolean flag) {
		if (flag) {
			map.put("text_bg", "#f1f1f1");
			map.put("text_color", "#00a9e0");
		} else {
			map.put("text_bg", "#ffffff");
			map.put("text_color", "#000000");
		}
	}

	/**
	 * Fills the popup for the given menu index, restores the saved scroll position, shows the
	 * popup and then sizes the lists. The sizing runs after the rows are filled because it
	 * measures list1's current adapter contents.
	 */
	private void showSpinnerView(int index) {
		switch (index) {
		case 0:
			spCitylist2.setVisibility(View.VISIBLE);
			// Area data is read back from storage here when onCreate found none. While it is still
			// missing after the fetch started in onCreate, the menu shows a toast instead of opening.
			if (mAreaEntity == null)
				mAreaEntity = SharePerUtils.getCityInfo(mContext);
			if (mAreaEntity == null) {// 没有数据
				ToastUtils.toast(mContext, "正在获取城市列表，请稍候再试");
			} else {
				initSp1DataList();
				initSp2DataList();
				spCitylist1
						.setSelection(mScrollInfo.scrollPos.get(0).scrollPosition);
				mSpinnerList.Show();

				// 动态改变布局
				initListHeight();
			}
			break;
		// The transport menu needs no stored data, so it always opens. Its three rows come from
		// carType, and its scroll position is not restored.
		case 1:
			spAdapterlist1.clear();
			spCitylist2.setVisibility(View.GONE);
			for (int i = 0; i < 3; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("text", carType[i]);
				if (mCurrentCarTypeIndex == i) {
					setMenu1Select(map, true);
				} else {
					setMenu1Select(map, false);
				}
				spAdapterlist1.add(map);
			}
			mSpinnerList.Show();
			// 动态改变布局
			initListHeight();
			break;
		case 2:
			// Car data is read back from storage here when onCreate found none; the rows below are
			// built from mCarInfoEntity.
			if (mCarInfoEntity == null)
				mCarInfoEntity = SharePerUtils.getCarInfo(mContext);
			if (mCarInfoEntity == null) {// 没有数据
				ToastUtils.toast(mContext, "正在获取车长信息，请稍候再试");
			} else {
				spAdapterlist1.clear();
				spCitylist2.setVisibility(View.GONE);
				// Row 0 is "全部" and row i is car_length[i-1], so mCurrentCarLenIndex indexes these
				// rows directly.
				for (int i = 0; i < mCarInfoEntity.data.car_length.size() + 1; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					if (i == 0) {
						map.put("text", "全部");
					} else {
						map.put("text",
								mCarInfoEntity.data.car_length.get(i - 1).value
										+ "米");
					}
					if (mCurrentCarLenIndex == i) {
						setMenu1Select(map, true);
					} else {
						setMenu1Select(map, false);
					}
					spAdapterlist1.add(map);
				}
				spCitylist1
						.setSelection(mScrollInfo.scrollPos.get(2).scrollPosition);
				mSpinnerList.Show();
				// 动态改变布局
				initListHeight();
			}
			break;
		case 3:
			// Same read-back from storage as the car-length menu, this time for the car model
			// rows.
			if (mCarInfoEntity == null)
				mCarInfoEntity = SharePerUtils.getCarInfo(mContext);
			if (mCarInfoEntity == null) {// 没有数据
				ToastUtils.toast(mContext, "正在获取车型信息，请稍候再试");
			} else {
				spAdapterlist1.clear();
				spCitylist2.setVisibility(View.GONE);
				for (int i = 0; i < mCarInfoEntity.data.car_model.size() + 1; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					if (i == 0) {
						map.put("text", "全部");
					} else {
						map.put("text",
								mCarInfoEntity.data.car_model.get(i - 1).value);
					}
					if (mCurrentCarModelIndex == i) {
						setMenu1Select(map, true);
					} else {
						setMenu1Select(map, false);
					}
					spAdapterlist1.add(map);
				}
				spCitylist1
						.setSelection(mScrollInfo.scrollPos.get(3).scrollPosition);
				mSpinnerList.Show();
				// 动态改变布局
				initListHeight();
			}
			break;
		}

	}

	// 0 目的地 1.用车类型 2.车长 3.车型
	private AdapterView.OnItemClickListener mSpOnclikListener1 = new AdapterView.OnItemClickListener() {
		// Handles list1 clicks for whichever menu opened the popup, as recorded in
		// mCurrentSelctMenuIndex.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (mScrollInfo.mCurrentSelctMenuIndex) {
			case 0:
				// Clicking a province only moves the highlight in list 1 and rebuilds list 2. The
				// chosen destination is committed when a city row is clicked, so the committed
				// city index stays as it is.
				setMenu1Select(spAdapterlist1.get(mCurrentFocusProvinceIndex),
						false);
				mCurrentFocusProvinceIndex = position;// 保存焦点改变
				setMenu1Select(spAdapterlist1.get(mCurrentFocusProvinceIndex),
						true);
				initSp2DataList();
				// 更新界面
				spAdapter1.notifyDataSetChanged();
				spAdapter2.notifyDataSetChanged();
				break;
			// Clicking the row that is already selected only dismisses the popup. A new row stores
			// its index, updates the header label, logs the choice and reloads page one.
			case 1:
				if (mCurrentCarTypeIndex == position) {
				} else {
					mCurrentCarTypeIndex = position;
					mSpinnerList.getPopWindow().dismiss();

					TextView menuText = (TextView) mCheleixing
							.findViewById(R.id.yongche);

					if (mCurrentCarTypeIndex == 0) {
						menuText.setText("用车类型");
						if (mGlobleTitle.getText().toString()
								.equals("反向路线待报价")) {
							TongjiModel.addEvent(mContext, "反向路线待报价列表", 8,
									"用车类型_全部");
						} else if (mGlobleTitle.getText().toString()
								.equals("待报价")) {
							TongjiModel.addEvent(mContext, "待报价列表", 8,
									"用车类型_全部");
						}
					} else {
						menuText.setText(carType[mCurrentCarTypeIndex]);

						if (mGlobleTitle.getText().toString()
								.equals("反向路线待报价")) {
							TongjiModel.addEvent(mContext, "反向路线待报价列表", 8,
									carType[mCurrentCarTypeIndex]);
						} else if (mGlobleTitle.getText().toString()
								.equals("待报价")) {
							TongjiModel.addEvent(mContext, "待报价列表", 8,
									carType[mCurrentCarTypeIndex]);
						}
					}
					getOrderQuoteListData(false);
				}
				mSpinnerList.getPopWindow().dismiss();
				break;
			// carLenKey takes the server key of car_length[index-1], while the label shows its
			// value plus "米". Row 0 restores the "车长" label and clears the key.
			case 2:
				if (mCurrentCarLenIndex == position) {
				} else {
					mCurrentCarLenIndex = position;
					// 更新并收起界面
					TextView menuText = (TextView) mChechang
							.findViewById(R.id.chechang);
					if (mCurrentCarLenIndex == 0) {
						menuText.setText("车长");
						
						// 统计开始

						if (mGlobleTitle.getText().toString()
								.equals("反向路线待报价")) {
							TongjiModel.addEvent(mContext, "反向路线待报价列表", 8,
									"车长_全部");
						} else if (mGlobleTitle.getText().toString()
								.equals("待报价")) {
							TongjiModel.addEvent(mContext, "待报价列表", 8, "车长_全部");
						}

						carLenKey = "";
					} else {
						menuText.setText(mCarInfoEntity.data.car_length
								.get(mCurrentCarLenIndex - 1).value + "米");
						// 统计开始

						carLenKey = mCarInfoEntity.data.car_length
								.get(mCurrentCarLenIndex - 1).key;
						if (mGlobleTitle.getText().toString()
								.equals("反向路线待报价")) {
							TongjiModel.addEvent(
									mContext,
									"反向路线待报价列表",
									8,
									mCarInfoEntity.data.car_length
											.get(mCurrentCarLenIndex - 1).value
											+ "米");
						} else if (mGlobleTitle.getText().toString()
								.equals("待报价")) {
							TongjiModel.addEvent(
									mContext,
									"待报价列表",
									8,
									mCarInfoEntity.data.car_length
											.get(mCurrentCarLenIndex - 1).value
											+ "米");
						}
					}
					// 刷新界面
					getOrderQuoteListData(false);
				}

				mSpinnerList.getPopWindow().dismiss();
				break;
			// Same pattern as car length: carModelKey takes the model's key and the label shows
			// its value; row 0 restores "车型" and clears the key.
			case 3:
				if (mCurrentCarModelIndex == position) {
				} else {
					mCurrentCarModelIndex = position;// 用户新选择

					TextView menuText = (TextView) mChexing
							.findViewById(R.id.chexing);
					if (mCurrentCarModelIndex == 0) {
						menuText.setText("车型");
						carModelKey = "";

						if (mGlobleTitle.getText().toString()
								.equals("反向路线待报价")) {
							TongjiModel.addEvent(mContext, "反向路线待报价列表", 8,
									"车型_全部");
						} else if (mGlobleTitle.getText().toString()
								.equals("待报价")) {
							TongjiModel.addEvent(mContext, "待报价列表", 8, "车型_全部");
						}
					} else {
						menuText.setText(mCarInfoEntity.data.car_model
								.get(mCurrentCarModelIndex - 1).value);
						carModelKey = mCarInfoEntity.data.car_model
								.get(mCurrentCarModelIndex - 1).key;
						if (mGlobleTitle.getText().toString()
								.equals("反向路线待报价")) {
							TongjiModel
									.addEvent(
											mContext,
											"反向路线待报价列表",
											8,
											mCarInfoEntity.data.car_model
													.get(mCurrentCarModelIndex - 1).value);
						} else if (mGlobleTitle.getText().toString()
								.equals("待报价")) {
							TongjiModel
									.addEvent(
											mContext,
											"待报价列表",
											8,
											mCarInfoEntity.data.car_model
													.get(mCurrentCarModelIndex - 1).value);
						}
					}
					getOrderQuoteListData(false);
				}

				mSpinnerList.getPopWindow().dismiss();
				break;
			}
		}
	};

	/**
	 * A city click commits the destination: the browsed province becomes the committed one,
	 * together with the clicked city row. Clicking the committed city of the committed province
	 * again only dismisses.
	 */
	private AdapterView.OnItemClickListener mSpOnclikListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mCurrentCityIndex == position
					&& mCurrentFocusProvinceIndex == mCurrentProvinceIndex) {
			} else {
				// 保存
				mCurrentCityIndex = position;
				mCurrentProvinceIndex = mCurrentFocusProvinceIndex;

				TextView menuText = (TextView) mMudidi.findViewById(R.id.mudidi);

				// The label is mPlaceMenu for province 0, the province name for city row 0, and
				// otherwise the city name; the same name is logged.
				if (mCurrentProvinceIndex == 0) {
					menuText.setText(mPlaceMenu);
					if (mGlobleTitle.getText().toString()
							.equals("反向路线待报价")) {
						TongjiModel
								.addEvent(mContext, "反向路线待报价列表", 8, "目的地_全部");
					} else if (mGlobleTitle.getText().toString()
							.equals("待报价")) {
						TongjiModel.addEvent(mContext, "待报价列表", 8, "目的地_全部");
					}
				} else {
					if (mCurrentCityIndex == 0) {
						menuText.setText(mAreaEntity.data.get(
								mCurrentProvinceIndex - 1).name);
						if (mGlobleTitle.getText().toString()
								.equals("反向路线待报价")) {
							TongjiModel.addEvent(
									mContext,
									"反向路线待报价列表",
									8,
									mAreaEntity.data.get(
											mCurrentProvinceIndex - 1).name);
						} else if (mGlobleTitle.getText().toString()
								.equals("待报价")) {
							TongjiModel
									.addEvent(
											mContext,
											"待报价列表",
											8,
											mAreaEntity.data.get(
													mCurrentProvinceIndex - 1).name);
						}
					} else {
						menuText.setText(mAreaEntity.data
								.get(mCurrentProvinceIndex - 1).city
								.get(mCurrentCityIndex - 1).name);
						if (mGlobleTitle.getText().toString()
								.equals("反向路线待报价")) {
							TongjiModel.addEvent(
									mContext,
									"反向路线待报价列表",
									8,
									mAreaEntity.data
											.get(mCurrentProvinceIndex - 1).city
											.get(mCurrentCityIndex - 1).name);
						} else if (mGlobleTitle.getText().toString()
								.equals("待报价")) {
							TongjiModel.addEvent(
									mContext,
									"待报价列表",
									8,
									mAreaEntity.data
											.get(mCurrentProvinceIndex - 1).city
											.get(mCurrentCityIndex - 1).name);
						}
					}
				}

				// A changed destination reloads from page one.
				getOrderQuoteListData(false);
			}
			mSpinnerList.getPopWindow().dismiss();
		}
	};

	/**
	 * Updates the destination header at once and is reused for later "全部" picks. It needs initView
	 * to have run, because it reads mMudidi.
	 */
	public void setPlaceMenuText(String text) {
		mPlaceMenu = text;
		TextView menuText = (TextView) mMudidi.findViewById(R.id.mudidi);
		menuText.setText(mPlaceMenu);
	}

	/**
	 * index must be 0 to 3 to find a header's icon and label. highlight is true when a menu opens
	 * and false when the popup closes.
	 */
	private void changeMenuTextAndImage(int index, boolean highlight) {
		ImageView img = null;
		TextView txt = null;
		if (index == 0) {
			img = (ImageView) mMudidi.findViewById(R.id.mudi_img);
			txt = (TextView) mMudidi.findViewById(R.id.mudidi);
		} else if (index == 1) {
			img = (ImageView) mCheleixing.findViewById(R.id.yongche_img);
			txt = (TextView) mCheleixing.findViewById(R.id.yongche);
		} else if (index == 2) {
			img = (ImageView) mChechang.findViewById(R.id.chechang_img);
			txt = (TextView) mChechang.findViewById(R.id.chechang);
		} else if (index == 3) {
			img = (ImageView) mChexing.findViewById(R.id.chexing_img);
			txt = (TextView) mChexing.findViewById(R.id.chexing);
		}
		if (highlight) {
			img.setBackgroundResource(R.drawable.gengguo_highlight);
			txt.setTextColor(getResources().getColor(R.color.my_blue_color));
		} else {
			img.setBackgroundResource(R.drawable.gendduo);
			txt.setTextColor(getResources().getColor(R.color.my_black_color));
		}
	}

	/**
	 * Receives the ids of the views registered with this activity in initView. The menu index is
	 * stored before the popup opens, since the popup's row clicks and its dismiss callback read
	 * it.
	 */
	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.mudidi_layout:
			mScrollInfo.mCurrentSelctMenuIndex = 0;
			changeMenuTextAndImage(0, true);
			showSpinnerView(0);
			break;
		case R.id.yongcheleixing_layout:
			mScrollInfo.mCurrentSelctMenuIndex = 1;
			changeMenuTextAndImage(1, true);
			showSpinnerView(1);
			break;
		case R.id.chechang_layout:
			mScrollInfo.mCurrentSelctMenuIndex = 2;
			changeMenuTextAndImage(2, true);
			showSpinnerView(2);
			break;
		case R.id.chexing_layout:
			mScrollInfo.mCurrentSelctMenuIndex = 3;
			changeMenuTextAndImage(3, true);
			showSpinnerView(3);
			break;
		case R.id.right:// 跳转到右侧列表
			Intent intent = new Intent(mContext, YihulieActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Analytics pause is logged under "待报价列表" whatever the title shows.
	 */
	@Override
	public void onPause() {
		super.onPause();
		TongjiModel.onPause(mContext, "待报价列表");
	}

	/**
	 * Reloads page one on every resume, which is also the screen's first load and picks up changes
	 * made on the detail or ignored screens.
	 */
	@Override
	public void onResume() {
		super.onResume();
		TongjiModel.onResume(mContext, "待报价列表");
		getOrderQuoteListData(false);
	}

	/**
	 * Popup state shared by the headers, the row clicks and the dismiss callback: which menu is
	 * open, plus one saved scroll position per menu.
	 */
	public class ScrollInfo {
		public int mCurrentSelctMenuIndex;
		public List<ScrollPos> scrollPos;
	}

	/**
	 * index equals the entry's position in scrollPos, and scrollPosition is list1's first visible
	 * row when that menu last closed.
	 */
	public class ScrollPos {
		public int index;
		public int scrollPosition;
	}

}
