/*
 * Checks that the NetWorkUtils fetches store data in SharePerUtils in the shape its readers
 * expect, that the driver list is copied into the local DataHelper table, and that getMap starts
 * an intent FullScreenMapActivity can show as rows. JUnit creates a new instance per test, so each
 * test starts its own backend through the field initializer and stops it in stop.
 */
package com.dramevik.truck.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dramevik.TestUtil;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.FullScreenMapActivity;
import com.dramevik.agent.sqlite.DataHelper;
import com.dramevik.agent.sqlite.DriverInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Field initialisation runs once per test instance, so no backend is shared between tests.
	 */
	private final BackendStub stub = TestUtil.startBackend();

	@After
	public void stop() {
		stub.stop();
	}

	@Test
	public void startUpFetchesStoreWhatTheReadersExpect() {
		NetWorkUtils.SaveCommonCar(context);
		NetWorkUtils.SaveAreaData(context);
		NetWorkUtils.saveConfigData(context);
		// The three fetches run asynchronously, and the test waits until all three results are
		// stored before reading them.
		TestUtil.waitFor(() -> SharePerUtils.getCarInfo(context) != null && SharePerUtils.getCityInfo(context) != null
				&& SharePerUtils.getConfigData(context) != null);
		assertTrue(SharePerUtils.getCarInfo(context).data.car_length.size() > 0);
		assertTrue(SharePerUtils.getCityInfo(context).data.get(0).city.size() > 0);
		assertTrue(SharePerUtils.getConfigData(context).data.expire.size() > 0);
	}

	@Test
	public void driverListFillsTheLocalTable() {
		TestUtil.login(context, stub, "13800000000");
		NetWorkUtils.SaveDriverList(context);
		TestUtil.waitFor(() -> SharePerUtils.getDriverList(context) != null);
		DataHelper db = new DataHelper(context);
		List<DriverInfo> drivers = db.GetUserList();
		// The helper is closed before the assertions run.
		db.Close();
		assertEquals(3, drivers.size());
		// The table's first row carries the mobile of the third fetched driver, so the table does
		// not keep the fetched order.
		assertEquals(SharePerUtils.getDriverList(context).data.list.get(2).mobile, drivers.get(0).mobile);
	}

	@Test
	public void driverMapOpensItsPointsAsRows() {
		TestUtil.login(context, stub, "13800000000");
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// getMap answers by starting an activity, and the test waits for that intent and builds
		// the map screen from it.
		NetWorkUtils.getMap(screen, "D1", 1);
		TestUtil.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(FullScreenMapActivity.class, intent).setup().get();
		int rows = ((ListView) map.findViewById(R.id.listview)).getAdapter().getCount();
		assertTrue(rows > 0);
		// The map list has one row for each entry in the intent's "times" array.
		assertEquals(intent.getStringArrayExtra("times").length, rows);
	}
}
