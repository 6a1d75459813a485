/*
 * Drives the video part of a timeline state machine: each nested class is one state that acts when
 * the manager starts or stops it, and the shared base class turns player and video-URL callbacks
 * into state changes. Start builds a stream URL and player data for live view, recorded cloud or
 * edge-storage media, or an event-explorer item, hands them to the manager's player and moves
 * straight to a loading state. The player's start callback leads to Playing, while errors and the
 * end of playback lead to Stop. Stop shows an optional dialog from its extras, then either
 * schedules a return to Start or resets the views and goes to the NONE state. The states share the
 * manager's current media item, its retry counter and its edge-storage download flag, and pass
 * options to each other through extras maps keyed by the constants below.
 */
package com.fenvotor.android.controller.activity.timeline.States;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Image.CCImageDownloadManager;
import com.fenvotor.android.controller.activity.IVE.DemoGLSurfaceView;
import com.fenvotor.android.controller.activity.eventplayer.EventPlayer;
import com.fenvotor.android.controller.activity.timeline.TimelineFragment;
import com.fenvotor.android.controller.activity.timeline.TimelineStateManager;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.utilities.CCWeakReference;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.util.Date;
import java.util.HashMap;

/**
 * Base for the video states here: it is both the player listener and the media model's video-URL
 * listener, so those callbacks behave the same in Loading, Start, Playing and Stop.
 */
public class TimelineState_Video extends TimelineState implements FFmpegMediaPlayer.CCMediaPlayerListener, MediaModel.VideoDownloadListener
{
    /**
     * Extras key holding a Boolean; when Stop finds it true it schedules another Start instead of
     * ending playback, and doTimelinePlayerError adds no default dialog text to a map that carries
     * it.
     */
    public static final String TIMELINE_RETRY_PLAYBACK             = "retryPlayingMedia";
    /**
     * Upper bound on manager.liveViewNumberRetries, which Stop.retryVideo raises by one per retry
     * and Playing and Stop.stopVideo reset to 0; with 15, errors at counts 0 through 14 still
     * retry and the error that finds 15 shows the stream error dialog instead.
     */
    public static final int    LIVE_VIEW_MAX_RETRIES               = 15;
    /**
     * Delay in ms after entering Playing before the snapshot and spinner are hidden.
     */
    public static final long   SNAP_SHOT_TRANSITION_WAIT_TIME      = 750;
    /**
     * Delay in ms before removeTasks unregisters this state from the media model's video download
     * listeners.
     */
    public static final long   REMOVE_VIDEO_URL_WAIT_TIME          = 100;
    /**
     * Wait before Stop.retryVideo re-enters Start.
     */
    public static final long   LIVE_VIEW_RETRY_TIME_INTERVAL       = 3000;  // in ms
    /**
     * Edge-storage poll interval; edgeStorageInProgress turns 2.0f into a 2000 ms delay.
     */
    public static final float  RETRIEVE_EDGE_STORAGE_TIME_INTERVAL_IN_SECONDS = 2.0f; // in seconds

    /**
     * Extras keys read by Stop.onStart: a dialog is shown only when both title and description are
     * present, and the timed flag counts as false when absent.
     */
    public static final String DATA_KEY_ALERT_DLG_TITLE         = "DATA_KEY_ALERT_DLG_TITLE";
    public static final String DATA_KEY_ALERT_DLG_DESCRIPTION   = "DATA_KEY_ALERT_DLG_DESCRIPTION";
    public static final String DATA_KEY_ALERT_DLG_TIMED         = "DATA_KEY_ALERT_DLG_TIMED";


    public TimelineState_Video(TimeLineStateEnum state, TimelineStateManager manager, CCWeakReference<TimelineStateManager.TimelineStateListener> timelineStateInterface, HashMap extras)
    {
        super(state, manager, timelineStateInterface, extras);
    }

    /**
     * Acts only during event-explorer playback: an event whose media type is "Image" (case
     * ignored) passes false to showFullScreenOnly, any other type passes true.
     */
    public void handlePauseFullScreenButton() {
        if(CommonMethods.playVideoFromEventExplorer){
            boolean status = false;
            if(EventPlayer.Companion.getEventMediaType().equalsIgnoreCase("Image")){
                Log.e("playerStatus=>","VideoStart");
                EventPlayer.Companion.getMediaPlaybackFrameLayoutGlobal().showFullScreenOnly(status);
            }else{
                status = true;
                EventPlayer.Companion.getMediaPlaybackFrameLayoutGlobal().showFullScreenOnly(status);
            }


        }
    }

    // Used to gradually retrieve the media from edge storage
    public Handler reloadEdgeStorageHandler = null;
    /**
     * Set together with the handler above by edgeStorageInProgress; both are nulled when the
     * runnable runs or when removeTasks cancels it.
     */
    public Runnable reloadEdgeStorageRunnable = null;

    /**
     * Deferred unregistering of this state from the media model, scheduled by removeTasks and
     * nulled by its own runnable once it has run.
     */
    public Handler removeVideoUrlHandler = null;
    public Runnable removeVideoUrlRunnable = null;

    /**
     * True while fewer than LIVE_VIEW_MAX_RETRIES retries have been made; the counter lives on the
     * manager, so it carries over from one state object to the next.
     */
    private boolean shouldRetry() {
        Log.e("retryValue=>",manager.liveViewNumberRetries+"=>"+LIVE_VIEW_MAX_RETRIES);
        return manager.liveViewNumberRetries < LIVE_VIEW_MAX_RETRIES;
    }

    /**
     * Player info and buffering updates are ignored by the video states.
     */
    @Override
    public void onInfo(int what, int extra) { }

    @Override
    public void onBufferingUpdate(int percent) { }

    /**
     * Restarts playback by re-entering Start with the caller's extras, so PlaybackPosition and
     * isLive in them decide where and how it resumes.
     */
    @Override
    public void onTimelinePlayerRestart(HashMap extras) {
        manager.gotoState(TimeLineStateEnum.TIMELINESTATE_VIDEO_START, extras);
    }

    /**
     * While the retry budget lasts, an error becomes a silent retry; once it is spent, Stop
     * receives the caller's extras with default dialog text filled in.
     */
    @Override
    public void onTimelinePlayerError(HashMap<String, Object> extras) {
        if (shouldRetry()) {
            onTimelinePlayerRetry();
        } else {
            doTimelinePlayerError(extras);
        }
    }

