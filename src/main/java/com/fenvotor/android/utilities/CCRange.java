package com.fenvotor.android.utilities;

/**
 * A range of whole numbers: location is the first value, length the count of values, so the
 * range holds location .. location + length - 1.
 */
public class CCRange {
    private final long location;
    private final long length;

    public CCRange(long location, long length) {
        this.location = location;
        this.length = length;
    }

    public long getLocation() {
        return location;
    }

    public long getLength() {
        return length;
    }

    private long end() {
        return location + length;
    }

    public boolean locationInRange(long loc) {
        return loc >= location && loc < end();
    }

    /** The values both ranges hold, or null when they share none. */
    public CCRange intersect(CCRange other) {
        if (other == null) {
            return null;
        }
        long start = Math.max(location, other.location);
        long stop = Math.min(end(), other.end());
        return start < stop ? new CCRange(start, stop - start) : null;
    }

    /**
     * One range covering both, or null when they neither overlap nor touch (the union would have a
     * gap).
     */
    public CCRange union(CCRange other) {
        if (other == null || other.location > end() || location > other.end()) {
            return null;
        }
        long start = Math.min(location, other.location);
        long stop = Math.max(end(), other.end());
        return new CCRange(start, stop - start);
    }

    @Override
    public CCRange clone() {
        return new CCRange(location, length);
    }
}
