/*
 * Runs one camera management request off the UI thread and passes its outcome back to
 * CameraManager. doWork picks one of two paths. SDK and firmware uploads go through uploadFile as
 * an OkHttp multipart POST. Other network actions are a GET through Apache HttpClient, which
 * retries once with Digest credentials when the camera answers 401. Timers abort a GET that hangs,
 * and the cancel flag is checked around the network work so that a canceled task delivers nothing.
 * During a firmware update, readUpdateFirmwareMultipartResponse parses the camera's streamed
 * status parts and reports progress through pushProgress, which reaches onProgressUpdate.
 */
package com.fenvotor.android.data.camera.management;

import android.content.Context;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.model.camera.info.CameraInfo;
import com.fenvotor.android.model.camera.sdk.CamcSdkApp;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.OKHTTPUtil;
import needle.UiRelatedProgressTask;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs one CameraManager action against a camera's local HTTP server. doWork() performs the
 * request and returns a response or null. thenDoUiRelatedWork() hands the result to the
 * CameraManager unless the task was canceled. onProgressUpdate() does the same for progress
 * percentages.
 */
public class CameraManagerActionDataTask extends UiRelatedProgressTask {

    public static final String TAG = CameraManagerActionDataTask.class.getSimpleName();

    public String url = null;
    public CameraManager cameraManager = null;
    public Context context = null;
    public CameraManager.CameraManagerAction action = CameraManager.CameraManagerAction.UNKNOWN;
    public CameraInfo cameraInfo = null;
    /**
     * Path of the local file that uploadFile posts; it is only read for UPLOAD_SDK and
     * UPDATE_FIRMWARE.
     */
    public String filePath = null;
    public CamcSdkApp app = null;
    /**
     * May be null; when it is set, its entries are copied into the response so that
     * handleActionResponse receives the caller's extra details.
     */
    public HashMap<String, Object> requestInfo = null;
    /**
     * Never read here; it is only passed along to the CameraManager callbacks so they can tell
     * which caller started the request.
     */
    public Object requestOrigin = null;

    public CameraManagerActionDataTask(String url, Context context, CameraManager cameraManager, CameraManager.CameraManagerAction action, CameraInfo cameraInfo, String filePath, CamcSdkApp app, HashMap<String, Object> requestInfo, Object requestOrigin) {
        this.url = url;
        this.context = context;
        this.cameraManager = cameraManager;
        this.action = action;
        this.cameraInfo = cameraInfo;
        this.filePath = filePath;
        this.app = app;
        this.requestInfo = requestInfo;
        this.requestOrigin = requestOrigin;
    }

