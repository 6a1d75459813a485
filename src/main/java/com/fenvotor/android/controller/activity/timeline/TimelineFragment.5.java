package com.fenvotor.android.controller.activity.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookListener;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.media.TimelineEventArray;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The timeline screen. It plays live and recorded video for the current camera, draws the timeline
 * and event carousel, and applies the hardware and cloud AI event filters. Screen transitions go
 * through timelineStateManager.
 */
public class TimelineFragment extends CCFragment implements PopupMenu.OnMenuItemClickListener,
        MediaModel.MediaModelListener, MediaModel.VideoDownloadListener, TimelineView.TimelineViewDelegate,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener,
        TimelineTutorial.TimelineTutorialInterface, MediaPlaybackFrameLayout.MediaPlaybackScaleListener,
        MediaPlaybackFrameLayout.MediaPlayerControl, CameraModel.CameraModelSendPTZListener,
        MediaPlaybackFrameLayout.MediaPlaybackControlListener, TimelineStateManager.TimelineStateListener,
        TimelineStateManager.OnCameraStartListener, EdgeAnalyticFilter.EdgeAnalyticFilterListener,
        TimelineBookListener, AdapterView.OnItemSelectedListener {

    public LinearLayout timelineBottomLayout = null;
    public TimelineView timelineView = null;
    public Model model;
    public CameraModel cameraModel;
    public Camera camera;
    public String[] optionLabels;
    public MediaModel mediaModel;
    public UserModel userModel;
    public TimelineStateManager timelineStateManager;
    public RecyclerView eventRecyclerView = null;
    public TextView emptyTextView = null;
    public long lastSeekTime = 0;

    public long playbackSeekTime = 0;
    public long lastUpdateTime = 0;
    public long lastPlayerPosition = 0;
    /**
     * Static, so it is shared by every instance. When false, playback position no longer moves the
     * scrubber.
     */
    public static boolean playScrubberStatus = true;

    public boolean hasPendingEvent = false;
    /**
     * Static fields are shared by every instance of this fragment.
     */
    public static String currentCameraHash;
    public static String storageLocation;
    /**
     * An empty string means no pending play/pause state. clearPlayPauseStatus resets it to empty.
     */
    public String playbackState = "";

    /**
     * The camera field is replaced only in the callback, after the media model finishes its calls.
     * The state manager is then moved to live video start.
     */
    public void callAllRequiredApiForCamera(final Camera camera) {
        ((TimelineActivity) getActivity()).getUserPermissionViewModel().getEventScheduleForCamera(camera);


        mediaModel.callAllRequiredApiForCamera(camera, new MediaModel.UpdateTimelineAfterApiCall() {
            @Override
            public void timelineUpdate() {

                TimelineFragment.this.camera = camera;
                canPanTilt();
                canZoom();

                TimelineFragment.this.onPageLoadFieldDecration(getMediaPlaybackFrameLayout(), camera);

                refreshUIFor(TimelineFragment.this, TimelineFragment.this.camera, getMediaPlaybackFrameLayout());
                if (timelineStateManager != null) {
                    HashMap<String, Object> dict = new HashMap<String, Object>();
                    dict.put("isLive", true);
                    timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_START, dict);
                }
            }
        });

    }

    /**
     * Does nothing when the camera has no settings. The stream type is mjpeg when the streamTypes
     * attribute text contains "mjpeg", otherwise rtsps.
     */
    public void callCameraStream(Camera camera) {
        if (camera.getCameraSettings() != null) {
            CameraSettings setting = camera.getCameraSettings();
            String cameraHash = setting.getHash();
            Log.e("cameraSetting=>", String.valueOf(setting.getAttributes().get("streamTypes")));
            String cameraUrlType = String.valueOf(camera().getCameraSettings().getAttributes().get("streamTypes")).contains("mjpeg") ? "mjpeg" : "rtsps";
            callAllRequiredApiForCamera(camera);
            mediaModel.getLiveStreamForCamera(cameraHash, cameraUrlType, new MediaModel.FetchCameraUrl() {
                @Override
                public void cameraLiveUrl(String url) {
                    // The live URL is stored statically before the state change, so it is already
                    // set when the video start state runs.
                    TimelineStateManager.cameraLiveUrl = url;
                    HashMap<String, Object> dict = new HashMap<String, Object>();
                    dict.put("isLive", true);
                    if (timelineStateManager != null) {
                        timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_START, dict);
                    }
                }
            });

        }
    }

    /**
     * The carousel is fetched only for cameras whose status is not "disabled". For disabled
     * cameras, the saved events are cleared and the empty text is shown.
     */
    public void callEventCaurousel(boolean refresh) {
        if (!getCamerastatus()) {

            // A no-argument Handler posts to the current thread's looper. The fetch runs after
            // 3000 ms, and any exception it throws is dropped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {

                        mediaModel.callEventCarousel(callCamera(TimelineFragment.this).cameraHash(), timelineStateManager.selectedDate, refresh, filterItems, cloudAiFilterItems);
                    } catch (Exception ex) {

                    }

                }
            }, 3000);


        } else {
            CommonMethods.clearSavedEventList();
            if (null != eventRecyclerView && null != emptyTextView) {
                eventRecyclerView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean canFullscreen() {
        // Full screen is possible when either the top or the bottom layout exists.
        return timelineTopLayout != null || timelineBottomLayout != null;
    }

    public RelativeLayout timelineTopLayout = null;
    public View liveButton2 = null;

    @Override
    public boolean canPanTilt() {
        // Without a playback view, pan-tilt needs playing or live video and then only works in
        // full screen. With one, it needs playback that is both playing and live, plus a locked
        // view or full screen.
        if (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.canPanTilt()) {
            if (playbackView() == null) {
                if ((isPlaying() || timelineStateManager.isLive()) && camera() != null && camera().getCameraSettings().canPanTilt()) {
                    return isFullScreen();
                }
            } else {
                Log.e("canPantilt=>", "2==>enter=>" + camera().getCameraSettings().canPanTilt() + "=>" + playbackView().returnIsLocked() + "=>" + isFullScreen());
                boolean allowed = (isPlaying() && timelineStateManager.isLive()) && camera() != null && camera().getCameraSettings().canPanTilt() && (playbackView().returnIsLocked() || isFullScreen());
                Log.e("canPantilt=>", "3==>enter=>" + allowed + "=>" + isPlaying() + "=>" + timelineStateManager.isLive());
                if (allowed) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean canPlayPause() {
        if (isPlaying() || isPaused()) {
            // Play and pause apply only to recorded playback, never to live.
            return timelineStateManager != null && !timelineStateManager.isLive();
        }
        return false;
    }

    @Override
    public boolean canSeek() {
        if (canPlayPause()) {
            // Seeking needs play/pause to be allowed and a video player.
            return timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.isVideo();
        }
        return false;
    }

    @Override
    public boolean canZoom() {
        if (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.canZoom()) {
            // Zoom is allowed only while live video is playing.
            return (isPlaying() && timelineStateManager.isLive()) && camera() != null && camera().getCameraSettings().canZoom();
        }
        return false;
    }

    public void clearPlayPauseStatus() {
        playbackState = "";
        hasPendingEvent = false;
    }

    public void drawTimeLine() {
        if (timelineView != null) {
            timelineView.redraw();
        }
    }

    @Override
    public void editCameraClicked() {
        // Returns silently until user, camera and media data are loaded. Schedule data is required
        // only when the schedule model is enabled, since && binds tighter than ||.
        if (!userModel.isUserDataLoaded()
                || model.getScheduleModel().isScheduleModelEnabled() && !model.getScheduleModel().isScheduleDataLoaded()
                || !cameraModel.isCameraDataLoaded()
                || !mediaModel.isMediaModelLoaded()) {
            return;
        }

        Intent intent = new Intent(getActivity(), CameraSettingsActivity.class);
        // The static currentCameraHash is passed, not the hash of the camera field.
        intent.putExtra(getResources().getString(R.string.key_camera_hash), currentCameraHash);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
        }

    }

    public List<EdgeAnalyticFilterItem> filterItems = null;
    public List<EdgeAnalyticFilterItem> cloudAiFilterItems = null;
    public int cloudAiRetryCount = 1;

    public void createFilterForCloudAi(Camera camera) {
        cloudAiFilterItems = createFilterItemsForCloudAi(camera);
        // Retry a few times while the cloud AI filter options are not yet available
        if (CommonMethods.cloudAiFilterOptions.isEmpty() && cloudAiRetryCount <= 3) {
            cloudAiRetryCount = cloudAiRetryCount + 1;
            createFilterForCloudAi(camera);
        }
    }

    public void createFilterForHardware(Camera camera) {
        filterItems = createFilterItems(camera);
    }

    @Override
    public boolean filterEventItem(EventItem eventItem) {
        boolean update = false;
        if (filteringEnabled()) {


            boolean hardWareEventfilter = !eventItem.containsEdgeAnalyticFilters(filterItems);
            boolean cloudAiFilter = true;
            if (cloudAiFilterItems != null && cloudAiFilterItems.size() > 0) {
                cloudAiFilter = !eventItem.containsEdgeCloudAiFilters(cloudAiFilterItems);
            }
            if (hardWareEventfilter && cloudAiFilter) {
                eventItem.setShowItem(false);
                update = true;
            } else eventItem.setShowItem(true);
            Log.e("analyticUpdate=>", update + "=>" + hardWareEventfilter + "=>=>" + cloudAiFilter);
        }
        return update;
    }

    @Override
    public boolean fishEyeEnabled() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        if (timelineStateManager != null && timelineStateManager.player != null) {
            return timelineStateManager.player.getBufferPercentage();
        }
        return 0;
    }

    @Override
    public Camera getCamera() {
        return camera();
    }

    @Override
    public CameraModel getCameraModel() {
        return cameraModel;
    }

    /**
     * True when the camera_status attribute equals "disabled", ignoring case. Without settings it
     * compares the empty string and gives false.
     */
    public boolean getCamerastatus() {
        CameraSettings setting = camera().getCameraSettings();
        String cameraStatus = "";
        if (setting != null) {
            cameraStatus = (String) camera().getCameraSettings().getAttributes().get("camera_status");
            Log.e("cameraStatus=>", "" + cameraStatus.equalsIgnoreCase("disabled"));
        }
        return cameraStatus.equalsIgnoreCase("disabled");
    }

    /**
     * Besides returning the player position, each call moves the scrubber, updates the progress
     * bar and may start the next clip. It returns 0 for live or non-video playback.
     */
    @Override
    public long getCurrentPosition() {
        Log.e("currentLocation==>", "");
        long currentLocation = 0;

        if (storageLocation == null) {

            if (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.isVideo() && !timelineStateManager.player.isLive()) {
                currentLocation = timelineStateManager.player.getCurrentPosition();
                // A zero position after a recorded seek means the player has restarted, so
                // playback is restarted from the selected date rather than moving the scrubber
                // back to zero.
                if (currentLocation == 0 && playbackSeekTime != 0) {
                    WeakReference<Long> eventPlayed = new WeakReference<Long>(timelineStateManager.selectedDate.getTime());
                    timelineView.setlastMediaPlayDate(eventPlayed.get());
                    TimelineView.autoPlayMediaStatus = false;
                    playButtonClicked();
                } else {
                    long duration = timelineStateManager.player.getDuration();

                    // A jump of more than ten seconds is treated as a seek
                    if (Math.abs(lastPlayerPosition - currentLocation) / 1000 > 10) {
                        playbackSeekTime = currentLocation;
                        lastSeekTime = (long) (lastSeekTime + 0.5);
                        lastUpdateTime = lastSeekTime;

                    } else {
                        // Between seeks the scrubber time is the last update time plus progress
                        // since the seek. With a seek at player position 20000, lastUpdateTime
                        // 7000 and a current position of 23000, lastSeekTime becomes 10000.
                        long difference = currentLocation - playbackSeekTime;
                        if (playbackSeekTime != 0) {
                            lastSeekTime = (long) (lastUpdateTime + difference);

                        } else {
                            lastSeekTime = currentLocation;

                        }
                    }
                    lastPlayerPosition = currentLocation;
                    if (playScrubberStatus) {
                        playScrubberWithVideo(lastSeekTime);
                    }
                    if (playbackView() != null) {
                        playbackView().setProgressUpdate(lastSeekTime, duration);
                    }

                    String camera_record_mode = (String) camera().getCameraSettings().getAttributes().get("record_mode");
                    // For triggered recordings the next clip starts once the position in whole
                    // seconds reaches one less than the clip length. A 30-second clip advances at
                    // 29000 ms.
                    if (camera_record_mode != null && (camera_record_mode.equalsIgnoreCase("TRIGGERED") && currentLocation / 1000 >= timelineStateManager.sharedObject.currentMedia.item.videoLength - 1)) {
                        TimelineView.autoPlayMediaStatus = false;
                        Log.e("eventPlayed=>", "enter7");
                        playNext();
                    }


                }
            }
        } else {

            // With a storage location set, the scrubber follows the raw player position, with no
            // seek bookkeeping.
            if (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.isVideo() && !timelineStateManager.player.isLive()) {
                currentLocation = timelineStateManager.player.getCurrentPosition();
                lastSeekTime = currentLocation;
            }
            long duration = (timelineStateManager.player.getDuration() / 1000);
            if (playScrubberStatus) {
                playScrubberWithVideo(lastSeekTime);
            }
        }

        return currentLocation;

    }

    @Override
    public long getDuration() {
        long playerDuration = 0;
        // Reports 0 for live or non-video playback.
        if (timelineStateManager.player != null && timelineStateManager.player.isVideo() && !timelineStateManager.isLive()) {
            playerDuration = timelineStateManager.player.getDuration();
        }
        return playerDuration;
    }

    /**
     * Collects up to three saved events for this camera that pass both filter sets and have
     * distinct timestamps. A negative closest index yields an empty list.
     */
    public ArrayList<EventItem> getEventByCameraHash() {
        ArrayList<EventItem> eventList = new ArrayList<EventItem>();

        if (CommonMethods.eventSavedLis.size() > 0) {

            int closeEventIndex = mediaModel.findClosestFromSaved();

            String cameraHash = "";
            if (camera().getCameraSettings() != null) {
                cameraHash = camera().getCameraSettings().getHash();
            }
            if (closeEventIndex > 0) {
                // This pass walks from the closest index toward index 0 and keeps events at or
                // after the selected date.
                for (int i = closeEventIndex; i >= 0; i--) {

                    EventItem event = CommonMethods.eventSavedLis.get(i);
                    boolean updated = mediaModel.getFilterResult(event, filterItems, cloudAiFilterItems);

                    if ((eventList.size() < 3) && event.cameraHash.equalsIgnoreCase(cameraHash) && (mediaModel.timelineSelectedDate.getTime() <= event.date.getTime()) && !mediaModel.eventLocalListcontainsSameTimeStamp(event, eventList) && updated) {
                        eventList.add(event);
                    }
                }
            }


            // This pass walks forward from the closest index and keeps events at or before the
            // selected date. It runs only while fewer than three events were found.
            if (closeEventIndex > 0 && eventList.size() < 3) {
                for (int j = closeEventIndex; j < CommonMethods.eventSavedLis.size(); j++) {
                    EventItem event = CommonMethods.eventSavedLis.get(j);
                    boolean updated = event.containsEdgeAnalyticFilters(filterItems);
                    updated = mediaModel.getFilterResult(event, filterItems, cloudAiFilterItems);

                    if ((eventList.size() < 3) && event.cameraHash.equalsIgnoreCase(cameraHash) && (mediaModel.timelineSelectedDate.getTime() >= event.date.getTime()) && !mediaModel.eventLocalListcontainsSameTimeStamp(event, eventList) && updated) {

                        eventList.add(event);
                    }
                }
            }

            // With the closest event at index 0, both passes scan the whole list from the start.
            if (closeEventIndex == 0) {

                for (int j = 0; j < CommonMethods.eventSavedLis.size(); j++) {
                    EventItem event = CommonMethods.eventSavedLis.get(j);
                    boolean updated = mediaModel.getFilterResult(event, filterItems, cloudAiFilterItems);
                    if ((eventList.size() < 3) && event.cameraHash.equalsIgnoreCase(cameraHash) && (mediaModel.timelineSelectedDate.getTime() <= event.date.getTime()) && !mediaModel.eventLocalListcontainsSameTimeStamp(event, eventList) && updated) {
                        eventList.add(event);
                    }
                }
                for (int j = 0; j < CommonMethods.eventSavedLis.size(); j++) {
                    EventItem event = CommonMethods.eventSavedLis.get(j);
                    boolean updated = mediaModel.getFilterResult(event, filterItems, cloudAiFilterItems);

                    if ((eventList.size() < 3) && event.cameraHash.equalsIgnoreCase(cameraHash) && (mediaModel.timelineSelectedDate.getTime() >= event.date.getTime()) && !mediaModel.eventLocalListcontainsSameTimeStamp(event, eventList) && updated) {
                        eventList.add(event);
                    }
                }
            }

        }
        return eventList;
    }

    /**
     * Returns the event whose start-to-end range contains the date, or null. Only the first item
     * of the closest period is compared.
     */
    public EventItem getEventForDownloadWithDate(Date date) {
        EventItem event = null;

        String cameraHash = camera().getCameraSettings().getHash();

        LongSparseArray<Date> periodTimelineForCameraHash = mediaModel.timelineForCameraHash(cameraHash);
        if (periodTimelineForCameraHash != null && periodTimelineForCameraHash.size() > 0) {
            TimelineEventArray periodTimelineEventsForCameraHash = mediaModel.timelineEventsForCameraHash(cameraHash);

            if (periodTimelineEventsForCameraHash != null && periodTimelineEventsForCameraHash.size() > 0) {
                for (int i = 0; i < periodTimelineEventsForCameraHash.size(); i++) {

                    int periodIndex = periodTimelineEventsForCameraHash.findClosestIndexForValue(date.getTime());
                    if (periodIndex != -1) {
                        ArrayList<EventItem> eventItemArrayList = (ArrayList<EventItem>) (periodTimelineEventsForCameraHash.valueAt(periodIndex));
                        EventItem eventItem = eventItemArrayList.get(0);
                        Log.e("ssss=>", eventItemArrayList.size() + "==" + periodTimelineEventsForCameraHash.size() + "==" + periodIndex + "--" + date.getTime() + "--" + eventItem.date.getTime() + "--->" + eventItem.end.getTime());
                        if (date.getTime() >= eventItem.date.getTime() && date.getTime() <= eventItem.end.getTime()) {
                            event = eventItem;
                        }
                    }
                }
            }
        }

        return event;
    }

    /**
     * Returns the first event, in list order, that the filters keep, or null. Both search
     * directions take the same path. filterEventItem also sets each checked item's visibility.
     */
    public EventItem getPlayedNextPrevious(ArrayList<EventItem> eventList, boolean searchnext) {
        EventItem mediaItem = null;

        for (int i = 0; i < (CommonMethods.allEventList.size()); i++) {

            EventItem event = eventList.get(i);
            boolean filtered = filterEventItem(event);
            if (searchnext) {
                if (!filtered) {
                    Log.e("eventPlayed=>", "enter8=>" + event.date.toString());
                    mediaItem = event;
                    break;
                }

            } else {
                Log.e("eventPlayed=>", "enter10=>" + event.date.toString() + "=>" + CommonMethods.eventSavedLis.size());
                if (!filtered) {
                    Log.e("eventPlayed=>", "enter9=>" + event.date.toString());
                    mediaItem = event;
                    break;
                }
            }
        }

        return mediaItem;
    }

    @Override
    public View getLiveButton() {
        return liveButton2;
    }

    @Override
    public MediaModel getMediaModel() {
        return mediaModel;

    }

    @Override
    public MediaPlaybackFrameLayout getMediaPlaybackFrameLayout() {
        return playbackView();
    }

    @Override
    public FFmpegMediaPlayer.IJKMPMovieScalingMode getScalingMode() {
        return FFmpegMediaPlayer.IJKMPMovieScalingMode.IJKMPMovieScalingModeAspectFit;
    }

    @Override
    public ImageView getSnapshotView() {
        return snapshotView();

    }

    @Override
    public TextView getSpinnerTextView() {
        CCDialogSpinner spinner = spinnerView();
        // Null when no spinner is shown.
        return spinner != null ? spinner.labelText : null;

    }

}
