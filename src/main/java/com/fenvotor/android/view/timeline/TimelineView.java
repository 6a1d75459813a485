/*
 * Draws a horizontal camera timeline. The visible window spans the delegate's scale, in minutes,
 * centered on the delegate's current timestamp, and shows time-of-day labels, loaded-range bands,
 * recorded-media bands, colored event blocks with analytic dots, a playing marker and a fixed
 * center line. redraw(boolean) does all the geometry: it reads timestamp, scale, ranges, media and
 * events from the TimelineViewDelegate, marks covered pixel columns in mDrawArray and
 * mDrawCRArray, then scans those columns into lists of Rects, colors and analytics. onDraw only
 * paints these cached lists, so the screen changes only after a redraw, which needs cameraHash, a
 * delegate and a positive width set by onSizeChanged. mViewBounds, boundColors and boundAnalytics
 * are matched by block index.
 */
package com.fenvotor.android.view.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.controller.activity.timeline.TimelineFragment;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.TimelineArray;
import com.fenvotor.android.model.media.TimelineEventArray;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.CCRange;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.ColorUtilKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An expanded timeline view for showing media elements.
 * Given a date, center the view on the center of the
 * current time in view. Given a range, show the media
 * data from the provider in blocks.
 */
public class TimelineView extends View
{

    /**
     * Source of everything redraw reads; until setDelegate supplies one, redraw clears the drawn
     * lists and builds nothing.
     */
    public interface TimelineViewDelegate
    {
        /**
         * Center of the visible window, in milliseconds; the window spans half the scale on each
         * side of it.
         */
        public long timelineViewCurrentDateTimestamp(TimelineView view);

        /**
         * The returned value is written to the event's shouldChangecolor field before the event is
         * placed on the timeline.
         */
        public boolean filterEventItem(EventItem event_item);

        /**
         * Media keyed by timestamp in milliseconds, each key holding a list of MediaItem; a null
         * result skips the media pass.
         */
        public TimelineArray timelineViewMediaForCameraHash(TimelineView view, String camera_hash);

        /**
         * Events keyed by timestamp in milliseconds; only the first event of each key is drawn,
         * and a null result skips the event pass.
         */
        public TimelineEventArray timelineViewEventsForCameraHash(TimelineView view, String camera_hash);

        /**
         * Ranges in seconds (location and length); the list is iterated without a null check.
         */
        public ArrayList<CCRange> timelineViewLoadedDateRanges(TimelineView view);

        /**
         * Matched against each MediaItem in range by reference, not by equals.
         */
        public MediaItem timelineViewMediaPlaying(TimelineView view);

        /**
         * Offset in milliseconds added to lastMediaPlayDate to place the 3-pixel playing marker.
         */
        public long timelineViewMediaPlayingTimestamp(TimelineView view);

        /**
         * Width of the visible window in minutes; zero or negative is treated as 1.
         */
        public int timelineViewScaleInMinutes(TimelineView view);

        /**
         * A null or empty result means the event's block gets no analytic dots.
         */
        public List<EdgeAnalyticManager.EdgeAnalytic> analyticsForEventItem(EventItem event_item);

    }

    /**
     * One time-of-day label, filled by redraw and painted by onDraw; posX is the label's
     * horizontal center, measured without left padding, and posY is the text baseline.
     */
    public class TimeliveViewTimeIndicator
    {
        public String text;
        public float  posX;
        public float  posY;
    }

    public String   cameraHash = null;
    public Context  context;

    /**
     * These three fields are static, so their values are shared by every TimelineView instance.
     */
    public static boolean autoPlayMediaStatus = false;

    /**
     * Only stores the value; the playing marker moves on the next redraw.
     */
    public void setlastMediaPlayDate(long lastMediaPlayDate)
    {
        this.lastMediaPlayDate = lastMediaPlayDate;
    }

    /**
     * Base time in milliseconds for the playing marker; the delegate's playing offset is added to
     * it.
     */
    public long lastMediaPlayDate = 0;

    public static boolean mediaImagePlayingStatus = false;
    public static long    currentPlayingVideoDuration = 0;

    public TimelineViewDelegate delegate             = null;


    /**
     * Drawing area inside the padding, set by onSizeChanged; redraw uses one pixel column per unit
     * of mDrawWidth.
     */
    public float mDrawWidth         = 0;
    public float mDrawHeight        = 0;

    /**
     * One slot per pixel column; after the event pass each slot holds the EventItem covering that
     * column, or null.
     */
    public Object []mDrawArray  = null;

    /**
     * One flag per pixel column, true where any MediaItem's bar covers it; runs of true become
     * mViewCRBounds.
     */
    public boolean []mDrawCRArray  = null;

    /**
     * Event blocks in left-to-right order; boundColors and boundAnalytics use the same index for
     * the same block.
     */
    public ArrayList<Rect> mViewBounds = new ArrayList<Rect>();

    /**
     * Analytics per block index in mViewBounds; filled by redraw and emptied at the end of each
     * onDraw.
     */
    public HashMap<Integer, List<EdgeAnalyticManager.EdgeAnalytic>> boundAnalytics = new HashMap<>();

    /**
     * Bands where recorded media exists, painted with mCRPaint beneath the event blocks.
     */
    public ArrayList<Rect> mViewCRBounds = new ArrayList<Rect>();

