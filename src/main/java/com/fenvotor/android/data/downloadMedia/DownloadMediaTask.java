package com.fenvotor.android.data.downloadMedia;

import android.os.AsyncTask;

/**
 * The type of MediaModel's media download task field. A download runs through
 * DownLoadMediaTaskAsync and GetMediaByJobId.
 */
public abstract class DownloadMediaTask extends AsyncTask<Void, Void, String> {

}
