/*
 * Runs one HTTP request for an upgrade item in the background and reports the outcome to a weakly
 * held listener. The constructor starts the task itself, so creating it is enough to send the
 * request. doInBackground calls executeRequest2, and onPostExecute routes the result to the
 * listener. The URL and method come from the item for this task's type and data. The request goes
 * to the item's IP on port 80 when known, and after a 401 carrying a challenge it is resent once
 * with a digest Authorization header. Status codes are mapped to ResponseCode values, and
 * capability queries go to onCapabilitySuccess instead of onSuccess.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.item;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCWeakReference;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.auth.AUTH;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.CredentialsProvider;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;

public class UpgradeCenterItemSettingsTask extends CCDataTask {

    public interface UpgradeCenterItemSettingsTaskListener {
        void onSuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, Object data, String responseBody);
        void onCapabilitySuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, String responseBody);
        void onFailure(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, ResponseCode code);
    }

    /**
     * Held weakly. Once the item is collected, URL and method become "", credentials stay empty,
     * and callbacks receive a null item.
     */
    public CCWeakReference<UpgradeCenterItem> item;
    public UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type;
    public CCWeakReference<UpgradeCenterItemSettingsTaskListener> listener;
    /**
     * Passed to the item to build the URL and handed back unchanged in onSuccess.
     */
    public Object data;

    public UpgradeCenterItemSettingsTask(UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, Object data, UpgradeCenterItemSettingsTaskListener listener) {
        super(0);

        this.item = new CCWeakReference<UpgradeCenterItem>(item);
        this.type = type;
        this.listener = new CCWeakReference<UpgradeCenterItemSettingsTaskListener>(listener);
        this.data = data;

        // Runs last so every field is assigned before doInBackground can read them on the pool
        // thread.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }


    /**
     * Returns null only when the item yields a null URL, which onPostExecute reports as a failure
     * with a null code. Otherwise it returns a response with a code and, on 200, the body.
     */
    public UpgradeCenterItemSettingsDataResponse executeRequest2() {
        String url = getRequestUrl();
        String requestMethod = getRequestMethod();

        if (url == null) {
            return null;
        }

        UpgradeCenterItemSettingsDataResponse dataResponse = new UpgradeCenterItemSettingsDataResponse();
        ConnectivityManager cm = (ConnectivityManager) Model.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active or connected network, it gives NETWORK_FAILURE without attempting any
        // request.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            dataResponse.setResponseCode(ResponseCode.NETWORK_FAILURE);

            return dataResponse;
        }

        // Waits up to 5000 ms to connect and 5000 ms to obtain a pooled connection. No read
        // timeout is set here.
        RequestConfig.Builder builder = RequestConfig.custom()
                .setConnectTimeout(5000)
                .setConnectionRequestTimeout(5000);

        HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        clientBuilder.setDefaultRequestConfig(builder.build());

        // This client has no credentials provider and is used only for the digest resend. Both
        // clients are closed in the finally block.
        CloseableHttpClient client = clientBuilder.build();
        HttpContext context = new BasicHttpContext();

        HttpHost targetHost = null;
        // When the item has an IP address, the request is executed against that host on port 80
        // over plain HTTP.
        if (this.item != null && this.item.get() != null && this.item.get().ip_address() != null) {
            targetHost = new HttpHost(this.item.get().ip_address(), 80, "http");
        }

        HttpRequestBase request = null;

        // Any method other than "PUT" or "POST", including "" from a collected item, becomes GET.
        switch (requestMethod)  {
            case "PUT":
                request = new HttpPut(url);
                break;
            case "POST":
                request = new HttpPost(url);
                break;
            default:
                request = new HttpGet(url);
        }

        String username = "";
        String password = "";

        // Credentials stay empty strings when the item has been collected.
        if (this.item.get() != null) {
            username = this.item.get().username();
            password = this.item.get().password();
        }

        CredentialsProvider credsProvider = new BasicCredentialsProvider();
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
        // The scope is the target host when known, otherwise the host and port taken from the URL.
        credsProvider.setCredentials(credentialsScope(targetHost, request), creds);

        // This client carries the credentials, so it can answer an auth challenge on its own. The
        // code below handles a 401 that still comes back.
        CloseableHttpClient client1 = HttpClientBuilder.create()
                .setDefaultRequestConfig(builder.build())
                .setDefaultCredentialsProvider(credsProvider)
                .build();


        int statusCode = 0;
        String responseSuccess = null;

        try {
            HttpResponse httpResponse;
            if (targetHost == null) {
                httpResponse = client1.execute(request);
            } else {
                httpResponse = client1.execute(targetHost, request);
            }

            int statusCode1 = httpResponse.getStatusLine().getStatusCode();

            // On a 401 with a WWW-Authenticate header, it consumes the body, lets a digest scheme
            // parse the challenge, and resends the request once through the plain client with a
            // precomputed Authorization header. Parse or authenticate errors are only printed, so
            // the resend still happens. A 401 without the header falls through and maps to
            // AUTH_FAILURE.
            if (statusCode1 == HttpStatus.SC_UNAUTHORIZED) {
                // Create authentication scheme
                Header challenge = httpResponse.getFirstHeader(AUTH.WWW_AUTH);
                if (challenge != null) {
                    EntityUtils.consumeQuietly(httpResponse.getEntity());
                    DigestScheme digestScheme = new DigestScheme();
                    //set the challenge to our digest scheme
                    try {
                        digestScheme.processChallenge(challenge);
                    } catch (MalformedChallengeException e) {
                        e.printStackTrace();
                    }

                    //execute the method again
                    UsernamePasswordCredentials credentials1 = new UsernamePasswordCredentials(username, password);
                    try {
                        request.addHeader(digestScheme.authenticate(credentials1, request, context));
                    } catch (AuthenticationException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (targetHost == null) {
                            httpResponse = client.execute(request);
                        } else {
                            httpResponse = client.execute(targetHost, request);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Rethrown so the outer catch turns it into a 400.
                        throw e;
                    }
                }
            }

            // The status after any resend decides the outcome.
            statusCode = httpResponse.getStatusLine().getStatusCode();

            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {
                try {
                    responseSuccess = EntityUtils.toString(entity, "UTF-8");
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A failed body read aborts only for a 200. For any other status, the status
                    // alone still decides the response code.
                    if (statusCode == HttpStatus.SC_OK) {
                        throw ex;
                    }
                }
            }
        }
        catch (IOException ex) {
            // Any I/O failure, including connect timeouts and rethrown read errors, becomes 400
            // and so maps to BAD_REQUEST.
            statusCode = HttpStatus.SC_BAD_REQUEST;
        }
        finally {
            // Runs whether or not the request succeeded. closeQuietly swallows errors from close.
            closeQuietly(client1);
            closeQuietly(client);
        }

        // For example, 401 gives AUTH_FAILURE, 400 or an I/O error gives BAD_REQUEST, and 404 or
        // 500 gives REFRESH_FAILURE.
        if (statusCode != HttpStatus.SC_OK) {
            ResponseCode responseCode = ResponseCode.REFRESH_FAILURE;

            switch (statusCode) {
                case HttpStatus.SC_BAD_REQUEST:
                    responseCode = ResponseCode.BAD_REQUEST;
                    break;
                case HttpStatus.SC_UNAUTHORIZED:
                    responseCode = ResponseCode.AUTH_FAILURE;
                    break;
                default:
                    break;
            }

            dataResponse.setResponseCode(responseCode);
        }
        else {
            dataResponse.setResponseCode(ResponseCode.SUCCESS);
            // On a 200 with no entity, responseBody stays null.
            if (responseSuccess != null) {
                dataResponse.responseBody = responseSuccess;
            }
        }

        return dataResponse;
    }

    private static void closeQuietly(CloseableHttpClient httpClient) {
        try {
            httpClient.close();
        } catch (IOException ignored) {
        }
    }

    private static AuthScope credentialsScope(HttpHost targetHost, HttpRequestBase request) {
        if (targetHost != null) {
            return new AuthScope(targetHost);
        }
        java.net.URI uri = request.getURI();
        if (uri != null && uri.getHost() != null) {
            return new AuthScope(uri.getHost(), uri.getPort());
        }
        return new AuthScope(null, -1);
    }

    private void onSuccess(UpgradeCenterItemSettingsDataResponse dataResponse) {
        UpgradeCenterItemSettingsTaskListener lis = this.listener.get();

        if (lis == null) {
            return;
        }
        // Capability queries receive only the body, without the type or data.
        if (this.type == UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_Capabilities) {
            lis.onCapabilitySuccess(this, this.item.get(), dataResponse.responseBody);
        } else {
            lis.onSuccess(this, this.item.get(), this.type, this.data, dataResponse.responseBody);
        }
    }

    private void onFailure(ResponseCode responseCode) {
        UpgradeCenterItemSettingsTaskListener lis = this.listener.get();

        if (lis != null) {
            lis.onFailure(this, this.item.get(), this.type, responseCode);
        }
    }

    @Override
    public void onPostExecute(Object dataResponse) {
        // A cancelled task reports nothing. A null response, which comes from a null URL, reaches
        // onFailure with a null code.
        if (!isCancelled()) {
            if (dataResponse != null && ((UpgradeCenterItemSettingsDataResponse) dataResponse).isSuccess()) {
                onSuccess((UpgradeCenterItemSettingsDataResponse) dataResponse);
            } else {
                onFailure(dataResponse != null ? ((UpgradeCenterItemSettingsDataResponse) dataResponse).getResponseCode() : null);
            }
        }
    }

    @Override
    public String getLogTag() {
        return "UpgradeCenterItemSettingsTask";
    }

    @Override
    public DataResponse doInBackground(Void... params) {
        return executeRequest2();
    }

    @Override
    public DataResponse createDataResponse() {
        return new UpgradeCenterItemSettingsDataResponse();
    }

    @Override
    public String getRequestMethod() {
        UpgradeCenterItem upgradeCenterItem = this.item.get();
        // "" when the item is gone, which executeRequest2 treats as GET.
        return upgradeCenterItem != null ? upgradeCenterItem.obtainHTTPMethodForSettingType(this.type) : "";
    }

    @Override
    public String getRequestUrl() {
        UpgradeCenterItem upgradeCenterItem = this.item.get();
        // "" rather than null when the item is gone, so executeRequest2 goes on to build a request
        // instead of returning null.
        return upgradeCenterItem != null ? upgradeCenterItem.obtainCommandForSettingType(this.type, this.data) : "";
    }

    /**
     * Adds the raw response text, set only on a 200 that has a readable body.
     */
    public class UpgradeCenterItemSettingsDataResponse extends DataResponse {
        public String responseBody;
        public UpgradeCenterItemSettingsDataResponse() {
            super();
            responseBody = null;
        }
    }
}
