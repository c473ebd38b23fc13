/*
 * Wraps a generic list adapter so that, for the item_alreadyprice layout only, each row's time
 * view shows a status message or a countdown. getView lets the parent build the row. It then reads
 * expireTime from that row's map as a count of seconds and passes it on. UpdateRemainTimeText
 * reads status and orderPrice from the same map and styles the hours, minutes and seconds blocks
 * with spans.
 */
package com.dramevik.truck.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramevik.agent.R;

import java.util.List;
import java.util.Map;

public class AlreadyPriceAdapter extends MyListViewAdapter {

	/**
	 * Kept so that getView can check which layout this adapter was built with.
	 */
	private int layoutId;

	public AlreadyPriceAdapter(Context mContext,
			List<Map<String, Object>> dataList, int callLayoutId,
			String[] from, int[] to, boolean HTTP) {
		super(mContext, dataList, callLayoutId, from, to, HTTP);
		layoutId = callLayoutId;
	}

	/**
	 * Status "0" and "3" always show a message. "4" shows orderPrice. "2" counts down until
	 * remainTime drops to 0 or below. Any other status also counts down. A null status throws.
	 */
	private void UpdateRemainTimeText(TextView callTime, Long remainTime,
			int position) {
		String time = "";
		// The row map must hold these entries as Strings, since any other type fails the cast. A
		// null orderPrice is appended as the text "null".
		String status = (String) dataList.get(position).get("status");
		String orderPrice = (String) dataList.get(position).get("orderPrice");
		if (status.equals("0")) {
			callTime.setText("报价已失效");
			return;
		} else if (status.equals("2")) {
			if (remainTime <= 0) {
				callTime.setText("报价已失效");
				return;
			}
		} else if (status.equals("3")) {
			callTime.setText("货主已取消");
			return;
		} else if (status.equals("4")) {
			callTime.setText(new StringBuilder("货主选择其他报价(").append("￥")
					.append(orderPrice).append(")").toString());
			return;
		}
		time = "报价时效  ";
		// For 3725 the hours, minutes and seconds are 1, 2 and 5,
		// shown as " 01  :  02  :  05 ".
		Long hours = remainTime / 60 / 60;
		// Minutes are taken from what remains after whole hours, and hours are not capped at 24.
		// For example, 90061 gives 25 hours, 1 minute and 1 second.
		Long minutes = (remainTime % 3600) / 60;
		Long seconds = remainTime % 60;
		// Each one-digit value gets a leading zero. The hours block also starts with a space, so
		// two-digit hours make it three characters, such as " 01" or " 25".
		if (String.valueOf(hours).length() == 1) {
			time = new StringBuilder(time).append(" 0" + hours).append("  :  ")
					.toString();
		} else {
			time = new StringBuilder(time).append(" " + hours).append("  :  ")
					.toString();
		}
		if (String.valueOf(minutes).length() == 1) {
			time = new StringBuilder(time).append("0" + minutes).append("  :  ")
					.toString();
		} else {
			time = new StringBuilder(time).append(minutes).append("  :  ")
					.toString();
		}
		if (String.valueOf(seconds).length() == 1) {
			time = new StringBuilder(time).append("0" + seconds).append(" ")
					.toString();
		} else {
			time = new StringBuilder(time).append(seconds).append(" ").toString();
		}
		SpannableString str = new SpannableString(time);
		int color = Color.WHITE;
		// For 3725 the text is 24 characters long, with colons at 11 and 18. The hours spans cover
		// 6 to 11 in the foreground and 6 to 10 in the background. Minutes cover 13 to 17 and
		// seconds 20 to 24, each block with a space on both sides.
		int bgcolor = mContext.getResources().getColor(R.color.time_bg_color);
		// 前景色 : 背景色 字体颜色
		str.setSpan(new ForegroundColorSpan(color),
				time.indexOf(" :") - 4, time.indexOf(":"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new BackgroundColorSpan(bgcolor),
				time.indexOf(" :") - 4, time.indexOf(" :"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(color),
				time.indexOf(":") + 2, time.lastIndexOf(" :"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new BackgroundColorSpan(bgcolor),
				time.indexOf(":") + 2, time.lastIndexOf(" :"),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(color),
				time.lastIndexOf(":") + 2, time.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new BackgroundColorSpan(bgcolor),
				time.lastIndexOf(":") + 2, time.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The bold span starts at the first colon minus 4, which is 7 in that example. Its
		// end-inclusive flag makes text added at the end bold too.
		str.setSpan(new StyleSpan(Typeface.BOLD),
				time.indexOf(":") - 4, time.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		callTime.setText(str);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Any other layout gets the parent's view unchanged.
		if (layoutId == R.layout.item_alreadyprice) {
			TextView callTime = (TextView) v.findViewById(R.id.time);
			String expireTime = (String) dataList.get(position)
					.get("expireTime");
			// An empty expireTime counts as 0; any other must parse as a long, or this throws
			// NumberFormatException.
			UpdateRemainTimeText(callTime, Long.valueOf(TextUtils.isEmpty(expireTime) ? "0" : expireTime), position);
		}
		return v;
	}
}
