/*
 * Shows the details of one freight order to be quoted or already quoted, and sends the agent on to
 * quote, reactivate, lower a quote or urge the order. setRootView builds one row per KeyText entry
 * into mViewList. Each onResume posts the order id to /order/quoteDetail, and a successful reply
 * is kept in mQuoteDetailParser and passed to initData. initData fills the rows, picks the button
 * texts from the reply's action and may start the countdown handler. The click handlers read the
 * stored reply, so they depend on a load having succeeded first.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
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
import com.dramevik.truck.entity.QuoteDetailEntity;
import com.dramevik.truck.parser.QuoteDetailJsonParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ScreenInfo;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MyGridView;
import com.dramevik.truck.view.TextViewWithIconFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 待报价详情
 * 
 */
public class QuoteDetailActivity extends BaseActivity {

	/**
	 * Row labels in display order. The index of each label is also its index in mViewList and in
	 * the valueList that initData builds, so adding, removing or reordering a label means changing
	 * both loops and the valueList sequence to match.
	 */
	private String[] KeyText = { "报价信息", "报价总额", "报价时效", "报价说明", "装卸货信息", "装货时间",
			"卸货时间", "装货地址", "卸货地址", "货物信息", "车辆要求", "运费信息", "支付方式","福佑付款日期", "发票", "回单", "备注" };
	/**
	 * VIP badge area; initData shows it only when the reply's vip field equals "1".
	 */
	@BindView(id = R.id.bottom_right_layout)
	RelativeLayout mBottomRight;
	/**
	 * Red-packet area; initData shows it only for a non-empty gift other than "0".
	 */
	@BindView(id = R.id.bottom_left_layout)
	RelativeLayout mBottomLeft;
	/**
	 * Tag grid inside the last (remarks) row; it is assigned only while that row is inflated.
	 */
	private MyGridView mGridView;
	/**
	 * Countdown for a lowerable quote; null until initData sees action "reduce", and stopped in
	 * onPause.
	 */
	ReduceTimeHander mReduceTimeHander;

	/**
	 * title上面的单号
	 */
	@BindView(id = R.id.danhao)
	private TextView mDanhao;
	/***
	 * title上面的报价时间
	 */
	@BindView(id = R.id.order_time)
	private TextView mOrderTime;

	/**
	 * 启程
	 */
	@BindView(id = R.id.place)
	private TextView mPlace;
	/**
	 * 公里数
	 */
	@BindView(id = R.id.place1)
	private TextView mPlace1;

	/**
	 * 重新报价、报价、催单等按钮的容器
	 */
	@BindView(id = R.id.confirm)
	LinearLayout mConfirmBtn;

	/** 底部VIP、红包布局*/
	@BindView(id = R.id.bottom_layout)
	private LinearLayout mBottomLayout;
	/** 滚动条布局*/
	@BindView(id = R.id.scrollview)
	private ScrollView mScrollView;
	/**
	 * One view per KeyText entry, same index, filled by setRootView and read by initData.
	 */
	private ArrayList<View> mViewList;
	private Context mContext;
	/**
	 * Last successful detail reply; null until the first load succeeds, and dereferenced by the
	 * click and navigation methods.
	 */
	private QuoteDetailJsonParser mQuoteDetailParser;
	private TextView mTitle;
	private String TAG = "QuoteDetailActivity";
	/**
	 * Order id read from the "order_id" intent extra in onCreate and posted as "id" by
	 * getQuoteDetail.
	 */
	private String order_id = "";

	/** 报价按钮*/
	private Button confirmBtn;
	/** 下调报价按钮*/
	private Button confirmBtn1;

