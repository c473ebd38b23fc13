/*
 * The submit click shows the progress dialog and queues a POST to /common/feedback under TAG. The
 * body is the typed text plus two values taken from the starting intent, an int "type" and an
 * "order_id" string. A "Y" status shows a toast and closes the screen. Any other status shows the
 * server's message and keeps the text for another try.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request.Method;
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

import java.util.Map;

/**
 * 问题反馈: sends the agent's text with the starter's type and order_id.
 */
public class FeedBackAct extends BaseActivity {
	private static final String TAG = "FeedBackAct";
	@BindView(id = R.id.feedback_et)
	private EditText mContent;
	@BindView(click = true, id = R.id.commit_feedback_bt)
	private View mCommit;
	private Context mContext;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_feedback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setTitle("问题反馈");
		ShowBackView();
	}

	private void sendFeedback() {
		String url = UrlConstant.BASE_URL + "/common/feedback";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "common/feedback:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						if (mParser.parser(response) == 1) {
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, "反馈成功");
								finish();
							} else {
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							UtilsLog.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						UtilsLog.i(TAG, error.getClass().getName());
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				Map<String, String> parmas = super.getPostBodyData();
				// The int extra defaults to 0 when absent and is sent as its decimal string; for
				// example, 2 becomes "2".
				parmas.put("type", "" + getIntent().getIntExtra("type", 0));
				// getStringExtra gives null when the starter sends no order_id, so the map then
				// holds null for that key.
				parmas.put("order_id", getIntent().getStringExtra("order_id"));
				// The text is read when the body is built, so whatever is typed at that moment is
				// sent, including an empty string.
				parmas.put("content", mContent.getText().toString());
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	public void onClickListener(int id) {
		if (id == R.id.commit_feedback_bt) {
			sendFeedback();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen cancels a pending feedback request by TAG, so its callbacks do not
		// run.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
