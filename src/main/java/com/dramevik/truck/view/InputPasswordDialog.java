/*
 * Dialog for entering a six-digit numeric code. Each keystroke swaps an image that shows how many
 * digits are typed. On the sixth digit the dialog closes, and half a second later it passes the
 * code to the CompleteListener. A resend link posts the order id to the resendCode endpoint and,
 * on success, runs a countdown driven by Handler messages. The link's view tag holds the remaining
 * count, and "60" means idle. Requests carry TAG, so a new resend or onStop cancels any that are
 * still pending. Callers must set the order id and finish listener before use.
 */
package com.dramevik.truck.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.HashMap;
import java.util.Map;

public class InputPasswordDialog extends Dialog {
	private EditText mPassEdit;
	private ImageView mPassImg;
	private ImageView mCloseImg;
	private TextView mInputError;
	private TextView mReSendMsg;
	private BaseActivity mContext;
	private TextView mHintText;
	private String TAG = "InputPasswordDialog";
	/**
	 * Indexed by the number of digits typed, so its seven entries cover lengths 0 through 6.
	 */
	private int[] mImageIds = {
			R.drawable.input_verification_code_0,
			R.drawable.input_verification_code_1,
			R.drawable.input_verification_code_2,
			R.drawable.input_verification_code_3,
			R.drawable.input_verification_code_4,
			R.drawable.input_verification_code_5,
			R.drawable.input_verification_code_6,
	};
	private String order_id;

	public interface CompleteListener {
		void onClick(String pass);
	}

	/**
	 * Receives the typed code from Handler message 1. It must be set through setFinishListener
	 * before the sixth digit is entered.
	 */
	CompleteListener mFinishListener;

