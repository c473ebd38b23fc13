/*
 * Uses a minimal BaseActivity subclass to check that a field marked @BindView with click = true is
 * bound from the layout, and that clicking it reaches onClickListener with the view's id.
 */
package com.dramevik.agent;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import com.dramevik.truck.util.BindView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class ClickScreen extends BaseActivity {
		@BindView(id = R.id.main_bg, click = true)
		private RelativeLayout mBg;
		/**
		 * Stays 0 until onClickListener runs.
		 */
		int clicked;

		@Override
		public void setRootView() {
			setContentView(R.layout.guide_view);
		}

		@Override
		public void onClickListener(int id) {
			clicked = id;
		}
	}

	@Test
	public void boundViewSendsItsClickToOnClickListener() {
		ClickScreen screen = Robolectric.buildActivity(ClickScreen.class).setup().get();
		screen.mBg.performClick();
		assertEquals(R.id.main_bg, screen.clicked);
	}
}
