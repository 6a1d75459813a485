/*
 * Timeline states that start a camera's live view. Start reads the live flag and the camera
 * settings. It then starts the camera model and moves to a loading state, or it moves straight to
 * video start or video stop. Loading states listen for the camera-start result: success leads on
 * to video start, and a camera that is not found is retried through a counter kept on the manager.
 * Snapshots also shows cached and polled snapshots while loading. Success, Failure and Pause are
 * end points. Each of them resets the retry counter.
 */
package com.fenvotor.android.controller.activity.timeline.States;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Image.CCImageDownloadManager;
import com.fenvotor.android.controller.activity.timeline.TimelineStateManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.CCWeakReference;

import java.util.HashMap;

public class TimelineState_Camera extends TimelineState {
    public TimelineState_Camera(TimeLineStateEnum stateType, TimelineStateManager stateManager, CCWeakReference<TimelineStateManager.TimelineStateListener> listenerRef, HashMap stateExtras){
        super(stateType, stateManager, listenerRef, stateExtras);
    }

    /**
     * Any camera state that is paused moves on: to CAMERA_LOADING_PAUSE in live mode, otherwise to
     * VIDEO_STOP. The listener is notified first. Pause overrides this hook without calling super,
     * so it does not move into itself again.
     */
    @Override
    public void onPause(){
        super.onPause();
        changeState(this.manager.isLive() ? TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_PAUSE : TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP);
    }




    // TIMELINESTATE_CAMERA_START
    public static class Start extends TimelineState_Camera {

        public Start(TimeLineStateEnum stateType, TimelineStateManager stateManager, CCWeakReference<TimelineStateManager.TimelineStateListener> listenerRef, HashMap stateExtras) {
            super(stateType, stateManager, listenerRef, stateExtras);
        }

        @Override
        public String stateName() {
            return  "TIMELINESTATE_CAMERA_START";
        }

        /**
         * Reached only after onStartCamera has already seen isLive() return true.
         */
        private TimeLineStateEnum getLoadingState(){
            return this.manager.isLive() ? TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS : TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_DIALOG;
        }

        /**
         * Live view is disabled only when the cloud-storage-only setting converts to true. A null
         * camera, null settings or a null key leave live view enabled.
         */
        private boolean liveViewEnabled(Camera camera){
            boolean disableLiveView = false;
            if(camera != null){
                CameraSettings cameraSettings = camera.getCameraSettings();
                if(cameraSettings != null){
                    String key = this.manager.getString(R.string.json_field_cloud_storage_only);
                    if(key != null){
                        String value = cameraSettings.getValueForKey(key);
                        disableLiveView |= CCUtils.INSTANCE.apiStringToBoolean(value);
                    }
                }
            }

            return !disableLiveView;
        }

        /**
         * Picks the next state and passes it to the callback. No listener, no camera or model, not
         * live, live view disabled, or null settings lead to VIDEO_STOP. Live with a non-MJPEG
         * camera starts the camera model and goes to the loading state. Live with an MJPEG camera
         * goes to VIDEO_START without starting the model.
         */
        private void onStartCamera(final StartCameraCallback callback) {
            if (listenerRef.get() != null) {
                Camera camera = listenerRef.get().getCamera();
                CameraModel cameraModel = listenerRef.get().getCameraModel();

                boolean startedCamera = false;
                // Starts as true, so any check that fails falls through to VIDEO_STOP. Only the
                // two live branches clear it.
                boolean stopVideo = true;
                if (camera != null && cameraModel != null) {
                    // start camera or play video based on if live view is allowed

                    if((this.manager != null) && this.manager.isLive()){
                        if(liveViewEnabled(camera)){
                            CameraSettings cameraSettings = camera.getCameraSettings();
                            if(cameraSettings != null ){
                                if(!cameraSettings.isMjpegCamera()){
                                    // start camera
                                    startedCamera = true;
                                    stopVideo = false;
                                    cameraModel.start(camera);
                                } else {
                                    stopVideo = false;
                                }
                            }
                        }
                    }
                }

                TimeLineStateEnum state;
                if (!stopVideo) {
                    if (startedCamera) {
                        state = getLoadingState();
                    } else {
                        state = TimeLineStateEnum.TIMELINESTATE_VIDEO_START;
                    }
                } else {
                    state = TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP;
                }

                callback.onComplete(state);
            } else {
                callback.onComplete(TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP);
            }
        }

