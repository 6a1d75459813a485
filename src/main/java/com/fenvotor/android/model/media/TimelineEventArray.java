package com.fenvotor.android.model.media;

import android.util.LongSparseArray;

import java.util.ArrayList;

/**
 * A camera's events grouped by time: the key is a date in milliseconds, in ascending order.
 */
public class TimelineEventArray extends LongSparseArray<ArrayList<EventItem>> {

    /** As TimelineArray.findClosestIndexForValue. */
    public int findClosestIndexForValue(long value) {
        return TimelineArray.findClosestIndexForValue(this, value);
    }
}
