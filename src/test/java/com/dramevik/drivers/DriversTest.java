/*
 * Tests agent A1's driver screens end to end against one BackendStub: listing, adding, form
 * checks, lookup by mobile, search, editing, deleting, bank card and location. Every test logs in
 * again and waits until the car options and driver list are stored before it builds any screen.
 * Helpers host the drivers tab in a bare FragmentActivity, fill the add form by position in
 * getValueList, and read detail rows by child index. Many steps use waitFor because replies arrive
 * through Volley on the main looper.
 */
package com.dramevik.drivers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.TestUtil;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.AddDriverActivity;
import com.dramevik.agent.activity.DriverDetailActivity;
import com.dramevik.agent.activity.FullScreenMapActivity;
import com.dramevik.agent.activity.ModifyDriverInfoActivity;
import com.dramevik.agent.activity.SearchDriverActivity;
import com.dramevik.agent.fragment.DriverListFragment;
import com.dramevik.agent.sqlite.DataHelper;
import com.dramevik.truck.entity.BaseKeyValue;
import com.dramevik.truck.entity.DriverInfoData;
import com.dramevik.truck.util.NetWorkUtils;
import com.dramevik.truck.util.SharePerUtils;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendStub;

/** Agent A1 (13800000000) of stubs/backend/data.json has drivers D1 李强, D2 王建国 and D3 周大海. */
@RunWith(RobolectricTestRunner.class)
public class DriversTest {
	/**
	 * Started once for the whole class, so server changes that one test makes, such as a rename, a
	 * deletion or a bank card, remain for the tests that run after it.
	 */
	private static BackendStub stub;
	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void start() {
		stub = TestUtil.startBackend();
	}

	@AfterClass
	public static void stop() {
		stub.stop();
	}

	@Before
	public void login() {
		TestUtil.login(context, stub, "13800000000");
		// Both calls fetch in the background; waitFor then blocks until both results are stored,
		// before any screen is built.
		NetWorkUtils.SaveCommonCar(context);
		NetWorkUtils.SaveDriverList(context);
		TestUtil.waitFor(() -> SharePerUtils.getCarInfo(context) != null && SharePerUtils.getDriverList(context) != null);
	}

