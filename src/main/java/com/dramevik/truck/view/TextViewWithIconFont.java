/*
 * Behaves exactly like TextView; the subclass adds no code of its own.
 */
package com.dramevik.truck.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the icon glyph strings (R.string.icon*); no icon font ships with the app, so the glyphs
 * are plain characters.
 */
public class TextViewWithIconFont extends TextView {
	/**
	 * Only the two-argument constructor exists, so the view can be inflated from layout XML but
	 * not built from a context alone.
	 */
	public TextViewWithIconFont(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
