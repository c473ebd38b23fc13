/*
 * Contract for a pull-to-zoom widget: access to its root view of type T, its zoom and header
 * views, its mode flags and the reading of its styled attributes.
 */
package com.dramevik.truck.view.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

    T getPullRootView();

    View getZoomView();

    View getHeaderView();

    boolean isParallax();

    boolean isHideHeader();

    boolean isPullToZoomEnabled();

    boolean isZooming();

    void handleStyledAttributes(TypedArray typedArray);
}
