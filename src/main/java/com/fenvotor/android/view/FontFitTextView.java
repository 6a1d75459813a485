package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

//--------------------------------------------------------------------------------------------------
public class FontFitTextView extends CCTextView {

    /**
     * Scratch paint for measuring candidate sizes without changing the view's own paint.
     */
    public Paint mTestPaint;
    /**
     * Upper bound for fitting, in px. It is set by the caller through the setTextSize overrides.
     */
    public float defaultTextSize;

    public FontFitTextView(Context context) {
        super(context);
        initialize();
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        mTestPaint = new Paint();
        mTestPaint.set(this.getPaint());
        // max size defaults to the initially specified text size
        defaultTextSize = getTextSize();
    }

    /* Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     */
    private void refitText(String text, int textWidth) {
        // Zero width (before layout) or empty text leaves the size unchanged.
        if (textWidth > 0 && !text.isEmpty()) {
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            // Widths of 2 px or less are at or below the search floor, so no search is run.
            if (availableWidth <= 2) {
                return;
            }
            mTestPaint.set(this.getPaint());
            mTestPaint.setTextSize(defaultTextSize);

            // Jump straight to max font and see if it fits
            float textWidthWithMaxFont = mTestPaint.measureText(text);
            if (textWidthWithMaxFont <= availableWidth) {
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
            }
            else
            {
                // Binary search to find the right size
                float textSizeHigh = defaultTextSize;
                // The floor is 2 px; if nothing fits, the text ends at this size. With a default
                // of 40, the first try is 21.
                float textSizeLow = 2;

                // While we're still looking for an acceptable size
                while ((textSizeHigh - textSizeLow) > 0.5f) {
                    // Set current size to half way between the last known high and low
                    float currentTextSize = (textSizeHigh + textSizeLow) / 2f;
                    mTestPaint.setTextSize(currentTextSize);

                    // Measure the text with this size
                    float measuredWidth = mTestPaint.measureText(text);

                    // Check if it fits in the view
                    boolean fitsInView = measuredWidth < availableWidth;
                    if (fitsInView) {
                        textSizeLow = currentTextSize;
                    } else {
                        textSizeHigh = currentTextSize;
                    }
                }
                // The loop stops once the bounds are within 0.5 px, and the low bound is the last
                // size known to fit.
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeLow);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();

        refitText(this.getText().toString(), widthSize);

        // Reports the spec width as the measured width, regardless of content width.
        setMeasuredDimension(widthSize, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        if (w != oldW || h != oldH) {
            refitText(this.getText().toString(), w);
        }
    }

    @Override
    public void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        // Uses the current width, which is 0 before the first layout, so no refit happens then.
        refitText(text.toString(), this.getWidth());
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // refitText sets sizes through super, so only caller sizes reach the cap.
        defaultTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        defaultTextSize = getTextSize();
    }


}
