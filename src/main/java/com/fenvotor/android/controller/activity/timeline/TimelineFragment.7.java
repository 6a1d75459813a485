package com.fenvotor.android.controller.activity.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookItem;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookListener;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState_Tutorial;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.cloudaievent.CloudAiStatus;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class TimelineFragment extends CCFragment implements PopupMenu.OnMenuItemClickListener, MediaModel.MediaModelListener,
        MediaModel.VideoDownloadListener, TimelineView.TimelineViewDelegate, ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener, TimelineTutorial.TimelineTutorialInterface, MediaPlaybackFrameLayout.MediaPlaybackScaleListener,
        MediaPlaybackFrameLayout.MediaPlayerControl, CameraModel.CameraModelSendPTZListener, MediaPlaybackFrameLayout.MediaPlaybackControlListener,
        TimelineStateManager.TimelineStateListener, TimelineStateManager.OnCameraStartListener, EdgeAnalyticFilter.EdgeAnalyticFilterListener, TimelineBookListener,
        AdapterView.OnItemSelectedListener {

    public long downloadEndTimeMs;
    public Camera camera;
    public EventItem cloudAiEventItem;
    public CloudAiStatus cloudAiStatusGlobal;
    public long downloadStartTimeMs;
    public TimelineTutorial timelineTutorial;
    public MediaModel mediaModel;
    public TimelineStateManager timelineStateManager;
    public boolean isRefreshing = false;
    public boolean mAllowUpdateTimeline = true;
    public final Handler loadLatestMediaHandler = new Handler();
    public final Runnable loadLatestMediaRunnable = new Runnable() {
        @Override
        public void run() {
            TimelineFragment.callLoadLatestMedia(TimelineFragment.this);
        }
    };
    public TimelineView timelineView = null;
    public View playButton = null;
    public boolean hasPendingEvent = false;
    public String playbackState = "";
    public boolean updateFromSetting = false;
    public boolean cloudAiImageDownload = false;

    /**
     * Stops video, resets the leaving page to its cached snapshot or a spinner, and detaches this
     * fragment so an off-screen page no longer sends playback or scale events here.
     */
    @Override
    public void onPageDisappear(@Nullable TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View view) {

        Log.e("onPage=>","disApear");

        if (!(timelineStateManager == null || bookItem == null )) {

            // The stop happens whenever the manager and item exist, even if the view is not a
            // playback layout.
            timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP);
            if (view instanceof MediaPlaybackFrameLayout) {


                MediaPlaybackFrameLayout mpfl = (MediaPlaybackFrameLayout) view;

                String hash = bookItem.getCamera().cameraHash();
                Bitmap snapshot = bookItem.getCamera().cachedImageForQuality(CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION);

                timelineStateManager.setSnapshotBitmap(snapshot,mpfl.snapshotView(),hash);
                timelineStateManager.setSnapshotVisibility(snapshot != null,mpfl.snapshotView(),hash);
                timelineStateManager.setSpinnerText(Model.getInstance().getContext().getString(R.string.label_starting),mpfl.spinnerView().labelText,hash);
                // Spinner and snapshot are complementary: the spinner shows only when no
                // max-resolution image is cached.
                timelineStateManager.setSpinnerVisibility(snapshot == null, mpfl.spinnerView(),hash);

                mpfl.removeControlListener(this);
                mpfl.removeScaleListener(this);
                mpfl.setMediaPlayerControl(null);

            }
        }
    }

    /**
     * A fresh load shows the camera's cached image; a reload restores the snapshot and spinner
     * state the manager keeps per camera hash.
     */
    @Override
    public void onPageLoad(@Nullable TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View view, boolean loading) {

        Log.e("onPage=>","load");

        MediaPlaybackFrameLayout mpfl = (MediaPlaybackFrameLayout) view;
        if (mpfl == null || bookItem == null ) {
            return;
        }


        String hash = bookItem.getCamera().cameraHash();

        if(!loading)
        {

            Bitmap snapshot = bookItem.getCamera().cachedImageForQuality(CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION);

            if(timelineStateManager != null) {
                timelineStateManager.setSnapshotBitmap(snapshot, mpfl.snapshotView(), hash);
                timelineStateManager.setSnapshotVisibility(snapshot != null, mpfl.snapshotView(), hash);
                timelineStateManager.setSpinnerText(Model.getInstance().getContext().getString(R.string.label_starting), mpfl.spinnerView().labelText, hash);
                timelineStateManager.setSpinnerVisibility(snapshot == null, mpfl.spinnerView(), hash);
            }

        }
        else
        {

            if(timelineStateManager != null) {
                timelineStateManager.setSnapshotBitmap(timelineStateManager.getSnapshotBitmap(hash), mpfl.snapshotView(), hash);
                timelineStateManager.setSnapshotVisibility(timelineStateManager.getSnapshotVisibility(hash), mpfl.snapshotView(), hash);
                timelineStateManager.setSpinnerText(timelineStateManager.getSpinnerText(hash), mpfl.spinnerView().labelText, hash);
                timelineStateManager.setSpinnerVisibility(timelineStateManager.getSpinnerVisibility(hash), mpfl.spinnerView(), hash);
            }

        }


        // Decoration runs for both fresh loads and reloads.
        onPageLoadFieldDecration(mpfl,bookItem.getCamera());

    }

    /**
     * Every page gets its mute icon hidden and its lock allowance set; only the page whose camera
     * is the same object as camera() is wired to this fragment and the player.
     */
    public void onPageLoadFieldDecration(MediaPlaybackFrameLayout mpfl,Camera camera){


        if (mpfl != null) {

            {
                if (mpfl.muteIcon() != null) {
                    mpfl.muteIcon().setVisibility(View.GONE);
                }


                Log.e("onPage=>", "onloadFile=>" + isRefreshing);

                // PTZ support is read from the fragment's camera(), not from the camera argument.
                boolean canPTZ = camera().getCameraSettings().canPanTilt();
                Log.e("allowLockStatus=>", canPTZ+"");

                mpfl.setAllowLock(canPTZ);

                if (camera == camera()) {

                    mpfl.addControlListener(this);
                    mpfl.addScaleListener(this);
                    mpfl.setMediaPlayerControl(this);

                    // The page stays locked while a refresh is in progress.
                    mpfl.setLocked(isRefreshing, true);


                    Button muteButton = mpfl.muteIcon();


                    if (muteButton != null) {
                        if (timelineStateManager != null) {
                            muteButton.setVisibility(timelineStateManager.getMute() ? View.VISIBLE : View.GONE);
                        }
                        CCView.skin(muteButton, Color.BLACK, 40, 4, Color.WHITE);
                    }


                    if (timelineStateManager != null && timelineStateManager.player != null) {
                        timelineStateManager.player.refreshUI(mpfl);
                    }
                }
                Log.e("allowLockStatus1=>", mpfl.canPTZ()+"");
            }

        }

    }

    /**
     * The immersive view is paused for any page, but media stops only for the current camera's
     * page.
     */
    @Override
    public void onPagePause(@Nullable TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View page) {

        MediaPlaybackFrameLayout mpfl = (MediaPlaybackFrameLayout) page;


        if (bookItem == null) {
            return;
        }

        if (mpfl != null) {
            if (mpfl.immervisionView(false) != null) {
                mpfl.immervisionView(false).onPause();
            }
        }

        if (bookItem.getCamera() == camera()) {
            stopMediaFromPause();
        }

    }

    /**
     * For the current camera the order is refresh data, redraw, start media, and finally resume
     * the state manager.
     */
    @Override
    public void onPageResume(@Nullable TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View page) {

        if (bookItem == null) {
            return;
        }

        MediaPlaybackFrameLayout mpfl = (MediaPlaybackFrameLayout) page;
        if (mpfl != null) {
            if (mpfl.immervisionView(false) != null) {
                mpfl.immervisionView(false).onResume();
            }
        }

        if (bookItem.getCamera() == camera()) {


            Log.e("onResume=>","pageresume");

            refreshCamera(camera().cameraHash());


            refreshUI(camera(), getMediaPlaybackFrameLayout());

            startMediaFromResume();

            if(timelineStateManager != null) {
                timelineStateManager.resume();
            }
        }


    }

    /**
     * Drops the per-hash widget state that onPageLoad restores on reload.
     */
    @Override
    public void onPageUnload(@NotNull TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View page) {

        if(timelineStateManager != null) {
            timelineStateManager.clearWidget(bookItem.getCamera().cameraHash());
        }

    }

    // TimelineStateListener
    @Override
    public void onStart(TimelineState state, HashMap updateMap) {
        // Cases are positions in TimeLineStateEnum
        switch (state.getType().ordinal()) {
            case 2: {
                loadMissingMediaIfNecessary();

                loadLatestMediaHandler.removeCallbacks(loadLatestMediaRunnable);
                // Removing before posting keeps at most one pending refresh; each entry into this
                // state restarts the 60 * 1000 ms (one minute) countdown.
                loadLatestMediaHandler.postDelayed(loadLatestMediaRunnable, 60 * 1000);

                callEventCaurousel(true);

                CameraSettings cameraSettings = camera().getCameraSettings();
                if (cameraSettings != null) {
                    if (cameraSettings.isMjpegCamera()) {

                        Log.e("ResumeData=>","enter5=>"+mAllowUpdateTimeline);

                        // For MJPEG cameras a false flag skips one live load start, and the flag
                        // is then reset, so only the next occurrence of this state is suppressed.
                        if(mAllowUpdateTimeline){
                            onCameraLoadStartForLive();
                        }
                        mAllowUpdateTimeline = true;
                    }
                }


                break;
            }
            // States 5 and 4 only log and then fall through to the live load start handled for
            // state 3.
            case 5:
                Log.d("TimelineState", "TIMELINESTATE_CAMERA_LOADING_SUCCESS");
                // fall through
            case 4:
                Log.d("TimelineState", "TIMELINESTATE_CAMERA_LOADING_SNAPSHOTS");
                // fall through
            case 3:
                if(mAllowUpdateTimeline) {
                    onCameraLoadStartForLive();
                }
                break;
            case 6:
                // The "Result" entry must hold a ResponseCode, or the cast throws; when it is
                // absent no message is shown.
                ResponseCode result = (ResponseCode) updateMap.get("Result");
                if (result != null) {
                    // A missing webcam gets its own short message; every other failure shows the
                    // code's label for longer.
                    if (result == ResponseCode.CAMERA_NOT_FOUND && camera() != null && "WEBCAM".equals(camera().getCameraSettings().getType())) {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.WEBCAM_CAMERA_NOT_FOUND), Toast.LENGTH_SHORT).show();


                    } else {
                        Toast.makeText(getActivity(), result.getLabel(getActivity()), Toast.LENGTH_LONG).show();

                    }

                }
                break;
            case 13:
                // The state at this position must be a TimelineState_Tutorial or the cast throws;
                // the reference is cleared again in onStop and onTutorialEnd.
                timelineTutorial = new TimelineTutorial(this, (TimelineState_Tutorial) state);
                timelineTutorial.start();
                break;
            case 8:
                Log.d("TimelineState", "TIMELINESTATE_VIDEO_START");
                Log.e("videoPlaying11=>","status");


                if (timelineStateManager != null && timelineStateManager.isLive() == false) {
                    updateDateTimeLabels(timelineStateManager.currentDate);
                    TimelineActivity activity = (TimelineActivity) getActivity();
                    if (activity != null) {

                        // Save is offered only for recorded playback whose current item has no
                        // storage value.
                        boolean showSave = false;
                        if (timelineStateManager.sharedObject.currentMedia != null &&
                                timelineStateManager.sharedObject.currentMedia.item != null &&
                                timelineStateManager.sharedObject.currentMedia.item.storage == null)
                            showSave = true;

                        activity.enableMoreOptionsMenuItem(true, showSave);
                    }
                }

                break;
            case 11:

                Log.d("TimelineState", "TIMELINESTATE_VIDEO_PLAYING");

                startTimer();

                if(!timelineStateManager.isLive())
                {
                    Log.e("videoPlaying=>","status");

                    if(playbackView()!=null)
                    {
                        hasPendingEvent = true;
                        playbackState = "playing";
                        ((ImageView) playButton).setImageDrawable(getResources().getDrawable(R.drawable.pause_icon));
                    }

                }


                if (timelineView != null) {
                    timelineView.setDelegate(this);
                    timelineView.redraw();
                }
                loadMissingMediaIfNecessary();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop(TimelineState state, HashMap updateMap) {
        switch (state.getType()) {

            case TIMELINESTATE_TUTORIAL:
                timelineTutorial = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause(TimelineState state, HashMap updateMap) {
    }

    @Override
    public void onResume(TimelineState state, HashMap updateMap) {

        Log.e("onResumeData=>","enteonResumeDatar1");

        // Both flags are set so the next timeline update after a resume is not skipped.
        updateFromSetting = true;
        mAllowUpdateTimeline = true;
        startTimer();
    }

    @Override
    public void onTutorialStart(TimelineTutorial tutorial) {
    }

    @Override
    public void onTutorialEnd(TimelineTutorial tutorial) {
        timelineTutorial = null;
    }

    @Override
    public void onResume() {
        Log.e("onResumeData=>","enter2");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (timelineView != null) {
            savedInstanceState.putString("lastMediaPlayBack", "" + timelineView.lastMediaPlayDate);
            savedInstanceState.putBoolean("mLockStatus", playbackView().returnIsLocked());
        }

    }

    @Override
    public void onSendPTZResponse(ResponseCode responseCode, Enums.PTZDirection direction, String cameraHash) {
        if (playbackView() != null) {
            playbackView().resetPTZControlForDirection(direction);
        }
    }

    @Override
    public void onSetPTZHomeResponse(ResponseCode responseCode, String cameraHash) {
        if (playbackView() != null) {
            playbackView().resetPTZControlForSetHome();
        }
        // A bad request gets a dialog, any other failure a toast, and success shows nothing.
        if (responseCode == ResponseCode.BAD_REQUEST) {
            showAlert(getString(R.string.label_alert_set_ptz_home_preset_failure),
                    getString(R.string.label_alert_set_ptz_home_preset_failure_message));
        } else if (responseCode != ResponseCode.SUCCESS) {
            Toast.makeText(getActivity(), responseCode.getLabel(getActivity()), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        addListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void onSubMitCallback() {
        // The cloud AI flag only lasts for one submit; it is cleared after the image request, so
        // the next submit downloads the time range instead.
        if (cloudAiImageDownload) {
            showProgress(true, getString(R.string.please_wait));
            mediaModel.downloadCloudImageAi(camera().getCameraSettings().getHash(), cloudAiEventItem,
                    cloudAiStatusGlobal);
            cloudAiImageDownload = false;
        } else {
            showProgress(true, getString(R.string.api_request_message));
            Log.e("diffTime1=>", downloadStartTimeMs + "=>" + downloadEndTimeMs + "=>"
                    + (downloadStartTimeMs / 1000L - downloadEndTimeMs / 1000L));
            // Millisecond bounds become seconds by integer division, which truncates: 1500 ms is
            // sent as 1.
            mediaModel.downLoadMediaTask(downloadStartTimeMs / 1000L, downloadEndTimeMs / 1000L,
                    camera().getCameraSettings().getHash(), new MediaModel.DownloadCallback() {
                @Override
                public void onSuccessFail(String message) {
                    TimelineFragment.onMediaDownloadFinished(TimelineFragment.this, false, message);
                }
            });
        }
    }

    /**
     * Nothing is downloaded here; the activity first checks media write permissions.
     */
    public void onSubmitClick() {
        TimelineActivity activity = (TimelineActivity) getActivity();
        if (activity != null) {
            activity.checkMediaWritePermissions(true);
        }
    }

    /**
     * Pairs a media item with a start offset in milliseconds; an offset outside 0 to videoLength *
     * 1000 is reset to 0 rather than clamped, so with videoLength 30 an offset of 45000 starts at
     * 0, not 30000.
     */
    public class MediaItemForPlayback {
        public MediaItem item;
        public int offset;

        public MediaItemForPlayback(MediaItem item, int offset) {

            Log.e("offset=>",offset+"->"+item.videoLength * 1000);

            this.item = item;
            if (offset < 0 || offset > item.videoLength * 1000) {
                offset = 0;
            }
            this.offset = offset;
        }
    }

    @Override
    public void onTextureViewSizeUpdated(float width, float height, float scaleX, float scaleY, float videoAspectRatio) {
        if (timelineStateManager != null && timelineStateManager.player != null) {
            // Only the horizontal scale is passed on to the player.
            timelineStateManager.player.onTextureViewSizeUpdated(width, height, scaleX);
        }
    }

    @Override
    public void onVideoUrlRetrieved(final String mediaId, final String url, String signature, String messageDigest, Boolean cameraPaused, ResponseCode responseCode) {
    }

    @Override
    public void onVideoUrlRetrieved(final String mediaId, final String url, ResponseCode responseCode) {
        if (responseCode != ResponseCode.SUCCESS) {
            Toast.makeText(getActivity(), responseCode.getLabel(getActivity()), Toast.LENGTH_LONG).show();
            return;
        }

        // If the current video hasn't changed since download has started
        if (timelineStateManager.sharedObject.currentMedia != null &&
                timelineStateManager.sharedObject.currentMedia.item.mediaId.equals(mediaId) &&
                timelineStateManager.sharedObject.currentMedia.item.mediaType == true) {
            timelineStateManager.downloadFromUrl(url, timelineStateManager.sharedObject.currentMedia.item.name);
        }

    }

    @Override
    public void pause() {

        if (timelineStateManager.player != null) {
            timelineStateManager.player.pause();
        }

    }
}
