package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * CCViewPager that pages with one finger only: touches with two or more fingers are left to the
 * page, so the cameras mosaic can be pinched.
 */
public class CCSingleFingerViewPager extends CCViewPager {

    public CCSingleFingerViewPager(Context context) {
        super(context);
    }

    public CCSingleFingerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
