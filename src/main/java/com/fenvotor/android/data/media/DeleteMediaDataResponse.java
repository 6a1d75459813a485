package com.fenvotor.android.data.media;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.media.MediaItem;

/**
 * The result of DeleteMediaDataTask, with the media item it was asked to delete.
 */
public class DeleteMediaDataResponse extends DataResponse {

    public MediaItem mediaItem = null;

    public DeleteMediaDataResponse(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }
}
