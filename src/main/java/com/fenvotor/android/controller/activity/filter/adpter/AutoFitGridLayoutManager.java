/*
 * Grid layout manager that derives its span count from a fixed column width and the space
 * available along the cross axis, recomputing it only after the column width changes.
 */
package com.fenvotor.android.controller.activity.filter.adpter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager {

    public int columnWidth;
    public boolean columnWidthChanged = true;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Waits until the view has a positive size. Example: width 1080 with 16 padding on each
        // side and column width 300 gives 1048 / 300 = 3 spans; space narrower than one column
        // still gets 1.
        if (columnWidthChanged && columnWidth > 0 && getWidth() > 0 && getHeight() > 0) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = getWidth() - getPaddingRight();
                totalSpace -= getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop();
                totalSpace -= getPaddingBottom();
            }

            int spanCount = Math.max(1, totalSpace / columnWidth);
            setSpanCount(spanCount);
            columnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }

    public void setColumnWidth(int newColumnWidth) {
        // Ignores non-positive and unchanged widths, which keeps columnWidth from ever dividing by
        // zero above.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            columnWidthChanged = true;
        }
    }
}
