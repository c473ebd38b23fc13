/*
 * Shows the app version, checks for updates with UmengUpdateAgent, opens the about page, dials a
 * contact number and logs the user out. The update check runs once on open with the automatic
 * popup off. The listener records in isUpdate whether a new version or a no-wifi result came back,
 * and only then does tapping the update row run the check again, this time showing Umeng's update
 * dialog. Logout posts to the server behind a progress dialog and, on an accepted reply, clears
 * the stored preferences and opens the login screen. Requests are tagged with TAG so onStop can
 * cancel them.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dramevik.truck.parser.ExitLoginParser;
import com.dramevik.truck.tools.Tools;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Map;

public class SetAct extends BaseActivity {
	private static final String TAG = "SetAct";

	@BindView(id = R.id.verson_name_tv2)
	private TextView versonNameTv2;// 当前版本检测
	@BindView(click = true, id = R.id.update_rl)
	private RelativeLayout updateBtn;// 版本更新
	@BindView(click = true, id = R.id.about_us_rl)
	private RelativeLayout abuotUsBtn;// 关于我们
	@BindView(click = true, id = R.id.contact_we_rl)
	private RelativeLayout contactWeBt;
	@BindView(id = R.id.verson_hao_tv)
	private TextView versonHaoTv;// 版本号
	@BindView(click = true, id = R.id.exit_login_bt)
	private Button exit_login_bt;
	private Context mContext;
	private String versionName = "";
	/**
	 * Set by the update listener: true after a "has update" or "no wifi" result, false after "no
	 * update", and unchanged on timeout.
	 */
	private Boolean isUpdate = false;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_set);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initView();
	}

	private void initView() {
		ShowBackView();
		setTitle("设置");
		// If the package is not found, versionName stays "" and the label reads just "V".
		try {
			versionName = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versonHaoTv.setText("V" + versionName);
		initUpdate();
	}

	private void initUpdate() {
		// Sets both the popup flag and the listener before every check, because the listener turns
		// the popup back on and removes itself after each result.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(mUmUpdateListener);
		UmengUpdateAgent.update(mContext);
	}

	@Override
	public void onClickListener(int id) {
		switch (id) {
		case R.id.update_rl:
			// A check started here arrives with isUpdate already true, so a "has update" result
			// then shows the update dialog.
			if (isUpdate) {
				initUpdate();
			}
			break;
		case R.id.about_us_rl:
			Intent intent = new Intent();
			intent.setClass(this, AboutUsAct.class);
			startActivity(intent);
			break;

		case R.id.contact_we_rl:// 拨打电话
			Constant.GotoDialPage(mContext, "400-0000-000");
			break;
		case R.id.exit_login_bt:// 退出登录
			// Logout is not sent without a network connection; a toast is shown instead.
			if (!Tools.IsConnectToNetWork(mContext)) {
				ToastUtils.toast(mContext, "联网异常,请稍后再试");
			} else {
				exitLogin();
			}
			break;
		}

	}

	private UmengUpdateListener mUmUpdateListener = new UmengUpdateListener() {
		@Override
		public void onUpdateReturned(int updateStatus,
				UpdateResponse updateInfo) {
			switch (updateStatus) {
			// On the first check isUpdate is still false, so a new version only changes the label;
			// the dialog appears on the check started from the update row.
			case 0: // has update
				if (isUpdate) {
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					updateBtn.setEnabled(true);
				}
				isUpdate = true;
				versonNameTv2.setText("有新版本可用");
				break;
			case 1: // has no update
				versonNameTv2.setText("当前已是最新版本");
				isUpdate = false;
				// After "no update" the row is disabled, so no further check can be started from
				// it.
				updateBtn.setEnabled(false);
				break;
			case 2: // none wifi
				Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
						.show();
				versonNameTv2.setText("当前版本" + versionName);
				// Setting isUpdate to true lets a tap on the row retry the check.
				isUpdate = true;
				updateBtn.setEnabled(true);
				break;
			case 3: // time out
				Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT).show();
				break;
			}
			// Restores the automatic popup and drops this listener, so any later update check not
			// started by initUpdate does not call back into this screen.
			UmengUpdateAgent.setUpdateAutoPopup(true);
			UmengUpdateAgent.setUpdateListener(null);
		}
	};

	/**
	 * 退出登录
	 */
	private void exitLogin() {
		final String url = UrlConstant.BASE_URL + "/user/logout";
		NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext,
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						UtilsLog.i(TAG, "exitLogin=============response:"
								+ response);
						cancelProgressDialog();
						ExitLoginParser mParser = new ExitLoginParser();
						// A parse result other than 1 is only logged; the dialog is already
						// dismissed and the user stays on this screen.
						int result = mParser.parser(response);
						if (result == 1) {
							// Only status "Y" counts as logged out: preferences are cleared before
							// the login screen starts, and this screen finishes. Any other status
							// shows the server's msg.
							if (mParser.entity.status.equals("Y")) {
								SharePerUtils.ClearAll(mContext);
								Intent intent = new Intent();
								intent.setClass(SetAct.this, EntryLoginActivity.class);
								startActivity(intent);
								finish();
							}else {
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						} else {
							Log.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Each error type is only logged, so the user sees no message, just the
						// progress dialog closing.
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
						return super.getPostBodyData();
					}
				};
		// The dialog is shown before the request is queued, and both the response listener and the
		// error listener dismiss it.
		showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen dismisses the dialog and cancels pending requests with this tag, so
		// Volley does not deliver a late logout response to a stopped activity.
		cancelProgressDialog();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}

}
