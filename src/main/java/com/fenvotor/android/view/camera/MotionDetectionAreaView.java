/*
 * Draws one motion-detection area as a tinted rectangle. setColor and setSelected each rebuild a
 * GradientDrawable background: a selected area gets fill alpha 0x88 and a one-pixel full-colour
 * stroke, while any other area gets fill alpha 0x32 and no stroke.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class MotionDetectionAreaView extends View {
    public int color;
    /**
     * Kept separately; this class's setSelected does not call View.setSelected, so isSelected() is
     * unaffected.
     */
    public boolean selected;

    public MotionDetectionAreaView(Context context) {
        super(context);
    }

    public MotionDetectionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionDetectionAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateView() {
        GradientDrawable gd = new GradientDrawable();
        if (this.selected) {
            // Masking the opaque colour sets its alpha exactly. E.g. 0xFFFF0000 & 0x88FFFFFF =
            // 0x88FF0000.
            gd.setColor(this.color & 0x88ffffff);
            gd.setStroke(1, this.color);
        } else {
            gd.setColor(this.color & 0x32ffffff);
        }
        setBackground(gd);
    }

    public void setColor(int color) {
        // ORing with -16777216 (0xFF000000) makes the colour opaque, so the masks in updateView
        // fully decide the alpha.
        this.color = color | -16777216;
        updateView();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        updateView();
    }
}
