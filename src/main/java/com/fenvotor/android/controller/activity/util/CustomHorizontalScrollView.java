/*
 * A HorizontalScrollView with fading edges turned off that neither intercepts nor handles touch
 * events, so dragging does not scroll it and touches go to its children or its parent.
 */
package com.fenvotor.android.controller.activity.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    public CustomHorizontalScrollView(Context context) {
        super(context);
        disableFadingEdges();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet set) {
        super(context, set);
        disableFadingEdges();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet set, int theme) {
        super(context, set, theme);
        disableFadingEdges();
    }

    public void disableFadingEdges() {
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false never steals touches from child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines each touch, so the event is passed back up to the parent.
        return false;
    }
}
