/*
 * Runs under Robolectric to check that clicking the third tab of a three-tab MutiTabChoose reports
 * index 2 and gives its text a colour apart from the first tab's, and that the tab's badge shows
 * "5", then hides at "0".
 */
package com.dramevik.truck.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MutiTabChooseTest {

	@Test
	public void tabClickReportsIndexAndBadgeHidesAtZero() {
		MutiTabChoose tabs = new MutiTabChoose(RuntimeEnvironment.getApplication(), null);
		tabs.setTabText(new String[] { "已中标", "运输中", "已完成" });
		// A one-element array lets the anonymous listener write back the clicked index.
		final int[] clicked = { -1 };
		tabs.setOnTabClickListener(new MutiTabChoose.TabClickListener() {
			@Override
			public boolean tabClicked(int index) {
				clicked[0] = index;
				return true;
			}
		});
		ViewGroup third = (ViewGroup) tabs.getChildAt(2);
		third.performClick();
		assertEquals(2, clicked[0]);
		int chosen = ((TextView) third.getChildAt(0)).getCurrentTextColor();
		int other = ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getCurrentTextColor();
		assertEquals(true, chosen != other);

		TextView badge = (TextView) third.getChildAt(1);
		// setNumber counts tabs from 1: 3 reaches the tab at getChildAt(2), whose child 1 is the
		// badge.
		tabs.setNumber(3, "5");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("5", badge.getText().toString());
		tabs.setNumber(3, "0");
		assertEquals(View.GONE, badge.getVisibility());
	}
}
