package com.fenvotor.android.utilities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/** A spinner that tells whether its drop-down is open. */
public class CustomSpinner extends AppCompatSpinner {
    private boolean opened = false;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // A click opens the drop-down (dialog or popup), which takes the window focus.
        opened = true;
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The window gets the focus back once the drop-down has closed.
        if (opened && hasWindowFocus) {
            opened = false;
        }
    }

    /** True while the drop-down opened by a click is showing. */
    public boolean hasBeenOpened() {
        return opened;
    }
}
