/*
 * Sends one HTTP command to a camera and hands the outcome back to CameraCommandManager.
 * performRequest checks connectivity, builds a GET, POST or PUT from the fields, optionally adds
 * token headers, and sends the request with the manager's username and password. On a 401 it
 * answers the digest challenge and retries once through a second client. The status and body are
 * mapped into a CameraCommandDataResponse, which onPostExecute passes with the action string to
 * cameraManager.control.handleResponseForAction unless the task was cancelled.
 */
package com.fenvotor.android.data.camera.management.camera_command_manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.utilities.CCUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.InputStream;

public class CameraCommandDataTask extends CCDataTask
{
    public static final String TAG = CameraCommandDataTask.class.getSimpleName();
    public String url = null;
    public CameraCommandManager cameraManager = null;
    public Context context = null;
    public String action = null;
    /**
     * Expected to be "POST", "PUT", "GET" or null. Null means GET, and any other string leaves no
     * request, which gives FAILURE.
     */
    public String httpMethodStr;
    public String jsonStr;
    public ContentType contentType;
    /**
     * Copied into the response only when the status is 200, so callers see it only on success.
     */
    public int nextStep = 0;
    /**
     * When true, the request carries the IdentityManager access token and device id as headers,
     * alongside the camera credentials.
     */
    public boolean requiresAuthorization = false;

    public CameraCommandDataTask(String url, Context context, CameraCommandManager cameraManager, String action, String httpMethodStr, String jsonStr, ContentType contentType, int nextStep, boolean requiresAuthorization)
    {
        super(5);
        this.url = url;
        this.context = context;
        this.cameraManager = cameraManager;
        this.action = action;
        this.httpMethodStr = httpMethodStr;
        this.jsonStr = jsonStr;
        this.contentType = contentType;
        this.nextStep = nextStep;
        this.requiresAuthorization = requiresAuthorization;
    }

    @Override
    public DataResponse createDataResponse()
    {
        return new CameraCommandDataResponse();
    }


    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * performRequest builds its request from the url and httpMethodStr fields, not from this value
     * or from getRequestUrl.
     */
    @Override
    public String getRequestMethod() {
        return null;
    }

    @Override
    public String getRequestUrl()
    {
        return null;
    }

    @Override
    public boolean requiresAuth() {
        return requiresAuthorization;
    }

    /**
     * Runs performRequest on the calling thread; the result is null when url is null.
     */
    @Override
    public DataResponse doInBackground(Void[] avoid)
    {
        return performRequest();
    }