        @Override
        public void onStart() {
            super.onStart();

            if(this.listenerRef.get() != null){
                this.manager.setPlayer(null, null, this.listenerRef.get().getMediaPlaybackFrameLayout(), listenerRef.get().getScalingMode());
                // Resets the live-view retry count on the manager each time the camera is started.
                this.manager.liveViewNumberRetries = 0;

                boolean isLive = false;
                // The live flag must reach the manager before onStartCamera, because that method
                // branches on manager.isLive(). If the key is missing, the earlier live setting
                // stays. The value is cast to Boolean and unboxed, so it must be a non-null
                // Boolean.
                if(this.extras.containsKey("isLive") && (this.listenerRef.get() != null)){
                    isLive = (Boolean)this.extras.get("isLive");
                    this.manager.setLive(isLive, this.listenerRef.get().getLiveButton());
                }

                // In the shown code the callback runs synchronously, inside onStartCamera.
                onStartCamera(new StartCameraCallback() {
                    @Override
                    public void onComplete(TimeLineStateEnum state) {
                        manager.gotoState(state, null);
                    }
                });
            }
        }

        @Override
        public void onStop() {
            // super.onStop stops the video and notifies the listener. After that, the camera start
            // that may have begun in onStartCamera is cancelled.
            super.onStop();
            if(listenerRef.get() != null) {
                CameraModel cameraModel = listenerRef.get().getCameraModel();
                if (cameraModel != null){
                    cameraModel.cancelStart();
                }
            }
        }

        public interface StartCameraCallback {
            void onComplete(TimeLineStateEnum nextState);
        }
    }





    //
    // LOADING
    //
    public static class Loading extends TimelineState_Camera implements CameraModel.CameraStartListener {
        /**
         * Holds the pending camera-not-found retry so it can be cancelled. Both fields are null
         * when no retry is queued.
         */
        public Handler retryHandler;
        public Runnable retryRunnable;

        public Loading(TimeLineStateEnum stateType, TimelineStateManager stateManager, CCWeakReference<TimelineStateManager.TimelineStateListener> listenerRef, HashMap stateExtras){
            super(stateType, stateManager, listenerRef, stateExtras);

            // Registration happens in the constructor, not in onStart. It is undone in onStop and
            // onFinish.
            if((listenerRef.get() != null) && (listenerRef.get().getCameraModel() != null)){
                listenerRef.get().getCameraModel().addStartListener(this);
            }
        }

        // CameraModel.CameraStartListener
        @Override
        public void onCameraStart(Camera camera, ResponseCode rc) {
            CCAndroidLog.d(Model.getInstance().getContext(), this.logTag, "onCameraStart");

            switch (rc){
                case SUCCESS:
                    changeState(TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_SUCCESS);
                    break;
                // Example: cameraStartNumberRetries is 0, 1 and then 2, so three retries are
                // scheduled, each 3000 ms after its result. On the fourth CAMERA_NOT_FOUND the
                // counter is 3. The break sits inside the if, so the case falls through to default
                // and goes to failure. The counter lives on the manager, so it survives from one
                // state object to the next.
                case CAMERA_NOT_FOUND:
                    if(this.manager.cameraStartNumberRetries < 3){
                        // Cancels an earlier retry that is still queued, so that only one
                        // CAMERA_START is pending.
                        cleanupRunnable();
                        // The new Handler uses the Looper of the calling thread.
                        this.retryHandler = new Handler();
                        this.retryRunnable = new Runnable() {
                            public void run() {
                                changeState(TimeLineStateEnum.TIMELINESTATE_CAMERA_START);
                            }
                        };
                        this.retryHandler.postDelayed(this.retryRunnable, 3000);
                        this.manager.cameraStartNumberRetries++;
                        break;
                    }
                default:
                    // The failure state receives the response code under the key "Result".
                    HashMap h = new HashMap();
                    h.put("Result", rc);
                    this.manager.gotoState(TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_FAILURE, h);
                    break;
            }
        }

