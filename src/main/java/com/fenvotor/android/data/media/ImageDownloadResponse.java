package com.fenvotor.android.data.media;

import android.graphics.Bitmap;

import com.fenvotor.android.data.DataResponse;

/**
 * A downloaded media image; null until downloaded or when it could not be decoded.
 */
public class ImageDownloadResponse extends DataResponse {

    public Bitmap image = null;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
