/*
 * Covers the "me" tab and the screens behind it: points summary, ranking pages, rule pages, points
 * history, settings, logout, about and update status. One stub serves the class, and every test
 * starts logged in with the same phone. Helpers read the ranking list's data rows and drive its
 * scroll listener to load the next page. TestUtil.next is used to reach the activity that a click
 * started. Tests that change BASE_URL or the update.version property restore them in finally.
 */
package com.dramevik.me;

import static android.os.Looper.getMainLooper;
import static com.dramevik.TestUtil.next;
import static com.dramevik.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dramevik.TestUtil;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.AboutUsAct;
import com.dramevik.agent.activity.EntryLoginActivity;
import com.dramevik.agent.activity.JifenDetailAct;
import com.dramevik.agent.activity.MainFragmentActivity;
import com.dramevik.agent.activity.MyJifenAct;
import com.dramevik.agent.activity.RuleWebViewAct;
import com.dramevik.agent.activity.SetAct;
import com.dramevik.agent.fragment.MeFrag;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.view.PullDownView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MeTest {
	private static BackendStub stub;
	private Context app;

	@BeforeClass
	public static void startBackend() {
		stub = TestUtil.startBackend();
	}

	@AfterClass
	public static void stopBackend() {
		stub.stop();
	}

	@Before
	public void login() {
		app = RuntimeEnvironment.getApplication();
		TestUtil.login(app, stub, "13800000000");
	}

	@Test
	public void meTabToPointsRulesAndHistory() {
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeFrag()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		// The name comes from the stored user that the login before each test saved.
		assertEquals("张伟", text(host, R.id.usename_tv));
		host.findViewById(R.id.zhou_jifen_ll).performClick();

		MyJifenAct jifen = next(host, MyJifenAct.class);
		TestUtil.waitFor(() -> text(jifen, R.id.total_jifen_tv).length() > 0);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("32", text(jifen, R.id.total_jifen_tv));
		// The weekly points and rank on the points screen must match what the me tab showed.
		assertEquals(text(host, R.id.zhou_jifen_tv), text(jifen, R.id.zhou_ji_fen_tv));
		assertEquals(text(host, R.id.zhou_paiming_tv), text(jifen, R.id.mingci_tv));
		assertEquals("华东区", text(jifen, R.id.area_tv));
		// Five ranking rows plus one, because the list's count includes a view added around the
		// data rows.
		assertEquals(5 + 1, ((PullDownView) jifen.findViewById(R.id.feeds)).getListView().getCount());

		jifen.findViewById(R.id.week_prize_bt).performClick();
		RuleWebViewAct rule = next(jifen, RuleWebViewAct.class);
		assertEquals("每周奖励规则", text(rule, R.id.title));
		assertEquals(stub.baseUrl() + "/rule/reward.html", shadowOf((WebView) rule.findViewById(R.id.webview)).getLastLoadedUrl());

		jifen.findViewById(R.id.to_jifendetail_ll).performClick();
		JifenDetailAct detail = next(jifen, JifenDetailAct.class);
		TestUtil.waitFor(() -> text(detail, R.id.total_jifendetail_tv).length() > 0);
		assertEquals("4", text(detail, R.id.total_jifendetail_tv));
		assertEquals("FY1017", text(detail, R.id.order_number_tv));
		assertEquals("+10", text(detail, R.id.jifen_plus_tv));
	}

	/** The rank column of the points list, e.g. "1 2 3 ". */
	private static String orders(ListView lv) {
		// The adapter is a HeaderViewListAdapter, so unwrapping it skips header and footer views
		// and leaves the Map rows; for example, rows with order 1 and 2 give "1 2 ".
		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++)
			s.append(((Map<?, ?>) rows.getItem(i)).get("order")).append(' ');
		return s.toString();
	}

	/** What the list tells its scroll listener once its last row is in view. */
	private static void scrollToEnd(ListView lv) {
		int n = lv.getAdapter().getCount();
		// A first visible row of 0 and a visible count equal to the total tell the listener that
		// every row, the last included, is on screen; with 3 items this is onScroll(lv, 0, 3, 3).
		shadowOf(lv).getOnScrollListener().onScroll(lv, 0, n, n);
	}

	@Test
	public void rankingPagesNumberOnAndStayAcrossStopRefreshAndTabs() {
		ActivityController<MyJifenAct> c = Robolectric.buildActivity(MyJifenAct.class);
		// Pages of 2: the stand-in's 5 agents of 华东区 fill three pages.
		ReflectionHelpers.setField(c.get(), "PAGE_SIZE", 2);
		PullDownView pull = (PullDownView) c.setup().get().findViewById(R.id.feeds);
		ListView lv = pull.getListView();
		TestUtil.waitFor(() -> orders(lv).equals("1 2 "));
		// Page 2 is cancelled by the stop; back on the screen the user pulls down.
		scrollToEnd(lv);
		c.pause().stop().start().resume();
		// A down at y 0 and an up at y 1000 make a long downward drag on the PullDownView; the
		// wait ends when its first child is GONE again.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, 0, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1, 1000, 0));
		TestUtil.waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE);
		// The refresh reloads page 1, and the stopped request adds nothing, so the list is still
		// exactly "1 2 ".
		assertEquals("1 2 ", orders(lv));
		scrollToEnd(lv);
		// Each scroll to the end asks for one more page: more than four characters means page 2
		// arrived, and the footer going away after the next request means the short last page
		// ended the list.
		TestUtil.waitFor(() -> orders(lv).length() > 4);
		scrollToEnd(lv);
		TestUtil.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals("1 2 3 4 5 ", orders(lv));
		c.get().findViewById(R.id.pro_week_ll).performClick();
		// Clicking pro_week_ll leaves the loaded rows unchanged.
		assertEquals("1 2 3 4 5 ", orders(lv));
	}

	@Test
	public void failedPointsAnswerLeavesTabsAndRulesUsable() {
		String base = UrlConstant.BASE_URL;
		// A page instead of the rank JSON, then the stand-in's answer to an unknown token.
		UrlConstant.BASE_URL = stub.baseUrl() + "/price.html#";
		try {
			MyJifenAct jifen = Robolectric.setupActivity(MyJifenAct.class);
			// The failure toast shows, yet the tab and the rule button must still work.
			TestUtil.waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			jifen.findViewById(R.id.pro_week_ll).performClick();
			jifen.findViewById(R.id.chufa_bt).performClick();
			next(jifen, RuleWebViewAct.class);
		} finally {
			// BASE_URL is a static field, so it is restored even if an assertion fails.
			UrlConstant.BASE_URL = base;
		}
		// Set after BASE_URL is restored, so this request reaches the stub again.
		SharePerUtils.setToken(app, "none");
		MyJifenAct jifen = Robolectric.setupActivity(MyJifenAct.class);
		TestUtil.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		jifen.findViewById(R.id.ben_week_ll).performClick();
		jifen.findViewById(R.id.red_bao_bt).performClick();
		next(jifen, RuleWebViewAct.class);
	}

	@Test
	public void logoutEndsOnLoginScreenKeepingPushIdAndConfig() {
		SharePerUtils.SaveGtCid(app, "cid-1");
		// Uses the status/data shape that getConfigData parses, so agent_days can be read back
		// after logout.
		SharePerUtils.SaveConfigData(app, "{\"status\":\"Y\",\"data\":{\"agent_days\":\"2\"}}");
		SetAct set = Robolectric.setupActivity(SetAct.class);
		set.findViewById(R.id.exit_login_bt).performClick();
		TestUtil.waitFor(set::isFinishing);
		assertEquals(EntryLoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SharePerUtils.IsLogin(app));
		assertEquals("cid-1", SharePerUtils.GetGtCid(app));
		assertEquals("2", SharePerUtils.getConfigData(app).data.agent_days);

		// With the login cleared, the fourth bar item must also lead to the login screen.
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		main.findViewById(R.id.bottombar_content4).performClick();
		assertEquals(EntryLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutUsShowsTheStandInText() {
		SetAct set = Robolectric.setupActivity(SetAct.class);
		set.findViewById(R.id.about_us_rl).performClick();
		AboutUsAct about = next(set, AboutUsAct.class);
		TestUtil.waitFor(() -> text(about, R.id.about_us).length() > 0);
		assertTrue(text(about, R.id.about_us).endsWith("客服电话：400-0000-000"));
	}

	@Test
	public void updateStatusLabels() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		// A higher version in this property makes the settings screen offer an update, as the
		// labels and dialog below show. It is cleared in finally so that later screens see the
		// current version.
		System.setProperty("update.version", "2");
		try {
			SetAct set = Robolectric.setupActivity(SetAct.class);
			shadowOf(getMainLooper()).idle();
			assertEquals("V1.0", text(set, R.id.verson_hao_tv));
			assertEquals("有新版本可用", text(set, R.id.verson_name_tv2));
			set.findViewById(R.id.update_rl).performClick();
			shadowOf(getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("最新版本号：2", shadowOf(dialog).getMessage().toString());
		} finally {
			System.clearProperty("update.version");
		}
		// Without the property the app is current, and the update row is disabled.
		SetAct latest = Robolectric.setupActivity(SetAct.class);
		shadowOf(getMainLooper()).idle();
		assertEquals("当前已是最新版本", text(latest, R.id.verson_name_tv2));
		assertFalse(latest.findViewById(R.id.update_rl).isEnabled());

		// On a mobile network the check is refused with a toast, and the row stays enabled.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		SetAct mobile = Robolectric.setupActivity(SetAct.class);
		shadowOf(getMainLooper()).idle();
		assertEquals("没有wifi连接， 只在wifi下更新", ShadowToast.getTextOfLatestToast());
		assertTrue(mobile.findViewById(R.id.update_rl).isEnabled());

		// With no active network the screen reports a timeout, and logout fails with a network
		// toast while the login stays stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		SetAct offline = Robolectric.setupActivity(SetAct.class);
		shadowOf(getMainLooper()).idle();
		assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
		offline.findViewById(R.id.exit_login_bt).performClick();
		assertEquals("联网异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(SharePerUtils.IsLogin(app));
	}

	private static NetworkInfo network(int type) {
		// A connected NetworkInfo of the given type, for the shadow ConnectivityManager.
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
	}
}
