/*
 * Shows a points screen: a header with total points, weekly points, the weekly rank change and a
 * rank number that counts up, above a paged ranking list for the current week or last week.
 * onCreate builds the header, wires the tabs, sets up the list and loads page 1; getRankList sets
 * the page, and getJifenRank posts it to /user/rank. A Y response on a fresh load replaces mParser
 * and redraws the header, while a load-more response appends its rows to both week lists of
 * mParser. initRankList turns the list picked by isWeek into adapterlist rows. The scroll listener
 * requests the next page and is attached only while the last response filled a page, and onStop
 * cancels every request tagged TAG.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.adapter.MyListViewAdapter;
import com.dramevik.truck.entity.MyJifenEntity;
import com.dramevik.truck.parser.MyJifenParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.PullDownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyJifenAct extends BaseActivity {

	private Context mContext;
	private LinearLayout headView;
	private LinearLayout toJifenDetailRule;// 积分明细入口
	private LayoutInflater inflater;// 转化器
	private TextView mignCiTv;// 排名
	private TextView mignTv;//位
	private TextView upMignCiTv;// 上升名次
	private ImageView proWeekIv;// 上周图标
	private TextView proWeekTv;// 上周文字
	private ImageView benWeekIv;// 本周图标
	private TextView benWeekTv;// 本周文字
	private LinearLayout proWeekLL;// 上周背景
	private LinearLayout benWeekLL;// 本周背景
	private TextView totalJifenTv;// 累计积分
	private TextView zhouOrderTv;// 周名
	private TextView zhouJifenTv;// 周积分
	private ListView listView;// 列表
	private TextView areaTv;// 区域
	private TextView yearDateTv;// 年月日
	// 明次的值
	private int numOfAgent;
	// 排名动画从 rank - COUNTOFAGENT 开始递增
	private final int COUNTOFAGENT = 50;
	// 排名动画每次递增的间隔(毫秒)
	private final int COUNTOFSECONDS = 20;
	/**
	 * Rows shared with mAdapter. Each map holds the keys order, username, upanddown and jifen,
	 * which match the from-array given to the adapter in InitListView.
	 */
	private List<Map<String, Object>> adapterlist = new ArrayList<Map<String, Object>>();
	private PullDownView pullDownView;// 列表
	private MyListViewAdapter mAdapter;// 列表适配器
	/**
	 * True from a load-more request until its Y response arrives. While it is true, onScroll sends
	 * no request, and the response takes the append branch instead of replacing mParser.
	 */
	private boolean isRefresh = false;
	/**
	 * Sent as pagesize, and also the size a response list must reach for paging to go on.
	 */
	private int PAGE_SIZE = 10;
	/**
	 * One-based page number that getPostBodyData sends.
	 */
	private int PAGE_INDEX = 1;
	// 获取排名
	MyJifenParser mParser;
	
	/**
	 * 1 shows the current week and 2 shows last week. The tab clicks set it and onResponse reads
	 * it to pick which list to show.
	 */
	private int isWeek = 1;
	/**
	 * The three rule buttons carry click = true, and onClickListener below dispatches on these
	 * same ids.
	 */
	@BindView(id = R.id.week_prize_bt, click = true)
	private Button weekPrizeBt;
	@BindView(id = R.id.chufa_bt, click = true)
	private Button chuFaBt;
	@BindView(id = R.id.red_bao_bt, click = true)
	private Button redBaoBt;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_myjifen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Order matters here: initView inflates headView and finds its views, initLisenter sets
		// listeners on those views, and InitListView adds headView to the list and sends the first
		// request.
		initView();
		initLisenter();
		InitListView();

	}

	/**
	 * Fills the header from mParser.entity and uses setDefault when there is no parser or entity,
	 * then starts the rank count-up toward entity.rank.
	 */
	private void initDefaultData() {
		// A count-up still running from an earlier response would write over this one.
		mHandler.removeCallbacksAndMessages(null);
		if (mParser == null) {
			setDefault();
		} else {
			if (mParser.entity == null) {
				setDefault();
			} else {
				// 设置累计积分
				if (!TextUtils.isEmpty(mParser.entity.totalPoint)) {
					totalJifenTv.setText(mParser.entity.totalPoint);
				} else {
					totalJifenTv.setText("0");
				}

				// 设置本周上升名次
				if (!TextUtils.isEmpty(mParser.entity.up)) {
					// A value with a minus sign means the rank dropped, and substring(1) strips
					// the sign, so "-3" shows 3 in orange under 本周下降名次.
					if (mParser.entity.up.contains("-")) {
						zhouOrderTv.setTextColor(Color.parseColor("#ff6900"));
						mignTv.setTextColor(Color.parseColor("#ff6900"));
						upMignCiTv.setText("本周下降名次");
						zhouOrderTv.setText(mParser.entity.up.substring(1));
					} else {
						zhouOrderTv.setTextColor(Color.parseColor("#2ecc71"));
						mignTv.setTextColor(Color.parseColor("#2ecc71"));
						upMignCiTv.setText("本周上升名次");
						zhouOrderTv.setText(mParser.entity.up);
					}
				} else {
					zhouOrderTv.setTextColor(Color.parseColor("#2ecc71"));
					upMignCiTv.setText("本周上升名次");
					zhouOrderTv.setText("0");
				}
				// 设置本周积分
				if (!TextUtils.isEmpty(mParser.entity.weekPoint)) {
					zhouJifenTv.setText(mParser.entity.weekPoint);
				} else {
					zhouJifenTv.setText("0");
				}

				// 次数计算
				if (TextUtils.isEmpty(mParser.entity.rank)) {
					// An empty rank is written back into the entity as "0", so the count-up shows
					// 0 once and stops.
					mParser.entity.rank = "0";
				}
				numOfAgent = Integer.parseInt(mParser.entity.rank);
				// The count-up starts COUNTOFAGENT below the rank, or at 0 when the rank is lower.
				// For rank 120 it shows 70 through 120, 51 steps of 20 ms. For rank 30 it shows 0
				// through 30.
				if (numOfAgent - COUNTOFAGENT >= 0) {
					mHandler.sendEmptyMessageDelayed(numOfAgent - COUNTOFAGENT,
							COUNTOFSECONDS);
				} else {
					mHandler.sendEmptyMessageDelayed(0, COUNTOFSECONDS);
				}
			}
		}

	}

	/**
	 * Zeroes the header texts and the rank. It leaves mignTv's colour and the area and date texts
	 * as they are.
	 */
	private void setDefault() {
		totalJifenTv.setText("0");
		zhouOrderTv.setTextColor(Color.parseColor("#2ecc71"));
		upMignCiTv.setText("本周上升名次");
		zhouOrderTv.setText("0");
		zhouJifenTv.setText("0");

		mignCiTv.setText("0");
	}

	/**
	 * Appends rows for the current week (num 1) or last week (any other num) to adapterlist, from
	 * the first one it does not hold yet, so the order numbers go on from the rows already shown.
	 * It never clears the list, so callers clear it first when the tab switches or on a fresh load.
	 */
	private void initRankList(int num) {
		if (mParser == null) {
			setDefault();
		} else {
			if (num == 1) {
				for (int i = adapterlist.size(); i < mParser.entity.weekRankList.data.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					MyJifenEntity.WeekRankItem item = mParser.entity.weekRankList.data.get(i);
					// The order is the index in the full week list plus one, so with 10 rows
					// shown, a second page of 10 adds rows numbered 11 to 20.
					map.put("order", i + 1);
					map.put("username", item.name);
					if (!TextUtils.isEmpty(item.rankdesc)) {
						if (item.rankdesc.contains("-")) {
							if (!TextUtils.isEmpty(item.progress)) {
								// rankdesc "-2" with progress "5" gives (下降2,进步第5名), and rankdesc
								// "4" with no progress gives (上升4).
								map.put("upanddown", "(下降"
										+ item.rankdesc.substring(1) + ",进步第"
										+ item.progress + "名)");
							} else {
								map.put("upanddown", "(下降"
										+ item.rankdesc.substring(1) + ")");
							}
						} else {
							if (!TextUtils.isEmpty(item.progress)) {
								map.put("upanddown", "(上升" + item.rankdesc
										+ ",进步第" + item.progress + "名)");
							} else {
								map.put("upanddown", "(上升" + item.rankdesc + ")");
							}
						}
					} else {
						// A row without rankdesc stores Boolean false under upanddown instead of a
						// string.
						map.put("upanddown", false);
					}
					map.put("jifen", item.point);
					adapterlist.add(map);
				}
				// The header's area and date lines come from the same week list as the rows.
				areaTv.setText(mParser.entity.weekRankList.team);
				yearDateTv.setText(mParser.entity.weekRankList.desc);
			} else {
				for (int i = adapterlist.size(); i < mParser.entity.lastWeekRankList.data.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					// Builds last week's rows by the same rules as the current week above.
					MyJifenEntity.LastWeekRankItem item = mParser.entity.lastWeekRankList.data
							.get(i);
					map.put("order", i + 1);
					map.put("username", item.name);
					if (!TextUtils.isEmpty(item.rankdesc)) {
						if (item.rankdesc.contains("-")) {
							if (!TextUtils.isEmpty(item.progress)) {
								map.put("upanddown", "(下降"
										+ item.rankdesc.substring(1) + ",进步第"
										+ item.progress + "名)");
							} else {
								map.put("upanddown", "(下降"
										+ item.rankdesc.substring(1) + ")");
							}
						} else {
							if (!TextUtils.isEmpty(item.progress)) {
								map.put("upanddown", "(上升" + item.rankdesc
										+ ",进步第" + item.progress + "名)");
							} else {
								map.put("upanddown", "(上升" + item.rankdesc + ")");
							}
						}
					} else {
						map.put("upanddown", false);
					}
					map.put("jifen", item.point);
					adapterlist.add(map);
				}
				areaTv.setText(mParser.entity.lastWeekRankList.team);
				yearDateTv.setText(mParser.entity.lastWeekRankList.desc);
			}
			// Runs even when no row was added, so after a tab switch has cleared the list, the
			// cleared or rebuilt list is redrawn.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		ShowBackView();
		setTitle("我的积分");
		// The title bar's right button becomes the 积分规则 link to JifenRuleAct.
		Button mRight = (Button) findViewById(R.id.right);
		mRight.setVisibility(View.VISIBLE);
		mRight.setBackgroundResource(R.drawable.btn_1);
		mRight.setPadding(10, 2, 10, 2);
		mRight.setText("积分规则");
		mRight.setTextColor(Color.WHITE);
		mRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(mContext, JifenRuleAct.class);
				startActivity(i);
			}
		});
		inflater = LayoutInflater.from(mContext);
		// Inflated with no parent, so the header is attached only later by addHeaderView in
		// InitListView.
		headView = (LinearLayout) inflater.inflate(R.layout.head_lv_myjifen,
				null);
		initHeadView(headView);
	}

	/**
	 * 头部布局
	 * 
	 * @param headView
	 */
	private void initHeadView(LinearLayout headView) {
		// Every lookup goes through headView rather than the activity, because the header is not
		// part of the content view at this point.
		toJifenDetailRule = (LinearLayout) headView
				.findViewById(R.id.to_jifendetail_ll);// 积分明细入口
		mignCiTv = (TextView) headView.findViewById(R.id.mingci_tv);// 排名
		mignTv = (TextView) headView.findViewById(R.id.ming_tv);//位
		upMignCiTv = (TextView) headView.findViewById(R.id.up_mingci_tv);// 名次
		totalJifenTv = (TextView) headView.findViewById(R.id.total_jifen_tv);// 累计积分
		zhouOrderTv = (TextView) headView.findViewById(R.id.zhou_order_tv);// 周名
		zhouJifenTv = (TextView) headView.findViewById(R.id.zhou_ji_fen_tv);// 周积分
		proWeekLL = (LinearLayout) headView.findViewById(R.id.pro_week_ll);// 上周
		benWeekLL = (LinearLayout) headView.findViewById(R.id.ben_week_ll);// 本周
		proWeekIv = (ImageView) headView.findViewById(R.id.pro_week_iv);// 上周图标
		proWeekTv = (TextView) headView.findViewById(R.id.pro_week_tv);// 上周文字
		benWeekIv = (ImageView) headView.findViewById(R.id.ben_week_iv);// 本周图标
		benWeekTv = (TextView) headView.findViewById(R.id.ben_week_tv);// 本周文字
		areaTv = (TextView) headView.findViewById(R.id.area_tv);// 区域
		yearDateTv = (TextView) headView.findViewById(R.id.year_date_tv);// 年月日
	}

	private void InitListView() {
		pullDownView = (PullDownView) findViewById(R.id.feeds);
		pullDownView.init();
		pullDownView.setFooterView(R.layout.footer_item);
		// A pull-down always reloads page 1 and replaces the rows.
		pullDownView.setOnRefreshListener(new PullDownView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getRankList(false);
			}
		});
		// The footer stays hidden until a response fills a whole page.
		pullDownView.showFooterView(false);
		listView = pullDownView.getListView();
		mAdapter = new MyListViewAdapter(this, adapterlist,
				R.layout.item_my_jifen, new String[] { "order", "username",
						"upanddown", "jifen" }, new int[] { R.id.order_tv,
						R.id.username_jifen_tv, R.id.up_and_down_tv,
						R.id.jifent_tv }, false);
		// addHeaderView comes before setAdapter, which older Android versions require. The header
		// then takes list position 0.
		listView.addHeaderView(headView);
		listView.setAdapter(mAdapter);
		pullDownView
				.setPullDownViewOnItemClickListener(new PullDownView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
		getRankList(false);
	}

	private void initLisenter() {
		// Tab switches reuse the current mParser and send no request, and initRankList shows
		// defaults when nothing has loaded yet.
		proWeekLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isWeek = 2;
				proWeekLL.setBackgroundResource(R.drawable.paimingbg);
				proWeekIv.setBackgroundResource(R.drawable.paiming_highlight);
				proWeekTv.setTextColor(Color.parseColor("#00a9e0"));
				benWeekLL.setBackgroundResource(R.drawable.paimingbg_unlight);
				benWeekIv.setBackgroundResource(R.drawable.paiming);
				benWeekTv.setTextColor(Color.parseColor("#101010"));
				// Clearing first makes initRankList rebuild the chosen week from index 0.
				adapterlist.clear();
				initRankList(2);
			}
		});
		benWeekLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isWeek = 1;
				proWeekLL.setBackgroundResource(R.drawable.paimingbg_unlight);
				proWeekIv.setBackgroundResource(R.drawable.paiming);
				proWeekTv.setTextColor(Color.parseColor("#101010"));
				benWeekLL.setBackgroundResource(R.drawable.paimingbg);
				benWeekIv.setBackgroundResource(R.drawable.paiming_highlight);
				benWeekTv.setTextColor(Color.parseColor("#00a9e0"));
				adapterlist.clear();
				initRankList(1);
			}
		});

		// 积分明细
		toJifenDetailRule.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, JifenDetailAct.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.week_prize_bt:
			Intent intent = new Intent();
			// With no Y response yet, the rule page gets an empty value. ruleTag tells
			// RuleWebViewAct which of the three extras to read.
			if (mParser == null) {
				intent.putExtra("reward", "");
			} else {
				intent.putExtra("reward", mParser.entity.rules.reward);
			}
			intent.putExtra("ruleTag", "2");
			intent.setClass(mContext, RuleWebViewAct.class);
			startActivity(intent);
			break;
		case R.id.chufa_bt:
			// The punish page follows the same pattern as the reward page, with ruleTag 3.
			Intent intent1 = new Intent();
			intent1.putExtra("ruleTag", "3");
			if (mParser == null) {
				intent1.putExtra("punish", "");
			} else {
				intent1.putExtra("punish", mParser.entity.rules.punish);
			}
			intent1.setClass(mContext, RuleWebViewAct.class);
			startActivity(intent1);
			break;
		case R.id.red_bao_bt:

			Intent intent2 = new Intent();
			// The redPackets page follows the same pattern, with ruleTag 4.
			intent2.putExtra("ruleTag", "4");
			if (mParser == null) {
				intent2.putExtra("redPackets", "");
			} else {
				intent2.putExtra("redPackets", mParser.entity.rules.redPackets);
			}
			intent2.setClass(mContext, RuleWebViewAct.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	/**
	 * 排名数字递增动画
	 */
	private Handler mHandler = new Handler() {
		// msg.what carries the number to show. Each message displays it and schedules the next
		// number after COUNTOFSECONDS, until the number passes numOfAgent, so the last value shown
		// is the rank itself.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what <= numOfAgent) {
				mignCiTv.setText(msg.what + "");
				// Only the delivered message's field changes here, and the new value is passed on
				// in a fresh empty message.
				msg.what++;
				mHandler.sendEmptyMessageDelayed(msg.what, COUNTOFSECONDS);
			}
		};
	};

	// 下拉刷新,翻页adapater回调
	private void getRankList(boolean getMore) {
		// Load-more moves to the next page and sets isRefresh so the response appends rows.
		// Removing the scroll listener stops repeated bottom hits from sending more requests while
		// this one is pending. A pull-down refresh goes back to page 1 and replaces the rows, also
		// after a load-more that failed or was cancelled.
		if (getMore) {
			PAGE_INDEX++;
			isRefresh = true;
			listView.setOnScrollListener(null);
		} else {
			PAGE_INDEX = 1;
			isRefresh = false;
		}
		getJifenRank();
	}

	// 获取排名接口
	private void getJifenRank() {
		// The page and pagesize values go in the POST body built by getPostBodyData.
		String url = UrlConstant.BASE_URL + "/user/rank";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						// The dialog and the pull-down indicator are closed before parsing, so
						// every outcome of a response ends them.
						cancelProgressDialog();
						pullDownView.notifyRefreshComplete();
						// Only a Y response goes into mParser. After a failed parse or another
						// status the previous mParser is kept, as in the error listener below.
						MyJifenParser parser = new MyJifenParser();
						// Any result other than 1 is handled as a parse failure.
						int result = parser.parser(response);
						if (result == 1) {
							if (parser.entity.status.equals("Y")) {
								// A fresh load (page 1) clears the rows and redraws the header. A
								// load-more response adds its page to both lists of mParser, so a
								// tab switch shows every page, then appends the new rows and clears
								// isRefresh, which lets the scroll listener request the next page.
								if (!isRefresh) {
									mParser = parser;
									adapterlist.clear();
									initDefaultData();
									if (isWeek == 1) {
										initRankList(1);
									} else {
										initRankList(2);
									}

								} else {
									isRefresh = false;
									mParser.entity.weekRankList.data.addAll(parser.entity.weekRankList.data);
									mParser.entity.lastWeekRankList.data.addAll(parser.entity.lastWeekRankList.data);
									if (isWeek == 1) {
										initRankList(1);
									} else {
										initRankList(2);
									}

								}
								// Paging continues while either week's list fills a whole page
								// (PAGE_SIZE, 10) of this response, whichever tab is shown. Two
								// short pages remove the scroll listener and the footer.
								if (parser.entity.weekRankList.data.size() == PAGE_SIZE
										|| parser.entity.lastWeekRankList.data.size() == PAGE_SIZE) {
									listView.setOnScrollListener(scorllListener);
									pullDownView.showFooterView(true);
								} else {
									listView.setOnScrollListener(null);
									pullDownView.showFooterView(false);
								}
							} else {
								// A non-Y status redraws the header from the previous mParser, or
								// from defaults, shows the server's msg and stops paging.
								initDefaultData();
								ToastUtils.toast(mContext,
										parser.entity.msg);
								listView.setOnScrollListener(null);
								pullDownView.showFooterView(false);
							}
						} else {
							// A parse failure keeps the previous data and stops paging, the same
							// way the error listener does.
							initDefaultData();
							Log.i(TAG, "解析错误");
							ToastUtils
									.toast(mContext,
											"网络连接失败，请稍后重试");
							listView.setOnScrollListener(null);
							pullDownView.showFooterView(false);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error type is only logged. Every kind of error is handled the same
						// way below.
						if (error instanceof NetworkError) {
							Log.i(TAG, "NetworkError");
						} else if (error instanceof AuthFailureError) {
							Log.i(TAG, "AuthFailureError");
						} else if (error instanceof ParseError) {
							Log.i(TAG, "ParseError");
						} else if (error instanceof NoConnectionError) {
							Log.i(TAG, "NoConnectionError");
						} else if (error instanceof TimeoutError) {
							Log.i(TAG, "TimeoutError");
						}
						// Redraws the header from whatever mParser holds, restarting its count-up,
						// and stops paging until the next successful full page.
						initDefaultData();
						ToastUtils.toast(mContext,
								"网络连接失败，请稍后重试");
						listView.setOnScrollListener(null);
						pullDownView.showFooterView(false);
						cancelProgressDialog();
						pullDownView.notifyRefreshComplete();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = new HashMap<String, String>();
				// Reads PAGE_INDEX when the body is built, so it sends the page chosen by
				// getRankList.
				parmas.put("page", "" + PAGE_INDEX);
				parmas.put("pagesize", "" + PAGE_SIZE);
				return parmas;
			}
		};
		// The dialog shown here is closed by either listener, or by onStop when the request is
		// cancelled.
		showProgressDialog();
		// Tagging with TAG lets onStop cancel this request with cancelAllRequests.
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	/**
	 * Attached only after a response that filled a page, and removed when a load-more starts or
	 * paging ends.
	 */
	AbsListView.OnScrollListener scorllListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			Log.i("aa", "firstVisibleItem" + firstVisibleItem
					+ "visibleItemCount" + visibleItemCount + "totalItemCount"
					+ totalItemCount);
			// totalItemCount counts the header and the footer as well. With a header, 10 rows and
			// a footer, that makes 12, so the first 5 visible plus 7 on screen reaches the bottom
			// and requests the next page.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				if (!isRefresh) {
					getRankList(true);
				}
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		cancelProgressDialog();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

	/**
	 * Serves as both the log tag and the Volley request tag.
	 */
	private static final String TAG = "MyJifenAct";
}
