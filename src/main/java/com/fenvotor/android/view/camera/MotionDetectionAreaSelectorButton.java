/*
 * A toggle button that carries the index of one motion-detection area and shows its state through
 * background opacity: alpha 255 when selected, 127 when not. setColor replaces the background
 * colour and then applies the alpha for the current selection, while setSelected reapplies the
 * alpha.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.fenvotor.android.view.CCToggleButton;

public class MotionDetectionAreaSelectorButton extends CCToggleButton {
    /**
     * Set by the owning layout when the button is created; read back in its click handler to
     * choose the area.
     */
    public int index;

    public MotionDetectionAreaSelectorButton(Context context) {
        super(context);
    }

    public MotionDetectionAreaSelectorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionDetectionAreaSelectorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * setBackgroundColor runs first so the alpha is applied to the new colour background.
     */
    public void setColor(int color) {
        setBackgroundColor(color);
        Drawable background;
        int alpha;
        if (isSelected()) {
            background = getBackground();
            alpha = 255;
        } else {
            background = getBackground();
            alpha = 127;
        }
        background.setAlpha(alpha);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * getBackground() is dereferenced, so a background must already exist; setColor provides one.
     */
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        Drawable background;
        int alpha;
        if (selected) {
            background = getBackground();
            alpha = 255;
        } else {
            background = getBackground();
            alpha = 127;
        }
        background.setAlpha(alpha);
    }
}
