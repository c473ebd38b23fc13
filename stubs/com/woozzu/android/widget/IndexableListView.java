// Stand-in for com.woozzu.android.widget.IndexableListView (woozzu IndexableListView library, on no registry):
// a ListView with a letter index bar at its right edge, drawn from and handled through the adapter's SectionIndexer.
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexableListView extends ListView {
	private boolean mIndexEnabled;
	private boolean mIndexing;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Turns on this list's own index bar instead of the platform fast scroller.
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	private Object[] getSections() {
		if (!mIndexEnabled || !(getAdapter() instanceof SectionIndexer))
			return null;
		Object[] sections = ((SectionIndexer) getAdapter()).getSections();
		return sections == null || sections.length == 0 ? null : sections;
	}

	private float getBarWidth() {
		return 20 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = getSections();
		if (sections == null)
			return;
		// Unlike the library's index scroller, which fades in while scrolling and previews the
		// touched section, this bar is always drawn, without a preview.
		float cell = (float) getHeight() / sections.length;
		mPaint.setColor(0xff666666);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(Math.min(cell, getBarWidth()) * 0.8f);
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), getWidth() - getBarWidth() / 2, cell * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getSections() != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= getWidth() - getBarWidth())
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	// A touch that starts on the bar selects the first row of the section under the finger.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		if (sections != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
				mIndexing = ev.getX() >= getWidth() - getBarWidth();
			if (mIndexing) {
				int section = Math.max(0, Math.min(sections.length - 1, (int) (ev.getY() * sections.length / getHeight())));
				int position = ((SectionIndexer) getAdapter()).getPositionForSection(section);
				if (position >= 0)
					setSelection(position);
				if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
					mIndexing = false;
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}
}
