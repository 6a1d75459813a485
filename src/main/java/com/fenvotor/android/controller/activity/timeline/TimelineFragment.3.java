package com.fenvotor.android.controller.activity.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.adapter.timeline_screen.CCAdapterTimelineBook;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookListener;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.adapter.EventAdapter;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState;
import com.fenvotor.android.data.events.EventImageCallback;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.FlingAnimator;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;
import com.joanzapata.iconify.widget.IconButton;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimelineFragment extends CCFragment implements
        PopupMenu.OnMenuItemClickListener,
        MediaModel.MediaModelListener,
        MediaModel.VideoDownloadListener,
        TimelineView.TimelineViewDelegate,
        ValueAnimator.AnimatorUpdateListener,
        Animator.AnimatorListener,
        TimelineTutorial.TimelineTutorialInterface,
        MediaPlaybackFrameLayout.MediaPlaybackScaleListener,
        MediaPlaybackFrameLayout.MediaPlayerControl,
        CameraModel.CameraModelSendPTZListener,
        MediaPlaybackFrameLayout.MediaPlaybackControlListener,
        TimelineStateManager.TimelineStateListener,
        TimelineStateManager.OnCameraStartListener,
        EdgeAnalyticFilter.EdgeAnalyticFilterListener,
        TimelineBookListener,
        AdapterView.OnItemSelectedListener {

    // UI Class Variables

    public static String currentCameraHash;
    public static String storageLocation;
    public Model model;
    public EventImageCallback eventImageCallback;
    public Camera camera;
    public CameraModel cameraModel;
    public ArrayList<Camera> cameras;
    public View filterButton;
    public TimelineTutorial timelineTutorial;
    public String[] periodLabels;
    public FlingAnimator mFlingAnimator;
    public MediaModel mediaModel;
    public EventAdapter eventAdapter;
    public TextView statusTextView;
    public long time;
    public CCAdapterTimelineBook timelineBook;
    public TimelineStateManager timelineStateManager;
    public UserModel userModel;
    public CCViewPager viewPager;
    public boolean mAllowUpdateTimeline = true;
    public final Handler loadLatestMediaHandler = new Handler();
    public final Runnable loadLatestMediaRunnable = new Runnable() {
        @Override
        public void run() {
            TimelineFragment.callLoadLatestMedia(TimelineFragment.this);
        }
    };
    public int scaleInMins = 1;
    public TextView currentDateTextView = null;
    public boolean mIsScrolling = false;
    public TimelineView timelineView = null;
    public View controlsView = null;
    public View liveButton = null;
    public View liveButton2 = null;
    public boolean mLoadLatestReady = true;
    public int currentCamerasPageItemIndex = 0;
    public int scaleLevel = 1;
    public RecyclerView eventRecyclerView = null;
    public TextView emptyTextView = null;
    public boolean hasLoadedEvents = false;
    public String selectedLabel = "";
    public boolean triggeredFling; // kluge: triggeredFling prevents a double onScroll update coming in, after data is done moving.
    public float mFlingAnimationLastVel;

    /**
     * Pairs a media item with a start offset. The offset uses the same unit as videoLength * 1000,
     * so an item with videoLength 30 accepts offsets from 0 to 30000.
     */
    public class MediaItemForPlayback{
        public MediaItem item;
        public int offset;
        public MediaItemForPlayback(MediaItem pitem,int poffset){
            Log.e("offset=>",poffset +"->"+pitem.videoLength*1000);
            item = pitem;
            // An offset that is negative or past the end of the item falls back to 0, so playback
            // starts at the beginning of the item and never outside it.
            if(poffset >= 0 && poffset <= item.videoLength*1000)
            offset = poffset;
            else
               offset = 0;
        }
    }

    /**
     * Only a fling faster than the timeline's scrolling width starts an animated fling; a slower
     * one is handled at once as the end of a scroll.
     */
    private void handleFling(float flingDx) {
        if (getActivity() != null){
            if (timelineView != null
                    && Math.abs(flingDx) > timelineView.getScrollingWidth()) {
                // Set before the animator starts so that handleScroll ignores the one extra scroll
                // update that arrives after the fling.
                triggeredFling = true;
                mIsScrolling = true;
                mFlingAnimator = new FlingAnimator(getActivity(), flingDx);
                mFlingAnimationLastVel = flingDx;
                mFlingAnimator.addListener(this);
                mFlingAnimator.addUpdateListener(this);
                mFlingAnimator.start();
            } else {
                handleScrollFinished();
            }
        }
    }

    /**
     * Moves the displayed date by the scrolled share of the visible timeline while dragging, and
     * stops automatic timeline updates until playback or live sets them again.
     */
    private void handleScroll(float scrollX) {
        // Drops exactly one scroll event after a fling and clears the flag, so the fling's own
        // update is not applied twice.
        if (triggeredFling) {
            triggeredFling = false; // kluge reset
            return;
        }
        if (timelineView != null) {
            mIsScrolling = true;
            mAllowUpdateTimeline =false;
            float scrollXPercentage = scrollX / timelineView.getScrollingWidth();
            //miliseconds
            if(timelineStateManager!= null){
                if(timelineStateManager.currentDate!= null){
                    // One full scrolling width equals scaleInMins minutes. With scaleInMins 5 and
                    // scrollX half the width, 0.5 * 5 * 60000 = 150000 ms, which is 2.5 minutes
                    // added to currentDate.
                    long longMiliSecs = timelineStateManager.currentDate.getTime() + (long)(scaleInMins * scrollXPercentage * 60000.0f);
                    updateCurrentDate(longMiliSecs);
                }
            }
        }
    }

    /**
     * Called at the end of a drag, and also for a fling too slow to animate.
     */
    private void handleScrollFinished() {
        Log.e("onScrollStop=>","stop");
        clearPlayPauseStatus();
        resetScrollState();
        // While a fling animation is still running the scroll state stays active, and the media
        // load waits until the fling has finished.
        if(mFlingAnimator == null || !(mFlingAnimator.isRunning())) {
            mIsScrolling = false;
            mFlingAnimator = null;
            loadMissingMediaIfNecessary();
        }
        // The date label hides 3 seconds later, but only if no new scroll has started by then.
        if (currentDateTextView != null && currentDateTextView.getVisibility() == View.VISIBLE) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsScrolling) {
                        if (currentDateTextView != null) {
                            currentDateTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }, 3000);
        }
        callEventCaurousel(false);

    }

    /**
     * Static helpers like this one take the fragment as an argument so that outside code can reach
     * its private methods.
     */
    public static CCDialogSpinner callSpinnerView(TimelineFragment fragment) {
        return fragment.spinnerView();
    }

    private void initializeModels() {
        // Model init
        model = Model.getInstance();
        if (model == null) {
            CCAndroidLog.d(this.getActivity(), "TimelineFragment", "Null model");
        } else {
            cameraModel = model.getCameraModel();
            if (cameraModel == null)
                CCAndroidLog.d(this.getActivity(), "TimelineFragment", "Null cameraModel");
        }

        if (cameraModel != null) {
            cameraModel.setCameraStartListener(this);
            userModel = model.getUserModel();
            mediaModel = model.getMediaModel();

            if (userModel == null || mediaModel == null)
                CCAndroidLog.d(this.getActivity(), "TimelineFragment", "Null submodel");
        }
        // Shows the event list when an image came back and the empty-state text when none did. It
        // does nothing before both views exist.
        eventImageCallback = new EventImageCallback() {
              @Override
              public void returnImage(Bitmap image, boolean hasImage) {
                  if (eventRecyclerView != null && emptyTextView != null) {
                      if (hasImage) {
                          TimelineFragment.callSetEventList(TimelineFragment.this);
                          eventRecyclerView.setVisibility(View.VISIBLE);
                          emptyTextView.setVisibility(View.GONE);
                      } else {
                          eventRecyclerView.setVisibility(View.GONE);
                          emptyTextView.setVisibility(View.VISIBLE);
                      }
                  }
            }
        };

        mediaModel.setEventImageCallback(eventImageCallback);
    }

    private void initializeViewModelClass() {
    }

    public static void callReloadTimelineCurrentTime(TimelineFragment fragment) {
        fragment.reloadTimelineCurrentTime();
    }

    public static List callCreateFilterItems(TimelineFragment fragment, Camera camera) {
        return fragment.createFilterItems(camera);
    }

    public static void callFilterClick(TimelineFragment fragment) {
        fragment.filterClick();
    }

    /**
     * Runs from the one-minute timer. It re-arms the latest-media request and then reloads around
     * the current date.
     */
    private void loadLatestMedia() {
        mLoadLatestReady = true;
        loadMissingMediaIfNecessary();
    }

    /**
     * Requests media in a window centred on the current timeline date. The call returns without
     * loading while the state manager or its date is missing.
     */
    private void loadMissingMediaIfNecessary() {
        if (timelineStateManager == null || timelineStateManager.currentDate == null)
            return;
        CCAndroidLog.d(getActivity(), "TimelineFragment", "loadMissingMediaIfNecessary");

        Date beginDate = timelineStateManager.currentDate;
        Date endDate = timelineStateManager.currentDate;

        long beginTime = beginDate.getTime();
        long endTime = endDate.getTime();
        // Each side of the window is half the visible scale: scale * 30 * 1000 ms. A 10-minute
        // scale gives ±300000 ms, which is 5 minutes on each side.
        beginTime = beginTime - timelineViewScaleInMinutes(timelineView) * 30 * 1000L;
        endTime = endTime + timelineViewScaleInMinutes(timelineView) * 30 * 1000L;

        Date currentDate = new Date();
        long nowTimeMs = currentDate.getTime();
        // A window that reaches into the future is cut back to the newest known item when that
        // item lies inside the window, and to the current time otherwise.
        if (endTime > nowTimeMs) {
            MediaItem newestMediaItem = mediaModel.getNewestMediaItem();
            if (newestMediaItem != null && (newestMediaItem.date.getTime() > beginTime)) {
                endTime = newestMediaItem.date.getTime();
            } else {
                endTime = nowTimeMs;
            }

            // The latest-media request runs only while storageLocation is null, and at most once
            // per timer period. storageLocation is always null inside this branch.
            if (mLoadLatestReady && storageLocation == null) {
                if (camera() != null && camera().getCameraSettings() != null)
                    mediaModel.loadLatestMedia(storageLocation, camera().getCameraSettings().getHash());
                mLoadLatestReady = false;                                                  // prevent requesting too often, or just because UI changed. Timer controls this.
                loadLatestMediaHandler.removeCallbacks(loadLatestMediaRunnable);           // clear timer
                loadLatestMediaHandler.postDelayed(loadLatestMediaRunnable, 1 * 60 * 1000);// reset timer (1min) keep it going.
            }
        }


        // The range load runs on every call, apart from the latest-media throttle.
        if (camera() != null && camera().getCameraSettings() != null)
            mediaModel.loadMediaInRange(beginTime, endTime, storageLocation, camera().getCameraSettings().getHash());
    }

    public static void callRefreshUI(TimelineFragment fragment, Camera camera, MediaPlaybackFrameLayout playbackLayout) {
        fragment.refreshUI(camera, playbackLayout);
    }

    private void manageLiveButton() {
    }

    /**
     * Hides the loading overlay and redraws the timeline after the model reports new data.
     */
    private void modelDidUpdate() {

        CCAndroidLog.d(this.getActivity(), "TimelineFragment", "modelDidUpdate");
        toggleTimelineLoadingOverlay(false);

        String storageId = null;
        if(timelineStateManager!=null&&timelineStateManager.sharedObject!=null&&(timelineStateManager.sharedObject).currentMedia!=null
                &&(timelineStateManager.sharedObject).currentMedia.item!=null) {
            storageId = (timelineStateManager.sharedObject).currentMedia.item.storage;
        }
        if (timelineView != null) {
            timelineView.redraw();
        }
    }

    /**
     * Returns null until the timeline book has been created.
     */
    private IconButton muteIcon(){
        if (timelineBook == null)
            return null;

        IconButton muteIcon = timelineBook.muteIconWithCameraHash(currentCameraHash);

        return muteIcon;
    }

    public static void callShowCalendarLayout(TimelineFragment fragment) {
        fragment.showCalendarLayout();
    }

    /**
     * currentCameraHash is static, so creating a new instance changes it for every instance.
     */
    public static TimelineFragment newInstance(ArrayList<Camera>cameras,
                                               int index,
                                               String hash){

        TimelineFragment cameraFragment = new TimelineFragment();
        cameraFragment.timelineStateManager = new TimelineStateManager(cameraFragment);

        currentCameraHash = hash;
        // When no camera list is given, a one-item list is built from the camera looked up by
        // hash.
        if (cameras == null) {
            Camera aCamera = Model.getInstance().getCameraModel().getCameraForHash(hash);
            ArrayList<Camera> tempCameras = new ArrayList<Camera>();
            tempCameras.add(aCamera);
            cameras = tempCameras;
        }
        cameraFragment.cameras          = cameras;
        cameraFragment.currentCamerasPageItemIndex  = index;

        return cameraFragment;
    }

    public static void callClearPlayerVariable(TimelineFragment fragment) {
        fragment.clearPlayerVariable();
    }

    private void onCameraLoadStartForLive() {

        // When storageLocation is null, the current recorded media is dropped so that the live
        // stream is not treated as a recording.
        if (storageLocation == null && timelineStateManager != null) {

            FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject shared = this.timelineStateManager.sharedObject;
            if (shared != null) {
                shared.currentMedia = null;
            }
        }

        // Live starts at the current time.
        updateCurrentDate((new Date().getTime()));

        if (timelineView != null) {
            timelineView.redraw();
        }
        // Live mode lets the timeline follow time again after a scroll or playback had stopped
        // that.
        mAllowUpdateTimeline =true;
    }

    /**
     * Builds a new timeline book for the selected page on every switch, then refreshes the UI for
     * the camera on that page.
     */
    private void onCamerasPageSwitch(int indexOfPage) {
        if (cameras != null){
            timelineBook = new CCAdapterTimelineBook(getChildFragmentManager(),indexOfPage,this);
            timelineBook.reload(createTimelineBookSections(cameras),viewPager);
        }
        refreshUI(camera(), getMediaPlaybackFrameLayout());
    }

    private void onMediaDelete() {
        // Show deleting notice
        Toast.makeText(getActivity(), "Deleting Media...", Toast.LENGTH_SHORT).show();

        // Delete media item from server
        if (mediaModel != null) {
            MediaItemForPlayback mediaItemForPlayback = timelineStateManager.sharedObject.currentMedia;
            if (mediaItemForPlayback != null && mediaItemForPlayback.item != null) {
                mediaModel.deleteMedia(mediaItemForPlayback.item);
                TimelineActivity activity = ((TimelineActivity) getActivity());
                if (activity != null)
                    activity.enableMoreOptionsMenuItem(false, false);

                if (timelineView != null)
                    timelineView.redraw();
            }
        }
    }

    public static void callPlayButtonClicked(TimelineFragment fragment) {
        fragment.playButtonClicked();
    }

    /**
     * Clears the current media before playing, so the next recording is chosen from the timeline
     * date and not from the previous item.
     */
    private void playButtonClicked() {

        if (timelineStateManager != null) {
            FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject shared = this.timelineStateManager.sharedObject;
            if(shared!=null) {
                shared.currentMedia = null;
            }
        }
        // Stops automatic timeline updates so the timeline does not move away from the recording.
        mAllowUpdateTimeline =false;
        playRecordedMedia(false);
    }

    /**
     * Moves the timeline date to the new selection when a next item was found. It leaves full
     * screen when there is nothing left to play.
     */
    private void playNext() {
        if (timelineStateManager == null || timelineStateManager.sharedObject == null)
            return;
        playRecordedMedia(false);
        MediaItemForPlayback mediaItemForPlayback = timelineStateManager.sharedObject.currentMedia;
        if (mediaItemForPlayback != null && mediaItemForPlayback.item != null)
            updateCurrentDate(timelineStateManager.selectedDate.getTime());
        else {
            if (isFullScreen()) {
                setFullScreen(!isFullScreen());
            }
        }
    }
    /**
     * The date is not set here. For non-null storageLocation, that overload moves the date itself,
     * based on the item date plus its offset.
     */
    private void playNextWithSdNas() {
        if (timelineStateManager == null || timelineStateManager.sharedObject == null)
            return;
        playRecordedMedia(false);
        MediaItemForPlayback mediaItemForPlayback = timelineStateManager.sharedObject.currentMedia;
        if (mediaItemForPlayback == null || mediaItemForPlayback.item == null) {
            if (isFullScreen()) {
                setFullScreen(!isFullScreen());
            }
        }
    }

    private void playPrevious() {
        if (timelineStateManager == null || timelineStateManager.sharedObject == null)
            return;
        playRecordedMedia(true);
        MediaItemForPlayback mediaItemForPlayback = timelineStateManager.sharedObject.currentMedia;
        if (mediaItemForPlayback != null && mediaItemForPlayback.item != null)
            updateCurrentDate(timelineStateManager.selectedDate.getTime());
        else {
            if (isFullScreen()) {
                setFullScreen(!isFullScreen());
            }
        }
    }

    private void playPreviousWithSdNas() {
        if (timelineStateManager == null || timelineStateManager.sharedObject == null)
            return;
        playRecordedMedia(true);
        MediaItemForPlayback mediaItemForPlayback = timelineStateManager.sharedObject.currentMedia;
        if (mediaItemForPlayback == null || mediaItemForPlayback.item == null) {
            if (isFullScreen()) {
                setFullScreen(!isFullScreen());
            }
        }
    }

    /**
     * Makes the given item the shared current media and enters the video-start state at its
     * offset, with isLive set to false.
     */
    private void playRecordedMedia(MediaItemForPlayback mediaItemForPlayback) {

        if (timelineStateManager == null)
            return;
        if(timelineStateManager.sharedObject == null)
            return;
        FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject shared = this.timelineStateManager.sharedObject;
            shared.currentMedia = mediaItemForPlayback;

            // Edge-storage readiness and URLs are reset so that they are prepared again for this
            // playback and earlier values are not reused.
            if(mediaItemForPlayback!= null && mediaItemForPlayback.item != null) {
                mediaItemForPlayback.item.edgeStorageMediaReady = false;
                mediaItemForPlayback.item.edgeStoragePlaybackUrl = null;
                mediaItemForPlayback.item.edgeStorageDownloadUrl = null;
            }
            // With a storage location set, the timeline marks where playback begins: the item date
            // plus the offset.
            if(storageLocation!=null) {
                  timelineView.setlastMediaPlayDate(timelineStateManager.sharedObject.currentMedia.item.date.getTime()+mediaItemForPlayback.offset);
                  updateCurrentDate(timelineView.lastMediaPlayDate);
            }
            HashMap subStates = new HashMap();
            subStates.put("PlaybackPosition", mediaItemForPlayback.offset);
            subStates.put("isLive",false);

            this.timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_START, subStates);
    }

