/*
 * Splash screen that sends the user to the welcome pager on first launch and to the main screen
 * otherwise. onCreate initializes the push SDK and calls animationTo. That method loads the alpha
 * animation with an end listener and also posts a message delayed by 1500 ms. Both the animation
 * end and the delayed message call redirectTo and then finish. Umeng session tracking is paired
 * across onResume and onPause.
 */
package com.dramevik.agent.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.R;
import com.dramevik.agent.WelcomeViewPage;
import com.dramevik.truck.util.BindView;
import com.dramevik.truck.util.SharePerUtils;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎页
 *
 */
public class MainActivity extends BaseActivity {

	Animation animation;
	SharedPreferences sp;
	@BindView(id=R.id.main_bg)private RelativeLayout mMainBg;
	@Override
	public void setRootView() {
		setContentView(R.layout.guide_view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		PushManager.getInstance().initialize(this.getApplicationContext());
		animationTo();
	}
    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause must be called as a pair for Umeng to measure the
        // time spent on this screen.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
	public void onClickListener(int id) {
		
	}
	/**
	 * The message content is ignored. Any message sent here leads to redirectTo() and finish().
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			redirectTo();
			finish();
		}
		
	};

	private void animationTo() {
		// The end listener does the same redirect and finish as the handler, so navigation does
		// not depend only on the timer.
		animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		animation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				redirectTo();
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		});
		// This delayed message calls redirectTo about 1500 ms after creation and, like the
		// animation-end path, finish(), so the splash does not stay on the back stack.
		mHandler.sendEmptyMessageDelayed(0, 1500);
	}
	
	/**
	 * 跳转页面
	 */
	protected void redirectTo() {
		// The first-launch flag stored by SharePerUtils chooses the destination. Only the
		// main-screen path replaces the transition with fade/hold.
		boolean isFirstIn = SharePerUtils.getFirstLogin(this);
		Intent intent = null;
		if(isFirstIn){
			intent = new Intent(this,WelcomeViewPage.class);
			startActivity(intent);
		}else{
			intent = new Intent(this,MainFragmentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
		}
	}
}
