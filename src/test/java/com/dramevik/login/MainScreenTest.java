/*
 * Checks MainFragmentActivity's bottom-bar tabs with and without a logged-in agent, its exit
 * dialog, and recreation. One stub serves the whole class. tab() clicks a bar item and idles the
 * main looper, so the fragment switch has run before shown() checks which view is visible.
 */
package com.dramevik.login;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevik.TestUtil;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.EntryLoginActivity;
import com.dramevik.agent.activity.MainFragmentActivity;
import com.dramevik.truck.util.SharePerUtils;
import com.igexin.sdk.PushManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static BackendStub stub;
	private MainFragmentActivity main;

	@BeforeClass
	public static void startBackend() {
		stub = TestUtil.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		stub.stop();
	}

	/**
	 * A tab's view may not exist before its fragment is added, so null counts as not shown.
	 */
	private boolean shown(int id) {
		return main.findViewById(id) != null && main.findViewById(id).isShown();
	}

	private boolean tab(int bar, int shownId) {
		main.findViewById(bar).performClick();
		shadowOf(getMainLooper()).idle();
		return shown(shownId);
	}

	@Test
	public void loggedInAgentSwitchesTabsAndBackAsksToExit() {
		Application app = RuntimeEnvironment.getApplication();
		// Push is set up and the looper idled before the client id is read, so the wait below can
		// expect the stub to hold that id for this phone once login has run.
		PushManager.getInstance().initialize(app);
		shadowOf(getMainLooper()).idle();
		String cid = SharePerUtils.GetGtCid(app);
		TestUtil.login(app, stub, "13800000000");
		main = Robolectric.buildActivity(MainFragmentActivity.class,
				new Intent(app, MainFragmentActivity.class).putExtra("tab", 0)).setup().get();
		// Both must hold at once: the push id reached the backend and the home counter shows 1.
		TestUtil.waitFor(() -> cid.equals(stub.pushId("13800000000"))
				&& "1".equals(((TextView) main.findViewById(R.id.yizhongbiao_num)).getText().toString()));
		assertTrue(shown(R.id.yizhongbiao_num));

		assertTrue(tab(R.id.bottombar_content2, R.id.muti_tab));
		// Once another tab is active, the home counter must be hidden.
		assertFalse(shown(R.id.yizhongbiao_num));
		assertTrue(tab(R.id.bottombar_content3, R.id.search_layout));
		assertTrue(tab(R.id.bottombar_content4, R.id.usename_tv));
		assertTrue(tab(R.id.bottombar_content1, R.id.yizhongbiao_num));

		main.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("确定退出应用", ((TextView) exit.findViewById(R.id.message)).getText().toString());
		exit.findViewById(R.id.confirm_btn).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void loggedOutHomeOpensButDriverTabAsksForLogin() {
		// There is no login here, so clicking the third bar item opens the login screen and
		// finishes the main screen.
		main = Robolectric.setupActivity(MainFragmentActivity.class);
		assertTrue(shown(R.id.yizhongbiao_num));
		main.findViewById(R.id.bottombar_content3).performClick();
		assertEquals(EntryLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void recreatedMainScreenShowsOneHomeTab() {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().recreate().get();
		shadowOf(getMainLooper()).idle();
		// After recreate, the fragment container must hold exactly one child, so a restored home
		// fragment and a newly added one never both appear.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.fragment)).getChildCount());
		assertTrue(shown(R.id.yizhongbiao_num));
	}
}
