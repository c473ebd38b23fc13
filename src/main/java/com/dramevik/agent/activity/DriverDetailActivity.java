/*
 * Shows one driver's record as a column of label and value rows, and lets the user edit it, delete
 * it or ask the driver to turn on location sharing. onCreate reads the driver's mobile and id from
 * the launching intent, and setRootView builds one empty row per label in keyArray. Every onResume
 * posts both values to the detail endpoint, and initData spreads the reply across those rows by
 * index. The detail, delete and locate requests share the same pattern, and all three are queued
 * under TAG so onStop can cancel them together.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dramevik.agent.sqlite.DataHelper;
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.entity.DriverInfoData;
import com.dramevik.truck.parser.DriverInfoJsonParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NetWorkUtils;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.util.WithParmasClickListener;
import com.dramevik.truck.view.TextViewWithIconFont;

import java.util.ArrayList;
import java.util.Map;

/*
 * 司机详情
 */
public class DriverDetailActivity extends BaseActivity {

	/**
	 * The shared confirm button, relabelled as a red delete button; its tap goes to
	 * onClickListener, which asks for confirmation before calling delDriverInfo.
	 */
	Button mConfirm;
	private TextView hintTextView;
	private String TAG = "DriverDetailActivity";
	private Context mContext;
	private String mobile;
	/**
	 * Title-bar edit icon; initRightButton hides it for the one status that also shows the hint
	 * text.
	 */
	TextViewWithIconFont mRight;
	/**
	 * Holds one inflated row per keyArray entry, at the same index, so initData can find row i's
	 * value view.
	 */
	private ArrayList<View> mValueList;
	/**
	 * Order matters: row 0 is the mobile row that carries the location icon, row 1 the name row
	 * that carries the status badge, and initData must add its eleven values in exactly this
	 * order.
	 */
	private String[] keyArray = { "司机手机", "司机姓名", "身份证号", "持卡人姓名", "卡号",
			"卡类型", "开户银行", "车牌号", "车长", "车型", "常跑路线" };
	/**
	 * Taken from the "id" intent extra and posted by both the detail and the delete requests.
	 */
	private String driver_id;
	/**
	 * Extra key under which the loaded record is handed to ModifyDriverInfoActivity.
	 */
	public  static String IntentKey = "driverItem";
	/**
	 * Stays null until initData runs on the first successful detail reply.
	 */
	private DriverInfoData mDriverInfoData;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void setRootView() {
		super.setRootView();
		LayoutInflater lf = LayoutInflater.from(this);
		View view = lf.inflate(R.layout.driver_detail, null);
		initTitleAndBackView(view);
		hintTextView = (TextView)view.findViewById(R.id.hint_text1);
		initHintText(hintTextView);
		LinearLayout mMainContent = (LinearLayout) view.findViewById(R.id.main_content);
		mValueList = new ArrayList<View>();
		for (int i = 0; i < keyArray.length; i++) {
			View cell = lf.inflate(R.layout.order_detail_cell_one, null);
			TextView key = (TextView) cell.findViewById(R.id.key);
			key.setText(keyArray[i]);
			TextViewWithIconFont image = (TextViewWithIconFont)cell.findViewById(R.id.image);
			// Rows 0 and 1 keep their icon for initData to fill in. The others use INVISIBLE
			// rather than GONE, so the icon still takes up its space in the row.
			if((i == 1)||(i == 0)) {
				
			} else {
				image.setVisibility(View.INVISIBLE);
			}
			TextView line = (TextView) cell.findViewById(R.id.right_line);
			line.setVisibility(View.INVISIBLE);
			mValueList.add(cell);
			mMainContent.addView(cell);
		}
		View btn = lf.inflate(R.layout.confirm_btn, null);
		mConfirm = (Button) btn.findViewById(R.id.confirm_btn);
		mConfirm.setBackgroundResource(R.drawable.login_btn2);
		mConfirm.setText("删除");
		mConfirm.setTextColor(Color.parseColor("#e4002b"));
		mConfirm.setOnClickListener(this);
		mMainContent.addView(btn);
		setContentView(view);
	}
	
