/*
 * Exercises the agent's quoting screens under Robolectric against a BackendStub: the pending list,
 * order detail, the quote, reduce and activate forms, the quoted list with its countdown,
 * ignoring, filter menus and matched drivers. One backend serves the whole class, and every test
 * logs in and waits for config data before it builds any screen. The helpers find a row by
 * rendering every adapter row and searching its visible text. They then click that row or confirm
 * the newest alert dialog. Asynchronous results are awaited with TestUtil.waitFor, and timers are
 * driven by idling the paused main looper.
 */
package com.dramevik.quote;

import static android.os.Looper.getMainLooper;
import static com.dramevik.TestUtil.next;
import static com.dramevik.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.TestUtil;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.AlreadyPriceAct;
import com.dramevik.agent.activity.BaojiaActivity;
import com.dramevik.agent.activity.DaiBaojiaActivity;
import com.dramevik.agent.activity.JihuobaojiaActivity;
import com.dramevik.agent.activity.PiPeiDriverActivity;
import com.dramevik.agent.activity.QuoteDetailActivity;
import com.dramevik.agent.activity.ReducePriceActivity;
import com.dramevik.agent.activity.RequestJiHuoAct;
import com.dramevik.agent.activity.YihulieActivity;
import com.dramevik.truck.util.NetWorkUtils;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.UrlConstant;
import com.dramevik.truck.view.PullDownView;
import com.dramevik.truck.view.ViewPagerForPullDownView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

import backend.BackendStub;