/**
 * Always passes false as the second argument.
 */
private void playRecordedMedia(boolean isPrevious) {
    playRecordedMedia(isPrevious,false);
}

    /**
     * Looks for the media item closest to the date, in the direction given by isPrevious.
     */
    private MediaItemForPlayback previousMedia(boolean isPrevious,Date date) {
        Date tempDate = date;
        return closestMediaItemForDate(tempDate, isPrevious);
    }

    public static void callPlayPreviousWithSdNas(TimelineFragment fragment) {
        fragment.playPreviousWithSdNas();
    }

    private void refreshCamera(String uniqueHashOfCamera){
        if(timelineBook !=null)
            timelineBook.refreshCamera(uniqueHashOfCamera);

    }

    /**
     * Binds the playback layout and the toolbar to the camera. The call returns without changes
     * when either argument is null.
     */
    private void refreshUI(Camera camera, MediaPlaybackFrameLayout playbackLayout) {
        if (camera == null || playbackLayout == null)
            return;

        if (timelineView != null)
            timelineView.setCameraHash(camera.cameraHash());
        loadMissingMediaIfNecessary();

        if (timelineStateManager != null && liveButton != null) {
            if (timelineStateManager.isLive()) {
                liveButton.setVisibility(View.VISIBLE);
                timelineStateManager.setLive(true, liveButton);
            } else {
                // Cloud-storage-only cameras have no live button
                if (CCUtils.INSTANCE.apiStringToBoolean(camera.getCameraSettings()
                        .getValueForKey(getResources().getString(R.string.json_field_cloud_storage_only))))
                    liveButton.setVisibility(View.GONE);
                else
                    liveButton.setVisibility(View.VISIBLE);
                timelineStateManager.setLive(false, liveButton);
            }
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof TimelineActivity) {
            TimelineActivity timelineActivity = (TimelineActivity) activity;
            timelineActivity.setTitleForCamera(camera);
            timelineActivity.setupDropDownOptionsForCamera(camera);
        }

        camera.supportsAnalytics();
        if (filterButton != null) {
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimelineFragment.callFilterClick(TimelineFragment.this);
                }
            });
        }

        updateTimelineText(camera);
        playbackLayout.setVeiwPagerEnable(viewPager);
        playbackLayout.addControlListener(this);
        playbackLayout.addScaleListener(this);
        playbackLayout.setMediaPlayerControl(this);

        // The mute button is shown only while the state manager reports mute as on.
        Button muteButton = playbackLayout.muteIcon();
        if (muteButton != null && timelineStateManager != null) {
            muteButton.setVisibility(timelineStateManager.getMute() ? View.VISIBLE : View.GONE);
            CCView.skin(muteButton, -16777216, 40.0f, 4, -1);
        }
        // Applies the current full-screen mode again to the newly bound layout.
        setFullScreen(isFullScreen());
    }
}