    /**
     * 3-pixel marker for the playing media, rebuilt by each redraw; null when no playing item is
     * in range.
     */
    public RectF   mPlayingBounds = null;
    /**
     * One-pixel vertical line at the horizontal center, set in onSizeChanged and painted last.
     */
    public RectF mCenterIndicatorBounds = null;


    /**
     * Loaded ranges that touch the window, in view coordinates, painted first as the bottom layer.
     */
    public ArrayList<Rect> mLoadedRangeViewBounds = new ArrayList<Rect>();

    public ArrayList<TimeliveViewTimeIndicator> mTimeIndicators = new ArrayList<TimeliveViewTimeIndicator>();

    /**
     * Built from string resources with the default locale; redraw formats labels with
     * timeFormatterHour.
     */
    public SimpleDateFormat timeFormatterHour = null;
    public SimpleDateFormat timeFormatterMins = null;

    /**
     * Shared by event blocks and analytic dots; configPainter and setMediaColor switch it between
     * uses.
     */
    public Paint           mPaint = null;
    /**
     * Color.WHITE doubles as the unset marker that initializePaints checks before loading the
     * resource color.
     */
    public int             mediaColor  = Color.WHITE;

    /**
     * Selects the color and style configPainter puts on mPaint; NONE leaves mPaint unchanged.
     */
    public enum PainterMode { NONE, MEDIA, ANALYTIC_FULL, ANALYTIC_BORDER }


    /**
     * One color per entry in mViewBounds, added right after each block; reassigned to a new list
     * at the start of each redraw.
     */
    public ArrayList<Integer> boundColors  = new ArrayList<Integer>();

    /* Paints */
    public Paint           mRangePaint;
    public Paint           mCRPaint;
    public Paint           mPlayingPaint;
    public Paint           mCenterIndicatorPaint;
    public Paint           mTextPaint;

    /**
     * Sets context before initializePaints, since redraw later passes it to each block's color
     * lookup.
     */
    public TimelineView(Context context_, AttributeSet attrs)
    {
        super(context_, attrs);
        boundColors = new ArrayList<Integer>();
        context = context_;

        initializePaints(context_);
    }

    public TimelineView(Context context_, AttributeSet attrs, int defStyle)
    {
        super(context_, attrs, defStyle);

        initializePaints(context_);
    }

    public TimelineView(Context context_)
    {
        super(context_);

        context = context_;
        boundColors = new ArrayList<Integer>();

        initializePaints(context_);
    }

    /**
     * Phones get twice the tablet spacing, so the same scale shows half as many labels. For
     * example, scale 60 gives 6 gaps on a tablet and 3 on a phone. Unlisted scales are split into
     * 6 or 3 gaps of at least one minute each.
     */
    private int getMinutesPerSeparationForScaleInMinutes(int scaleInMinutes)
    {
        final boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);

