package com.fenvotor.android.utilities;

public class CCObjectUtil {
    /** Casts without a compiler warning at the call site; a wrong type fails where the result is used. */
    @SuppressWarnings("unchecked")
    public static <T> T uncheckedCast(Object object) {
        return (T) object;
    }
}
