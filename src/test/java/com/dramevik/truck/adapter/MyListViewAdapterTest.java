/*
 * Checks that MyListViewAdapter binds each key's value by its type, hiding the target view for a
 * Boolean false and showing text and colour for Strings, and that its per-view click callback
 * reports the clicked row's position, including after a recycled view is rebound.
 */
package com.dramevik.truck.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyListViewAdapterTest {

	@Test
	public void bindsByValueTypeAndReportsClickedRow() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Object> shown = new HashMap<String, Object>();
		shown.put("text", "已完成");
		shown.put("text_color", "#00a9e0");
		Map<String, Object> hidden = new HashMap<String, Object>();
		hidden.put("text", false);
		rows.add(shown);
		rows.add(hidden);
		// Both keys map to text1, so one TextView receives the text and the colour. The meaning of
		// the final false argument is not checked here.
		MyListViewAdapter adapter = new MyListViewAdapter(RuntimeEnvironment.getApplication(), rows,
				android.R.layout.simple_list_item_1, new String[] { "text", "text_color" },
				new int[] { android.R.id.text1, android.R.id.text1 }, false);
		// A one-element array lets the anonymous callback write the clicked position back to the
		// test.
		final int[] clicked = { -1 };
		adapter.setOnClickViewLisener(android.R.id.text1, new MyListViewAdapter.CallBacks() {
			@Override
			public void onViewClicked(int position, int viewId) {
				clicked[0] = position;
			}
		});
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		// Row 1 holds false under "text", so its view must be GONE, while clicks still report
		// position 1.
		TextView row = (TextView) adapter.getView(1, null, parent);
		assertEquals(View.GONE, row.getVisibility());
		row.performClick();
		assertEquals(1, clicked[0]);

		// The recycled row shows again once it gets a String.
		adapter.getView(0, row, parent);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals("已完成", row.getText().toString());
		// The "#00a9e0" string under text_color is parsed into the text colour.
		assertEquals(Color.parseColor("#00a9e0"), row.getCurrentTextColor());
		row.performClick();
		assertEquals(0, clicked[0]);
	}
}
