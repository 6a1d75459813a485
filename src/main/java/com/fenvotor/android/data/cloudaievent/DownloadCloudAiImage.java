package com.fenvotor.android.data.cloudaievent;

import android.os.AsyncTask;

/**
 * The type of MediaModel's cloud AI image task field. The download itself runs through Retrofit
 * in MediaModel.downloadCloudImageAi, which fills a CloudAiResponse.
 */
public abstract class DownloadCloudAiImage extends AsyncTask<Void, Void, CloudAiResponse> {

}
