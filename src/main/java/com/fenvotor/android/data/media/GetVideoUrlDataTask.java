/*
 * Asks the media service, in the background, for a playable URL for one media item and hands the
 * parsed result to the media model on the main thread. The constructor fixes the media id, the
 * camera details and a playback window of at most two minutes. doInBackground checks the identity
 * tokens and the network, builds the query string and reads the JSON reply through readUrlStream.
 * Every outcome becomes a response code on the response object, except cancellation, which yields
 * null. onPostExecute passes the response to processGetVideoUrlResponse.
 */
package com.fenvotor.android.data.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Date;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class GetVideoUrlDataTask extends AsyncTask<Void, Void, GetVideoUrlDataResponse>
{
    public static final String TAG = "GetVideoUrlDataTask";
    /**
     * Receives the finished response in onPostExecute; the no-argument constructor leaves it null,
     * which onPostExecute tolerates.
     */
    public MediaModel mediaModel = null;
    /**
     * Sent as the media_id query parameter; for edge media it holds the item's name, otherwise its
     * media id.
     */
    public String mediaId = null;
    public boolean recordMode = false;
    public Context context = null;

    public String cameraHash = null;
    public String cameraType = null;
    public String storageType = null; // if null, not edge media

    /**
     * Start and end of the requested window, sent as start_date and end_date only when
     * shouldSendStartAndEndTime allows it.
     */
    public Date startDate = null;
    public Date endDate = null;

    /**
     * constructor.
     */
    public GetVideoUrlDataTask() {
    }

    /**
     * constructor.
     * @param mediaModel
     */
    public GetVideoUrlDataTask(MediaModel mediaModel, MediaItem mediaItem, int startTimeOffset, Camera camera) {
        super();
        this.mediaModel = mediaModel;
        // A non-null storage marks edge media, which the server looks up by file name rather than
        // by media id.
        this.mediaId = mediaItem.storage != null ? mediaItem.name : mediaItem.mediaId;
        this.recordMode = mediaItem.recordMode;
        this.cameraHash = camera.getCameraSettings().getHash();
        this.cameraType = camera.getCameraSettings().getType();
        this.storageType = mediaItem.storage;
        // The offset is in milliseconds, since it is added straight to the item's epoch time.
        startDate = new Date(mediaItem.date.getTime() + startTimeOffset);
        int videoLengthMS = mediaItem.videoLength.intValue() * 1000; // ms
        // Caps the window at 120000 ms. For example, a 300 s video with a 30000 ms offset gives
        // 300000 - 30000 = 270000, so the cap applies. A 60 s video with a 10000 ms offset gives
        // 50000.
        int duration = Math.min(videoLengthMS - startTimeOffset, 120000); // at most 2 minutes
        endDate = new Date(startDate.getTime() + duration);
        // Kept so doInBackground can reach resources, identity and connectivity services without
        // holding the model.
        context = mediaModel.getContext();
    }

    @Override
    protected GetVideoUrlDataResponse doInBackground(Void... params)
    {
        InputStream stream = null;
        HttpURLConnection connection = null;
        GetVideoUrlDataResponse response = null;

        CCAndroidLog.d(context, TAG, "Connecting");

	    String oAuthAccessToken = IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);

        // Created before any checks so that every failure path still returns a response carrying
        // the media id and record mode.
        response = new GetVideoUrlDataResponse(mediaId, recordMode);

        // Without both credentials no request is sent and the caller sees AUTH_FAILURE.
        if (oAuthAccessToken == null || deviceId == null)
        {
            // Access token or deviceId is missing.  Check device registration.
            response.setResponseCode(ResponseCode.AUTH_FAILURE);
            return response;
        }

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // With no active connected network the request is skipped and the result is
        // NETWORK_FAILURE.
        if (networkInfo != null && networkInfo.isConnected())
        {
            try
            {
                // is_cr_video is "y" only for record-mode media that is not on edge storage. The
                // media id is URL-encoded but the host comes from a resource string.
                String urlString = String.format(context.getResources().getString(R.string.api_url_video_gen_url), context.getResources().getString(R.string.api_url_host_name)) + "?media_id=" + URLEncoder.encode(mediaId, "UTF-8") + "&is_cr_video=" + (recordMode && storageType == null ? "y" : "n");
                
                // Edge parameters need both the camera hash and a storage type; cloud media gets
                // neither.
                if(cameraHash != null && storageType != null) // append hash and storage as param
                {
                    // Any storage type other than exactly "SD_CARD" is reported as "nas".
                    String edgeStorageLocation_param = "nas";
                    if("SD_CARD".equals(storageType))
                        edgeStorageLocation_param = "sd";
                    urlString += "&camera_hash=" + cameraHash + "&storage_location=" + edgeStorageLocation_param;

                    if(shouldSendStartAndEndTime()){ // append start and end time
                        // Converts to whole seconds, e.g. 1500000123456 ms becomes 1500000123.
                        long start = startDate.getTime()/1000;
                        long end = endDate.getTime()/1000;
                        CCAndroidLog.DEBUG_LOG("EDGE STORAGE MEDIA : [START:END]=[" + start + "][" + end + "]");
                        urlString += "&start_date=" + start + "&end_date=" + end;
                    }                                             
                }
                
                URL url = new URL(urlString);

                // When the resource flag is set, an HTTPS connection gets a verifier that just
                // delegates to the platform default verifier.
                if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && url.getProtocol().equalsIgnoreCase("https"))
                {
                    // Server hostname verification
                    HostnameVerifier hostnameVerifier = new HostnameVerifier()
                    {
                        @Override
                        public boolean verify(String hostname, SSLSession session)
                        {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    };

                    HttpsURLConnection httpsConnection = (HttpsURLConnection)url.openConnection();
                    connection = httpsConnection;

                    httpsConnection.setHostnameVerifier(hostnameVerifier);
                }
                else
                {
                    connection = (HttpURLConnection) url.openConnection();
                }

                // The read timeout comes from a resource value, while the connect timeout is fixed
                // at 15 s.
                connection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT)); // milliseconds
                connection.setConnectTimeout(15000); // milliseconds
                connection.setRequestMethod("GET");

                connection.addRequestProperty("Authorization", oAuthAccessToken);
                connection.addRequestProperty("X-Device-ID", deviceId);

                // Starts the query
                connection.connect();

                // A task cancelled while connecting returns null; AsyncTask then routes to
                // onCancelled rather than onPostExecute.
                if (!isCancelled())
                {
                    int responseCode = connection.getResponseCode();

                    CCAndroidLog.d(context, TAG, "GET VIDEO URL: " + url);
                    CCAndroidLog.d(context, TAG, "Response Code: " + responseCode);

                    // Only HTTP 200 has its body parsed. A 426 maps to UPGRADE_REQUIRED and every
                    // other status to FAILURE.
                    if (responseCode == HttpURLConnection.HTTP_OK)
                    {
                        stream = connection.getInputStream();
                        readUrlStream(stream, response);
                        response.setResponseCode(ResponseCode.SUCCESS);
                    }
                    else
                    {
                        response.setResponseCode(responseCode == 426 ? ResponseCode.UPGRADE_REQUIRED : ResponseCode.FAILURE);
                    }
                }
                else
                {
                    return null;
                }
            }
            catch (IOException e)
            {
                response.setResponseCode(ResponseCode.FAILURE);
            }
            catch (Exception e)
            {
                response.setResponseCode(ResponseCode.FAILURE);
            }
            finally
            {
                // Make sure the InputStream is closed
                if (stream != null)
                {
                    try
                    {
                        stream.close();
                    }
                    catch (IOException e)
                    {
                        if (e.getMessage() != null)
                        {
                            CCAndroidLog.d(context, TAG, e.getMessage());
                        }
                    }
                }

                // Disconnect
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }
        else
        {
            response.setResponseCode(ResponseCode.NETWORK_FAILURE);
        }
        return response;
    }

    @Override
    protected void onPostExecute(GetVideoUrlDataResponse response)
    {
        // A cancelled task delivers nothing to the model.
        if (isCancelled() == false)
        {
            if (mediaModel != null)
            {
                mediaModel.processGetVideoUrlResponse(response);
            }
        }
    }

    /**
     * Decides whether the edge request carries start_date and end_date. Record mode always does.
     * Otherwise both camera type and storage type must be non-null, the camera type must match the
     * camcsdk resource string, and the storage must match the SD card or network-share string, all
     * compared case-insensitively.
     */
    private boolean shouldSendStartAndEndTime()
    {
        boolean r = false;

        if(recordMode) // record mode always sends start and end time
            r = true;
        else
        {
            if(cameraType != null && storageType != null)
            {
                boolean isCamcSdk = cameraType.equalsIgnoreCase(context.getResources().getString(R.string.camera_type_camcsdk));
                boolean isSdOrNas = storageType.equalsIgnoreCase(context.getResources().getString(R.string.Storage_Location_sd_card))
                        || storageType.equalsIgnoreCase(context.getResources().getString(R.string.Storage_Location_network_share));  
                r = isCamcSdk && isSdOrNas; // CAMC SDK camera and storage location are sdcard or nas
            }            
        }

        return r;
    }

    /**
     * Fills the response from a JSON object whose video-URL key holds either a plain string URL or
     * an object. In the object form, JobStatus, DownloadUrl, StreamingUrl and MediaName are read,
     * and any other key or null value is skipped. Unknown top-level keys are skipped, and a
     * top-level value that is not an object raises ParseException.
     */
    private void readUrlStream(InputStream stream, GetVideoUrlDataResponse response) throws IOException, ParseException
    {
        JsonReader reader = new JsonReader(new InputStreamReader(stream,"UTF-8"));
        try {
            if(reader.peek() != JsonToken.BEGIN_OBJECT)
            {
                throw (new ParseException("Token is not BEGIN_OBJECT", 0));
            }

            reader.beginObject();

            while(reader.hasNext())
            {
                String key = reader.nextName();
                // A null value under the URL key falls through to skipValue, leaving the URL
                // unset.
                if(reader.peek() != JsonToken.NULL && key.equals(context.getResources().getString(R.string.key_video_url)))
                {
                    if(reader.peek() == JsonToken.STRING)
                    {
                        response.setUrl(reader.nextString());
                    }
                    else
                    {
                        //we have a URL object
                        if(reader.peek() == JsonToken.BEGIN_OBJECT)
                        {
                            reader.beginObject();
                            while(reader.hasNext())
                            {
                                String urlKey = reader.nextName();

                                if(reader.peek() != JsonToken.NULL)
                                {
                                    if (urlKey.equals("JobStatus"))
                                    {
                                        final String COMPLETE = "COMPLETE";
                                        // The job counts as done only when the status equals
                                        // "COMPLETE" exactly, case included.
                                        response.setJobStatus(reader.nextString().equals(COMPLETE));
                                    }
                                    else if (urlKey.equals("DownloadUrl"))
                                    {
                                        response.setDownloadUrl(reader.nextString());
                                    }
                                    else if (urlKey.equals("StreamingUrl"))
                                    {
                                        // The streaming URL fills the same field as the
                                        // plain-string form, so the two reply shapes look the same
                                        // to the model.
                                        response.setUrl(reader.nextString());
                                    }
                                    else if (urlKey.equals("MediaName"))
                                    {
                                        response.setMediaName(reader.nextString());
                                    }
                                    else
                                    {
                                        reader.skipValue();
                                    }
                                }
                                else
                                {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        }
                    }
                }
                else
                {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        finally {
            // Closing the reader closes the underlying stream too; a close failure is only logged
            // so it cannot hide the parse result.
            try {
                reader.close();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    CCAndroidLog.d(context, TAG, e.getMessage());
                }
            }
        }
    }
}
