/*
 * Runs an authenticated GET in the background that fetches a camera image for one media id and
 * hands the result back to the owning MediaModel. doInBackground calls fetchImage, which checks
 * stored credentials and connectivity, builds the request URL from the model's selected camera
 * hash and event time, and decodes the body into a bitmap on a GetImageUrlDataResponse. On the
 * main thread, onPostExecute copies the bitmap and response code into the imageResponse that
 * fetchImage created, then passes it to the model. The two-argument constructor must be used
 * before execute, because the model and context it sets are dereferenced throughout.
 */
package com.fenvotor.android.data.media;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.media.MediaModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;

import javax.net.ssl.HttpsURLConnection;

@SuppressWarnings("rawtypes")
public class GetImageUrlDataTask extends AsyncTask {

    public static final String TAG = "GetImageUrlDataTask";

    /**
     * Created fresh on each fetchImage call and filled in by onPostExecute; it is null until
     * fetchImage has run.
     */
    public ImageDownloadResponse imageResponse;
    public MediaModel mediaModel = null;
    public String mediaId = null;
    public Context context = null;

    public GetImageUrlDataTask() {

    }

    public GetImageUrlDataTask(MediaModel mediaModel, String mediaId) {
        super();
        this.mediaModel = mediaModel;
        this.mediaId = mediaId;
        // Context is taken from the model once, so every resource lookup and system service call
        // below relies on the model supplying a non-null context.
        this.context = mediaModel.getContext();
    }

    /**
     * Parses a single JSON object and keeps only the string stored under the key_image_url
     * resource name; any other top-level token raises ParseException at offset 0, and an absent
     * key gives the response a null URL.
     */
    private void readUrlStream(InputStream in, GetImageUrlDataResponse response) throws IOException, ParseException {

        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

        String url = null;

        try {
            JsonToken token = reader.peek();

            if (token != JsonToken.BEGIN_OBJECT) {
                throw new ParseException("Token is not BEGIN_OBJECT", 0);
            }

            reader.beginObject();

            while (reader.hasNext()) {
                String name = reader.nextName();

                token = reader.peek();

                // Null values are consumed and skipped, so a null entry leaves url unchanged
                // instead of failing in nextString.
                if (token.equals(JsonToken.NULL)) {
                    reader.skipValue();
                    continue;
                }

                if (name.equals(context.getResources().getString(R.string.key_image_url))) {
                    url = reader.nextString();
                } else {
                    reader.skipValue();
                }

            }

            reader.endObject();
            response.setUrl(url);
        } finally {
            try {
                // Closing the reader also closes the wrapped stream; a close failure is only
                // logged, so it cannot replace an exception thrown while parsing.
                reader.close();
            } catch (IOException e) {
                if (e.getMessage() != null) {
                    CCAndroidLog.d(context, TAG, e.getMessage());
                }
            }
        }

    }

