/*
 * Shows one order's details as a fixed list of labelled rows, loads them from the server and
 * drives the order's next step: arranging a driver, entering the delivery verification code,
 * applying for withdrawal, rating or reporting a problem. setRootView builds one view per label in
 * KeyText. Each detail response is flattened by addValueToArray into mValueList, whose index i
 * pairs with KeyText[i] and mViewList[i], and initData then fills, restyles or hides those rows.
 * getOrderDetail runs on every onResume and again after a verified code or a withdrawal, so
 * initData must repaint rows that the previous load left hidden. Requests are tagged with TAG and
 * cancelled together in onStop.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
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
import com.dramevik.truck.entity.ConfigEntity;
import com.dramevik.truck.parser.OrderDetailJsonParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.DailogUtils;
import com.dramevik.truck.util.DailogUtils.NetWorkResponse;
import com.dramevik.truck.util.NetWorkUtils;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ScreenInfo;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.InputPasswordDialog;
import com.dramevik.truck.view.InputPasswordDialog.CompleteListener;
import com.dramevik.truck.view.MyGridView;
import com.dramevik.truck.view.TextViewWithIconFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailActivity extends BaseActivity{
	/**
	 * Used as the log tag and also as the request tag under which onStop cancels this screen's
	 * network calls.
	 */
	private String TAG = "OrderDetailActivity";
	
	/**
	 * Row labels in display order; each label's index is the shared index into mViewList and
	 * mValueList. Six labels (提款信息, 司机信息, 司机账户信息, 装卸货信息, 发货信息, 运费信息) become section headers. Some
	 * labels repeat (到账金额, 财务处理日期, 备用电话), so label checks in initData treat both copies alike. The
	 * last label is the only row built with the grid cell layout.
	 */
	private String[] KeyText = new String[] {"运单状态","当前位置","提款信息","可提金额","福佑付款日期","到账金额","财务处理日期","到账金额","财务处理日期","司机信息","司机","车牌号","身份证号",
			"司机账户信息","持卡人姓名","银行卡号","卡类型","开户银行","催款提醒","装卸货信息","装货人","备用电话","装货地址","卸货人","备用电话","卸货地址","发货信息","发货货主","装货时间",
			"卸货时间","货物信息","车辆要求","运费信息","运费总额","报价说明","支付方式","发票","回单","备注"};
	
	/**
	 * Display strings for the current load, rebuilt by addValueToArray, with the placeholder
	 * "group_name" at each section-header index.
	 */
	private ArrayList<String> mValueList;
	/**
	 * One view per KeyText entry in the same order; header entries are bare TextViews and the rest
	 * are inflated cell layouts.
	 */
	private ArrayList<View> mViewList;
	
	@BindView(id=R.id.danhao)
	private TextView mDanhao;

	@BindView(id=R.id.place)
	private TextView mPlace;

	@BindView(id=R.id.place1)
	private TextView mPlace1;

	@BindView(id=R.id.order_time)
	private TextView mOrderTime;
	
	@BindView(id=R.id.confirm)
	private LinearLayout mConfirmLayout;
	
	/**
	 * Taps on this button are handled in onClickListener under R.id.confirm_btn.
	 */
	@BindView(click=true,id=R.id.confirm_btn)
	private Button mConfirmBtn;
	
	@BindView(id=R.id.bottom_layout)
	private LinearLayout mBottomLayout;

	@BindView(id=R.id.bottom_left_layout)
	RelativeLayout mBottomLeft;
	
	@BindView(id=R.id.bottom_right_layout)
	RelativeLayout mBottomRight;
	
	private ScrollView mScrollView;
	private Button mRight;
	private TextView hintTextView;
	/**
	 * Tag grid inside the last row (备注), filled from the order's tag field in initData.
	 */
	private MyGridView mGridView;
	private Context mContext;
	
	private void initTitleAndBackView(View view){
		TextView titleTv = (TextView) view.findViewById(R.id.title);
		titleTv.setText("运单详情");
		RelativeLayout mBackView = (RelativeLayout) view.findViewById(R.id.back_view);
		mBackView.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mRight = (Button) view.findViewById(R.id.right);
		mRight.setBackgroundResource(R.drawable.btn_1);
		mRight.setTextColor(Color.WHITE);
		// The action is chosen at click time from the latest parsed order: status 15 opens the
		// rating screen and any other status opens problem feedback with type 2. Before the first
		// detail response the parser is null and the click does nothing.
		mRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOrderDetailParser!=null){
					if(mOrderDetailParser.entity.data.orderStatus.equals("15")){
						Intent intent = new Intent(mContext,EvaluateAct.class);
						intent.putExtra("order_detail", "1");
						intent.putExtra("order_id", order_id);
						startActivity(intent);
					}else {
						Intent intent = new Intent(mContext, FeedBackAct.class);//跳转到问题反馈界面
						intent.putExtra("type", 2);
						intent.putExtra("order_id", order_id);
						startActivity(intent);
					}
				}
			}
		});
	}
	@Override
	public void setRootView() {
		super.setRootView();
		// Every row is built once here; later loads only change the text and visibility of these
		// same views.
		LayoutInflater lf = LayoutInflater.from(this);
		View view = lf.inflate(R.layout.order_detail, null);
		mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
		initTitleAndBackView(view);
		LinearLayout mMainContent = (LinearLayout) view.findViewById(R.id.main_content);
		mViewList = new ArrayList<View>();
		for(int i = 0;i < KeyText.length;i++){
			View cell;
			// Only the last row uses the grid cell layout; every other row starts from the
			// single-value cell.
			if(i == KeyText.length - 1){
				cell = lf.inflate(R.layout.order_detail_cell_two, null);
				mGridView = (MyGridView) cell.findViewById(R.id.gridview);
				mGridView.setFocusable(false);
			}else {
				cell = lf.inflate(R.layout.order_detail_cell_one, null);
			}
			// Section labels replace the inflated cell with a plain pink TextView. These rows then
			// have no key, value or icon children, and initData's row loop skips them.
			if(KeyText[i].equals("司机信息") || 
					KeyText[i].equals("司机账户信息") ||
					KeyText[i].equals("装卸货信息") ||
					KeyText[i].equals("发货信息") ||
					KeyText[i].equals("运费信息") ||
					KeyText[i].equals("提款信息")){
				TextView textView = new TextView(this);
				textView.setTextColor(this.getResources().getColor(R.color.my_pink_color));
				textView.setTextSize(14);
				textView.setPadding(ScreenInfo.dip2px(this, 10), ScreenInfo.dip2px(this, 10), 0, ScreenInfo.dip2px(this, 10));
				textView.setText(KeyText[i]);
				cell = textView;
			}else if(KeyText[i].equals("当前位置") || KeyText[i].equals("司机") || KeyText[i].equals("装货人") || KeyText[i].equals("卸货人")
					|| KeyText[i].equals("发货货主")){
				// Person rows keep their icon, which initData wires to dialling the number. Every
				// person row except 当前位置 shows its value in bold black.
				TextView key = (TextView) cell.findViewById(R.id.key);
				key.setText(KeyText[i]);
				if(!KeyText[i].equals("当前位置")){
			        TextView value = (TextView) cell.findViewById(R.id.value);
			        value.setTextColor(this.getResources().getColor(R.color.my_black_color));
			        value.setTypeface(Typeface.DEFAULT_BOLD);
				}
			}else {
				// The last row keeps its grid cell unchanged; every other ordinary row hides the
				// icon and the right divider.
				if(i == KeyText.length - 1){
					TextView key = (TextView) cell.findViewById(R.id.key);
					key.setText(KeyText[i]);
				}else{
			        TextView key = (TextView) cell.findViewById(R.id.key);
			        key.setText(KeyText[i]);
			        TextViewWithIconFont image = (TextViewWithIconFont) cell.findViewById(R.id.image);
			        image.setVisibility(View.GONE);
			        TextView line = (TextView) cell.findViewById(R.id.right_line);
			        line.setVisibility(View.GONE);
				}
			}
			mViewList.add(cell);
			mMainContent.addView(cell);
		}
		
		// A hint line below all rows, filled from notifyArrange by initData.
		hintTextView = new TextView(this);
		hintTextView.setTextSize(14);
		hintTextView.setPadding(ScreenInfo.dip2px(this, 10), ScreenInfo.dip2px(this, 10), 0, ScreenInfo.dip2px(this, 10));
		hintTextView.setTextColor(this.getResources().getColor(R.color.my_black_color));
		mMainContent.addView(hintTextView);

		setContentView(view);
	}
	
	private void addValueToArray(OrderDetailJsonParser mParser){
		// Adds exactly one string per KeyText entry, so any change here must mirror KeyText. An
		// extra or missing add shifts every later value onto the wrong label.
		mValueList = new ArrayList<String>();
		mValueList.add(mParser.entity.data.orderStatus);
		mValueList.add(mParser.entity.data.driverLastLocate);
		mValueList.add("group_name");
		// The withdrawable amount is filled only for finished orders (status 15) with a non-empty
		// needPayPrice. A nonzero receipt deposit goes on a second line, e.g. needPayPrice 1000
		// and needBackPrice 200 give "1000\n(回单押金200元,收回后可提)".
		if(!Constant.isEmpty(mParser.entity.data.needPayPrice) && mParser.entity.data.orderStatus.equals("15")){
			if(!Constant.isEmpty(mParser.entity.data.needBackPrice) && !mParser.entity.data.needBackPrice.equals("0")){
				mValueList.add(mParser.entity.data.needPayPrice + "\n" + "(回单押金"+mParser.entity.data.needBackPrice+"元,收回后可提)");
			}else {
				mValueList.add(mParser.entity.data.needPayPrice);
			}
		}else {
			mValueList.add("");
		}
		if(!Constant.isEmpty(mParser.entity.data.billDate)){
			mValueList.add("  " + mParser.entity.data.billDate);
		}else{
			mValueList.add("");
		}
		// Takes at most two payment-history entries of type 1, 2 or 3, in list order; each adds
		// its price and payTime for one 到账金额/财务处理日期 row pair. Entries of other types are skipped.
		int payCount = 0;
		for(int i = 0;i < mParser.entity.data.payHistory.size();i++){
			if(mParser.entity.data.payHistory.get(i).type.equals("1") || mParser.entity.data.payHistory.get(i).type.equals("2")){
				mValueList.add(mParser.entity.data.payHistory.get(i).price);
				mValueList.add(mParser.entity.data.payHistory.get(i).payTime);
				payCount++;
			}else if (mParser.entity.data.payHistory.get(i).type.equals("3")) {
				mValueList.add(mParser.entity.data.payHistory.get(i).price);
				mValueList.add(mParser.entity.data.payHistory.get(i).payTime);
				payCount++;
			}
			if(payCount == 2){
				break;
			}
		}
		// Pads to four slots so later indices stay aligned. For example, one matching payment
		// gives price, time, "", "" for the four payment rows, and initData then hides the two
		// empty rows.
		if(payCount == 0){
			mValueList.add("");
			mValueList.add("");
			mValueList.add("");
			mValueList.add("");
		}else if(payCount == 1){
			mValueList.add("");
			mValueList.add("");
		}
		mValueList.add("group_name");
		// Person values are the name, four spaces, then the mobile; initData takes the last 11
		// characters of this string as the number to dial.
		mValueList.add(mParser.entity.data.driverName + "    " + mParser.entity.data.driverMobile);
		mValueList.add(mParser.entity.data.driverPlate);
		mValueList.add(mParser.entity.data.driverIdCard);
		mValueList.add("group_name");
		mValueList.add(mParser.entity.data.driverName);
		mValueList.add(mParser.entity.data.driverBankCard);
		mValueList.add(mParser.entity.data.driverBank);
		mValueList.add(mParser.entity.data.driverDepositBank);
		mValueList.add(mParser.entity.data.driverUrgeTime);
		
		mValueList.add("group_name");
		mValueList.add(mParser.entity.data.senderName + "    " + mParser.entity.data.senderMobile);
		mValueList.add(mParser.entity.data.senderMobile2);
		mValueList.add(mParser.entity.data.startAddress);
		mValueList.add(mParser.entity.data.receiverName + "    " + mParser.entity.data.receiverMobile);
		mValueList.add(mParser.entity.data.receiverMobile2);
		mValueList.add(mParser.entity.data.endAddress);
		mValueList.add("group_name");
		mValueList.add(mParser.entity.data.customerName + "    " + mParser.entity.data.customerMobile);
		mValueList.add(mParser.entity.data.loadTime);
		mValueList.add(mParser.entity.data.arrivalTime);
		mValueList.add(mParser.entity.data.name + "    " + mParser.entity.data.weight + "    " + mParser.entity.data.volume);
		// A present occupyLength is appended as the length the load takes, e.g. carLength 9.6 and
		// occupyLength 4 give "…9.6米    占用4米".
		if(Constant.isEmpty(mParser.entity.data.occupyLength)){
			mValueList.add(mParser.entity.data.carModel +"    " + mParser.entity.data.carLength + "米");
		}else {
			mValueList.add(mParser.entity.data.carModel +"    " + mParser.entity.data.carLength + "米"+"    占用" + mParser.entity.data.occupyLength + "米");
		}
		mValueList.add("group_name");
		mValueList.add(mParser.entity.data.price);
		mValueList.add(mParser.entity.data.priceRemark);
		mValueList.add(mParser.entity.data.payType);
		mValueList.add(mParser.entity.data.invoice);
		mValueList.add(mParser.entity.data.receipt);
		// remark is the last entry, which initData treats as the tag-and-remark row.
		mValueList.add(mParser.entity.data.remark);
	}
	
	/**
	 * Hides the current-location row and the whole driver and driver-account sections for orders
	 * still waiting for a driver (status 10). initData's row loop only ever hides rows, so these
	 * stay hidden until the next load makes every row visible again.
	 */
	private void hideDriverCellNotArrayDriver(){
		for(int i = 0;i < mViewList.size();i++){
			if(KeyText[i].equals("当前位置") ||
					KeyText[i].equals("司机信息") ||
					KeyText[i].equals("司机") ||
					KeyText[i].equals("车牌号") ||
					KeyText[i].equals("身份证号") ||
					KeyText[i].equals("司机账户信息") ||
					KeyText[i].equals("持卡人姓名") ||
					KeyText[i].equals("银行卡号") ||
					KeyText[i].equals("卡类型") ||
					KeyText[i].equals("开户银行") ||
					KeyText[i].equals("催款提醒") ){
				mViewList.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Every row is first made visible again, so that rows hidden by an earlier load come back. The
	 * row loop runs after the status branches. For status "15" with extraStatus "1", it turns
	 * the confirm bar back on as "申请提款", undoing the GONE set above.
	 */
	private void initData(OrderDetailJsonParser mParser){
		// Must run first, because the row loop below reads mValueList by the same index as
		// mViewList.
		addValueToArray(mParser);
		for(int i = 0;i < mViewList.size();i++){
			mViewList.get(i).setVisibility(View.VISIBLE);
		}
		mDanhao.setText("单号：  " + mParser.entity.data.ordersn);
		mPlace1.setText("全程" + mParser.entity.data.distance + "公里");
		// An empty notifyArrange clears the hint, so text from an earlier load does not remain.
		if(TextUtils.isEmpty(mParser.entity.data.notifyArrange)){
			hintTextView.setText("");
		}else {
			hintTextView.setText("温馨提示:" + mParser.entity.data.notifyArrange);
		}
		// Each status sets the time label, the right title button and the confirm bar. A status
		// other than 0, 10, 11 or 15 leaves all three as the last load set them.
		if(mParser.entity.data.orderStatus.equals("10")){//10-待安排司机
			mOrderTime.setText("下单时间:  " + mParser.entity.data.confirmTime);
			mRight.setVisibility(View.GONE);
			mConfirmLayout.setVisibility(View.VISIBLE);
			Button btn1 = (Button) mConfirmLayout.findViewById(R.id.confirm_btn);
			btn1.setText("安排司机");
			// The urge hint under the button is shown only when notifyArrangeUrge is non-empty.
			if(!TextUtils.isEmpty(mParser.entity.data.notifyArrangeUrge)){
				TextView textview = (TextView) mConfirmLayout.findViewById(R.id.hint_text);
				textview.setVisibility(View.VISIBLE);
				textview.setText("温馨提示：" + mParser.entity.data.notifyArrangeUrge);
			}
			hideDriverCellNotArrayDriver();
		}else if (mParser.entity.data.orderStatus.equals("11")) {//11-运输中
			mOrderTime.setText("下单时间:  " + mParser.entity.data.confirmTime);
			mRight.setVisibility(View.VISIBLE);
			mRight.setText("问题反馈");
			Button btn1 = (Button) mConfirmLayout.findViewById(R.id.confirm_btn);
			btn1.setText("货已送达，输入验证码");
			mConfirmLayout.setVisibility(View.VISIBLE);
			TextView textview = (TextView) mConfirmLayout.findViewById(R.id.hint_text);
			textview.setVisibility(View.VISIBLE);
			textview.setText("货送达后可联系装(卸)货人获取卸货验证码");
		}else if(mParser.entity.data.orderStatus.equals("15")){//15-已完成
			mOrderTime.setText("完成时间:  " + mParser.entity.data.confirmTime);
			mRight.setVisibility(View.VISIBLE);
			mRight.setText("评价货主");
			mConfirmLayout.setVisibility(View.GONE);
		}else if(mParser.entity.data.orderStatus.equals("0")){//0-已取消
			mRight.setVisibility(View.VISIBLE);
			mRight.setText("问题反馈");
			mConfirmLayout.setVisibility(View.GONE);
		}
		mPlace.setText(mParser.entity.data.from + "－" + mParser.entity.data.to);
		if(mParser.entity.data.vip.equals("1")){
			mBottomLeft.setVisibility(View.VISIBLE);
		}else {
			mBottomLeft.setVisibility(View.GONE);
		}
		// The red-packet badge shows only for a non-empty gift other than "0", e.g. gift 20 gives
		// "红包20元".
		if(!Constant.isEmpty(mParser.entity.data.gift)){
			if(!mParser.entity.data.gift.equals("0")){
				mBottomRight.setVisibility(View.VISIBLE);
				TextView textView = (TextView) mBottomRight.findViewById(R.id.hongbao_text);
				textView.setText("红包" + mParser.entity.data.gift + "元");
			}else {
				mBottomRight.setVisibility(View.GONE);
			}
		}else {
			mBottomRight.setVisibility(View.GONE);
		}
		// The bottom bar is hidden only when both the VIP badge and the red-packet badge are
		// hidden.
		if(mBottomLeft.getVisibility() == View.GONE && mBottomRight.getVisibility() == View.GONE){
			mBottomLayout.setVisibility(View.GONE);
		}else {
			mBottomLayout.setVisibility(View.VISIBLE);
		}
		// Only rows whose view is a RelativeLayout are filled. Header TextViews fail that check,
		// and "group_name" values are skipped as well; the remaining rows are handled by label.
		for(int i = 0;i < mViewList.size();i++){
			View view = mViewList.get(i);
			if(view instanceof RelativeLayout){
				TextView value = (TextView) view.findViewById(R.id.value);
				TextViewWithIconFont image = (TextViewWithIconFont) view.findViewById(R.id.image);
				if(!mValueList.get(i).equals("group_name")){
				// Shows transType as white text on the badge drawable in the icon slot, next to
				// the model and length string.
				if(KeyText[i].equals("车辆要求")){
					image.setBackgroundResource(R.drawable.zhengche);
					image.setVisibility(View.VISIBLE);
					image.setText(mParser.entity.data.transType);
					image.setTextSize(14);
					image.setTextColor(Color.WHITE);
					value.setText(mValueList.get(i));
				}else if (KeyText[i].equals("运单状态")) {//运单状态，0.已取消；10.待安排司机；11.运输中；15.已完成
					UtilsLog.i(TAG, "mParser.entity.data.orderStatus:"+mParser.entity.data.orderStatus);
					if(mParser.entity.data.orderStatus.equals("10")){
						value.setText("待安排司机");
					}else if (mParser.entity.data.orderStatus.equals("11")) {
						value.setText("运输中");
					}else if (mParser.entity.data.orderStatus.equals("15")) {
						// For a finished order, extraStatus picks the label: 1 can withdraw, 2
						// withdrawing, 3 settled, 4 receipt not yet returned, and any other value
						// plain finished.
						if(mParser.entity.data.extraStatus.equals("1")){
							value.setText("可提款");
							mConfirmLayout.setVisibility(View.VISIBLE);
							Button btn1 = (Button) mConfirmLayout.findViewById(R.id.confirm_btn);
							btn1.setText("申请提款");
							mConfirmLayout.findViewById(R.id.hint_text).setVisibility(View.GONE);
						}else if (mParser.entity.data.extraStatus.equals("2")) {
							value.setText("提款中");
						}else if (mParser.entity.data.extraStatus.equals("3")) {
							value.setText("已结算");
						}else if (mParser.entity.data.extraStatus.equals("4")) {
							value.setText("回单暂未收回");
						}else {
							value.setText("已完成");
						}
					}else if (mParser.entity.data.orderStatus.equals("0")) {
						value.setText("已取消");
					}
				}else if (KeyText[i].equals("当前位置")) {
					image.setText(this.getString(R.string.icon4));
					// A driverLocate that is non-empty and not "0" means location is on, and both
					// the value and the icon open the map. Otherwise the value becomes a blue link
					// that asks the driver to turn location on.
					if(!TextUtils.isEmpty(mParser.entity.data.driverLocate) && !mParser.entity.data.driverLocate.equals("0")){
						image.setVisibility(View.VISIBLE);
						value.setText("司机已开启定位");
						value.setOnClickListener(mGetMapListener);
						image.setOnClickListener(mGetMapListener);
					}else {
						image.setVisibility(View.GONE);
						value.setText("开启定位通知");
						value.setTextColor(this.getResources().getColor(R.color.my_blue_color));
						value.setOnClickListener(mGetLocListener);
						value.setBackgroundResource(R.drawable.tab);
					}
				}else if (KeyText[i].equals("报价总额") || KeyText[i].equals("运费总额") || KeyText[i].equals("可提金额") || KeyText[i].equals("到账金额")) {
					// Money rows get a yen prefix. An empty amount hides the row. For 可提金额 with no
					// payment history, the 提款信息 header just before it is hidden too, so an
					// unfinished order with no payments loses that whole heading.
					value.setText("¥" + mValueList.get(i));
					value.setTextColor(this.getResources().getColor(R.color.my_pink_color));
	                value.setTypeface(Typeface.DEFAULT_BOLD);
					if(mValueList.get(i).equals("")){
						view.setVisibility(View.GONE);
						if(KeyText[i].equals("可提金额") && mParser.entity.data.payHistory.size() == 0){
							mViewList.get(i - 1).setVisibility(View.GONE);
						}
					}
				}else {
					// The last index is the 备注 row. Tags split on "|" or "," each become one grid
					// cell, e.g. "a|b,c" gives three cells. With no tags, the row is hidden when
					// remark is empty.
					if(i == mValueList.size() - 1){
						UtilsLog.i(TAG, "tag:" + mParser.entity.data.tag.length());
						if(!Constant.isEmpty(mParser.entity.data.tag)){
							String[] tags = mParser.entity.data.tag.replace("|",",").split(",");
							UtilsLog.i(TAG, "tags.length:"+tags.length);
							if(tags.length > 0){
								ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
								for(int k = 0;k < tags.length;k++){
									HashMap<String, Object> map = new HashMap<String, Object>();
									map.put("text", tags[k]);
									lstImageItem.add(map);
								}
								UtilsLog.i(TAG, "lstImageItem.size:"+lstImageItem.size());
								SimpleAdapter myAdapter=new SimpleAdapter(this,lstImageItem,// 数据来源 
								            R.layout.order_detail_btn,
								            new String[] {"text"},
								            new int[] {R.id.text});
								mGridView.setAdapter(myAdapter); 
								 // 去掉GridView上的selector   
								mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
							    value.setText(mValueList.get(i));
							}
						}else if (mParser.entity.data.remark.equals("")) {
							view.setVisibility(View.GONE);
						}else {
							value.setText(mValueList.get(i));
						}
					}else {
						// Generic rows: an empty value hides the row, and an empty card-holder
						// name also hides the 司机账户信息 header just before it.
						if(mValueList.get(i).equals("")){
							view.setVisibility(View.GONE);
							if(KeyText[i].equals("持卡人姓名")){
								mViewList.get(i - 1).setVisibility(View.GONE);
							}
						}else {
							value.setText(mValueList.get(i));
							// The 司机 value always holds the four spaces, so it is never empty. A
							// missing driverName is caught here instead, hiding the row and the
							// 司机信息 header.
							if(KeyText[i].equals("司机") && Constant.isEmpty(mParser.entity.data.driverName)){
								view.setVisibility(View.GONE);
								mViewList.get(i - 1).setVisibility(View.GONE);
							}
							// With driverUrgeTime set, 催款提醒 reads as "司机<time>前催过您付款". Without it,
							// the holder row, its header and the card, bank and reminder rows are
							// all hidden.
							if(!Constant.isEmpty(mParser.entity.data.driverUrgeTime)){
								if(KeyText[i].equals("催款提醒")){
										value.setText("司机"+mValueList.get(i)+"前催过您付款");
								}
							}else{
								if(KeyText[i].equals("持卡人姓名")){
									view.setVisibility(View.GONE);
									mViewList.get(i - 1).setVisibility(View.GONE);
								}else if(KeyText[i].equals("银行卡号") ||
										KeyText[i].equals("卡类型") ||
										KeyText[i].equals("开户银行") ||
										KeyText[i].equals("催款提醒") ){
									view.setVisibility(View.GONE);
								}
							}
						}
						
					}
				}
				// The payment-date row is shown pink and bold on both key and value.
				if(KeyText[i].equals("福佑付款日期")){
	                value.setTextColor(this.getResources().getColor(R.color.my_pink_color));
	                value.setTypeface(Typeface.DEFAULT_BOLD);
	                TextView key = (TextView) view.findViewById(R.id.key);
	                key.setTextColor(this.getResources().getColor(R.color.my_pink_color));
	                key.setTypeface(Typeface.DEFAULT_BOLD);
				}
				// The row icon dials the last 11 characters of the name-and-mobile value. Values
				// shorter than 11 characters get no dial action.
				if(KeyText[i].equals("司机") || KeyText[i].equals("装货人") || KeyText[i].equals("卸货人") || KeyText[i].equals("发货货主")){
					String text = mValueList.get(i);
					if(!Constant.isEmpty(text) && text.length() >= 11){
						image.setOnClickListener(new MyOnclickListerner(text.substring(text.length() - 11,text.length())));
					}
				}
				}
			}
		}
	}

    private OnClickListener mGetMapListener = new OnClickListener(){
        /**
                                                如有司机位置，则点击进入跳转到独立的地图界面
        */
        @Override
        public void onClick(View v) {
                NetWorkUtils.getMap(OrderDetailActivity.this,order_id, 2);
         }
    };
    /*司机开启定位通知 */
    private OnClickListener mGetLocListener = new OnClickListener() {  
        @Override
        public void onClick(View v) {
            // Reads driverMobile from the latest parse. This listener is only attached by
            // initData, so a parse exists when it fires.
            NetWorkUtils.requestLoaction(mOrderDetailParser.entity.data.driverMobile,mContext);
        }  
    };
	/**
	 * Replaced on every detail response before parsing, even when parsing then fails; null until
	 * the first response arrives.
	 */
	OrderDetailJsonParser mOrderDetailParser;
	/**
	 * Set in onCreate and sent with both the detail and the verify-code requests; also passed as
	 * "order_id" to screens opened from here.
	 */
	private String order_id = "";
	private void getOrderDetail(){
		String url = UrlConstant.BASE_URL + "/order/detail";
		// Shows a progress dialog before queuing; both the success and the error listener close
		// it.
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:"+response);
						cancelProgressDialog();
		                mOrderDetailParser = new OrderDetailJsonParser();
						// Only a parse result of 1 with status "Y" repaints the screen. Any other
						// status toasts the server message, and a parse failure is only logged, so
						// the rows from the previous load stay on screen.
						int result = mOrderDetailParser.parser(response);
						if(result == 1){
							if(mOrderDetailParser.entity.status.equals("Y")){
								initData(mOrderDetailParser);
							}else {
								ToastUtils.toast(mContext, mOrderDetailParser.entity.msg);
							}
						}else {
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
				},true) {
	        	
	        	@Override  
	            public Map<String, String> getPostBodyData() {  
	                // Starts from the base class's body parameters and adds order_id.
	                Map<String, String> parmas = super.getPostBodyData();
	                parmas.put("order_id", order_id);
	                UtilsLog.i(TAG, "order_id:"+order_id);
	                return parmas;  
	            }
	        };
	    //添加到请求队列
	    showProgressDialog();  
	    MyApplication.getInstance().addRequest(stringRequest, TAG);
	}
	
	/*停止请求*/
    @Override  
    protected void onStop() {  
        super.onStop();  
        // Cancels every request queued under TAG, which covers both the detail and the verify-code
        // calls.
        MyApplication.getInstance().cancelAllRequests(TAG);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The order id arrives in the "id" extra; a missing extra leaves order_id null.
		order_id = getIntent().getStringExtra("id");
	}
    
    /**
     * Code last entered in the dialog, read when confirmCode builds its request body.
     */
    String verifyCode;
    private void confirmCode(){
		String url = UrlConstant.BASE_URL + "/order/verifyCode";
		// The body holds only order_id and code, built in a new map rather than from the base
		// parameters. A "Y" status reloads the order; any other status reopens the code dialog
		// with its error flag set and toasts the server message.
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						cancelProgressDialog();
						UtilsLog.i(TAG, "order/resendCode:" + response);
						SimpleJsonParser mParser = new SimpleJsonParser();
						int result = mParser.parser(response);
						if(result == 1){
							if(mParser.entity.status.equals("Y")){
								getOrderDetail();
							}else {
								showInputPasswordDialog(true);
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						}else {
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
				},true) {
	        	
	        	@Override  
	            public Map<String, String> getPostBodyData() {  
	                Map<String, String> parmas = new HashMap<String, String>();  
	                parmas.put("order_id", order_id);
	                parmas.put("code", verifyCode);
	                return parmas;  
	            }
	        };
	    //添加到请求队列
	    showProgressDialog();  
	    MyApplication.getInstance().addRequest(stringRequest, TAG);
	}
    
    InputPasswordDialog mDialog;
    private void showInputPasswordDialog(boolean showErrorMsg){
    	// A new dialog is built on every call. The hint reads payType from the loaded order, so an
    	// order must have been parsed before this runs.
    	mDialog = new InputPasswordDialog(this);
    	mDialog.setOrderId(order_id);
    	String hintText;
		// A freight-collect order finishes as soon as the code is entered. Otherwise the hint
		// gives the wait before withdrawal: 3 days when no config is stored, agent_days when it is
		// not "0" (e.g. "5" gives "输入验证码后，5日后可申请提款；…"), and immediate withdrawal when it is "0".
		if(mOrderDetailParser.entity.data.payType.contains("运费到付")){
			hintText = "输入验证码以完成本单";
		}else {
	    	ConfigEntity mConfigEntity = SharePerUtils.getConfigData(this);
	    	if(mConfigEntity == null){
	    		hintText = "输入验证码后，3日后可申请提款；(推荐司机使用福佑收款输入可立即申请提款)";
	    	}else {
	    		if(!mConfigEntity.data.agent_days.equals("0")){
	    			hintText = "输入验证码后，" + mConfigEntity.data.agent_days + "日后可申请提款；(推荐司机使用福佑收款输入可立即申请提款)";
	    		}else {
	    			hintText = "输入验证码后可立即申请提款";
	    		}
	    	}
		}
		mDialog.setHintText(hintText);
    	mDialog.showErrorMsg(showErrorMsg);
    	// Entering a code stores it in verifyCode and then sends it through confirmCode.
    	mDialog.setFinishListener(new CompleteListener() {	
			@Override
			public void onClick(String code) {
				verifyCode = code;
				confirmCode();
			}
		});
    	
    	mDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Waits 300 ms on a background thread, then hides the soft keyboard using the
				// bottom bar's window token.
				Thread t = new Thread(){
					public void run(){
						super.run();
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(mBottomLayout.getWindowToken(), 0);
					}
				};
				t.start();
			}
		});
    	mDialog.show();
    }
    
    @Override
    public void onClickListener(int id) {
    	UtilsLog.i(TAG, "onClickListener ...");
    	// Acts on the same status values that set the confirm button's text in initData: status 10
    	// opens driver arrangement, status 11 asks for the code, and status 15 with extraStatus 1
    	// opens the withdrawal dialog.
    	switch (id) {
    	case R.id.confirm_btn:
    		if(mOrderDetailParser.entity.data != null){
        		if(mOrderDetailParser.entity.data.orderStatus.equals("10")){//安排司机
    				TongjiModel.addEvent(mContext, "运单详情",1, "安排司机");
        			Intent intent = new Intent(mContext,ArrayDriverActivity.class);
                	intent.putExtra("order_id", order_id);
                	startActivity(intent);
        		}else if (mOrderDetailParser.entity.data.orderStatus.equals("11")) {//运输中输入验证码
    				TongjiModel.addEvent(mContext, "运单详情",1, "输入验证码");
        			showInputPasswordDialog(false);
				}else if (mOrderDetailParser.entity.data.orderStatus.equals("15") 
						&& mOrderDetailParser.entity.data.extraStatus.equals("1")) {
	                	// The withdrawal dialog receives billDate and needPayPrice; its response
	                	// callback reloads the order so the new withdrawal state is shown.
	                	DailogUtils.showJiRongDialog(mContext,mOrderDetailParser.entity.data.billDate, mOrderDetailParser.entity.data.needPayPrice, order_id, new NetWorkResponse() {
							@Override
							public void onResopnse(String reponse) {
								getOrderDetail();
							}
						});
				}
        	}
			break;
		default:
			break;
		}
    }
    
	/**
	 * 拨打电话
	 */
	private class MyOnclickListerner implements OnClickListener {
		/**
		 * The 11-character number cut from a person row's value.
		 */
		private String phone;

		public MyOnclickListerner(String num) {
			phone = num;
		}

		@Override
		public void onClick(View v) {
			Constant.GotoDialPage(mContext, phone);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the TongjiModel.onResume call in onResume, using the same page name.
		TongjiModel.onPause(mContext,"运单详情");
	}

	@Override
	public void onResume() {
		super.onResume();
		TongjiModel.onResume(mContext,"运单详情");
		// The order is reloaded on every resume, so returning from any screen opened here shows
		// fresh data.
		getOrderDetail();
	}
}
