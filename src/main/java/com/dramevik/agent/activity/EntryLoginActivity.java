/*
 * Runs a login screen where the user signs in with a mobile number and a six-digit verification
 * code. A text watcher on both fields turns the login button on, and taps are routed by view id
 * through onClickListener. Code requests go to /common/code, and the shared codeType field decides
 * whether an SMS or voice countdown runs. Each countdown keeps its remaining seconds as a string
 * in a view tag and is ticked once a second by mHandler. Login posts to /user/login, stores the
 * token and user info, and opens MainFragmentActivity. All requests carry TAG so onStop can cancel
 * them.
 */
package com.dramevik.agent.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.dramevik.truck.count.TongjiModel;
import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.parser.LoginParser;
import com.dramevik.truck.parser.SimpleJsonParser;
import com.dramevik.truck.tools.Tools;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MyCustomDialog;
import com.dramevik.truck.view.WithDelImgEditText;

import java.util.HashMap;
import java.util.Map;

public class EntryLoginActivity extends BaseActivity {

	@BindView(id = R.id.account_edit)
	private WithDelImgEditText mAccountEdit;
	/**
	 * Despite its name, this field holds the verification code, which is sent as "code" in the
	 * login body.
	 */
	@BindView(id = R.id.mPassword_edit)
	private WithDelImgEditText mPassowordEdit;
	/**
	 * The ids bound with click = true here are the ones handled in onClickListener; back_view is
	 * handled there too but is not bound in this class.
	 */
	@BindView(click = true, id = R.id.login_btn)
	Button mLogin;
	TextView mRegister;
	TextView mGetPassword;
	ProgressBar mProgressBar;
	TextView mTitle;
	@BindView(id = R.id.yanzhengma_btn, click = true)
	private Button mYanzhengmaBtn;
	@BindView(id = R.id.voice_verify, click = true)
	private TextView mVoiceVerify;
	@BindView(click = true, id = R.id.call_phone_ll)
	private LinearLayout callPhoneLL;
	@BindView(click = true, id = R.id.shenqing_ll)
	private LinearLayout shenQingLL;
	/**
	 * Also used as the request tag, so cancelAllRequests in onStop drops only the requests queued
	 * by this screen.
	 */
	private String TAG = "EntryLoginActivity";
	private Context mContext;
	/**
	 * Set to true by autoLogin and to false by the login button before LoginAccount runs.
	 */
	private Boolean isAutoLogin = false;
	/**
	 * Holds "text" or "voice", set just before getVerifyCode. It is read both when the request
	 * body is built and in the response, where it picks which countdown to start.
	 */
	private String codeType;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.foryou_login);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as a field because the anonymous listeners and the handler need a Context outside
		// the activity's own methods.
		mContext = this;
		setTitle("示例物流");
		mAccountEdit.addTextChangedListener(mWatcherListener);
		mPassowordEdit.addTextChangedListener(mWatcherListener);
		mYanzhengmaBtn.setText("获取验证码");
		// Runs once at startup so the button state already matches any text the fields start with.
		CheckInput();
	}

	private void autoLogin() {
		// Checks trimmed values: an account of 11 characters starting with "1" and a code of
		// exactly 6 characters. For example, "13800000000" with "123456" passes, while a 10-digit
		// number or a 5-digit code does nothing.
		if (!mAccountEdit.getText().toString().trim().equals("")
				&& mAccountEdit.getText().toString().trim().length() == 11
				&& mAccountEdit.getText().toString().trim().startsWith("1")
				&& !mPassowordEdit.getText().toString().trim().equals("")
				&& mPassowordEdit.getText().toString().trim().length() == 6) {
			isAutoLogin = true;
			LoginAccount();
		}
	}

	private TextWatcher mWatcherListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only afterTextChanged does work, so the button state is rechecked after every edit
			// to either field.
			CheckInput();
		}
	};

	private void CheckInput() {
		// Uses untrimmed lengths: exactly 11 account characters and a code of any non-empty
		// length. This method only enables the button, so clearing a field afterward leaves it as
		// it was.
		if (mAccountEdit.getText().toString().length() == 11
				&& mPassowordEdit.getText().toString().length() > 0) {
			mLogin.setBackgroundResource(R.drawable.login_btn);
			mLogin.setEnabled(true);
		}
	}

	/**
	 * Does not call super, so Back opens the main screen at tab 0 instead of taking the default
	 * back path.
	 */
	public void onBackPressed() {
		Intent intent = new Intent(mContext, MainFragmentActivity.class);
		intent.putExtra("tab", 0);
		startActivity(intent);
	}

	private void SaveUserInfoEntity(LoginParser mParser) {
		UserInfoEntity entity = new UserInfoEntity();
		// Wraps the parsed info in a fresh UserInfoEntity before persisting it, so the stored data
		// comes only from this login response.
		entity.data = mParser.entity.info;
		SharePerUtils.SaveUserInfo(mContext, entity);
	}

	/**
	 * The server message is shown as the dialog text, but the dial intent always uses the fixed
	 * number in the listener, not telnum.
	 */
	public static void GotoDial(final Context context, String telnum) {
		MyCustomDialog mDialog = new MyCustomDialog(context);
		mDialog.setMessage(telnum);
		mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:400-0000-000"));
						// NEW_TASK lets the dial screen start even when context is not an
						// activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
		mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		mDialog.show();
	}

	private void LoginAccount() {
		String url = UrlConstant.BASE_URL + "/user/login";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response received");
						// Hides the progress dialog before parsing, so every outcome below leaves
						// it closed.
						cancelProgressDialog();
						LoginParser mParser = new LoginParser();
						int result = mParser.parser(response);
						// A result of 1 means the response parsed. Any other value is only logged,
						// with no message shown to the user.
						if (result == 1) {
							if (mParser.entity.status.equals("Y")) {
								ToastUtils.toast(mContext, "登录成功");
								// The token is saved before the user info and before the main
								// screen opens, so the next screen can read both.
								SharePerUtils.setToken(mContext,
										mParser.entity.token);
								SaveUserInfoEntity(mParser);
								Intent intent = new Intent(mContext,
										MainFragmentActivity.class);
								intent.putExtra("tab", 0);
								startActivity(intent);
								// Finishing removes the login screen, so Back from the main screen
								// does not return here.
								finish();
							} else {
								// Failures are recorded first. Then type "0" shows the message as
								// a toast, and type "1" opens either the dial dialog (flag "1") or
								// the apply dialog. Any other type only records the event.
								TongjiModel.addEvent(mContext, "登录", 9,
										mParser.entity.msg);
								if (mParser.entity.type.equals("0")) {
									ToastUtils.toast(mContext,
											mParser.entity.msg);
								} else if (mParser.entity.type.equals("1")) {
									if (mParser.entity.flag.equals("1")) {
										GotoDial(mContext, mParser.entity.msg);
									} else {
										dialog(mContext, mParser.entity.msg);
									}
								}
							}
						} else {
							Log.i(TAG, "解析错误");
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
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
						// Every error type only logs and closes the progress dialog. The user sees
						// no message.
						cancelProgressDialog();
					}
				}, true) {
			@Override
			public Map<String, String> getPostBodyData() {
				// The body is built from the fields' current text, with client fixed to "2".
				Map<String, String> parmas = new HashMap<String, String>();
				parmas.put("mobile", mAccountEdit.getText().toString());
				parmas.put("code", mPassowordEdit.getText().toString());
				parmas.put("client", "2");
				return parmas;
			}
		};
		// Shown before queuing so the dialog is already up when either callback closes it.
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	/**
	 * @Description: 弹出确认框
	 * @param context
	 * @param message
	 */
	public void dialog(Context context, String message) {

		MyCustomDialog mDialog = new MyCustomDialog(context);
		mDialog.setMessage(message);
		mDialog.setTitle("提示");
		mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "是",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the typed number so the apply screen can start with it filled in.
						Intent intent = new Intent(EntryLoginActivity.this,
								ApplyJoinAct.class);
						intent.putExtra("phone", mAccountEdit.getText()
								.toString());
						startActivity(intent);

					}
				});

		mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "否",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		mDialog.show();
	}
	
	private Handler mHandler = new Handler(){
		// Message 0 drives the voice countdown and message 1 drives the SMS countdown. Each tick
		// reads the remaining seconds from the view's tag, lowers it, and schedules itself one
		// second later.
		public void handleMessage(Message msg) {	

			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				String count = (String) mVoiceVerify.getTag();
				int num = Integer.valueOf(count);
				// Starting at "60", the tag reaches "0" on the 60th tick, which comes 60 s after
				// the first send. The 61st tick restores the colour and resets the tag to "60",
				// which makes voice requests possible again.
				if (num > 0) {
					mVoiceVerify.setTag("" + (num - 1));
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mVoiceVerify.setTextColor(mContext.getResources().getColor(R.color.my_pink_color));
					mVoiceVerify.setTag("60" );
				}
				break;
			}
			case 1: {
				String count = (String) mYanzhengmaBtn.getTag();
				int num = Integer.valueOf(count);
				
				if (num > 0) {
					// The label shows the count before it is lowered, so the first tick reads
					// "(60S)" and the last visible value is "(1S)".
					mYanzhengmaBtn.setText("重新获取(" + count + "S)");
					mYanzhengmaBtn.setTag("" + (num - 1));
					mHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					mYanzhengmaBtn.setText("获取验证码");
					mYanzhengmaBtn.setBackgroundResource(R.drawable.yanzhengma_btn);
					// Resetting the tag to "60" is what lets the SMS button send again, because
					// the click handler only requests while the tag equals "60".
					mYanzhengmaBtn.setTag("60");
				}
				break;
			}
			}
			
		};
		
	};
	
	private void getVerifyCode(){
		String url = UrlConstant.BASE_URL + "/common/code";
		
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "response:" + response);
						cancelProgressDialog();
						SimpleJsonParser mParser = new SimpleJsonParser();
						int result = mParser.parser(response);
						if (result == 1) {
							if (mParser.entity.status.equals("Y")) {
								// Only a successful response starts a countdown. On a failure
								// status the tag stays "60", so the user can retry at once.
								if(codeType.equals("voice")){
									mVoiceVerify.setTextColor(mContext.getResources().getColor(R.color.my_gray3_color));
									mHandler.sendEmptyMessageDelayed(0, 1000);
									ToastUtils.toast(mContext, "获取成功，请注意接听电话");
								}else if(codeType.equals("text")){
									mYanzhengmaBtn.setBackgroundResource(R.drawable.yanzhengma_graybtn);
									mHandler.sendEmptyMessageDelayed(1, 1000);
									ToastUtils.toast(mContext, "获取验证码成功");
								}							
							} else {
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							Log.i(TAG, "解析错误");
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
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
				Map<String, String> parmas = new HashMap<String, String>();
				parmas.put("mobile", mAccountEdit.getText().toString());
				parmas.put("scenario", "1");
				// The body sends codeType as "type", so it must be set before this request is
				// queued.
				parmas.put("type", codeType);
				return parmas;
			}
		};
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);		
	}

	/**
	 * Handles taps by view id and validates the typed number before any request is sent.
	 */
	public void onClickListener(int id) {
		switch (id) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.yanzhengma_btn:
			TongjiModel.addEvent(mContext, "登录", 1, "获取短信验证码");
			String number = mAccountEdit.getText().toString();
			if (number.equals("")) {
				ToastUtils.toast(EntryLoginActivity.this, "手机号不能为空");
			} else if (!Tools.isNumeric(number)
					|| !number.startsWith("1")) {
				ToastUtils.toast(EntryLoginActivity.this, "号码格式不正确");
			} else if (number.length() < 11) {
				ToastUtils.toast(EntryLoginActivity.this, "号码长度不正确");
			} else {
				String count = (String) mYanzhengmaBtn.getTag();
				// While a countdown is running, taps are ignored with no message, unlike the voice
				// path, which shows a toast.
				if (TextUtils.isDigitsOnly(count) && count.equals("60")) {
					codeType = "text";
					getVerifyCode();
				}
			}

			break;
		case R.id.voice_verify:
			TongjiModel.addEvent(mContext, "登录", 1, "语音验证");
			String number2 = mAccountEdit.getText().toString();
			if (number2.equals("")) {
				ToastUtils.toast(EntryLoginActivity.this, "手机号不能为空");
			} else if (!Tools.isNumeric(number2)
					|| !number2.startsWith("1")) {
				ToastUtils.toast(EntryLoginActivity.this, "号码格式不正确");
			} else if (number2.length() != 11) {
				ToastUtils.toast(EntryLoginActivity.this, "号码长度不正确");
			} else {
				String voice_count = (String)mVoiceVerify.getTag();
				if(TextUtils.isDigitsOnly(voice_count)){
					if(voice_count.equals("60")){
						codeType = "voice";
						getVerifyCode();
					}else{
						ToastUtils.toast(EntryLoginActivity.this, "60秒内只可获取一次");
					}
				}	
			}
			break;	
		case R.id.login_btn:
			String number3 = mAccountEdit.getText().toString();
			if (number3.equals("")) {
				ToastUtils.toast(EntryLoginActivity.this, "手机号不能为空");
			} else if (!Tools.isNumeric(number3)
					|| !number3.startsWith("1")) {
				ToastUtils.toast(EntryLoginActivity.this, "号码格式不正确");
			} else if (number3.length() < 11) {
				ToastUtils.toast(EntryLoginActivity.this, "号码长度不正确");
			} else if (mPassowordEdit.getText().toString().trim().equals("")) {
				ToastUtils.toast(EntryLoginActivity.this, "验证码不能为空");
			} else if (mPassowordEdit.getText().toString().trim().length() != 6) {
				ToastUtils.toast(EntryLoginActivity.this, "验证码长度不正确");
			} else {
				isAutoLogin = false;
				LoginAccount();
			}
			break;
		case R.id.shenqing_ll:
			// Opens the apply screen with no phone number, unlike the dialog's "是" button.
			Intent intent = new Intent(mContext, ApplyJoinAct.class);
			startActivity(intent);
			break;
		case R.id.call_phone_ll:
			TongjiModel.addEvent(mContext, "登录", 1, "客户电话");
			Constant.GotoDialPage(mContext, "400-0000-000");
			break;
		default:
			break;
		}

	}
	
	public void onPause() {
		super.onPause();
		// Reports to analytics that the page has paused; onResume reports the resume under the
		// same label.
		TongjiModel.onPause(mContext, "登录");
	}
	
	public void onResume() {
		super.onResume();
		TongjiModel.onResume(mContext, "登录");
	}
	 
	protected void onStop() {
		super.onStop();
		// Cancelling by TAG in onStop means a login or code response arriving after the screen is
		// hidden is not delivered to these listeners.
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending countdown ticks, which would otherwise keep updating this closed screen.
		mHandler.removeCallbacksAndMessages(null);
	}

}
