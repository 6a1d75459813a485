/*
 * Uploads one local file over HTTP and reports start, progress, streamed data and the final
 * outcome to a weakly held listener. performUpload, called from doInBackground, signals start and
 * then picks a path. When multipart is set it uses an OkHttp request. Otherwise it uses an Apache
 * HttpClient digest-auth handshake. Credentials come from the weakly held upgrade item. Both paths
 * turn the HTTP outcome into a ResponseCode, and when a body arrives the item's onUploadComplete
 * decides the code. Progress flows through onProgressUpdate, which forwards only changed
 * percentages, and onPostExecute reports success or failure once before dropping the listener.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.utilities.CCLog;
import com.fenvotor.android.utilities.CountingRequestBody;
import com.fenvotor.android.utilities.OKHTTPUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.entity.EntityBuilder;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UpgradeCenterOperation_Upload extends UpgradeCenterOperation<UpgradeCenterOperation_Upload.UpgradeCenterOperation_Upload_Object, UpgradeCenterOperation_Upload.UpgradeCenterOperation_Upload_Response> implements UploadProgressListener {
    /**
     * Holds one upload's settings. filePath is the local file, url the request target and
     * httpMethod the verb. multipart picks the OkHttp path, and formData wraps the file in a form
     * part named partName with fileName. streamResponse asks for a successful body to be read as
     * batches of strings. host is the port-80 target of the non-multipart path. timeoutSeconds is
     * passed to the OkHttp client and also bounds each non-multipart request through an abort
     * timer.
     */
    public static class UpgradeCenterOperation_Upload_Object {
        public String key;
        public String filePath;
        public String host;
        public long timeoutSeconds;
        public String partName;
        public String fileName;
        public String url;
        public String httpMethod;
        public boolean multipart;
        public boolean formData;
        public boolean streamResponse;

        public UpgradeCenterOperation_Upload_Object(String key, String filePath, String host, long timeoutSeconds, String partName, String fileName, String url, String httpMethod, boolean multipart, boolean formdata, boolean streamResponse) {
            this.key = key;
            this.filePath = filePath;
            this.host = host;
            this.timeoutSeconds = timeoutSeconds;
            this.partName = partName;
            this.fileName = fileName;
            this.url = url;
            this.httpMethod = httpMethod;
            this.multipart = multipart;
            this.formData = formdata;
            this.streamResponse = streamResponse;
        }
    }

    /**
     * Carries only the ResponseCode set by one of the upload paths; performUpload returns null
     * instead when an exception escapes them.
     */
    public class UpgradeCenterOperation_Upload_Response extends DataResponse {

    }

    public UpgradeCenterOperation_Upload_Object obj;
    /**
     * Held weakly so the operation does not keep the listener alive; callbacks are skipped when
     * get() yields null, and onPostExecute nulls the field itself.
     */
    public WeakReference<UpgradeCenterOperation_Upload_Listener> listener;
    /**
     * Supplies the credentials and has the final say on a received body through onUploadComplete;
     * held weakly like the listener.
     */
    public WeakReference<UpgradeCenterItem> upgradeItem;
    /**
     * Passed unchanged to every listener callback and to onUploadComplete so receivers know which
     * task this upload serves.
     */
    public UpgradeCenterItem.UpgradeCenterOperation_Task_Type type;

    public UpgradeCenterOperation_Upload(UpgradeCenterOperation_Upload_Object obj, UpgradeCenterItem upgradeItem, UpgradeCenterOperation_Upload_Listener listener, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type) {
        this.obj = obj;
        this.upgradeItem = new WeakReference<>(upgradeItem);
        this.listener = new WeakReference<>(listener);
        this.type = type;
    }

    @Override
    public String getKey() {
        return this.obj.key;
    }

    @Override
    public UpgradeCenterOperation_Upload_Response doInBackground(Void... voids) {
        // Returns performUpload's result unchanged, which may be null.
        return performUpload();
    }

    @Override
    public void onPostExecute(UpgradeCenterOperation_Upload_Response response) {
        // A null response, left by an exception in performUpload, is reported as failure just like
        // a non-success code.
        boolean success = response != null && response.isSuccess();
        UpgradeCenterOperation_Upload_Listener resultListener = this.listener != null ? this.listener.get() : null;
        if (resultListener != null) {
            if (success) {
                resultListener.onUploadSuccess(this, this.upgradeItem.get(), this.type);
            } else {

                resultListener.onUploadFailure(this, this.upgradeItem.get(), this.type);
            }
        }
        // Cleared after reporting so that any later progress or stream callback finds no listener
        // and stays silent.
        this.listener = null;
    }

    /**
     * Notifies start before any network work, then dispatches on obj.multipart. An exception,
     * including one raised while reading credentials from the item, is printed and leaves response
     * null, which onPostExecute reports as failure.
     */
    public UpgradeCenterOperation_Upload_Response performUpload() {
        UpgradeCenterOperation_Upload_Listener startListener = this.listener.get();
        if (startListener != null) {
            startListener.onUploadStart(this, this.upgradeItem.get(), this.type);
        }
        UpgradeCenterOperation_Upload_Response response = null;
        try {
            if (obj.multipart) {
                response = performMultipartRequestWith(obj, this.upgradeItem.get().username(), this.upgradeItem.get().password());

            } else {
                response = performNormalRequestUploadWith(obj, this.upgradeItem.get().username(), this.upgradeItem.get().password());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Last percentage seen; it starts at 0, so an initial report of 0 is never forwarded.
     */
    public int oldPercent;

    @Override
    public void onProgressUpdate(int currentPercent) {
        // Drops repeats: reports of 37, 37, 38 forward only 37 and 38, and oldPercent still
        // advances when no listener is reachable.
        if (currentPercent != this.oldPercent) {
            // Copied to a local because onPostExecute may null the field; the check then covers
            // both a cleared field and a collected listener.
            WeakReference<UpgradeCenterOperation_Upload_Listener> progressRef = this.listener;
            UpgradeCenterOperation_Upload_Listener progressListener = progressRef != null ? progressRef.get() : null;
            if (progressListener != null) {
                progressListener.onUploadPercentUpdated(this, this.upgradeItem.get(), this.type, currentPercent);

            }
            this.oldPercent = currentPercent;
        }


    }

    /**
     * Sends the file with OkHttp and maps the outcome to a ResponseCode that starts as FAILURE. A
     * null fileName or a missing file skips the request and returns FAILURE. Any exception logs
     * the upload settings and also yields FAILURE.
     */
    private UpgradeCenterOperation_Upload_Response performMultipartRequestWith(UpgradeCenterOperation_Upload_Object object, String username, String password) {
        UpgradeCenterOperation_Upload_Response response = new UpgradeCenterOperation_Upload_Response();
        ResponseCode responseCode = ResponseCode.FAILURE;
        try {
            String uploadFileName = object.fileName;
            if (uploadFileName != null) {
                OkHttpClient okHttpClient = OKHTTPUtil.create(username, password, object.timeoutSeconds);
                MediaType mediaType = MediaType.parse("application/octet-stream");
                final File file = new File(object.filePath);
                if (file.exists()) {
                    CountingRequestBody countingRequestBody;

                    // With formData the file becomes one form part; otherwise the raw file bytes
                    // form the whole body. Either way CountingRequestBody reports bytes written so
                    // progress can be computed.
                    if (obj.formData) {
                        OKHTTPUtil.MultipartBodyCustom requestBody = new OKHTTPUtil.MultipartBodyCustom.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart(object.partName, object.fileName, RequestBody.create(mediaType, file))
                                .build(true, this);
                        countingRequestBody = new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
                            @Override
                            public void onRequestProgress(long bytesWritten, long contentLength) {
                                // Integer percent, truncated: 512 of 2048 bytes gives 25, and 2047
                                // of 2048 gives 99.
                                int progress = (int) ((bytesWritten / (double) contentLength) * 100);
                                onProgressUpdate(progress);
                            }
                        });
                    } else {
                        countingRequestBody = new CountingRequestBody(RequestBody.create(mediaType, file), new CountingRequestBody.Listener() {
                            @Override
                            public void onRequestProgress(long bytesWritten, long contentLength) {
                                int progress = (int) ((bytesWritten / (double) contentLength) * 100);
                                onProgressUpdate(progress);
                            }
                        });
                    }
                    // The verb comes from httpMethod and must be one OkHttp allows with a body,
                    // such as POST or PUT; OkHttp rejects a body on GET, which lands in the catch
                    // as FAILURE.
                    Request.Builder builder = new Request.Builder().url(object.url).method(obj.httpMethod, countingRequestBody);
                    Request request = builder.build();
                    // Blocking call; only a 2xx status goes on to body handling, anything else
                    // stays FAILURE.
                    Response okResponse = okHttpClient.newCall(request).execute();
                    try {
                    responseCode = okResponse.isSuccessful() ? ResponseCode.SUCCESS : ResponseCode.FAILURE;
                    if (responseCode == ResponseCode.SUCCESS) {
                        // With streamResponse set, processByteStreamResponse pushes string batches
                        // to the listener. If it returns false, the body falls through to
                        // onUploadComplete below.
                        boolean processedAsCloud = obj.streamResponse;
                        if (processedAsCloud) {
                            final UpgradeCenterOperation_Upload upload = this;
                            boolean processed = OKHTTPUtil.processByteStreamResponse(okResponse, new OKHTTPUtil.ResponseBodyByteStreamListener() {
                                @Override
                                public void onRecievedData(List<String> objects) {
                                    if (objects != null) {
                                        CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "onRecievedData : %s", Arrays.toString(objects.toArray()));
                                    }
                                    // Reads the outer listener field at call time, so batches
                                    // arriving after onPostExecute cleared it are not delivered.
                                    if (listener != null && listener.get() != null) {
                                        listener.get().onUploadDataRecieved(upload, upgradeItem.get(), type, objects);
                                    }
                                }
                            });
                            processedAsCloud = processed;
                        }
                        if (!processedAsCloud) {
                            ResponseBody responseBody = okResponse.body();
                            if (responseBody != null) {
                                // The item parses the body text and returns the final code, which
                                // can replace SUCCESS.
                                responseCode = upgradeItem.get().onUploadComplete(type, okResponse, responseBody.string());
                            }
                        }
                    }
                    } finally {
                        // Runs whenever execute returned, releasing the connection even if body
                        // handling throws.
                        okResponse.close();
                    }
                }
            }
        } catch (Exception e) {
            // Dumps the upload settings so a failed request can be matched to its configuration in
            // the debug log.
            CCAndroidLog.DEBUG_LOG("--------------UpgradeCenterOperation_Upload--------------");
            CCAndroidLog.DEBUG_LOG("---------UpgradeCenterOperation_Upload_Object---------");
            CCAndroidLog.DEBUG_LOG("key = " + object.key);
            CCAndroidLog.DEBUG_LOG("fileURL = " + object.filePath);
            CCAndroidLog.DEBUG_LOG("timeoutInSeconds = " + object.timeoutSeconds);
            CCAndroidLog.DEBUG_LOG("name = " + object.partName);
            CCAndroidLog.DEBUG_LOG("fileName = " + object.fileName);
            CCAndroidLog.DEBUG_LOG("URL = " + object.url);
            CCAndroidLog.DEBUG_LOG("method = " + object.httpMethod);
            CCAndroidLog.DEBUG_LOG("---------UpgradeCenterOperation_Upload_Object---------");
            CCAndroidLog.DEBUG_LOG(e.getMessage());
            CCAndroidLog.DEBUG_LOG("IMPORTANT THIS MAY BE CAUSED WITH USING A SHITTY CONNECTION SPEED - TRY CHANGING TO 5.0 GHZ");
            CCAndroidLog.DEBUG_LOG("--------------UpgradeCenterOperation_Upload--------------");
            responseCode = ResponseCode.FAILURE;
        }

        response.setResponseCode(responseCode);
        return response;
    }

    /**
     * Uploads with Apache HttpClient through a digest handshake. The first request goes out
     * without a body, and only a 401 carrying a WWW-Authenticate challenge leads to a second,
     * authenticated request with the file. Any other first status, including 200, leaves the
     * result FAILURE.
     */
    private UpgradeCenterOperation_Upload_Response performNormalRequestUploadWith(UpgradeCenterOperation_Upload_Object object, String username, String password) {
        UpgradeCenterOperation_Upload_Response response = new UpgradeCenterOperation_Upload_Response();
        ResponseCode responseCode = ResponseCode.FAILURE;
        // Milliseconds for connecting and for obtaining a pooled connection; the overall request
        // limit comes from the separate abort timer.
        int timeout = 5000;
        RequestConfig.Builder requestConfigBuilder = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setConnectionRequestTimeout(timeout);

        HttpClientBuilder builder = HttpClientBuilder.create();
        builder.setDefaultRequestConfig(requestConfigBuilder.build());

        // Two clients from one builder: the first sends the challenge request, the second the
        // authenticated upload, and finally closes both.
        CloseableHttpClient HTTPClient = builder.build();
        CloseableHttpClient HTTPClient2 = builder.build();
        BasicHttpContext httpContext = new BasicHttpContext();

        // plain HTTP to the target host on port 80
        HttpHost httpHost = new HttpHost(object.host, 80, "http");
        HttpRequestBase httpRequest = null;
        // Verbs other than POST and PUT fall back to GET, which cannot carry an entity, so such an
        // upload ends as FAILURE after the challenge.
        switch (object.httpMethod) {
            case "POST": {
                httpRequest = new HttpPost(object.url);
                break;
            }
            case "PUT": {
                httpRequest = new HttpPut(object.url);
                break;
            }
            default: {
                httpRequest = new HttpGet(object.url);
            }
        }
        final HttpRequestBase request = httpRequest;
        // Aborts the request after timeoutSeconds, so 30 gives a 30000 ms delay. An abort makes
        // execute throw, which the catch turns into FAILURE, and the timer is cancelled once
        // execute returns.
        Timer t = new Timer();
        try {
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    request.abort();

                }
            }, object.timeoutSeconds * 1000);
            HttpResponse httpResponse = HTTPClient.execute(httpHost, httpRequest);
            t.cancel();
            StatusLine sl = httpResponse.getStatusLine();
            switch (sl.getStatusCode()) {
                case 401: {
                    Header header = httpResponse.getFirstHeader("WWW-Authenticate");
                    DigestScheme digestScheme = new DigestScheme();
                    // Parses the digest challenge so that authenticate can compute the
                    // Authorization header for this request's method and URI.
                    digestScheme.processChallenge(header);
                    Header auth = digestScheme.authenticate(new UsernamePasswordCredentials(username, password), request, httpContext);
                    httpRequest.addHeader(auth);

                    boolean validEntity = false;
                    // attach the file, reporting upload progress
                    if (httpRequest instanceof HttpEntityEnclosingRequestBase) {
                        HttpEntityEnclosingRequestBase enclosingRequestBase = (HttpEntityEnclosingRequestBase) httpRequest;
                        File apkFile = new File(obj.filePath);
                        // A missing file leaves validEntity false, so no second request is sent
                        // and the result stays FAILURE.
                        if (apkFile.exists()) {

                            EntityBuilder ebuilder = EntityBuilder.create();
                            ebuilder.setFile(apkFile);
                            HttpEntity entity = ebuilder.build();
                            // The wrapper reports bytes written to this operation's
                            // onProgressUpdate, which forwards percentages to the listener.
                            enclosingRequestBase.setEntity(new ProgressHttpEntityWrapper(entity, this));
                            validEntity = true;
                        }
                    }

                    if (validEntity) {
                        httpRequest.setHeader("Accept", "*/*");
                        httpRequest.setHeader("Content-type", "application/x-www-form-urlencoded");
                        // A fresh timer is needed because the first was cancelled, and a cancelled
                        // java.util.Timer cannot schedule new tasks.
                        t = new Timer();
                        t.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                request.abort();

                            }
                        }, object.timeoutSeconds * 1000);
                        HttpResponse response1 = HTTPClient2.execute(httpHost, httpRequest);
                        t.cancel();
                        StatusLine sl1 = response1.getStatusLine();
                        // Maps the authenticated response: 200 defers to onUploadComplete with no
                        // OkHttp response, 400 and 401 get their own codes, and every other status
                        // becomes REFRESH_FAILURE.
                        switch (sl1.getStatusCode()) {
                            case 200:
                                //success
                                HttpEntity entity = response1.getEntity();
                                // A 200 without an entity keeps the initial FAILURE.
                                if (entity != null) {
                                    String responseString = EntityUtils.toString(entity, "UTF-8");
                                    responseCode = upgradeItem.get().onUploadComplete(type, null, responseString);
                                }
                                break;
                            case 400:
                                //bad request
                                responseCode = ResponseCode.BAD_REQUEST;
                                break;
                            case 401:
                                //bad auth
                                responseCode = ResponseCode.AUTH_FAILURE;
                                break;
                            default:
                                responseCode = ResponseCode.REFRESH_FAILURE;
                                break;
                        }
                    }
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            responseCode = ResponseCode.FAILURE;
        } finally {
            // Cancels whichever timer is current so that no abort fires after the method returns.
            if (t != null) {
                t.cancel();
            }
            closeQuietly(HTTPClient);
            closeQuietly(HTTPClient2);
        }
        response.setResponseCode(responseCode);
        return response;
    }

    /**
     * Closes without rethrowing the IOException, so a failed close cannot replace the computed
     * result.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
