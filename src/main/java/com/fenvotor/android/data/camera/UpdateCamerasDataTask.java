/*
 * Sends each camera's settings to a server from a background thread, one HTTP PUT per camera, and
 * hands the combined result back to the camera model on the main thread. doInBackground calls
 * updateAllCameras, which checks for an access token, a device ID and an active network, then
 * loops over the list. Each camera goes through updateCamera, which retries only when the stream
 * ends early, up to a limit read from resources. The two-argument constructor overwrites that
 * static limit, so every instance shares the value loaded last.
 */
package com.fenvotor.android.data.camera;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraList;
import com.fenvotor.android.model.camera.CameraModel;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * This class sends the settings of each camera in a camera list to the server.
 */
public class UpdateCamerasDataTask extends AsyncTask<Void, Void, UpdateCamerasDataResponse> {
    public static final String TAG = "UpdateCamerasDataTask";

    public Context context = null;
    public Resources resources = null;

    /**
     * Receives the response in onPostExecute, and supplies the context in the two-argument
     * constructor.
     */
    public CameraModel cameraModel = null;
    /**
     * Cameras sent one at a time by updateAllCameras and also wrapped in the returned response.
     */
    public CameraList cameraList = null;

    /**
     * Highest retry count allowed after an EOFException; it stays zero until the two-argument
     * constructor first runs.
     */
    public static int MAX_CONNECTION_RETRIES;


    /**
     * Leaves every field null, so the public fields must be set before execute, because
     * updateAllCameras reads context and cameraList.
     */
    public UpdateCamerasDataTask() {
    }