	/**
	 * 初始化title以及返回键
	 * 
	 * @param view
	 */
	private void initTitleAndBackView(View view) {
		// Title view from the inflated layout; onCreate and initData later overwrite its text
		// depending on the extra or the action.
		mTitle = (TextView) view.findViewById(R.id.title);
		mTitle.setText("待报价详情");
		RelativeLayout mBackView = (RelativeLayout) view
				.findViewById(R.id.back_view);
		mBackView.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void setRootView() {
		super.setRootView();
		LayoutInflater lf = LayoutInflater.from(this);
		// Builds the whole screen from one inflated layout. For each label it adds a row to
		// main_content and to mViewList, so both keep the KeyText order.
		View view = lf.inflate(R.layout.order_detail, null);
		initTitleAndBackView(view);
		LinearLayout mMainContent = (LinearLayout) view
				.findViewById(R.id.main_content);
		mViewList = new ArrayList<View>();

		// 最后一项（备注）使用带标签gridview的布局
		for (int i = 0; i < KeyText.length; i++) {
			View cell;
			// Only the last label gets the layout with a grid, so its tags can be shown as chips.
			if (i == KeyText.length - 1) {
				cell = lf.inflate(R.layout.order_detail_cell_two, null);
				mGridView = (MyGridView) cell.findViewById(R.id.gridview);
				mGridView.setFocusable(false);
			} else {
				cell = lf.inflate(R.layout.order_detail_cell_one, null);
			}
			// The three section labels replace the inflated cell with a plain pink TextView
			// header. Because these are not RelativeLayouts, initData never writes values into
			// them.
			if (KeyText[i].equals("装卸货信息") || KeyText[i].equals("报价信息")
					|| KeyText[i].equals("运费信息")) {
				TextView textView = new TextView(this);
				textView.setTextColor(getResources().getColor(
						R.color.my_pink_color));
				textView.setTextSize(14);
				textView.setPadding(ScreenInfo.dip2px(this, 10), ScreenInfo
						.dip2px(this, 10), 0, ScreenInfo.dip2px(this, 10));
				textView.setText(KeyText[i]);
				cell = textView;
			} else if (KeyText[i].equals("车辆要求")) {
				TextView textView = (TextView) cell.findViewById(R.id.key);
				textView.setText(KeyText[i]);
				cell.findViewById(R.id.right_line).setVisibility(View.GONE);
			} else {
				if (i == KeyText.length - 1) {
					TextView textView = (TextView) cell.findViewById(R.id.key);
					textView.setText(KeyText[i]);
				} else {
					TextView textView = (TextView) cell.findViewById(R.id.key);
					textView.setText(KeyText[i]);
					// 货物信息中前面显示的车
					TextViewWithIconFont mImage = (TextViewWithIconFont) cell
							.findViewById(R.id.image);
					mImage.setVisibility(View.GONE);
					TextView mRightLine = (TextView) cell
							.findViewById(R.id.right_line);
					mRightLine.setVisibility(View.GONE);
				}
			}
			// The four quote rows start hidden; initData reveals them only when the action is not
			// "quote".
			if (KeyText[i].equals("报价信息") || KeyText[i].equals("报价总额")
					|| KeyText[i].equals("报价时效") || KeyText[i].equals("报价说明")) {
				cell.setVisibility(View.GONE);
			}
			mViewList.add(cell);
			mMainContent.addView(cell);
		}
		// Empty padded TextView appended after all rows as bottom spacing.
		TextView textView = new TextView(this);
		textView.setTextSize(14);
		textView.setPadding(ScreenInfo.dip2px(this, 10), ScreenInfo.dip2px(
				this, 10), 0, ScreenInfo.dip2px(this, 10));
		mMainContent.addView(textView);
		setContentView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 报价成功
			if (resultCode == RESULT_OK) {
				setTitle("报价详情");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化中间各个条目的数据
	 * 
	 * @param mParser
	 */
	private void initData(QuoteDetailJsonParser mParser) {
		// Fills the header, the bottom badges, the action buttons and every row from one parsed
		// reply. Values are first gathered into valueList by KeyText index, then applied row by
		// row with per-label exceptions.
		mDanhao.setText("单号：  " + mParser.entity.data.ordersn);
		mOrderTime.setText("询价时间:  " + mParser.entity.data.quoteTime);
		mPlace.setText(mParser.entity.data.from + "－" + mParser.entity.data.to);
		mPlace1.setText("全程" + mParser.entity.data.distance + "公里");

		if (mParser.entity.data.vip.equals("1")) {
			mBottomLeft.setVisibility(View.VISIBLE);
		} else {
			mBottomLeft.setVisibility(View.GONE);
		}
		if(!Constant.isEmpty(mParser.entity.data.gift)){//如果红包有值的话
			if(!mParser.entity.data.gift.equals("0")){//如果红包值不为0的时候，显示红包
				mBottomRight.setVisibility(View.VISIBLE);
				TextView mHong = (TextView) mBottomRight.findViewById(R.id.hongbao_text);
				mHong.setText("红包"+mParser.entity.data.gift+"元");
			}else{
				mBottomRight.setVisibility(View.GONE);
			}
		}else{
			mBottomRight.setVisibility(View.GONE);
		}
		// The bottom bar is hidden only when both the VIP and the red-packet areas are hidden.
		if (mBottomLeft.getVisibility() == View.GONE
				&& mBottomRight.getVisibility() == View.GONE) {
			mBottomLayout.setVisibility(View.GONE);
		} else {
			mBottomLayout.setVisibility(View.VISIBLE);
		}

		// Index 0 is the empty value for the quote-info header row.
		ArrayList<String> valueList = new ArrayList<String>();
		valueList.add("");

		// 按报价状态，整理数据，标题
		// 待报价，报价信息
		// 已报价，报价信息。（报价失效，下调报价，）
		// 1.quote 待报价
		if (!mParser.entity.data.action.equals("quote")) {// 否则为已报价状态
			valueList.add("¥" + mParser.entity.data.price);
			if (mParser.entity.data.action.equals("reopen")) {// 已失效 ，重新激活
				confirmBtn.setText("激活报价");
				valueList.add("已失效");

				mTitle.setText("请求激活详情");
			}
			// 已报价，有过报价。重新报价

			else if (mParser.entity.data.action.equals("requote")) { // 已报价，报价已失效, 重新报价
				valueList.add("已失效");
				confirmBtn.setText("重新报价");

				mTitle.setText("已报价详情");
			} else if (mParser.entity.data.action.equals("reduce")) { // 可下调报价
				confirmBtn.setText("催单");
				confirmBtn.setTextColor(Color.BLACK);
				confirmBtn.setBackgroundResource(R.drawable.btn_4);
				confirmBtn1.setText("下调报价");
				confirmBtn1.setVisibility(View.VISIBLE);
				valueList.add(mParser.entity.data.expireTime);

				mTitle.setText("已报价详情");
			}
			valueList.add(mParser.entity.data.QuoteRemark);
		} else {
			valueList.add("");
			valueList.add("");
			valueList.add("");

			confirmBtn.setText("立即报价");
			mTitle.setText("待报价详情");

		}

		// Index 4 is the loading/unloading section header. The values that follow take indexes
		// 5–16 in KeyText order.
		valueList.add("");
		valueList.add(mParser.entity.data.loadTime);
		valueList.add(mParser.entity.data.arrivalTime);// 卸货时间
		QuoteDetailEntity.QuoteDetail mDetailData = mParser.entity.data;
		valueList.add(mDetailData.startAddress);
		valueList.add(mParser.entity.data.endAddress);
		valueList.add(mParser.entity.data.name + "    "
				+ mParser.entity.data.weight + "    "
				+ mParser.entity.data.volume);
		// The vehicle text gets an occupied-length line only when occupyLength is non-empty, and
		// "米" is appended unless already present: "6" becomes "占用6米", while "6米" stays "占用6米".
		if (Constant.isEmpty(mParser.entity.data.occupyLength)) {
			valueList.add(mParser.entity.data.carModel + "    "
					+ mParser.entity.data.carLength + "米");
		} else {
			valueList.add(mParser.entity.data.carModel + "    "
					+ mParser.entity.data.carLength + "米" + "\n占用"
					+ (mParser.entity.data.occupyLength.contains("米") ? mParser.entity.data.occupyLength
							: mParser.entity.data.occupyLength + "米"));

		}
		valueList.add("");// 运费信息 key
		valueList.add(mParser.entity.data.payType);
		// The billing date is prefixed with two spaces, so a non-empty date never looks empty to
		// the hide-if-blank check later.
		if (!Constant.isEmpty(mDetailData.billDate)) {
			valueList.add("  " + mDetailData.billDate);
		} else {
			valueList.add("");
		}
		valueList.add(mParser.entity.data.invoice);
		valueList.add(mParser.entity.data.receipt);
		valueList.add(mParser.entity.data.remark);
		// Status "4" and status "3" both hide the button container; "4" also forces the title. The
		// same two codes choose the text of the validity row below.
		if (mParser.entity.data.status.equals("4")) {// 报价已被取消，
			mConfirmBtn.setVisibility(View.GONE);
			mTitle.setText("已报价详情");
		} else if (mParser.entity.data.status.equals("3")) {// 订单已被作废
			mConfirmBtn.setVisibility(View.GONE);
		}
		for (int i = 0; i < mViewList.size(); i++) {
			View view = mViewList.get(i);

			// 报价详情部分，开始都是不显示，有4个固定条目，如果是待报价，则整个隐藏，如果是已报价，则显示
			if (!mParser.entity.data.action.equals("quote")) {
				if (KeyText[i].equals("报价信息") || KeyText[i].equals("报价总额")
						|| KeyText[i].equals("报价时效") || KeyText[i].equals("报价说明")) {
					view.setVisibility(View.VISIBLE);
				}
			}

			// Only the inflated data rows are RelativeLayouts, which is why the section headers
			// are skipped here.
			if (view instanceof RelativeLayout) {
				TextView value = (TextView) view.findViewById(R.id.value);

				TextViewWithIconFont image = (TextViewWithIconFont) view
						.findViewById(R.id.image);

				//卸货时间如果为空将整条信息隐藏
				if (KeyText[i].equals("卸货时间")) {
					// The unloading-time row is hidden when arrivalTime is empty. It is checked
					// again by the generic blank check further down with the same result.
					if (mParser.entity.data.arrivalTime.equals("")) {
						view.setVisibility(View.GONE);
					} else {
						value.setText(valueList.get(i));
					}
				}

				//设置正车，包车
				if (KeyText[i].equals("车辆要求")) {
					image.setBackgroundResource(R.drawable.zhengche);
					image.setText(mParser.entity.data.transType);
					image.setTextSize(14);
					image.setTextColor(Color.WHITE);
				} else if (KeyText[i].equals("报价总额")) {
					value.setTextColor(getResources().getColor(
							R.color.my_pink_color));
				}

				
				// The last row shows tags when the tag field is non-empty, otherwise the remark.
				// The row is hidden only when both are empty.
				if (i == mViewList.size() - 1) {// 如果是最后一个，则改为tag
					UtilsLog.i(TAG, "tag:" + mParser.entity.data.tag.length());
					if (!Constant.isEmpty(mParser.entity.data.tag)) { // 有标签

						// Both "|" and "," separate tags, e.g. "a|b,c" becomes "a,b,c" and then
						// three chips a, b and c.
						String tag = mParser.entity.data.tag.replace("|", ",");
						String[] tags = tag.split(",");
						UtilsLog.i(TAG, "tags.length:" + tags.length);
						if (tags.length > 0) {
							ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
							for (int k = 0; k < tags.length; k++) {
								String s = tags[k];
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("text", s);
								lstImageItem.add(map);
							}

							UtilsLog.i(TAG, "lstImageItem.size:"
									+ lstImageItem.size());
							SimpleAdapter myAdapter = new SimpleAdapter(this,
									lstImageItem, R.layout.order_detail_btn,
									new String[] { "text" },
									new int[] { R.id.text });

							mGridView.setAdapter(myAdapter);
							mGridView.setSelector(new ColorDrawable(
									Color.TRANSPARENT));

							// With tags present the row's value text still shows the remark at
							// index 16.
							value.setText(valueList.get(i));
						}

					} else { // 无标签，则显示备注，如果备注为空，则隐藏整条

						if (mParser.entity.data.remark.equals("")) {
							view.setVisibility(View.GONE);
						} else {
							value.setText(valueList.get(i));
						}
					}// 标签和备注判断结束

				} else {// 除去最后一项，其他项

					// The validity row ignores valueList. Its text comes from status first (4 or
					// 3), then from a countdown for "reduce", and otherwise from the expired text.
					if (KeyText[i].equals("报价时效")) {
						if (mParser.entity.data.status.equals("4")) {// 货主选择了其他报价
							value.setText("货主选择其他报价(¥"
									+ mParser.entity.data.orderPrice + ")");
						} else if (mParser.entity.data.status.equals("3")) {// 货主已取消
							value.setText("货主已取消");
						} else if (mParser.entity.data.action.equals("reduce")) {// 可下调报价时开始倒计时
							// A new handler is created on every reload with action "reduce".
							// onPause stops the previous one before onResume reloads, so only one
							// countdown is expected to tick at a time.
							mReduceTimeHander = new ReduceTimeHander(value,
									mParser.entity.data.expireTime);
							mReduceTimeHander.start();
						} else {
							value.setText("已失效");
						}
					} else {
						// Generic rule for the remaining rows: an empty value hides the row.
						if (valueList.get(i).equals("")) {// 值为空则隐藏
							view.setVisibility(View.GONE);
						} else {
							value.setText(valueList.get(i));
						}

						// The payment-date row is emphasised in pink bold. It is hidden whenever
						// payType contains the collect-on-delivery text, even if a date is
						// present.
						if (KeyText[i].equals("福佑付款日期"))// 福佑付款特殊处理，加粗字体，变色
						{
							value.setTextColor(getResources().getColor(
									R.color.my_pink_color));
							value.setTypeface(Typeface.DEFAULT_BOLD);

							TextView key = ((TextView) view
									.findViewById(R.id.key));
							key
									.setTextColor(getResources().getColor(
											R.color.my_pink_color));
							key.setTypeface(Typeface.DEFAULT_BOLD);

							if(mParser.entity.data.payType.contains("运费到付")){//如果是运费到付，则隐藏付款日期
								view.setVisibility(View.GONE);
							}
						}
					}
				}

			}

		}

	}

	/**
	 * Posts the order id to /order/quoteDetail and shows a progress dialog until either listener
	 * cancels it. Only a parse result of 1 with status "Y" stores the parser and redraws the
	 * screen; any other reply shows its msg or logs a parse error, and the previous data stays as
	 * it was.
	 */
	private void getQuoteDetail() {
		String url = UrlConstant.BASE_URL + "/order/quoteDetail";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						QuoteDetailJsonParser mParser = new QuoteDetailJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								mQuoteDetailParser = mParser;
								initData(mParser);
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
				parmas.put("id", order_id);
				return parmas;
			}
		};
		showProgressDialog();
		// Requests are tagged with TAG so that onStop can cancel any still in flight.
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bound views and mTitle are used right after this call, so they must already exist
		// once super.onCreate returns.
		super.onCreate(savedInstanceState);
		mContext = this;
		order_id = getIntent().getStringExtra("order_id");

		// Both buttons route clicks through this activity to onClickListener. Their texts are set
		// later by initData.
		mConfirmBtn.setVisibility(View.VISIBLE);
		confirmBtn = (Button) mConfirmBtn.findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
		confirmBtn1 = (Button) mConfirmBtn.findViewById(R.id.confirm_btn1);
		confirmBtn1.setOnClickListener(this);

		// An optional "title" extra replaces the default title until initData sets its own.
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			mTitle.setText(title);
		}

	}