    /**
     * Returns null for an empty url, for download actions and for a task canceled before or during
     * the request. Without a local network it returns NETWORK_FAILURE. Otherwise the HTTP outcome
     * is mapped to a code: 200 gives SUCCESS, 400 or a transport error gives BAD_REQUEST, 401 or a
     * failed digest gives AUTH_FAILURE, and any other status gives REFRESH_FAILURE.
     */
    @Override
    public Object doWork() {
        CameraManagerActionDataResponse dataResponse = null;
        CloseableHttpClient client;

        // if the url is null or empty, there is no request to execute
        if (url == null || url.length() <= 0) {
            return dataResponse;
        }
        // download actions are not executed here, nor is anything done once the task is canceled
        if (this.action == CameraManager.CameraManagerAction.DOWNLOAD_SDK || this.action == CameraManager.CameraManagerAction.DOWNLOAD_FIRMWARE || this.isCanceled()) {
            return dataResponse;
        }
        // if we are not connected to the local network, report a network failure
        if (!CCUtils.INSTANCE.isConnectedToLocalNetwork(context)) {
            dataResponse = new CameraManagerActionDataResponse(this.action, this.cameraInfo);
            dataResponse.setResponseCode(ResponseCode.NETWORK_FAILURE);
            return dataResponse;
        }
        // Uploads skip the GET path entirely. SDK uploads pass a timeout offset of 30 and firmware
        // updates pass 300 to OKHTTPUtil. An exception raised while looking up the file name, for
        // example from a null firmware entry, is caught and leaves dataResponse null.
        if (this.action == CameraManager.CameraManagerAction.UPLOAD_SDK || this.action == CameraManager.CameraManagerAction.UPDATE_FIRMWARE) {
            try {
                String fileName;
                long timeout;
                if (this.action == CameraManager.CameraManagerAction.UPLOAD_SDK) {
                    fileName = cameraManager.getSDKFilenameForModel(this.cameraInfo.model);
                    timeout = 30l;
                } else {
                    fileName = cameraManager.latestFirmwareForModel(this.cameraInfo.model).getFilename();
                    timeout = 300l;
                }
                // UploadedFile is the multipart form field name under which the camera receives
                // the file.
                dataResponse = uploadFile(filePath, timeout, "UploadedFile", fileName, this.url, this.cameraInfo);
            } catch (Exception e) {
                CCAndroidLog.DEBUG_LOG(e.getMessage());
            }
            return dataResponse;
        }
        // create a camera manager action data response object to store the state of the request with the request and return it
        dataResponse = new CameraManagerActionDataResponse(action, cameraInfo);
        if (this.requestInfo != null) {
            dataResponse.requestInfo.putAll(this.requestInfo);
        }
        // These timeouts only bound connection setup and leasing a connection, at 5000 ms each; a
        // slow response is bounded by the abort timer set further down.
        int timeoutConnection = 5000;
        RequestConfig.Builder requestBuilder = RequestConfig.custom();
        requestBuilder = requestBuilder.setConnectTimeout(timeoutConnection);
        requestBuilder = requestBuilder.setConnectionRequestTimeout(timeoutConnection);
        HttpClientBuilder builder = HttpClientBuilder.create();
        builder.setDefaultRequestConfig(requestBuilder.build());
        client = builder.build();
        // The second client from the same builder sends the authenticated retry; both clients are
        // closed in the finally block.
        CloseableHttpClient client2 = builder.build();
        // The context is only used by the digest scheme when it builds the Authorization header.
        BasicHttpContext localcontext = new BasicHttpContext();
        HttpHost target = new HttpHost(cameraInfo.ip, cameraInfo.port, "http");
        HttpGet request = new HttpGet(url);
        // uploadFile stores this cookie after a successful SDK upload, and it is sent back only
        // for INSTALL_SDK and UPGRADE_SDK.
        if (this.cameraInfo.sdkInstallCookie != null && (this.action == CameraManager.CameraManagerAction.INSTALL_SDK || this.action == CameraManager.CameraManagerAction.UPGRADE_SDK)) {
            request.addHeader("Cookie", this.cameraInfo.sdkInstallCookie);
        }
        String responseString = null;
        byte[] responseBytes = null;
        int responseStatusCode = HttpStatus.SC_BAD_REQUEST; // set as bad request and update later from the camera's response
        Timer timer = new Timer();
        // Each attempt is allowed 5 s, or 120 s for actions that CameraManager flags. The limit
        // applies separately to the first GET and to the digest retry, so a 120 s action can take
        // up to 240 s in total.
        int timeout = 5000;
        if (cameraManager.requiresLongerHostTimeout(action)) {
            timeout = 120000;
        }
        try {
            // abort the request if the camera does not answer in time
            timer.schedule(new CameraManagerActionDataTaskRequestTimeout(this, request), timeout);
            // If the timer fires first, abort makes execute throw an IOException, which the catch
            // below maps to BAD_REQUEST.
            HttpResponse response = client.execute(target, request);
            // A canceled java.util.Timer cannot schedule again, which is why the retry below
            // builds a new one.
            timer.cancel();
            // Handle authentication, if a 401 is sent back
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                // A task canceled while the first request was running stops here, before it spends
                // a second round trip.
                if (this.isCanceled()) {
                    return null;
                }
                Header authenticateHeader = response.getFirstHeader("WWW-Authenticate");
                if (authenticateHeader == null) {
                    // This exception is caught below and ends as BAD_REQUEST.
                    throw new MalformedChallengeException("Missing WWW-Authenticate header");
                }
                DigestScheme digestAuth = new DigestScheme();
                // The digest is computed from the challenge parameters and the camera's stored
                // username and password. The same GET is then resent with the resulting
                // Authorization header added.
                digestAuth.processChallenge(authenticateHeader);
                Header authorizationHeader = digestAuth.authenticate(new UsernamePasswordCredentials(cameraInfo.username, cameraInfo.password), request, localcontext);
                request.addHeader(authorizationHeader);
                // re-create timer for re-authentication
                timer = new Timer();
                timer.schedule(new CameraManagerActionDataTaskRetryTimeout(this, request), timeout);
                response = client2.execute(target, request);
                timer.cancel();
            }
            // After a retry this is the retry's status, so a second 401 ends as AUTH_FAILURE.
            responseStatusCode = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Snapshots are read as raw bytes through CameraManager; every other action
                // decodes the body as UTF-8 text and logs it.
                if (this.action == CameraManager.CameraManagerAction.GET_CAMERA_SNAPSHOT) {
                    InputStream inputStream = entity.getContent();
                    responseBytes = this.cameraManager.readCameraSnapshotResponse(inputStream);
                } else {
                    responseString = EntityUtils.toString(entity, "UTF-8");
                    if (responseString != null) {
                        CCAndroidLog.d(this.context, TAG, responseString);
                    }
                }
            }
        } catch (IOException | MalformedChallengeException ioe) {
            // Connection failures, timer aborts and malformed challenges all end as BAD_REQUEST.
            responseStatusCode = HttpStatus.SC_BAD_REQUEST;
        } catch (AuthenticationException ae) {
            // Thrown by digestAuth.authenticate when the header cannot be computed.
            responseStatusCode = HttpStatus.SC_UNAUTHORIZED;
        } finally {
            // This covers the paths where execute threw before the timer was canceled, so a
            // pending abort task does not linger.
            if (timer != null) {
                timer.cancel();
            }
            try {
                client.close();
                client2.close();
            } catch (IOException e) {
                CCAndroidLog.DEBUG_LOG(e.getMessage());
            }
        }
        // A task canceled during the request returns null, and thenDoUiRelatedWork ignores that.
        if (!isCanceled()) {
            ResponseCode responseCode;
            // by default, we consider the response code as a refresh failure, unless handled below
            responseCode = ResponseCode.REFRESH_FAILURE;
            // Statuses such as 404 or 500 fall through to REFRESH_FAILURE, and any body read for
            // them is dropped.
            switch (responseStatusCode) {
                case HttpStatus.SC_OK:
                    if (this.action == CameraManager.CameraManagerAction.GET_CAMERA_SNAPSHOT) {
                        dataResponse.setResponseData(responseBytes);
                    } else {
                        dataResponse.responseBody = responseString;
                    }
                    responseCode = ResponseCode.SUCCESS;
                    break;
                case HttpStatus.SC_BAD_REQUEST:
                    responseCode = ResponseCode.BAD_REQUEST;
                    break;
                case HttpStatus.SC_UNAUTHORIZED:
                    responseCode = ResponseCode.AUTH_FAILURE;
                    break;
            }
            dataResponse.setResponseCode(responseCode);
            return dataResponse;
        }

        return null;
    }

    /**
     * Snapshot results go to handleSnapshotData with the raw bytes. Every other result goes to
     * handleActionResponse with the text body, the request details and the origin. A null result
     * or a canceled task delivers nothing.
     */
    @Override
    public void thenDoUiRelatedWork(Object data) {
        CameraManagerActionDataResponse response = (CameraManagerActionDataResponse) data;
        if (!isCanceled()) {
            CCAndroidLog.d(this.context, TAG, "doWork " + action.toString() + " finish " + url);
            if (cameraManager != null && response != null) {
                if (response.getAction() == CameraManager.CameraManagerAction.GET_CAMERA_SNAPSHOT) {
                    cameraManager.handleSnapshotData(response.getAction(), response.getResponseCode(), response.getCameraInfo(), response.getResponseData(), app);
                } else {
                    cameraManager.handleActionResponse(response.getAction(), response.getResponseCode(), response.getCameraInfo(), response.responseBody, app, response.requestInfo, requestOrigin);
                }
            }
        }
    }

    /**
     * Receives the Integer that pushProgress publishes and forwards it with this task's action,
     * camera, app and origin. Updates that arrive after cancellation are dropped.
     */
    @Override
    public void onProgressUpdate(Object progressUpdate) {
        Integer progressPercent = (Integer) progressUpdate;
        if (!isCanceled()) {
            if (cameraManager != null) {
                cameraManager.publishProgressForAction(progressPercent, this.action, this.cameraInfo, this.app, this.requestOrigin);
            }
        }
    }

    /**
     * Posts the file at filePath as one multipart part named binaryName with file name fileName,
     * sent to url on the camera's ip and port. For an SDK upload, SUCCESS needs a 2xx status, a
     * line that matches InstallType= and a Set-Cookie header. For a firmware update, SUCCESS needs
     * a 2xx status and a multipart status stream that reports no failure. Otherwise the code is
     * FAILURE or BAD_REQUEST, and a null responseString always becomes FAILURE.
     */
    public CameraManagerActionDataResponse uploadFile(String filePath, long timeoutOffset, String binaryName, String fileName, String url, CameraInfo cameraInfo) {
        CameraManagerActionDataResponse response = new CameraManagerActionDataResponse(this.action, cameraInfo);
        boolean result = false;
        String responseString = null;
        ResponseCode responseCode;
        Response okhttpResponse = null;
        try {
            if (fileName != null) {
                String mimeType = "application/octet-stream";
                File file = new File(filePath);
                OkHttpClient client = OKHTTPUtil.create(cameraInfo.username, cameraInfo.password, timeoutOffset);
                OKHTTPUtil.MultipartBodyCustom.Builder requestBodyBuilder = new OKHTTPUtil.MultipartBodyCustom.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(binaryName, fileName,
                                RequestBody.create(MediaType.parse(mimeType), file));
                boolean missedPartHeaders = true;
                OKHTTPUtil.MultipartBodyCustom requestBody = requestBodyBuilder.build(missedPartHeaders, null);
                // post the file to the camera
                HttpUrl httpUrl = new HttpUrl.Builder().scheme("http").host(cameraInfo.ip).port(cameraInfo.port).build();
                Request request = new Request.Builder()
                        .url(httpUrl.toString() + url)
                        .post(requestBody)
                        .build();
                Call call = client.newCall(request);
                okhttpResponse = call.execute();
                // isSuccessful is true for 2xx statuses only; FAILURE here leaves responseString
                // null, so the final check keeps FAILURE.
                responseCode = (okhttpResponse.isSuccessful()) ? ResponseCode.SUCCESS : ResponseCode.FAILURE;
                if (responseCode == ResponseCode.SUCCESS) {
                    ResponseBody okResponseBody = okhttpResponse.body();
                    if (okResponseBody != null) {
                        if (this.action == CameraManager.CameraManagerAction.UPLOAD_SDK) {
                            responseString = okResponseBody.string();
                            // matches() needs the whole line to fit. For example, InstallType=full
                            // passes, but a line with text before InstallType does not.
                            Pattern pattern = Pattern.compile("(InstallType=)(.*)$");
                            BufferedReader r = new BufferedReader(new StringReader(responseString));
                            String line = null;
                            while ((line = r.readLine()) != null) {
                                Matcher matcher = pattern.matcher(line);
                                if (matcher.matches()) {
                                    result = true;
                                    break;
                                }
                            }
                            r.close();
                            responseCode = (result) ? ResponseCode.SUCCESS : ResponseCode.BAD_REQUEST;
                            if (responseCode == ResponseCode.SUCCESS) {
                                // The cookie is stored on the shared CameraInfo so that the
                                // INSTALL_SDK or UPGRADE_SDK GET in doWork can send it back.
                                cameraInfo.sdkInstallCookie = okhttpResponse.header("Set-Cookie");
                                if (cameraInfo.sdkInstallCookie == null) {
                                    responseCode = ResponseCode.BAD_REQUEST;
                                }
                            } else {
                                // Clearing the cookie stops a later install from reusing one left
                                // over from an earlier upload.
                                cameraInfo.sdkInstallCookie = null;
                            }
                        } else {
                            String boundary = null;
                            MediaType mediaType = okResponseBody.contentType();
                            if (mediaType != null) {
                                // Finds the boundary in the Content-Type. For example,
                                // multipart/mixed; boundary=abc splits on ';', and the trimmed
                                // piece boundary=abc yields abc.
                                String[] boundaryArray = mediaType.toString().split(";");
                                Pattern pattern = Pattern.compile("(boundary=)(.*)$");
                                for (String str : boundaryArray) {
                                    Matcher matcher = pattern.matcher(str.trim());
                                    if (matcher.matches()) {
                                        if (matcher.group(matcher.groupCount()) != null) {
                                            boundary = matcher.group(matcher.groupCount()).trim();
                                            break;
                                        }
                                    }
                                }
                                if (boundary != null) {
                                    // Without a boundary, responseString stays null and the upload
                                    // ends as FAILURE.
                                    responseString = readUpdateFirmwareMultipartResponse(okResponseBody.byteStream(), boundary);
                                }
                            }
                        }
                    }
                }
            } else {
                responseCode = ResponseCode.FAILURE;
            }
        } catch (Exception e) {
            responseCode = ResponseCode.FAILURE;
        } finally {
            if (okhttpResponse != null && okhttpResponse.body() != null) {
                okhttpResponse.body().close();
            }
        }
        if (responseString == null) {
            responseCode = ResponseCode.FAILURE;
        }
        response.setResponseCode(responseCode);
        response.responseBody = responseString;
        return response;
    }

    /**
     * Lets the firmware stream parser report progress; each value arrives in onProgressUpdate.
     */
    public void pushProgress(int progressPercent) {
        this.publishProgress(progressPercent);
    }

    /**
     * Reads the stream line by line; crlf holds the boundary token. Lines between --boundary
     * markers are buffered, and at each marker the buffered part is scanned as key=value lines.
     * Status=DownloadFail or Fail returns null, DownloadOK pushes 100, and a Progress line under
     * DownloadAck pushes its number. The buffered lines are joined with newlines and returned at
     * --boundary-- or at the end of the stream.
     */
    public String readUpdateFirmwareMultipartResponse(InputStream inputStream, String crlf) throws IOException {
        ArrayList<String> lines = new ArrayList<String>();
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String status = "";
        while ((line = br.readLine()) != null) {
            if (line.equals("--" + crlf + "--")) {
                break;
            }
            if (line.equals("--" + crlf)) {
                Iterator<String> itr = lines.iterator();
                while (itr.hasNext()) {
                    String tmpResponse = itr.next();
                    // The key is the text before the first '=' and the value is everything after
                    // it. For example, Progress=45% gives key Progress and value 45%. A line
                    // without '=', or with nothing after it, is skipped.
                    String[] tmpResponseSplit = tmpResponse.split("=");
                    String stripped;
                    if (tmpResponseSplit.length > 1) {
                        stripped = tmpResponseSplit[0].trim();
                        if (tmpResponse.length() > stripped.length() + 1) {
                            String value = tmpResponse.substring(stripped.length() + 1).trim();
                            // status carries over from line to line within a part, so a Progress
                            // line only reports when a Status=DownloadAck line comes earlier in
                            // the same part.
                            if ("Status".equals(stripped)) {
                                status = value;
                            }
                            if ("DownloadFail".equals(status) || "Fail".equals(status)) {
                                return null;
                            }
                            if ("End".equals(status)) {
                                break;
                            }
                            if ("DownloadOK".equals(status)) {
                                this.pushProgress(100);
                            } else if ("DownloadAck".equals(status) && "Progress".equals(stripped)) {
                                // For example, 45% becomes 45; a value that is not a number is
                                // logged and no progress is sent.
                                stripped = value.replace("%", "");
                                try {
                                    this.pushProgress(Integer.parseInt(stripped));
                                } catch (NumberFormatException ex) {
                                    CCAndroidLog.d(this.context, TAG, "Failed to parse int from " + stripped);
                                }
                            }
                        }
                    }
                }
                // a new part starts with a fresh status unless the camera reported the end
                if (!"End".equals(status)) {
                    lines.clear();
                    status = "";
                }
            } else {
                lines.add(line);
            }
        }
        // If no lines are buffered the result is an empty string rather than null, so uploadFile
        // keeps its SUCCESS code.
        StringBuilder builder = new StringBuilder();
        Iterator<String> itr = lines.iterator();
        while (itr.hasNext()) {
            builder.append(itr.next() + "\n");
        }
        return builder.toString();
    }
}