    public CameraCommandDataResponse performRequest()
    {
        ResponseCode result;
        CameraCommandDataResponse response = null;
        // With a null url no response object is created, and null is returned.
        if (url != null)
        {
            // Packaged the request response into a data object
            response = new CameraCommandDataResponse();

            try
            {
                // Make sure we have a valid data connection
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

                if (activeNetwork != null && activeNetwork.isConnected())
                {

                    // 5000 ms bounds both connecting and obtaining a pooled connection; no read
                    // timeout is set here.
                    int timeout = 5000;
                    RequestConfig.Builder configBuilder = RequestConfig.custom()
                            .setConnectTimeout(timeout)
                            .setConnectionRequestTimeout(timeout);

                    // This client has no credentials provider and is used only for the digest
                    // retry after a 401.
                    HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
                    httpClientBuilder.setDefaultRequestConfig(configBuilder.build());
                    CloseableHttpClient httpclient = httpClientBuilder.build();

                    BasicHttpContext localContext = new BasicHttpContext();

                    Log.e(TAG, " password222=>" + url);
                    HttpRequestBase request = null;
                    if (httpMethodStr != null) {
                        if (httpMethodStr.equals("POST")) {
                            request = new HttpPost(url);
                            try {
                                if (jsonStr != null) {
                                    StringEntity params = new StringEntity(jsonStr, contentType);
                                    ((HttpPost) request).setEntity(params);
                                }
                            } catch (Exception ex) {
                                // A request without its body is not sent
                                request = null;
                            }
                        } else if (httpMethodStr.equals("PUT")) {
                            request = new HttpPut(url);
                            try {
                                if (jsonStr != null) {
                                    StringEntity params = new StringEntity(this.jsonStr, contentType);
                                    ((HttpPut) request).setEntity(params);
                                }
                            } catch (Exception ex) {
                                // A request without its body is not sent
                                request = null;
                            }
                        } else if (httpMethodStr.equals("GET")) {
                            request = new HttpGet(url);
                        }
                    } else {
                        request = new HttpGet(url);
                    }

                    if (request != null) {

                        if (requiresAuthorization) {
                            String accessToken = IdentityManager.getAccessToken(context);
                            String deviceId = IdentityManager.getDeviceId(context);
                            request.addHeader("Authorization", accessToken);
                            request.addHeader("X-Device-ID", deviceId);
                        }

                        // The first attempt goes through a client that holds the manager's
                        // username and password for AuthScope.ANY, which matches any host, port
                        // and realm.
                        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(cameraManager.username,
                                cameraManager.password);
                        credentialsProvider.setCredentials(AuthScope.ANY, credentials);
                        CloseableHttpClient credentialsHttpClient = HttpClientBuilder.create()
                                .setDefaultCredentialsProvider(credentialsProvider)
                                .setDefaultRequestConfig(configBuilder.build())
                                .build();


                        HttpResponse httpResponse = null;
                        // Starts at 400. Every IOException path sets it to SC_BAD_REQUEST, and
                        // every completed exchange overwrites it from the status line.
                        int responseCode = 400;
                        String responseBody = null;
                        try {

                            httpResponse = credentialsHttpClient.execute(request);

                            // A 401 from the first attempt is answered by hand. The
                            // WWW-Authenticate challenge is parsed as Digest, an Authorization
                            // header is computed for this request and added, and the request is
                            // sent once more through httpclient. Parse and authentication errors
                            // are only printed, so the retry can still go out without the header.
                            if (httpResponse.getStatusLine().getStatusCode() == 401) {
                                Header authHeader = httpResponse.getFirstHeader("WWW-Authenticate");
                                // The 401 body is consumed so that its connection is released
                                // before the retry.
                                EntityUtils.consumeQuietly(httpResponse.getEntity());

                                DigestScheme digestScheme = new DigestScheme();
                                try {
                                    digestScheme.processChallenge(authHeader);
                                } catch (MalformedChallengeException e) {
                                    e.printStackTrace();
                                }

                                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(cameraManager.username, cameraManager.password);
                                try {
                                    Header authorizationHeader = digestScheme.authenticate(creds, request, localContext);
                                    request.addHeader(authorizationHeader);
                                } catch (AuthenticationException e) {
                                    e.printStackTrace();
                                }

                                // Retry with the digest authorization header
                                try {
                                    httpResponse = httpclient.execute(request);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Rethrown so that the catch below turns it into 400.
                                    throw e;
                                }
                            }

                            // The last response, either the first one or the retry, supplies the
                            // status code.
                            responseCode = httpResponse.getStatusLine().getStatusCode();
                            HttpEntity entity = httpResponse.getEntity();
                            if (entity != null) {
                                InputStream instream = null;
                                try {
                                    instream = entity.getContent();
                                    // If reading the body fails, responseBody stays null and the
                                    // status code is kept as it is.
                                    responseBody = CCUtils.INSTANCE.createResponseBodyFromInputStream(instream);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    EntityUtils.consumeQuietly(entity);
                                }
                                if (responseBody != null) {
                                    CCAndroidLog.d(context, TAG, responseBody);
                                    // Any body containing the text "Error" is treated as 401, even
                                    // when the status was 200, and so ends as AUTH_FAILURE.
                                    if (responseBody.contains("Error") == true) {
                                        responseCode = 401;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // A failed first send and a failed retry both become 400, which is
                            // BAD_REQUEST.
                            Log.e(TAG, " password11=>" + e.getMessage());
                            responseCode = HttpStatus.SC_BAD_REQUEST;
                        } finally {
                            try {
                                // Both clients are closed once the exchange ends, whether it
                                // completed or threw an IOException.
                                credentialsHttpClient.close();
                                httpclient.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        Log.e(TAG, " password22=>" + responseCode);
                        // Only a 200 carries the body and nextStep into the response. Other
                        // statuses are mapped without a body: 401 to AUTH_FAILURE, 400 to
                        // BAD_REQUEST, and anything else, such as 404 or 500, to REFRESH_FAILURE.
                        if (responseCode == HttpStatus.SC_OK) {
                            response.setResponseCode(ResponseCode.SUCCESS);
                            response.setResponseBody(responseBody);
                            response.setNextStep(nextStep);
                        } else {
                            switch (responseCode) {
                                case HttpStatus.SC_UNAUTHORIZED:
                                    result = ResponseCode.AUTH_FAILURE;
                                    break;

                                case HttpStatus.SC_BAD_REQUEST:
                                    result = ResponseCode.BAD_REQUEST;
                                    break;

                                default:
                                    result = ResponseCode.REFRESH_FAILURE;
                                    break;
                            }

                            response.setResponseCode(result);
                        }
                    } else
                    {
                        // Reached for an unrecognised method or a body that could not be built;
                        // credentialsHttpClient was never made here, so only httpclient is closed.
                        result = ResponseCode.FAILURE;
                        response.setResponseCode(result);
                        httpclient.close();
                    }
                }
                else
                {
                    result = ResponseCode.NETWORK_FAILURE;
                    response.setResponseCode(result);
                }
            } catch (Exception e) {
                Log.e("exception=>", e.toString());
            }
        }

        return response;
    }

    @Override
    public void onPostExecute(Object obj)
    {
        CameraCommandDataResponse response = (CameraCommandDataResponse) obj;
        // A cancelled task delivers nothing; otherwise the response and the action string go to
        // the manager's control object.
        if (! this.isCancelled())
        {
            Log.e("executeRetrieveCameraIPCommand ", "password5=>" + response.getResponseCode() + "=>" + this.action);

            CameraCommandManager cameraManager = this.cameraManager;
            String action = this.action;
            CCAndroidLog.d(cameraManager.context, "CameraCommandManager", "CameraCommandManager handleResponseForAction");
            cameraManager.control.handleResponseForAction(response, action);
        }
    }
}
