/*
 * Draws a one-row activity strip for one camera over a recent period supplied by the delegate.
 * redraw(boolean) maps media clips and events onto a boolean array with one entry per horizontal
 * pixel of the content width. It then merges runs of marked columns into rectangles in
 * mViewBounds. onDraw paints those rectangles plus a one-pixel underline, both in the same colour.
 * onSizeChanged sets the drawing size and rebuilds without invalidating; the public redraw()
 * rebuilds and invalidates. No bars appear until cameraHash and delegate are set and a size above
 * zero is known.
 */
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

public class CameraMotionDetectionGraphView extends View
{
    /**
     * Content size in pixels with padding removed, set in onSizeChanged; both stay 0 until the
     * first size change, and redraw builds nothing while the width is 0.
     */
    public float mDrawWidth;
    public float mDrawHeight;
    public Paint mPaint;
    public RectF mUnderlineBounds;

    public CameraMotionDetectionGraphViewDelegate delegate;
    public String cameraHash;

    /**
     * One flag per content column, true where a clip or event covers that pixel; rebuilt on every
     * redraw.
     */
    public boolean[] mDrawArray;
    /**
     * Bar rectangles in view coordinates, with the left and top padding already added.
     */
    public ArrayList<Rect> mViewBounds;


    public CameraMotionDetectionGraphView(Context context)
    {
        super(context);
        this.cameraHash = null;
        this.delegate = null;

        this.mUnderlineBounds = null;
        this.mDrawWidth = 0.0F;
        this.mDrawHeight = 0.0F;

        this.mDrawArray = null;
        this.mViewBounds = new ArrayList<Rect>();

        initializePaints(context);
    }

    public CameraMotionDetectionGraphView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.cameraHash = null;
        this.delegate = null;

        this.mUnderlineBounds = null;
        this.mDrawWidth = 0.0F;
        this.mDrawHeight = 0.0F;

        this.mDrawArray = null;
        this.mViewBounds = new ArrayList<Rect>();

