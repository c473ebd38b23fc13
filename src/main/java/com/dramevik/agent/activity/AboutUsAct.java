/*
 * Screen that loads one block of text from the server and shows it in a single TextView. onCreate
 * sets the back button and title, then getAboutUs posts to the common/about path, shows a progress
 * dialog and queues the request under TAG. On success the reply is parsed and either fills the
 * text or toasts the server's msg; on failure the error kind is logged and a toast shown. onStop
 * clears the dialog and cancels everything queued under TAG.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.dramevik.truck.parser.AboutUsParser;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.ToastUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;

import java.util.Map;

public class AboutUsAct extends BaseActivity
{
	/**
	 * Used both for log lines and as the queue tag, so getAboutUs and onStop must share this value
	 * for the cancel to reach the request.
	 */
	private static final String TAG="AboutUsAct";
	@BindView(id = R.id.about_us)
	private TextView aoutUsTv;
	private Context mContext;
	@Override
	public void setRootView() 
	{
		super.setRootView();
		setContentView(R.layout.act_about_us);
	}
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext=this;
		initView();
		getContent();
	}
	private void initView()
	{
		ShowBackView();
		setTitle("关于我们");
	}
	public void getContent() 
	{
		getAboutUs();
	}
	private void getAboutUs()
	{
		String url=UrlConstant.BASE_URL+"/common/about";

		NormalNetworkRequest stringRequest =new NormalNetworkRequest(mContext, Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) 
					{
						UtilsLog.i(TAG,"response:"+response);
						cancelProgressDialog();
						AboutUsParser mParser=new AboutUsParser();
						// A result of 1 means the reply was parsed; any other value leaves entity
						// unused and only logs.
						if(mParser.parser(response)==1)
						{
							// Any status other than "Y" shows the server's msg as a toast and
							// leaves the text unchanged.
							if(mParser.entity.status.equals("Y"))
							{
								aoutUsTv.setText(mParser.entity.data.about);
							}else 
							{
								ToastUtils.toast(mContext, mParser.entity.msg);
							}
						}else 
						{
							Log.i(TAG, "解析错误");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) 
					{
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
						// Every error, including kinds matching none of the checks above, ends in
						// the same toast and dialog dismissal.
						ToastUtils.toast(mContext, "加载数据失败");
						cancelProgressDialog();
					}
				}, true) {
					@Override
					public Map<String, String> getPostBodyData() 
					{
						return super.getPostBodyData();
					}

				};
        // The dialog is shown before queuing so that either listener can dismiss it.
        showProgressDialog();
		MyApplication.getInstance().addRequest(stringRequest, TAG);
	}
	@Override
	public void onClickListener(int id) 
	{
	}
	protected void onStop() 
	{
		super.onStop();
		cancelProgressDialog();
		MyApplication.getInstance().cancelAllRequests(TAG);
	}
}
