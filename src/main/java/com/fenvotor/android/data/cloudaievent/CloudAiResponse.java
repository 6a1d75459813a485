package com.fenvotor.android.data.cloudaievent;

import android.graphics.Bitmap;

import com.fenvotor.android.data.DataResponse;

/**
 * A cloud AI event image with its bounding boxes drawn; null until downloaded.
 */
public class CloudAiResponse extends DataResponse {

    public Bitmap image = null;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
