package com.fenvotor.android.utilities;

import android.util.Log;

import com.fenvotor.android.BuildConfig;

/**
 * Debug assertions. A failed check is logged; only debug builds throw, so release callers go on
 * after the call.
 */
public class CCAssert {
    private static final String TAG = "CCAssert";

    public static void ASSERT(boolean condition, String message) {
        if (!condition) {
            fail("Assertion failed: " + message);
        }
    }

    public static void ASSERT_ON_NULL(Object object) {
        if (object == null) {
            fail("Assertion failed: unexpected null");
        }
    }

    public static void NEEDS_IMPLEMENTATION() {
        fail("Needs implementation");
    }

    private static void fail(String message) {
        Log.e(TAG, message);
        if (BuildConfig.DEBUG) {
            throw new AssertionError(message);
        }
    }
}