    /**
     * Fills in missing dialog extras and moves to Stop. A null map gets the stream error string as
     * both title and description with timed true; a supplied map keeps its own entries and only
     * gains the missing ones, unless it carries the retry key, in which case it passes unchanged
     * so Stop retries without a dialog. Example: a map holding just a title gains the stream error
     * description and timed true.
     */
    private void doTimelinePlayerError(HashMap<String, Object> extras)
    {
        try {
            // If we dont have extra data, then show the standard modal dialog with the Stream Error message
            if (extras == null) {
                extras = new HashMap<>();
                extras.put(DATA_KEY_ALERT_DLG_TITLE, manager.getString(R.string.STREAM_ERROR));
                extras.put(DATA_KEY_ALERT_DLG_DESCRIPTION, manager.getString(R.string.STREAM_ERROR));
                extras.put(DATA_KEY_ALERT_DLG_TIMED, true);
            } else {
                if (!extras.containsKey(TIMELINE_RETRY_PLAYBACK)) {
                    if (!extras.containsKey(DATA_KEY_ALERT_DLG_TITLE)) {
                        extras.put(DATA_KEY_ALERT_DLG_TITLE, manager.getString(R.string.STREAM_ERROR));
                    }
                    if (!extras.containsKey(DATA_KEY_ALERT_DLG_DESCRIPTION)) {
                        extras.put(DATA_KEY_ALERT_DLG_DESCRIPTION, manager.getString(R.string.STREAM_ERROR));
                    }
                    if (!extras.containsKey(DATA_KEY_ALERT_DLG_TIMED)) {
                        extras.put(DATA_KEY_ALERT_DLG_TIMED, true);
                    }
                }
            }

            // Display the dialog
            manager.gotoState(TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP, extras);
        } catch (Exception e) {
            // If building the extras or the transition throws, Stop is still entered, only without
            // extras, so it shows no dialog and does not retry.
            changeState(TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP);
        }
    }

    /**
     * Builds a fresh map rather than reusing the error's extras. Under the limit it carries only
     * the retry flag; at the limit it is empty, so doTimelinePlayerError fills it with the stream
     * error dialog and Stop ends playback.
     */
    @Override
    public void onTimelinePlayerRetry() {
        HashMap<String, Object> extra = new HashMap<>();

        if (manager.liveViewNumberRetries < LIVE_VIEW_MAX_RETRIES)
        {
            extra.put(TIMELINE_RETRY_PLAYBACK, Boolean.TRUE);
        }
        doTimelinePlayerError(extra);
    }

    /**
     * Called when the player begins; for event-explorer playback the event player's controls are
     * hidden before moving to Playing.
     */
    @Override
    public void onTimelinePlayerStart() {
        if(CommonMethods.playVideoFromEventExplorer){
            EventPlayer.Companion.getMediaPlaybackFrameLayoutGlobal().hidePlaybackControls();
        }
        changeState(TimeLineStateEnum.TIMELINESTATE_VIDEO_PLAYING);
    }

    /**
     * Goes to Stop with no extras, so Stop shows no dialog, does not retry and ends in the NONE
     * state.
     */
    @Override
    public void onTimeLinePlayerEnd() {
        changeState(TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP);
    }

    /**
     * The listener picks and plays the next recorded item; only when the listener is gone does
     * playback simply stop.
     */
    @Override
    public void onTimeLinePlayerNextItem() {
        if (listenerRef.get() != null) {
            listenerRef.get().playRecordedMedia(false, true);
        } else {
            changeState(TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP);
        }
    }

    /**
     * Reports the pixel width of the bitmap currently in the snapshot view, or -1 when the
     * listener, view, drawable or bitmap is missing; the view's drawable is expected to be a
     * BitmapDrawable.
     */
    @Override
    public int getDesiredVideoWidth() {
        int width = -1;

        if (listenerRef.get() != null) {
            ImageView snapshotImageView = listenerRef.get().getSnapshotView();
            if (snapshotImageView != null) {
                BitmapDrawable snapshotDrawable = (BitmapDrawable)snapshotImageView.getDrawable();
                if (snapshotDrawable != null) {
                    Bitmap snapshotBitmap = snapshotDrawable.getBitmap();
                    if (snapshotBitmap != null) {
                        width = snapshotBitmap.getWidth();
                    }
                }
            }
        }

        return width;
    }

    /**
     * Same lookup as getDesiredVideoWidth, returning the bitmap's height or -1.
     */
    @Override
    public int getDesiredVideoHeight() {
        int height = -1;

        if (listenerRef.get() != null) {
            ImageView snapshotImageView = listenerRef.get().getSnapshotView();
            if (snapshotImageView != null) {
                BitmapDrawable snapshotDrawable = (BitmapDrawable)snapshotImageView.getDrawable();
                if (snapshotDrawable != null) {
                    Bitmap snapshotBitmap = snapshotDrawable.getBitmap();
                    if (snapshotBitmap != null) {
                        height = snapshotBitmap.getHeight();
                    }
                }
            }
        }

        return height;
    }

    /**
     * Leaving the screen moves live view to the camera-loading pause state and recorded playback
     * to Stop.
     */
    @Override
    public void onPause() {
        super.onPause();
        changeState(manager.isLive() ? TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_PAUSE : TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP);
    }

    /**
     * On stop, and likewise on finish, the base cancels any edge-storage poll and schedules
     * removal from the media model's listeners.
     */
    @Override
    public void onStop() {
        super.onStop();
        removeTasks();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        removeTasks();
    }

    /**
     * The overload without edge-storage arguments is ignored; all handling is in the one below.
     */
    @Override
    public void onVideoUrlRetrieved(String sMediaId, String sCameraHash, ResponseCode nResponseCode) {

    }

    /**
     * Answer to a MediaModel.getVideoUrl request. A success for an item other than the current
     * one, or for an item whose mediaType is false, is dropped. For the current video item, a
     * ready result stores the download URL, builds the playback URL and plays or downloads through
     * edgeStorageCompleted; a not-ready result schedules another request. Any non-success code
     * goes to edgeStorageFailed without checking which media it was for.
     */
    @Override
    public void onVideoUrlRetrieved(String sMediaId, String sCameraHash, String sEdgeStorageMediaId, String sEdgeStorageDownloadUrl, Boolean isEdgeStorageMediaReady, ResponseCode nResponseCode) {
        if (nResponseCode == ResponseCode.SUCCESS) {
            if (manager.sharedObject.currentMedia != null && manager.sharedObject.currentMedia.item.mediaId.equals(sMediaId)) {
                if (manager.sharedObject.currentMedia.item.mediaType) {
                    if (isEdgeStorageMediaReady) {
                        // Set the edge storage download url
                        manager.sharedObject.currentMedia.item.edgeStorageDownloadUrl = sEdgeStorageDownloadUrl;
                        // The format string receives, in order, the camera hash, the current
                        // access token and the edge-storage media id.
                        manager.sharedObject.currentMedia.item.edgeStoragePlaybackUrl = String.format(manager.getString(R.string.api_url_edge_storage_playback), sCameraHash, IdentityManager.getAccessToken(Model.getInstance().getContext()), sEdgeStorageMediaId);
                        edgeStorageCompleted();
                    } else {
                        edgeStorageInProgress();
                    }
                    // Records the readiness reported by the response on the item; in the ready
                    // case edgeStorageCompleted has already set it to true.
                    if(manager.sharedObject.currentMedia != null) {
                        manager.sharedObject.currentMedia.item.edgeStorageMediaReady = isEdgeStorageMediaReady;
                    }
                }
            }
        } else {
            edgeStorageFailed();
        }
    }

// Private Methods //////////////////////////////////////////////////////////////////////////////////
    private void edgeStorageCompleted() {
        // Either downloads the edge-storage file, when a download was requested, or restarts Start
        // at the stored offset with isLive false, so playMediaItem now finds
        // edgeStoragePlaybackUrl and plays it. The download flag is cleared in both cases, so the
        // next completion plays.
        MediaItem item = manager.sharedObject.currentMedia.item;
        item.edgeStorageMediaReady = true;

        if (manager.isDownloadingEdgeStorageMedia) {
            manager.downloadFromUrl(item.edgeStorageDownloadUrl, item.name);
        } else {
            HashMap map = new HashMap();
            // Start.onStart reads this key as an Integer and uses it as the playback position.
            map.put("PlaybackPosition", manager.sharedObject.currentMedia.offset);
            map.put("isLive", false);
            manager.gotoState(TimeLineStateEnum.TIMELINESTATE_VIDEO_START, map);
        }

        manager.isDownloadingEdgeStorageMedia = false;
    }

