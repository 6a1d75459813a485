package com.fenvotor.android.Managers.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.fenvotor.android.Managers.Image.CCImageDownloadManager;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.utilities.CCException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.auth.AuthScope;
import cz.msebera.android.httpclient.auth.AuthenticationException;
import cz.msebera.android.httpclient.auth.MalformedChallengeException;
import cz.msebera.android.httpclient.auth.UsernamePasswordCredentials;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.auth.DigestScheme;
import cz.msebera.android.httpclient.impl.client.BasicCredentialsProvider;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * This class manages the snapshots that need to be taken as well as the download of images either from the
 * picasso cache or from the server at a refresh interval.
 */
public class CameraSnapshotManager implements Model.RefreshListener {
    public static String TAG = CameraSnapshotManager.class.getSimpleName();

    public static final String CAMERA_SNAPSHOT_INFO_FIELD_NAME_HOST = "SNAPSHOT_SERVER_HOST";
    public static final String CAMERA_SNAPSHOT_INFO_FIELD_NAME_PORT = "SNAPSHOT_SERVER_PORT";
    public static final String CAMERA_SNAPSHOT_INFO_FIELD_NAME_PERIOD = "SNAPSHOT_SERVER_PERIOD_MS";

    // options must be created before the instance, as the constructor configures them.
    public static BitmapFactory.Options options = new BitmapFactory.Options();
    /**
     * The constructor registers with Model.getInstance(), so Model must be usable as soon as this
     * class is first loaded.
     */
    public static volatile CameraSnapshotManager sInstance = new CameraSnapshotManager();

    /**
     * Entity that holds data retrieved from the snapshot data
     */
    public static class CameraSnapShotInfo {
        /**
         * This stays 0 when the server response lacks the period field.
         */
        public long periodInMillis;
    }

    /**
     * CameraSnapshotTimer class.
     * An instance of this class is used to specify a particular asset that should be retrieved on a repeated time
     * interval. See start for a description of how it works. Its timer retrieves
     * this asset at regular intervals.  An instance of this object stays alive so long as it is in the CameraSnapshotManager
     * class hash map, and so long as the cancelReqeusted boolean is false.
     */
    public class CameraSnapshotTimer implements CCImageDownloadManager.CCPicassoCallback
    {
        /**
         * Cancel this image timer and remove it from the cache
         */
        private void cancel(){
            // The flag is set last and makes cancel run only once. Repeat calls from later ticks
            // or error runnables return immediately.
            if(!cancelReqeusted) {
                if (timer != null){
                    timer.cancel();
                    timer = null;
                }

                CCImageDownloadManager.getInstance().cancel(imageURL());

                //Remove this object from the map.
                timerHashMap.remove(snapshotId);

                // Cancelling the error runnable also removes it from errorRunnableHashMap.
                CameraSnapshotErrorRunnable errorRunnable = findErrorRunnable(getInstance(), this);
                if (errorRunnable != null) {
                    CameraSnapshotErrorRunnable.cancelErrorRunnable(errorRunnable);
                }
                if(snapshotImageTask != null){
                    snapshotImageTask.cancel(true);
                    snapshotImageTask = null;
                }
                cancelReqeusted = true;
            }
        }

        /**
         * Set the enabled flag, which governs when the timer will fire the next job.
         * @param enabled
         */
        private void setEnabled(boolean enabled){
            this.enabled = enabled;
        }

        /**
         * This is the timeout used to cancel out the repeated snapshot lookup if there is an error.
         * @return
         */
        @Override
        public long errorTimeout(){
            // This is in seconds, the same as ERROR_TIMOUT.
            return 5L;
        }

        /**
         * Return an image URL string given the current snapshot id string.
         *
         * @return A URL QUERY of the provided snapshot ID
         */
        public Uri imageURL(){
            Uri uri = null;
            String urlStringForSnapshotId = getInstance().urlStringForSnapshotId(this.snapshotId,this.cameraQuality,this.aURL);
            if(urlStringForSnapshotId != null){
                uri = Uri.parse(urlStringForSnapshotId);
            }
            return uri;
        }

        /**
         * Called when the call to synchronously download the snapshot returns.
         * @param bitmap
         */
        @Override
        public void onSuccess(Bitmap bitmap) {
            // A late success after cancel is ignored. Otherwise the timer is re-enabled and any
            // pending error deadline is dropped.
            if(!cancelReqeusted) {
                setEnabled(true);
                stopErrorTimerOf(getInstance(), this);
            }
        }

