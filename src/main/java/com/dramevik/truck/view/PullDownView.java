/*
 * Stacks a status TextView above a ListView and adds pull-to-refresh, footer and row-click
 * helpers. init() must run before any other method, because it creates both child views and every
 * method reads them. dispatchTouchEvent sees each gesture before the list does: ACTION_DOWN
 * records the start point, and ACTION_UP decides whether to refresh. Refresh, no-data and
 * no-network messages all share the status line, and notifyRefreshComplete hides it whatever it
 * shows.
 */
package com.dramevik.truck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView under a status line. Dragging down from the top of the list by more than 60 dp and
 * releasing calls onRefresh and shows 正在刷新... until notifyRefreshComplete.
 */
public class PullDownView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}

	private ListView mListView;
	private TextView mStatusView;
	private View mFooterView;
	private OnRefreshListener mRefreshListener;
	/**
	 * Both fields are set on ACTION_DOWN and compared on the following ACTION_UP; moves in between
	 * are not examined.
	 */
	private float mDownY;
	private boolean mDownAtTop;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		setOrientation(VERTICAL);
		mStatusView = new TextView(getContext());
		mStatusView.setGravity(Gravity.CENTER);
		mStatusView.setPadding(0, 20, 0, 20);
		mStatusView.setVisibility(GONE);
		addView(mStatusView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mListView = new ListView(getContext());
		addView(mListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setFooterView(int layoutRes) {
		// The footer is inflated against the list to get its layout params but is not attached;
		// showFooterView attaches it.
		mFooterView = LayoutInflater.from(getContext()).inflate(layoutRes, mListView, false);
	}

	public void showFooterView(boolean show) {
		if (!show) {
			mListView.removeFooterView(mFooterView);
		} else if (mListView.getFooterViewsCount() == 0) {
			// Adding only while the list has no footers keeps repeated calls from stacking copies;
			// false makes the footer unselectable.
			mListView.addFooterView(mFooterView, null, false);
		}
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	/** Positions given to l index the adapter's rows; header and footer rows are not passed on. */
	public void setPullDownViewOnItemClickListener(final OnItemClickListener l) {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int row = dataRow(position);
				if (row >= 0) {
					l.onItemClick(parent, view, row, id);
				}
			}
		});
	}

	public void setPullDownViewOnItemLongClickListener(final OnItemLongClickListener l) {
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int row = dataRow(position);
				// Long-presses on header and footer rows return false, so the list does not treat
				// them as consumed.
				return row >= 0 && l.onItemLongClick(parent, view, row, id);
			}
		});
	}

	private int dataRow(int position) {
		// Example with 1 header, 5 data rows and 1 footer, so getCount is 7: position 3 gives row
		// 2; position 6 gives row 5, which equals rows and becomes -1; position 0 gives -1, which
		// the callers drop.
		int row = position - mListView.getHeaderViewsCount();
		int rows = mListView.getCount() - mListView.getHeaderViewsCount()
				- mListView.getFooterViewsCount();
		return row < rows ? row : -1;
	}

	public void showNoDataView() {
		showStatus("暂无数据");
	}

	public void showNoNetWorkView() {
		showStatus("网络异常");
	}

	public void notifyRefreshComplete() {
		mStatusView.setVisibility(GONE);
	}

	private void showStatus(String text) {
		mStatusView.setText(text);
		mStatusView.setVisibility(VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			// An empty list counts as being at the top; otherwise the first visible row must be
			// adapter position 0, with its top not scrolled above the top padding.
			mDownAtTop = mListView.getChildCount() == 0 || (mListView.getFirstVisiblePosition() == 0
					&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop());
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mDownAtTop && mRefreshListener != null
				&& ev.getY() - mDownY > 60 * getResources().getDisplayMetrics().density) {
			// The threshold is 60 dp in pixels, for example 120 px at density 2; a drag that
			// starts with the list scrolled down never refreshes.
			showStatus("正在刷新...");
			mRefreshListener.onRefresh();
		}
		// The event always continues to the children, so the list still scrolls and clicks rows
		// during a pull.
		return super.dispatchTouchEvent(ev);
	}
}