    /**
     * Schedules one new getVideoUrl request for the current item after 2000 ms; its answer arrives
     * in onVideoUrlRetrieved, which calls back here while the media is not ready, so the poll
     * repeats until the media is ready or the request fails. The request is skipped if the
     * listener, media model, camera or current item is gone by then.
     */
    private void edgeStorageInProgress() {
        // Delay and call again
        reloadEdgeStorageHandler = new Handler();
        reloadEdgeStorageRunnable = new Runnable() {
            @Override
            public void run() {
                if (listenerRef.get() != null) {
                    MediaModel mediaModel = listenerRef.get().getMediaModel();
                    Camera camera = listenerRef.get().getCamera();
                    if( mediaModel != null && camera != null ) {
                        FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject sharedObj = manager.sharedObject;
                        if (sharedObj != null) {
                            TimelineFragment.MediaItemForPlayback mediaItem = sharedObj.currentMedia;
                            if (mediaItem != null && mediaItem.item != null) {
                                mediaModel.getVideoUrl(mediaItem.item, mediaItem.offset, camera);
                            }
                        }
                    }
                }

                // Cleared after the request, so removeTasks finds nothing left to cancel.
                reloadEdgeStorageHandler = null;
                reloadEdgeStorageRunnable = null;
            }
        };
        // 2.0f multiplied by 1000 gives a delay of 2000 ms.
        reloadEdgeStorageHandler.postDelayed(reloadEdgeStorageRunnable, (int)(RETRIEVE_EDGE_STORAGE_TIME_INTERVAL_IN_SECONDS * (float)1000));
    }

    /**
     * Marks the current item not ready, drops any requested download, and shows the standard
     * stream error through doTimelinePlayerError(null), which also bypasses the retry path.
     */
    private void edgeStorageFailed() {
        if(manager.sharedObject.currentMedia != null  ) {
            manager.sharedObject.currentMedia.item.edgeStorageMediaReady = false;
        }
        manager.isDownloadingEdgeStorageMedia = false;
        doTimelinePlayerError(null);
    }

    /**
     * Called on stop and finish. If containerVideoDownloadListener reports this state as
     * registered, its removal is posted 100 ms later rather than done at once; a pending
     * edge-storage poll is cancelled straight away.
     */
    private void removeTasks() {
        if (Model.getInstance().getMediaModel().containerVideoDownloadListener(this)) {
            removeVideoUrlHandler = new Handler();
            removeVideoUrlRunnable = new Runnable() {
                @Override
                public void run() {
                    Model.getInstance().getMediaModel().removeVideoDownloadListener(TimelineState_Video.this);
                    removeVideoUrlHandler = null;
                    removeVideoUrlRunnable = null;
                }
            };

            removeVideoUrlHandler.postDelayed(removeVideoUrlRunnable, REMOVE_VIDEO_URL_WAIT_TIME);

        }

        if (reloadEdgeStorageHandler != null) {
            // Passing null removes every pending runnable and message on this handler.
            reloadEdgeStorageHandler.removeCallbacksAndMessages(null);
            reloadEdgeStorageHandler = null;
            reloadEdgeStorageRunnable = null;
        }
    }

    /**
     * Loading states register for video-URL answers when they start, so edge-storage responses for
     * the current item reach onVideoUrlRetrieved while playback is being prepared; the inherited
     * removeTasks unregisters them.
     */
    public static class Loading extends TimelineState_Video {
        public Loading(TimeLineStateEnum state, TimelineStateManager manager, CCWeakReference<TimelineStateManager.TimelineStateListener> timelineStateInterface, HashMap extras) {
            super(state, manager, timelineStateInterface, extras);
        }

        @Override
        public void onStart() {
            super.onStart();
            Model.getInstance().getMediaModel().addVideoDownloadListener(this);
        }

        /**
         * Loading state used for recorded media: shows the loading text and spinner and hides the
         * snapshot until the player reports that it has started.
         */
        public static class Dialog extends TimelineState_Video.Loading {
            public Dialog(TimeLineStateEnum state, TimelineStateManager manager, CCWeakReference<TimelineStateManager.TimelineStateListener> timelineStateInterface, HashMap extras) {
                super(state, manager, timelineStateInterface, extras);
            }

            @Override
            public void onStart() {
                super.onStart();
                TextView labelTextView;
                View spinnerView;
                ImageView snapshotView;

                // Only the listener and its spinner text view are checked; the camera is expected
                // to be present.
                if (listenerRef.get() != null && listenerRef.get().getSpinnerTextView() != null) {
                    labelTextView = listenerRef.get().getSpinnerTextView();
                    spinnerView   = listenerRef.get().getSpinnerView();
                    snapshotView  = listenerRef.get().getSnapshotView();
                    manager.setSpinnerText(manager.getString(R.string.label_loading), labelTextView, listenerRef.get().getCamera().cameraHash());
                    manager.setSpinnerVisibility(true, spinnerView, listenerRef.get().getCamera().cameraHash());
                    manager.setSnapshotVisibility(false, snapshotView, listenerRef.get().getCamera().cameraHash());
                }
            }

            /**
             * Hides the spinner on leaving, after the base stop has scheduled the listener
             * removal.
             */
            @Override
            public void onStop() {
                super.onStop();

                View spinnerView;
                if (listenerRef.get() != null) {
                    spinnerView   = listenerRef.get().getSpinnerView();
                    manager.setSpinnerVisibility(false, spinnerView, listenerRef.get().getCamera().cameraHash());
                }
            }

            @Override
            public String stateName() { return "TIMELINESTATE_VIDEO_LOADING_DIALOG"; }
        }

        /**
         * Loading state used for live view: shows the camera's cached max-resolution image, or the
         * spinner when there is none, and asks the snapshot manager for a fresh max-resolution
         * snapshot whose arrival replaces that image.
         */
        public static class Snapshots extends TimelineState_Video.Loading implements CameraSnapshotManager.CameraSnapshotListener {
            public Snapshots(TimeLineStateEnum state, TimelineStateManager manager, CCWeakReference<TimelineStateManager.TimelineStateListener> timelineStateInterface, HashMap extras) {
                super(state, manager, timelineStateInterface, extras);
            }

