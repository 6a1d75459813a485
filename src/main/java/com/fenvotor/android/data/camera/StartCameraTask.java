/*
 * Asks the server, on a background thread, to start a camera's stream, and hands the resulting
 * ResponseCode to the camera model on the UI thread. The two-argument constructor takes the
 * context, resources and retry limit from the model. The background work checks for credentials
 * and an active network, then sends an authenticated PUT whose JSON body carries the camera's
 * hash. A status of 250 repeats the request after the delays in RETRY_DELAY, sometimes publishing
 * progress so onRetryPublished can react. An EOFException restarts the whole request, up to the
 * configured retry limit.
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
import com.fenvotor.android.model.camera.CameraModel;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class StartCameraTask extends AsyncTask<Void, Void, StartCameraResponse>
{
    public static final String TAG = "StartCameraTask";

    /**
     * Receives the final response in onPostExecute; also the source of the context.
     */
    public         CameraModel      cameraModel = null;
    /**
     * Supplies the hash sent to the server and is wrapped in every StartCameraResponse.
     */
    public         Camera           camera      = null;

    /**
     * Set only by the two-argument constructor, so the request code needs that constructor.
     */
    public         Context          context     = null; // convenience
    public         Resources        resources   = null; // convenience

    /**
     * Static, so it is shared by all instances and overwritten by each two-argument construction.
     * It counts extra attempts after an EOFException: 0 gives one attempt, and 2 gives attempts
     * with retryCount 0, 1 and 2.
     */
    public static int MAX_CONNECTION_RETRIES  = 0;

    // Delay in milliseconds before each new attempt while the server is still starting the stream
    public final int[] RETRY_DELAY = { 4000, 4000, 2000, 2000, 2000, 2000, 2000,
                                       2000, 2000, 2000, 2000, 2000, 2000, 2000 };

    // Whether a progress update is published after the matching retry delay
    public final boolean[] RETRY_TOAST = {  true,  true, false,  true, false,  true, false,  true,
                                            false,  true, false,  true, false,  true };
    
    public StartCameraTask()
    {
        super();
    }

    /**
     * Precondition: cameraModel is non-null and returns a context, because resources and the retry
     * limit are read from it here.
     */
    public StartCameraTask(CameraModel cameraModel, Camera camera)
    {
        this();
        this.cameraModel = cameraModel;
        this.camera      = camera;
        context          = cameraModel.getContext();
        resources        = context.getResources();
        MAX_CONNECTION_RETRIES = resources.getInteger(R.integer.MAX_CONNECTION_RETRIES);
    }

    /**
     * Runs on the UI thread through onProgressUpdate, once for each publishProgress call made
     * during a 250 wait.
     */
    public void onRetryPublished()
    {
        // Override this method to do something in the UI thread when a retry is published
    }
    
    @Override
    public StartCameraResponse doInBackground(Void... v)
    {
        return requestCameraStart();
    }

    @Override
    public void onProgressUpdate(Void... v)
    {
        onRetryPublished();
    }
    
    @Override
    public void onPostExecute(StartCameraResponse response)
    {
        CCAndroidLog.d(context, TAG, "onPostExecute");
        // A cancelled task drops its result, and the model is not told.
        if (!isCancelled())
        {
            cameraModel.processStartCameraResponse(response);
        }
    }

    /**
     * Checks run in order, cheapest first: missing credentials give AUTH_FAILURE, and no active
     * network gives NETWORK_FAILURE, both before any request is made.
     */
    public StartCameraResponse requestCameraStart()
    {
        StartCameraResponse response    = new StartCameraResponse(camera);
        String              hash        = camera.getCameraSettings().getHash();
        String              accessToken = IdentityManager.getAccessToken(context);
        String              deviceId    = IdentityManager.getDeviceId(context);

        if ((accessToken == null) || (deviceId == null))
        {
            response.setResponseCode(ResponseCode.AUTH_FAILURE);
            return(response);
        }

        // Make sure we have an internet connection
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo         activeNetwork       = connectivityManager.getActiveNetworkInfo();
        boolean             isConnected         = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected)
        {
            response.setResponseCode(ResponseCode.NETWORK_FAILURE);
            return(response);
        }

        // Ask the server to start the camera stream
        response.setResponseCode(startCamera(accessToken, deviceId, hash));
        // startCamera returns null when cancelled, and ResponseCode.NULL when the 250 loop runs
        // out. Both are reported as STREAM_TIMEOUT.
        if ((response.getResponseCode() == null) || (response.getResponseCode() == ResponseCode.NULL))
        {
            response.setResponseCode(ResponseCode.STREAM_TIMEOUT);
        }

        // The code cannot be null here, because the step above replaced null.
        CCAndroidLog.d(context, "Response: ", response.getResponseCode().toString());

        return(response);
    }

    /**
     * Entry point for the first attempt; recursion raises retryCount only after an EOFException.
     */
    private ResponseCode startCamera(String accessToken, String deviceId, String hash)
    {
        return (startCamera(accessToken, deviceId, hash, 0));
    }

    private ResponseCode startCamera(String accessToken, String deviceId, String hash, int retryCount)
    {
        HttpURLConnection    con           = null;
        OutputStream         os            = null;
        ResponseCode         responseCode  = ResponseCode.NULL;
        
        try
        {
           // Guards the recursive path so the depth never exceeds MAX_CONNECTION_RETRIES + 1
           // calls.
           if (retryCount > MAX_CONNECTION_RETRIES)
           {
              return(ResponseCode.FAILURE);            
           }
           
           // The format string from resources is filled with the host name and the fixed stream
           // type "RTSP".
           String cameraStartUrl = String.format(resources.getString(R.string.api_url_cameras_start),
                                                 resources.getString(R.string.api_url_host_name),
                                                 "RTSP");

           // The body is built once and reused on every pass of the loop below.
           byte[]               postBytes     = getJSONBytes(hash);
                                
           Log.e("cameraStartUrl=>", cameraStartUrl);

           // Each pass opens a fresh connection. A 250 status continues the loop, so once all the
           // delays are used up, control falls out with responseCode still NULL.
           for (int tryCount = 0; tryCount < RETRY_DELAY.length; tryCount++)
           {
              URL cameraStart = new URL(cameraStartUrl);

              // Plain http is refused unless the ALLOW_INSECURE_CONNECTION flag is set.
              if (cameraStart.getProtocol().equalsIgnoreCase("http") && !context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION))
              {
                 return ResponseCode.INSECURE_CONNECTION;
              }

              // When insecure connections are allowed, HTTPS host names go through the platform's check
              if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && cameraStart.getProtocol().equalsIgnoreCase("https"))
              {
                 HostnameVerifier hostnameVerifier = new HostnameVerifier()
                 {
                    @Override
                    public boolean verify(String hostname, SSLSession session)
                    {
                       return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                 };
                 HttpsURLConnection https = (HttpsURLConnection) cameraStart.openConnection();
                 https.setHostnameVerifier(hostnameVerifier);
                 con = https;
              }
              else
              {
                 con = (HttpURLConnection) cameraStart.openConnection();
              }

              // The read timeout comes from resources, while the connect timeout below is fixed at
              // 15 seconds.
              con.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));

              // On a retry, ask for the connection to be closed after the response
              if (retryCount > 0)
              {
                 con.setRequestProperty("Connection", "close");
              }
              con.setConnectTimeout(15000);
              con.setDoOutput(true);
              con.setRequestMethod("PUT");
              // The fixed length must equal the bytes written below, or the write fails.
              con.setFixedLengthStreamingMode(postBytes.length);
              con.addRequestProperty("Authorization", accessToken);
              con.addRequestProperty("X-Device-ID", deviceId);
              con.connect();

              os = new BufferedOutputStream(con.getOutputStream());
              os.write(postBytes);
              os.flush();
              os.close();
              // Nulling os keeps the catch and finally blocks from closing it a second time.
              os = null;

              // Cancellation is checked only after the body has been sent, so a cancelled task
              // still delivers the request to the server.
              if (!isCancelled())
              {
                 int statusCode = con.getResponseCode();
                 con.disconnect();

                 CCAndroidLog.d(context, "StreamStarterTask", "Response Code: " + statusCode);

                 if (statusCode == HttpURLConnection.HTTP_OK)
                 {
                    return ResponseCode.SUCCESS;
                 }
                 else if (statusCode == 250)  // Stream not ready yet: wait and try again
                 {
                    CCAndroidLog.d(context, "StreamStarterTask", "Sleep: " + RETRY_DELAY[tryCount]);
                    // An interrupt during this sleep lands in the generic catch and yields
                    // FAILURE.
                    Thread.sleep(RETRY_DELAY[tryCount]);
                    if (RETRY_TOAST[tryCount] == true)
                    {
                       publishProgress();
                    }
                 }
                 else
                    switch (statusCode)
                    {
                    // Statuses other than 200 and 250 end the attempt at once, each mapped to its
                    // own code, with FAILURE for anything unlisted.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                         return ResponseCode.AUTH_FAILURE;

                    case 251:
                         return ResponseCode.ABORTED;

                    case 426:
                         return ResponseCode.UPGRADE_REQUIRED;

                    case 450:
                         return ResponseCode.CAMERA_NOT_FOUND;

                    case 460:
                         return ResponseCode.OVER_VIEWING_LIMIT;

                    case 550:
                         return ResponseCode.STREAM_ERROR;

                    default:
                         return ResponseCode.FAILURE;
                    }
              }
              else
              {
                 con.disconnect();
                 return null;
              }
           }
        }
        catch (EOFException e)
        {
           // With a limit of 2, an EOFException at retryCount 2 is final, while one at 0 or 1
           // recurses.
           boolean                      recoveryFailed = (retryCount >= MAX_CONNECTION_RETRIES);
           CCAndroidLog.d(context, TAG, e.toString());
           
           if (recoveryFailed)
           {
              responseCode = ResponseCode.FAILURE;
           }
           else
           {
              try
              {
                 // The stream and connection are released and nulled before recursing, so the
                 // outer finally finds nothing left to close.
                 if (os != null)
                 {
                    os.close();
                    os = null;
                 }
              }
              catch (IOException writerE)
              {
                 CCAndroidLog.d(context, "StartCameraTask", writerE.toString());
              }
              finally
              {
                 if (con != null)
                 {
                    con.disconnect();
                    con = null;
                 }
              }
              
              // The new call starts the delay loop again from index 0, so a retry can wait through
              // all fourteen delays once more.
              return(startCamera(accessToken, deviceId, hash, retryCount + 1));
           }
        }
        catch (Exception e)
        {
           // Any other failure, including a malformed URL or a socket timeout, becomes FAILURE.
           CCAndroidLog.d(context, "StreamStarterTask", e.toString());
           responseCode = ResponseCode.FAILURE;
        }
        finally
        {
           if (os != null)
           {
              try
              {
                 os.close();
              }
              catch (IOException e)
              {
                 CCAndroidLog.d(context, "RecordingDeleteTask", e.toString());
                 // This changes only the value returned at the end of the method, not a value
                 // already returned from the try block.
                 responseCode = ResponseCode.FAILURE;
              }
           }

           // Disconnecting again after the loop's own disconnect is harmless, and it releases the
           // connection on exception paths.
           if (con != null)
           {
              con.disconnect();
           }
        }

        return(responseCode);
    }

    /**
     * Builds a one-field JSON object whose key comes from resources. If put throws, the body is
     * just "{}". The bytes use the platform's default charset.
     */
    private byte[] getJSONBytes(String hash)
    {
        JSONObject json = new JSONObject();
        try
        {
           json.put(resources.getString(R.string.json_field_camera_hash), hash);
        }
        catch (JSONException e)
        {
            CCAndroidLog.d(context, "StreamStarterTask", "Exception: " + e.toString());
        }

        return (json.toString().getBytes());
    }
}
