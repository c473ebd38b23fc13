/*
 * Edits an existing driver by reusing the AddDriverActivity form. The driver passed in the
 * "driverItem" extra fills the form, and the phone field is locked. Confirming posts the fields to
 * /driver/update behind a progress dialog. On success it toasts and finishes. If the server
 * rejects the update, it records a statistics event and toasts the server message. On a network
 * error it toasts a retry message. Requests are tagged with TAG and cancelled in onStop.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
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
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.entity.DriverInfoData;
import com.dramevik.truck.parser.DriverInfoJsonParser;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.Map;

public class ModifyDriverInfoActivity extends AddDriverActivity {
	private String TAG = "ModifyDriverInfoActivity";
	private Context mContext;
	private DriverInfoData mDriverItem;

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling by tag in onStop stops any pending response from toasting or calling finish
		// after the screen has gone.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("编辑司机");
		mContext = this;
		// The extra must hold a DriverInfoData, because setEditViewData and the request body
		// (mDriverItem.id) both read it.
		mDriverItem = (DriverInfoData) getIntent().getSerializableExtra("driverItem");
		setEditViewData(mDriverItem);
		setPhoneEditEnable(false);
	}

	@Override
	public void confirmBtnClicked() {
		String url = UrlConstant.BASE_URL + "/driver/update";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UtilsLog.i(TAG, "response:" + response);
				cancelProgressDialog();
				DriverInfoJsonParser mParser = new DriverInfoJsonParser();
				// A parser result of 1 means the response was parsed. Status "Y" means the server
				// accepted the update; any other status carries a message for the user.
				if (mParser.parser(response) == 1) {
					if (mParser.entity.status.equals("Y")) {
						ToastUtils.toast(mContext, "修改成功");
						finish();
					} else {
						TongjiModel.addEvent(mContext,"编辑司机", 9, mParser.entity.msg);
						ToastUtils.toast(mContext,mParser.entity.msg);
					}
				} else {
					// A parse failure is only logged, and the progress dialog has already been
					// dismissed above.
					Log.i(TAG,"解析错误");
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
				// Every error type gets the same retry toast, and the dialog is dismissed so the
				// form is usable again.
				ToastUtils.toast(mContext, "修改失败，请稍后重试");
				cancelProgressDialog();
			}
		}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				// The body starts from the parent's map and adds the form fields by position: 0
				// mobile, 1 name, 2 ID card, 3 plate prefix label, 4 rest of the plate.
				Map<String, String> parmas = super.getPostBodyData();
				parmas.put("mobile", ((EditText) getValueList().get(0)).getText().toString());
				parmas.put("id", mDriverItem.id);
				parmas.put("name", ((EditText) getValueList().get(1)).getText().toString());
				parmas.put("idCard", ((EditText) getValueList().get(2)).getText().toString());
				String pre = ((TextView) getValueList().get(3)).getText().toString();
				// The first three characters of the prefix label are dropped, so its text must be
				// at least three characters long. For example, a label "xyzQ" and input "12345"
				// give the plate "Q12345".
				parmas.put("plate", pre.substring(3, pre.length()) + ((EditText) getValueList().get(4)).getText().toString());
				// The car type is sent as the length key and the model key joined by "|", both
				// taken from the parent's fields.
				parmas.put("carType", carLenKey+"|"+carModelKey);
				return parmas;
			}
		};
		// The dialog is shown before the request is queued, and each callback path dismisses it.
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
		UtilsLog.i(TAG, "confirmBtnClicked ....");
	}
}