            @Override
            public void onStart() {
                super.onStart();
                TextView labelTextView;
                final ImageView snapshotView;
                View spinnerView;

                if (listenerRef.get() != null) {
                    labelTextView = listenerRef.get().getSpinnerTextView();
                    snapshotView  = listenerRef.get().getSnapshotView();
                    spinnerView   = listenerRef.get().getSpinnerView();
                    Camera camera = listenerRef.get().getCamera();

                    if (camera != null) {
                        // Show the cached Max-Resolution image,
                        manager.setSpinnerText(manager.getString(R.string.label_loading), labelTextView, listenerRef.get().getCamera().cameraHash());
                        Bitmap cachedImage = camera.cachedImageForQuality(CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION);
                        manager.setSnapshotBitmap(cachedImage, snapshotView, listenerRef.get().getCamera().cameraHash());
                        // Without a cached image the spinner stands in for the snapshot; with one,
                        // the image shows and the spinner is hidden.
                        if (cachedImage == null) {
                            manager.setSnapshotVisibility(false, snapshotView, listenerRef.get().getCamera().cameraHash());
                            manager.setSpinnerVisibility(true, spinnerView, listenerRef.get().getCamera().cameraHash());
                        } else {
                            manager.setSnapshotVisibility(true, snapshotView, listenerRef.get().getCamera().cameraHash());
                            manager.setSpinnerVisibility(false, spinnerView, listenerRef.get().getCamera().cameraHash());
                        }

                        // Add a listener to the snapshot manager for the Max-Resolution notifications
                        CameraSnapshotManager.getInstance().addListener(this);

                        // The listener is registered before the max-resolution request is queued
                        // below, and both are undone by cleanupCameraSnapshot on stop or finish.
                        String snapshotQuality = camera.snapshotQualityString(CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION);
                        // Queues the request under the camera settings' hash; the last three
                        // arguments are left null.
                        CameraSnapshotManager.getInstance().add(camera.getCameraSettings().getHash(), snapshotQuality, null, null, null);
                    }
                }
            }

            /**
             * The snapshot listener and queue are cleaned on finish as well as on stop, in
             * addition to the base removeTasks.
             */
            @Override
            public void onFinish() {
                super.onFinish();
                cleanupCameraSnapshot();
            }

            @Override
            public void onStop() {
                super.onStop();
                cleanupCameraSnapshot();
            }

            // Methods for Camera Snapshot Listener
            @Override
            public void onSnapshotObtained(final CameraSnapshotManager.CameraSnapshotTimer timer, Bitmap image) {
                // The image passed in is not used; the snapshot is reloaded from the timer's URL
                // into the snapshot view. Timers without an id or URL are ignored.
                if (timer != null && timer.snapshotId != null && timer.imageURL() != null) {
                    if (listenerRef.get() != null) {
                        final ImageView snapshotView = listenerRef.get().getSnapshotView();
                        final View spinnerView = listenerRef.get().getSpinnerView();

                        if (snapshotView != null)
                        {
                            // The load is posted to the view so it runs on the thread that owns
                            // the view.
                            snapshotView.post(new Runnable() {
                                public void run() {
                                    // Both callbacks forward the outcome to the timer so the
                                    // snapshot manager can complete or fail that request.
                                    loadSnapshotImage(Snapshots.this, snapshotView, timer.imageURL(), new CCImageDownloadManager.CCPicassoCallback() {
                                        @Override
                                        public long errorTimeout() {
                                            return 5;
                                        }

                                        @Override
                                        public void onError(Exception e, long totalErrors) {
                                            // If there was an error in the snapshot download (probably cached from event), remove from cachce and call timer completion with error
                                            if( listenerRef.get() != null && listenerRef.get().getCamera() != null ) {
                                                // A failed load also drops the camera's cached
                                                // max-resolution image before the error goes to the
                                                // timer.
                                                listenerRef.get().getCamera().removeCachedImageForQuality( CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION );
                                            }
                                            timer.onError(e, totalErrors );
                                        }

                                        @Override
                                        public void onSuccess(Bitmap b) {
                                            // Show the full-tone Max Resolution image, unless the view was released meanwhile
                                            if( listenerRef.get() != null && listenerRef.get().getCamera() != null ) {
                                                // Reveals the new image and hides the spinner only
                                                // while the listener and camera are still present;
                                                // the timer is told of the success either way.
                                                manager.setSnapshotVisibility(true, snapshotView, listenerRef.get().getCamera().cameraHash());
                                                manager.setSpinnerVisibility(false, spinnerView, listenerRef.get().getCamera().cameraHash());
                                            }
                                            timer.onSuccess(b);
                                        }
                                    });
                                }

                                // Routes the load through the outer state's setImageWithURL.
                                private void loadSnapshotImage(Snapshots context, ImageView imageView, Uri uri, CCImageDownloadManager.CCPicassoCallback completion) {
                                    context.setImageWithURL(imageView, uri, completion);
                                }
                            });
                        }
                    }
                }
            }

            /**
             * When the snapshot manager drops a request after errors, the snapshot is hidden, the
             * cached thumbnail (not the max-resolution image) is removed, and the loading text and
             * spinner come back.
             */
            @Override
            public void onSnapshotRemovedBecauseOfError(CameraSnapshotManager.CameraSnapshotTimer timer) {
                if(listenerRef.get() != null) {
                    ImageView snapshotView = listenerRef.get().getSnapshotView();
                    manager.setSnapshotVisibility(false, snapshotView, listenerRef.get().getCamera().cameraHash());
                    Camera camera = listenerRef.get().getCamera();
                    if (camera != null) {
                        camera.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL );
                    }
                    manager.setSpinnerText(manager.getString(R.string.label_loading), listenerRef.get().getSpinnerTextView(), listenerRef.get().getCamera().cameraHash());
                    manager.setSpinnerVisibility(true, listenerRef.get().getSpinnerView(), listenerRef.get().getCamera().cameraHash());
                }
            }

            @Override
            public String stateName() { return "TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS"; }

            // Method to set new image in the target image video
            private void setImageWithURL( ImageView imageView, Uri imageURL, CCImageDownloadManager.CCPicassoCallback completion ){
                // A null view means no load is started and the completion is never called.
                if( imageView != null ) {
                    CCImageDownloadManager.getInstance().load(imageURL, imageView, 0, 0, completion );
                }
            }