        /**
         * Removes the queued retry, so a state that has stopped or finished cannot later force
         * CAMERA_START.
         */
        private void cleanupRunnable(){
            if(this.retryHandler != null){
                this.retryHandler.removeCallbacks(this.retryRunnable);
                this.retryHandler = null;
                this.retryRunnable = null;
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            if((this.listenerRef.get() != null) && (listenerRef.get().getCameraModel() != null)){
                this.listenerRef.get().getCameraModel().removeStartListener(this);
            }
            cleanupRunnable();
        }

        @Override
        public void onStop() {
            super.onStop();
            if((this.listenerRef.get() != null) && (listenerRef.get().getCameraModel() != null)){
                this.listenerRef.get().getCameraModel().removeStartListener(this);
            }
            cleanupRunnable();
        }


        //
        // TIMELINESTATE_CAMERA_LOADING_DIALOG
        //
        public static class Dialog extends Loading {
            public Dialog(TimeLineStateEnum stateType, TimelineStateManager stateManager, CCWeakReference<TimelineStateManager.TimelineStateListener> listenerRef, HashMap stateExtras) {
                super(stateType, stateManager, listenerRef, stateExtras);
            }

            @Override
            public void onStart() {
                // Shows the spinner with the starting text and hides the snapshot. All three calls
                // are keyed by the camera hash.
                super.onStart();
                if(this.listenerRef.get() != null){
                    this.manager.setSpinnerText(this.manager.getString(R.string.label_starting), this.listenerRef.get().getSpinnerTextView(), this.listenerRef.get().getCamera().cameraHash());
                    this.manager.setSpinnerVisibility(true, this.listenerRef.get().getSpinnerView(), this.listenerRef.get().getCamera().cameraHash());
                    this.manager.setSnapshotVisibility(false, this.listenerRef.get().getSnapshotView(), this.listenerRef.get().getCamera().cameraHash());
                }
            }

            @Override
            public String stateName() {
                return  "TIMELINESTATE_CAMERA_LOADING_DIALOG";
            }
        }




        //
        // TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS
        //
        public static class Snapshots extends Loading implements CameraSnapshotManager.CameraSnapshotListener {

            public Snapshots(TimeLineStateEnum stateType, TimelineStateManager stateManager, CCWeakReference<TimelineStateManager.TimelineStateListener> listenerRef, HashMap stateExtras) {
                super(stateType, stateManager, listenerRef, stateExtras);

            }

            @Override
            public String stateName() {
                return  "TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS";
            }

            /**
             * Unregisters from the shared snapshot manager and clears its cameras. Both steps run
             * on stop and on finish.
             */
            private void cleanupCameraSnapshot(){
                CameraSnapshotManager.getInstance().removeListener(this);
                CameraSnapshotManager.getInstance().clearCameras(false);
            }

            private void setImageWithURL(ImageView iv, Uri uri, final CCImageDownloadManager.CCPicassoCallback callback){
                // When the image view is null, nothing is loaded and the callback never runs.
                if(iv != null) {
                    CCImageDownloadManager.getInstance().load(uri, iv, 0, 0, callback);
                }
            }

            // CameraSnapshotManager.CameraSnapshotListener
            public void onSnapshotObtained(final CameraSnapshotManager.CameraSnapshotTimer timer, final Bitmap bmp) {
                // Does nothing when there is no timer, snapshot id or image URL. Otherwise it
                // loads the URL into the snapshot view inside a Runnable posted to that view. It
                // reports the result back to the timer. If the listener is gone, it moves to
                // failure instead.
                String snapshotId = timer != null ? timer.snapshotId : null;
                if(snapshotId != null){
                    if (timer.imageURL() != null) {
                        if(this.listenerRef.get() != null) {
                            final ImageView snapshotView = this.listenerRef.get().getSnapshotView();
                            if (snapshotView != null) {
                                snapshotView.post(new Runnable() {
                                    public void run() {
                                        setImageWithURL(snapshotView, timer.imageURL(), new CCImageDownloadManager.CCPicassoCallback() {
                                            @Override
                                            public void onSuccess(Bitmap bitmap) {
                                                if((listenerRef.get() != null) && (listenerRef.get().getCamera() != null)) {
                                                    // When a snapshot has loaded, the snapshot is shown
                                                    // and the spinner is hidden, but only while the
                                                    // listener and the camera are still present.
                                                    Snapshots.this.manager.setSnapshotVisibility(true, snapshotView, listenerRef.get().getCamera().cameraHash());
                                                    Snapshots.this.manager.setSpinnerVisibility(false, listenerRef.get().getSpinnerView(), listenerRef.get().getCamera().cameraHash());
                                                }
                                                timer.onSuccess(bitmap);
                                            }

                                            @Override
                                            public void onError(Exception e, long l) {
                                                if((listenerRef.get() != null) && (listenerRef.get().getCamera() != null)) {
                                                    // A failed load drops the cached MAX_RESOLUTION
                                                    // image, so the next start of Snapshots does not
                                                    // show it again.
                                                    listenerRef.get().getCamera().removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION);
                                                }
                                                timer.onError(e, l);
                                            }

                                            @Override
                                            public long errorTimeout() {
                                                return 5;
                                            }
                                        });
                                    }
                                });
                            }
                        } else {
                            changeState(TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_FAILURE);
                        }
                    }
                }
            }
            /**
             * Hides the snapshot and drops the cached THUMBNAIL image. It then shows the spinner
             * with the starting text again, so the view goes back to the loading look.
             */
            public void onSnapshotRemovedBecauseOfError(CameraSnapshotManager.CameraSnapshotTimer timer){
                if((this.listenerRef.get() != null) && (this.listenerRef.get().getCamera() != null)) {
                    ImageView snapshotView = this.listenerRef.get().getSnapshotView();
                    this.manager.setSnapshotVisibility(false, snapshotView, this.listenerRef.get().getCamera().cameraHash());

                    // remove cached snapshot because it is invalid snapshot
                    Camera camera = this.listenerRef.get().getCamera();
                    if (camera != null) {
                        camera.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL);
                    }

                    this.manager.setSpinnerText(this.manager.getString(R.string.label_starting), this.listenerRef.get().getSpinnerTextView(), this.listenerRef.get().getCamera().cameraHash());
                    this.manager.setSpinnerVisibility(true, this.listenerRef.get().getSpinnerView(), this.listenerRef.get().getCamera().cameraHash());
                }
            }

