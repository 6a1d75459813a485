/*
 * Relative layout that measures itself as the largest 4:3 rectangle within the parent's space. It
 * shortens whichever side exceeds that ratio and hands children AT_MOST limits of the result.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

//--------------------------------------------------------------------------------------------------
public class MeasuredSpinner extends RelativeLayout
{
    //--------------------------------------------------------------------------------------------------
    public MeasuredSpinner(Context context)
    {
        super(context);
    }

    public MeasuredSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MeasuredSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    // Keeps a 4:3 aspect ratio within the available space
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize returns 0 for an UNSPECIFIED spec, otherwise the spec size.
        int width = RelativeLayout.getDefaultSize(0, widthMeasureSpec);
        int height = RelativeLayout.getDefaultSize(0, heightMeasureSpec);

        // Narrow space trims the height, e.g. 400x600 gives 1200 < 2400 and height (400/4)*3 =
        // 300; the early division truncates.
        if (width * 3 < height * 4)
        {
            height = (width / 4) * 3;
        }
        else
        {
            // Otherwise the height stays and the width follows, e.g. 1000x600 gives 800.
            width = (height * 4) / 3;
        }

        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }
}
