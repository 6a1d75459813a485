/*
 * Swipe-to-refresh layout that reacts only to single-finger touches. Each intercepted or handled
 * event enables the layout when fewer than two pointers are down and disables it otherwise. Nested
 * scrolling is passed on to the base layout only while it is enabled. hardEnabled, set through
 * setHARDEnable, turns off interception entirely.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CCSingleFingerSwipeRefreshLayout extends SwipeRefreshLayout
{
    public boolean hardEnabled = true;

    public CCSingleFingerSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CCSingleFingerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean interceptTouchEvent = false;
        if(this.hardEnabled) {
            try {
                boolean singleFinger = ev.getPointerCount() < 2;
                // A two-finger gesture disables refresh, so the event is not intercepted and the
                // children receive it.
                setEnabled(singleFinger);

                if(singleFinger) {
                    interceptTouchEvent = super.onInterceptTouchEvent(ev);
                }
            } catch (Exception e) {
                // Any exception from the base layout is printed, and the event is left
                // unintercepted.
                e.printStackTrace();
            }
        }
        return interceptTouchEvent;
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if(isEnabled()) {
            super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }

    @Override
    public void onStopNestedScroll(View target) {
        if(isEnabled()) {
            super.onStopNestedScroll(target);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The enabled state is reset from the pointer count on every event, so it reflects only
        // the current gesture.
        setEnabled(ev.getPointerCount() < 2);

        if(this.isEnabled()) {
            return super.onTouchEvent(ev);
        }

        return false;
    }

    public void setHARDEnable(boolean enable)
    {
        // Sets the base enabled state and the interception switch together.
        super.setEnabled(enable);
        this.hardEnabled = enable;
    }
}
