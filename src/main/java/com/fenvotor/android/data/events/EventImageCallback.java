package com.fenvotor.android.data.events;

import android.graphics.Bitmap;

/**
 * Told when an event image came back (hasImage true) or when there is none to show.
 */
public interface EventImageCallback {
    void returnImage(Bitmap image, boolean hasImage);
}