            @Override
            public void onStart() {
                super.onStart();


                // A missing listener or camera sends this state straight to
                // CAMERA_LOADING_FAILURE.
                if(this.listenerRef.get() != null){
                    Camera camera =  this.listenerRef.get().getCamera();
                    if (camera != null) {
                        TextView tv = listenerRef.get().getSpinnerTextView();
                        ImageView snapshotView = listenerRef.get().getSnapshotView();
                        View spinnerView = listenerRef.get().getSpinnerView();
                        // If a MAX_RESOLUTION image was cached earlier, it is shown at once while
                        // the camera loads.
                        Bitmap snapshotBitmap = camera.cachedImageForQuality(CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION);

                        if(tv != null) {
                            this.manager.setSpinnerText(this.manager.getString(R.string.label_starting), tv, camera.cameraHash());
                        }

                        if (snapshotView != null) {
                            // The view is hidden while the bitmap is set. The visibility is then
                            // decided below, from whether that bitmap is null.
                            this.manager.setSnapshotVisibility(false, snapshotView, camera.cameraHash());
                            this.manager.setSnapshotBitmap(snapshotBitmap, snapshotView, camera.cameraHash());
                        }

                        // if not showing image, show spinner;
                        if (snapshotBitmap == null) {
                            this.manager.setSnapshotVisibility(false, snapshotView, camera.cameraHash());
                            this.manager.setSpinnerVisibility(true, spinnerView, camera.cameraHash());
                        } else {
                            this.manager.setSnapshotVisibility(true, snapshotView, camera.cameraHash());
                            this.manager.setSpinnerVisibility(false, spinnerView, camera.cameraHash());
                        }

                        // start timer to load snapshot
                        CameraSnapshotManager.getInstance().addListener(this);
                        // Polling starts only after the views are set up. Its results come back
                        // through onSnapshotObtained and onSnapshotRemovedBecauseOfError.
                        CameraSnapshotManager.getInstance().add(camera.cameraHash(), camera.snapshotQualityString(CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION), null, null, null);

                    } else {
                        changeState(TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_FAILURE);
                    }
                } else {
                    changeState(TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_FAILURE);
                }
            }

