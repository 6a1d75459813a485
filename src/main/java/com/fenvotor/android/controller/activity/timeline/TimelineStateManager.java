/*
 * Runs a timeline screen as a state machine and holds the data its states share. gotoState
 * finishes the current TimelineState, builds the next one with createStateWithType from this
 * manager, the listener and a user-data map, then starts it; pause, resume and stop pass through
 * to whichever state is current. Per-key TimelineWidgets records keep the snapshot bitmap, spinner
 * text and two visibility flags, so the values can be read back even when no view was passed to
 * the setters. The manager owns at most one FFmpegMediaPlayer, which setPlayer replaces and
 * stopVideo releases, and it queues file downloads through the system DownloadManager.
 */
package com.fenvotor.android.controller.activity.timeline;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvotor.android.controller.activity.timeline.States.TimelineState;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState_Camera;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState_Start;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState_Tutorial;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState_Video;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.utilities.CCWeakReference;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;

import java.util.Date;
import java.util.HashMap;

public class TimelineStateManager {
    public static Date lastMediaPlayDate = new Date();
    public static String cameraLiveUrl = "";
    /**
     * Host screen that supplies views, models and the player scaling mode; the same wrapper is
     * handed to every state that createStateWithType builds.
     */
    public CCWeakReference<TimelineStateListener> listener;
    public long appendVideoDuration;
    public TimelineState state;
    /**
     * gotoState creates a fresh state object on every transition, so counters kept here last
     * across state changes, while a field inside a state would start again.
     */
    public int cameraStartNumberRetries = 0;
    public int liveViewNumberRetries = 0;
    public boolean isDownloadingEdgeStorageMedia = false;
    public boolean mMediaStarted = false;
    public boolean isLive = false;
    public Date currentDate = new Date();
    public Date selectedDate = new Date();
    public Date eventEdnTime = new Date();
    public int eventVideoLength = 0;
    /**
     * Null whenever no media is loaded; only setPlayer assigns it.
     */
    public FFmpegMediaPlayer player = null;
    /**
     * Created once and passed to every player built in setPlayer, so it outlives each player;
     * stopVideo clears its currentMedia.
     */
    public FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject sharedObject = new FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject();
    /**
     * Filled lazily by getOrCreateWidgets; each key gets its own record.
     */
    public HashMap<String, TimelineWidgets> widgets = new HashMap<String, TimelineWidgets>();

    public interface OnCameraStartListener {
        public void onCameraStart();
    }

    /**
     * Implemented by the host; each of the on... callbacks receives a state together with its
     * user-data map.
     */
    public interface TimelineStateListener {
        public ImageView getSnapshotView();

        public TextView getSpinnerTextView();

        public View getLiveButton();

        public View getSpinnerView();

        public CameraModel getCameraModel();

        public Camera getCamera();

        MediaModel getMediaModel();

        public FFmpegMediaPlayer.IJKMPMovieScalingMode getScalingMode();

        public MediaPlaybackFrameLayout getMediaPlaybackFrameLayout();

        public boolean fishEyeEnabled();

        public void onStart(TimelineState state, HashMap userData);

        public void onStop(TimelineState state, HashMap userData);

        public void onPause(TimelineState state, HashMap userData);

        public void onResume(TimelineState state, HashMap userData);

        public void onFinish(TimelineState state, HashMap userData);

        public void stop();

        public boolean showDialog(String title, String message, boolean canCancel);

        public void playRecordedMedia(boolean processPlay, boolean canDownload);
    }

    /**
     * The listener is wrapped once here, and that single wrapper is shared with all states.
     */
    public TimelineStateManager(TimelineStateListener timelineStateListener) {
        super();
        listener = new CCWeakReference<TimelineStateListener>(timelineStateListener);
    }

