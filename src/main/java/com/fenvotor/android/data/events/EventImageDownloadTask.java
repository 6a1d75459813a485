package com.fenvotor.android.data.events;

import android.os.AsyncTask;

/**
 * The type of MediaModel's event image task field. The download itself runs through Retrofit in
 * MediaModel.getEventImages, which fills an EventImageDownloadResponse.
 */
public abstract class EventImageDownloadTask extends AsyncTask<Void, Void, EventImageDownloadResponse> {

}
