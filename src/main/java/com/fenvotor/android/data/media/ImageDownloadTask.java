/*
 * Downloads one image from a given URL in the background, decodes it into a Bitmap and hands the
 * result to the media model on the main thread. doInBackground checks the network and the URL,
 * connects and decodes the body of a 200 reply. Each outcome is recorded as a response code,
 * except cancellation, which yields null. onPostExecute passes the response to
 * processImageDownloadResponse unless the task was cancelled.
 */
package com.fenvotor.android.data.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.media.MediaModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class ImageDownloadTask extends AsyncTask<Void, Void, ImageDownloadResponse>
{
    public static final String TAG = "ImageDownloadTask";
    public MediaModel mediaModel = null;
    public String url = null;

    public Context context = null;

    /**
     * constructor.
     */
    public ImageDownloadTask() {
    }

    /**
     * constructor.
     * @param mediaModel
     * @param url - URL of the image to be downloaded
     */
    public ImageDownloadTask(MediaModel mediaModel, String url) {
        super();
        this.mediaModel = mediaModel;
        this.url = url;
        // The context is taken from the model, so the model must be non-null here.
        this.context = mediaModel.getContext();
    }

    @Override
    protected ImageDownloadResponse doInBackground(Void... params)
    {
        InputStream stream = null;
        HttpURLConnection connection = null;
        ImageDownloadResponse response = null;
        response = new ImageDownloadResponse();

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // With no connected network no request is made and the response carries NETWORK_FAILURE.
        if (networkInfo != null && networkInfo.isConnected())
        {
            // A null URL yields FAILURE without opening any connection.
            if (url != null)
            {
                try
                {
                    URL imageUrl = new URL(url);
                    // When the resource flag is set and the scheme is HTTPS, a verifier is
                    // installed that delegates to the platform default verifier.
                    if (context.getResources().getBoolean(R.bool.ALLOW_INSECURE_CONNECTION) && imageUrl.getProtocol().equalsIgnoreCase("https"))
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

                        HttpsURLConnection httpsConnection = (HttpsURLConnection)imageUrl.openConnection();
                        connection = httpsConnection;

                        httpsConnection.setHostnameVerifier(hostnameVerifier);
                    }
                    else
                    {
                        connection = (HttpURLConnection) imageUrl.openConnection();
                    }

                    connection.setReadTimeout(context.getResources().getInteger(R.integer.GENERAL_READ_TIMEOUT)); // milliseconds
                    // The connect timeout here is 10 s, while the read timeout comes from the
                    // shared resource value.
                    connection.setConnectTimeout(10000); // milliseconds
                    connection.setRequestMethod("GET");

                    CCAndroidLog.d(context, TAG, "Connecting");

                    // Starts the query
                    connection.connect();

                    // Cancellation during connect returns null; AsyncTask then calls onCancelled
                    // instead of onPostExecute.
                    if (!isCancelled())
                    {
                        int responseCode = connection.getResponseCode();
                        CCAndroidLog.d(context, TAG, "Response Code: " + responseCode);

                        if (responseCode == HttpURLConnection.HTTP_OK)
                        {
                            stream = connection.getInputStream();

                            // Decode the image
                            Bitmap image = BitmapFactory.decodeStream(stream);
                            response.setImage(image);
                            // decodeStream returns null when the bytes are not a decodable image,
                            // which becomes FAILURE with a null image.
                            response.setResponseCode(image != null ? ResponseCode.SUCCESS : ResponseCode.FAILURE);
                        }
                        else
                        {
                            // A 426 maps to UPGRADE_REQUIRED and any other non-200 status to
                            // FAILURE. The early return still runs the finally block.
                            response.setResponseCode(responseCode == 426 ? ResponseCode.UPGRADE_REQUIRED : ResponseCode.FAILURE);
                            return response;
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
                response.setResponseCode(ResponseCode.FAILURE);
            }
        }
        else
        {
            response.setResponseCode(ResponseCode.NETWORK_FAILURE);
        }

        return response;
    }

    @Override
    protected void onPostExecute(final ImageDownloadResponse response)
    {
        if (isCancelled() == false)
        {
            // Here mediaModel is used without a null check, unlike the video URL task.
            mediaModel.processImageDownloadResponse(response);
        }
    }
}