    /**
     * Maps each enum value to its concrete state class. A null userData becomes an empty map, so
     * every state receives a non-null map. A value with no case returns null, and gotoState then
     * leaves no current state.
     */
    private TimelineState createStateWithType(TimelineState.TimeLineStateEnum type, HashMap userData) {
        TimelineState resultState = null;
        if (userData == null) {
            userData = new HashMap();
        }
        switch (type) {
            case TIMELINESTATE_START:
                resultState = (TimelineState) new TimelineState_Start(type, this, listener, userData);
                break;

            case TIMELINESTATE_CAMERA_START:
                resultState = (TimelineState) new TimelineState_Camera.Start(type, this, listener, userData);
                break;

            case TIMELINESTATE_CAMERA_LOADING_DIALOG:
                resultState = (TimelineState) new TimelineState_Camera.Loading.Dialog(type, this, listener, userData);
                break;

            case TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS:
                resultState = (TimelineState) new TimelineState_Camera.Loading.Snapshots(type, this, listener, userData);
                break;

            case TIMELINESTATE_CAMERA_LOADING_SUCCESS:
                resultState = (TimelineState) new TimelineState_Camera.Loading.Success(type, this, listener, userData);
                break;

            case TIMELINESTATE_CAMERA_LOADING_FAILURE:
                resultState = (TimelineState) new TimelineState_Camera.Loading.Failure(type, this, listener, userData);
                break;

            case TIMELINESTATE_CAMERA_LOADING_PAUSE:
                resultState = (TimelineState) new TimelineState_Camera.Loading.Pause(type, this, listener, userData);
                break;

            case TIMELINESTATE_VIDEO_START:
                resultState = (TimelineState) new TimelineState_Video.Start(type, this, listener, userData);
                break;

            case TIMELINESTATE_VIDEO_LOADING_DIALOG:
                resultState = (TimelineState) new TimelineState_Video.Loading.Dialog(type, this, listener, userData);
                break;

            case TIMELINESTATE_VIDEO_LOADING_SNAPSHOTS:
                resultState = (TimelineState) new TimelineState_Video.Loading.Snapshots(type, this, listener, userData);
                break;

            case TIMELINESTATE_VIDEO_PLAYING:
                resultState = (TimelineState) new TimelineState_Video.Playing(type, this, listener, userData);
                break;

            case TIMELINESTATE_VIDEO_STOP:
                resultState = (TimelineState) new TimelineState_Video.Stop(type, this, listener, userData);
                break;

            case TIMELINESTATE_TUTORIAL:
                resultState = (TimelineState) new TimelineState_Tutorial(type, this, listener, userData);
                break;
        }
        return resultState;
    }

    /**
     * Inserts a default record on the first lookup, so callers never get null. A getter called
     * with an unknown key therefore creates an entry as a side effect.
     */
    public TimelineWidgets getOrCreateWidgets(String key) {
        TimelineWidgets result = widgets.get(key);
        if (result == null) {
            widgets.put(key, new TimelineWidgets());
            result = widgets.get(key);
        }
        return result;
    }

    /**
     * Once cleared, the next access to a key recreates a record holding default values.
     */
    public void clearAllWidgets() {
        widgets.clear();
    }

    public void clearWidget(String key) {
        widgets.remove(key);
    }

