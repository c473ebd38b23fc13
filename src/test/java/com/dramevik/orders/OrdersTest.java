/*
 * Tests the order list, the order detail and the actions on an order. Each test gets its own
 * backend stub, because arranging a driver, entering the delivery code and withdrawing all change
 * order state that other tests read. orders() hosts OrderFragment and selects a tab. detail()
 * opens OrderDetailActivity for an order id. cell() and value() find a detail row by its key
 * label, and row() finds a list row by its prefixed order number. The dialog steps work on
 * ShadowDialog's latest dialog.
 */
package com.dramevik.orders;

import static android.os.Looper.getMainLooper;
import static com.dramevik.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dramevik.TestUtil;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.ArrayDriverActivity;
import com.dramevik.agent.activity.EvaluateAct;
import com.dramevik.agent.activity.FeedBackAct;
import com.dramevik.agent.activity.OrderDetailActivity;
import com.dramevik.agent.activity.SearchDriverActivity;
import com.dramevik.agent.fragment.OrderFragment;
import com.dramevik.truck.entity.DriverInfoData;
import com.dramevik.truck.util.DailogUtils;
import com.dramevik.truck.util.NetWorkUtils;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.view.InputPasswordDialog;
import com.dramevik.truck.view.ViewPagerForPullDownView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private BackendStub stub;

	@Before
	public void login() {
		stub = TestUtil.startBackend();
		TestUtil.login(context, stub, "13800000000");
	}

	@After
	public void stop() {
		stub.stop();
	}

	/** The orders tab on the given page, once its rows arrived. */
	private ViewPagerForPullDownView orders(int tab) {
		// Each call builds a fresh host, so a later orders(2) loads a new list that shows changed
		// statuses.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrderFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(getMainLooper()).idle();
		ViewPagerForPullDownView pager = (ViewPagerForPullDownView) host.findViewById(R.id.vPager);
		((LinearLayout) host.findViewById(R.id.muti_tab)).getChildAt(tab).performClick();
		// The wait needs at least one row on the selected page before the pager is returned.
		TestUtil.waitFor(() -> pager.getCurrentListViewDataList().size() > 0);
		return pager;
	}

	private static Map<String, Object> row(List<Map<String, Object>> rows, String ordersn) {
		// The order number is stored under "danhao" with its label prefix, so the whole text is
		// compared; null means no row matched.
		for (Map<String, Object> r : rows)
			if (r.get("danhao").equals("单号：" + ordersn))
				return r;
		return null;
	}

	private static OrderDetailActivity detail(String id) {
		OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		// The detail arrives from the stub after setup; the order-number view being filled marks
		// its arrival.
		TestUtil.waitFor(() -> text(a, R.id.danhao).length() > 0);
		return a;
	}

	/** The detail row with this label (the first one). */
	private static View cell(Activity a, String key) {
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.main_content);
		// Scans the direct children of main_content and skips those without a key view; null means
		// no label matched.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView k = (TextView) rows.getChildAt(i).findViewById(R.id.key);
			if (k != null && k.getText().toString().equals(key))
				return rows.getChildAt(i);
		}
		return null;
	}

	private static String value(Activity a, String key) {
		return ((TextView) cell(a, key).findViewById(R.id.value)).getText().toString();
	}

	/** Types the code into the verify-code dialog and lets its 500 ms hand-over run. */
	private static void enterCode(String code) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pass_edit)).setText(code);
		// Advances main-looper time by exactly 500 ms, with no real waiting.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void reloadAnsweredAfterASwipeStaysInItsTab() throws InterruptedException {
		ViewPagerForPullDownView pager = orders(0);
		pager.setCurrentItem(1);
		// Page 1 is loaded first, so it has rows to compare against later.
		TestUtil.waitFor(() -> row(pager.getCurrentListViewDataList(), "FY1016") != null);
		pager.setCurrentItem(0);
		// The drag on page 0 starts a reload; the sleep lets its loading dialog show before the
		// swipe to page 1.
		pager.getCurrentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		pager.getCurrentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
		Thread.sleep(500);
		Dialog loading = ShadowDialog.getLatestDialog();
		pager.setCurrentItem(1);
		// The dialog closing marks the reload's answer; page 1 must still hold its own order and
		// not FY1015 from page 0.
		TestUtil.waitFor(() -> !loading.isShowing());
		assertTrue(row(pager.getCurrentListViewDataList(), "FY1016") != null);
		assertEquals(null, row(pager.getCurrentListViewDataList(), "FY1015"));
	}

	@Test
	public void listsOrdersAndOpensOne() {
		ViewPagerForPullDownView pager = orders(0);
		Map<String, Object> r = row(pager.getCurrentListViewDataList(), "FY1015");
		assertEquals("上海－杭州", r.get("place"));
		assertEquals("安排司机", r.get("bottom2_text"));
		ListView list = pager.getCurrentListView();
		int i = pager.getCurrentListViewDataList().indexOf(r);
		// Header rows come before data rows in the ListView, so the click position is the data
		// index plus the header count.
		list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
		Intent open = shadowOf((Activity) pager.getContext()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		// The id extra is the number without the "FY" prefix.
		assertEquals("1015", open.getStringExtra("id"));
	}

	@Test
	public void arrangedDriverThenCodeDeliversTheOrder() {
		ArrayDriverActivity arrange = Robolectric.buildActivity(ArrayDriverActivity.class,
				new Intent().putExtra("order_id", "1015")).setup().get();
		ListView drivers = (ListView) arrange.findViewById(R.id.listview);
		TestUtil.waitFor(() -> drivers.getAdapter().getCount() == 3);
		arrange.findViewById(R.id.search_layout).performClick();
		Intent pick = shadowOf(arrange).getNextStartedActivityForResult().intent;
		assertEquals(SearchDriverActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("ArrayDriverActivity", pick.getStringExtra("activity"));
		DriverInfoData d2 = new DriverInfoData();
		d2.id = "D2";
		d2.name = "王强";
		// Hands back a driver built here under result code 100, as the search screen's result.
		shadowOf(arrange).receiveResult(pick, 100, new Intent().putExtra("driverItem", d2));
		assertEquals("已选择：王强", text(arrange, R.id.hint_text));
		arrange.findViewById(R.id.confirm_btn).performClick();
		TestUtil.waitFor(arrange::isFinishing);

		// A new detail screen reads the status that the confirmed arrangement set in the stub.
		OrderDetailActivity detail = detail("1015");
		assertEquals("运输中", value(detail, "运单状态"));
		assertEquals("货已送达，输入验证码", text(detail, R.id.confirm_btn));
		detail.findViewById(R.id.confirm_btn).performClick();
		// The code comes from the stub for this order, so the delivery is accepted.
		enterCode(stub.verifyCode("1015"));
		TestUtil.waitFor(() -> value(detail, "运单状态").equals("可提款"));
		assertEquals("申请提款", text(detail, R.id.confirm_btn));

		// A freshly loaded list on tab 2 must show the same order with the new status.
		Map<String, Object> done = row(orders(2).getCurrentListViewDataList(), "FY1015");
		assertEquals("可提款", done.get("status"));
	}

	@Test
	public void withdrawalDialogSendsOnYes() {
		NetWorkUtils.saveConfigData(context);
		// The config is stored before the detail opens, so the withdrawal dialog can read it.
		TestUtil.waitFor(() -> SharePerUtils.getConfigData(context) != null);
		OrderDetailActivity detail = detail("1017");
		assertEquals("申请提款", text(detail, R.id.confirm_btn));
		detail.findViewById(R.id.confirm_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("是否提款"));
		dialog.findViewById(R.id.confirm_btn).performClick();
		TestUtil.waitFor(() -> value(detail, "运单状态").equals("提款中"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提款申请已提交"));
	}

	@Test
	public void evaluatesTheShipper() {
		OrderDetailActivity detail = detail("1018");
		// The right title button starts the evaluate screen, which is built from that intent.
		detail.findViewById(R.id.right).performClick();
		EvaluateAct evaluate = Robolectric.buildActivity(EvaluateAct.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		TestUtil.waitFor(() -> text(evaluate, R.id.danhao_pingjia_tv).length() > 0);
		assertEquals("我对货主的评价：暂无评价", text(evaluate, R.id.content_pingjia_tv));
		((RatingBar) evaluate.findViewById(R.id.ratingbar_rb)).setRating(4);
		((TextView) evaluate.findViewById(R.id.input_text)).setText("装货准时");
		evaluate.findViewById(R.id.tijiao_btn).performClick();
		// After submitting, the rating and text appear in the shown evaluation, and the input
		// block is hidden.
		TestUtil.waitFor(() -> text(evaluate, R.id.content_pingjia_tv).startsWith("我对货主的评价：4星  装货准时"));
		assertEquals(View.GONE, evaluate.findViewById(R.id.content_ll).getVisibility());
	}

	@Test
	public void sendsFeedbackOnTheOrder() {
		OrderDetailActivity detail = detail("1016");
		assertEquals("问题反馈", text(detail, R.id.right));
		detail.findViewById(R.id.right).performClick();
		FeedBackAct feedback = Robolectric.buildActivity(FeedBackAct.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		((TextView) feedback.findViewById(R.id.feedback_et)).setText("司机联系不上");
		feedback.findViewById(R.id.commit_feedback_bt).performClick();
		TestUtil.waitFor(feedback::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailRowsFollowTheStatus() {
		OrderDetailActivity waiting = detail("1015");
		assertEquals("待安排司机", value(waiting, "运单状态"));
		// While no driver is arranged, the driver row and the right button are hidden.
		assertEquals(View.GONE, cell(waiting, "司机").getVisibility());
		assertEquals(View.GONE, waiting.findViewById(R.id.right).getVisibility());
		assertEquals("安排司机", text(waiting, R.id.confirm_btn));

		OrderDetailActivity moving = detail("1016");
		assertEquals(View.VISIBLE, cell(moving, "司机").getVisibility());
		// In transport, the driver row shows but the withdrawable-amount row does not.
		assertEquals(View.GONE, cell(moving, "可提金额").getVisibility());
	}

	@Test
	public void driverRowsShowWhenTheDetailResumesArranged() {
		ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("id", "1015")).setup();
		OrderDetailActivity detail = c.get();
		TestUtil.waitFor(() -> value(detail, "运单状态").equals("待安排司机"));
		ArrayDriverActivity arrange = Robolectric.buildActivity(ArrayDriverActivity.class,
				new Intent().putExtra("order_id", "1015")).setup().get();
		ListView drivers = (ListView) arrange.findViewById(R.id.listview);
		TestUtil.waitFor(() -> drivers.getAdapter().getCount() == 3);
		drivers.performItemClick(null, 0, 0);
		arrange.findViewById(R.id.confirm_btn).performClick();
		TestUtil.waitFor(arrange::isFinishing);
		// Restarting the same detail instance must reload the order and show the rows for its new
		// status.
		c.pause().stop().restart().start().resume();
		TestUtil.waitFor(() -> value(detail, "运单状态").equals("运输中"));
		assertEquals(View.VISIBLE, cell(detail, "司机").getVisibility());
		assertEquals(View.VISIBLE, cell(detail, "当前位置").getVisibility());
	}

	@Test
	public void wrongCodeReopensTheDialogWithItsError() {
		OrderDetailActivity detail = detail("1016");
		detail.findViewById(R.id.confirm_btn).performClick();
		Dialog first = ShadowDialog.getLatestDialog();
		((TextView) first.findViewById(R.id.pass_edit)).setText("12345");
		assertTrue(first.isShowing());
		String right = stub.verifyCode("1016");
		// Picking between two six-digit values guarantees a code the stub rejects.
		enterCode(right.equals("000000") ? "111111" : "000000");
		// The error shows in a new InputPasswordDialog, so the wait needs an instance other than
		// first.
		TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputPasswordDialog && ShadowDialog.getLatestDialog() != first);
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.input_error).getVisibility());
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("运输中", value(detail, "运单状态"));
	}

	@Test
	public void withdrawalFeeIsDaysTimesRateTimesPriceRoundedHalfUp() {
		SharePerUtils.SaveConfigData(context, "{\"status\":\"Y\",\"data\":{\"withdraw_rate\":\"0.0005\",\"everydayWork\":\"1\"}}");
		// The bill date is two days from now in yyyy-MM-dd, which matches the day count of 2 that
		// the message must show.
		String bill = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		DailogUtils.showJiRongDialog(Robolectric.setupActivity(Activity.class), bill, "1237", "1017", null);
		String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
		// 2 × 0.0005 × 1237 = 1.237, which rounds half up at two places to 1.24, the fee the
		// message must contain.
		BigDecimal fee = new BigDecimal("2").multiply(new BigDecimal("0.0005")).multiply(new BigDecimal("1237"))
				.setScale(2, BigDecimal.ROUND_HALF_UP);
		assertTrue(msg, msg.contains("收取{2}天手续费{" + fee + "}元"));
	}
}
