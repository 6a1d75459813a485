package com.fenvotor.android.data.media;

import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.media.MediaItem;

/**
 * Deletes one media item: a DELETE of the media URL followed by the item's media id. The result
 * goes to the media model only if the task was not cancelled.
 */
public class DeleteMediaDataTask extends CCDataTask<DeleteMediaDataResponse> {

    public static final String TAG = "DeleteMediaDataTask";

    public Model model = null;
    public MediaItem mediaItem = null;

    public DeleteMediaDataTask(Model model, MediaItem mediaItem) {
        super(Integer.valueOf(model.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
        this.model = model;
        this.mediaItem = mediaItem;
    }

    @Override
    public DeleteMediaDataResponse createDataResponse() {
        return new DeleteMediaDataResponse(mediaItem);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getRequestMethod() {
        return "DELETE";
    }

    @Override
    public String getRequestUrl() {
        return String.format(getStringResource(R.string.api_url_media), getStringResource(R.string.api_url_host_name)) + mediaItem.mediaId;
    }

    @Override
    public void onPostExecute(DeleteMediaDataResponse response) {
        if (!isCancelled()) {
            model.getMediaModel().processDeleteMediaResponse(response);
        }
    }
}
