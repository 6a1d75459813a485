/*
 * Image view that clips its drawing to a rounded rectangle covering the whole view, with a corner
 * radius of 18 pixels unless radius is changed.
 */
package com.fenvotor.android.controller.activity.eventexplorer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundRectCornerImageView extends AppCompatImageView {

    public float radius = 18.0f;
    public Path path;
    public RectF rect;


    public RoundRectCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor so path exists before the first onDraw.
     */
    private void init() {
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {

        try {
            // Taken from the current size on each draw, so a resized view is clipped correctly.
            rect = new RectF(0, 0, this.getWidth(), this.getHeight());
            // Clears the previous frame's shape; without it each draw would add another rounded
            // rectangle to the same path.
            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
            super.onDraw(canvas);
        } catch (Exception e) {
            // If clipping or drawing throws, the message is logged and the rest of this draw is
            // skipped.
            Log.e("largeBitmap=>", String.valueOf(e.getMessage()));
        }
    }

}
