/*
 * Keeps the right-hand compound drawable in step with the text. A TextWatcher calls showDel after
 * every change, and the constructor calls it once for text set from XML. onTouchEvent treats an
 * ACTION_UP over the right padding area as a tap on that icon. Clearing the text there fires the
 * watcher, which hides the icon again.
 */
package com.dramevik.truck.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText that shows a clear icon at its right end while it holds text; tapping the icon
 * empties the field.
 */
public class WithDelImgEditText extends EditText {
	private Drawable mDel;

	public WithDelImgEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDel = context.getDrawable(android.R.drawable.ic_delete);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the intrinsic size
		// is set once here.
		mDel.setBounds(0, 0, mDel.getIntrinsicWidth(), mDel.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showDel();
			}
		});
		showDel();
	}

	private void showDel() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables from XML are kept; only the right slot changes.
		setCompoundDrawables(d[0], d[1], length() > 0 ? mDel : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getTotalPaddingRight includes the icon's width, so on a field 400 px wide with 60 px of
		// total right padding, an UP beyond x = 340 clears the text.
		if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			// Returning true keeps this UP away from EditText's own touch handling.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
