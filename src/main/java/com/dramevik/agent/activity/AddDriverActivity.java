/*
 * Shows a form for registering a driver (phone, name, ID card, a plate split into province prefix
 * and number, truck length and truck type) and posts it to the driver/create endpoint. setRootView
 * builds one row per label into mValueList, and every other method reads the views by position in
 * that list. Typing an 11-digit phone number starts a driver/detail lookup. A hit fills the form,
 * may lock it, and inserts or updates the driver in the local DataHelper store. The confirm button
 * checks the fields in a fixed order before addDriver posts them; on success the returned driver
 * is saved locally and the screen closes.
 */
package com.dramevik.agent.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.dramevik.truck.entity.BaseKeyValue;
import com.dramevik.truck.entity.CarInfoEntity;
import com.dramevik.truck.entity.DriverInfoData;
import com.dramevik.truck.parser.DriverInfoJsonParser;
import com.dramevik.truck.tools.Tools;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ScreenInfo;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.TextViewWithIconFont;
import com.dramevik.truck.view.WithDelImgEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AddDriverActivity extends BaseActivity {

	/**
	 * Row labels, one row per entry. hintArray is indexed with the same i in addDriverInfoView, so
	 * both arrays must keep the same length.
	 */
	private String[] keyArray = { "司机手机", "司机姓名", "身份证号", "车牌号", "车长",
			"车型" };
	private String[] hintArray = { "请输入司机手机", "请输入司机姓名", "请输入身份证号",
			"请输入车牌号", "请选择车长", "请选择车型" };
	/**
	 * Seven entries from six rows: 0 phone, 1 name, 2 ID card, 3 province label, 4 plate number, 5
	 * length text, 6 type text. Row 3 contributes two views, so rows 4 and 5 land at entries 5 and
	 * 6.
	 */
	private ArrayList<View> mValueList;
	private Context mContext;
	public LayoutInflater lf;
	private CarInfoEntity mCarInfoEntity;
	private AlertDialog mTruckLenDialog;
	private GridView mTruckLenGridView;
	private AlertDialog mTruckTypeDialog;
	private GridView mTruckTypeGridView;
	private AlertDialog mChePaiDialog;
	private GridView mChePaiGridView;
	private String TAG = "AddDriverActivity";
	/**
	 * Keys picked in the length and type dialogs. An empty key blocks confirm, and on submit the
	 * two are joined into carType.
	 */
	public String carLenKey = "";
	public String carModelKey = "";
	/**
	 * Set by setEditViewData just before it writes the phone field, so the text-change callback
	 * that follows does not start another lookup. JudgePhoneNumber clears it.
	 */
	private boolean isSetText = false;
	/**
	 * While false, JudgePhoneNumber ignores every phone edit, so no lookup runs and nothing is
	 * unlocked.
	 */
	private boolean phoneEnable = true;
	private DataHelper database;
	private TextViewWithIconFont chaPaiTv;
	private TextView mRenzheng;
	private TextView mTitle;
	private String[] provinces = { "京", "津", "沪", "渝", "宁", "藏", "蒙", "新",
			"桂", "粤", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "苏", "浙", "赣",
			"鄂", "甘", "晋", "陕", "吉", "闽", "贵", "青", "川", "琼", "台" };
	/**
	 * Fixed-size list view over provinces. A grid position in the province dialog indexes straight
	 * into it.
	 */
	List<String> listStr = Arrays.asList(provinces);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Supplies the car_length and car_model lists that the picker dialogs and ImageAdapter
		// read.
		mCarInfoEntity = SharePerUtils.getCarInfo(AddDriverActivity.this);
		// Kept open for the activity's lifetime and closed in onDestroy; initDriverInfo writes
		// through it.
		database = new DataHelper(mContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		database.Close();
	}

	public void confirmBtnClicked() {
		UtilsLog.i(TAG, "confirmBtnClick ....");
		addDriver();
	}

	@Override
	public void onClickListener(int id) {

	}

	/**
	 * Posts the form to driver/create. The body is filled in getPostBodyData from the views as
	 * they stand when that method is called, not when the request is created.
	 */
	private void addDriver() {
		String url = UrlConstant.BASE_URL + "/driver/create";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 响应正常时的回调
				UtilsLog.i(TAG, "response:" + response);
				cancelProgressDialog();
				DriverInfoJsonParser mParser = new DriverInfoJsonParser();
				int result = mParser.parser(response);
				if (result == 1) {
					if (mParser.entity.status.equals("Y")) {
						// Uses its own short-lived DataHelper, closed before finish, instead of
						// the activity's database field. The driver is updated if the mobile
						// already exists and inserted otherwise.
						DataHelper dh = new DataHelper(mContext);
						if (dh.HaveUserInfo(mParser.entity.data.mobile))
							dh.UpdateUserInfo(mParser.entity.data);
						else
							dh.SaveUserInfo(mParser.entity.data);
						dh.Close();
						finish();
					} else {
						// A non-Y status records the server message with TongjiModel, shows it as
						// a toast, and leaves the form open for correction.
						TongjiModel.addEvent(mContext, "添加司机", 9,
								mParser.entity.msg);
						ToastUtils.toast(mContext, mParser.entity.msg);
					}
				} else {
					// A parse result other than 1 is only logged; the progress dialog has already
					// been dismissed above.
					Log.i(TAG, "解析错误");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Each error type is only logged and nothing is shown to the user. The progress
				// dialog is dismissed whatever the type.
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
		}, true){
			@Override
			public Map<String, String> getPostBodyData() {
				// Starts from the base class's map and adds the form fields to it.
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("mobile", ((EditText) mValueList.get(0)).getText().toString());
				parmas.put("name", ((EditText) mValueList.get(1)).getText().toString());
				parmas.put("idCard", ((EditText) mValueList.get(2)).getText().toString());
				String plate = ((TextView)mValueList.get(3)).getText().toString();
				// The label text has a three-character prefix cut off, leaving the province
				// character, which is joined to the number edit. Example: if the icon string is
				// one character, a label of icon + "  京" and an edit of "A12345" give "京A12345".
				parmas.put("plate", plate.substring(3, plate.length())+((EditText) mValueList.get(4)).getText().toString());
				UtilsLog.i(TAG, "车牌号============="+((TextView) mValueList.get(3)).getText().toString()+((EditText) mValueList.get(4)).getText().toString());
				// Example: length key "12" and type key "5" are sent as "12|5".
				parmas.put("carType", carLenKey + "|" + carModelKey);
				return parmas;
			}
		};
		// The progress dialog is shown before queuing; the success path and the error path each
		// cancel it.
		showProgressDialog();
		// Tagging with TAG lets onStop cancel this request.
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops pending requests tagged TAG, so their callbacks do not fill or close the form once
		// the activity has stopped.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

	/**
	 * Runs after every phone change. Exactly 11 characters starts a lookup unless the change came
	 * from setEditViewData. Any other length unlocks and wipes fields 1–6 through
	 * setEditEnable(true), so deleting one digit of a loaded number clears the rest of the form.
	 */
	public void JudgePhoneNumber(Editable s) {
		if (phoneEnable) {
			if (s.toString().length() == 11) {
				if (!isSetText)
					getDriverDetail(s.toString());
				isSetText = false;
			} else
				setEditEnable(true);
		}
	}

	/**
	 * Sends only the mobile number. A Y status fills the form through initDriverInfo; any other
	 * status leaves the form as typed, without a message.
	 */
	private void getDriverDetail(final String mobile) {
		String url = UrlConstant.BASE_URL + "/driver/detail";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST, url,
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 响应正常时的回调
				UtilsLog.i(TAG, "response:" + response);
				cancelProgressDialog();
				DriverInfoJsonParser mParser = new DriverInfoJsonParser();
				int result = mParser.parser(response);
				if (result == 1) {
					if (mParser.entity.status.equals("Y"))
						initDriverInfo(mParser.entity.data);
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
		}, true){
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("mobile", mobile);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	/**
	 * Passing false disables the phone view, greys its text and stops lookups. Passing true only
	 * resets the flag and does not re-enable or recolour the view.
	 */
	public void setPhoneEditEnable(boolean flag) {
		WithDelImgEditText phoneEdit = ((WithDelImgEditText) mValueList.get(0));
		if (!flag) {
			phoneEdit.setEnabled(flag);
			phoneEdit.setTextColor(getResources().getColor(R.color.hint_color));
		}
		phoneEnable = flag;
	}

	/**
	 * Toggles entries 1–6. The phone field and its watcher are not affected.
	 */
	private void setEditEnable(boolean flag) {
		EditText nameEdit = (EditText) mValueList.get(1);
		nameEdit.setEnabled(flag);
		EditText idCardEdit = (EditText) mValueList.get(2);
		idCardEdit.setEnabled(flag);
		TextView plateText = (TextView) mValueList.get(3);
		plateText.setEnabled(flag);
		EditText plateEdit = (EditText) mValueList.get(4);
		plateEdit.setEnabled(flag);
		TextView carLen = (TextView) mValueList.get(5);
		carLen.setEnabled(flag);
		TextView carModel = (TextView) mValueList.get(6);
		carModel.setEnabled(flag);
		// Unlocking also wipes the fields and the car keys, so data loaded for a previous number
		// does not carry over. Locking shows the certified hint instead.
		if (flag) {
			mRenzheng.setVisibility(View.GONE);
			nameEdit.setText("");
			idCardEdit.setText("");
			plateEdit.setText("");
			carLen.setText("");
			carModel.setText("");
			carLenKey = "";
			carModelKey = "";
		} else {
			mRenzheng.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes every entry, including the phone field, which re-enters JudgePhoneNumber; isSetText
	 * is raised first so that call does not fetch again.
	 */
	public void setEditViewData(DriverInfoData data) {
		isSetText = true;
		EditText phoneEdit = (EditText) mValueList.get(0);
		phoneEdit.setText(data.mobile);
		EditText nameEdit = (EditText) mValueList.get(1);
		nameEdit.setText(data.name);
		EditText idCardEdit = (EditText) mValueList.get(2);
		idCardEdit.setText(data.idCard);
		TextView plateText = (TextView) mValueList.get(3);
		EditText plateEdit = (EditText) mValueList.get(4);
		if (Constant.isEmpty(data.plate)) {
			plateText.setText(getString(R.string.jianpan)+"  "+"京");
			plateEdit.setText("");
		} else {
			// Splits the plate into its first character for the label and the rest for the edit.
			// Example: "京A12345" gives a label ending "京" and an edit holding "A12345".
			plateText.setText(getString(R.string.jianpan)+"  "+data.plate.charAt(0));
			plateEdit.setText(data.plate.subSequence(1, data.plate.length()));
		}
		TextView carLen = (TextView) mValueList.get(5);
		// The length gets the same "米" suffix the picker adds. The keys are copied too, so confirm
		// passes without reopening the pickers.
		carLen.setText(data.carLength.value + "米");
		TextView carModel = (TextView) mValueList.get(6);
		carModel.setText(data.carModel.value);
		carLenKey = data.carLength.key;
		carModelKey = data.carModel.key;
	}

	public void initDriverInfo(DriverInfoData data) {
		setEditViewData(data);
		EditText phoneEdit = (EditText) mValueList.get(0);
		// Only a status equal to this certified label locks the fields and shows the hint; any
		// other status leaves them editable.
		if(data.status.equals("福佑认证"))
			setEditEnable(false);
		// Reads the mobile back from the field setEditViewData just wrote, then inserts or updates
		// the local record keyed by that mobile.
		data.mobile = phoneEdit.getText().toString();
		if (database.HaveUserInfo(data.mobile)) {
			UtilsLog.i(TAG, "update:" + data.mobile);
			database.UpdateUserInfo(data);
		} else {
			database.SaveUserInfo(data);
			UtilsLog.i(TAG, "insert:" + data.mobile);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TongjiModel.onPause(mContext, "添加司机");
	}

	@Override
	public void onResume() {
		super.onResume();
		TongjiModel.onResume(mContext, "添加司机");
	}

	/**
	 * Builds the six rows and fills mValueList in the order listed at its field. Each row's
	 * listener gets the row index (3, 4 or 5), not the list index.
	 */
	protected void addDriverInfoView(LinearLayout mMainContent) {

		mValueList = new ArrayList<View>();
		for (int i = 0; i < keyArray.length; i++) {
			View cell = lf.inflate(R.layout.add_driver_cell_one, null);
			TextView textView = (TextView) cell.findViewById(R.id.key);
			// Reassigned on every row. Only the row 3 instance is set up and stored.
			chaPaiTv = (TextViewWithIconFont) cell.findViewById(R.id.che_paihao_if);
			textView.setText(keyArray[i]);
			WithDelImgEditText mValue = (WithDelImgEditText) cell
					.findViewById(R.id.value);
			TextView mValue2 = (TextView) cell.findViewById(R.id.value2);
			mValue.setHint(hintArray[i]);
			if (i == 0) {
				// Only the phone row gets numeric input and the watcher that drives lookups.
				mValue.setInputType(InputType.TYPE_CLASS_NUMBER);
				mValue.addTextChangedListener(mWatcher);
			}
			if (i == 3) {
				mValue2.setVisibility(View.INVISIBLE);
				chaPaiTv.setVisibility(View.VISIBLE);
				// Default province prefix, shown before any pick; submit relies on this label
				// format.
				chaPaiTv.setText(getString(R.string.jianpan)+"  "+"京");
				mValue.setVisibility(View.VISIBLE);
				mValue.setPadding(ScreenInfo.dip2px(this, 50), 0, ScreenInfo.dip2px(this, 10), 0);
				MyOnclickListener onclickListener2 = new MyOnclickListener(i);
				chaPaiTv.setOnClickListener(onclickListener2);
				mValueList.add(chaPaiTv);
			}
			if (i == 4 || i == 5) {
				mValue2.setVisibility(View.VISIBLE);
				MyOnclickListener onclickListener2 = new MyOnclickListener(i);
				mValue2.setOnClickListener(onclickListener2);
				if (i == 4)
					mValue2.setHint("请选择车长");
				else
					mValue2.setHint("请选择车型");
				mValue.setVisibility(View.INVISIBLE);
				mValueList.add(mValue2);
			} else {
				mValue2.setVisibility(View.INVISIBLE);
				mValue.setVisibility(View.VISIBLE);
				mValueList.add(mValue);
			}
			mMainContent.addView(cell);
		}
	}

	/**
	 * Only afterTextChanged does any work, handing the final text to JudgePhoneNumber.
	 */
	private TextWatcher mWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void afterTextChanged(Editable s) {

			JudgePhoneNumber(s);
		}
	};

	/**
	 * The confirm button is wired to mConfimClick, which checks the fields before any request is
	 * sent.
	 */
	protected void addConfirmButton(LinearLayout mMainContent) {
		View btn = lf.inflate(R.layout.confirm_btn2, null);
		Button mButton = (Button) btn.findViewById(R.id.confirm_btn);
		mButton.setOnClickListener(mConfimClick);
		mButton.setText("确定");
		mMainContent.addView(btn);
	}

	public void addSearchView(LinearLayout mMainContent) {

	}

	private void addHintInfoView(LinearLayout mMainContent, LayoutInflater lf) {
		mRenzheng = (TextView) lf.inflate(R.layout.renzheng_textview, null);
		String hint = "该司机已认证，如需修改请拨打400-0000-000";
		SpannableString spanText = new SpannableString(hint);
		// Colours the text from the first "400" to the end, and the clickable span below covers
		// the same range.
		spanText.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.my_blue_color)), hint.indexOf("400"), spanText.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ClickableSpan clickSpan = new NoLineClickSpan("400-0000-000");
		spanText.setSpan(clickSpan, hint.indexOf("400"), spanText.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		// ClickableSpan receives taps only with LinkMovementMethod set; the transparent highlight
		// hides the press background.
		mRenzheng.setMovementMethod(LinkMovementMethod.getInstance());
		mRenzheng.setHighlightColor(android.graphics.Color.TRANSPARENT);
		mRenzheng.setText(spanText);
		mMainContent.addView(mRenzheng);
	}

	/**
	 * Draws the number in the paint's link colour without an underline. A tap records a
	 * TongjiModel event and opens the dialer with the number.
	 */
	private class NoLineClickSpan extends ClickableSpan {

		public NoLineClickSpan(String text) {
			super();
		}

		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			TongjiModel.addEvent(mContext, "司机详情", 1,
					"拨打客服电话");
			Constant.GotoDialPage(mContext,"400-0000-000");
		}
	}

	/**
	 * lf must be assigned before the add* helpers inflate with it. addHintInfoView creates
	 * mRenzheng, which setEditEnable dereferences, and the add order sets the on-screen order.
	 */
	@Override
	public void setRootView() {
		super.setRootView();
		lf = LayoutInflater.from(this);
		View view = lf.inflate(R.layout.add_driver, null);
		initTitleAndBackView(view);

		LinearLayout mMainContent = (LinearLayout) view
				.findViewById(R.id.main_content);
		addSearchView(mMainContent);
		addDriverInfoView(mMainContent);
		addHintInfoView(mMainContent, lf);
		addConfirmButton(mMainContent);
		setContentView(view);
	}

	/**
	 * The first failing check shows a toast and stops. The phone must be numeric, start with "1"
	 * and have at least 11 characters. The province label is not checked because it always holds a
	 * value, and length and type are checked by key, not by displayed text.
	 */
	private View.OnClickListener mConfimClick = new View.OnClickListener() {

		public void onClick(View v) {
			UtilsLog.i(TAG, "onClick .....");
			EditText phoneEdit = (EditText) mValueList.get(0);
			if (phoneEdit.getText().toString().equals("")) {
				ToastUtils.toast(mContext, "手机号不能为空");
			} else if (Tools.isNumeric(phoneEdit.getText().toString()) && phoneEdit.getText().toString().startsWith("1")) {
				if(phoneEdit.getText().toString().length()<11){
					ToastUtils.toast(mContext, "号码长度不正确");
				}else{
					EditText nameEdit = (EditText) mValueList.get(1);
					if (nameEdit.getText().toString().length() == 0) {
						ToastUtils.toast(mContext, "司机姓名不能为空");
					} else {
						EditText idCardEdit = (EditText) mValueList.get(2);
						if (idCardEdit.getText().toString().length() == 0) {
							ToastUtils.toast(mContext, "身份证号不能为空");
						} else {
							EditText plateEdit = (EditText) mValueList.get(4);
							if (plateEdit.getText().toString().length() == 0) {
								ToastUtils.toast(mContext, "车牌号不能为空");
							} else {
								if (carLenKey.length() == 0) {
									ToastUtils.toast(mContext, "请选择车长");
								} else if (carModelKey.length() == 0) {
									ToastUtils.toast(mContext, "请选择车型");
								} else {
									confirmBtnClicked();
								}
							}
						}
					}
				}
			}else{
				ToastUtils.toast(mContext, "号码格式不正确");
			}
		}
	};
	
	/**
	 * index is the row number from addDriverInfoView: 3 province, 4 length, 5 type. Each dialog is
	 * built on first click, stored on the activity and reused afterwards.
	 */
	private class MyOnclickListener implements View.OnClickListener {
        
        int index;
        
        public MyOnclickListener(int num) {
            index = num;
        }
        
        public void onClick(View v) {
        	if(index==3){
        		if (mChePaiDialog == null) {
        			AlertDialog.Builder adb = new AlertDialog.Builder(mContext,
        					AlertDialog.THEME_HOLO_LIGHT);
        			adb.setTitle("请选择车牌号");
        			View mChePaiView = LayoutInflater.from(mContext).inflate(
        					R.layout.gallery_view, null);
        			mChePaiGridView = (GridView) mChePaiView
        					.findViewById(R.id.mygridview);
        			// The transparent selector removes the grid's default press highlight.
        			mChePaiGridView.setSelector(new ColorDrawable(0));
        			mChePaiGridView.setAdapter(new ItemAdapter(mContext,
        					listStr));
        			mChePaiGridView.setOnItemClickListener(mGridItemListener);
        			// Five columns; the 32 provinces fill 7 rows, the last one holding 2.
        			mChePaiGridView.setNumColumns(5);
        			adb.setView(mChePaiView);
        			mChePaiDialog = adb.create();
        			mChePaiDialog.setCanceledOnTouchOutside(true);
        		}
        		mChePaiDialog.show();
            }else if (index == 4) {
				if (mTruckLenDialog == null) {
					AlertDialog.Builder adb = new AlertDialog.Builder(mContext,
							AlertDialog.THEME_HOLO_LIGHT);
					adb.setTitle("请选择车长");
					View mTruckLenView = LayoutInflater.from(mContext).inflate(
							R.layout.gallery_view, null);
					mTruckLenGridView = (GridView) mTruckLenView
							.findViewById(R.id.mygridview);
					mTruckLenGridView.setSelector(new ColorDrawable(0));
					mTruckLenGridView.setAdapter(new ImageAdapter(mContext,
							mCarInfoEntity.data.car_length));
					mTruckLenGridView.setOnItemClickListener(mGridItemListener);
					adb.setView(mTruckLenView);
					mTruckLenDialog = adb.create();
					mTruckLenDialog.setCanceledOnTouchOutside(true);
				}
				mTruckLenDialog.show();
				// Hides the keyboard once the length dialog is up; the type branch does the same,
				// the province branch does not.
				hideInput();
			} else if (index == 5) {
				if (mTruckTypeDialog == null) {
					AlertDialog.Builder adb = new AlertDialog.Builder(mContext,
							AlertDialog.THEME_HOLO_LIGHT);
					adb.setTitle("请选择车型");
					View mTruckView = LayoutInflater.from(mContext).inflate(
							R.layout.gallery_view, null);

					mTruckTypeGridView = (GridView) mTruckView
							.findViewById(R.id.mygridview);
					mTruckTypeGridView.setSelector(new ColorDrawable(0));
					mTruckTypeGridView.setAdapter(new ImageAdapter(mContext,
							mCarInfoEntity.data.car_model));
					mTruckTypeGridView
							.setOnItemClickListener(mGridItemListener);
					adb.setView(mTruckView);
					mTruckTypeDialog = adb.create();
					mTruckTypeDialog.setCanceledOnTouchOutside(true);
				}
				mTruckTypeDialog.show();
				hideInput();
			}
		}

		/**
		 * Shared by all three grids. It tells them apart by comparing the parent with the stored
		 * grid fields, and position indexes the same list that grid's adapter shows.
		 */
		private AdapterView.OnItemClickListener mGridItemListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GridView mGridView = (GridView) parent;
				if (mGridView == mTruckLenGridView) {
					TextView textview = (TextView) mValueList.get(5);
					textview.setText(mCarInfoEntity.data.car_length
							.get(position).value + "米");
					mValueList.get(5).setTag(
							mCarInfoEntity.data.car_length.get(position).key);
					mTruckLenDialog.dismiss();
					// Storing the key is what satisfies the carLenKey check in mConfimClick.
					carLenKey = mCarInfoEntity.data.car_length
							.get(position).key;
				} else if (mGridView == mTruckTypeGridView) {
					TextView textview = (TextView) mValueList.get(6);
					textview.setText(mCarInfoEntity.data.car_model
							.get(position).value);
					textview.setTag(mCarInfoEntity.data.car_model
							.get(position).key);
					mTruckTypeDialog.dismiss();
					carModelKey = mCarInfoEntity.data.car_model
							.get(position).key;
				}else if (mGridView == mChePaiGridView) {
					TextView textview = (TextView) mValueList.get(3);
					// The province pick stores no key, because submit reads the province straight
					// from this label text.
					textview.setText(getString(R.string.jianpan)+"  "+listStr.get(position));
					mChePaiDialog.dismiss();
				}
			}
		};
	}

	/**
	 * Asks the input method service to hide the soft keyboard for the window of the currently
	 * focused view.
	 */
	public void hideInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Lists car_length or car_model entries. The constructor assigns the activity's mContext
	 * field, because the adapter has none of its own. getItem returns the position, not the entry.
	 */
	public class ImageAdapter extends BaseAdapter {

		private List<BaseKeyValue> mArrayData;

		public ImageAdapter(Context c, List<BaseKeyValue> arrayData) {
			mContext = c;
			mArrayData = arrayData;
		}

		public int getCount() {
			return mArrayData.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (convertView == null) {
				view = new TextView(mContext);
				view.setTextSize(16);
				view.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			// "米" is added only when the list is the same object as car_length, matching the text
			// the length picker writes.
			if (mArrayData == mCarInfoEntity.data.car_length) {
				view.setText(mArrayData.get(position).value + "米");
			} else {
				view.setText(mArrayData.get(position).value);
			}
			return view;
		}

	}

	/**
	 * Lists the province strings. Like ImageAdapter, it writes the activity's mContext and returns
	 * positions from getItem.
	 */
	public class ItemAdapter extends BaseAdapter {

		private List<String> mArrayData;

		public ItemAdapter(Context c, List<String> arrayData) {
			mContext = c;
			mArrayData = arrayData;
		}

		public int getCount() {
			return mArrayData.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (convertView == null) {
				view = new TextView(mContext);
				view.setTextSize(16);
				view.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			view.setText(mArrayData.get(position));
			return view;
		}

	}

	/**
	 * Sets the title text and makes the back area visible; tapping it calls onBackPressed.
	 */
	private void initTitleAndBackView(View view) {
		mTitle = (TextView) view.findViewById(R.id.title);
		mTitle.setText("添加司机");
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

	/**
	 * Returns the live list, in the order listed at its field.
	 */
	public ArrayList<View> getValueList() {
		return mValueList;
	}

	/**
	 * mTitle exists only after setRootView has run initTitleAndBackView.
	 */
	@Override
	public void setTitle(String string) {
		mTitle.setText(string);
	}
}
