/*
 * Main screen that holds four tab fragments (home, orders, drivers, me) in R.id.fragment and
 * switches between them from the bottom bar. The fragments are created once per activity instance
 * and are hidden or shown, not replaced. mCurrentFragment and mCurrentIndex track the visible tab,
 * and changeIndexBottomView restyles the bar to match. onCreate binds the views, registers with
 * MyActivityManager, starts the Umeng update checks and the NetWorkUtils prefetches, and opens tab
 * 0. onResume re-sends the push client binding and handles a "tab" extra. Tabs 1 to 3 need a
 * login, and the back key asks before exiting the app.
 */
package com.dramevik.agent.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.dramevik.agent.MyApplication;
import com.dramevik.agent.R;
import com.dramevik.agent.fragment.DriverListFragment;
import com.dramevik.agent.fragment.HomeMainScreenFragment;
import com.dramevik.agent.fragment.MeFrag;
import com.dramevik.agent.fragment.OrderFragment;
import com.dramevik.truck.util.AnnotateUtil;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.MyActivityManager;
import com.dramevik.truck.util.NetWorkUtils;
import com.dramevik.truck.util.NormalNetworkRequest;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.util.UtilsLog;
import com.dramevik.truck.view.MyCustomDialog;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 主页面
 *
 */
public class MainFragmentActivity extends FragmentActivity implements View.OnClickListener {
	
	private String TAG = "MainFragmentActivity";

	private Context mContext;
	/**
	 * These four bar views are filled by AnnotateUtil.initBindView in onCreate. onClick switches
	 * on the same ids.
	 */
	@BindView(id = R.id.bottombar_content1, click = true)
	RelativeLayout mBottomBar1;
	@BindView(id = R.id.bottombar_content2, click = true)
	RelativeLayout mBottomBar2;
	@BindView(id = R.id.bottombar_content3, click = true)
	RelativeLayout mBottomBar3;
	@BindView(id = R.id.bottombar_content4, click = true)
	RelativeLayout mBottomBar4;

	private Fragment mCurrentFragment;

	/**
	 * The value starts at -1, so the first changeFragment(0) is not skipped by the same-index
	 * check.
	 */
	private int mCurrentIndex = -1;
	
