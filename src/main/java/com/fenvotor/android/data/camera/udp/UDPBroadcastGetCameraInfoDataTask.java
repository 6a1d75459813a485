/*
 * Fetches device information from one camera over HTTP as a background AsyncTask and writes the
 * outcome back into the CameraInfo it was built with. doInBackground sends an unauthenticated GET,
 * answers a 401 challenge with an HTTP Digest header and retries, while a timer task aborts each
 * attempt after five seconds. The final HTTP status is mapped to a ResponseCode on the CameraInfo.
 * onPostExecute hands the response to the scanner's delegate only if the scanner still tracks that
 * camera's MAC in its task map.
 */
package com.fenvotor.android.data.camera.udp;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.info.CameraInfo;
import com.fenvotor.android.model.camera.info.hanwhatechwin.HTCameraInfo;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.auth.AUTH;
import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * UDPBroadcastScanner creates one subclass instance per camera and executes it with a username and
 * a password as the two arguments.
 */
public abstract class UDPBroadcastGetCameraInfoDataTask extends AsyncTask<String,Integer,UDPBroadcastGetCameraInfoDataResponse> {
    /**
     * Held weakly so a pending task does not keep the scanner alive; onPostExecute drops the
     * result once the scanner has been collected.
     */
    public WeakReference<UDPBroadcastScanner> scannerRef = null;
    public CameraInfo cameraInfo = null;
    /**
     * Chosen in doInBackground and copied onto cameraInfo only after an authorized 200.
     */
    public String username = null;
    public String password = null;

    public UDPBroadcastGetCameraInfoDataTask(@NonNull UDPBroadcastScanner scanner, @NonNull CameraInfo cameraInfo) {
        this.scannerRef = new WeakReference<>(scanner);
        this.cameraInfo = cameraInfo;
    }

    @Override
    public UDPBroadcastGetCameraInfoDataResponse doInBackground(String... args) {
        UDPBroadcastGetCameraInfoDataResponse response = new UDPBroadcastGetCameraInfoDataResponse(this.cameraInfo);

        // user credentials
        if (args != null && args.length == 2) {
            this.username = args[0];
            this.password = args[1];
        }
        else {
            // Fallback for when the arguments are not exactly two; getInfoForCameras always passes
            // two.
            this.username = "admin";
            this.password = "4321";
        }

        // abort if cancelled
        if (isCancelled()) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so this null is
            // never delivered.
            return null;
        }

        // request config
        RequestConfig.Builder requestBuilder = RequestConfig.custom()
                .setConnectTimeout(5000) // connect timeout
                .setConnectionRequestTimeout(5000);
        // Both clients get the same timeouts; the second one serves only the authenticated retry.
        HttpClientBuilder builder = HttpClientBuilder.create();
        builder.setDefaultRequestConfig(requestBuilder.build());
        CloseableHttpClient httpClient = builder.build();
        CloseableHttpClient httpClientAuthorized = builder.build();

        // get info request
        HttpHost httpHost = null;
        // Only an HTCameraInfo gets a host; any other type skips the request and keeps the 400
        // default, which is reported as BAD_REQUEST.
        if (this.cameraInfo instanceof HTCameraInfo) {
            httpHost = new HttpHost(this.cameraInfo.ip, this.cameraInfo.port, "http");
        }

