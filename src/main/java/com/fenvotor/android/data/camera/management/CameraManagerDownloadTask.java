/*
 * Downloads the bytes at one URL in the background and hands them to a CameraManager, either as a
 * firmware image or as data for a camera action. doWork checks connectivity and the
 * insecure-connection setting, then reads the whole body into memory while publishing percentages.
 * It returns a CameraManagerDownloadResponse holding a response code and, on success, the data.
 * onProgressUpdate forwards only rising percentages, and thenDoUiRelatedWork delivers the final
 * response. Both choose the firmware callback or the action callback by the action field, and both
 * do nothing once the task is cancelled or cameraManager is null.
 */
package com.fenvotor.android.data.camera.management;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.info.CameraInfo;
import com.fenvotor.android.model.camera.sdk.CamcSdkApp;
import com.fenvotor.android.model.camera.sdk.CamcSdkFirmware;
import needle.UiRelatedProgressTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CameraManagerDownloadTask extends UiRelatedProgressTask
{
    public static final String TAG = CameraManagerDownloadTask.class.getSimpleName();
    public String url = null;
    public Context context = null;
    public CameraManager cameraManager = null;
    /**
     * Only DOWNLOAD_FIRMWARE is tested for; every other value goes down the action path together
     * with cameraInfo and app.
     */
    public CameraManager.CameraManagerAction action = CameraManager.CameraManagerAction.UNKNOWN;
    public CamcSdkApp app = null;
    public CameraInfo cameraInfo = null;
    public CamcSdkFirmware firmware = null;
    /**
     * Highest percentage forwarded so far, starting at 0, so a 0% update is never forwarded and
     * repeated values are dropped.
     */
    public int lastProgressReport = 0;

    // Constructors
    public CameraManagerDownloadTask(String url, Context context, CameraManager cameraManager, CameraManager.CameraManagerAction action)
    {
        super();
        this.url = url;
        this.context = context;
        this.cameraManager = cameraManager;
        this.action = action;
    }

    /**
     * Used for non-firmware actions; cameraInfo and app are handed back unchanged to
     * handleSnapshotData and publishProgressForAction, and firmware stays null.
     */
    public CameraManagerDownloadTask(String url, Context context, CameraManager cameraManager, CameraManager.CameraManagerAction action, CameraInfo cameraInfo, CamcSdkApp app)
    {
        this(url, context, cameraManager, action);

        this.app = app;
        this.cameraInfo = cameraInfo;
    }

    /**
     * Used for firmware downloads; firmware is handed back to onFirmwareFileDownloaded and
     * publishProgressForFirmwareDownload, while cameraInfo and app stay null.
     */
    public CameraManagerDownloadTask(String url, Context context, CameraManager cameraManager, CameraManager.CameraManagerAction action, CamcSdkFirmware firmware)
    {
        this(url, context, cameraManager, action);

        this.firmware = firmware;
    }

    // Methods

    @Override
    public Object doWork()
    {
        // Stays null when url is null, so in that case no response object is produced at all.
        Object returnValue = null;

        if (this.url != null)
        {
            CCAndroidLog.d(this.context, TAG, "doWork " + this.action.toString() + " start " + this.url);

            // Perform HTTP request to download the data
            CameraManagerDownloadResponse response = new CameraManagerDownloadResponse();

            // Make sure we have a valid data connection
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // With no connected network no connection is opened, and the response carries
            // NETWORK_FAILURE.
            if (activeNetwork != null && activeNetwork.isConnected())
            {
                // Setup the request
                HttpURLConnection urlConnection = null;
                InputStream inputStream = null;
                ByteArrayOutputStream outputStream = null;

                try
                {
                    URL urlObject = new URL(this.url);

                    // A plain http URL is refused with INSECURE_CONNECTION unless the
                    // ALLOW_INSECURE_CONNECTION boolean resource is true; https URLs go straight
                    // to openConnection.
                    if (urlObject.getProtocol().equalsIgnoreCase("http") && ! this.context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION))
                    {
                        response.setResponseCode(ResponseCode.INSECURE_CONNECTION);
                    }
                    else
                    {
                        urlConnection = (HttpURLConnection)urlObject.openConnection();

                        // Decrease likelihood of getting compressed data
                        if (this.action == CameraManager.CameraManagerAction.DOWNLOAD_FIRMWARE)
                        {
                            // Only firmware downloads send this header; other actions keep the
                            // connection's default Accept-Encoding.
                            urlConnection.addRequestProperty("Accept-Encoding", "");
                        }

                        // Perform request
                        urlConnection.connect();

                        // Read response
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
                        {
                            // getContentLength returns -1 when the server sends no length, which
                            // turns off progress reporting below but not the download itself.
                            int fileSize = urlConnection.getContentLength();
                            inputStream = urlConnection.getInputStream();
                            outputStream = new ByteArrayOutputStream();

                            byte []buffer = new byte [ 4096 ];
                            long transferred = 0;
                            while (true)
                            {
                                int chunk = inputStream.read(buffer);
                                if (chunk == -1)
                                {
                                    break;
                                }

                                // Cancellation is checked once per read of up to 4096 bytes.
                                // Returning null here still runs the finally block, which closes
                                // the streams and disconnects, and thenDoUiRelatedWork then skips
                                // the callback because the task is cancelled.
                                if (isCanceled())
                                {
                                    inputStream.close();
                                    return null;
                                }

                                transferred += chunk;
                                // Long arithmetic keeps 100 * transferred from overflowing an int;
                                // for example, 2048 of 8192 bytes gives 204800 / 8192 = 25.
                                if (fileSize > 0)
                                {
                                    // Report progress
                                    this.publishProgress((int)Math.floor(100L * transferred / fileSize));
                                }

                                outputStream.write(buffer, 0, chunk);
                            }

                            response.setData(outputStream.toByteArray());
                            response.setResponseCode(ResponseCode.SUCCESS);
                        }
                        else
                        {
                            // Any status other than 200, such as 206 or 404, is reported as
                            // BAD_REQUEST with no data.
                            response.setResponseCode(ResponseCode.BAD_REQUEST);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Malformed URLs and I/O failures both end here and become BAD_REQUEST; the
                    // message is logged only when there is one.
                    if (e.getMessage() != null)
                    {
                        CCAndroidLog.d(this.context, TAG, e.getMessage());
                    }

                    response.setResponseCode(ResponseCode.BAD_REQUEST);
                }
                finally
                {
                    // Close failures are ignored so that the remaining resources are still
                    // released.
                    if (inputStream != null)
                    {
                        try
                        {
                            inputStream.close();
                        }
                        catch (IOException e)
                        {
                            // Nothing to do
                        }
                    }

                    if (outputStream != null)
                    {
                        try
                        {
                            outputStream.close();
                        }
                        catch (IOException e)
                        {
                            // Nothing to do
                        }
                    }

                    if (urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                }
            }
            else
            {
                response.setResponseCode(ResponseCode.NETWORK_FAILURE);
            }

            returnValue = response;
        }

        return returnValue;
    }

    @Override
    public void thenDoUiRelatedWork(Object response)
    {
        CameraManagerDownloadResponse dataResponse = (CameraManagerDownloadResponse)response;

        if (! this.isCanceled() && this.cameraManager != null)
        {
            CCAndroidLog.d(this.context, TAG, "doWork " + this.action.toString() + " finish " + this.url);

            // Firmware results go to onFirmwareFileDownloaded with the firmware object; every
            // other action goes to handleSnapshotData, which also receives the action, cameraInfo
            // and app.
            if (this.action == CameraManager.CameraManagerAction.DOWNLOAD_FIRMWARE)
            {
                // Tell cameraManager the firmware image was downloaded and included in the data array
                this.cameraManager.onFirmwareFileDownloaded(dataResponse.getResponseCode(), this.firmware, dataResponse.getData());
            }
            else
            {
                // Tell cameraManager the requested data was downloaded and included in the data array
                this.cameraManager.handleSnapshotData(this.action, dataResponse.getResponseCode(), this.cameraInfo, dataResponse.getData(), this.app);
            }
        }
    }

    @Override
    public void onProgressUpdate(Object progress)
    {
        Integer progressInteger = (Integer)progress;
        // Percentages are forwarded only when strictly higher than lastProgressReport, so several
        // reads within the same percent produce a single callback.
        if (! this.isCanceled() && this.cameraManager != null && lastProgressReport < progressInteger)
        {
            this.lastProgressReport = progressInteger;

            if (this.action == CameraManager.CameraManagerAction.DOWNLOAD_FIRMWARE)
            {
                this.cameraManager.publishProgressForFirmwareDownload(lastProgressReport, this.firmware);
            }
            else
            {
                // The last argument is always passed as null from this task.
                this.cameraManager.publishProgressForAction(lastProgressReport, this.action, this.cameraInfo, this.app, null);
            }
        }
    }
}