        initializePaints(context);
    }

    public CameraMotionDetectionGraphView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.cameraHash = null;
        this.delegate = null;

        this.mUnderlineBounds = null;
        this.mDrawWidth = 0.0F;
        this.mDrawHeight = 0.0F;

        this.mDrawArray = null;
        this.mViewBounds = new ArrayList<Rect>();

        initializePaints(context);
    }

    private void initializePaints(Context context)
    {
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG.
        this.mPaint = new Paint(1);

        this.mPaint.setColor(ContextCompat.getColor(context, R.color.main_app_timeline_cameras_media_color));

        this.mPaint.setStyle(Paint.Style.FILL);
    }

    private void redraw(boolean draw)
    {
        // Clearing first means a call made without hash, delegate or width leaves no bars, so
        // onDraw paints only the underline.
        this.mDrawArray = null;
        this.mViewBounds.clear();

        if ((this.cameraHash != null) && (this.delegate != null) && (this.mDrawWidth > 0.0F))
        {
            long now = new Date().getTime();
            // The window start is now minus the period, e.g. 3600 s gives now - 3,600,000 ms.
            long windowStart = now - 1000L * this.delegate.displayPeriodInSecsForCameraHash(this.cameraHash);

            // Pixels per millisecond. E.g. width 360 over a 3600 s period gives 360 / 3,600,000 =
            // 0.0001, one column per 10 s.
            double displayScale = this.mDrawWidth / (1000L * delegate.displayPeriodInSecsForCameraHash(this.cameraHash));
            // mDrawArray was set to null just above, so every call allocates a fresh array of
            // (int) mDrawWidth entries.
            if ((this.mDrawArray == null) || (this.mDrawArray.length != this.mDrawWidth)) {
                this.mDrawArray = new boolean[(int)this.mDrawWidth];
            }

            for (int i = 0; i < this.mDrawArray.length; i++) {
                this.mDrawArray[i] = false;
            }

            TimelineArray timelineMedia = this.delegate.timelineMediaForCameraHash(this.cameraHash);
            if (timelineMedia != null)
            {
                // The lookup starts 120,000 ms before the window. An entry that starts earlier
                // gets a negative startColumn, and the column >= 0 check below draws only the part
                // that falls inside the window.
                int firstIndex = timelineMedia.findClosestIndexForValue(windowStart - 120000L);
                int lastIndex;
                // A negative index, or a first key later than now, means there is no media to
                // mark.
                if ((firstIndex >= 0) && (timelineMedia.keyAt(firstIndex) <= now))
                {
                    lastIndex = firstIndex;
                    // lastIndex stops at the first key after now, or at size(). The loop below
                    // includes it, and the size check keeps it in range.
                    while ((lastIndex < timelineMedia.size()) && (timelineMedia.keyAt(lastIndex) <= now)) {
                        lastIndex++;
                    }

                    for (int index = firstIndex; (index <= lastIndex) && (index < timelineMedia.size()); index++)
                    {
                        ArrayList<MediaItem> mediaItems = timelineMedia.valueAt(index);
                        Iterator<MediaItem> mediaIterator = mediaItems.iterator();
                        while (mediaIterator.hasNext())
                        {
                            MediaItem mediaItem = mediaIterator.next();
                            // Only items whose recordMode is explicitly false are marked; null and
                            // true are skipped.
                            if ((mediaItem.recordMode != null) && (!mediaItem.recordMode))
                            {
                                // Clip length in seconds becomes milliseconds and then pixels.
                                // Lengths under 2 s count as 2 s, and the result is at least 3 px.
                                // E.g. a 30 s clip at 0.0001 px/ms gives 30,000 x 0.0001 = 3 px.
                                int blockWidth = (int)(displayScale * (mediaItem.videoLength.intValue() < 2 ? 2000L : 1000 * mediaItem.videoLength.intValue()));
                                if (blockWidth < 3) {
                                    blockWidth = 3;
                                }
                                // Column offset from the window start. E.g. a clip at windowStart
                                // + 600,000 ms with scale 0.0001 lands in column 60.
                                int startColumn = (int)((mediaItem.date.getTime() - windowStart) * displayScale);
                                int column = startColumn;
                                // Columns past the array end stop the loop; negative columns are
                                // skipped, not written.
                                while ((column < startColumn + blockWidth) && (column < this.mDrawArray.length))
                                {
                                    if (column >= 0) {
                                        this.mDrawArray[column] = true;
                                    }
                                    column++;
                                }
                            }
                        }
                    }
                }
            }
            TimelineEventArray timelineEvents = this.delegate.timelineEventsForCameraHash(this.cameraHash);
            if (timelineEvents != null)
            {
                // Events use the same window and the same 2-minute lead-in as the media pass.
                int firstIndex = timelineEvents.findClosestIndexForValue(windowStart - 120000L);
                if ((firstIndex >= 0) && (timelineEvents.keyAt(firstIndex) <= now))
                {
                    int lastIndex;
                    // Empty body: the loop only moves lastIndex past the keys that are not after
                    // now.
                    for (lastIndex = firstIndex; (lastIndex < timelineEvents.size()) && (timelineEvents.keyAt(lastIndex) <= now); lastIndex++) {}

                    for (int index = firstIndex; (index <= lastIndex) && (index < timelineEvents.size()); index++)
                    {
                        ArrayList<EventItem> events = timelineEvents.valueAt(index);
                        // Only the first event of each timeline entry is marked, always as a
                        // 3-pixel block.
                        if ((events != null) && (events.size() > 0))
                        {
                            int blockWidth = 3;
                            int startColumn = (int)((events.get(0).date.getTime() - windowStart) * displayScale);
                            int column = startColumn;
                            while ((column < startColumn + blockWidth) && (column < this.mDrawArray.length))
                            {
                                if (column >= 0) {
                                    this.mDrawArray[column] = true;
                                }
                                column++;
                            }
                        }
                    }
                }
            }
            int drawOffsetY = this.getPaddingTop();
            int drawHeight = (int) this.mDrawHeight;
            int drawOffsetX = this.getPaddingLeft();
            // Run-length merge: inBlock records whether the previous column was marked, and
            // blockStartIndex records where the current run began.
            boolean inBlock = false;
            int blockStartIndex = 0;
            for (int column = 0; column < this.mDrawArray.length; column++)
            {
                boolean filled = this.mDrawArray[column];
                if ((filled) && (!inBlock))
                {
                    inBlock = true;
                    blockStartIndex = column;
                } else if ((!filled) && (inBlock))
                {
                    // The rect ends before column, so its right edge is drawOffsetX + column.
                    this.mViewBounds.add(new Rect(drawOffsetX + blockStartIndex, drawOffsetY, drawOffsetX + column, drawOffsetY + drawHeight));
                    inBlock = false;
                    blockStartIndex = 0;
                }
            }
            // A run still open at the last column closes at the right edge of the content area.
            if (inBlock) {
                this.mViewBounds.add(new Rect(drawOffsetX + blockStartIndex, drawOffsetY, drawOffsetX + (int) this.mDrawWidth, drawOffsetY + drawHeight));
            }
        }
        // onSizeChanged passes false, so only the public redraw() invalidates and requests layout.
        if ((this.cameraHash != null) && (draw))
        {
            this.invalidate();
            this.requestLayout();
            return;
        }
    }

    /**
     * The underline is drawn first and the bars over it, using the same paint.
     */
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (this.mUnderlineBounds != null) {
            canvas.drawRect(this.mUnderlineBounds, this.mPaint);
        }
        if (this.mViewBounds.size() > 0)
        {
            Iterator<Rect> viewBoundsIterator = this.mViewBounds.iterator();
            while (viewBoundsIterator.hasNext())
            {
                Rect bound = viewBoundsIterator.next();
                canvas.drawRect(bound, this.mPaint);
            }
        }
    }

    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float horizontalPadding = this.getPaddingLeft() + this.getPaddingRight();
        float verticalPadding = this.getPaddingTop() + this.getPaddingBottom();
        this.mDrawWidth = width - horizontalPadding;
        this.mDrawHeight = height - verticalPadding;
        // A one-pixel strip along the content bottom, shifted by the padding. E.g. a 100 px tall
        // view with 10 px top and bottom padding gives mDrawHeight 80 and a strip from y 89 to 90.
        this.mUnderlineBounds = new RectF(0.0F, this.mDrawHeight - 1.0F, this.mDrawWidth, this.mDrawHeight);
        this.mUnderlineBounds.offsetTo(this.mUnderlineBounds.left + getPaddingLeft(), this.mUnderlineBounds.top + getPaddingTop());
        redraw(false);
    }

    /**
     * Rebuilds the bars from the delegate's current data and repaints; call it after the timelines
     * or the period change.
     */
    public void redraw()
    {
        redraw(true);
    }

    /**
     * Setting the hash does not rebuild the bars; call redraw() afterwards.
     */
    public void setCameraHash(String cameraHash)
    {
        this.cameraHash = cameraHash;
    }

    public void setDelegate(CameraMotionDetectionGraphViewDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Supplies the data for one camera hash. The period is in seconds, and timeline keys are
     * compared with Date.getTime() milliseconds. A null timeline is skipped.
     */
    public interface CameraMotionDetectionGraphViewDelegate
    {
        long displayPeriodInSecsForCameraHash(String cameraHash);

        TimelineEventArray timelineEventsForCameraHash(String cameraHash);

        TimelineArray timelineMediaForCameraHash(String cameraHash);
    }
}