	/**
	 * Colours the hint from the first "400" to its end and makes that tail tappable. For example,
	 * with the text here the span starts at indexOf("400") and runs to length().
	 */
	private void initHintText(TextView view) {
		String hint =  "该司机已认证，如需修改请拨打400-0000-000";
		SpannableString spanText = new SpannableString(hint);
		spanText.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.my_blue_color)), 
				hint.indexOf("400"), 
				spanText.length(), 
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ClickableSpan clickSpan = new NoLineClickSpan("400-0000-000");
		spanText.setSpan(clickSpan,  hint.indexOf("400"), spanText.length(), 
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// A ClickableSpan only receives taps when the TextView has LinkMovementMethod. A
		// transparent highlight stops the tapped span from flashing a selection colour.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setHighlightColor(android.graphics.Color.TRANSPARENT);
		view.setText(spanText);
	}
	
	/**
	 * Clickable span that logs a statistics event and opens the dial page for the hotline, drawn
	 * without an underline.
	 */
	private class NoLineClickSpan extends ClickableSpan {

		public NoLineClickSpan(String text) {

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Skips super so the text keeps the paint's link colour but loses the default
			// underline.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			TongjiModel.addEvent(mContext, "司机详情", 1, "拨打客服电话");
			Constant.GotoDialPage(mContext, "400-0000-000");//点击后跳转到拨打电话页面
		}
	}

	/**
	 * Builds the values in keyArray order, then walks the rows. A row whose value is null or empty
	 * is set GONE. Any other row is made visible and gets its value, and rows 0 and 1 also get
	 * their icons set up here.
	 */
	private void initData(DriverInfoData data) {
		mDriverInfoData = data;
		ArrayList<String> valueData = new ArrayList<String>();
		valueData.add(data.mobile);
		valueData.add(data.name);
		valueData.add(data.idCard);
		// The cardholder row repeats the driver's name only when a card number exists. Otherwise
		// it gets "" and is hidden below.
		if (Constant.isEmpty(data.bankCard)) {
			valueData.add("");
		} else {
			valueData.add(data.name);
		}
		valueData.add(data.bankCard);
		valueData.add(data.bank);
		valueData.add(data.depositBank);
		valueData.add(data.plate);
		// A length of "4.2" becomes "4.2米". Even an empty length yields "米", so this row never
		// hides.
		valueData.add(data.carLength.value + "米");
		valueData.add(data.carModel.value);
		// Turns the route "A|B" into two lines, "A" and "B".
		valueData.add(data.route.replace("|", "\n"));
		for (int i = 0; i < keyArray.length; i++) {
			TextView value = (TextView) mValueList.get(i).findViewById(R.id.value);
			if (TextUtils.isEmpty(valueData.get(i))) {
				mValueList.get(i).setVisibility(View.GONE);
			} else {
				mValueList.get(i).setVisibility(View.VISIBLE);
				TextViewWithIconFont image = (TextViewWithIconFont)mValueList.get(i).findViewById(R.id.image);
				if(i==0){
					// A locate value of "1" shows the icon glyph. Any other value shows a text
					// button asking for location notification.
					if(data.locate.equals("1")){//已开通通知
						image.setText(getString(R.string.icon4));		
					}else{
						image.setText("开启定位通知");
						image.setBackgroundResource(R.drawable.tab);						
					}
					//事件
					image.setOnClickListener(new WithParmasClickListener(Integer.valueOf(data.locate)) {
						
						@Override
						public void onClick(int id) {
							if(id == 1){
								TongjiModel.addEvent(mContext, "司机详情", 1,  "查看司机地图定位");
								NetWorkUtils.getMap(DriverDetailActivity.this,driver_id,1);
							}else{
								alertDialog("向司机发送开启定位通知?",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0, int arg1) {
												TongjiModel.addEvent(mContext, "司机详情", 1,  "开启定位通知");
												sendApplyLocationData();
											}
										}, true);								
							}
						}
					});
				}			
				if(i==1){//认证状态
					
					UtilsLog.i(TAG, "mDriverItem.status:"+data.status);
					if (data.status != null) {
						// The badge shows only for this exact status string. Other values and null
						// remove the icon.
						if (data.status.equals("福佑认证")) {
							image.setVisibility(View.VISIBLE);
							image.setBackgroundResource(R.drawable.btn_renzheng);
							image.setText("");
							image.setTextColor(Color.WHITE);
						} else {
							image.setVisibility(View.GONE);
						}
					} else {
						image.setVisibility(View.GONE);
					}
					// Runs only when row 1 is visible, that is when the name is non-empty.
					// Otherwise the edit icon and the hint keep their earlier visibility.
					initRightButton(data.status);
				}
				value.setText(valueData.get(i));
			}
		}
	}
	
	/**
	 * The edit icon and the hint are always opposite: matching status shows the hint, any other
	 * status, null included, shows the icon.
	 */
	private void initRightButton(String status) {
		if ("福佑认证".equals(status)) {
			mRight.setVisibility(View.GONE);
			hintTextView.setVisibility(View.VISIBLE);
		}else {
			mRight.setVisibility(View.VISIBLE);
			hintTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Both extras are read once. Later requests post these fields as they are.
		mobile = getIntent().getStringExtra("mobile");
		driver_id = getIntent().getStringExtra("id");
	}

	private void initTitleAndBackView(View view) {
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText("司机详情");
		mRight = (TextViewWithIconFont) view.findViewById(R.id.right2);
		mRight.setText(getString(R.string.icon9));
		mRight.setTextSize(20);
		mRight.setVisibility(View.VISIBLE);
		mRight.setOnClickListener(this);
		RelativeLayout mBackView = (RelativeLayout) view.findViewById(R.id.back_view);
		mBackView.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();		
			}
		});
	}
	
	/**
	 * Posts the driver's mobile to the locate endpoint. The success toast appears only when the
	 * reply parses and its status is "Y"; otherwise the server's msg is toasted.
	 */
	private void sendApplyLocationData() {
		String url = UrlConstant.BASE_URL + "/driver/locate";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						// A return value of 1 means the reply parsed. A parse failure is only
						// logged, with no message to the user.
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, "发送成功");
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
						// Errors are only logged by type. The progress dialog is closed whatever
						// the type.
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
				// Starts from the base class's body map and adds this request's own field.
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("mobile", mobile);
				return parmas;
			}
		};
		// The dialog is shown before queueing, and each listener path closes it.
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	/**
	 * Posts the driver id to the delete endpoint after the user confirms.
	 */
	private void delDriverInfo() {
		String url = UrlConstant.BASE_URL + "/driver/delete";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, "成功删除司机信息");
								// Once the server confirms, the local record keyed by mobile is
								// removed and the screen closes. On a failed or unparsed reply
								// both are kept.
								DataHelper db = new DataHelper(mContext);
								db.DelUserInfo(mobile);
								db.Close();
								finish();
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
				parmas.put("id", driver_id);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	/**
	 * Posts both id and mobile. A "Y" reply refreshes every row and mDriverInfoData through
	 * initData.
	 */
	private void getDriverDetail() {
		String url = UrlConstant.BASE_URL + "/driver/detail";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(
				mContext, Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						DriverInfoJsonParser mParser = new DriverInfoJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								initData(mParser.entity.data);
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
				parmas.put("id", driver_id);
				parmas.put("mobile", mobile);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Requests were queued with TAG, and the same tag is passed here. This cancels any that
		// are still pending when the screen is hidden.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.confirm_btn:
			// The deletion only starts from the dialog's confirm callback.
			alertDialog("确定要删除司机?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					delDriverInfo();
				}
			}, true);
			break;
		case R.id.right2:
			Intent intent = new Intent(DriverDetailActivity.this,ModifyDriverInfoActivity.class);
			// Passes the last loaded record. It is null if no detail reply has arrived yet.
			intent.putExtra(IntentKey, mDriverInfoData);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with the onResume call under the same page name.
		TongjiModel.onPause(mContext,"司机详情");
	}

	@Override
	public void onResume() {
		super.onResume();
		TongjiModel.onResume(mContext,"司机详情");	
		// Reloads on every resume, including the return from the edit screen, so the rows show the
		// latest saved values.
		getDriverDetail();
	}
	
}
