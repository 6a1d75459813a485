package com.fenvotor.android.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.TimelineArray;
import com.fenvotor.android.model.media.TimelineEventArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Draws one horizontal strip for a camera: a 1 px underline plus filled blocks where media or
 * events fall within the delegate's display period ending now. Each whole pixel of the drawable
 * width is one slot in mDrawArray.
 */
public class CameraMotionDetectionGraphView extends View
{
    public float mDrawWidth;
    public float mDrawHeight;
    public Paint mPaint;
    public RectF mUnderlineBounds;

    public CameraMotionDetectionGraphViewDelegate delegate;
    public String cameraHash;

    public boolean[] mDrawArray;
    public ArrayList<Rect> mViewBounds;


    public CameraMotionDetectionGraphView(Context paramContext)
    {
        super(paramContext);
        this.cameraHash = null;
        this.delegate = null;

        this.mUnderlineBounds = null;
        this.mDrawWidth = 0.0F;
        this.mDrawHeight = 0.0F;

        this.mDrawArray = null;
        this.mViewBounds = new ArrayList<Rect>();

        initializePaints(paramContext);
    }

    public CameraMotionDetectionGraphView(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
        this.cameraHash = null;
        this.delegate = null;

        this.mUnderlineBounds = null;
        this.mDrawWidth = 0.0F;
        this.mDrawHeight = 0.0F;

        this.mDrawArray = null;
        this.mViewBounds = new ArrayList<Rect>();

        initializePaints(paramContext);
    }

    public CameraMotionDetectionGraphView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
        this.cameraHash = null;
        this.delegate = null;

        this.mUnderlineBounds = null;
        this.mDrawWidth = 0.0F;
        this.mDrawHeight = 0.0F;

        this.mDrawArray = null;
        this.mViewBounds = new ArrayList<Rect>();