    /**
     * Creates the task for the given camera list.
     *
     * @param cameraModel  The camera model associated with the task
     * @param cameraList The new or modified camera data
     */
    public UpdateCamerasDataTask(final CameraModel cameraModel, final CameraList cameraList) {
        this();
        this.cameraModel = cameraModel;
        this.cameraList = cameraList;
        // The context comes from the model, so cameraModel must not be null.
        this.context = cameraModel.getContext();
        this.resources = context.getResources();

        MAX_CONNECTION_RETRIES = context.getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES);
    }

    @Override
    public void onPostExecute(final UpdateCamerasDataResponse updateCamerasDataResponse) {
        // A cancelled task never reports to the model.
        if(!isCancelled()) {
            cameraModel.processUpdateCamerasDataResponse(updateCamerasDataResponse);
        }
    }

    /**
     * Updates the camera information
     *
     * @param accessToken The access token
     * @param deviceId    Device ID
     * @param camera      The camera which is to be updated
     * @return A ResponseCode which signifies the status of the transaction
     */
    private ResponseCode updateCamera(final String accessToken, final String deviceId, final Camera camera) {
        // Starts the retry count at zero.
        return updateCamera(accessToken, deviceId, camera, 0);
    }

    /**
     * Update the camera information (Helper)
     *
     * @param accessToken  The access token
     * @param deviceId     Device ID
     * @param camera       The camera which is to be updated
     * @param currentRetry A number which represents the current number of retries
     * @return A ResponseCode which signifies the status of the transaction, or null if the task was cancelled
     */
    private ResponseCode updateCamera(final String accessToken, final String deviceId, final Camera camera, final int currentRetry) {
        ResponseCode responseCode = ResponseCode.NULL;

        // With a limit of 2, attempts at retries 0, 1 and 2 are allowed, and retry 3 would return
        // EDIT_FAILURE here.
        if (currentRetry > MAX_CONNECTION_RETRIES) {
            return ResponseCode.EDIT_FAILURE;
        }

        HttpURLConnection httpConn = null;
        BufferedOutputStream out = null;

        try {
            URL url;
            byte[] data;

            String updateHash = camera.getCameraSettings().toHashOnlyJSON();

            Log.e("schedule=>","updateHash=>" + updateHash);

            // A null hash becomes an empty body, so the PUT still goes out with zero length.
            updateHash = updateHash == null ? "" : updateHash;

            CCAndroidLog.d(context, TAG, updateHash);

            // Uses the platform default charset, and the byte count, not the string length, sets
            // the fixed streaming length below.
            data = updateHash.getBytes();

            final String url_data = resources.getString(R.string.api_url_cameras);
            final String hostname = resources.getString(R.string.api_url_host_name);

            // The URL resource is a format template that is filled in with the host name.
            url = new URL(String.format(url_data, hostname));
            Log.e("schedule=>","update=>" + url.toString());

            // Refuse plain HTTP unless insecure connections are allowed
            if ((url.getProtocol().equalsIgnoreCase("http")) && (!resources.getBoolean(R.bool.ALLOW_INSECURE_CONNECTION))) {
                return ResponseCode.INSECURE_CONNECTION;
            }

            // When insecure connections are allowed and the URL is HTTPS, the connection gets a
            // verifier that passes every check to the default one; otherwise the connection from
            // openConnection is used as is.
            if ((resources.getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) && (url.getProtocol().equalsIgnoreCase("https"))) { 
                final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return defaultVerifier.verify(hostname, session);
                    }
                };

                HttpsURLConnection httpsCon = (HttpsURLConnection) url.openConnection();
                httpsCon.setHostnameVerifier(hostnameVerifier);
                httpConn = httpsCon;
            } else {
                httpConn = (HttpURLConnection) url.openConnection();
            }

            httpConn.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
            if (currentRetry > 0) {
                // Ask for the connection to be closed after this request when retrying
                httpConn.setRequestProperty("Connection", "close");
            }
            // The connect timeout is fixed at 15000 milliseconds, while the read timeout comes
            // from resources.
            httpConn.setConnectTimeout(15000);
            httpConn.setDoOutput(true);
            httpConn.setRequestMethod("PUT");
            // Fixed-length mode sends the body without buffering it all and needs the exact byte
            // count, so the length here must match what is written.
            httpConn.setFixedLengthStreamingMode(data.length);
            // The token becomes the whole Authorization value; no scheme prefix is added here.
            httpConn.addRequestProperty("Authorization", accessToken);
            httpConn.addRequestProperty("X-Device-ID", deviceId);
            httpConn.connect();
            out = new BufferedOutputStream(httpConn.getOutputStream());
            out.write(data);
            // Send the request
            out.flush();
            out.close();
            // Cleared so the finally block does not close the stream a second time.
            out = null;

            // Checked only after the body is sent; a cancelled call returns null instead of a
            // code, and that null becomes the camera's result in updateAllCameras.
            if (isCancelled()) {
                return null;
            }

            // Get the response
            final int responseCodeValue = httpConn.getResponseCode();
            httpConn.disconnect();

            CCAndroidLog.d(context, TAG, "Response Code: " + responseCodeValue);

            // Only 200 counts as success, so 204 and 500 both fall to EDIT_FAILURE.
            switch (responseCodeValue) {
                case 200:
                    responseCode = ResponseCode.SUCCESS;
                    break;
                case 401:
                    responseCode = ResponseCode.AUTH_FAILURE;
                    break;
                case 426:
                    responseCode = ResponseCode.UPGRADE_REQUIRED;
                    break;
                default:
                    responseCode = ResponseCode.EDIT_FAILURE;
                    break;
            }
        } catch (EOFException e) {
            CCAndroidLog.d(context, TAG, e.toString());
            // Stops before recursing once the limit is reached.
            if (currentRetry >= MAX_CONNECTION_RETRIES)
                return ResponseCode.EDIT_FAILURE;
            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (IOException ex) {
                    CCAndroidLog.d(context, TAG, ex.toString());
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
                // Nulled so the finally block skips a second disconnect.
                httpConn = null;
            }
            responseCode = updateCamera(accessToken, deviceId, camera, currentRetry + 1);
        } catch (IOException e) {
            CCAndroidLog.d(context, TAG, e.toString());
            responseCode = ResponseCode.EDIT_FAILURE;
        } finally {
            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (IOException ex) {
                    CCAndroidLog.d(context, TAG, ex.toString());
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        return responseCode;
    }

    /**
     * Updates all the camera information
     *
     * @return The response holding the camera list and the response code of the last update
     */
    public UpdateCamerasDataResponse updateAllCameras() {
        // The response wraps the same list that is being sent.
        final UpdateCamerasDataResponse responseData = new UpdateCamerasDataResponse(cameraList);
        String accessToken = IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);

        // Missing credentials or no active network stop the task before any request, leaving one
        // code for the whole list.
        if ((accessToken == null) || (deviceId == null)) {
            responseData.setResponseCode(ResponseCode.AUTH_FAILURE);
        } else {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                responseData.setResponseCode(ResponseCode.NETWORK_FAILURE);
            } else {

                // Every camera is sent even after a failure, and each result overwrites the one
                // before it; if cameras A and B return AUTH_FAILURE and then SUCCESS, the response
                // holds SUCCESS. An empty list sends nothing and sets no code here.
                for (final Camera camera : cameraList) {

                    Log.e("schedule=>","updateHash=>" + cameraList.size());
                    responseData.setResponseCode(updateCamera(accessToken, deviceId, camera));

                    Log.e("schedule=>","updateHash1=>" + responseData.getResponseCode());
                }
            }
        }
        return responseData;
    }

    @Override
    public UpdateCamerasDataResponse doInBackground(final Void... params) {
        // Runs on the background thread, and its return value reaches onPostExecute on the main
        // thread.
        return updateAllCameras();
    }

}
