/*
 * Builds a row of equal-width tabs from an array of titles, each tab being a title with a hidden
 * count badge in its top-right corner. setTabText rebuilds all tabs and highlights the first. A
 * tap asks the TabClickListener, and only a true answer moves the highlight through chooseTab.
 * setNumber fills or hides one badge by its 1-based tab number.
 */
package com.dramevik.truck.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row of equal tabs; the chosen tab has blue text on white, the others black on grey. */
public class MutiTabChoose extends LinearLayout {

	public interface TabClickListener {
		/**
		 * Return true to let the tapped tab become the chosen one; returning false leaves the
		 * highlight where it was.
		 */
		boolean tabClicked(int index);
	}

	/**
	 * Both arrays stay empty until setTabText runs, so before that chooseTab changes nothing and
	 * setNumber throws ArrayIndexOutOfBoundsException.
	 */
	private TextView[] mTitles = new TextView[0];
	private TextView[] mBadges = new TextView[0];
	private TabClickListener mListener;

	public MutiTabChoose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabText(String[] titles) {
		removeAllViews();
		mTitles = new TextView[titles.length];
		mBadges = new TextView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			FrameLayout tab = new FrameLayout(getContext());
			mTitles[i] = new TextView(getContext());
			mTitles[i].setText(titles[i]);
			mTitles[i].setGravity(Gravity.CENTER);
			mTitles[i].setPadding(0, 24, 0, 24);
			tab.addView(mTitles[i], LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mBadges[i] = new TextView(getContext());
			mBadges[i].setTextColor(0xffffffff);
			mBadges[i].setBackgroundColor(0xffff3b30);
			mBadges[i].setPadding(8, 0, 8, 0);
			mBadges[i].setVisibility(GONE);
			tab.addView(mBadges[i], new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener set, taps never change the chosen tab.
					if (mListener != null && mListener.tabClicked(index)) {
						chooseTab(index);
					}
				}
			});
			// A width of 0 with weight 1 splits the row equally among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		chooseTab(0);
	}

	public void setOnTabClickListener(TabClickListener l) {
		mListener = l;
	}

	public void chooseTab(int index) {
		for (int i = 0; i < mTitles.length; i++) {
			mTitles[i].setTextColor(i == index ? 0xff00a9e0 : 0xff101010);
			mTitles[i].setBackgroundColor(i == index ? 0xffffffff : 0xfff1f1f1);
		}
	}

	/** tab counts from 1; an empty number or "0" hides the badge. */
	public void setNumber(int tab, String number) {
		// Tab numbers outside 1 to the tab count throw ArrayIndexOutOfBoundsException.
		TextView badge = mBadges[tab - 1];
		badge.setText(number);
		badge.setVisibility(TextUtils.isEmpty(number) || number.equals("0") ? GONE : VISIBLE);
	}
}
