/*
 * Adapts, for a ListView with a fast-scroll index, a list of maps that mixes driver rows and
 * letter header rows. Header rows are plain TextViews built here, and driver rows go to
 * MyListViewAdapter. The SectionIndexer methods map between the 27 sections and the header rows by
 * comparing a header's "name" with the section letter.
 */
package com.dramevik.truck.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Driver rows with letter header rows (is_group_name true) among them; a header shows only its
 * letter on a grey strip.
 */
public class MyContentAdapter extends MyListViewAdapter implements SectionIndexer {

	/**
	 * Section 0 is "#", and sections 1 to 26 are A to Z.
	 */
	private static final String SECTIONS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public MyContentAdapter(Context context, List<Map<String, Object>> dataList,
			int layoutId, String[] from, int[] to, boolean flag) {
		super(context, dataList, layoutId, from, to, flag);
	}

	private boolean isGroup(int position) {
		return Boolean.TRUE.equals(dataList.get(position).get("is_group_name"));
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycling apart, so the convertView handed to a header row is always
		// a header TextView and never a driver row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isGroup(position) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isGroup(position)) {
			return super.getView(position, convertView, parent);
		}
		TextView header = (TextView) convertView;
		if (header == null) {
			header = new TextView(mContext);
			header.setBackgroundColor(0xffe5e5e5);
			header.setTextColor(0xff666666);
			header.setPadding(30, 6, 30, 6);
		}
		header.setText((String) dataList.get(position).get("name"));
		return header;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[SECTIONS.length()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = String.valueOf(SECTIONS.charAt(i));
		}
		return sections;
	}

	/** The header row of that letter, or -1 when no driver has it. */
	@Override
	public int getPositionForSection(int section) {
		// section must be 0 to 26. Section 3 gives "C", and the first header named "C" wins.
		String letter = String.valueOf(SECTIONS.charAt(section));
		for (int i = 0; i < dataList.size(); i++) {
			if (isGroup(i) && letter.equals(dataList.get(i).get("name"))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		for (int i = position; i >= 0; i--) {
			if (isGroup(i)) {
				// A header name outside SECTIONS, such as a lowercase letter, gives indexOf -1 and
				// falls back to section 0; rows above the first header also get 0.
				return Math.max(0, SECTIONS.indexOf((String) dataList.get(i).get("name")));
			}
		}
		return 0;
	}
}