        initializePaints(paramContext);
    }

    private void initializePaints(Context context)
    {
        this.mPaint = new Paint(1);

        this.mPaint.setColor(ContextCompat.getColor(context, R.color.main_app_timeline_cameras_media_color));

        this.mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Rebuilds mViewBounds from the delegate's data. They stay empty, and mDrawArray stays null,
     * until a camera hash, a delegate and a non-zero width are all set. Only invalidates and
     * requests layout when draw is true, so onSizeChanged does not trigger another layout pass.
     */
    private void redraw(boolean draw)
    {
        this.mDrawArray = null;
        this.mViewBounds.clear();

        if ((this.cameraHash != null) && (this.delegate != null) && (this.mDrawWidth > 0.0F))
        {
            Date localDate = new Date();
            long l1 = localDate.getTime();
            // l2 is the window start: now minus the period, e.g. 3600 s gives now - 3,600,000 ms.
            long l2 = l1 - 1000L * (long)this.delegate.displayPeriodInSecsForCameraHash(this.cameraHash);

            // Pixels per millisecond, e.g. a 300 px width over 3600 s is 300 / 3,600,000, about
            // 0.0000833.
            double mDisplayScale = this.mDrawWidth / (1000L * (long)delegate.displayPeriodInSecsForCameraHash(this.cameraHash));
            if ((this.mDrawArray == null) || (this.mDrawArray.length != this.mDrawWidth)) {
                this.mDrawArray = new boolean[(int)this.mDrawWidth];
            }

            for (int i = 0; i < this.mDrawArray.length; i++) {
                this.mDrawArray[i] = false;
            }

            TimelineArray localTimelineArray = this.delegate.timelineMediaForCameraHash(this.cameraHash);
            if (localTimelineArray != null)
            {
                // Searching from two minutes before the window start picks up items that began
                // earlier but still reach into it. Their columns before zero are skipped below.
                int j = localTimelineArray.findClosestIndexForValue(l2 - 120000L);
                int k;
                int m;
                // Nothing is drawn unless the closest index exists and its key is not after now.
                if ((j >= 0) && (localTimelineArray.keyAt(j) <= l1))
                {
                    k = j;
                    // k stops at the first key after now, or at size(). The loop below includes k,
                    // and the size check keeps it in range.
                    while ((k < localTimelineArray.size()) && (localTimelineArray.keyAt(k) <= l1)) {
                        k++;
                    }
                    m = j;

                    for (int n = m; (n <= k) && (n < localTimelineArray.size()); n++)
                    {
                        ArrayList localArrayList2 = (ArrayList)localTimelineArray.valueAt(n);
                        Iterator localIterator2 = localArrayList2.iterator();
                        while (localIterator2.hasNext())
                        {
                            MediaItem localMediaItem = (MediaItem)localIterator2.next();
                            // Only items whose recordMode is set and false are drawn; a null
                            // recordMode is skipped.
                            if ((localMediaItem.recordMode != null) && (!localMediaItem.recordMode))
                            {
                                // Block width is the video length at scale, with lengths under 2 s
                                // counted as 2 s. It is never under 3 px, so short clips stay
                                // visible. E.g. 10 s at 0.0000833 px/ms is about 0.83, which
                                // becomes 3 px.
                                int i1 = (int)(mDisplayScale * (localMediaItem.videoLength.intValue() < 2 ? 2000L : 1000 * localMediaItem.videoLength.intValue()));
                                if (i1 < 3) {
                                    i1 = 3;
                                }
                                // Start column is the milliseconds since window start times the
                                // scale. It can be negative; those columns are skipped.
                                int i2 = (int)((localMediaItem.date.getTime() - l2) * mDisplayScale);
                                int i3 = i2;
                                while ((i3 < i2 + i1) && (i3 < this.mDrawArray.length))
                                {
                                    if (i3 >= 0) {
                                        this.mDrawArray[i3] = true;
                                    }
                                    i3++;
                                }
                            }
                        }
                    }
                }
            }
            TimelineEventArray localTimelineEventArray = this.delegate.timelineEventsForCameraHash(this.cameraHash);
            if (localTimelineEventArray != null)
            {
                int k = localTimelineEventArray.findClosestIndexForValue(l2 - 120000L);
                if ((k >= 0) && (localTimelineEventArray.keyAt(k) <= l1))
                {
                    int m;
                    for (m = k; (m < localTimelineEventArray.size()) && (localTimelineEventArray.keyAt(m) <= l1); m++) {}

                    for (int n = k; (n <= m) && (n < localTimelineEventArray.size()); n++)
                    {
                        ArrayList localArrayList1 = (ArrayList)localTimelineEventArray.valueAt(n);
                        if ((localArrayList1 != null) && (localArrayList1.size() > 0))
                        {
                            // Events have no duration. Each event key is drawn as a fixed 3 px
                            // mark at the time of its first item.
                            int i1 = 3;
                            int i2 = (int)((((EventItem)localArrayList1.get(0)).date.getTime() - l2) * mDisplayScale);
                            int i3 = i2;
                            while ((i3 < i2 + i1) && (i3 < this.mDrawArray.length))
                            {
                                if (i3 >= 0) {
                                    this.mDrawArray[i3] = true;
                                }
                                i3++;
                            }
                        }
                    }
                }
            }
            int i2 = this.getPaddingTop();
            int drawOffsetY = i2;
            int drawHeight = (int) this.mDrawHeight;
            int i4 = this.getPaddingLeft();
            boolean inBlock = false;
            int blockStartIndex = 0;
            // Merges runs of consecutive set columns into one rect each, shifted by left padding,
            // so onDraw draws a few rects rather than one per pixel.
            for (int i5 = 0; i5 < this.mDrawArray.length; i5++)
            {
                boolean bool = this.mDrawArray[i5];
                if ((bool) && (!inBlock))
                {
                    inBlock = true;
                    blockStartIndex = i5;
                } else if ((!bool) && (inBlock))
                {
                    // The rect ends before column i5, so its right edge works out to i4 + i5.
                    this.mViewBounds.add(new Rect(i4 + blockStartIndex, i2, i4 + (blockStartIndex + (i5 - blockStartIndex)), i2 + drawHeight));
                    inBlock = false;
                    blockStartIndex = 0;
                }
            }
            // A run still open at the last column is closed at the drawable width.
            if (inBlock) {
                this.mViewBounds.add(new Rect(i4 + blockStartIndex, drawOffsetY, i4 + (int) this.mDrawWidth, drawOffsetY + drawHeight));
            }
        }
        if ((this.cameraHash != null) && (draw))
        {
            this.invalidate();
            this.requestLayout();
            return;
        }
    }

    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (this.mUnderlineBounds != null) {
            canvas.drawRect(this.mUnderlineBounds, this.mPaint);
        }
        if (this.mViewBounds.size() > 0)
        {
            Iterator viewBoundsIterator = this.mViewBounds.iterator();
            while (viewBoundsIterator.hasNext())
            {
                Rect bound = (Rect)viewBoundsIterator.next();
                canvas.drawRect(bound, this.mPaint);
            }
        }
    }

    /**
     * Drawable size excludes padding. E.g. 400x60 with 8 px padding on every side gives 384x44,
     * and the underline spans y 51 to 52 and x 8 to 392.
     */
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        float verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
        this.mDrawWidth = width - horizontalPadding;
        this.mDrawHeight = height - verticalPadding;
        this.mUnderlineBounds = new RectF(0.0F, this.mDrawHeight - 1.0F, this.mDrawWidth, this.mDrawHeight);
        this.mUnderlineBounds.offsetTo(this.mUnderlineBounds.left + getPaddingLeft(), this.mUnderlineBounds.top + getPaddingTop());
        redraw(false);
    }

    public void redraw()
    {
        redraw(true);
    }

    public void setCameraHash(String cameraHash)
    {
        this.cameraHash = cameraHash;
    }

    public void setDelegate(CameraMotionDetectionGraphViewDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Supplies per-camera data: the period in seconds, and timelines that may be null.
     */
    public interface CameraMotionDetectionGraphViewDelegate
    {
        long displayPeriodInSecsForCameraHash(String paramString);

        TimelineEventArray timelineEventsForCameraHash(String paramString);

        TimelineArray timelineMediaForCameraHash(String paramString);
    }
}
