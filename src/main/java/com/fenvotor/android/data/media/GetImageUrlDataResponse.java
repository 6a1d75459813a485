package com.fenvotor.android.data.media;

import android.graphics.Bitmap;

import com.fenvotor.android.data.DataResponse;

/**
 * Result of an image request, keyed by the media id given at construction: the image's URL and,
 * where the reply was the image itself, its bitmap.
 */
public class GetImageUrlDataResponse extends DataResponse {

    public String mediaId = null;
    public String url = null;
    public Bitmap bitmap = null;

    public GetImageUrlDataResponse(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