	/**
	 * 跳转到报价界面
	 * 
	 * @param action
	 *            报价按钮的需要传递过去的内容
	 */
	private void gotoBaojiaActivity(String action) {
		// Chooses the screen by the loaded action: "reopen" goes to reactivation, "reduce" to
		// lowering the price, anything else to the normal quote form. Request code 1 brings the
		// result back to onActivityResult.
		Intent intent;
		// 需要处理激活报价按钮的点击事件
		if (mQuoteDetailParser.entity.data.action.equals("reopen")) {
			intent = new Intent(this, JihuobaojiaActivity.class);
		} else if (mQuoteDetailParser.entity.data.action.equals("reduce")) {
			intent = new Intent(this, ReducePriceActivity.class);
		} else {
			intent = new Intent(this, BaojiaActivity.class);
		}
		intent.putExtra("transType", mQuoteDetailParser.entity.data.transType);
		intent
				.putExtra(
						"goods",
						mQuoteDetailParser.entity.data.name + "  "
								+ mQuoteDetailParser.entity.data.weight);
		intent.putExtra("weight", mQuoteDetailParser.entity.data.weight);

		// The order id passed on here is data.id, while agentOrderUrge posts data.order_id.
		intent.putExtra("order_id", mQuoteDetailParser.entity.data.id);
		intent.putExtra("distance", mQuoteDetailParser.entity.data.distance);
		intent.putExtra("QuoteRemark",
				mQuoteDetailParser.entity.data.QuoteRemark);
		intent.putExtra("debangsn", mQuoteDetailParser.entity.data.debangsn);
		intent.putExtra("action", action);
		// Price and unit price are passed only for an existing quote; a first quote gets empty
		// strings.
		if (!mQuoteDetailParser.entity.data.action.equals("quote")) {// 已报价
			intent.putExtra("price", mQuoteDetailParser.entity.data.price);
			intent
					.putExtra("unitPrice",
							mQuoteDetailParser.entity.data.unitPrice);
		} else {// 未报价
			intent.putExtra("price", "");
			intent.putExtra("unitPrice", "");
		}
		startActivityForResult(intent, 1);
	}