        /**
         * Called when the call to synchronously download the snapshot returns.
         * @param e
         * @param errorTimeoutInSeconds
         */
        @Override
        public void onError(Exception e,long errorTimeoutInSeconds) {
            // Status 500 or above removes the timer at once and tells the listeners. Any other
            // error starts the error deadline and re-enables the timer, so the next tick retries.
            if(e != null && exceptionIsA500(e)){
                removeOnError(getInstance(), this);
            }else{
                startErrorTimerOf(getInstance(),this,errorTimeoutInSeconds);
                setEnabled(true);
            }
        }

        private boolean exceptionIsA500(Exception e){
            boolean returnValue = false;
            if(e != null) {
                CCException.ResponseCodeResult responseCode = CCException.getResponseCode(e);
                // An exception with no response code counts as non-500 and goes down the retry
                // path.
                if(responseCode != null && responseCode.value >= 500){
                    returnValue = true;
                }
            }
            return returnValue;
        }


        /**
         * Set up the timer that periodically retrieves the snapshot from the backend.  On every tick it checks the
         * enabled flag, and only starts a new retrieval when no other retrieval is in progress.
         */
        public void start(){
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run()
                {
                    retrieveSnapshot(CameraSnapshotTimer.this);
                }
            };

            timer = new Timer();
            // The first tick comes one full period after start, then one every period. Timer
            // rejects a period of zero or less, and periodInMillis is 0 when the server omits the
            // period field, so without a period there is a single tick at once and no repeat.
            if (this.period_in_millis > 0) {
                timer.schedule(timerTask, this.period_in_millis, this.period_in_millis);
            } else {
                timer.schedule(timerTask, 0);
            }
        }
        public static void setTimerEnabled(CameraSnapshotTimer cameraSnapshotTimer, boolean enabled) {
            cameraSnapshotTimer.setEnabled(enabled);
        }
        /**
         * Every tick runs on the Timer's own thread. While enabled is false, ticks do nothing. It
         * is cleared here before the task starts and set again only by onSuccess or onError, so at
         * most one retrieval is in flight per timer.
         */
        private void performSnapshotRetrieval() {
            if(!cancelReqeusted) {
                if (this.enabled) {
                    if (this.aURL != null) {
                        this.setEnabled(false);
                        if (snapshotImageTask != null) {
                            snapshotImageTask.cancel(true);
                            snapshotImageTask = null;
                        }
                        Model.getInstance().getContext();
                        snapshotImageTask = new CameraSnapShotImageTask(this, this.aURL, this.username, this.password);
                    } else {
                        // With no URL there is no network call, and listeners get a null bitmap
                        // straight away. That notification also leaves the timer disabled.
                        notifySnapshotObtained(parent, this, null);
                    }
                }
            }else{
                // cancel is guarded by cancelReqeusted, so calling it on an already cancelled
                // timer does nothing.
                cancel();
            }
        }