        switch (scaleInMinutes)
        {
            case 15:    // 15 minutes
            {
                return (isTablet ? 2 : 4);
            }
            case 30:
            {
                return (isTablet ? 4 : 8);
            }
            case 60:
            {
                return (isTablet ? 10 : 20);
            }
            case 360:
            {
                return (isTablet ? 60 : 120);
            }
            case 640:
            {
                return (isTablet ? 120 : 240);
            }
            default:
            {
                // Integer division floored at one minute: scale 120 gives 20 on a tablet and 40 on
                // a phone, and scale 2 on a tablet gives 0, raised to 1.
                return Math.max(1, scaleInMinutes / (isTablet ? 6 : 3));
            }
        }
    }

    /**
     * Runs from every constructor; besides the fixed paints it creates the label formatters and,
     * through configPainter, mPaint itself.
     */
    private void initializePaints(Context context_)
    {
        // Replaces mediaColor only while it still holds the default white, then configures mPaint
        // with the new color.
        if (mediaColor == Color.WHITE)
        {
            mediaColor = CCColor.getColor(context_, R.color.main_app_timeline_media_color);
            configPainter(PainterMode.MEDIA, null);
        }

        mCRPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCRPaint.setColor(ContextCompat.getColor(context_, R.color.main_app_timeline_cr_media_color));
        mCRPaint.setStyle(Paint.Style.FILL);

        /* in playing mode..**/
        mPlayingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlayingPaint.setColor(ContextCompat.getColor(context_, R.color.main_app_timeline_media_playing_color));
        mPlayingPaint.setStyle(Paint.Style.FILL);

        mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRangePaint.setColor(ContextCompat.getColor(context_, R.color.main_app_timeline_loaded_area_color));
        mRangePaint.setStyle(Paint.Style.FILL);

        mCenterIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterIndicatorPaint.setColor(ContextCompat.getColor(context_, R.color.main_app_timeline_center_indicator_color));
        mCenterIndicatorPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(ContextCompat.getColor(context_, R.color.main_app_timeline_time_indicator_text_color));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 18dp converted to pixels for the screen density; redraw also uses this size as every
        // label's baseline.
        int intentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(intentSize);

        timeFormatterHour = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT_TIMELINE_HOUR), Locale.getDefault());
        timeFormatterMins = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT_TIMELINE_MINS), Locale.getDefault());
    }


    /**
     * Clears a per-column array in place, so arrays are reused across redraws when the width has
     * not changed.
     */
    private void setBoolArrayToValue(boolean []row, boolean value_)
    {
        for(int i = 0; i < row.length; ++i)
        {
            row[i] = value_;
        }
    }


    private void setObjectArrayToValue(Object []row, Object value_)
    {
        for(int i = 0; i < row.length; ++i)
        {
            row[i] = value_;
        }
    }

    /**
     * Main re-drawing method
     * Step 0 -- determine current timestamp and scale in minutes
     * Step 1 -- determine grid line spacing
     * Step 2 -- build the time indicators
     * Step 3 -- determine loaded ranges and current playing box
     * Step 4 -- get media and event items in range
     * Step 5 -- build a block for each run of items
     */

    private void redraw(boolean shouldInvalidate)
    {
        // Every cached list is emptied first, so when the guard below fails onDraw paints only the
        // center indicator.
        mPlayingBounds = null;
        mViewBounds.clear();
        boundColors = new ArrayList<>();
        mViewCRBounds.clear();
        mLoadedRangeViewBounds.clear();
        mTimeIndicators.clear();

        // cameraHash, a delegate and a positive width from onSizeChanged are all required; without
        // them nothing below runs.
        boolean shouldRedraw =
                        cameraHash != null &&
                        delegate != null &&
                        mDrawWidth > 0;

        if (shouldRedraw)
        {
            // re-initialize draw array as needed
            if (mDrawArray == null || mDrawArray.length != mDrawWidth)
            {
                // Arrays are reallocated only when the width changes, one slot per pixel column.
                mDrawArray = new Object[(int)mDrawWidth];
            }

            if (mDrawCRArray == null || mDrawCRArray.length != mDrawWidth)
            {
                mDrawCRArray = new boolean[(int)mDrawWidth];
            }

            // Resets every slot, since marks from the previous redraw would otherwise survive when
            // the width is unchanged.
            setObjectArrayToValue(mDrawArray, null);
            setBoolArrayToValue(mDrawCRArray, false);

            long currentTimestamp = delegate.timelineViewCurrentDateTimestamp(this);
            // The delegate's scale in minutes is held in scaleInMilliSeconds; zero or negative
            // becomes 1 so the divisions below cannot divide by zero.
            int scaleInMilliSeconds = delegate.timelineViewScaleInMinutes(this);
            if (scaleInMilliSeconds <= 0)
            {
                scaleInMilliSeconds = 1;
            }


            long centerTimestamp = currentTimestamp;
            // Half the window on each side: scale times 30,000 ms is half of scale minutes, so
            // scale 60 puts start and end 1,800,000 ms (30 minutes) from the center.
            long startTimestamp = centerTimestamp - scaleInMilliSeconds * 30_000;
            long endTimestamp = centerTimestamp + scaleInMilliSeconds * 30_000;

            long startSeconds = CCUtils.INSTANCE.convertTimestampToSeconds(startTimestamp);

            // Width divided by the window length in milliseconds, so it turns millisecond
            // differences into pixels; second values are multiplied by 1000 before use. Width 1200
            // and scale 60 give 1200 / 3,600,000, one pixel per 3 seconds.
            double pixelsPerSecond = mDrawWidth / (scaleInMilliSeconds * 60_000);

            int padTop = getPaddingTop();
            int padLeft = getPaddingLeft();

            /* Determine grid time separation, grid separation, and grid offset */

            int minutesPerSeparation = getMinutesPerSeparationForScaleInMinutes(scaleInMilliSeconds);

            // Pixels between labels: 1200 px over 60 minutes with a 10-minute step gives 200 px.
            float gridSeparationInPixels = (mDrawWidth / (float)scaleInMilliSeconds * (float)minutesPerSeparation);
            // Number of steps across the window, plus one, plus one more when the remainder is
            // exactly 1; scale 60 and step 10 give 7, and the inclusive loop below draws 8 labels,
            // reaching past the right edge because the first label sits left of zero.
            int gridSeparations = (scaleInMilliSeconds / minutesPerSeparation) + (scaleInMilliSeconds % minutesPerSeparation == 1 ? 1 : 0) + 1;


            Calendar calendar = Calendar.getInstance();
            // Shifts the start time from the device's time zone into the user's, so the Calendar
            // below, which uses the device zone, reports the user's wall-clock hour and minute;
            // both offsets are taken at the current timestamp.
            long created_at = startTimestamp - TimeZone.getDefault().getOffset(currentTimestamp) + TimeZone.getTimeZone(Model.getInstance().getUserModel().getUser().getTimezone()).getOffset(currentTimestamp);
            calendar.setTimeInMillis(created_at);

            int endMins = calendar.get(Calendar.MINUTE);
            int endHrs = calendar.get(Calendar.HOUR_OF_DAY);
            int endSec = calendar.get(Calendar.SECOND);

            // Seconds from the last label boundary to the window start. With step 10 and a start
            // of 10:23:15 this is 3 × 60 = 180, the 15 seconds added below make 195, and the first
            // label reads 10:20.
            int secondOffset = (endMins % minutesPerSeparation) * 60;

            int displayMins = endMins - (endMins % minutesPerSeparation);

            // Steps above an hour also round the hour down: with step 120 and a start of 09:40,
            // one hour joins the offset and labels start at 08:00.
            if (minutesPerSeparation > 60)
            {
                double displayHour = (minutesPerSeparation / 60);
                secondOffset = secondOffset + (endHrs % (int) Math.floor(displayHour)) * 60 * 60;

                endHrs = endHrs - (endHrs % (int) Math.floor(displayHour));
            }

            secondOffset = secondOffset + endSec;

            // Converts the offset to pixels: 195 s is 3.25 minutes, times 1200 / 60 gives 65 px,
            // so the first label lands at x = -65, just off the left edge.
            float timeOffsetPixels = secondOffset / 60.0f * mDrawWidth / (float) scaleInMilliSeconds;

            for (int i = 0; i <= gridSeparations; ++i)
            {
                /* Calculate grid time and position */
                TimeliveViewTimeIndicator tmp = new TimeliveViewTimeIndicator();
                Calendar cal = Calendar.getInstance();
                // Label i sits i steps right of that first boundary; step 200 and offset 65 give x
                // = -65, 135, 335 and so on.
                tmp.posX = ((float)i * gridSeparationInPixels) - timeOffsetPixels;

                // The baseline equals the text size, so labels sit against the top of the view.
                tmp.posY = mTextPaint.getTextSize();

                // The first label keeps the rounded-down start time; each later label advances one
                // step.
                if (i > 0)
                {
                    displayMins += minutesPerSeparation;
                }

                // Carries whole hours out of the minutes and wraps the hour past 23, so 23:50 plus
                // 20 minutes reads 00:10.
                while (displayMins >= 60)
                {
                    displayMins = displayMins - 60;
                    ++endHrs;
                }

                if (endHrs > 23)
                {
                    endHrs = endHrs - 24;
                }

                // Year, month and day are fixed values; only the hour and minute come from the
                // loop.
                cal.set(0,0,0, endHrs, displayMins);

                tmp.text = timeFormatterHour.format(cal.getTime());

                mTimeIndicators.add(tmp);

            }


            // Loaded loaded date ranges & Calculate draw ranges ...
            ArrayList<CCRange> times = delegate.timelineViewLoadedDateRanges(this);

            // Reference range in seconds, widened by two minutes on each side plus one second;
            // scale 60 gives location start − 120 and length 3600 + 241 = 3841.
            CCRange refRange = new CCRange(startSeconds - 60 * 2, CCUtils.INSTANCE.convertTimestampToSeconds(endTimestamp)- startSeconds + 60 * 2 + 1);

            for (CCRange range : times)
            {
                // A null intersection means the range lies outside the widened window, and it is
                // skipped.
                CCRange intersection = refRange.intersect(range);
                if (intersection != null)
                {
                    // The band uses the range's own location and length, not the intersection, so
                    // a range reaching beyond the window gives a rect past the view's edges. A
                    // range starting 600 s after the window start, at one pixel per 3 seconds,
                    // begins 200 px plus padLeft in.
                    int left = (int)((range.getLocation() - startSeconds) * 1000L * pixelsPerSecond) + padLeft;

                    int width = (int)(range.getLength() * 1000L * pixelsPerSecond);

                    /* Lets attempt to draw these as blocks */
                    Rect viewRange = new Rect(left, padTop, left + width, padTop + (int)mDrawHeight);
                    mLoadedRangeViewBounds.add(viewRange);
                }
            }


            // Media Items...
            TimelineArray media = delegate.timelineViewMediaForCameraHash(this, cameraHash);

            if (media != null)
            {

                // Find the starting index for the item or closest one before
                int index = media.findClosestIndexForValue(startTimestamp - 1000 * 60 * 5);

                // The lookup starts five minutes before the window so that a clip starting just
                // before it, whose bar reaches into view, is still found; a negative index skips
                // the media pass.
                if (index != -1 && index >= 0)
                {

                    // If the first candidate key is already past the window end there is nothing
                    // to draw.
                    if (media.keyAt(index) <= endTimestamp)
                    {
                        int start_index = index;

                        int end_index = index;

                        // Moves end_index to the first key past endTimestamp, or to size(); it
                        // always advances at least one step.
                        do
                        {
                            ++end_index;
                        }

                        while (end_index < media.size() && media.keyAt(end_index) <= endTimestamp);

                        ArrayList<MediaItem> items;

                        MediaItem mediaItemPlaying = delegate.timelineViewMediaPlaying(this);

                        // Visits keys from start_index through end_index inclusive while within
                        // size(), so the first key after the window is visited too; the column
                        // checks below discard pixels past the last column.
                        while (start_index <= end_index && start_index < media.size())
                        {
                            // Each key's value is taken as the list of MediaItem recorded at that
                            // timestamp.
                            items = (ArrayList<MediaItem>) (ArrayList) media.valueAt(start_index);

                            for (MediaItem item : items)
                            {
                                // Length in seconds, at least 2, converted to pixels and rounded
                                // up, then at least 3 px. At one pixel per 3 seconds a 30-second
                                // clip is 10 px; a 1-second clip counts as 2 s, ceil(0.67) = 1,
                                // raised to 3.
                                int bar_width = (int)Math.ceil((item.videoLength < 2 ? 2 : item.videoLength * 1) * 1000 * pixelsPerSecond);

                                if (bar_width < 3)
                                {
                                    bar_width = 3;
                                }

                                   /* Lets attempt to draw these as blocks */

                                int bar_start = (int)((item.date.getTime() - startTimestamp) * pixelsPerSecond);
                                // Whether or not TimelineFragment.storageLocation is set, the
                                // steps are the same: mark the clip's columns in mDrawCRArray and,
                                // if it is the playing item, place the marker.
                                if (TimelineFragment.storageLocation != null)
                                {

                                    if (mDrawCRArray != null)
                                    {
                                        // Marks columns bar_start to bar_start + bar_width − 1;
                                        // negative columns are skipped and the loop stops at the
                                        // array end, so a bar at -5 with width 10 marks columns 0
                                        // to 4.
                                        for (int i = bar_start; i < bar_width + bar_start; ++i)
                                        {
                                            if (i >= mDrawCRArray.length)
                                            {
                                                break;
                                            }
                                            else if (i >= 0)
                                            {
                                                mDrawCRArray[i] = true;
                                            }
                                        }
                                    }

                                    if (mediaItemPlaying != null && mediaItemPlaying == item)
                                    {
                                        // Marker x is (lastMediaPlayDate − start) plus the playing
                                        // offset, both in pixels, plus padLeft. At one pixel per
                                        // 3000 ms, a base 120,000 ms after the start and a 30,000
                                        // ms offset give 40 + 10 = 50, a marker from 50 to 53.
                                        int mins = (int) ((lastMediaPlayDate - startTimestamp) * pixelsPerSecond);
                                        int mediaPlayed = (int) (delegate.timelineViewMediaPlayingTimestamp(this) * pixelsPerSecond);
                                        RectF refBox = new RectF(
                                                mins + padLeft + mediaPlayed,
                                                padTop,
                                                mins + padLeft + mediaPlayed + 3,
                                                padTop + (int) mDrawHeight);

                                        mPlayingBounds = refBox;
                                    }

                                }
                                else
                                {

                                    if (mDrawCRArray != null)
                                    {
                                        for (int i = bar_start; i < bar_width + bar_start; ++i)
                                        {
                                            if (i >= mDrawCRArray.length)
                                            {
                                                break;
                                            }
                                            else if (i >= 0)
                                            {
                                                mDrawCRArray[i] = true;
                                            }
                                        }
                                    }

                                    if (mediaItemPlaying != null && mediaItemPlaying == item)
                                    {
                                        int mins = (int) ((lastMediaPlayDate - startTimestamp) * pixelsPerSecond);
                                        int mediaPlayed = (int) (delegate.timelineViewMediaPlayingTimestamp(this) * pixelsPerSecond);
                                        RectF refBox = new RectF(
                                                mins + padLeft + mediaPlayed,
                                                padTop,
                                                mins + padLeft + mediaPlayed + 3,
                                                padTop + (int) mDrawHeight);

                                        mPlayingBounds = refBox;
                                    }
                                }

                            }

                            ++start_index;

                        }//end while
                    }

                }
            }


            TimelineEventArray events = delegate.timelineViewEventsForCameraHash(this, cameraHash);

            if (events != null)
            {
                // Find the starting index for the item or closest one before

                int index = events.findClosestIndexForValue(startTimestamp - 1000 * 60 * 2);

                // Events look back two minutes before the window, rather than five as for media.
                if (index >= 0)
                {
                    if (events.keyAt(index) <= endTimestamp)
                    {
                        int start_index = index;

                        int end_index = index;

                        do
                        {
                            ++end_index;
                        }

                        while (end_index < events.size() && events.keyAt(end_index) <= endTimestamp);

                        ArrayList<EventItem> items;

                        while (start_index <= end_index && start_index < events.size())
                        {
                            items = (ArrayList) events.valueAt(start_index);

                            // Null or empty lists are skipped, and only the first event of a key
                            // is placed; any others at the same timestamp are ignored.
                            if (items != null && items.size() > 0)
                            {
                                // Determine whether the item's color should change
                                // and valid start & draw width

                                EventItem item = items.get(0);

                                // The filter result is written onto the EventItem itself, as
                                // shouldChangecolor, and stays there after this redraw.
                                if (!delegate.filterEventItem(item))
                                {

                                    item.shouldChangecolor = false;

                                }
                                else
                                {
                                    item.shouldChangecolor = true;
                                }

                                // Same width rule as media: eventLength in seconds, at least 2
                                // seconds and at least 3 px.
                                int bar_width = (int)Math.ceil((item.eventLength < 2 ? 2 : item.eventLength * 1) * 1000 * pixelsPerSecond);
                                Log.e("itemWidth1=>", "" + bar_width);
                                if (bar_width < 3)
                                {
                                    bar_width = 3;
                                }

                                /* Lets attempt to draw these as blocks */

                                int bar_start = (int)((item.date.getTime() - startTimestamp) * pixelsPerSecond);

                                if (mDrawArray != null)
                                {
                                    for (int i = bar_start; i < bar_width + bar_start; ++i)
                                    {
                                        if (i >= mDrawArray.length)
                                        {
                                            break;
                                        }
                                        else if (i >= 0)
                                        {
                                            // Later events overwrite earlier ones in shared
                                            // columns, so where events overlap, the one processed
                                            // later owns those columns.
                                            mDrawArray[i] = item;
                                        }
                                    }
                                }
                            }

                            ++start_index;

                        }//end while
                    }
                }
            }
           /* After filling the draw array with the events in range,
            * run across it again to find where blocks start and end
            */

            int start = 0;

            // inMedia marks an open block and start its first column; both are reused by the media
            // scan further down.
            boolean inMedia = false;

            // Analytics of the most recent event seen; a block takes this value when it closes, so
            // it carries its own event's analytics.
            List<EdgeAnalyticManager.EdgeAnalytic> analyticData = null;

            if (mDrawArray != null)
            {
                for (int i = 0; i < mDrawArray.length; ++i)
                {
                    boolean hasMedia = false;

                    Object mediaObject = mDrawArray[i];

                    // A true Boolean slot counts as covered; an EventItem slot always counts and
                    // may also end the block of a different event.
                    if (mediaObject instanceof Boolean) {
                        hasMedia = (boolean) mediaObject;
                    }
                    else if (mediaObject instanceof EventItem) {
                        EventItem item = (EventItem) mediaObject;

                        // Adjacent columns owned by events with different dates are split into
                        // separate blocks, so each event keeps its own color and dots; equal dates
                        // continue one block.
                        if (inMedia && i > 0) {
                            Object mediaObject1 = mDrawArray[i - 1];
                            if (mediaObject1 instanceof EventItem) {
                                EventItem item1 = (EventItem) mediaObject1;
                                long time = item.date.getTime();
                                long time1 = item1.date.getTime();
                                if (time != time1) {

                                    // The media flag is read at column i, the first column of the
                                    // new event, not the last column of the closing block.
                                    boolean cloud = mDrawCRArray[i];
                                    boolean nextCloud = false;

                                    if (i > 0) {
                                        nextCloud = mDrawCRArray[i - 1];
                                    }

                                    // The block spans columns start to i − 1; start 10 and i 25
                                    // give a 15-pixel rect beginning at 10 + padLeft.
                                    Rect bounds = new Rect(
                                            start + padLeft,
                                            padTop,
                                            start + padLeft + (i - start),
                                            padTop + (int) mDrawHeight);

                                    mViewBounds.add(bounds);

                                    Log.e("mediaStatus=>", cloud + "=>false=>" + item1.shouldChangecolor + mDrawCRArray[i]);
                                    // Here the second argument is false, while blocks closed by an
                                    // empty column pass the media flag twice.
                                    mediaColor = item1.getColorWithMediaAvailable(cloud, false, context, item1);

                                    boundColors.add(mediaColor);

                                    if (analyticData != null) {
                                        // indexOf finds the rect just added, since Rect equality
                                        // compares coordinates and blocks cover disjoint columns.
                                        boundAnalytics.put(mViewBounds.indexOf(bounds), analyticData);
                                    }

                                    // Closing here lets the check below open a new block at column
                                    // i for the current event.
                                    inMedia = false;
                                    start = 0;
                                }
                            }
                        }

                        // Fetched after any close above, so the closed block kept the previous
                        // event's analytics.
                        analyticData = delegate.analyticsForEventItem(item);

                        hasMedia = true;
                    }

                    if (hasMedia && !inMedia) {
                        inMedia = true;
                        start = i;
                    } else if (!hasMedia && inMedia) {
                        // i is at least 1 here, since a block can only be open after an earlier
                        // covered column.
                        Object mediaObject1 = mDrawArray[i - 1];

                        try {
                            if (mediaObject1 instanceof EventItem) {

                                EventItem item1 = (EventItem) mediaObject1;
                                // The media flag comes from column i, the first column after the
                                // block.
                                boolean cloud = mDrawCRArray[i];

                                Rect bounds = new Rect(
                                        start + padLeft,
                                        padTop,
                                        start + padLeft + (i - start),
                                        padTop + (int) mDrawHeight);

                                mViewBounds.add(bounds);

                                Log.e("mediaStatus1=>", cloud + "=>=>" + item1.shouldChangecolor);
                                mediaColor = item1.getColorWithMediaAvailable(cloud, cloud, context, item1);
                                boundColors.add(mediaColor);

                                if (analyticData != null) {
                                    boundAnalytics.put(mViewBounds.indexOf(bounds), analyticData);
                                }

                                start = 0;
                                inMedia = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            // A block still open at the end extends to the right edge. Its color comes from the
            // event in the last column, as when a block is closed; otherwise it reuses the last
            // computed mediaColor.
            if (inMedia)
            {
                // The right edge is mDrawWidth itself, without padLeft, unlike blocks closed
                // inside the loop.
                Rect bounds = new Rect(
                        start + padLeft,
                        padTop,
                        (int)mDrawWidth,
                        padTop + (int)mDrawHeight);

                mViewBounds.add(bounds);
                if (mDrawArray[mDrawArray.length - 1] instanceof EventItem)
                {
                    EventItem item1 = (EventItem) mDrawArray[mDrawArray.length - 1];
                    boolean cloud = mDrawCRArray[mDrawArray.length - 1];
                    mediaColor = item1.getColorWithMediaAvailable(cloud, cloud, context, item1);
                }
                boundColors.add(mediaColor);

                if (analyticData != null)
                {
                    boundAnalytics.put(mViewBounds.indexOf(bounds), analyticData);
                }

                // The media scan below reuses inMedia and start and must begin with no block open.
                inMedia = false;
                start = 0;
            }


            // Runs of true columns become media bands with no color or analytics of their own;
            // onDraw paints them with mCRPaint.
            if (mDrawCRArray != null)
            {
                for (int i = 0; i < mDrawCRArray.length; ++i)
                {

                    boolean hasMedia = mDrawCRArray[i];

                    if (hasMedia && !inMedia)
                    {
                        inMedia = true;
                        start = i;
                    }
                    else if (!hasMedia && inMedia)
                    {
                        Rect bounds = new Rect(
                                start + padLeft,
                                padTop,
                                start + padLeft + (i - start),
                                (int)padTop + (int)mDrawHeight);

                        mViewCRBounds.add(bounds);
                        inMedia = false;
                        start = 0;
                    }
                }
            }

            // A media run reaching the last column extends to mDrawWidth.
            if (inMedia)
            {
                Rect bounds = new Rect(
                        start + padLeft,
                        padTop,
                        (int)mDrawWidth,
                        padTop + (int)mDrawHeight);

                mViewCRBounds.add(bounds);
            }

        }

            // Invalidation is requested only when asked for and a camera is set; onSizeChanged
            // passes false.
            if (cameraHash != null && shouldInvalidate)
            {
                invalidate();
                requestLayout();
            }
    }


    /**
     * Paints the lists built by redraw in layers, each over the previous: loaded ranges, media
     * bands, event blocks, analytic dots, the playing marker, time labels and finally the center
     * line.
     */
    @Override
    public void onDraw(Canvas canvas)
    {

        super.onDraw(canvas);
        // Density comes from the Model's context rather than this view's own resources.
        DisplayMetrics metrics = Model.getInstance().getContext().getResources().getDisplayMetrics();
        float density = metrics.density;
        int extra_width = 1;

        if (mLoadedRangeViewBounds.size() > 0)
        {
            for (Rect r : mLoadedRangeViewBounds)
            {
                canvas.drawRect(r, mRangePaint);
            }
        }

        if (mViewCRBounds.size() > 0)
        {
            for (Rect r : mViewCRBounds)
            {
                canvas.drawRect(r, mCRPaint);
            }
        }

        if (mViewBounds.size() > 0)
        {
            int index;
            for (Rect r : mViewBounds)
            {
                index = mViewBounds.indexOf(r);
                // boundColors holds one color per block in the same order, so the block's index
                // selects its color.
                if (boundColors.size() > 0)
                {
                    // Each call replaces mPaint with a new fill Paint in this block's color and
                    // updates mediaColor.
                    setMediaColor(boundColors.get(index));
                }

                // Widens each block on denser screens. (int)(density - 1) is 0 at density 1 and
                // 1.5, and 1 at density 2, where each side grows by half the width. A copy is
                // widened, so the stored Rect keeps its span for the next draw.
                r = new Rect(r);
                extra_width = (int) (density - 1);
                extra_width = (int) (0.5f * extra_width * r.width());
                r.left = r.left - extra_width;
                r.right = r.right + extra_width;

                canvas.drawRect(r, mPaint);
            }

            // A second pass puts dots on top of every block, so a neighboring block cannot cover
            // them; each rect is widened the same way so the dots center on the block as drawn.
            for (Rect r1 : mViewBounds)
            {
                index = mViewBounds.indexOf(r1);
                r1 = new Rect(r1);
                extra_width = (int) (density - 1);
                extra_width = (int) (0.5f * extra_width * r1.width());
                r1.left = r1.left - extra_width;
                r1.right = r1.right + extra_width;

                // Blocks without an entry, because their event had no analytics, get no dots.
                List<EdgeAnalyticManager.EdgeAnalytic> analyticData = boundAnalytics.get(index);

                Log.e("analyticData=>", "" + boundAnalytics.isEmpty());

                if (boundAnalytics != null && analyticData != null)
                {
                    int count = analyticData.size();
                    if (count > 0)
                    {
                        DisplayMetrics metrics1 = Model.getInstance().getContext().getResources().getDisplayMetrics();

                        // Dot diameter is the block height shared among the dots minus 3dp
                        // padding, capped at 10dp and made odd: a 60 px block with three dots at
                        // density 1 gives 17, capped to 10, then 9.
                        int pad = (int) (3 * metrics1.density); // 3dp padding
                        int size = r1.height() / count - pad;
                        size = Math.min(size, (int) (10 * metrics1.density));  // 10dp max size
                        // size must be odd
                        if (size % 2 == 0) size--;

                        int x = r1.left + (int) ((r1.width() - size) * 0.5f);
                        // Centers the column of dots vertically: three 9 px dots with 3 px gaps
                        // take 33 px, so y starts 13 px below a 60 px block's top.
                        int y = r1.top + (int) ((r1.height() - (analyticData.size() * (pad + size) - pad)) * 0.5f);

                        for (int i = 0; i < analyticData.size(); i++) {
                            EdgeAnalyticManager.EdgeAnalytic item = analyticData.get(i);

                            // analytic internal color
                            Rect bound = new Rect(
                                    x,
                                    y + (size + pad) * i * 2,
                                    x + size,
                                    y + size);

                            // The rect's top moves by twice the step while its bottom stays at y +
                            // size, so centerY comes out as y + size / 2 + i × (size + pad): 4, 16
                            // and 28 px below y for size 9 and pad 3. The radius is half the
                            // width, which is size.
                            float radius = bound.width() * 0.5f;

                            // Each dot is a filled circle in the analytic's color, then a 4 px
                            // stroke in the color ColorUtilKt.mixDarker derives from it.
                            configPainter(PainterMode.ANALYTIC_FULL, item);
                            canvas.drawCircle(bound.centerX(), bound.centerY(), radius, mPaint);

                            // analytic border color
                            configPainter(PainterMode.ANALYTIC_BORDER, item);
                            canvas.drawCircle(bound.centerX(), bound.centerY(), radius, mPaint);

                        }

                        // Restores mPaint to a fill in mediaColor after the dots switched it to
                        // analytic colors and stroke.
                        configPainter(PainterMode.MEDIA, null);
                    }

                }
            }
        }

        // Analytics are dropped after this draw, so a further onDraw without a new redraw paints
        // the blocks with no dots.
        boundAnalytics.clear();

        if (mPlayingBounds != null)
        {
            canvas.drawRect(mPlayingBounds, mPlayingPaint);
        }

        if (mTimeIndicators.size() > 0)
        {
            // ConcurrentModificationException is swallowed, so if the label list changes during
            // the loop the remaining labels are skipped for this frame.
            try
            {
                for (TimeliveViewTimeIndicator indicator : mTimeIndicators)
                {
                    // With center alignment, posX is the label's center, so each time sits
                    // centered on its grid position.
                    canvas.drawText(indicator.text, indicator.posX, indicator.posY, mTextPaint);
                }
            }
            catch (ConcurrentModificationException e)
            { }
        }


        if (mCenterIndicatorBounds != null)
        {
            canvas.drawRect(mCenterIndicatorBounds, mCenterIndicatorPaint);
        }

    }


    // Configures mPaint for the given drawing mode
    public void configPainter(PainterMode mode, EdgeAnalyticManager.EdgeAnalytic analytic_Data) {
        // mPaint is created on first use, so configPainter can run before setMediaColor. The
        // analytic modes read analytic_Data and need it non-null; NONE leaves the paint as it is.
        if (mPaint == null) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        switch (mode) {
            case MEDIA:
                mPaint.setColor(mediaColor);
                mPaint.setStyle(Paint.Style.FILL);
                break;
            case ANALYTIC_FULL:
                mPaint.setColor(analytic_Data.color());
                mPaint.setStyle(Paint.Style.FILL);
                break;
            case ANALYTIC_BORDER:
                // The stroke width of 4 stays on mPaint afterwards; MEDIA switches back to FILL,
                // where stroke width has no effect.
                mPaint.setColor(ColorUtilKt.mixDarker(analytic_Data.color(), 0.3f));
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(4);
                break;
        }
    }
    /**
     * Get current scrolling width for scrolling views
     */

    public float getScrollingWidth()
    {
        // Returns the drawing width inside the padding, the same width redraw maps the window
        // onto.
        return mDrawWidth;
    }


    /**
     * Recomputes the drawing area as the new size minus padding, so width 1240 with 20 px on each
     * side gives 1200, then rebuilds the center line and geometry.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        int padding_l = getPaddingLeft();
        int padding_r = getPaddingRight();
        int padding_t = getPaddingTop();
        int padding_b = getPaddingBottom();

        float w_total = (float)w - ((float)padding_l + (float)padding_r);
        float h_total = (float)h - ((float)padding_t + (float)padding_b);

        mDrawWidth = w_total;
        mDrawHeight = h_total;

        // Center indicator ...
        mCenterIndicatorBounds = new RectF(
                (mDrawWidth / 2) - 0.5f,
                0,
                (mDrawWidth / 2) + 0.5f,
                mDrawHeight + getPaddingTop());

        // The line is 1 px wide, centered on mDrawWidth / 2 and shifted right by the left padding;
        // it runs from the top of the view to the bottom of the drawing area.
        mCenterIndicatorBounds.offsetTo(mCenterIndicatorBounds.left + getPaddingLeft(), mCenterIndicatorBounds.top);

        // Rebuilds the geometry for the new width without requesting invalidate or a new layout
        // from inside this callback.
        redraw(false);

    }


    public void setDelegate(TimelineViewDelegate delegate_)
    {
        // Only stores the delegate; nothing is rebuilt until the next redraw.
        delegate = delegate_;
    }

    /**
     * Changeable color and height
     * width is determined by view and current scale in seconds
     */

    public void setMediaColor(int color_)
    {
        // onDraw calls this for each block while boundColors has entries, overriding any color set
        // from outside; it does not invalidate.
        mediaColor = color_;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mediaColor);
        mPaint.setStyle(Paint.Style.FILL);
    }


    /**
     * Indicator that a redraw is required
     */

    public void redraw()
    {
        // Public entry point; rebuilds the geometry and, when a camera is set, requests invalidate
        // and layout.
        redraw(true);
    }

    /**
     * Current camera hash...
     */

    public void setCameraHash(String hash_)
    {
        // Setting a camera rebuilds the timeline right away; a null hash clears the drawn lists
        // without invalidating.
        cameraHash = hash_;
        redraw();
    }


    @Override
    public boolean performClick()
    {
        return super.performClick();
    }
}