	/**
	 * Posts the loaded order_id to /order/urge. The server message is toasted for both "Y" and
	 * other statuses, and a parse failure is only logged.
	 */
	private void agentOrderUrge() {
		String url = UrlConstant.BASE_URL + "/order/urge";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, mParser.entity.msg);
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
				parmas.put("id",
						mQuoteDetailParser.entity.data.order_id);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.confirm_btn: // 报价。重新报价，激活报价，催单按钮
			if (!confirmBtn.getText().toString().equals("")) {
				// With action "reduce" the main button urges the order and also records an
				// analytics event; every other action opens the quote screen.
				if (mQuoteDetailParser.entity.data.action.equals("reduce")) {// 催单
					TongjiModel.addEvent(mContext,"待报价详情",1 ,"催单");
					agentOrderUrge();
				} else {
					gotoBaojiaActivity(
							mQuoteDetailParser.entity.data.action);
				}
			}
			break;
		case R.id.confirm_btn1:// 下调报价
			// The second button is made visible only for "reduce", so in practice it opens the
			// price-lowering screen.
			if(!confirmBtn1.getText().toString().equals("")){
				gotoBaojiaActivity(
						mQuoteDetailParser.entity.data.action);
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TongjiModel.onPause(mContext,"待报价详情");
		// Stopping the countdown removes its pending tick, so no timer runs while the screen is
		// not in front.
		if(mReduceTimeHander != null){
			mReduceTimeHander.stop();//待报价详情里面的 下调 倒计时停止
		}	
	}

