/*
 * Runs one HTTP request against an upgrade item for a single step of a firmware or SDK upgrade,
 * and reports the parsed result to a listener. Constructing a task maps the item's state to a
 * connection type, URL and HTTP method, then queues the task at once on a shared thread pool.
 * doWork builds the request and adds token headers when the item asks for them. It retries with a
 * Digest header after a 401, maps the HTTP status to a ResponseCode and, for a 200 with a body,
 * parses that body into a typed info object chosen by connection type. onPostExecute switches on
 * the same connection type to cast that info back and pick the listener callback, so the two
 * switches and the info subclasses must stay in step.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.item;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterItemState;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterOperation_Task_Type;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCLog;
import com.fenvotor.android.utilities.CCUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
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
import cz.msebera.android.httpclient.util.EntityUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Each instance handles exactly one request. The state, item, listener and task type are fixed at
 * construction and are read again by both doWork and the result handlers.
 */
public class UpgradeCenterItemTask extends CCDataTask{

    /**
     * Returned by getLogTag, so the base class logs this task under this tag.
     */
    public static final String TAG = "UpgradeCenterItemTask_Camera";

    //Connection Types
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS";
    /**
     * These strings are the keys for both dispatch switches, and the UpgradeCenterItemTaskInfo
     * constructor picks one per state. They work as case labels even though they are instance
     * fields, because each is a final String set from a literal and so is a constant variable.
     */
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY";

    /**
     * Each SDK connection type has its own body parser in doWork and its own result handler in
     * onPostExecute, except that both start types share one handler.
     */
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL";
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY";

    /**
     * doWork parses this type's body like the two start types, but onPostExecute has no case for
     * it. A successful call of this type therefore reaches no listener callback; only a failed
     * call is reported.
     */
    public final String UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPGRADE_FAILURE_START_SDK = "UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPGRADE_FAILURE_START_SDK";

    //Listener
    static public interface UpgradeCenterItemTaskListener{
        //Firmware
        void onUpgradeTaskSuccess_IPAddress(UpgradeCenterItemTask task, UpgradeCenterItem upgradeItem, String ipAddress);
        /**
         * sdkStarted and serialNumber come from the same VersionCheck info. For a FIRMWARE task
         * sdkStarted is always false; for any other task serialNumber is always null.
         */
        void onUpgradeTaskSuccess_Obtain_Version(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type taskType, UpgradeCenterItem upgradeItem, String version, boolean sdkStarted, String serialNumber);
        /**
         * success is true when the reboot-wait body parsed as succeeded, and false when the HTTP
         * call itself failed. A body that parsed as not succeeded arrives as onUpgradeTaskFailure
         * instead.
         */
        void onUpgradeTaskSuccess_Reboot_Wait_For_Success(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type taskType, UpgradeCenterItem upgradeItem, boolean success);
        void onUpgradeTaskSuccess_RebootToInstall(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type taskType, UpgradeCenterItem upgradeItem);
        /**
         * Despite the parameter name the value is a boolean. It is the item's install verdict for
         * a 200 reply, or true when the install request failed at the HTTP level.
         */
        void onUpgradeTaskSuccess_Install_Progress_Update(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type taskType, UpgradeCenterItem upgradeItem, boolean percentComplete);
        /**
         * version is null when the verify request failed, because failures of the two verify types
         * are routed here rather than to onUpgradeTaskFailure.
         */
        void onUpgradeTaskSuccess_Verify_Device(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type taskType, UpgradeCenterItem upgradeItem, String version);

        //SDK
        void onStopSDKSuccess(UpgradeCenterItemTask task, UpgradeCenterItem upgradeItem);
        void onPreStartSDKSuccess(UpgradeCenterItemTask task, UpgradeCenterItem upgradeItem);
        void onStartSDKSuccess(UpgradeCenterItemTask task, UpgradeCenterItem upgradeItem);
        /**
         * Called when a start request returned 200 but the item reported the SDK as not started.
         * HTTP failures of a start request go to onUpgradeTaskFailure instead.
         */
        void onStartSDKFailure(UpgradeCenterItemTask task, UpgradeCenterItem upgradeItem);
        /**
         * sdkStarted is the item's sdkStarted parse of the START_NEW_CHECK body. Version and
         * serial number are not passed on for this step.
         */
        void onStartNewCheckSuccess(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type taskType, UpgradeCenterItem upgradeItem, boolean sdkStarted);

        //General
        void onUpgradeTaskFailure(UpgradeCenterItemTask task, UpgradeCenterItem upgradeItem, ResponseCode responseCode);
    }