    /**
     * Returns a response coded AUTH_FAILURE, NETWORK_FAILURE, UPGRADE_REQUIRED, FAILURE or
     * SUCCESS, or null if the task was cancelled after connecting; a SUCCESS bitmap can still be
     * null when BitmapFactory cannot decode the body.
     */
    public GetImageUrlDataResponse fetchImage() {
        CCAndroidLog.d(context, TAG, "Connecting");
        String accessToken = IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);
        imageResponse = new ImageDownloadResponse();
        GetImageUrlDataResponse response = new GetImageUrlDataResponse(mediaId);
        // Missing credentials are flagged and the request is not attempted
        if (accessToken == null || deviceId == null) {
            response.setResponseCode(ResponseCode.AUTH_FAILURE);
            return response;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // With no active network, or one that is not connected, the method returns before any URL
        // is built.
        if (networkInfo == null || !networkInfo.isConnected()) {
            response.setResponseCode(ResponseCode.NETWORK_FAILURE);

            return response;
        }

        InputStream in = null;
        HttpURLConnection connection = null;
        int responseCode = 0;

        try {
            // Open the connection
            String urlString = String.format(
                    context.getResources().getString(R.string.api_new_url_image_gen_url), 
                    context.getResources().getString(R.string.api_url_host_name))
                    + "?camera_hash=" +  mediaModel.selectedCmaeaHash
                    + "&time="  + mediaModel.slectedEventStratTime/1000;
            
            // The query carries the model's selected camera hash and its event start time divided
            // by 1000.
            URL parsedUrl = new URL(urlString);
            Log.e("imageDownloadTask=>", parsedUrl.toString() + "->" + deviceId);
            // An https URL gets AllowAllHostnameVerifier set explicitly only when the
            // ALLOW_INSECURE_CONNECTION resource is true; every other case keeps the connection's
            // own verifier.
            if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION)) {
                // Check if URL has https as the protocol
                if (parsedUrl.getProtocol().equalsIgnoreCase("https")) {
                    // Set the host name verifier for the connection
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) parsedUrl.openConnection();
                    httpsConnection.setHostnameVerifier(new AllowAllHostnameVerifier());
                    connection = httpsConnection;
                } else {
                    connection = (HttpURLConnection) parsedUrl.openConnection();
                }
            } else {
                connection = (HttpURLConnection) parsedUrl.openConnection();
            }
            connection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT));
            // The read timeout comes from a resource, while the connect timeout is fixed at 15000
            // ms.
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            // The access token is sent as the raw Authorization value and the device id as
            // X-Device-ID; both were null-checked above.
            connection.addRequestProperty("Authorization", accessToken);
            connection.addRequestProperty("X-Device-ID", deviceId);
            connection.connect();
            // Make sure task wasn't cancelled while waiting for server to
            // respond
            if (isCancelled()) {
                return null;
            }
            responseCode = connection.getResponseCode();
            CCAndroidLog.d(context, TAG, "Response Code: " + responseCode);
            // Any non-200 status returns without reading the body: 426 maps to UPGRADE_REQUIRED,
            // and every other status, such as 404 or 500, maps to FAILURE.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (responseCode == 426) {
                    response.setResponseCode(ResponseCode.UPGRADE_REQUIRED);
                } else {
                    response.setResponseCode(ResponseCode.FAILURE);
                }

                return response;
            }
            in = connection.getInputStream();
            response.setBitmap(BitmapFactory.decodeStream(in));
      

        } catch (IOException e) {
            response.setResponseCode(ResponseCode.FAILURE);
            return response;
        } catch (Exception e) {
            response.setResponseCode(ResponseCode.FAILURE);
            return response;
        } finally {
            // Runs on every exit from the try, including the cancelled and non-200 returns, so the
            // stream is closed and the connection released each time.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    if (e.getMessage() != null) {
                        CCAndroidLog.d(context, TAG, e.getMessage());
                    }
                }

            }

            if (connection != null) {
                connection.disconnect();

            }
        }
        // Reached only when the try block finished normally, after the bitmap was set.
        response.setResponseCode(ResponseCode.SUCCESS);
        return response;

    }

    // Reads an InputStream and converts it to a String
    public String convertStreamToString(InputStream stream) throws IOException {
        // Reads the stream line by line as UTF-8 and appends a newline after each line, so
        // "a\r\nb" becomes "a\nb\n"; the stream is closed even if reading fails, and a null stream
        // yields an empty string.
        if (stream != null) {
            StringBuilder stringBuilder = new StringBuilder();
            String line = null;

            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
            } finally {
                stream.close();
            }

            return stringBuilder.toString();
        }
        else {
            return "";
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Params are ignored; everything the request needs comes from the fields set in the
        // constructor.
        return fetchImage();
    }

    @Override
    public void onPostExecute(Object result) {
        GetImageUrlDataResponse ImageUrlDataResponse = (GetImageUrlDataResponse) result;

        // The bitmap is copied only if the task was not cancelled, but the response code and the
        // model callback are applied either way.
        if (!isCancelled()) {
            imageResponse.setImage(ImageUrlDataResponse.getBitmap());
        }

        imageResponse.setResponseCode(ImageUrlDataResponse.getResponseCode());
        mediaModel.processImageDownloadResponse(imageResponse);
    }
}
