/*
 * A click on the apply button shows the progress dialog and queues a POST to /user/apply under
 * TAG. The reply closes the dialog and shows the server's message. The screen finishes only when
 * the status is "Y". Leaving the screen cancels a pending request.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请加入: sends the applicant's phone, name, company and city; the phone comes from the "phone" extra when given.
 */
public class ApplyJoinAct extends BaseActivity {

	@BindView(id = R.id.phonehao_et)
	private EditText mPhoneEdit;
	@BindView(id = R.id.usernamee_et)
	private EditText mNameEdit;
	@BindView(id = R.id.input_text)
	private EditText mCompanyEdit;
	@BindView(id = R.id.id_city)
	private EditText mCityEdit;
	@BindView(id = R.id.apply_join_bt, click = true)
	private Button mApplyBtn;
	/**
	 * Serves both as the log tag and as the request tag that onStop cancels by.
	 */
	private String TAG = "ApplyJoinAct";
	private Context mContext;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_apply_join);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitle("申请加入");
		ShowBackView();
		// getStringExtra returns null when the extra is absent, which leaves the phone field
		// empty.
		mPhoneEdit.setText(getIntent().getStringExtra("phone"));
	}

	private void applyJoin() {
		String url = UrlConstant.BASE_URL + "/user/apply";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						// parser returns 1 when the reply parsed. The message is shown for any
						// status, but only "Y" closes the screen; otherwise the form stays for
						// another try.
						if (mParser.parser(response) == 1) {
							ToastUtils.toast(mContext, mParser.entity.msg);
							if (mParser.entity.status.equals("Y")) {
								finish();
							}
						} else {
							UtilsLog.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only logs the error class and closes the dialog; no
						// toast is shown and the form keeps its input.
						UtilsLog.i(TAG, error.getClass().getName());
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				// Starts from a fresh map rather than super.getPostBodyData(), so only these four
				// fields go into the body.
				Map<String, String> parmas = new HashMap<String, String>();
				parmas.put("mobile", mPhoneEdit.getText().toString());
				parmas.put("name", mNameEdit.getText().toString());
				parmas.put("company", mCompanyEdit.getText().toString());
				parmas.put("city", mCityEdit.getText().toString());
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onClickListener(int id) {
		if (id == R.id.apply_join_bt) {
			applyJoin();
		}
	}

	protected void onStop() {
		super.onStop();
		// Cancelling by TAG drops a pending apply request, so neither of its callbacks runs after
		// the screen stops.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
