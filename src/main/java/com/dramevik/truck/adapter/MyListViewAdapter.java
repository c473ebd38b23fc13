/*
 * Binds each map of dataList to one row inflated from mLayoutId, reusing recycled rows, and wires
 * the click callbacks registered by view id. The list is the caller's own object, so changes to it
 * show after notifyDataSetChanged.
 */
package com.dramevik.truck.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Binds from[i] to the view to[i]: a String or Integer sets the text and shows the view, a
 * Boolean shows or hides it. Keys ending in _color set the text colour and keys ending
 * in _bg the background colour ("#rrggbb").
 */
public class MyListViewAdapter extends BaseAdapter {

	public List<Map<String, Object>> dataList;
	protected Context mContext;
	private int mLayoutId;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * One callback per view id; registering the same id again replaces the earlier callback.
	 */
	private SparseArray<CallBacks> mCallBacks = new SparseArray<CallBacks>();

	public interface CallBacks {
		void onViewClicked(int position, int viewId);
	}

	public MyListViewAdapter(Context context, List<Map<String, Object>> dataList,
			int layoutId, String[] from, int[] to, boolean flag) {
		mContext = context;
		this.dataList = dataList;
		mLayoutId = layoutId;
		mFrom = from;
		mTo = to;
	}

	public void setOnClickViewLisener(int viewId, CallBacks cb) {
		mCallBacks.put(viewId, cb);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
		}
		Map<String, Object> data = dataList.get(position);
		// Every key is rebound on every call, because a recycled row still shows the previous
		// item's values.
		for (int i = 0; i < mFrom.length; i++) {
			View v = row.findViewById(mTo[i]);
			Object value = data.get(mFrom[i]);
			if (mFrom[i].endsWith("_color")) {
				// A null colour leaves the view's current colour. A string that Color.parseColor
				// cannot read throws IllegalArgumentException.
				if (value != null) {
					((TextView) v).setTextColor(Color.parseColor((String) value));
				}
			} else if (mFrom[i].endsWith("_bg")) {
				if (value != null) {
					v.setBackgroundColor(Color.parseColor((String) value));
				}
			} else if (value instanceof Boolean) {
				// false uses GONE, so the view also gives up its space. Any other value, Integer
				// included, takes the text branch below, where null shows as "" and the view is
				// made visible.
				v.setVisibility((Boolean) value ? View.VISIBLE : View.GONE);
			} else {
				((TextView) v).setText(value == null ? "" : value.toString());
				v.setVisibility(View.VISIBLE);
			}
		}
		for (int i = 0; i < mCallBacks.size(); i++) {
			final int viewId = mCallBacks.keyAt(i);
			final CallBacks cb = mCallBacks.valueAt(i);
			// Listeners are set again on every bind with the row's current position, so a recycled
			// row reports its new position rather than the old one.
			row.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					cb.onViewClicked(position, viewId);
				}
			});
		}
		return row;
	}
}
