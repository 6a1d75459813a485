/*
 * Runs one blocking HTTP request on AsyncTask's background thread, serialising a
 * MediaDownloadRequest as the JSON body, and passes the parsed job id back on the main thread.
 * Missing credentials, a non-200 code and any exception all yield null, so getMediaFromJobId
 * receives null in each of these cases.
 */
package com.fenvotor.android.data.downloadMedia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.export.ExportListResponseItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.request.MediaDownloadRequest;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server to export a camera's recording between two times (epoch seconds): a POST to
 * the camera's exports. The job id of the reply, or null when there is none, goes to
 * MediaModel.getMediaFromJobId.
 */
public class DownLoadMediaTaskAsync extends AsyncTask<String, Void, String> {

    public static final String TAG = "DownLoadMediaTaskAsync";

    public String cameraHash;
    /**
     * These bounds are turned into ISO 8601 strings by CommonMethods.returnISO8601Date before they
     * are sent.
     */
    public long from;
    public long to;
    public MediaModel mediaModel;

    public DownLoadMediaTaskAsync(String cameraHash, long from, long to, MediaModel mediaModel) {
        this.cameraHash = cameraHash;
        this.from = from;
        this.to = to;
        this.mediaModel = mediaModel;
    }

    @Override
    protected String doInBackground(String... params) {
        Context context = Model.getInstance().getContext();
        String token = IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);
        // Without a token or a device id no connection is opened, but the null result still
        // reaches onPostExecute.
        if (token == null || deviceId == null) {
            return null;
        }

        HttpURLConnection conn = null;
        try {
            MediaDownloadRequest request = new MediaDownloadRequest(CommonMethods.returnISO8601Date(from), CommonMethods.returnISO8601Date(to), "Recording", null);
            byte[] body = new Gson().toJson(request).getBytes("UTF-8");

            URL url = new URL(UtilsMethod.Companion.getBASE_URL() + "v1/cameras/" + cameraHash + "/exports");
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Fixed-length streaming needs the exact byte count up front, which is why the body is
            // encoded to UTF-8 bytes before the connection is opened.
            conn.setFixedLengthStreamingMode(body.length);
            conn.addRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("Authorization", "Bearer " + token);
            conn.addRequestProperty("X-Device-ID", deviceId);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();

            // getResponseCode sends the request and reads the status. Only 200 is accepted, so
            // other 2xx codes such as 201 also return null.
            int code = conn.getResponseCode();
            Log.e(TAG, "responsecode=>" + code);
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            // Gson returns null for an empty body, which the return line below treats as having no
            // job id.
            ExportListResponseItem item = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), ExportListResponseItem.class);
            in.close();
            return item == null ? null : item.getJobId();
        } catch (Exception e) {
            Log.e(TAG, "=>" + e.getMessage());
            return null;
        } finally {
            // The disconnect runs on every path, including the early returns inside the try block.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String jobId) {
        // If the task was cancelled the media model is not told the job id, not even a null one.
        if (!isCancelled()) {
            mediaModel.getMediaFromJobId(jobId);
        }
    }
}