	private View.OnClickListener mPassImgListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Tapping the digit image requests the soft keyboard for mPassEdit.
			imm.showSoftInput(mPassEdit, InputMethodManager.SHOW_IMPLICIT);
		}
	};
	/**
	 * Message 0 is one countdown tick and message 1 delivers the finished code.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Trace: a click sets the tag to "59"; the first tick shows "(60)" and stores
				// "58", and each later tick follows one second after the last. The tick that reads
				// "1" shows "(2)" and stores "0". The next tick resets the text, turns it green
				// and stores "60", so clicks work again.
				String count = (String) mReSendMsg.getTag();
				int num = Integer.valueOf(count);
				if (num > 0) {
					mReSendMsg.setText("重新发送(" + (num + 1) + ")");
					mReSendMsg.setTag("" + (num - 1));
					mHander.sendEmptyMessageDelayed(0, 1000);
				} else {
					mReSendMsg.setText("重新发送");
					mReSendMsg.setTextColor(mContext.getResources().getColor(R.color.my_green_color));
					mReSendMsg.setTag("60");
				}
			} else if (msg.what == 1) {
				// Posted by afterTextChanged 500 ms after the sixth digit; the text is read when
				// the message is delivered.
				mFinishListener.onClick(mPassEdit.getText().toString());
			}
		}
	};
	private View.OnClickListener mReSenderListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the idle tag "60" starts a resend. Setting "59" right away blocks further
			// clicks until the countdown ends or a failure resets the tag to "60".
			String count = (String) mReSendMsg.getTag();
			if (TextUtils.isDigitsOnly(count)) {
				if (count.equals("60")) {
					mReSendMsg.setTag("59");
					mReSendMsg.setTextColor(mContext.getResources().getColor(R.color.my_gray3_color));
					reSendCode();
				}
			}
		}
	};
	private View.OnClickListener mCloseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Uses the full field length; lengths of 7 or more leave the image unchanged.
			int len = mPassEdit.getText().toString().length();
			if (len >= 0 && len < 7) {
				mPassImg.setBackgroundResource(mImageIds[len]);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires exactly at six digits. It dismisses first and hands the code over through
			// message 1 after 500 ms rather than directly.
			if (mPassEdit.getText().toString().length() == 6) {
				dismiss();
				mHander.sendEmptyMessageDelayed(1, 500);
			}
		}
	};
	DialogInterface.OnShowListener mOnShowListener = new DialogInterface.OnShowListener() {

		@Override
		public void onShow(DialogInterface dialog) {
			Log.i(TAG, "onShow ....");
			// Waits 500 ms without blocking the UI thread, then forces the soft keyboard up for
			// mPassEdit on the UI thread.
			mPassEdit.postDelayed(new Runnable() {
				public void run() {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mPassEdit, InputMethodManager.SHOW_FORCED);
				}
			}, 500);
		}
	};

	public InputPasswordDialog(BaseActivity context) {
		// Uses the mycustomprogressdlg theme by default.
		this(context, R.style.mycustomprogressdlg);
	}

	public InputPasswordDialog(BaseActivity context, int theme) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.input_password_view);
		mPassEdit = (EditText) findViewById(R.id.pass_edit);
		// Number input type limits the keyboard to digits.
		mPassEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		mPassEdit.addTextChangedListener(mTextWatcher);
		// The show listener forces the keyboard up half a second after the dialog appears.
		setOnShowListener(mOnShowListener);
		mPassImg = (ImageView) findViewById(R.id.pass_img);
		mPassImg.setOnClickListener(mPassImgListener);
		mCloseImg = (ImageView) findViewById(R.id.close_img);
		mCloseImg.setOnClickListener(mCloseListener);
		mReSendMsg = (TextView) findViewById(R.id.re_send);
		mReSendMsg.setOnClickListener(mReSenderListener);
		mInputError = (TextView) findViewById(R.id.input_error);
		mHintText = (TextView) findViewById(R.id.hint_text);
	}

	public void setHintText(String text) {
		mHintText.setText(text);
	}

	public void setOrderId(String order) {
		this.order_id = order;
	}

	public void showErrorMsg(boolean show) {
		if (show) {
			mInputError.setVisibility(View.VISIBLE);
		} else {
			mInputError.setVisibility(View.GONE);
		}
	}

	private void reSendCode() {
		// Cancels any earlier request tagged TAG before queuing this one.
		MyApplication.getInstance().cancelAllRequests(TAG);
		String url = UrlConstant.BASE_URL + "/order/resendCode";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "order/resendCode:" + response);
						SimpleJsonParser mParser = new SimpleJsonParser();
						int state = mParser.parser(response);
						// Only a parser result of 1 together with status "Y" counts as success; it
						// shows a toast and starts the countdown from tag "59". Every other
						// outcome resets the link to green with tag "60" so the user can retry.
						if (state == 1) {
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, "重新发送成功");
								mReSendMsg.setTextColor(mContext.getResources().getColor(R.color.my_gray3_color));
								mHander.sendEmptyMessageDelayed(0, 1000);
							} else {
								ToastUtils.toast(mContext, mParser.entity.msg);
								mReSendMsg.setText("重新发送");
								mReSendMsg.setTextColor(mContext.getResources().getColor(R.color.my_green_color));
								mReSendMsg.setTag("60");
							}
						} else {
							Log.i(TAG, "解析错误");
							mReSendMsg.setText("重新发送");
							mReSendMsg.setTextColor(mContext.getResources().getColor(R.color.my_green_color));
							mReSendMsg.setTag("60");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Logs the error type, then resets the link the same way for every error.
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
						mReSendMsg.setText("重新发送");
						mReSendMsg.setTextColor(mContext.getResources().getColor(R.color.my_green_color));
						mReSendMsg.setTag("60");
					}
				}, false) {
			@Override
			public Map<String, String> getPostBodyData() {
				// Sends the order id set through setOrderId; it is null if setOrderId was never
				// called.
				Map<String, String> parmas = new HashMap<String, String>();
				parmas.put("order_id", order_id);
				return parmas;
			}
		};
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissal after the sixth digit also reaches onStop, so a pending resend is cancelled
		// then too.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

	public void setFinishListener(CompleteListener listener) {
		this.mFinishListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void show() {
		super.show();
	}
}