	/** The drivers tab in a plain host, as MainFragmentActivity shows it. */
	private static ActivityController<FragmentActivity> list() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// android.R.id.content is the activity's own content frame, so findViewById on the host
		// finds the fragment's views.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DriverListFragment()).commit();
		// executePendingTransactions creates the fragment's views now, and the idle then runs
		// whatever that work posted to the looper.
		host.get().getSupportFragmentManager().executePendingTransactions();
		shadowOf(getMainLooper()).idle();
		return host;
	}

	/** The list's rows: letter headers and driver names. */
	private static List<Object> rows(ActivityController<FragmentActivity> host) {
		ListView lv = (ListView) host.get().findViewById(R.id.listview);
		List<Object> rows = new ArrayList<Object>();
		// Every adapter item is a map whose name entry holds either a letter header or a driver
		// name, so indexOf of a letter plus 1 is the first name under that letter.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(((Map<?, ?>) lv.getAdapter().getItem(i)).get("name"));
		return rows;
	}

	/**
	 * Fills the text fields by position: 0 is the mobile, 1 the name, 2 a fixed identity number
	 * and 4 a fixed value; 3, 5 and 6 open pickers and are left alone.
	 */
	private static void fill(AddDriverActivity add, String mobile, String name) {
		((EditText) add.getValueList().get(0)).setText(mobile);
		((EditText) add.getValueList().get(1)).setText(name);
		((EditText) add.getValueList().get(2)).setText("110101199001011234");
		((EditText) add.getValueList().get(4)).setText("A12345");
	}

	private static String confirm(View screen) {
		screen.findViewById(R.id.confirm_btn).performClick();
		// Returns the latest toast in the test, which is an earlier one if this click showed none.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the picker of value view i and takes its first entry. */
	private static void pick(AddDriverActivity add, int i) {
		// performItemClick at position 0 on the dialog's grid chooses the first option, as a tap
		// would.
		add.getValueList().get(i).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.mygridview)).performItemClick(null, 0, 0);
	}

	private static String row(DriverDetailActivity detail, int i) {
		LinearLayout rows = (LinearLayout) detail.findViewById(R.id.main_content);
		// Rows are the children of main_content in order: row 0 holds the location icon, row 1 the
		// name and row 4 the bank card.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.value)).getText().toString();
	}

	private DriverDetailActivity detail(Intent intent) {
		DriverDetailActivity detail = Robolectric.buildActivity(DriverDetailActivity.class, intent).setup().get();
		// Row 0 stays empty until the driver's details have arrived from the server.
		TestUtil.waitFor(() -> !row(detail, 0).isEmpty());
		return detail;
	}

	@Test
	public void addedDriverShowsUnderHisLetter() {
		ActivityController<FragmentActivity> host = list();
		host.get().findViewById(R.id.right2).performClick();
		Intent next = shadowOf(host.get()).getNextStartedActivity();
		AddDriverActivity add = Robolectric.buildActivity(AddDriverActivity.class, next).setup().get();
		fill(add, "13912345678", "张三");
		pick(add, 5);
		pick(add, 6);
		// With the mobile, name, fixed fields and both pickers set, the form passes its checks,
		// and the activity finishes once the server accepts the driver.
		confirm(add.getWindow().getDecorView());
		TestUtil.waitFor(add::isFinishing);

		// Pausing and resuming the host reloads the list; the new name must come directly after
		// the Z header.
		host.pause().resume();
		List<Object> rows = rows(host);
		assertEquals("张三", rows.get(rows.indexOf("Z") + 1));
	}

	@Test
	public void formChecksItsFields() {
		AddDriverActivity add = Robolectric.buildActivity(AddDriverActivity.class).setup().get();
		View form = add.getWindow().getDecorView();
		// Each call fixes the field the previous toast named and expects the next message, so this
		// sequence pins the order of the form's checks: empty mobile, length, format, name, car
		// length picker (5), then car type picker (6).
		assertEquals("手机号不能为空", confirm(form));
		fill(add, "1391234", "张三");
		assertEquals("号码长度不正确", confirm(form));
		fill(add, "2391234567", "张三");
		assertEquals("号码格式不正确", confirm(form));
		fill(add, "13912340000", "");
		assertEquals("司机姓名不能为空", confirm(form));
		fill(add, "13912340000", "张三");
		assertEquals("请选择车长", confirm(form));
		pick(add, 5);
		assertEquals("请选择车型", confirm(form));
	}

	@Test
	public void knownMobilePrefillsAndLocksCertifiedDriver() {
		AddDriverActivity add = Robolectric.buildActivity(AddDriverActivity.class).setup().get();
		EditText name = (EditText) add.getValueList().get(1);
		((EditText) add.getValueList().get(0)).setText("13900000005");
		// Typing the mobile of a known certified driver starts a lookup; the form then fills in
		// the name, locks that field and takes the driver's car length.
		TestUtil.waitFor(() -> name.getText().toString().equals("郑平"));
		assertFalse(name.isEnabled());
		assertEquals("17.5米", ((TextView) add.getValueList().get(5)).getText().toString());

		((EditText) add.getValueList().get(0)).setText("1390000000");
		// Moving the mobile away from the known driver must undo the prefill: once the latest
		// dialog has closed, submitting asks for a car length again instead of reusing 17.5米.
		fill(add, "13912345670", "张三");
		TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请选择车长", confirm(add.getWindow().getDecorView()));
	}

	@Test
	public void recycledPickerCellsShowTheirOwnItem() {
		AddDriverActivity add = Robolectric.buildActivity(AddDriverActivity.class).setup().get();
		// For each of the three pickers, getView for item 1 with item 0's cell as convertView must
		// show the same text as a fresh cell for item 1.
		for (int i : new int[] { 3, 5, 6 }) {
			add.getValueList().get(i).performClick();
			GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.mygridview);
			TextView cell = (TextView) grid.getAdapter().getView(0, null, grid);
			String second = ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString();
			assertEquals(second, ((TextView) grid.getAdapter().getView(1, cell, grid)).getText().toString());
		}
	}

	@Test
	public void namesGroupByLetterAndOthersUnderHash() {
		DataHelper db = new DataHelper(context);
		// The local table is emptied and filled directly, and the list must then show exactly
		// these five names and their headers.
		db.DelAllData();
		for (String name : new String[] { "周大海", "bob", "1号车队", "安师傅", "张三" }) {
			DriverInfoData d = new DriverInfoData();
			d.id = name;
			d.name = name;
			d.mobile = name;
			d.locate = "0";
			d.carLength = new BaseKeyValue();
			d.carModel = new BaseKeyValue();
			db.SaveUserInfo(d);
		}
		db.Close();
		// The '#' group, holding the name that starts with a digit, comes first, followed by A, B
		// and Z. Chinese and Latin names share letter groups, and within Z the two names keep the
		// order shown.
		assertEquals(Arrays.asList("#", "1号车队", "A", "安师傅", "B", "bob", "Z", "张三", "周大海"), rows(list()));
	}

	@Test
	public void searchFindsDriverAndOpensHim() {
		ActivityController<FragmentActivity> host = list();
		host.get().findViewById(R.id.search_layout).performClick();
		SearchDriverActivity search = Robolectric.buildActivity(SearchDriverActivity.class,
				shadowOf(host.get()).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.edittext)).setText("李");
		ListView lv = (ListView) search.findViewById(R.id.listview);
		// A single character is enough to match: 李 leaves one driver, and the result label becomes
		// visible.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_result_text).getVisibility());
		// Position 0 of the results opens that driver's detail, where row 1 shows the name.
		shadowOf(lv).performItemClick(0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(DriverDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("李强", row(detail(next), 1));
	}

	@Test
	public void searchPicksDriverForArrange() {
		// With the activity extra set to ArrayDriverActivity, a tapped result goes back to the
		// caller instead of opening a detail screen.
		Intent intent = new Intent(context, SearchDriverActivity.class).putExtra("activity", "ArrayDriverActivity");
		SearchDriverActivity search = Robolectric.buildActivity(SearchDriverActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.edittext)).setText("13900000002");
		shadowOf((ListView) search.findViewById(R.id.listview)).performItemClick(0);
		// The result comes back with code 100 and the driver under driverItem; searching by D2's
		// mobile must return D2.
		assertEquals(100, shadowOf(search).getResultCode());
		DriverInfoData d = (DriverInfoData) shadowOf(search).getResultIntent().getSerializableExtra("driverItem");
		assertEquals("D2", d.id);
	}

	@Test
	public void modifiedDriverShowsNewName() {
		ActivityController<DriverDetailActivity> c = Robolectric.buildActivity(DriverDetailActivity.class,
				new Intent().putExtra("id", "D2").putExtra("mobile", "13900000002")).setup();
		DriverDetailActivity detail = c.get();
		// Waiting for the old name also proves the detail has loaded before right2 is clicked.
		TestUtil.waitFor(() -> row(detail, 1).equals("王建国"));
		detail.findViewById(R.id.right2).performClick();
		ModifyDriverInfoActivity modify = Robolectric.buildActivity(ModifyDriverInfoActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The mobile field is locked while editing, so only the name is changed.
		assertFalse(modify.getValueList().get(0).isEnabled());
		((EditText) modify.getValueList().get(1)).setText("王建军");
		confirm(modify.getWindow().getDecorView());
		TestUtil.waitFor(modify::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// Reloading the detail must read the renamed driver back from the server.
		c.pause().resume();
		TestUtil.waitFor(() -> row(detail, 1).equals("王建军"));
	}

	@Test
	public void bankCardAddedLaterShowsOnReload() {
		ActivityController<DriverDetailActivity> c = Robolectric.buildActivity(DriverDetailActivity.class,
				new Intent().putExtra("id", "D2").putExtra("mobile", "13900000002")).setup();
		DriverDetailActivity detail = c.get();
		TestUtil.waitFor(() -> !row(detail, 0).isEmpty());
		View card = ((LinearLayout) detail.findViewById(R.id.main_content)).getChildAt(4);
		// Row 4 stays hidden while D2 has no bank card.
		assertEquals(View.GONE, card.getVisibility());

		// Changes the record on the server only, so the card can appear in the app only after a
		// reload.
		stub.driverField("D2", "bankCard", "6222020200007654321");
		c.pause().resume();
		TestUtil.waitFor(() -> row(detail, 4).equals("6222020200007654321"));
		assertEquals(View.VISIBLE, card.getVisibility());
	}

	@Test
	public void deletedDriverLeavesTheList() {
		ActivityController<FragmentActivity> host = list();
		ListView lv = (ListView) host.get().findViewById(R.id.listview);
		// Rows include letter headers, so the click uses the driver's index in the full adapter
		// list.
		shadowOf(lv).performItemClick(rows(host).indexOf("周大海"));
		DriverDetailActivity detail = detail(shadowOf(host.get()).getNextStartedActivity());
		detail.findViewById(R.id.confirm_btn).performClick();
		// Deleting asks for confirmation first, and only the positive button sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(detail::isFinishing);
		assertEquals("成功删除司机信息", ShadowToast.getTextOfLatestToast());

		host.pause().resume();
		assertFalse(rows(host).contains("周大海"));
	}

	@Test
	public void locatedDriverShowsHisMap() {
		ActivityController<FragmentActivity> host = list();
		ListView lv = (ListView) host.get().findViewById(R.id.listview);
		int position = rows(host).indexOf("李强");
		// The location button sits inside the row view, so the row is built with getView and its
		// dingwei view is clicked directly.
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.dingwei).performClick();
		// The map opens only after the location reply arrives; peek leaves the intent in place for
		// the next line to take.
		TestUtil.waitFor(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
		Intent map = shadowOf(host.get()).getNextStartedActivity();
		assertEquals(FullScreenMapActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringArrayExtra("locations")[0].endsWith("附近"));
	}

	@Test
	public void locationNoticeThenMapFromDetail() {
		ActivityController<DriverDetailActivity> c = Robolectric.buildActivity(DriverDetailActivity.class,
				new Intent().putExtra("id", "D2").putExtra("mobile", "13900000002")).setup();
		DriverDetailActivity detail = c.get();
		TestUtil.waitFor(() -> !row(detail, 0).isEmpty());
		View icon = ((LinearLayout) detail.findViewById(R.id.main_content)).getChildAt(0).findViewById(R.id.image);
		// D2 starts with no location, so the row 0 icon shows 开启定位通知.
		assertEquals("开启定位通知", ((TextView) icon).getText().toString());
		icon.performClick();
		// Confirming the alert sends the request, and the 发送成功 toast marks the server's reply.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestUtil.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		// After a reload the icon text changes, and a click on the icon now opens the map screen
		// instead of the alert.
		c.pause().resume();
		TestUtil.waitFor(() -> !"开启定位通知".equals(((TextView) icon).getText().toString()));
		icon.performClick();
		TestUtil.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(FullScreenMapActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
