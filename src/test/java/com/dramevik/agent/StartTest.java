/*
 * Covers the splash screen's routing. A first run goes to the welcome pages, and leaving them from
 * the last page clears the first-login flag and opens the main screen. A later splash then goes
 * straight to the main screen. The splash starts exactly one activity and then finishes itself.
 */
package com.dramevik.agent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dramevik.agent.activity.MainActivity;
import com.dramevik.agent.activity.MainFragmentActivity;
import com.dramevik.truck.util.SharePerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final String MAIN = MainFragmentActivity.class.getName();

	private Intent startedAfterSplash() {
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advancing the looper clock by 1500 ms lets the splash's delayed start run without any
		// real waiting.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsWelcomePagesThenLaterRunsGoToMainScreen() {
		Intent next = startedAfterSplash();
		assertEquals(WelcomeViewPage.class.getName(), next.getComponent().getClassName());
		// the push stand-in's client id reached the app's receiver
		assertEquals(32, SharePerUtils.GetGtCid(RuntimeEnvironment.getApplication()).length());

		WelcomeViewPage welcome = Robolectric.buildActivity(WelcomeViewPage.class, next).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.vPager);
		// The pager jumps to its last page and the looper is idled, so the page holding
		// goto_homepage exists before the click.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(getMainLooper()).idle();
		welcome.findViewById(R.id.goto_homepage).performClick();
		assertFalse(SharePerUtils.getFirstLogin(welcome));
		assertEquals(MAIN, shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// This runs in the same test and so shares the same preferences: with the first-login flag
		// now false, the splash skips the welcome pages.
		assertEquals(MAIN, startedAfterSplash().getComponent().getClassName());
	}

	@Test
	public void splashOpensTheNextScreenOnceAndCloses() {
		Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
		// The first read must find an intent and the second none, so 3000 ms of delays start
		// exactly one screen.
		assertNotNull(shadowOf(splash).getNextStartedActivity());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}
}
