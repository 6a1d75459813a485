/*
 * On an AsyncTask worker, fetches the camera's whole export list and scans it for the entry with
 * the wanted job id. It then hands that entry's URL, with a file name guessed from it, to the
 * callback on the main thread. The empty string stands for every failure, so the callback runs
 * even when no URL was found.
 */
package com.fenvotor.android.data.downloadMedia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.export.ExportListResponse;
import com.fenvotor.android.model.export.ExportListResponseItem;
import com.fenvotor.android.model.media.MediaModel;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up one export job of the media model's camera (lastCameraHash): a GET of the camera's
 * exports. The callback gets the job's presigned URL, or "" while the job has none or on any
 * failure.
 */
public class GetMediaByJobId extends AsyncTask<String, Void, String> {

    public static final String TAG = "GetMediaByJobId";

    public MediaModel mediaModel;
    /**
     * A null id makes the equals call throw once the list has an item, and the catch then returns
     * an empty string.
     */
    public String jobId;
    public MediaModel.VideoClipCallBack callBack;

    public GetMediaByJobId(MediaModel mediaModel, String jobId, MediaModel.VideoClipCallBack callBack) {
        this.mediaModel = mediaModel;
        this.jobId = jobId;
        this.callBack = callBack;
    }

    @Override
    protected String doInBackground(String... params) {
        Context context = Model.getInstance().getContext();
        String token = IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);
        if (token == null || deviceId == null) {
            return "";
        }

        HttpURLConnection conn = null;
        try {
            // The camera hash is read from the media model when the task runs, not when it is
            // constructed.
            URL url = new URL(UtilsMethod.Companion.getBASE_URL() + "v1/cameras/" + mediaModel.lastCameraHash + "/exports");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.addRequestProperty("Authorization", "Bearer " + token);
            conn.addRequestProperty("X-Device-ID", deviceId);

            int code = conn.getResponseCode();
            Log.e(TAG, "responsecode=>" + code);
            // Any status other than 200, including other 2xx codes, gives an empty string rather
            // than an error.
            if (code != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ExportListResponse exports = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), ExportListResponse.class);
            in.close();
            if (exports != null) {
                for (ExportListResponseItem item : exports) {
                    // The first export with a matching id and a non-null presigned URL wins. A
                    // match without a URL is passed over, which yields "" unless a later entry
                    // with the same id has one.
                    if (jobId.equals(item.getJobId()) && item.getPresignedURL() != null) {
                        return item.getPresignedURL();
                    }
                }
            }
            return "";
        } catch (Exception e) {
            Log.e(TAG, "=>" + e.getMessage());
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String url) {
        if (!isCancelled()) {
            // The file name is guessed from the URL alone, since no content disposition or MIME
            // type is given.
            callBack.startDownloadingVideoClip(url, URLUtil.guessFileName(url, null, null));
        }
    }
}