    //State
    public UpgradeCenterItemState state = null;
    /**
     * Supplies the URL, method, credentials, auth flag and all body parsing. It must not be null,
     * since the info constructor dereferences it before this field is even set.
     */
    public UpgradeCenterItem upgradeItem = null;
    /**
     * Must be set before any result arrives, because every handler calls it without a null check.
     */
    public UpgradeCenterItemTaskListener listener = null;
    /**
     * Chooses firmware or SDK parsing in onVersionCheckSuccess and is passed through to most
     * callbacks.
     */
    public UpgradeCenterOperation_Task_Type taskType = null;

    /**
     * A snapshot of what to send, computed once from the state at construction. getRequestUrl,
     * getRequestMethod, doWork and both dispatch switches all read from it.
     */
    public class UpgradeCenterItemTaskInfo{
        /**
         * Null for any state without a case in the constructor switch.
         */
        public String connectionType = null;
        /**
         * Compared case-sensitively in doWork. Only POST and PUT are recognised; every other value
         * is sent as a GET.
         */
        public String connectionMethod = null;
        /**
         * A null URL makes doWork return null, which onPostExecute reports as a failure with a
         * null response code.
         */
        public String connectionUrl = null;

        public UpgradeCenterItemTaskInfo(UpgradeCenterItem upgradeItem, UpgradeCenterItemState state){
            // Maps each upgrade state to its connection type one to one. Adding a state needs a
            // case here, in doWork's parser switch and in onPostExecute's dispatch switch, or its
            // results will not be handled.
            switch (state){
                case UpgradeCenterItemState_OBTAIN_IP_ADDRESS:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS;
                    break;
                case UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK;
                    break;
                case UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY;
                    break;
                case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL;
                    break;
                case UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL;
                    break;
                case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS;
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_CHECK:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK;
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD;
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD;
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK;
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW;
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP;
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_INSTALL:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL;
                    break;
                case UpgradeCenterItemState_UPLOAD_SDK_VERIFY:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY;
                    break;
                case UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK:
                    this.connectionType = UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPGRADE_FAILURE_START_SDK;
                    break;
                default:
                    this.connectionType = null;
                    break;
            }
            // Only the URL and method are delegated to the item; the type comes from the switch
            // above.
            this.connectionUrl = upgradeItem.obtainCommandFor(state);
            this.connectionMethod = upgradeItem.obtainHTTPMethodFor(state);

            // Logs the three values immediately, nulls included, so each task's request shows in
            // the upgrade-center log at creation time.
            info();
        }