            /**
             * Undoes both steps taken in onStart: the listener registration and the queued
             * snapshot request.
             */
            private void cleanupCameraSnapshot() {
                // Remove a listener to the snapshot manager for the snapshot notifications.
                CameraSnapshotManager.getInstance().removeListener(this);

                // Run through the Snapshot queue and remove the snapshots
                CameraSnapshotManager.getInstance().clearCameras(false);
            }
        }
    }

    /**
     * First state of a playback attempt: reads PlaybackPosition and isLive from its extras, starts
     * the player for the chosen source, then moves at once to the state that source calls for. Its
     * extras map must not be null, since containsKey is called on it directly.
     */
    public static class Start extends TimelineState_Video {
        public Start(TimeLineStateEnum state, TimelineStateManager manager, CCWeakReference<TimelineStateManager.TimelineStateListener> timelineStateInterface, HashMap extras) {
            super(state, manager, timelineStateInterface, extras);
        }

        @Override
        public void onStart() {
            super.onStart();

            // A missing position means 0; edgeStorageCompleted supplies the stored offset so
            // playback resumes there.
            int playbackPosition = extras.containsKey("PlaybackPosition") ? ((Integer) extras.get("PlaybackPosition")) : 0;

            if (extras.containsKey("isLive") && listenerRef.get() != null) {
                // isLive is applied before the source is chosen, because onStartVideo and
                // getLoadingState read manager.isLive().
                manager.setLive((Boolean) extras.get("isLive"), listenerRef.get().getLiveButton());
            }

            // The player is started inside onStartVideo before the transition, so the loading
            // state entered here waits for onTimelinePlayerStart or an error.
            StateChangeObject stateChangeObj = onStartVideo(playbackPosition);
            TimeLineStateEnum nextState = stateChangeObj.state;
            HashMap nextExtras = stateChangeObj.extras;
            manager.gotoState(nextState, nextExtras);
        }

        //////////////////////////////////////////////////////////////////////////////////////////////
        private StateChangeObject onStartVideo(int playbackPosition)
        {
            // Event-explorer playback takes precedence over live and recorded playback and ignores
            // the requested position, starting at 0.
            StateChangeObject stateChangeObject = null;

            if(CommonMethods.playVideoFromEventExplorer){
                stateChangeObject = playVideoFromEventExplorerScreen(0);
                return stateChangeObject;
            }
            if (manager.isLive())
            {
                stateChangeObject = playLiveViewForCamera();
            }
            else
            {
                stateChangeObject = playMediaItem(playbackPosition);
            }


            return stateChangeObject;
        }

        /**
         * Live view waits in Snapshots, recorded playback in Dialog.
         */
        private TimeLineStateEnum getLoadingState() {
            return manager.isLive() ? TimeLineStateEnum.TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS : TimeLineStateEnum.TIMELINESTATE_VIDEO_LOADING_DIALOG;
        }

        // Live View ////////////////////////////////////////////////////////////////////////////////
        private StateChangeObject playLiveViewForCamera()
        {
            // Plays the URL held in TimelineStateManager.cameraLiveUrl from position 0 as live.
            // With a camera present the result is the loading state even when no player data could
            // be built; without a listener or camera it is Stop with no extras.
            StateChangeObject stateChangeObj = null;

            if (listenerRef.get() != null)
            {
                Camera camera = listenerRef.get().getCamera();

                if (camera != null)
                {
                    Model.getInstance().getUserModel().getUser();
                    camera.getCameraSettings();

                    String urlData = TimelineStateManager.cameraLiveUrl;
                    Log.e("onResumeData=>","urlData=>"+urlData);
                    // isLive true makes useMJPEG follow the camera settings' isMjpegCamera.
                    FFmpegMediaPlayer.FFmpegMediaPlayerData playerData = createPlayerData(urlData, 0, camera, true);
                    if (playerData != null) {
                        startPlayerWithData(playerData);
                    }
                    stateChangeObj = new StateChangeObject(getLoadingState(), null);
                }
            }

            if (stateChangeObj == null)
            {
                stateChangeObj = new StateChangeObject(TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP, null);
            }

            return stateChangeObj;
        }

        // Recorded Files ///////////////////////////////////////////////////////////////////////////
        private StateChangeObject playMediaItem(int playbackPosition)

        {
            // Starts as the loading state; the branches below switch it to Stop when there is no
            // current item or the storage cannot be played.
            StateChangeObject stateChangeObj = new StateChangeObject(getLoadingState(), null);
            // Set when the edge storage url was requested and its response is still awaited
            boolean isWaitingForEdgeStorageUrl = false;
            // Reset so that an edge-storage URL requested here leads edgeStorageCompleted to play
            // rather than download.
            manager.isDownloadingEdgeStorageMedia = false;

            if (listenerRef.get() != null)
            {
                Camera camera = listenerRef.get().getCamera();
                MediaModel mediaModel = listenerRef.get().getMediaModel();
                if (camera != null && mediaModel != null)
                {
                    String urlData = null;

                    if (manager.sharedObject.currentMedia != null && manager.sharedObject.currentMedia.item != null )
                    {
                        // Stored so a later edge-storage completion can restart at the same
                        // offset.
                        manager.sharedObject.currentMedia.offset = playbackPosition;

                        // A true mediaType takes the stream path; false is handled as an image
                        // further down.
                        if (manager.sharedObject.currentMedia.item.mediaType)
                        {
                            // Check if cloud or local downloadable storage
                            if (manager.sharedObject.currentMedia.item.storage == null
                                    || manager.sharedObject.currentMedia.item.storage.equals("Cloud")) {
                                // Cloud or unspecified storage plays the camera's VOD playlist.
                                // When autoPlayMediaStatus is set, the start comes from
                                // appendVideoDuration and the flag is cleared so it applies to one
                                // start only; otherwise it comes from selectedDate.
                                if (TimelineView.autoPlayMediaStatus)
                                {
                                    manager.sharedObject.currentMedia.item.startDate = new Date(manager.appendVideoDuration);
                                    // The timestamp is in whole seconds: the milliseconds are cast
                                    // to long and divided by 1000, so for example 90,500 gives
                                    // timestamp=90.
                                    urlData = mediaModel.getVodHostname() + manager.sharedObject.currentMedia.item.cameraHash + "/vod.m3u8?&timestamp=" + (long) manager.appendVideoDuration / 1000;
                                    Log.e("updateUrl1=>", urlData+"=>" + manager.sharedObject.currentMedia.item.recordMode + "");

                                    TimelineView.autoPlayMediaStatus = false;
                                }
                                else
                                {
                                    // Same URL shape and the same truncation to seconds, built
                                    // from selectedDate.
                                    manager.sharedObject.currentMedia.item.startDate = new Date(manager.selectedDate.getTime());
                                    urlData = mediaModel.getVodHostname() + manager.sharedObject.currentMedia.item.cameraHash + "/vod.m3u8?&timestamp=" + (long) manager.selectedDate.getTime() / 1000;
                                    Log.e("updateUrl=>", urlData+"=>" + manager.sharedObject.currentMedia.item.recordMode + "");

                                }
                            }
                            else if ((manager.sharedObject.currentMedia.item.storage.equals(manager.getString(R.string.Storage_Location_sd_card)) && camera.getCameraSettings().edgeStorageCapabilities.sdDownloadSupported)
                                    || (manager.sharedObject.currentMedia.item.storage.equals(manager.getString(R.string.Storage_Location_network_share)) && camera.getCameraSettings().edgeStorageCapabilities.nasDownloadSupported))
                            {
                                MediaItem mediaItem = manager.sharedObject.currentMedia.item;
                                // An already prepared edge-storage playback URL is used directly;
                                // otherwise the URL is requested and the player is not started
                                // now.
                                if (mediaItem.edgeStorageMediaReady && mediaItem.edgeStoragePlaybackUrl != null)
                                {
                                    urlData = mediaItem.edgeStoragePlaybackUrl;
                                }
                                else
                                {
                                    // Recorded-mode items take the manager's current date as their
                                    // start before the request.
                                    if (manager.sharedObject.currentMedia.item.recordMode) {
                                        manager.sharedObject.currentMedia.item.startDate = manager.currentDate;
                                    }
                                    mediaModel.getVideoUrl(manager.sharedObject.currentMedia.item, manager.sharedObject.currentMedia.offset, camera);
                                    isWaitingForEdgeStorageUrl = true;
                                }
                            }

                            // No URL here means either the storage cannot be played from this
                            // camera, which ends in Stop with an untimed not-supported dialog, or
                            // the edge-storage request is pending, which returns the loading state
                            // without starting the player.
                            if (urlData == null)
                            {
                                // Edge storage that cannot be downloaded from this camera
                                if (!isWaitingForEdgeStorageUrl) {
                                    HashMap map = new HashMap();
                                    map.put(DATA_KEY_ALERT_DLG_TITLE, manager.getString(R.string.Storage_Playback_not_supported_title));
                                    map.put(DATA_KEY_ALERT_DLG_DESCRIPTION, manager.getString(R.string.Storage_Playback_not_supported_message));
                                    map.put(DATA_KEY_ALERT_DLG_TIMED, false);

                                    stateChangeObj.state = TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP;
                                    stateChangeObj.extras = map;
                                }
                                return stateChangeObj;
                            }

                            // Appends a pending event duration once, then marks playback as
                            // started.
                            urlData = addDurationParameter(urlData);
                            manager.mMediaStarted = true;
                            // Logged without its query, which carries the access token for edge storage playback
                            Log.e("updateUserToken=>", urlData.split("\\?")[0]);
                        }
                        else
                        {
                            // Image items leave urlData null and clear autoPlayMediaStatus;
                            // useMJPEG then selects MJPEG player data because mediaType is false.
                            manager.mMediaStarted = true;
                            TimelineView.autoPlayMediaStatus = false;
                            TimelineView.mediaImagePlayingStatus = true;
                            Log.e("typee=>", "Image");
                        }

                        // The requested position is used unless isEdgeStorage() turns it into 0.
                        FFmpegMediaPlayer.FFmpegMediaPlayerData playerData = createPlayerData(urlData, playbackPosition, camera, false);
                        startPlayerWithData(playerData);
                    }
                    else
                    {
                        // No current item: Stop with no dialog and no retry.
                        stateChangeObj.state = TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP;
                    }
                }
            }

            return stateChangeObj;
        }


        private StateChangeObject playVideoFromEventExplorerScreen(int playbackPosition)

        {
            // Plays the event chosen in the event explorer, looking its camera up by id; the event
            // start and end times are set before the URL reads the selected start time. The result
            // is the loading state for the current live mode, and the player draws into the event
            // player's frame layout.
            Camera camera = UtilsMethod.Companion.returnCamera(UtilsMethod.Companion.getSelectedSearchEventItem().getCamera().getId());
            StateChangeObject stateChangeObj = new StateChangeObject(getLoadingState(), null);
            listenerRef.get().getMediaModel();
            UtilsMethod.Companion.setEventStartEndTime();
            FFmpegMediaPlayer.FFmpegMediaPlayerData playerData;
            if(EventPlayer.Companion.getEventMediaType()
                .equalsIgnoreCase("Video")){
                // Video events use the VOD playlist with the selected event start time as the
                // timestamp, as returned; records whose mode is not "triggered" get a duration
                // from EventPlayer.returnStaticDuration before UtilsMethod adds its own duration
                // parameter.
                String urlData = UtilsMethod.Companion.getBASE_URL_FOR_VOD() + UtilsMethod.Companion.getSelectedSearchEventItem().getCamera().getId() + "/vod.m3u8?&timestamp=" + (long) UtilsMethod.Companion.getSelectedEventStartTime();
                if (!"triggered".equals(UtilsMethod.Companion.getSelectedSearchEventItem().getRecordMode())) {
                    urlData = urlData + "&duration=" + EventPlayer.Companion.returnStaticDuration();
                }
                if (urlData != null)
                {
                    urlData = UtilsMethod.Companion.addDurationParameterEventPlayer(urlData);
                    manager.mMediaStarted = true;
                    Log.e("updateUserToken=>", urlData);
                    playerData = createEventPlayerData(urlData, 0, camera, false);

                }else{
                    return stateChangeObj;
                }
            }else{

                // Image events start the player with a null URL; createEventPlayerData returns
                // MJPEG data for them.
                manager.mMediaStarted = true;
                TimelineView.autoPlayMediaStatus = false;
                TimelineView.mediaImagePlayingStatus = true;
                Log.e("typee=>", "Image");
                playerData = createEventPlayerData(null, 0, camera, false);


            }
            startEventPlayerWithData(playerData);
            return stateChangeObj;
        }

        /**
         * Consumes manager.eventVideoLength: a positive value is appended once and reset to 0, so
         * a later Start, such as a retry, builds the URL without it. Example: with 30 the URL
         * gains "&duration=30" and the field becomes 0; with 0 or less the URL is returned
         * unchanged.
         */
        public String addDurationParameter(String url)
        {
            // Add the duration as a URL parameter if necessary
            if (manager.eventVideoLength > 0) {
                url += "&duration=" + manager.eventVideoLength;
                // Reset the duration indicating that we have consumed it for this duration time
                manager.eventVideoLength = 0;
            }

            return url;
        }

        /**
         * Appends the selected event's end minus start as the duration, with no check on its sign;
         * a start of 1000 and an end of 31000 give "&duration=30000".
         */
        public String addDurationParameterEventPlayer(String url)
        {

            // Add the duration as a URL parameter if necessary
            long duration = UtilsMethod.Companion.getSelectedEventEndTime() - UtilsMethod.Companion.getSelectedEventStartTime();
            Log.e("duration=>", duration+"=>"+UtilsMethod.Companion.getSelectedEventStartTime()+"=>"+UtilsMethod.Companion.getSelectedEventEndTime());
            url += "&duration=" + duration;
            return url;
        }
        /**
         * Selects the MJPEG player: for live view when the camera settings say it is an MJPEG
         * camera, for recorded playback when the current item's mediaType is false; false when the
         * camera or its settings are missing.
         */
        private boolean useMJPEG(Camera camera, boolean isLive) {
            boolean retVal = false;

            if (camera != null) {
                CameraSettings camSettings = camera.getCameraSettings();
                if (camSettings != null) {
                    if (isLive) {
                        retVal = camSettings.isMjpegCamera();
                    } else if (manager != null && manager.sharedObject != null && manager.sharedObject.currentMedia != null && manager.sharedObject.currentMedia.item != null) {
                        retVal = !manager.sharedObject.currentMedia.item.mediaType;
                    }
                }
            }

            return retVal;
        }

        /**
         * Hands the data to the manager's player with this state as its listener, plus the
         * listener's frame layout and scaling mode; nothing happens once the listener is gone.
         */
        public void startPlayerWithData(FFmpegMediaPlayer.FFmpegMediaPlayerData data)
        {
            if (listenerRef.get() != null) {
                manager.setPlayer(data, this, listenerRef.get().getMediaPlaybackFrameLayout(), listenerRef.get().getScalingMode());
            }
        }
        /**
         * Same as startPlayerWithData, but draws into the event player's frame layout with its
         * scaling mode; it still requires the timeline listener to be present.
         */
        public void startEventPlayerWithData(FFmpegMediaPlayer.FFmpegMediaPlayerData data)
        {
            if (listenerRef.get() != null) {
                manager.setPlayer(data, this, EventPlayer.Companion.getMediaPlaybackFrameLayoutGlobal(), EventPlayer.Companion.getScalingmode());
            }
        }

        /**
         * Builds player data sized to the playback frame layout's current size, e.g. 1080 by 608
         * gives Rect(0, 0, 1080, 608); returns null without a listener, layout or manager. MJPEG
         * data carries the current item's media id, fish-eye data is used when the camera has a
         * fish-eye object and the listener enables it, otherwise default data.
         */
        public FFmpegMediaPlayer.FFmpegMediaPlayerData createPlayerData(String url, int playbackPosition, Camera camera, boolean isLive)
        {
            FFmpegMediaPlayer.FFmpegMediaPlayerData data = null;

            // Edge-storage media start from position 0, whatever was requested.
            playbackPosition=isEdgeStorage() ? 0 : playbackPosition;

            if (listenerRef.get() != null)
            {
                final FrameLayout frameLayout = listenerRef.get().getMediaPlaybackFrameLayout();

                if (frameLayout != null && manager != null) {
                    Rect rect = new Rect(0, 0, frameLayout.getWidth(), frameLayout.getHeight());

                    if (useMJPEG(camera, isLive))
                    {
                        String mediaId   = null;
                        if (manager != null && manager.sharedObject != null && manager.sharedObject.currentMedia != null && manager.sharedObject.currentMedia.item != null)
                        {
                            mediaId = manager.sharedObject.currentMedia.item.mediaId;
                        }

                        // The MJPEG data takes the listener's camera rather than the camera
                        // argument.
                        data = new FFmpegMediaPlayer.FFmpegMediaPlayerData_MJPEG(rect, null, manager.isLive(), url, listenerRef.get().getCamera(), null, mediaId);
                    }
                    else
                    {
                        // Fish-eye options pass the RPL value and the ordinal of the camera
                        // position.
                        Camera.FishEyeObject fishEyeObject = camera.getFishEyeObject();
                        if ( fishEyeObject != null && listenerRef.get().fishEyeEnabled() )
                        {
                            HashMap options = new HashMap();
                            options.put(DemoGLSurfaceView.OPTIONS_KEY_RPL, fishEyeObject.RPL);
                            options.put(DemoGLSurfaceView.OPTIONS_KEY_CAM_POS, fishEyeObject.cameraPosition.ordinal());
                            Log.e("fishEyeObject=>",url+"\n"+ options.toString()+"\n"+ playbackPosition);
                            data = new FFmpegMediaPlayer.FFmpegMediaPlayerData_IJK_CUSTOMDRAW_FISHEYE(rect, options, manager.isLive(), url, playbackPosition);

                        }
                        else
                        {
                            data = new FFmpegMediaPlayer.FFmpegMediaPlayerData_IJK_DEFAULT(rect, null, manager.isLive(), url, playbackPosition);
                        }
                    }
                }
            }

            return data;
        }
        /**
         * Event-explorer counterpart of createPlayerData, sized to the event player's frame
         * layout. Image events return MJPEG data with an empty media id at once; video events use
         * fish-eye data when the looked-up camera has a fish-eye object and the listener enables
         * it, otherwise default data, including when the camera is null.
         */
        public FFmpegMediaPlayer.FFmpegMediaPlayerData createEventPlayerData(String url, int playbackPosition, Camera camera, boolean isLive)
        {
            FFmpegMediaPlayer.FFmpegMediaPlayerData data = null;

            playbackPosition=isEdgeStorage() ? 0 : playbackPosition;

            if (listenerRef.get() != null) {
                final FrameLayout frameLayout = EventPlayer.Companion.getMediaPlaybackFrameLayoutGlobal();
                if (frameLayout != null && manager != null) {
                    Rect rect = new Rect(0, 0, frameLayout.getWidth(), frameLayout.getHeight());

                    // useMJPEG is called here only for logging; it does not decide the data type.
                    Log.e("cameraStatus=>", "mjpegStatus=>"+useMJPEG(camera, isLive));

                    if (EventPlayer.Companion.getEventMediaType()
                            .equalsIgnoreCase("Image"))
                    {
                        if (manager != null)
                        {
                            return  new FFmpegMediaPlayer.FFmpegMediaPlayerData_MJPEG(rect, null, manager.isLive(), url, listenerRef.get().getCamera(), null, "");
                        }
                    }
                    else
                    {
                        if(camera != null && camera.getFishEyeObject() != null) {
                            Camera.FishEyeObject fishEyeObject = camera.getFishEyeObject();
                            Log.e("cameraStatus=>", "fishEye=>"+useMJPEG(camera, isLive));
                            if (fishEyeObject != null && listenerRef.get().fishEyeEnabled()) {
                                HashMap options = new HashMap();
                                options.put(DemoGLSurfaceView.OPTIONS_KEY_RPL, fishEyeObject.RPL);
                                options.put(DemoGLSurfaceView.OPTIONS_KEY_CAM_POS, fishEyeObject.cameraPosition.ordinal());
                                Log.e("fishEyeObject=>", url + "\n" + options.toString() + "\n" + playbackPosition);
                                data = new FFmpegMediaPlayer.FFmpegMediaPlayerData_IJK_CUSTOMDRAW_FISHEYE(rect, options, manager.isLive(), url, playbackPosition);

                            } else {
                                Log.e("cameraStatus=>", "normal=>");
                                data = new FFmpegMediaPlayer.FFmpegMediaPlayerData_IJK_DEFAULT(rect, null, manager.isLive(), url, playbackPosition);
                            }
                        }else{
                            Log.e("cameraStatus11=>", "normal=>");
                            Log.e("cameraStatus=>", "normal=>");
                            data = new FFmpegMediaPlayer.FFmpegMediaPlayerData_IJK_DEFAULT(rect, null, manager.isLive(), url, playbackPosition);
                        }
                    }
                }
            }

            return data;
        }

        /**
         * True only when the current item's storage is set, is not "Cloud", and is the SD card
         * with SD download supported or the network share with NAS download supported, the same
         * test playMediaItem applies for its edge-storage branch.
         */
        private boolean isEdgeStorage() {
            boolean edgeStorage = false;
            Camera camera = null;

            if (listenerRef.get() != null)
            {
                camera = listenerRef.get().getCamera();
            }

            if (camera != null && manager != null && manager.sharedObject != null && manager.sharedObject.currentMedia != null && manager.sharedObject.currentMedia.item != null && manager.sharedObject.currentMedia.item.storage != null)
            {
                if (!manager.sharedObject.currentMedia.item.storage.equals("Cloud")) {
                    if ((manager.sharedObject.currentMedia.item.storage.equals(manager.getString(R.string.Storage_Location_sd_card)) && camera.getCameraSettings().edgeStorageCapabilities.sdDownloadSupported) || (manager.sharedObject.currentMedia.item.storage.equals(manager.getString(R.string.Storage_Location_network_share)) && camera.getCameraSettings().edgeStorageCapabilities.nasDownloadSupported)) {
                        edgeStorage = true;
                    }
                }
            }

            return edgeStorage;
        }


        @Override
        public String stateName() { return "TIMELINESTATE_VIDEO_START"; }
    }

    /**
     * Entered when the player reports its start. It resets the retry counter, so each successful
     * start gives the next failure a full retry budget, and hides the snapshot and spinner 750 ms
     * later.
     */
    public static class Playing extends TimelineState_Video {
        public Playing(TimeLineStateEnum state, TimelineStateManager manager, CCWeakReference<TimelineStateManager.TimelineStateListener> timelineStateInterface, HashMap extras) {
            super(state, manager, timelineStateInterface, extras);
        }

        @Override
        public void onStart() {
            super.onStart();

            manager.liveViewNumberRetries = 0;

            // Turn off the snapshot and the spinner
            View spinnerView;
            if (listenerRef.get() != null) {

                Log.e("startData=>","enter1");
                // The spinner view is captured now; the snapshot view and camera are looked up
                // again when the runnable fires.
                spinnerView   = listenerRef.get().getSpinnerView();

                // Delay and turn off the snapshot
                playbackHandler = new Handler();
                playbackRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The delayed hide re-checks the manager and listener, which may be gone
                        // after 750 ms.
                        if (manager != null ) {
                            if (listenerRef.get() != null) {
                                Log.e("startData=>","enter2");
                                ImageView snapshotView = listenerRef.get().getSnapshotView();
                                manager.setSnapshotVisibility(false, snapshotView, listenerRef.get().getCamera().cameraHash());
                                manager.setSpinnerVisibility(false, spinnerView, listenerRef.get().getCamera().cameraHash());
                            }
                        }
                    }
                };
                playbackHandler.postDelayed(playbackRunnable, SNAP_SHOT_TRANSITION_WAIT_TIME);

            }
        }

        /**
         * Leaving Playing by stop or finish cancels the pending hide.
         */
        @Override
        public void onStop() {
            super.onStop();
            cleanupRunnable();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            cleanupRunnable();
        }

        @Override
        public String stateName() {
            return "TIMELINESTATE_VIDEO_PLAYING";
        }

        /**
         * Pending delayed hide from onStart; nulled by cleanupRunnable.
         */
        public Handler playbackHandler = null;
        public Runnable playbackRunnable = null;
        private void cleanupRunnable() {
            // Make sure any handler that may be hanging around is not triggered after we leave playing
            if (playbackHandler != null) {
                playbackHandler.removeCallbacks(playbackRunnable);
                playbackHandler = null;
                playbackRunnable = null;
            }
        }
    }

    /**
     * Final state of a playback attempt. It stops the manager's video, shows a dialog when its
     * extras carry both title and description, and then either retries through Start after a delay
     * or resets the views and moves to NONE.
     */
    public static class Stop extends TimelineState_Video {
        public Stop(TimeLineStateEnum state, TimelineStateManager manager, CCWeakReference<TimelineStateManager.TimelineStateListener> timelineStateInterface, HashMap extras) {
            super(state, manager, timelineStateInterface, extras);
        }

        /**
         * Remembers whether the listener reported the dialog as shown; stopVideo then leaves the
         * spinner visibility as it is.
         */
        public boolean dialogShown = false;

        @Override
        public void onStart() {
            super.onStart();

            // The video is stopped before anything else, in both the retry and the stop path.
            manager.stopVideo();

            String title = null;
            String description = null;;
            if (extras != null && extras.containsKey(TimelineState_Video.DATA_KEY_ALERT_DLG_TITLE)) {
                title = (String)extras.get(TimelineState_Video.DATA_KEY_ALERT_DLG_TITLE);
            }
            if (extras != null && extras.containsKey(TimelineState_Video.DATA_KEY_ALERT_DLG_DESCRIPTION)) {
                description = (String)extras.get(TimelineState_Video.DATA_KEY_ALERT_DLG_DESCRIPTION);
            }
            boolean timed = false;

            if (extras != null && extras.containsKey(TimelineState_Video.DATA_KEY_ALERT_DLG_TIMED)) {
                // The timed value is cast to Boolean; doTimelinePlayerError puts true for the
                // stream error and playMediaItem puts false for the not-supported message.
                timed = (Boolean) extras.get(TimelineState_Video.DATA_KEY_ALERT_DLG_TIMED);
            }

            if (title != null && description != null) {
                dialogShown = listenerRef.get() != null ? listenerRef.get().showDialog(title, description, timed) : false;
            }

            boolean shouldRetry = false;
            if (extras != null && extras.containsKey(TimelineState_Video.TIMELINE_RETRY_PLAYBACK)) {
                shouldRetry = ((Boolean) extras.get(TimelineState_Video.TIMELINE_RETRY_PLAYBACK)).booleanValue();
            }

            // A retry keeps the views as they are and only raises the counter; stopVideo is the
            // path that resets them.
            if (shouldRetry) {
                retryVideo();
            } else {
                stopVideo();
            }
        }

        @Override
        public void onStop() {
            super.onStop();

            cleanupRunnable();
        }

        @Override
        public void onFinish() {
            super.onFinish();

            cleanupRunnable();
        }

        @Override
        public String stateName() {
            return "TIMELINESTATE_VIDEO_STOP";
        }

        public Handler retryHandler = null;
        public Runnable retryRunnable = null;

        /**
         * Cancels a scheduled retry so it cannot re-enter Start after Stop has been left.
         */
        private void cleanupRunnable() {
            // Make sure any handler that may be hanging around is not triggered after we leave stop
            if (retryHandler != null) {
                retryHandler.removeCallbacks(retryRunnable);
                retryHandler = null;
                retryRunnable = null;
            }
        }

        /**
         * Counts the attempt, replaces any earlier scheduled retry, and re-enters Start after 3000
         * ms. Trace: an error with the counter at 0 leads here and raises it to 1; if Start keeps
         * failing without reaching Playing, after fifteen retries the counter is 15 and the next
         * error shows the stream error dialog instead.
         */
        private void retryVideo() {

            manager.liveViewNumberRetries++;
            cleanupRunnable();

            retryHandler = new Handler();
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    // Try to replay the media by runing the Start State
                    changeState(TimeLineStateEnum.TIMELINESTATE_VIDEO_START);
                }
            };

            retryHandler.postDelayed(retryRunnable, LIVE_VIEW_RETRY_TIME_INTERVAL * 1);
        }

        /**
         * Resets the views after an attempt: hides the playback controls and the snapshot, turns
         * live mode off, hides the spinner unless a dialog is showing, zeroes the retry counter,
         * and moves to NONE. Without a listener, manager or camera nothing is reset and the state
         * stays Stop.
         */
        private void stopVideo() {

            TimelineStateManager.TimelineStateListener viewStoppingState = listenerRef.get();
            if (viewStoppingState != null && manager != null) {
                Camera camera = viewStoppingState.getCamera();

                if (camera != null)
                {
                    MediaPlaybackFrameLayout playbackFrameLayout     = viewStoppingState.getMediaPlaybackFrameLayout();
                    View spinnerView                                 = viewStoppingState.getSpinnerView();
                    View liveButton                                  = viewStoppingState.getLiveButton();
                    ImageView snapshot                               = viewStoppingState.getSnapshotView();

                    if (playbackFrameLayout != null) {
                        playbackFrameLayout.hidePlaybackControls();
                    }

                    if (!dialogShown && (spinnerView != null)) {
                        manager.setSpinnerVisibility(false, spinnerView, camera.cameraHash());
                    }
                    if (liveButton != null) {
                        manager.setLive(false, liveButton);
                    }
                    if (snapshot != null) {
                        manager.setSnapshotVisibility(false, snapshot, camera.cameraHash());
                    }
                    manager.liveViewNumberRetries = 0;

                    changeState(TimeLineStateEnum.TIMELINESTATE_NONE);
                }
            }
        }
    }
}
