package com.fenvotor.android.utilities;

import java.lang.ref.WeakReference;

/** A weak reference; get() gives null once the referent is collected. */
public class CCWeakReference<T> extends WeakReference<T> {
    public CCWeakReference(T referent) {
        super(referent);
    }
}