/** The quoting screens against the stand-in, logged in as agent A1; each test uses its own inquiries. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {
	/**
	 * Static, so one backend is started in startBackend and serves every test in the class; tests
	 * that change its data affect later ones.
	 */
	private static BackendStub stub;
	private final Context ctx = RuntimeEnvironment.getApplication();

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
		// Runs before each test so every screen built afterwards finds a logged-in session.
		TestUtil.login(ctx, stub, "13800000000");
		NetWorkUtils.saveConfigData(ctx);
		// Config data arrives asynchronously, so the test waits until it is stored before any
		// screen that reads it is created.
		TestUtil.waitFor(() -> SharePerUtils.getConfigData(ctx) != null);
	}

	/**
	 * Concatenates the text of visible TextViews depth-first, each followed by "|", so assertions
	 * see only what a user would see. A GONE or INVISIBLE view drops its whole subtree. A visible
	 * row holding "FY1001" and a hidden label gives "FY1001|". TextViews are leaves here, so a
	 * TextView's own children are never read.
	 */
	private static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		// The instanceof check sits in the loop condition, so a plain non-group View contributes
		// "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/**
	 * Waits until the adapter has rows and renders each one fresh with getView(i, null, lv), which
	 * includes rows scrolled off screen. It returns the first index whose text contains the given
	 * text, or -1. Because it matches on contains, the first partial match wins.
	 */
	private static int rowOf(ListView lv, String text) {
		TestUtil.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text))
				return i;
		return -1;
	}

	/**
	 * The text must be present; otherwise rowOf gives -1 and getView is asked for row -1.
	 */
	private static String rowText(ListView lv, String text) {
		return texts(lv.getAdapter().getView(rowOf(lv, text), null, lv));
	}

	private static void click(ListView lv, String text) {
		int i = rowOf(lv, text);
		// Builds a fresh row view and passes it to performItemClick, with both position and id set
		// to the row index, which is what the screen's item listener receives.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	private static ListView list(Activity a) {
		// The list screens host their ListView inside the PullDownView with id pulldownview.
		return ((PullDownView) a.findViewById(R.id.pulldownview)).getListView();
	}

	private static QuoteDetailActivity detail(String id) {
		QuoteDetailActivity d = Robolectric.buildActivity(QuoteDetailActivity.class,
				new Intent().putExtra("order_id", id)).setup().get();
		// The order number in danhao contains "FY" only once the detail request has answered, so
		// this marks the screen as loaded.
		TestUtil.waitFor(() -> text(d, R.id.danhao).contains("FY"));
		return d;
	}

	private static void confirm() {
		// This assumes an alert dialog is on screen; it presses the newest dialog's positive
		// button.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void sent(Activity a) {
		// The quote forms finish themselves after a successful submit, so finishing plus RESULT_OK
		// means the backend accepted the price.
		TestUtil.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/**
	 * Opens a form directly for order Q1010, with the given action and previous price, an empty
	 * unit price and a weight of "15吨". The per-ton tests multiply by that weight.
	 */
	private <T extends BaojiaActivity> T baojia(Class<T> c, String action, String price) {
		Intent i = new Intent(ctx, c).putExtra("order_id", "Q1010").putExtra("action", action).putExtra("weight", "15吨")
				.putExtra("price", price).putExtra("unitPrice", "").putExtra("transType", "整车").putExtra("goods", "纺织品  15吨");
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static ListView quotedList(AlreadyPriceAct a) {
		// The quoted screen keeps its lists in a pager; the helper returns the list of the page
		// currently shown.
		ViewPagerForPullDownView pager = (ViewPagerForPullDownView) a.findViewById(R.id.vPager_already);
		return pager.getCurrentListView();
	}

	private static ListView menu(int id) {
		// Each filter menu is a PopupWindow; list1 holds its first level and list2 its second.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static void loaded() {
		// Loading shows a dialog, so this waits until the newest dialog is no longer showing.
		TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void quotingAnOrderMovesItToQuotedWithItsCountdown() {
		DaiBaojiaActivity list = Robolectric.buildActivity(DaiBaojiaActivity.class).setup().get();
		assertEquals("待报价", text(list, R.id.title));
		click(list(list), "FY1001");
		QuoteDetailActivity d = next(list, QuoteDetailActivity.class);
		TestUtil.waitFor(() -> text(d, R.id.confirm_btn).equals("立即报价"));
		d.findViewById(R.id.confirm_btn).performClick();
		BaojiaActivity b = next(d, BaojiaActivity.class);
		b.mTotalPriceEditText.setText("3000");
		b.findViewById(R.id.confirm_btn).performClick();
		// The confirmation dialog must repeat the entered amount before anything is sent.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("整车金额为3000元"));
		confirm();
		sent(b);
		// A newly built pending screen reloads from the backend, so the quoted order must be gone
		// from the server's list rather than just hidden locally.
		assertEquals(-1, rowOf(list(Robolectric.buildActivity(DaiBaojiaActivity.class).setup().get()), "FY1001"));

		AlreadyPriceAct quoted = Robolectric.buildActivity(AlreadyPriceAct.class).setup().get();
		ListView lv = quotedList(quoted);
		String row = rowText(lv, "FY1001");
		// Right after quoting, the countdown reads 00 : 29 : 5x.
		assertTrue(row, row.contains("¥3000") && row.contains("报价时效   00  :  29  :  5"));
		assertTrue(rowText(lv, "FY1014").contains("货主选择其他报价(￥4200)"));
		// Idling advances the paused main looper by ten seconds and runs the countdown ticks
		// scheduled in that time.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		String later = rowText(lv, "FY1001");
		// After ten seconds the text has changed but still reads minute 29, which shows the timer
		// counts down in seconds on the main looper.
		assertTrue(later, !later.equals(row) && later.contains("报价时效   00  :  29  :  "));
	}

	@Test
	public void countdownEndsAsExpired() {
		ListView lv = quotedList(Robolectric.buildActivity(AlreadyPriceAct.class).setup().get());
		// The adapter hands out the same Map it renders, so writing expireTime here changes what
		// the next tick shows.
		Map<String, Object> row = ((Map<String, Object>) lv.getAdapter().getItem(rowOf(lv, "FY1010")));
		// With expireTime set to "2", one second later the row reads 00 : 00 : 01, and two further
		// seconds move it past zero to the expired text.
		row.put("expireTime", "2");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(rowText(lv, "FY1010").contains("00  :  00  :  01"));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(rowText(lv, "FY1010").contains("报价已失效"));
	}

	@Test
	public void countdownStopsWhenTheScreenIsDestroyed() {
		ActivityController<AlreadyPriceAct> c = Robolectric.buildActivity(AlreadyPriceAct.class).setup();
		ListView lv = quotedList(c.get());
		Map<String, Object> row = ((Map<String, Object>) lv.getAdapter().getItem(rowOf(lv, "FY1010")));
		// The screen is destroyed first, and the value is read only afterwards, so any tick that
		// ran during teardown is already counted.
		c.pause().stop().destroy();
		Object left = row.get("expireTime");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		// An unchanged expireTime after three idle seconds means no tick still runs against the
		// row once the screen is gone.
		assertEquals(left, row.get("expireTime"));
	}

	@Test
	public void blankExpiryShowsExpired() {
		ListView lv = quotedList(Robolectric.buildActivity(AlreadyPriceAct.class).setup().get());
		((Map<String, Object>) lv.getAdapter().getItem(rowOf(lv, "FY1010"))).put("expireTime", "");
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(rowText(lv, "FY1010").contains("报价已失效"));
	}

	@Test
	public void failedFirstLoadIsRetriedOnReturnToTheTab() {
		String url = UrlConstant.BASE_URL;
		// Pointing at the stub's /none path makes the first load fail. The finally block puts the
		// address back even if setup throws, so later tests reach the backend.
		UrlConstant.BASE_URL = stub.baseUrl() + "/none";
		AlreadyPriceAct a;
		try {
			a = Robolectric.buildActivity(AlreadyPriceAct.class).setup().get();
			loaded();
		} finally {
			UrlConstant.BASE_URL = url;
		}
		ViewPagerForPullDownView pager = (ViewPagerForPullDownView) a.findViewById(R.id.vPager_already);
		// Moving to the second tab and back must request the first tab again, now at the restored
		// address.
		pager.setCurrentItem(1);
		loaded();
		pager.setCurrentItem(0);
		assertTrue(rowOf(quotedList(a), "FY1001") >= 0);
	}

	@Test
	public void ignoredOrderShowsUnderIgnored() {
		DaiBaojiaActivity a = Robolectric.buildActivity(DaiBaojiaActivity.class).setup().get();
		ListView lv = list(a);
		int i = rowOf(lv, "FY1002");
		// The listener is called directly with a null view; the screen reacts by showing a
		// confirmation dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
		confirm();
		TestUtil.waitFor(() -> "忽略成功".equals(ShadowToast.getTextOfLatestToast()));
		// The same ListView is checked, so the ignored row is removed in place without rebuilding
		// the screen.
		assertEquals(-1, rowOf(lv, "FY1002"));
		// The title bar's right button opens the ignored list.
		a.findViewById(R.id.right).performClick();
		YihulieActivity ignored = next(a, YihulieActivity.class);
		assertEquals("已忽略", text(ignored, R.id.title));
		assertTrue(rowOf(list(ignored), "FY1002") >= 0);
	}

	@Test
	public void filterMenusOpenOnceFetchedDataArrives() {
		DaiBaojiaActivity a = Robolectric.buildActivity(DaiBaojiaActivity.class).setup().get();
		// The menus are built from the stored city and car data, so both must be stored before any
		// menu is opened.
		TestUtil.waitFor(() -> SharePerUtils.getCityInfo(ctx) != null && SharePerUtils.getCarInfo(ctx) != null);
		a.findViewById(R.id.mudidi_layout).performClick();
		assertEquals(9, menu(R.id.list1).getAdapter().getCount());
		a.findViewById(R.id.chechang_layout).performClick();
		assertEquals(7, menu(R.id.list1).getAdapter().getCount());
		a.findViewById(R.id.chexing_layout).performClick();
		assertTrue(menu(R.id.list1).getAdapter().getCount() > 1);
	}

	@Test
	public void browsingAnotherProvinceKeepsTheChosenDestination() {
		NetWorkUtils.SaveAreaData(ctx);
		TestUtil.waitFor(() -> SharePerUtils.getCityInfo(ctx) != null);
		ActivityController<DaiBaojiaActivity> c = Robolectric.buildActivity(DaiBaojiaActivity.class).setup();
		DaiBaojiaActivity a = c.get();
		a.findViewById(R.id.mudidi_layout).performClick();
		// Picks first-level entry 8, then second-level entry 2, which puts the chosen city into
		// the destination field.
		menu(R.id.list1).performItemClick(null, 8, 8);
		menu(R.id.list2).performItemClick(null, 2, 2);
		assertEquals("深圳", text(a, R.id.mudidi));
		a.findViewById(R.id.mudidi_layout).performClick();
		// Reopens the menu and browses another first-level entry, then dismisses the menu without
		// choosing a city.
		menu(R.id.list1).performItemClick(null, 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// Pausing and resuming reloads the list. The result must contain only FY1007, with no
		// error text, so the earlier city is still the filter.
		c.pause().resume();
		loaded();
		String shown = texts(a.findViewById(R.id.pulldownview));
		assertTrue(shown, shown.contains("FY1007") && !shown.contains("网络异常") && !shown.contains("FY1001"));
	}

	@Test
	public void longPressOnlyAsksToIgnore() {
		DaiBaojiaActivity a = Robolectric.buildActivity(DaiBaojiaActivity.class).setup().get();
		ListView lv = list(a);
		int i = rowOf(lv, "FY1002");
		// A short idle lets the list lay out so that getChildAt returns real row views.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		// Child views are indexed from the first visible row, so the adapter position is shifted
		// by getFirstVisiblePosition.
		View row = lv.getChildAt(i - lv.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 4f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger is held for twice the long-press timeout before being lifted, so a real long
		// press fires.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Lifting the finger must not also count as a tap that opens the detail screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loweringAPriceShowsTheNewPrice() {
		QuoteDetailActivity d = detail("Q1010");
		assertEquals("已报价详情", text(d, R.id.title));
		assertTrue(texts(d.findViewById(R.id.main_content)).contains("¥2600"));
		// confirm_btn1 is the button that opens the reduce form on an already quoted order.
		d.findViewById(R.id.confirm_btn1).performClick();
		ReducePriceActivity r = next(d, ReducePriceActivity.class);
		r.mTotalPriceEditText.setText("2500");
		r.findViewById(R.id.confirm_btn).performClick();
		sent(r);
		// A newly built detail screen fetches again, so it shows the price now stored by the
		// backend.
		assertTrue(texts(detail("Q1010").findViewById(R.id.main_content)).contains("¥2500"));
	}

	@Test
	public void lowerPriceChecks() {
		ReducePriceActivity r = baojia(ReducePriceActivity.class, "reduce", "2600");
		// 1000 is under half of the previous 2600 (half would be 1300), which must raise a warning
		// dialog.
		r.mTotalPriceEditText.setText("1000");
		r.findViewById(R.id.confirm_btn).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("低于上次报价百分之五十"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// 2700 is above the previous 2600, so the form must refuse it with a toast and stay open.
		r.mTotalPriceEditText.setText("2700");
		r.findViewById(R.id.confirm_btn).performClick();
		// The toast arrives asynchronously and its text may still be null, hence String.valueOf
		// before startsWith.
		TestUtil.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下调后的报价须低于上次报价"));
		assertFalse(r.isFinishing());
	}

	@Test
	public void emptyPriceIsRefused() {
		BaojiaActivity b = baojia(BaojiaActivity.class, "quote", "");
		b.findViewById(R.id.confirm_btn).performClick();
		// In the default total-price mode, an empty total is refused.
		assertEquals("请输入报价总额", ShadowToast.getTextOfLatestToast());
		// btn2 switches to per-unit pricing, which checks the unit price field instead.
		b.findViewById(R.id.btn2).performClick();
		b.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入货物单价", ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());
	}

	@Test
	public void perTonTotalIsUnitPriceTimesWeight() {
		BaojiaActivity b = baojia(BaojiaActivity.class, "quote", "");
		b.findViewById(R.id.btn2).performClick();
		b.mDanjiaEditText.setText("120.5");
		// 120.5 per unit times the 15 from the weight extra gives 1807.5, written into the total
		// as soon as the unit price is set.
		assertEquals("1807.5", b.mTotalPriceEditText.getText().toString());
		// The total is computed in this mode, so its field is disabled.
		assertFalse(b.mTotalPriceEditText.isEnabled());
	}

	@Test
	public void loneDecimalPointIsNoPrice() {
		BaojiaActivity b = baojia(BaojiaActivity.class, "quote", "");
		b.findViewById(R.id.btn2).performClick();
		b.mDanjiaEditText.setText(".");
		// A lone "." counts as no number, so the total stays empty and the form still asks for a
		// unit price.
		assertEquals("", b.mTotalPriceEditText.getText().toString());
		b.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入货物单价", ShadowToast.getTextOfLatestToast());
		ReducePriceActivity r = baojia(ReducePriceActivity.class, "reduce", "2600");
		r.mTotalPriceEditText.setText(".");
		// The reduce form treats a "." total as empty too.
		r.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入报价总额", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reopenRequestIsActivated() {
		RequestJiHuoAct a = Robolectric.buildActivity(RequestJiHuoAct.class).setup().get();
		// This screen shows prices with the full-width "￥" sign, while the quoted list uses "¥".
		assertTrue(rowText(list(a), "FY1011").contains("￥7800"));
		click(list(a), "FY1011");
		QuoteDetailActivity d = next(a, QuoteDetailActivity.class);
		TestUtil.waitFor(() -> text(d, R.id.confirm_btn).equals("激活报价"));
		assertEquals("请求激活详情", text(d, R.id.title));
		d.findViewById(R.id.confirm_btn).performClick();
		JihuobaojiaActivity j = next(d, JihuobaojiaActivity.class);
		// The activate form opens already holding the requested 7800, so confirming without
		// editing resubmits that price.
		assertEquals("7800", j.mTotalPriceEditText.getText().toString());
		j.findViewById(R.id.confirm_btn).performClick();
		sent(j);
		RequestJiHuoAct again = Robolectric.buildActivity(RequestJiHuoAct.class).setup().get();
		// Activating uses up FY1011 on the shared backend, so the list now shows only the
		// empty-data text.
		TestUtil.waitFor(() -> texts(again.findViewById(R.id.pulldownview)).contains("暂无数据"));
	}

	@Test
	public void refreshAfterAFailedNextPageListsEachRequestOnce() {
		// Its own stand-in, so FY1011 waits for activation whatever ran before.
		String base = UrlConstant.BASE_URL, tikuan = UrlConstant.TIKUAN_INSTRUCTION;
		BackendStub own = TestUtil.startBackend();
		try {
			TestUtil.login(ctx, own, "13800000000");
			RequestJiHuoAct a = Robolectric.buildActivity(RequestJiHuoAct.class).setup().get();
			View pull = a.findViewById(R.id.pulldownview);
			// This waits for the first page to arrive before scrolling.
			rowOf(list(a), "FY1011");
			// The last row in view asks for page 2, here from an address that answers 404.
			UrlConstant.BASE_URL = own.baseUrl() + "/none";
			((AbsListView.OnScrollListener) ReflectionHelpers.getField(a, "scorllListener")).onScroll(list(a), 0, 1, 1);
			TestUtil.waitFor(() -> texts(pull).contains("网络异常"));
			// The address gets the VERSION_NO suffix again so that the refresh reaches the working
			// API.
			UrlConstant.BASE_URL = own.baseUrl() + UrlConstant.VERSION_NO;
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -1, 0, 0));
			// A DOWN at y 0 followed by an UP at y 1000 is the pull-down gesture that starts a
			// refresh.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1, 1000, 0));
			TestUtil.waitFor(() -> !texts(pull).contains("正在刷新"));
			// Exactly one row after the refresh means the failed page left no duplicate behind.
			assertEquals(1, list(a).getAdapter().getCount());
		} finally {
			own.stop();
			UrlConstant.BASE_URL = base;
			UrlConstant.TIKUAN_INSTRUCTION = tikuan;
		}
	}

	@Test
	public void matchedDriversAreListed() {
		DaiBaojiaActivity a = Robolectric.buildActivity(DaiBaojiaActivity.class).setup().get();
		ListView lv = list(a);
		// A freshly rendered row is used, because the matched-driver area inside it carries its
		// own click listener.
		View row = lv.getAdapter().getView(rowOf(lv, "FY1007"), null, lv);
		assertTrue(texts(row).contains("匹配到1条司机信息"));
		row.findViewById(R.id.siji_pipei_layout).performClick();
		PiPeiDriverActivity p = next(a, PiPeiDriverActivity.class);
		ListView drivers = (ListView) p.findViewById(R.id.listview);
		// The driver's row in the match list must show that driver's plate.
		assertTrue(rowText(drivers, "李强").contains("沪A12345"));
	}
}