        /**
         * Writes the three values to the upgrade-center log channel, framed by separator lines and
         * blank lines.
         */
        private void info(){
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "\n");
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "\n");
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "-------------UpgradeCenterItemTaskInfo----------------\n");
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "Connection Type: "+ connectionType + "\n");
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "Connection URL: "+ connectionUrl + "\n");
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "Connection Method: "+ connectionMethod + "\n");
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "-------------UpgradeCenterItemTaskInfo----------------\n");
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "\n");
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "\n");
        }
    }

    /**
     * Built in the constructor before the task is queued, and not reassigned afterwards.
     */
    public UpgradeCenterItemTaskInfo info = null;

    /////////////////////////////////////////////////////////////////////
    // Executor Settings
    /////////////////////////////////////////////////////////////////////

    //Uses a thread pool executor to allow parallel execution
    public static UpgradeTaskThreadPoolExecutor executor = UpgradeTaskThreadPoolExecutor.newFixedThreadPool(1000);

    public static int MAX_QUABLE_TASK_COUNT = 1000;
    /**
     * A thin subclass that fixes the thread factory and the rejection handler, so callers only
     * choose sizes and a queue.
     */
    public static class UpgradeTaskThreadPoolExecutor extends ThreadPoolExecutor {

        /**
         * AbortPolicy throws RejectedExecutionException when a task cannot be accepted. With the
         * unbounded queue from newFixedThreadPool, that happens only after shutdown.
         */
        public static final RejectedExecutionHandler defaultHandler = new AbortPolicy();

        public UpgradeTaskThreadPoolExecutor(int poolSize, int maxPoolSize, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(poolSize, maxPoolSize, keepAlive, unit, workQueue, Executors.defaultThreadFactory(), defaultHandler);
        }

        /**
         * Core and maximum size are equal, so the pool never grows past numThreads. With 1000
         * requested, up to 1000 requests run at once and any more wait in the unbounded
         * LinkedBlockingQueue. The zero keep-alive has no effect, because core threads do not time
         * out by default.
         */
        public static UpgradeTaskThreadPoolExecutor newFixedThreadPool(int numThreads) {
            return new UpgradeTaskThreadPoolExecutor(numThreads, numThreads, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Constructor
    /////////////////////////////////////////////////////////////////////
    public UpgradeCenterItemTask(UpgradeCenterItem upgradeItem, UpgradeCenterItemState upgradeState, UpgradeCenterItemTaskListener listener, UpgradeCenterOperation_Task_Type taskType) {
        super(0);

        // Built from the arguments, not the fields, so it does not depend on the assignments
        // below.
        this.info = new UpgradeCenterItemTaskInfo(upgradeItem, upgradeState);

        // set data
        this.upgradeItem = upgradeItem;
        this.state = upgradeState;
        this.listener = listener;
        // All fields are assigned before the task is handed to the executor on the next line. The
        // queued work reads state, upgradeItem and taskType from another thread, so queuing
        // earlier could let it see nulls.
        this.taskType = taskType;

        // execute asynchronously on the upgrade executor (allows parallel execution)
        executeOnExecutor(UpgradeCenterItemTask.executor, (Void[]) null);
    }
    /////////////////////////////////////////////////////////////////////
    // Overridden Methods
    /////////////////////////////////////////////////////////////////////
    //region Overridden Methods
    @Override
    public String getRequestUrl() {
        // Comes from the info snapshot, so it stays the same for the life of the task even if the
        // item's commands change.
        return this.info.connectionUrl;
    }

    @Override
    public String getRequestMethod() {
        return this.info.connectionMethod;
    }


    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public boolean requiresAuth() {
        // Decided per state, so the same item can need the token headers for some steps and not
        // for others. doWork checks this before adding them.
        return (this.upgradeItem.requiresAccessAuthorization(this.state));
    }

    @Override
    public boolean isSecureRequired() {
        return false;
    }

    @Override
    public Integer getReadTimeout() {
        // Ten seconds, reported to the base class. The HTTP clients in doWork use their own
        // five-second limits.
        return 10000;
    }

    @Override
    public DataResponse createDataResponse() {
        // Must be the nested response type, because onPostExecute casts the result to it.
        return new UpgradeCenterItemTaskResponse();
    }

    @Override
    public DataResponse doInBackground(Void... params) {
        // Only delegates, so performWork can also be called directly to run the request on the
        // caller's thread.
        return performWork();
    }

    @Override
    public void onPostExecute(Object result) {
        // The cast holds for both kinds of value doWork returns: a nested response or null.
        final UpgradeCenterItemTaskResponse response = (UpgradeCenterItemTaskResponse) result;

        // check if the call was not canceled
        if (!isCancelled()) {
            // check if the call was successful
            if (response != null && response.isSuccess()) {

                // Must mirror the connection-type switch in doWork. Each case here casts getInfo()
                // to the info subclass that doWork stored for the same type, so pairing a type
                // with a different handler would fail the cast.
                switch (info.connectionType){
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS:
                        onIPSuccess(response, info.connectionType);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
                        onVersionCheckSuccess(response, info.connectionType);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                        onFirmwareRebootWaitSuccess(response, info.connectionType);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL:
                        onInstallSuccess(response);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL:
                        onRebootToInstallSuccess(response);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD:
                        onStopSDKSuccess(response);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
                        onPreStartSDKSuccess(response);
                        break;
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD:
                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW:
                        onStartSDKSuccess(response);
                        break;
                    default:
                        break;
                }

            }
            // otherwise call failed
            else {
                // A null response means doWork returned null because the URL was null, and the
                // listener then receives a null code.
                ResponseCode responseCode;
                if (response != null) {
                    responseCode = response.getResponseCode();
                } else {
                    responseCode = null;
                }
                // Failures are routed by type, because the verify, install and reboot-wait steps
                // report failures through their progress callbacks.
                onUpgradeTaskFailure(info.connectionType, responseCode);
            }
        }
    }
    //endregion
    /////////////////////////////////////////////////////////////////////
    // Utility Methods
    /////////////////////////////////////////////////////////////////////
    //region Utility Methods
    public UpgradeCenterItemTaskResponse performWork() {
        return doWork();
    }

    /**
     * Returns null only when the URL is null. Otherwise it returns a response whose code is always
     * set: NETWORK_FAILURE when offline, BAD_REQUEST on an I/O error, or a code derived from the
     * HTTP status. Info is set only for a 200 with a non-null body.
     */
    private UpgradeCenterItemTaskResponse doWork() {
        if(this.info.connectionUrl == null){
            return null;
        }
        UpgradeCenterItemTaskResponse taskResponse = new UpgradeCenterItemTaskResponse();

        // The model's context serves both the connectivity check here and the identity lookups
        // further down.
        Context context = Model.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network, or one that is not yet connected, the request is skipped and the
        // result is NETWORK_FAILURE.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if(isConnected){
            // The same builder configures both clients, so the connect, connection-request and
            // socket waits are each capped at five seconds.
            RequestConfig.Builder requestBuilder = RequestConfig.custom().setConnectTimeout(5000).setConnectionRequestTimeout(5000).setSocketTimeout(5000);
            HttpClientBuilder builder = HttpClientBuilder.create();
            builder.setDefaultRequestConfig(requestBuilder.build());

            // This client has no credentials provider; it is used only to resend the request after
            // a Digest header is added.
            CloseableHttpClient client = builder.build();
            BasicHttpContext httpContext = new BasicHttpContext();

            // Method names are matched exactly. "POST" and "PUT" get their own request types, and
            // anything else, such as "DELETE" or "post", is sent as a GET to the same URL.
            HttpRequestBase requestBase = null;
            // create the base HTTP request based on method
            switch (this.info.connectionMethod) {
                case "POST":
                    requestBase = new HttpPost(this.info.connectionUrl);
                    break;

                case "PUT":
                    requestBase = new HttpPut(this.info.connectionUrl);
                    break;

                default:
                    // by default we create a GET request
                    requestBase = new HttpGet(this.info.connectionUrl);
                    break;
            }

            // if authentication is required perform the required authorization
            if (this.requiresAuth()) {
                // obtain the access token and device id from the identity manager (to pass)
                String accessToken = IdentityManager.getAccessToken(Model.getInstance().getContext());
                // The token is sent as the raw Authorization value, with no scheme prefix added
                // here. Both headers are added before the item's own configuration hook runs, so
                // that hook sees them.
                String deviceId = IdentityManager.getDeviceId(Model.getInstance().getContext());

                // add the authorization header
                requestBase.addHeader("Authorization", accessToken);
                requestBase.addHeader("X-Device-ID", deviceId);
            }

            // check with the upgrade item to perform any special configuration
            this.upgradeItem.onConfigureRequestForTask(requestBase, this.state);

            //Digest
            String username = upgradeItem.username();
            // The username and password come from the item and feed both the credentials provider
            // and the manual Digest retry below.
            String password = upgradeItem.password();

            // initialize the client
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // Registered for AuthScope.ANY, so the client may answer a challenge from any host or
            // realm with these credentials.
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
            credentialsProvider.setCredentials(AuthScope.ANY, credentials);

            RequestConfig config = requestBuilder.build();
            // This client makes the first attempt and can answer a challenge itself through the
            // provider. A 401 that still comes back triggers the manual Digest retry below.
            CloseableHttpClient basicClient = HttpClientBuilder
                    .create()
                    .setDefaultRequestConfig(config)
                    .setDefaultCredentialsProvider(credentialsProvider)
                    .build();

            // declare our response objects
            HttpResponse response;

            // Both clients are closed in the finally block, whichever path is taken.
            try {
                // execute the HttpRequest
                response = basicClient.execute(requestBase);

                // check if we need to perform Digest Authentication
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    // Without a WWW-Authenticate header the 401 is kept as the response, and it is
                    // later mapped to AUTH_FAILURE.
                    Header authHeader = response.getFirstHeader(AUTH.WWW_AUTH);

                    if (authHeader != null) {
                        // The scheme reads the challenge and then signs this request. If either
                        // step throws, the error is printed and the request is still resent,
                        // without the added header.
                        DigestScheme digestScheme = new DigestScheme();
                        try {
                            digestScheme.processChallenge(authHeader);
                        } catch (MalformedChallengeException e1) {
                            e1.printStackTrace();
                        }
                        UsernamePasswordCredentials creads = new UsernamePasswordCredentials(username, password);

                        try {
                            requestBase.addHeader(digestScheme.authenticate(creads, requestBase, httpContext));
                        } catch (AuthenticationException e) {
                            e.printStackTrace();
                        }
                        // The first response's body is drained before the resend so that its
                        // connection can be released.
                        EntityUtils.consumeQuietly(response.getEntity());
                        try {
                            // If the resend throws, response still holds the earlier 401, and
                            // processing continues with it.
                            response = client.execute(requestBase);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // continue with processing using the digest authenticated response
                int statusCode = response.getStatusLine().getStatusCode();
                String responseBody = null;
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    try {
                        // If reading fails, the body stays null, and that turns even a 200 into
                        // FAILURE below.
                        responseBody = CCUtils.INSTANCE.createResponseBodyFromInputStream(entity.getContent());
                    }
                    catch (Exception ex) {
                        // print the exception stack trace (error reading content)
                        ex.printStackTrace();
                    }
                }

                // determine what code to send based on the status
                ResponseCode responseCode = ResponseCode.REFRESH_FAILURE;
                // Worked cases: a 200 with a body gives SUCCESS, and a 200 without one gives
                // FAILURE. A 400 gives BAD_REQUEST, and a 401 or 490 gives AUTH_FAILURE. Anything
                // else, such as 404 or 500, keeps the default REFRESH_FAILURE.
                switch (statusCode) {
                    case HttpStatus.SC_OK: // SUCCESS
                        try {
                            // This local info shadows the field of the same name, which is why the
                            // switch below reads this.info.
                            UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo info = null;

                            // parse the response as JSON data
                            if (responseBody != null) {
                                // process the response based on request type
                                switch (this.info.connectionType){
                                    // Most parsers catch their own errors and may return null. The
                                    // outcome is still SUCCESS, so a 200 can carry a null info.
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_IP_ADDRESS:
                                        info = onIPSuccess(responseBody);
                                        break;
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK:
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY:
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK:
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY:
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
                                        // Unlike the other parsers, onVersionCheckSuccess has no
                                        // try of its own. An exception from the item's parsing
                                        // escapes to the catch below and marks the whole response
                                        // as FAILURE.
                                        info = onVersionCheckSuccess(responseBody, taskType);
                                        break;
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                                        info = onFirmwareRebootWaitSuccess(responseBody);
                                        break;
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL:
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL:
                                        info = onInstallSuccess(responseBody);
                                        break;
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL:
                                        info = onRebootToInstallSuccess(responseBody);
                                        break;
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_STOP_OLD:
                                        info = onStopSDKSuccess(responseBody);
                                        break;
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
                                        info = onPreStartSDKSuccess(responseBody);
                                        break;
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_OLD:
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW:
                                    case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPGRADE_FAILURE_START_SDK:
                                        // All three start types share one parser, and each
                                        // produces a StartSDK info.
                                        info = onStartSDKSuccess(responseBody);
                                        break;
                                    default:
                                        break;
                                }

                                // set response info
                                taskResponse.setInfo(info);

                                // declare this a success
                                responseCode = ResponseCode.SUCCESS;
                            }

                            // otherwise this is a failure
                            else {
                                // declare this a failure
                                responseCode = ResponseCode.FAILURE;
                            }
                        } catch (Exception ex) {
                            // declare this as a failure
                            responseCode = ResponseCode.FAILURE;
                        }
                        break;

                    case HttpStatus.SC_BAD_REQUEST: // BAD_REQUEST
                        responseCode = ResponseCode.BAD_REQUEST;
                        break;

                    case HttpStatus.SC_UNAUTHORIZED: // UNAUTHORIZED
                    // A status of 490 is treated the same as 401.
                    case 490: // NOT_AUTHORIZED
                        responseCode = ResponseCode.AUTH_FAILURE;
                        break;

                    default: // all other errors
                        break;
                }

                // set the response code
                taskResponse.setResponseCode(responseCode);

            } catch (IOException e1) {
                // a request that could not be executed is reported as a bad request
                taskResponse.setResponseCode(ResponseCode.BAD_REQUEST);
            } finally {
                // Each close has its own try, so a failure closing one client does not stop the
                // other from closing.
                try {
                    basicClient.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{
            //Not Connected
            taskResponse.setResponseCode(ResponseCode.NETWORK_FAILURE);
        }
        return taskResponse;
    }
    //endregion
    //////////////////////  Firmware ///////////////////////////////
    private UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo onFirmwareRebootWaitSuccess(String responseBody){
        // Returns null if the item's check throws. A false verdict still produces an info object.
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_FirmwareRebootWait info = null;
        try {
            boolean success = this.upgradeItem.onFirmwareRebootWaitSuccess(responseBody, taskType);
            info = new UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_FirmwareRebootWait(success);
        } catch (Exception ex){
            CCAndroidLog.DEBUG_LOG(ex.getMessage());
        }
        return info;
    }

    /**
     * Only a body judged as succeeded reaches the reboot-wait callback, with true. A false verdict
     * goes to onUpgradeTaskFailure with FAILURE, whereas an HTTP failure of this step delivers the
     * reboot-wait callback with false.
     */
    private void onFirmwareRebootWaitSuccess(UpgradeCenterItemTaskResponse taskResponse, String type){
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_FirmwareRebootWait firmwareRebootWait_info = (UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_FirmwareRebootWait) taskResponse.getInfo();

        boolean success = firmwareRebootWait_info.rebootWaitSucceeded;
        if(success){
            switch (type){
                case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                    this.listener.onUpgradeTaskSuccess_Reboot_Wait_For_Success(this, taskType, this.upgradeItem, true);
                    break;
            }
        } else {
            this.listener.onUpgradeTaskFailure(this, this.upgradeItem, ResponseCode.FAILURE);
        }
    }

    /**
     * Expects a JSON object with a localIpAddress string. A missing key or malformed JSON is
     * logged and yields null.
     */
    private UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo onIPSuccess(String responseBody) {
        String ipAddress = null;
        try {
            JSONObject info = CCUtils.INSTANCE.createJSONFromString(responseBody);
            ipAddress = info.getString("localIpAddress");
            UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_IPAddress address_info = new UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_IPAddress(ipAddress);
            return address_info;
        } catch (Exception ex) {
            CCAndroidLog.DEBUG_LOG(ex.getMessage());
        }
        return null;
    }

    /**
     * A null info, from a body without the address, becomes onUpgradeTaskFailure with FAILURE
     * instead of an address callback.
     */
    private void onIPSuccess(UpgradeCenterItemTaskResponse taskResponse, String type){
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_IPAddress ipAddress_info = (UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_IPAddress) taskResponse.getInfo();
        switch (type){
            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                listener.onUpgradeTaskSuccess_Reboot_Wait_For_Success(this, taskType, this.upgradeItem, true);
                break;
            default:
                if (ipAddress_info == null) {
                    listener.onUpgradeTaskFailure(this, this.upgradeItem, ResponseCode.FAILURE);
                    break;
                }
                listener.onUpgradeTaskSuccess_IPAddress(this, this.upgradeItem, ipAddress_info.ipAddress);
                break;
        }
    }

    /**
     * The item's install parse decides the installed flag. An exception is logged and leaves the
     * info null.
     */
    private UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo onInstallSuccess(String responseBody) {
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_Install info = null;
        try {
            boolean version = this.upgradeItem.onInstallSuccess(responseBody, taskType);
            info = new UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_Install(version);
        } catch (Exception ex){
            CCAndroidLog.DEBUG_LOG(ex.getMessage());
        }
        return info;
    }

    /**
     * Forwards installed as the listener's progress flag, without checking its value here.
     */
    private void onInstallSuccess(UpgradeCenterItemTaskResponse taskResponse){
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_Install install_info = (UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_Install) taskResponse.getInfo();
        listener.onUpgradeTaskSuccess_Install_Progress_Update(this, taskType, this.upgradeItem, install_info.installed);
    }

    /**
     * Uses the same item check as a full SDK start, sdkStartSuccess, to decide the prepared flag.
     */
    private UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_PreStartSDK onPreStartSDKSuccess(String responseBody){
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_PreStartSDK info = null;
        try {
            boolean version = this.upgradeItem.sdkStartSuccess(responseBody);
            info = new UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_PreStartSDK(version);
        } catch (Exception ex){
            CCAndroidLog.DEBUG_LOG(ex.getMessage());
        }
        return info;
    }

    /**
     * A prepared value of false is reported as a generic FAILURE; true moves on to
     * onPreStartSDKSuccess.
     */
    private void onPreStartSDKSuccess(UpgradeCenterItemTaskResponse taskResponse){
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_PreStartSDK preStart_info = (UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_PreStartSDK) taskResponse.getInfo();
        if(preStart_info.prepared){
            listener.onPreStartSDKSuccess(this, this.upgradeItem);
        } else {
            listener.onUpgradeTaskFailure(this, this.upgradeItem, ResponseCode.FAILURE);
        }
    }

    /**
     * Only a body whose ResponseStatus.statusString is exactly "OK" yields an info. Any other
     * status, such as "Busy", a missing field or malformed JSON leaves it null.
     */
    private UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_Reboot onRebootToInstallSuccess(String responseBody) {
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_Reboot info = null;
        try {
            JSONObject responseStatus = CCUtils.INSTANCE.createJSONFromString(responseBody);
            String statusString = responseStatus.getJSONObject("ResponseStatus").getString("statusString");
            if(statusString != null && statusString.equals("OK")){
                info = new UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_Reboot(true);
            }
        } catch (Exception ex){
            CCAndroidLog.DEBUG_LOG(ex.getMessage());
        }
        return info;
    }

    private void onRebootToInstallSuccess(UpgradeCenterItemTaskResponse taskResponse){
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_Reboot reboot_info = (UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_Reboot) taskResponse.getInfo();
        // no info is set when the device did not answer with an OK status
        if(reboot_info != null && reboot_info.rebooted){
            listener.onUpgradeTaskSuccess_RebootToInstall(this, taskType, this.upgradeItem);
        } else {
            listener.onUpgradeTaskFailure(this, this.upgradeItem, ResponseCode.FAILURE);
        }
    }

    /**
     * Shared by the old, new and post-failure start types; the item's sdkStartSuccess decides the
     * started flag.
     */
    private UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StartSDK onStartSDKSuccess(String responseBody) {
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StartSDK info = null;
        try {
            boolean version = this.upgradeItem.sdkStartSuccess(responseBody);
            info = new UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StartSDK(version);
        } catch (Exception ex){
            CCAndroidLog.DEBUG_LOG(ex.getMessage());
        }
        return info;
    }

    /**
     * Unlike the stop and pre-start handlers, a not-started result goes to the dedicated
     * onStartSDKFailure callback rather than onUpgradeTaskFailure.
     */
    private void onStartSDKSuccess(UpgradeCenterItemTaskResponse taskResponse){
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StartSDK startSDK_info = (UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StartSDK) taskResponse.getInfo();
        if(startSDK_info.started){
            listener.onStartSDKSuccess(this, this.upgradeItem);
        } else {
            listener.onStartSDKFailure(this, this.upgradeItem);
        }
    }

    /**
     * The item's sdkStopSuccess decides the stopped flag. An exception is logged and leaves the
     * info null.
     */
    private UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StopSDK onStopSDKSuccess(String responseBody) {
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StopSDK info = null;
        try {
            boolean version = this.upgradeItem.sdkStopSuccess(responseBody);
            info = new UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StopSDK(version);
        } catch (Exception ex){
            CCAndroidLog.DEBUG_LOG(ex.getMessage());
        }
        return info;
    }

    /**
     * A stopped value of false is reported as a generic FAILURE, not as an SDK-specific callback.
     */
    private void onStopSDKSuccess(UpgradeCenterItemTaskResponse taskResponse){
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StopSDK stopSDK_info = (UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_StopSDK) taskResponse.getInfo();
        if(stopSDK_info.stopped){
            listener.onStopSDKSuccess(this, this.upgradeItem);
        } else {
            listener.onUpgradeTaskFailure(this, this.upgradeItem, ResponseCode.FAILURE);
        }
    }

    /**
     * Called only from onPostExecute's failure branch. Verify types get the verify callback with a
     * null version, install types get the progress callback with true, and reboot-wait gets its
     * callback with false. Every other type passes responseCode through, which is null when doWork
     * returned null.
     */
    private void onUpgradeTaskFailure(String type, ResponseCode responseCode){
        switch (type) {
            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_VERIFY:
            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_VERIFY:
                listener.onUpgradeTaskSuccess_Verify_Device(this, taskType, this.upgradeItem, null);
                break;
            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_INSTALL:
            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_INSTALL:
                listener.onUpgradeTaskSuccess_Install_Progress_Update(this, taskType, this.upgradeItem, true);
                break;
            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_REBOOT_WAIT_FOR_SUCCESS:
                listener.onUpgradeTaskSuccess_Reboot_Wait_For_Success(this, taskType, this.upgradeItem, false);
                break;
            default:
                listener.onUpgradeTaskFailure(this, this.upgradeItem, responseCode);
                break;
        }
    }

    /**
     * A FIRMWARE task reads the firmware version and serial number from the body; any other task
     * type reads the SDK version and started flag. The unread fields keep null or false, so an SDK
     * check, for example, yields serialNumber null.
     */
    private UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_VersionCheck onVersionCheckSuccess(String responseBody, UpgradeCenterOperation_Task_Type task) {
        String version = null;
        boolean sdkStarted = false;
        String serialNumber = null;
        if(task == UpgradeCenterOperation_Task_Type.FIRMWARE){
            version = this.upgradeItem.firmwareVersion(responseBody);
            serialNumber = this.upgradeItem.serialNumber(responseBody);
        } else {
            version = this.upgradeItem.sdkVersion(responseBody);
            sdkStarted = this.upgradeItem.sdkStarted(responseBody);
        }
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_VersionCheck info = new UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_VersionCheck(version, sdkStarted, serialNumber);
        return info;
    }

    /**
     * The two check types deliver version, started flag and serial number. START_NEW_CHECK
     * delivers only the started flag, and the default case covers the two verify types, which
     * deliver the version.
     */
    private void onVersionCheckSuccess(UpgradeCenterItemTaskResponse taskResponse, String type) {
        UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_VersionCheck versionCheck_info = (UpgradeCenterItemTaskResponse.UpgradeCenterItemTaskResponseInfo_VersionCheck) taskResponse.getInfo();
        String version = versionCheck_info.version;
        boolean sdkStarted = versionCheck_info.sdkStarted;
        String serialNumber = versionCheck_info.serialNumber;

        switch (type){
            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_FIRMWARE_CHECK:
            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_CHECK:
                listener.onUpgradeTaskSuccess_Obtain_Version(this, taskType, this.upgradeItem, version, sdkStarted, serialNumber);
                break;
            case UPGRADE_CENTER_ITEM_CONNECTION_TYPE_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
                listener.onStartNewCheckSuccess(this, taskType, this.upgradeItem, sdkStarted);
                break;
            default:
                listener.onUpgradeTaskSuccess_Verify_Device(this, taskType, this.upgradeItem, version);
        }
    }

    //endregion
    /////////////////////////////////////////////////////////////////////
    // Response Data Object
    /////////////////////////////////////////////////////////////////////
    public static class UpgradeCenterItemTaskResponse extends DataResponse{

        /**
         * An empty base type, so doWork can store any step's result in one field. Readers must
         * cast it to the subclass that matches their connection type.
         */
        public static class UpgradeCenterItemTaskResponseInfo{

        }

        /**
         * Set only when the body contained the address key, so ipAddress is not null for objects
         * built from a parsed body.
         */
        public static class UpgradeCenterItemTaskResponseInfo_IPAddress extends UpgradeCenterItemTaskResponseInfo{
            public String ipAddress = null;
            public UpgradeCenterItemTaskResponseInfo_IPAddress(String ipAddress){
                this.ipAddress = ipAddress;
            }
        }

        /**
         * Holds the item's verdict on the reboot-wait body.
         */
        public static class UpgradeCenterItemTaskResponseInfo_FirmwareRebootWait extends UpgradeCenterItemTaskResponseInfo{
            public boolean rebootWaitSucceeded = false;
            public UpgradeCenterItemTaskResponseInfo_FirmwareRebootWait(boolean rebootWaitSucceeded){
                this.rebootWaitSucceeded = rebootWaitSucceeded;
            }
        }

        /**
         * version may be null. sdkStarted is filled only for non-firmware tasks and serialNumber
         * only for firmware tasks.
         */
        public static class UpgradeCenterItemTaskResponseInfo_VersionCheck extends UpgradeCenterItemTaskResponseInfo{
            public String version;
            public boolean sdkStarted = false;
            public String serialNumber = null;

            public UpgradeCenterItemTaskResponseInfo_VersionCheck(String version, boolean sdkStarted, String serialNumber){
                this.version = version;
                this.sdkStarted = sdkStarted;
                this.serialNumber = serialNumber;
            }
        }

        /**
         * Only ever built with true, because onRebootToInstallSuccess returns null for any other
         * status.
         */
        public static class UpgradeCenterItemTaskResponseInfo_Reboot extends UpgradeCenterItemTaskResponseInfo{
            public boolean rebooted = false;
            public UpgradeCenterItemTaskResponseInfo_Reboot(boolean rebooted) {this.rebooted = rebooted;};
        }

        /**
         * installed is the item's install verdict, passed on as the progress flag.
         */
        public static class UpgradeCenterItemTaskResponseInfo_Install extends UpgradeCenterItemTaskResponseInfo{
            public boolean installed = false;
            public UpgradeCenterItemTaskResponseInfo_Install(boolean installed){this.installed = installed;}
        }

        /**
         * stopped is the item's sdkStopSuccess verdict on the stop body.
         */
        public static class UpgradeCenterItemTaskResponseInfo_StopSDK extends UpgradeCenterItemTaskResponseInfo{
            public boolean stopped = false;

            public UpgradeCenterItemTaskResponseInfo_StopSDK(boolean stopped){
                this.stopped = stopped;
            }
        }

        /**
         * prepared is the item's sdkStartSuccess verdict on the pre-start body.
         */
        public static class UpgradeCenterItemTaskResponseInfo_PreStartSDK extends UpgradeCenterItemTaskResponseInfo{
            public boolean prepared = false;

            public UpgradeCenterItemTaskResponseInfo_PreStartSDK(boolean prepared){
                this.prepared = prepared;
            }
        }

        /**
         * started is the item's sdkStartSuccess verdict on the start body.
         */
        public static class UpgradeCenterItemTaskResponseInfo_StartSDK extends UpgradeCenterItemTaskResponseInfo{
            public boolean started = false;

            public UpgradeCenterItemTaskResponseInfo_StartSDK(boolean started){
                this.started = started;
            }
        }

        /**
         * Null until doWork's 200 branch calls setInfo, and it may stay null if the parser failed.
         */
        public UpgradeCenterItemTaskResponseInfo info = null;
        public UpgradeCenterItemTaskResponseInfo getInfo(){
            return this.info;
        }

        public void setInfo(UpgradeCenterItemTaskResponseInfo info){
            this.info = info;
        }

    }
}
