/*
 * Shows a pager of slogan pages followed by one start button. The adapter builds each page in code
 * instead of inflating a layout. A click on the last page records that the first run is over, then
 * hands off to MainFragmentActivity.
 */
package com.dramevik.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramevik.agent.activity.MainFragmentActivity;
import com.dramevik.truck.util.SharePerUtils;

/**
 * The welcome pages of a first run. The button on the last page ends the first run and opens
 * the main screen.
 */
public class WelcomeViewPage extends Activity {
	private static final String[] PAGES = { "海量货源，轻松报价", "司机管理，随时定位", "运单跟踪，快速提款" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_viewpage);
		((ViewPager) findViewById(R.id.vPager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// One page per slogan plus the start page. With three slogans the pager has four
				// pages: positions 0 to 2 show text and position 3 shows the button.
				return PAGES.length + 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key, so an identity check is
				// enough here.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page;
				if (position < PAGES.length) {
					page = new TextView(WelcomeViewPage.this);
					page.setText(PAGES[position]);
				} else {
					// Button is a TextView, so the gravity and text size set below apply to it as
					// well.
					page = new Button(WelcomeViewPage.this);
					page.setId(R.id.goto_homepage);
					page.setText("立即体验");
					page.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							enterMain();
						}
					});
				}
				page.setGravity(Gravity.CENTER);
				page.setTextSize(22);
				container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removes the view that instantiateItem added, which keeps the container to the
				// pages the pager holds.
				container.removeView((View) object);
			}
		});
	}

	private void enterMain() {
		// The flag is saved before leaving; finish removes this screen so the back key does not
		// return to it.
		SharePerUtils.SetFirstLogin(this, false);
		startActivity(new Intent(this, MainFragmentActivity.class));
		finish();
	}
}
