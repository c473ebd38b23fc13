/*
 * Runs the home fragment against the backend stub: it logs in a phone number, hosts
 * HomeMainScreenFragment in a bare FragmentActivity, and checks the counters the fragment fills
 * from the backend. It then checks that tapping each list row starts the matching quoting screen.
 * The stub is stopped in finally, so a failed assertion does not leave it running.
 */
package com.dramevik.login;

import static com.dramevik.TestUtil.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.TestUtil;
import com.dramevik.agent.R;
import com.dramevik.agent.activity.AlreadyPriceAct;
import com.dramevik.agent.activity.DaiBaojiaActivity;
import com.dramevik.agent.activity.RequestJiHuoAct;
import com.dramevik.agent.fragment.HomeMainScreenFragment;
import com.dramevik.truck.util.SharePerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeTabShowsTheAgentsCountsAndOpensTheQuotingScreens() {
		BackendStub stub = TestUtil.startBackend();
		try {
			FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
			TestUtil.login(host, stub, "13800000000");
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeMainScreenFragment()).commit();
			// The counters are filled after a backend answer, so the check waits until the view
			// exists and has text.
			TestUtil.waitFor(() -> host.findViewById(R.id.yizhongbiao_num) != null && text(host, R.id.yizhongbiao_num).length() > 0);

			// agent A1 of stubs/backend/data.json: order 1015 awaits a driver, 1017 can be withdrawn
			assertEquals("1", text(host, R.id.yizhongbiao_num));
			assertEquals("1", SharePerUtils.getCanPayNum(host));
			ListView list = (ListView) host.findViewById(R.id.listview);
			Class<?>[] screens = { DaiBaojiaActivity.class, AlreadyPriceAct.class, RequestJiHuoAct.class };
			String[] counts = { "8", "1", "1" };
			for (int i = 0; i < screens.length; i++) {
				// Rows are read and clicked at i + 1, which skips the list's first row, so
				// counts[i] and screens[i] belong to rows 1 to 3.
				assertEquals(counts[i], ((TextView) list.getChildAt(i + 1).findViewById(R.id.number)).getText().toString());
				list.performItemClick(null, i + 1, 0);
				assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
			}
		} finally {
			stub.stop();
		}
	}
}