            @Override
            public void onStop() {
                // The Loading teardown runs first, removing the camera-start listener and the
                // retry. The snapshot polling is cleaned up after it.
                super.onStop();
                cleanupCameraSnapshot();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                cleanupCameraSnapshot();
            }
        }





        //
        // TIMELINESTATE_CAMERA_LOADING_SUCCESS
        //
        public static class Success extends TimelineState_Camera {
            public Success(TimeLineStateEnum stateType, TimelineStateManager stateManager, CCWeakReference<TimelineStateManager.TimelineStateListener> listenerRef, HashMap stateExtras){
                super(stateType, stateManager, listenerRef, stateExtras);
            }
            @Override
            public String stateName() {
                return  "TIMELINESTATE_CAMERA_LOADING_SUCCESS";
            }

            @Override
            public void onStart(){
                super.onStart();
                // Resets the counter, so the next camera start again gets its three retries.
                this.manager.cameraStartNumberRetries = 0;

                // change state to TIMELINESTATE_VIDEO_START
                HashMap hashMap = new HashMap();
                int playbackPosition = 0;
                hashMap.put("PlaybackPosition", playbackPosition);
                this.manager.gotoState(TimeLineStateEnum.TIMELINESTATE_VIDEO_START, hashMap);
            }
        }





        //
        // TIMELINESTATE_CAMERA_LOADING_FAILURE
        //
        public static class Failure extends TimelineState_Camera {
            public Failure(TimeLineStateEnum stateType, TimelineStateManager stateManager, CCWeakReference<TimelineStateManager.TimelineStateListener> listenerRef, HashMap stateExtras){
                super(stateType, stateManager, listenerRef, stateExtras);
            }
            @Override
            public String stateName() {
                return  "TIMELINESTATE_CAMERA_LOADING_FAILURE";
            }

            @Override
            public void onStart(){
                super.onStart();
                // Resets the retry count, hides the spinner when a camera exists and turns live
                // mode off through the live button.
                this.manager.cameraStartNumberRetries = 0;
                if(this.listenerRef.get() != null){
                    if(this.listenerRef.get().getCamera() != null) {
                        this.manager.setSpinnerVisibility(false, this.listenerRef.get().getSpinnerView(), this.listenerRef.get().getCamera().cameraHash());
                    }
                    this.manager.setLive(false, this.listenerRef.get().getLiveButton());
                }
            }
        }

        //
        // TIMELINESTATE_CAMERA_LOADING_PAUSE
        //
        public static class Pause extends TimelineState_Camera {
            public Pause(TimeLineStateEnum stateType, TimelineStateManager stateManager, CCWeakReference<TimelineStateManager.TimelineStateListener> listenerRef, HashMap stateExtras){
                super(stateType, stateManager, listenerRef, stateExtras);
            }
            @Override
            public String stateName() {
                return  "TIMELINESTATE_CAMERA_LOADING_PAUSE";
            }

            @Override
            public void onStart(){
                super.onStart();
                this.manager.cameraStartNumberRetries = 0;
                // The state pauses itself at once: START becomes PAUSE, and this class's onPause
                // runs.
                pause();
            }

            @Override
            public void onPause(){
                // Does not call super, so the listener is not told and the base class's move to
                // LOADING_PAUSE does not happen. Only the video is stopped.
                this.manager.stopVideo();
            }

            @Override
            public void onResume(){
                super.onResume();
                // Resuming notifies the listener and then runs the camera start again from
                // CAMERA_START.
                changeState(TimeLineStateEnum.TIMELINESTATE_CAMERA_START);
            }
        }
    }
    //
    // END LOADING
    //

}
