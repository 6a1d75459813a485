/*
 * Carries a single bitmap from the image download to its consumer, with a plain getter and setter
 * on the field.
 */
package com.fenvotor.android.data.events;

import android.graphics.Bitmap;

import com.fenvotor.android.data.DataResponse;

/**
 * An event carousel image; null until downloaded.
 */
public class EventImageDownloadResponse extends DataResponse {

    public Bitmap image = null;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
