/*
 * Builds a text list with one row per location point from four parallel string-array extras and
 * shows it in R.id.listview. The screen has no clickable views of its own.
 */
package com.dramevik.agent.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dramevik.agent.BaseActivity;
import com.dramevik.agent.R;

/**
 * The location points of a driver or an order, one row each: time, place, lng,lat. The extras
 * lngArray, latArray, locations and times are parallel arrays.
 */
public class FullScreenMapActivity extends BaseActivity {

	@Override
	public void setRootView() {
		setContentView(R.layout.full_map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("位置信息");
		ShowBackView();
		String[] lng = getIntent().getStringArrayExtra("lngArray");
		String[] lat = getIntent().getStringArrayExtra("latArray");
		String[] locations = getIntent().getStringArrayExtra("locations");
		String[] times = getIntent().getStringArrayExtra("times");
		// The row count follows times. All four extras must be present, and lngArray, latArray and
		// locations must each have at least as many entries as times.
		String[] rows = new String[times.length];
		for (int i = 0; i < rows.length; i++) {
			// Example: time "08:00", location "A", lng "1.5" and lat "2.5" give "08:00  A" on the
			// first line and "1.5,2.5" on the second.
			rows[i] = times[i] + "  " + locations[i] + "\n" + lng[i] + "," + lat[i];
		}
		((ListView) findViewById(R.id.listview)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onClickListener(int id) {
	}
}
