/*
 * Wraps a view in a focusable, full-width PopupWindow that drops down below an anchor view, and
 * passes the window's close on to SpOnClickListener.onDismiss. getPopWindow gives callers the
 * window itself, for example to close it after a choice.
 */
package com.dramevik.truck.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows content in a PopupWindow under the anchor. The content's own views handle item clicks;
 * onDismiss reports every close.
 */
public class SpinnerPopUpListView {

	public interface SpOnClickListener {
		void onItemsClick(int position);

		void onDismiss();
	}

	private PopupWindow mPopWindow;
	private View mAnchor;
	private SpOnClickListener mListener;

	public SpinnerPopUpListView(Context ctx, View content, View anchor, int mode) {
		mAnchor = anchor;
		mPopWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		// Together with the background drawable, this lets a touch outside the popup close it.
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// mListener is read when the popup closes, so setSpClickListener may be called
				// after the constructor, as long as it comes before the first close.
				mListener.onDismiss();
			}
		});
	}

	public void setSpClickListener(SpOnClickListener l) {
		mListener = l;
	}

	public void Show() {
		mPopWindow.showAsDropDown(mAnchor);
	}

	public PopupWindow getPopWindow() {
		return mPopWindow;
	}
}