	/**
	 * One instance of each tab is kept for the life of the activity. isAdded decides whether a tab
	 * is added for the first time or only shown again.
	 */
	private Fragment mHomeMainFragment = new HomeMainScreenFragment();
	private Fragment meFrag = new MeFrag();
	private Fragment mOrderFragment = new OrderFragment();
	private Fragment mDriverListFragment = new DriverListFragment();
	/**
	 * 重新设置底部fragment为选中状态
	 * 
	 * @param index
	 */
	private void changeIndexBottomView(int index) {

		// The bar's child views are looked up again on every call. A call requires initBindView to
		// have already filled mBottomBar1 to mBottomBar4.
		ImageView img1 = (ImageView) mBottomBar1.findViewById(R.id.img1);
		TextView text1 = (TextView) mBottomBar1.findViewById(R.id.text1);

		ImageView img2 = (ImageView) mBottomBar2.findViewById(R.id.img2);
		TextView text2 = (TextView) mBottomBar2.findViewById(R.id.text2);

		ImageView img3 = (ImageView) mBottomBar3.findViewById(R.id.img3);
		TextView text3 = (TextView) mBottomBar3.findViewById(R.id.text3);

		ImageView img4 = (ImageView) mBottomBar4.findViewById(R.id.img4);
		TextView text4 = (TextView) mBottomBar4.findViewById(R.id.text4);

		// Exactly one tab is highlighted in blue and the rest are grey. For example, index 2 sets
		// driver_highlight and blue on the third tab only. An index outside 0 to 3 leaves the bar
		// unchanged.
		switch (index) {
		case 0:
			img1.setBackgroundResource(R.drawable.start_highlight);
			text1.setTextColor(this.getResources().getColor(R.color.my_blue_color));

			img2.setBackgroundResource(R.drawable.yundan);
			text2.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			img3.setBackgroundResource(R.drawable.driver);
			text3.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			img4.setBackgroundResource(R.drawable.may);
			text4.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			break;
		case 1:
			img1.setBackgroundResource(R.drawable.start);
			text1.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			img2.setBackgroundResource(R.drawable.yundan_highlight);
			text2.setTextColor(this.getResources().getColor(R.color.my_blue_color));

			img3.setBackgroundResource(R.drawable.driver);
			text3.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			img4.setBackgroundResource(R.drawable.may);
			text4.setTextColor(this.getResources().getColor(R.color.my_gray2_color));
			
			break;
		case 2:
			img1.setBackgroundResource(R.drawable.start);
			text1.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			img2.setBackgroundResource(R.drawable.yundan);
			text2.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			img3.setBackgroundResource(R.drawable.driver_highlight);
			text3.setTextColor(this.getResources().getColor(R.color.my_blue_color));

			img4.setBackgroundResource(R.drawable.may);
			text4.setTextColor(this.getResources().getColor(R.color.my_gray2_color));
			
			break;
		case 3:
			img1.setBackgroundResource(R.drawable.start);
			text1.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			img2.setBackgroundResource(R.drawable.yundan);
			text2.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			img3.setBackgroundResource(R.drawable.driver);
			text3.setTextColor(this.getResources().getColor(R.color.my_gray2_color));

			img4.setBackgroundResource(R.drawable.may_highlight);
			text4.setTextColor(this.getResources().getColor(R.color.my_blue_color));
			
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Storing the new intent makes onResume read the "tab" extra from the latest intent rather
	    // than from the one that first launched the activity.
	    setIntent(intent);
	}

	public void changeFragment(int index) {
		// Selecting the tab that is already shown does nothing: no transaction is made and the bar
		// is not restyled.
		if (mCurrentIndex == index) {
			return;
		}

		FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
		// The previous tab is hidden before the new one is added or shown, so only one fragment is
		// visible at a time.
		if (mCurrentFragment != null) {
			mTransaction.hide(mCurrentFragment);
		}
		switch (index) {
		case 0:
			if (!mHomeMainFragment.isAdded()) {
				mTransaction.add(R.id.fragment, mHomeMainFragment);
				// Only the first add of the home tab is put on the fragment back stack. The other
				// tabs are added without it.
				mTransaction.addToBackStack(null);
			} else {
				mTransaction.show(mHomeMainFragment);
			}
			mCurrentFragment = mHomeMainFragment;
			break;
		case 1:
			UtilsLog.i(TAG, "mOrderFragment..:" + mCurrentIndex);
			
			if(!mOrderFragment.isAdded()){
				UtilsLog.i(TAG, "mOrderFragment add");
				mTransaction.add(R.id.fragment, mOrderFragment);
			}else{
				mTransaction.show(mOrderFragment);
			}
			mCurrentFragment = mOrderFragment;
			break;
		case 2:
			UtilsLog.i(TAG, "mOrderFragment..:" + mCurrentIndex);
			
			if(!mDriverListFragment.isAdded()){
				UtilsLog.i(TAG, "mOrderFragment add");
				mTransaction.add(R.id.fragment, mDriverListFragment);
			}else{
				mTransaction.show(mDriverListFragment);
			}
			mCurrentFragment = mDriverListFragment;
			break;
		case 3:
			if (!meFrag.isAdded()) {
				mTransaction.add(R.id.fragment, meFrag);
			} else {
				mTransaction.show(meFrag);
			}
			mCurrentFragment = meFrag;
			break;
		}
		
		// The index and the bar are updated after the commit. An index outside 0 to 3 still hides
		// the current fragment and stores the index, while mCurrentFragment keeps pointing at the
		// hidden one.
		mTransaction.commit();
		mCurrentIndex = index;
		changeIndexBottomView(index);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The binding is re-sent on every resume while its conditions hold, not only once per
		// launch.
		BindGtAction();
		
		// The default is -1, and only the value 0 triggers the driver refresh and the switch to
		// the home tab.
		int tabindex = getIntent().getIntExtra("tab", -1);
        if (tabindex == 0) {
            // The extra is reset to -1 so the refresh and the tab switch happen once per intent
            // and not on every later resume.
            setIntent(getIntent().putExtra("tab", -1));
            //获取司机
            NetWorkUtils.SaveDriverList(mContext);
            changeFragment(0);
        }
	}
	
	@Override
	public void onBackPressed() {
		// A new dialog is built on each back press. Confirming asks MyActivityManager to exit the
		// app, and cancelling does nothing. super.onBackPressed is never called, so the back key
		// neither pops the fragment back stack nor finishes the activity directly.
		MyCustomDialog mDialog = new MyCustomDialog(this);
		mDialog.setMessage("确定退出应用");
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyActivityManager.create().AppExit(mContext);
			}
		});
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mDialog.show();
		
	}
	
	
	/**
	 * 对gt进行绑定
	 */
	private void BindGt() {
		// Posts gt_id with client "2" to /user/bindGt. The response and any error are only logged,
		// with no retry and no message to the user.
		String url = UrlConstant.BASE_URL + "/user/bindGt";
        UtilsLog.i(TAG, "url:" + url);
        NormalNetworkRequest stringRequest = new NormalNetworkRequest(mContext, Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilsLog.i(TAG, response);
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
               
            }
        },true){
        	@Override
            public Map<String, String> getPostBodyData() {
        		Map<String, String> params = new HashMap<String, String>();
        		params.put("gt_id",SharePerUtils.GetGtCid(mContext));
        		params.put("client","2");
        		return params;
            }
        };
        // The request is tagged with TAG, so the application's request queue can cancel it by that
        // tag.
        MyApplication.getInstance().addRequest(stringRequest, TAG);
	}

	
	/**
	 * 已登录且有个推cid时进行绑定Gt操作
	 */
	private void BindGtAction() {
		// Binding needs both a stored non-empty push client id and a logged-in user; otherwise no
		// request is sent.
		String gtCid = SharePerUtils.GetGtCid(mContext);
		boolean isLogin = SharePerUtils.IsLogin(mContext);
		UtilsLog.i(TAG, "gtCid:"+gtCid + "isLogin:"+isLogin);
		if(!gtCid.equals("")&&isLogin){
			BindGt();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are created anew with the activity, so saved ones are not restored;
		// they would stay in R.id.fragment under the new ones.
		super.onCreate(null);
		setContentView(R.layout.main_fragment);
		mContext = this;
		// This must run before changeFragment, because changeIndexBottomView uses the bar views
		// that this call binds.
		AnnotateUtil.initBindView(this);
		
		/**
		 * 加入堆栈管理器，统一在某处进行销毁stack
		 */
		MyActivityManager.create().addActivity(this);
		
		/*强制更新*/
		UmengUpdateAgent.forceUpdate(this);
		/*静默更新*/
		UmengUpdateAgent.silentUpdate(this);
		//获取默认车类型
		NetWorkUtils.SaveCommonCar(mContext);
		/**
		 * >>获取省市区数据
		 */
		NetWorkUtils.SaveAreaData(mContext);
		/**
		 * >>获取各种配置信息
		 */
		NetWorkUtils.saveConfigData(mContext);
		//获取司机
		NetWorkUtils.SaveDriverList(mContext);
		
		// Opens the home tab and highlights it; this works because mCurrentIndex is still -1.
		changeFragment(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottombar_content1:
			changeFragment(0);
			break;
		case R.id.bottombar_content2:
			// The orders, drivers and me tabs need a login. When the user is logged out, the login
			// screen opens and this activity finishes, so the current tab state is lost. The home
			// tab has no such check.
			if(!SharePerUtils.IsLogin(mContext)){
				Intent intent = new Intent(mContext,EntryLoginActivity.class);
				startActivity(intent);
				finish();
			}else{
				changeFragment(1);
			}
			break;
		case R.id.bottombar_content3:
			if(!SharePerUtils.IsLogin(mContext)){
				Intent intent = new Intent(mContext,EntryLoginActivity.class);
				startActivity(intent);
				finish();
			}else{
				changeFragment(2);
			}
			break;
		case R.id.bottombar_content4:
			if(!SharePerUtils.IsLogin(mContext)){
				Intent intent = new Intent(mContext,EntryLoginActivity.class);
				startActivity(intent);
				finish();
			}else{
				changeFragment(3);
			}
			break;
		}
	}
}