    /**
     * Shows a toast first, then builds and queues the request; any exception during setup is
     * caught and its message shown as a toast instead.
     */
    public void downloadFromUrl(String url, String fileName) {
        Toast.makeText(Model.getInstance().getContext(), getString(R.string.label_camera_media_downloading), Toast.LENGTH_SHORT).show();

        try { //Create Download Request
            // The saved file name is guessed from the URL alone.
            String fname = URLUtil.guessFileName(url, null, null);
            DownloadManager dManager = (DownloadManager) (Model.getInstance().getContext()).getSystemService(Context.DOWNLOAD_SERVICE);

            Uri downloadUri = Uri.parse(url);
            Log.e("jobFileUrl=>", url);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The MIME type comes from the URL's extension: for example ".../clip.mp4" gives
            // "mp4", then "video/mp4". An unknown extension gives null, which the checks below
            // allow for.
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            String jobFileType = mime.getMimeTypeFromExtension(ext);

            Log.e("jobFileType=>", "" + jobFileType);
            DownloadManager.Request dRequest = new DownloadManager.Request(downloadUri);
            Log.e("jobrequest=>", "" + downloadUri.toString());

            // Any type containing "zip", such as "application/zip", is given the package-archive
            // MIME type instead.
            if (jobFileType != null && jobFileType.contains("zip")) {
                dRequest.setMimeType("application/vnd.android.package-archive");
            } else {
                dRequest.setMimeType(jobFileType);
            }
            dRequest.setDescription(getString(R.string.label_camera_media_downloading_file));

            // Every branch below applies the same settings: Wi-Fi or mobile allowed, no roaming,
            // destination in the public Downloads directory, and a notification on completion.
            if ((dManager != null) && dRequest != null) {
                if (jobFileType != null && jobFileType.contains("zip")) {
                    dRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setAllowedOverRoaming(false).setDestinationInExternalPublicDir(
                                    Environment.DIRECTORY_DOWNLOADS, fname).setNotificationVisibility
                            (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                } else {
                    if (jobFileType != null && jobFileType.contains("mp4")) {
                        dRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setAllowedOverRoaming(false).setDestinationInExternalPublicDir(
                                        Environment.DIRECTORY_DOWNLOADS, fname).setNotificationVisibility
                                (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    } else {
                        dRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                .setAllowedOverRoaming(false).setDestinationInExternalPublicDir(
                                        Environment.DIRECTORY_DOWNLOADS, fname).setNotificationVisibility
                                (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }
                }
                // The returned download id is not kept; progress is left to the system download
                // service.
                dManager.enqueue(dRequest); //Enqueue Download
            }
        } catch (Exception exp) {
            Toast.makeText(Model.getInstance().getContext(), exp.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports unmuted when no player exists.
     */
    public boolean getMute() {
        if (player != null) {
            return player.getMute();
        }
        return false;
    }

    public Bitmap getSnapshotBitmap(String key) {
        TimelineWidgets widgets = getOrCreateWidgets(key);
        return widgets.thumbnail;
    }

    /**
     * Snapshot visibility is stored in the record's pendingLoad field, matching
     * setSnapshotVisibility.
     */
    public boolean getSnapshotVisibility(String key) {
        TimelineWidgets widgets = getOrCreateWidgets(key);
        return widgets.pendingLoad;
    }

    public String getSpinnerText(String key) {
        TimelineWidgets widgets = getOrCreateWidgets(key);
        return widgets.statusText;
    }

    /**
     * Spinner visibility is stored in the record's loaded field, matching setSpinnerVisibility.
     */
    public boolean getSpinnerVisibility(String key) {
        TimelineWidgets widgets = getOrCreateWidgets(key);
        return widgets.loaded;
    }

    /**
     * Resolves resources through the Model's context rather than a context held by this class.
     */
    public String getString(int resID) {
        return Model.getInstance().getContext().getString(resID);
    }

    /**
     * userData is null here; createStateWithType turns it into an empty map.
     */
    public void gotoState(TimelineState.TimeLineStateEnum nextState) {
        gotoState(nextState, null);
    }

    /**
     * The old state's finish runs before the next state is built, so its teardown happens before
     * the new state's start. If the new type has no mapping, the old state is still finished and
     * state becomes null.
     */
    public void gotoState(TimelineState.TimeLineStateEnum nextState, HashMap userData) {
        if (this.state != null) {
            this.state.finish();
        }
        this.state = createStateWithType(nextState, userData);
        if (this.state != null) {
            this.state.start();
        }
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * The lock flag is passed straight to the player's setEnable; this does nothing while no
     * player exists.
     */
    public void onLockChanged(boolean isLock) {
        if (player != null) {
            player.setEnable(isLock);
        }
    }

    public void pause() {
        if (state != null) {
            state.pause();
        }
    }

    public void resume() {
        if (state != null) {
            state.resume();
        }
    }

    /**
     * The button's selection is updated on every call, even when live does not change the flag.
     */
    public void setLive(boolean live, View liveButton) {
        if (liveButton != null) {
            liveButton.setSelected(live);
        }
        if (isLive != live) {
            isLive = live;
        }
    }

    public void setMute(boolean mute) {
        if (player != null) {
            player.setMute(mute);
        }
    }

    /**
     * Any existing player is always stopped, cleaned up and dropped first. A new player is built
     * only when both mediaData and listener are non-null, so calling with nulls just releases the
     * current player, as stopVideo does.
     */
    public void setPlayer(FFmpegMediaPlayer.FFmpegMediaPlayerData mediaData, FFmpegMediaPlayer.CCMediaPlayerListener listener, MediaPlaybackFrameLayout mediaPlaybackFrameLayout, FFmpegMediaPlayer.IJKMPMovieScalingMode scaleType) {
        if (player != null) {
            player.stop();
            player.cleanup();
            player = null;
        }

        if ((mediaData != null) && (listener != null)) {
            player = new FFmpegMediaPlayer(mediaData, listener, mediaPlaybackFrameLayout, sharedObject, scaleType);
        }
    }

    /**
     * Like the other setters below, this updates the view only when one is given but always
     * records the value, so getSnapshotBitmap still returns it when the view was null.
     */
    public void setSnapshotBitmap(Bitmap bitmap, ImageView snapshotView, String key) {
        if (snapshotView != null) {
            snapshotView.setImageBitmap(bitmap);
        }
        TimelineWidgets widgets = getOrCreateWidgets(key);
        widgets.thumbnail = bitmap;
    }

    public void setSnapshotVisibility(boolean isVisible, ImageView snapshotView, String key) {
        if (snapshotView != null) {
            snapshotView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        TimelineWidgets widgets = getOrCreateWidgets(key);
        widgets.pendingLoad = isVisible;
    }

    public void setSpinnerText(String text, TextView spinnerTextView, String key) {
        if (spinnerTextView != null) {
            spinnerTextView.setText(text);
        }
        TimelineWidgets widgets = getOrCreateWidgets(key);
        widgets.statusText = text;
    }

    public void setSpinnerVisibility(boolean isVisible, View spinnerView, String key) {
        if (spinnerView != null) {
            spinnerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
        TimelineWidgets widgets = getOrCreateWidgets(key);
        widgets.loaded = isVisible;
    }

    /**
     * Calls stop rather than finish on the state, then drops it; pause and resume do nothing until
     * the next gotoState.
     */
    public void stop() {
        if (state != null) {
            state.stop();
            state = null;
        }
    }

    /**
     * Does nothing unless the listener is present and provides a camera model.
     */
    public void stopVideo() {
        if (listener != null) {
            TimelineStateListener delegate = listener.get();
            CameraModel cam = delegate != null ? delegate.getCameraModel() : null;
            if (cam != null) {
                MediaPlaybackFrameLayout mediaPlaybackFrameLayout = delegate.getMediaPlaybackFrameLayout();
                // The shared media reference is cleared before the player is released.
                sharedObject.currentMedia = null;
                setPlayer(null, null, mediaPlaybackFrameLayout, delegate.getScalingMode());
                // Pending PTZ work on the camera is stopped once playback ends.
                cam.stopSendPTZTasks();
                cam.stopSetPTZHome();

                // Resizes the texture view, turns scaling off and refreshes the controls after the
                // player is gone.
                if (mediaPlaybackFrameLayout != null) {
                    mediaPlaybackFrameLayout.updateTextureViewSize();
                    mediaPlaybackFrameLayout.enableScaling(false);
                    mediaPlaybackFrameLayout.updateControls();
                }
                // The host's own stop runs last, after the player and camera have already been
                // shut down.
                delegate.stop();

            }
        }
    }
}