        // request
        HttpGet httpGet = new HttpGet("/stw-cgi/system.cgi?msubmenu=deviceinfo&action=view");
        // Stays 400 when no request is made, or when an IOException ends it, including an abort by
        // the timer.
        int responseCode = HttpStatus.SC_BAD_REQUEST;
        String responseString = null;
        if (httpHost != null) {
            // Make the request without authentication.
            // A 401 response with a WWW-Authenticate header should be returned.
            HttpResponse responseUnauthorized = null;
            // Its task aborts httpGet after 5000 ms, which makes the blocked execute call throw;
            // cancel() after a reply stops it from firing later.
            Timer forceQuitTimer = new Timer();
            try {
                // auto-quit timer
                forceQuitTimer.schedule(new UDPBroadcastGetCameraInfoDataTaskRequestTimeout(this, httpGet), 5000L);
                // first attempt
                responseUnauthorized = httpClient.execute(httpHost, httpGet);
                // invalidate timer
                forceQuitTimer.cancel();
                // clear force quit timer
                forceQuitTimer = null;
                // status from underlying HTTP call
                int statusCode = responseUnauthorized.getStatusLine().getStatusCode();
                // Only the status and headers of this first reply are needed, so its body is
                // released here.
                EntityUtils.consumeQuietly(responseUnauthorized.getEntity());
                if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                    // Abort if cancelled
                    if (isCancelled()) {
                        return null;
                    }
                    // Get response header to identify correct hash algorithm
                    Header authHeader = responseUnauthorized.getFirstHeader(AUTH.WWW_AUTH);
                    // Create HTTP Digest response
                    DigestScheme scheme = new DigestScheme();
                    // Reads the realm, nonce and algorithm from the challenge; a challenge that is
                    // not a usable digest throws MalformedChallengeException.
                    scheme.processChallenge(authHeader);
                    // Build header containing authentication credentials
                    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username,password);
                    // The digest covers the GET method and request URI, so the same httpGet must
                    // be sent on the retry.
                    Header authorizedHeader = scheme.authenticate(credentials, httpGet, new BasicHttpContext());
                    // Append authenticated header
                    httpGet.addHeader(authorizedHeader);
                    // Reattempt request, this time with the authenticated header
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // auto-quit timer
                    forceQuitTimer = new Timer();
                    // Automatically quit if the connection timer expires.
                    forceQuitTimer.schedule(new UDPBroadcastGetCameraInfoDataTaskRetryTimeout(this, httpGet), 5000L);
                    // second attempt
                    responseString = httpClientAuthorized.execute(httpHost, httpGet, responseHandler);
                    // invalidate timer
                    forceQuitTimer.cancel();
                    // clear force quit timer
                    forceQuitTimer = null;
                    // set successful response code
                    responseCode = HttpStatus.SC_OK;
                    CCAndroidLog.d(Model.getInstance().getContext(), "HTUDPBroadcastGetCameraInfoDataTask", responseString);
                }
                else {
                    // Any other first status is kept as is, e.g. 404 becomes BAD_REQUEST, and a
                    // 200 without a challenge counts as success with no body read.
                    responseCode = statusCode;
                }
            }
            catch (HttpResponseException e) {
                // BasicResponseHandler throws this for any status of 300 or more, so a retry
                // rejected with 401 becomes LOGIN_INVALID and a 500 becomes BAD_REQUEST.
                responseCode = e.getStatusCode();
                if (forceQuitTimer != null) forceQuitTimer.cancel();
            }
            catch (AuthenticationException | MalformedChallengeException e) {
                // A challenge that cannot be parsed or answered is treated as a failed login.
                responseCode = HttpStatus.SC_UNAUTHORIZED;
                if (forceQuitTimer != null) forceQuitTimer.cancel();
            }
            catch (IOException e) {
                if (forceQuitTimer != null) forceQuitTimer.cancel();
            }
            finally {
                // Also runs on the early return inside the try, so both clients are closed there
                // too.
                closeQuietly(httpClient);
                closeQuietly(httpClientAuthorized);
            }
        }
        else {
            closeQuietly(httpClient);
            closeQuietly(httpClientAuthorized);
        }

        // abort if cancelled
        if (isCancelled()) {
            return null;
        }

        // Update the model
        cameraInfo.updateWithResponse(responseString);
        if (responseCode == HttpStatus.SC_OK) {
            cameraInfo.username = this.username;
            cameraInfo.password = this.password;
        }
        // set response code
        cameraInfo.setResponseCode(responseCode == HttpStatus.SC_OK ? ResponseCode.SUCCESS : (responseCode == HttpStatus.SC_UNAUTHORIZED ? ResponseCode.LOGIN_INVALID : ResponseCode.BAD_REQUEST));

        // The response wraps this same cameraInfo, so the delegate reads the updates through it.
        return response;
    }

    /**
     * Swallows the IOException so a failed close of one client does not skip closing the other.
     */
    private static void closeQuietly(CloseableHttpClient client) {
        try {
            client.close();
        }
        catch (IOException ignored) {
        }
    }

    /**
     * Runs on the UI thread and reports only if the scanner still maps this MAC, so results after
     * cancelAllConnections stay silent; the entry is removed before the delegate is called.
     */
    @Override
    public void onPostExecute(UDPBroadcastGetCameraInfoDataResponse response) {
        // Abort if cancelled
        if (isCancelled()) {
            return;
        }
        // Abort if scanner invalid
        if (this.scannerRef == null || this.scannerRef.get() == null) {
            return;
        }
        UDPBroadcastScanner scanner = this.scannerRef.get();
        String mac = response.getCameraInfo().mac;
        // Only report tasks the scanner is still tracking
        if (scanner.getCameraInfoDataRefTaskMap.containsKey(mac)) {
            scanner.getCameraInfoDataRefTaskMap.remove(mac);
            if (scanner.delegateRef != null && scanner.delegateRef.get() != null) {
                scanner.delegateRef.get().handleUDPBroadcastGetCameraInfoResponse(response);
            }
        }
    }
}
