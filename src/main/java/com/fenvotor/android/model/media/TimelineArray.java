package com.fenvotor.android.model.media;

import android.util.LongSparseArray;

import java.util.ArrayList;

/**
 * A camera's media items grouped by time: the key is a date in milliseconds, in ascending order.
 */
public class TimelineArray extends LongSparseArray<ArrayList<MediaItem>> {

    public int findClosestIndexForValue(long value) {
        return findClosestIndexForValue(this, value);
    }

    /**
     * The index of the key equal to value or else of the closest key before it; 0 when every key
     * comes after value, -1 when the array is empty.
     */
    static int findClosestIndexForValue(LongSparseArray<?> array, long value) {
        if (array.size() == 0) {
            return -1;
        }
        int low = 0;
        int high = array.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long key = array.keyAt(mid);
            if (key < value) {
                low = mid + 1;
            } else if (key > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return Math.max(high, 0);
    }
}