        public static void cancelTimer(CameraSnapshotTimer cameraSnapshotTimer) {
            cameraSnapshotTimer.cancel();
        }
        public static void retrieveSnapshot(CameraSnapshotTimer cameraSnapshotTimer) {
            cameraSnapshotTimer.performSnapshotRetrieval();
        }
        public Timer timer = null;
        public CameraSnapShotImageTask snapshotImageTask = null;
        public volatile boolean enabled = true;
        public volatile boolean cancelReqeusted;
        public String snapshotId;
        public long period_in_millis;
        public CameraSnapshotManager parent;
        public String cameraQuality;
        public String username;
        public String password;
        public String aURL;
    }

    /**
     * Class CameraSnapShotInfoTask.
     * This class runs a network job to retrieve the information about where the snapshot should be retrieved from.
     * this info is then written into a snapshot info object.
     */
    public static class CameraSnapShotInfoTask extends CCDataTask {
        public static final String TAG = CameraSnapShotInfoTask.class.getSimpleName();
        public CameraSnapShotInfoTask(CameraModel cameraModel) {
            super(cameraModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));

            // Building the task starts it on the shared pool, so no separate execute call is
            // needed.
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
        @Override
        public DataResponse createDataResponse(){
            return new CameraSnapShotInfoResponse();
        }

        private void readInfo(InputStream in) throws IOException, ParseException  {

            JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));

            CameraSnapShotInfo info = new CameraSnapShotInfo();
            try {
                JsonToken token = reader.peek();
                if(token == JsonToken.BEGIN_OBJECT){
                    reader.beginObject();
                }else{
                    throw new ParseException("Token is not BEGIN_OBJECT",0);
                }
                while(reader.hasNext()){
                    String nextName = reader.nextName();
                    if(nextName.equalsIgnoreCase(CAMERA_SNAPSHOT_INFO_FIELD_NAME_HOST)){
                        // Host and port values are read and discarded, and only the period is
                        // kept.
                        reader.nextString();
                    }else if(nextName.equalsIgnoreCase(CAMERA_SNAPSHOT_INFO_FIELD_NAME_PORT)){
                        reader.nextString();
                    }else if(nextName.equalsIgnoreCase(CAMERA_SNAPSHOT_INFO_FIELD_NAME_PERIOD)){
                        // nextString also returns a JSON number as its text, so both 1000 and
                        // "1000" give 1000 ms. Field names match in any case, and a repeated field
                        // keeps its last value.
                        String token_value = reader.nextString();
                        Long value = Long.valueOf(token_value);
                        info.periodInMillis = value.longValue();
                    }else{
                        // skip the value of any other field.
                        reader.skipValue();
                    }
                }

                reader.endObject();
                ((CameraSnapShotInfoResponse)response).setInfo(info);
            } finally {
                try{
                    reader.close();
                }catch (Exception e){
                    // unknown.
                }
            }
        }

        @Override
        public ResponseCode parseResponseCode(HttpURLConnection connection) throws IOException, JSONException {
            // The base class status is kept unless the body fails to parse.
            ResponseCode returnValue = super.parseResponseCode(connection);

            final InputStream inputStream =  connection.getInputStream();
            try {
                readInfo(inputStream);
            } catch (ParseException pe){
                returnValue =  ResponseCode.FAILURE;
            }
            return returnValue;
        }

        @Override
        public String getRequestMethod(){
            return "GET";
        }
        @Override
        public String getRequestUrl() {
            String localMode=String.format(Model.getInstance().getContext().getString(R.string.api_url_snapsho_init),
                    (Model.getInstance().getContext()).getString(R.string.api_url_host_name));
            return  localMode;
        }
        @Override
        public void onPostExecute(Object result) {
            CameraSnapShotInfoResponse response = (CameraSnapShotInfoResponse)result;
            if(!isCancelled()) {
                // A null response counts as failure.
                boolean success = response != null ? response.isSuccess() : false;
                if (success == true) {
                    applySnapshotInfo(getInstance(), response.getInfo());
                } else {
                    // On failure snapshotInfo becomes null. add then ignores new cameras until a
                    // later refresh fetches the info again.
                    failSnapshotInfo(getInstance());
                }
            }
        }

        @Override
        public String getLogTag() {
            return TAG;
        }

    };

    // entity holding the snapshot information retrieved by the CameraSnapShotInfoTask.
    public static class CameraSnapShotInfoResponse extends DataResponse {

        public CameraSnapShotInfo info = null;

        public CameraSnapShotInfo getInfo() {
            return info;
        }

        public void setInfo(CameraSnapShotInfo info) {
            this.info = info;
        }
    }

    public static CameraSnapshotManager getInstance() {
        return sInstance;
    }

    public static void applySnapshotInfo(CameraSnapshotManager cameraSnapshotManager, CameraSnapShotInfo info) {
        cameraSnapshotManager.snapshotInfoObtained(info);
    }

    public static void failSnapshotInfo(CameraSnapshotManager cameraSnapshotManager) {
        cameraSnapshotManager.snapshotInfoFailure();
    }

    /**
     * when the snapshotInfo is obtained
     * @param info
     */
    private void snapshotInfoObtained(CameraSnapShotInfo info){
        // The map is copied before clearCameras because cancelling a timer removes it from
        // timerHashMap. Each copied timer is then added again so it picks up the new period.
        // Existing timers are only rebuilt when info is non-null, so a failed lookup leaves them
        // running with their old period.
        this.snapshotInfo = info;

        // if we have any cached items
        if(this.snapshotInfo != null && timerHashMap.size() > 0){

            HashMap<String,CameraSnapshotTimer> hashMapClone = new HashMap<String,CameraSnapshotTimer>(timerHashMap);

            // cancel the existing timers before adding them again.
            clearCameras(false);

            Collection<CameraSnapshotTimer> values = hashMapClone.values();
            for(CameraSnapshotTimer cameraSnapshotTimer : values){
                add(cameraSnapshotTimer.snapshotId,cameraSnapshotTimer.cameraQuality,cameraSnapshotTimer.aURL,cameraSnapshotTimer.username,cameraSnapshotTimer.password);
            }
        }
        // no else.
    }

    /**
     * When the snapshot information could not be retrieved, clear it.
     */
    private void snapshotInfoFailure(){
        // Passing null clears the stored info without touching the running timers.
        snapshotInfoObtained(null);
    }

    /**
     * Notifiy all of the listeners that the snapshot was obtained.
     * @param cameraSnapshotManager
     * @param cameraSnapshotTimer
     * @param bitmap
     */
    public static void notifySnapshotObtained(CameraSnapshotManager cameraSnapshotManager,
                                               CameraSnapshotTimer cameraSnapshotTimer,
                                               Bitmap bitmap) {
        cameraSnapshotManager.onSnapshotObtained(cameraSnapshotTimer,bitmap);
    }

    /**
     * When the snapshot was able to be retrieved, we call back with the bitmap.
     * @param cameraSnapshotTimer
     * @param bitmap
     */
    private void onSnapshotObtained(CameraSnapshotTimer cameraSnapshotTimer,Bitmap bitmap){

        // The timer is disabled before listeners run. Only onSuccess or onError turns it back on.
        CameraSnapshotTimer.setTimerEnabled(cameraSnapshotTimer,false);
        if(this.listeners.size() > 0) {
            // An exception from one listener skips the listeners after it and is swallowed.
            try {
                for (CameraSnapshotListener listener : listeners) {
                    listener.onSnapshotObtained(cameraSnapshotTimer, bitmap);
                }
            }catch (Exception e){

            }
        }
    }

    public static void stopErrorTimerOf(CameraSnapshotManager cameraSnapshotManager, CameraSnapshotTimer cameraSnapshotTimer) {
        cameraSnapshotManager.stopErrorTimer(cameraSnapshotTimer);
    }

    public static void startErrorTimerOf(CameraSnapshotManager cameraSnapshotManager,
                                          CameraSnapshotTimer cameraSnapshotTimer,
                                          long errorTimeoutInSeconds) {
        cameraSnapshotManager.startErrorTimer(cameraSnapshotTimer,errorTimeoutInSeconds);
    }

    public static void removeOnError(CameraSnapshotManager cameraSnapshotManager,
                                      CameraSnapshotTimer cameraSnapshotTimer) {
        cameraSnapshotManager.removedBecauseOfError(cameraSnapshotTimer);
    }

    /**
     * Start a timer that notifies when a particular asset has not been able to be 'pulled' for a long time.
     * In the event that is does not run, we assume that an error has occurred and trigger a removal of this cameraSnapshotTimer.
     *
     * @param cameraSnapshotTimer
     */
    private void startErrorTimer(CameraSnapshotTimer cameraSnapshotTimer,long errorTimeoutInSeconds){
        // Only one error runnable is kept per snapshot id. Further errors do not push back a
        // deadline that is already running, so the first error starts the clock.
        CameraSnapshotErrorRunnable errorRunnable = obtainErrorRunnableWithRunnable(cameraSnapshotTimer);
        if(errorRunnable == null) {
            errorRunnable = new CameraSnapshotErrorRunnable(cameraSnapshotTimer);

            // schedule the error with the passed in timeout.
            ScheduledFuture<?> schedule = executor.schedule(errorRunnable, errorTimeoutInSeconds, TimeUnit.SECONDS);

            // store the future for cancellation purposes.
            errorRunnable.setFuture(schedule);

            // place it into the map.
            errorRunnableHashMap.put(cameraSnapshotTimer.snapshotId, errorRunnable);
        }
    }

    /**
     * This method removes and cancels the error runnable
     * @param cameraSnapshotTimer
     */
    private void stopErrorTimer(CameraSnapshotTimer cameraSnapshotTimer){
        CameraSnapshotErrorRunnable errorRunnable = obtainErrorRunnableWithRunnable(cameraSnapshotTimer);
        if(errorRunnable != null) {
            CameraSnapshotErrorRunnable.cancelErrorRunnable(errorRunnable);
            errorRunnableHashMap.remove(cameraSnapshotTimer.snapshotId);
        }
    }

    /**
     * A snapshot has been removed because of an error
     * @param cameraSnapshotTimer
     */
    private void removedBecauseOfError(CameraSnapshotTimer cameraSnapshotTimer){
        // Listeners are notified before the timer is cancelled, so they still see its fields and
        // its map entry.
        if(this.listeners.size() > 0) {
            for (CameraSnapshotListener listener : listeners) {
                listener.onSnapshotRemovedBecauseOfError(cameraSnapshotTimer);
            }
        }
        //remove the timer.
        CameraSnapshotTimer.cancelTimer(cameraSnapshotTimer);
    }

    /**
     * When the model is refreshed, issue request for the snapshot information from the cameras.
     */
    @Override
    public void onRefreshStart() {

        // Info is only requested while none is held. A request still running is cancelled and
        // replaced, and its onPostExecute then skips delivery because isCancelled is true.
        if(snapshotInfo == null){
            if(cameraSnapShotInfoTask != null){
                cameraSnapShotInfoTask.cancel(true);
                cameraSnapShotInfoTask = null;
            }
            cameraSnapShotInfoTask =  new CameraSnapShotInfoTask(Model.getInstance().getCameraModel());
        }else{
            // snapshot info already received.
        }
    }
    @Override
    public void onRefreshStateUpdated(Model.SubModel model) {

    }
    @Override
    public void onRefreshFinish() {

    }

    public static final long ERROR_TIMOUT = 5; // seconds.

    /**
     * TODO: set these thread pool parameters to better specific.
     */
    public class SnapShotThreadPoolExecutor extends ScheduledThreadPoolExecutor {

        public SnapShotThreadPoolExecutor(int numberOfThreads) {
            super(numberOfThreads);
        }
        @Override public void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
        }
        @Override public void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
        }
        @Override public void terminated() {
            super.terminated();
        }
    }
    // The thread pool executor.
    public final SnapShotThreadPoolExecutor executor = new SnapShotThreadPoolExecutor(32);

    public CameraSnapshotManager(){
        // add a refresh listener.
        Model.getInstance().addRefreshListener(this);
        // An inSampleSize of 4 decodes every snapshot at a quarter of its width and height, a
        // sixteenth of the pixels. For example, 1920x1080 becomes 480x270.
        options.inSampleSize=4;
    }

    public final CopyOnWriteArrayList<CameraSnapshotListener> listeners = new CopyOnWriteArrayList<CameraSnapshotListener>();
    public final ConcurrentHashMap<String, CameraSnapshotTimer> timerHashMap = new ConcurrentHashMap<String, CameraSnapshotTimer>();
    public final ConcurrentHashMap<String,CameraSnapshotErrorRunnable> errorRunnableHashMap = new ConcurrentHashMap<String, CameraSnapshotErrorRunnable>();

    /**
     * TODO: set these based on the configuration of the Android device, or based on the server settings.
     */
    public CameraSnapShotInfo snapshotInfo;
    public CameraSnapShotInfoTask cameraSnapShotInfoTask;

    /**
     * Class CameraSnapshotErrorRunnable.
     * This runnable contains a timer runnable that will be fired in the event where the there is no traffic from
     * between the android polling the camera for retieval and the media service.  If the media service is down,
     * then this error callback will run, and the corresponding timer will be cancelled.
     */
    public class CameraSnapshotErrorRunnable implements Runnable {
        public CameraSnapshotTimer timer;
        public Future<?> future;
        /**
         * run checks this flag because a future that is cancelled after run has begun still runs
         * to the end.
         */
        public volatile boolean cancelled;

        public CameraSnapshotErrorRunnable(CameraSnapshotTimer timer){
            this.timer = timer;
        }
        public static void cancelErrorRunnable(CameraSnapshotErrorRunnable errRunnable) {
            errRunnable.cancel();
        }
        /**
         * Specify how the individual snapshot retrieval task should be cancelled.
         */
        private void cancel(){
            if (this.future != null){
                this.future.cancel(true);
            }
            this.cancelled = true;

            // The runnable removes itself from the map on cancel, so callers need not remove it as
            // well.
            errorRunnableHashMap.remove(this.timer.snapshotId);
        }
        public void setFuture(Future<?> schedule) {
            this.future = schedule;
        }

        /**
         * When we are done with this runnable and we did not receive an error (meaning no cancellation), we just remove
         * it from the hash map.  In the other case, if we receive an error, then we remove this timer from the polling and
         * cancel it, removing it from the collection.  This error case would only happen if there was an error, and unable
         * to retrieve the image in the time specified.  This could be anything from a bad connection, to not receiving
         * an error from the server before the timeout period.
         */
        @Override
        public void run() {

            // timer is cleared after the first run, so a second run does nothing.
            if(this.timer != null) {
                // remove this from the pool as it is either going to be cancelled, or it will need to be removed
                // due to a non-response from the server.
                errorRunnableHashMap.remove(this.timer.snapshotId);

                if (!this.cancelled) {
                    removeOnError(getInstance(), this.timer);
                    this.timer = null;
                }
            }
            // do nothing in this case -- the snapshot was received.
        }
    }

    /**
     * Define an enumeration to specify the quality of the image.  This can be either MAX_RESOLUTION, which represents
     * the full quality of the streaming image.  Or it can be one of predefined thumbnails that can be returned.
     */
    public enum SnapShotQuality{
        THUMBNAIL,MAX_RESOLUTION
    }

    /**
     * Return the snapshot URL for the given snapshot id.
     * @param snapshotId
     * @return
     */
    public String returnSnapShotUrl(String cameraQuality,String snapshotId){
        // cameraQuality is not used. For id "abc" the result is BASE_URL followed by
        // "v1/cameras/abc/snapshot".
        return UtilsMethod.Companion.getBASE_URL() + ("v1/cameras/"+snapshotId+"/snapshot");
    }

    /**
     * Obtain the error runnable for the CameraSnapshotTimer object.
     * @param timer
     * @return
     */
    private CameraSnapshotErrorRunnable obtainErrorRunnableWithRunnable(CameraSnapshotTimer timer){

        CameraSnapshotErrorRunnable returnValue = null;
        Set<String> errorRunnableHashMapStrings = errorRunnableHashMap.keySet();
        for(String key : errorRunnableHashMapStrings){
            // Ids match here in any case, and the first match wins.
            if(key.equalsIgnoreCase(timer.snapshotId)){
                returnValue = errorRunnableHashMap.get(key);
                break;
            }
            // no else.
        }
        return returnValue;
    }

    /**
     * Obtain a timer runnable based on the snapshot id.  Presently this uses a hashmap that keeps track of differnt
     * thread timer jobs, or runnables.
     *  @return
     */
    private CameraSnapshotTimer obtainRunnableWithSnapshotId(String snapshotId){
        CameraSnapshotTimer returnValue = null;

        // iterate through the keys.
        Set<String> strings = timerHashMap.keySet();

        // loop through the set
        for(String key : strings){
            if(key.equalsIgnoreCase(snapshotId)){
                returnValue = timerHashMap.get(snapshotId);
                break;
            }
        }
        return returnValue;
    }

    /**
     * The implementor of this should check the snapshotQuality and determine what the URL is through that parameter.
     *
     * @param snapshotId
     * @return
     */
    public String urlStringForSnapshotId(String snapshotId,String cameraQuality,String aURL){

        String returnValue = null;
        // The result is null until snapshotInfo is known or when the id is null, so imageURL also
        // returns null then.
        if(this.snapshotInfo != null && snapshotId != null) {
            returnValue = returnSnapShotUrl(cameraQuality,snapshotId);
        }

        return returnValue;
    }




    // entity holding the downloaded snapshot bitmap.
    public static class CameraSnapShotImageResponse extends DataResponse{

        public Bitmap bitmap;

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    /**
     * This task runs and tries to get the image.
     */
    public static class CameraSnapShotImageTask extends CCDataTask {
        public static final String TAG = CameraSnapShotImageTask.class.getSimpleName();

        public String url;
        public String username;
        public String password;


        /**
         * The task keeps only a weak reference to its timer. If the timer has been collected by
         * the time the task finishes, the result is dropped.
         */
        public WeakReference<CameraSnapshotTimer> runnable;

        public CameraSnapShotImageTask(CameraSnapshotTimer runnable,String aURL,String username,String password) {
            // Zero retries are passed, so each tick makes a single attempt.
            super(0);
            this.url = aURL;
            this.username = username;
            this.password = password;
            this.runnable = new WeakReference<CameraSnapshotTimer>(runnable);
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

        }

        @Override
        public String getRequestUrl() {
            return this.url;
        }
        @Override
        public String getRequestMethod(){
            return "GET";
        }

        @Override
        public DataResponse doInBackground (Void...params){
            return fetchImage();
        }

        public CameraSnapShotImageResponse fetchImage() {

            String apiUrl = this.url;
            int responseCode = 200;
            Bitmap bitmap = null;

            Log.e("snapshot=>", "ApiURL=>" + apiUrl.toString() + "=method=>" + getRequestMethod() + "" + "");
            CameraSnapShotImageResponse response = new CameraSnapShotImageResponse();

            ConnectivityManager connectivity = (ConnectivityManager) Model.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // Without an active connected network no request is made and NETWORK_FAILURE is
            // returned.
            if (networkInfo != null && networkInfo.isConnected()) {

                // Only the connect and connection-request timeouts are set, 5000 ms each.
                int CONNECTION_TIMEOUT = 5000;
                RequestConfig.Builder requestBuilder = RequestConfig.custom().setConnectTimeout(CONNECTION_TIMEOUT).setConnectionRequestTimeout(CONNECTION_TIMEOUT);
                HttpClientBuilder builder = HttpClientBuilder.create();
                builder.setDefaultRequestConfig(requestBuilder.build());
                builder.build();
                CloseableHttpClient retryclient = builder.build();

                // context used to build the digest authentication header
                BasicHttpContext localContext = new BasicHttpContext();

                HttpGet httpget = new HttpGet(apiUrl);

                BasicCredentialsProvider credsProvider = new BasicCredentialsProvider();
                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
                credsProvider.setCredentials(AuthScope.ANY, credentials);
                // This client carries the credentials for any host and realm, so it can answer a
                // challenge itself. A 401 that reaches the code below means that attempt did not
                // succeed.
                CloseableHttpClient client = HttpClientBuilder.create()
                        .setDefaultRequestConfig(requestBuilder.build())
                        .setDefaultCredentialsProvider(credsProvider)
                        .build();

                HttpResponse httpResponse = null;

                try {
                    httpResponse = client.execute(httpget);
                    responseCode = httpResponse.getStatusLine().getStatusCode();
                    Log.e("snapShotApiCall=>", "ApiURL=>" + apiUrl + "=method=>" + getRequestMethod() + "=>" + "Responsecode=>" + responseCode + "");
                    // The digest challenge is answered by hand. The WWW-Authenticate header is
                    // parsed, an Authorization header is built on the same HttpGet, and the
                    // request is sent once more. With no challenge header the 401 stands. A
                    // malformed challenge or an authentication error is only printed, and the
                    // resend still happens.
                    if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {

                        Header auth = httpResponse.getFirstHeader("WWW-Authenticate");
                        if (auth != null) {
                            DigestScheme digestScheme = new DigestScheme();

                            //Parse the challenge parameters
                            try {
                                digestScheme.processChallenge(auth);
                            } catch (MalformedChallengeException e) {
                                e.printStackTrace();
                            }

                            //Now build and return the Authentication header for further requests
                            UsernamePasswordCredentials authCreds = new UsernamePasswordCredentials(username, password);
                            try {

                                //Note that we're adding this header to our HttpGet instance, not the response object
                                httpget.addHeader(digestScheme.authenticate(authCreds, httpget, localContext));
                            } catch (AuthenticationException e) {
                                e.printStackTrace();
                            }
                            //And resend
                            try {
                                // The retry client has no credentials provider, so the resend
                                // relies only on the digest header added above. If the resend
                                // throws, httpResponse still holds the 401 response and the result
                                // is AUTH_FAILURE.
                                httpResponse = retryclient.execute(httpget);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                    }

                    // The status is read again because the digest resend may have replaced the
                    // response.
                    responseCode = httpResponse.getStatusLine().getStatusCode();
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {

                        InputStream iStream = null;
                        try {
                            iStream = httpEntity.getContent();

                            // The whole body is buffered before decoding. decodeByteArray returns
                            // null for data it cannot decode, so a 200 response can still yield
                            // SUCCESS with a null bitmap.
                            byte[] buffer = new byte[8192];
                            int bytesRead;
                            ByteArrayOutputStream output = new ByteArrayOutputStream();
                            while ((bytesRead = iStream.read(buffer)) != -1) {
                                output.write(buffer, 0, bytesRead);
                            }
                            byte[] byteArray = output.toByteArray();

                            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                        } catch (IOException e) {
                            e.printStackTrace();


                        }
                    }
                } catch (IOException e) {
                    // Any I/O failure of the first request is reported as BAD_REQUEST.
                    responseCode = HttpURLConnection.HTTP_BAD_REQUEST;
                } finally {
                    // Closing both clients shuts their connection pools, so no tick leaves a
                    // connection open.
                    try {
                        client.close();
                        retryclient.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // 400 maps to BAD_REQUEST, 401 to AUTH_FAILURE, and every other non-200 status,
                // for example 500, to REFRESH_FAILURE. The bitmap is set only on 200.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST)
                        response.setResponseCode(ResponseCode.BAD_REQUEST);
                    else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                        response.setResponseCode(ResponseCode.AUTH_FAILURE);// you are not authorized
                    else
                        response.setResponseCode(ResponseCode.REFRESH_FAILURE);

                } else {
                    response.setResponseCode(ResponseCode.SUCCESS);
                    response.setBitmap(bitmap);
                }
            } else {
                response.setResponseCode(ResponseCode.NETWORK_FAILURE);
            }

            return response;
        }




        @Override
        public DataResponse createDataResponse(){
            return new CameraSnapShotImageResponse();
        }

        @Override
        public void onPostExecute(Object result) {
            CameraSnapShotImageResponse response = (CameraSnapShotImageResponse)result;
            if(!isCancelled()) {
                CameraSnapshotTimer timerRunnable = this.runnable.get();
                if (timerRunnable != null) {
                    // The task reference is cleared before notifying, so a listener that triggers
                    // a new retrieval does not cancel a task that has already finished.
                    timerRunnable.snapshotImageTask = null; // remove the reference to this message.

                    // perform the notification.
                    notifySnapshotObtained(getInstance(), timerRunnable, response.getBitmap());
                }
            }
        }

        @Override
        public String getLogTag() {
            return TAG;
        }
    }

    /**
     * This method is called to stop all of the tasks for downloading snapshots.
     * @param surpressNotifications
     */
    public void clearCameras(boolean surpressNotifications) {

        // remove everything.
        ArrayList<String> keysToCancel = new ArrayList<String>();
        // Ids are collected first because each cancel removes its entry from timerHashMap.
        Collection<CameraSnapshotTimer> values = this.timerHashMap.values();
        for(CameraSnapshotTimer timer : values){
            if(timer != null) {
                keysToCancel.add(timer.snapshotId);
            }
        }

        for(String snapshotId:keysToCancel){
            CameraSnapshotTimer obtainRunnableWithSnapshotId = obtainRunnableWithSnapshotId(snapshotId);
            if(obtainRunnableWithSnapshotId != null) {
                CameraSnapshotTimer.cancelTimer(obtainRunnableWithSnapshotId);

            }
        }


        // clear the downloaded images from memory.
        if(surpressNotifications) {
            CCImageDownloadManager.getInstance().clearMemory();
        }
    }

    /**
     * Initialize a timer by its unique identifier.
     *
     */
    public void add(String snapshotId,String cameraQuality,String aURL,String username, String password) {

        // Calls made before snapshotInfo arrives are dropped, not queued. Callers must add again
        // once the info is known.
        if(snapshotInfo != null){
            CameraSnapshotTimer obtainRunnableWithSnapshotId = obtainRunnableWithSnapshotId(snapshotId);
            // An id that already has a timer is not added twice, and the existing timer keeps its
            // settings.
            if(obtainRunnableWithSnapshotId == null) {
                CameraSnapshotTimer cameraSnapshotTimer = new CameraSnapshotTimer();
                cameraSnapshotTimer.snapshotId = snapshotId;
                cameraSnapshotTimer.aURL = aURL;
                // The period is copied when the timer is added. A new period only reaches existing
                // timers when snapshotInfoObtained rebuilds them.
                cameraSnapshotTimer.period_in_millis = snapshotInfo.periodInMillis;
                cameraSnapshotTimer.username = username;
                cameraSnapshotTimer.password = password;
                cameraSnapshotTimer.cameraQuality = cameraQuality;

                // add back a reference to this parent.
                cameraSnapshotTimer.parent = this;
                // The timer goes into the map before it starts, so the first tick and any cancel
                // can find it.
                this.timerHashMap.put(snapshotId, cameraSnapshotTimer);

                cameraSnapshotTimer.start();
            }
        }
        // no else.
    }

    /**
     * Removal does not notify listeners, unlike removal after an error.
     */
    public void remove(String snapshotId) {

        CameraSnapshotTimer cameraSnapshotTimer = obtainRunnableWithSnapshotId(snapshotId);
        if(cameraSnapshotTimer != null){
            CameraSnapshotTimer.cancelTimer(cameraSnapshotTimer);
        }
    }


    public static CameraSnapshotErrorRunnable findErrorRunnable(CameraSnapshotManager parent,CameraSnapshotTimer timer) {
        return parent.obtainErrorRunnableWithRunnable(timer);
    }

    /**
     * Add a listener for callback.
     * @param listener
     */
    public void addListener(CameraSnapshotListener listener) {
        // Adding the same listener again is ignored.
        if(!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(CameraSnapshotListener listener){
        this.listeners.remove(listener);
    }

    public interface CameraSnapshotListener{

        /**
         * This callback is issued when the bitmap object has been retrieved from the backend.  At this point it is safe
         * for the client to abandon the CameraSnapshotTimer if they do not want to run any additional jobs.
         * @param runnable
         * @param bitmap
         */
        void onSnapshotObtained(CameraSnapshotTimer runnable, Bitmap bitmap);

        /**
         * When the snapshot is removed because of an error, this method is called.
         */
        void onSnapshotRemovedBecauseOfError(final CameraSnapshotTimer cameraSnapshotTimer);
    }
}