	@Override
	public void onResume() {
		super.onResume();
		TongjiModel.onResume(mContext,"待报价详情");
		// Reloading on every resume refreshes the data after returning from a quote screen and
		// recreates the countdown when needed.
		getQuoteDetail();
	}

	
	/** 
	 *  下调 倒计时
	 */
	class ReduceTimeHander extends Handler{
		TextView mTextView;
		String mTime ;
		/**
		 * Null until start parses a numeric time; handleMessage runs only after start has queued a
		 * message, so it never sees null.
		 */
		Long seconds ;
		public ReduceTimeHander(TextView tx,String time){
			mTextView = tx;
			mTime = time;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// At 0 the display already reads expired and one more tick is queued. That tick makes
			// the count −1, writes the final text and stops rescheduling.
			seconds -=1; 
			if(seconds < 0){
				mTextView.setText("已失效");
			}else{
				UpdateRemainTimeText(mTextView, seconds);
				this.sendEmptyMessageDelayed(0, 1000);
			}
			
		}
		
		/**
		 * Formats the seconds as hours, minutes and seconds, each padded to two digits. For
		 * example, 3725 gives hour 1, minute 125/60 = 2 and second 5, so the text is " 01  :  02
		 * :  05 ". Hours over 99 are printed unpadded.
		 */
		private void UpdateRemainTimeText(TextView v, Long seconds){
			if(seconds <= 0){
				mTextView.setText("已失效");
			}else{
				String content = "";
				long hour = seconds / 3600;
				if (String.valueOf(hour).length() == 1) {
					content += (" 0" + hour + "  :  ");
				} else {
					content += (" " + hour + "  :  ");
				}
				long min = (seconds % 3600) / 60;

				if (String.valueOf(min).length() == 1) {
					content += ("0" + min + "  :  ");
				} else {
					content += (min + "  :  ");
				}
				long sec = seconds % 60;
				if (String.valueOf(sec).length() == 1) {
					content += ("0" + sec + " ");
				} else {
					content += (sec + " ");
				}
				v.setText(content);
			}
		}
		
		/**
		 * An empty or non-numeric expireTime shows the expired text without queuing any tick.
		 */
		public void start(){
			if(Constant.isEmpty(mTime)){
				mTextView.setText("已失效");
			}else if (Constant.isNumeric(mTime)){
				seconds  = Long.valueOf(mTime);
				
				UpdateRemainTimeText(mTextView, seconds);
				this.sendEmptyMessageDelayed(0, 1000);
			}else{
				mTextView.setText("已失效");
			}
		}
		
		/**
		 * Removes only pending messages with what 0, which is the only message this handler sends;
		 * the view keeps its last text.
		 */
		public void stop(){
			this.removeMessages(0);
		}
		
		
	}

}
