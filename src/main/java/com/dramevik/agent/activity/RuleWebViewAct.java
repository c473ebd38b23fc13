/*
 * Shows one rule or activity web page in a WebView set up for scripts, DOM storage, a database and
 * an app cache. onCreate reads all five URL extras, then loads only the one the ruleTag extra
 * selects and sets the matching title.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.R;

/**
 * 规则说明网页
 */
public class RuleWebViewAct extends BaseActivity {
	public Context mContext;
	private WebView mWebView;	
	/**
	 * ruleTag 0 手续费详细说明 1 近期活动详情 2 每周奖励规则
	 * 3 违规处罚规则 其他 红包奖励规则
	 */
	private String ruleTag;
	/**
	 * Filled from the tikuan_url, nearby_activity, reward, punish and redPackets extras; only the
	 * one that ruleTag picks is loaded.
	 */
	public String tikuan_url, nearby_activity,rewardUrl,punishUrl,redPacketsUrl;
	public String TAG = "RuleWebViewAct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mContext = this;
		mWebView = (WebView) findViewById(R.id.webview);
		// Settings are applied before loadUrl below so the first page already loads with them.
		initWebView();
		ruleTag = getIntent().getStringExtra("ruleTag");
		tikuan_url = getIntent().getStringExtra("tikuan_url");
		nearby_activity = getIntent().getStringExtra("nearby_activity");
		rewardUrl = getIntent().getStringExtra("reward");
		punishUrl = getIntent().getStringExtra("punish");
		redPacketsUrl = getIntent().getStringExtra("redPackets");
		// The intent must carry ruleTag, since equals is called on it; any value other than "0" to
		// "3" opens the red-packet rules.
		if (ruleTag.equals("1")) {
			mWebView.loadUrl(nearby_activity);
			setTitle("近期活动详情");
		} else if (ruleTag.equals("0")) {
			mWebView.loadUrl(tikuan_url);
			setTitle("手续费详细说明");
		}else if(ruleTag.equals("2")){
			mWebView.loadUrl(rewardUrl);
			setTitle("每周奖励规则");
		}else if(ruleTag.equals("3")){
			mWebView.loadUrl(punishUrl);
			setTitle("违规处罚规则");
		}else {
			mWebView.loadUrl(redPacketsUrl);
			setTitle("红包奖励规则");
		}
		
		ShowBackView();
	}

	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();  
	    //设置WebView属性，运行执行js脚本  
	    webSettings.setJavaScriptEnabled(true); 
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
	    //启用数据库  
	    webSettings.setDomStorageEnabled(true);  
	    webSettings.setDatabaseEnabled(true);  
	    // getDir returns an app-private directory, creating it if it does not exist; the database
	    // and the cache each get their own.
	    String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
	    webSettings.setDatabasePath(dir);  
        //启用缓存  
        webSettings.setAppCacheEnabled(true);  
        //设置缓存路径  
        String appCaceDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCaceDir);  
		//WebViewClient必须设置，否则你的网页如果有重定向，将在新的浏览器中打开而不是在webview中显示

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//链接在当前WebView中打开
				return false;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		
		
	}

	@Override
	public void onClickListener(int id) {

	}

}
