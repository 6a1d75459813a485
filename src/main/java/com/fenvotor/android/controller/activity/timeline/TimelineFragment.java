package com.fenvotor.android.controller.activity.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.adapter.CCAdapterSection;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.timeline_screen.CCAdapterTimelineBook;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookItem;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookListener;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.controller.activity.adapter.EventAdapter;
import com.fenvotor.android.data.cloudaievent.CloudAiStatus;
import com.fenvotor.android.data.events.EventImageCallback;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.media.TimelineArray;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem;
import com.fenvotor.android.utilities.CCRange;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.CustomSpinner;
import com.fenvotor.android.utilities.FlingAnimator;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.CCPulseLayout;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.sliders.SliderManager;
import com.fenvotor.android.view.timeline.TimelineView;
import com.joanzapata.iconify.widget.IconButton;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class TimelineFragment extends CCFragment implements PopupMenu.OnMenuItemClickListener, MediaModel.MediaModelListener, MediaModel.VideoDownloadListener, TimelineView.TimelineViewDelegate, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, TimelineTutorial.TimelineTutorialInterface, MediaPlaybackFrameLayout.MediaPlaybackScaleListener, MediaPlaybackFrameLayout.MediaPlayerControl, CameraModel.CameraModelSendPTZListener, MediaPlaybackFrameLayout.MediaPlaybackControlListener, TimelineStateManager.TimelineStateListener, TimelineStateManager.OnCameraStartListener, EdgeAnalyticFilter.EdgeAnalyticFilterListener, TimelineBookListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = "TimelineFragment";

    public static final int TIMELINE_LOAD_MEDIA_REFRESH_RATE_MS = 60000; // 1 minute

    public static boolean playScrubberStatus = true;

    public Model model;
    public CameraModel cameraModel;
    public MediaModel mediaModel;
    public UserModel userModel;
    public EventImageCallback eventImageCallback;

    public ArrayList<Camera> cameras;
    public static String currentCameraHash;

    public CCViewPager viewPager;
    public RelativeLayout timelineContainerLayout;

    public CCAdapterTimelineBook timelineBook;

    public long downloadStartTime;
    public long downloadEndTime;

    public int selectedItemPosition;
    public long time;
    public boolean pausedState = false;
    public CCPulseLayout pulse_layout;
    public IconButton timeline_two_way_audio;

    public final GestureDetector.SimpleOnGestureListener mGestureListener;

    public TimelineFragment() {
        new Date().getTime();

        mGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                TimelineStateManager stateManager = timelineStateManager;
                if (stateManager != null) {
                    // A double tap jumps to the last media play date while media is loaded,
                    // otherwise to now.
                    updateCurrentDate(stateManager.sharedObject.currentMedia != null
                            ? timelineView.lastMediaPlayDate
                            : new Date().getTime());
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                // Any new touch halts a running fling animation before scroll or fling handling.
                stopFling();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
                handleFling(velocityX);
                Log.e("scroll=>", "onfiling");
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                handleScroll(distanceX);
                Log.e("scroll=>", "start");
                // Static flag, so a scroll here clears it for every instance.
                TimelineFragment.playScrubberStatus = false;
                return true;
            }
        };
    }

    /**
     * Created with the constructing thread's looper, so loadLatestMediaRunnable runs on that
     * thread.
     */
    public final Handler loadLatestMediaHandler = new Handler();

    public EventItem cloudAiEventItem;
    public CloudAiStatus cloudAiStatusGlobal;
    public final Runnable loadLatestMediaRunnable = new Runnable() {
        @Override
        public void run() {
            loadLatestMedia();
        }
    };
    public TimelineTutorial timelineTutorial;

    public String[] periodLabels;
    public MediaPlaybackViewType mMediaPlaybackViewType = MediaPlaybackViewType.NONE;
    public Timer timer = null;

    public enum MediaPlaybackViewType {
        NONE,
        REGULAR,
        FULLSCREEN
    }

    public int scaleInMins = 1;
    public int mPeriodIndex = 0;

    public SimpleDateFormat dateFormatter = null;
    public SimpleDateFormat timeFormatter = null;

    public RelativeLayout timelineTopLayout = null;
    public LinearLayout timelineBottomLayout = null;
    public RelativeLayout imageLogoLayout = null;
    public RelativeLayout currentTimeParentLayout = null;
    public RelativeLayout timelineCurrentTimeLayout = null;
    public TextView currentDateTextView = null;
    public View timelineHeaderView = null;
    public View openDateSelectorButton = null;
    public final Button toggleSelection1Button = null;
    public final Button toggleSelection2Button = null;
    public final Button toggleSelection3Button = null;
    public final Button toggleSelection4Button = null;

    public boolean filteringOn = false;

    public boolean mIsScrolling = false;

    public TimelineView timelineView = null;
    public TextView currentTimeTextView = null;
    public View playButton = null;
    public View liveButton = null;

    public View filterButton;
    public LinearLayout newLiveButtonLayout;

    public View filterPanelView = null;
    public View liveButton2 = null;
    public View seekControlsView = null;

    public Date savedDate = new Date();


    public FlingAnimator mFlingAnimator;
    public GestureDetectorCompat mGestureDetector;
    public View.OnTouchListener mGestureTouchListener;

    public CalendarView timelineCalendarView = null;
    public TimePicker timePicker = null;

    public boolean mLoadLatestReady = true;

    public boolean showLowBandwidthBanner = false;

    public View view = null;

    public boolean forceStopLiveView = false;

    public Timer liveIncrementTimer = null;

    public View timelineLoadingOverlayView = null;
    public ProgressBar timelineLoadingOverlaySpinner = null;
    public boolean waitToUpdateEvents = false;

    public boolean mAllowUpdateTimeline = true;
    public int updateEventCounter = 0;
    public boolean mListenersAdded = false;
    public CCTextView timelineText = null;

    public int currentCamerasPageItemIndex = 0;

    public List<EdgeAnalyticFilterItem> filterItems = null;
    public List<EdgeAnalyticFilterItem> cloudAiFilterItems = null;
    public int filterSelectionMode = 1;
    public boolean filterCheckAll = true;

    public LinearLayout timelineSeekContainer;
    public TextView eventCountText;
    public RecyclerView eventRecyclerView = null;
    public TextView emptyTextView = null;

    public long lastSeekTime = 0;
    public long playbackSeekTime = 0;
    public long lastUpdateTime = 0;
    public long lastPlayerPosition = 0;
    public long lastMediaPlayBackTime = 0;

    public boolean hasPendingEvent = false;

    public String playbackState = "";

    public boolean eventListUpdated = false;
    public boolean firstLoad = true;

    public CustomSpinner timelineToggleSpinner;

    public EventAdapter eventAdapter;

    public EventItem previousEvent = null;
    public boolean updateFromSetting = false;
    public boolean cloudAiImageDownload = false;

    public final Calendar minDateCalendar = Calendar.getInstance();
    public final Calendar maxDateCalendar = Calendar.getInstance();

    public Camera camera;

    public int currentMonth = 0;
    public int currentYear = 0;

    public TimelineStateManager timelineStateManager;

    public long defaultMediaWindowMs = 18000L;

    public boolean triggeredFling = true;

    public float mFlingAnimationLastVel = 0f;

    @Override
    public boolean showDialog(String title, String message, boolean showSpinner) {
        if ((title != null) && (message != null)) {
            if (showSpinner) {
                // The delayed runnable holds only a weak reference, so a pending post does not
                // keep a removed fragment alive.
                WeakReference<TimelineFragment> timelineFragmentReference = new WeakReference<>(TimelineFragment.this);

                // The spinner update runs 500 ms later. It is skipped if the fragment was
                // collected, no camera is selected, or the state manager is null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(timelineFragmentReference.get() != null) {

                            Camera camera = camera();

                            if (camera != null) {

                                TimelineStateManager timelineStateManager = timelineFragmentReference.get().timelineStateManager;
                                if (timelineStateManager != null) {
                                    timelineStateManager.setSpinnerVisibility(false, spinnerViewOf(timelineFragmentReference.get()), camera.cameraHash());
                                    timelineStateManager.setSpinnerText(message, spinnerViewOf(timelineFragmentReference.get()).labelText, camera.cameraHash());
                                }
                            }
                        }
                    }
                }, 500);

                // True only for the spinner path. The OK dialog path and null title or message
                // both return false.
                return true;
            } else {
                CCOKDialog.show((CCFragmentActivity) getActivity(), title, message, null);
            }
        }

        return false;
    }


    @Override
    public void updatePlayPauseFromplayer(String playerStates) {
        Log.e("plyerstatus=>",playerStates);
        // playerStates must not be null. After a "playing" or "pause" state the stored
        // playbackState holds the opposite word, not the state passed in.
        playbackState = playerStates;
        ImageView ima = (ImageView) playButton;
        if (playerStates.equalsIgnoreCase("playing")) {
            ima.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_new_pause));
            playbackState = "pause";
        } else if (playbackState.equalsIgnoreCase("pause")) {
            ima.setImageDrawable(this.getResources().getDrawable(R.drawable.pause_icon));
            playbackState = "playing";
        } else {
            ima.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_new_pause));
        }

    }

    public class MediaItemForPlayback {
        public MediaItem item;
        public int offset;

        public MediaItemForPlayback(MediaItem i, int o) {
            Log.e("offset=>",o+"->"+i.videoLength*1000);
            item = i;
            offset = o;
            // Offsets below zero or past the clip's end reset to 0. With videoLength 30, an offset
            // of 45000 becomes 0.
            offset = (offset < 0 || offset > i.videoLength.intValue()*1000 ? 0 : offset);
        }
    }

    private void addListeners() {
        // Registration happens once. The flag is set even when both models are null, so models
        // assigned later are never registered here.
        if (!mListenersAdded) {
            if (cameraModel != null) {
                cameraModel.addSendPTZListener(this);
            }

            if (mediaModel != null) {
                mediaModel.addListener(this);
                mediaModel.addVideoDownloadListener(this);
            }

            mListenersAdded = true;
        }
    }

    /**
     * Null until timelineBook is set or when no camera matches the static currentCameraHash.
     */
    private Camera camera() {
        if (timelineBook != null) {
            return timelineBook.cameraWithCameraHash(currentCameraHash);
        }
        return null;
    }

    /**
     * lastPlayerPosition and lastMediaPlayBackTime are left unchanged.
     */
    private void clearPlayerVariable() {
        lastSeekTime = 0;
        playbackSeekTime = 0;
        lastUpdateTime = 0;
    }

    private MediaItemForPlayback closestMediaItemForDate(Date date, boolean scanForward) {
        if (camera() == null) {
            return null;
        }

        MediaItem result = null;
        int offset = 0;

        long time = date.getTime();

        TimelineArray timelineArray = mediaModel.timelineForCameraHash(camera().getCameraSettings().getHash());
        if (timelineArray == null) {
            return null;
        }

        // Scale-dependent offset in the scan direction (negative when scanning the other way)
        long millis = (scanForward ? 1000 : -1000) * scaleInMins * 2000L;

        // With scaleInMins 1 the lookup key is moved by 2,000,000 ms (about 33 minutes) from the
        // date, so the scan starts some buckets away from the date and walks back toward it.
        int timelineIndex = timelineArray.findClosestIndexForValue(time + millis);

        // Zero location and length; it only changes if a loaded range contains the date in
        // seconds.
        CCRange loadedMediaRange = new CCRange(0L, 0L);

        long base = CCUtils.INSTANCE.convertTimestampToSeconds(time);
        boolean isLastRange = true;

        for (CCRange ccRange : mediaModel.loadedMediaRanges()) {
            if (ccRange.locationInRange(base)) {
                loadedMediaRange = ccRange;
                break;
            } else if (ccRange.getLength() + ccRange.getLocation() - 1 > time) {
                isLastRange = false;
            }
        }

        boolean done = false;

        while (!done && timelineIndex >= 0 && timelineIndex < timelineArray.size()) {

            // Buckets are only examined while their key falls in the loaded range that contains
            // the date, unless isLastRange is still true. The first bucket outside that range
            // stops the scan.
            if (loadedMediaRange.locationInRange(CCUtils.INSTANCE.convertTimestampToSeconds(timelineArray.keyAt(timelineIndex))) || isLastRange) {

                for (MediaItem m : timelineArray.valueAt(timelineIndex)) {

                    long mediaStartDate = m.date.getTime();

                    // A forward scan ignores media starting at or after the date. A backward scan
                    // ignores media that ended at or before it, using videoLength in seconds times
                    // 1000.
                    if (scanForward) {
                        if (mediaStartDate >= time) {
                            continue;
                        }
                    } else {
                        long videoDuration = (m.videoLength * 1000);
                        if (mediaStartDate + videoDuration <= time) {
                            continue;
                        }
                    }

                    if (scanForward) {
                        if (storageLocation != null && m.recordMode) {
                            // Offset is the time into the clip, in ms. It is only set when
                            // storageLocation is set and the item is in record mode; otherwise it
                            // stays 0.
                            offset = (int) (time - m.date.getTime());
                        }
                        done = true;
                    } else {

                        // A backward scan that already holds a match stops at the first later item
                        // starting at or after the date. It keeps the earlier match.
                        if (result != null && m.date.getTime() >= time) {
                            // Use the last result we found
                            done = true;
                            break;
                        }

                        if (storageLocation != null && m.recordMode) {
                            offset = (int) (time - m.date.getTime());
                        } else {
                            offset = 0;
                        }
                    }

                    // Found a start or end of media that we are positioned in.
                    result = m;

                    // Only the first qualifying item in each bucket is taken. A backward scan
                    // continues to the next bucket and may replace the result.
                    break;
                }
            } else {
                done = true;
            }

            // A forward scan walks to lower indexes and a backward scan to higher ones; the loop
            // ends when the index leaves 0..size-1 or done is set.
            timelineIndex += (scanForward ? -1 : 1);
        }

        // Null when no media qualifies, the camera is missing, or there is no timeline for its
        // hash.
        return result != null ? new MediaItemForPlayback(result, offset) : null;
    }


    public static String storageLocation;


    private MediaItemForPlayback closestMediaItemToCurrentDate(boolean scanForward) {
        return closestMediaItemForDate(timelineStateManager.currentDate, scanForward);
    }

    private List<EdgeAnalyticFilterItem> createFilterItems(Camera camera) {


        ArrayList<EdgeAnalyticFilterItem> filterItems = new ArrayList<EdgeAnalyticFilterItem>();

        List<EdgeAnalyticManager.EdgeAnalytic> analytics;
        analytics = EdgeAnalyticManager.getInstance().analyticsForCamera(camera);


        List<EdgeAnalyticManager.EdgeAnalytic> analyticUpdate;

        analyticUpdate = EdgeAnalyticManager.getInstance().analyticsForCameraUpdated(camera, TimelineActivity.eventFilterResponseArrayList, analytics);

        if (analyticUpdate.isEmpty()) {

            // requireContext throws when detached, so the default event is only added while
            // attached. A detached fragment with no analytics gets an empty list.
            if (isAdded()) {
                analyticUpdate.add(EdgeAnalyticManager.getInstance().addDefaultEventForHardware(requireContext()));
            }
        }


            for (EdgeAnalyticManager.EdgeAnalytic analytic : analyticUpdate) {
                filterItems.add(new EdgeAnalyticFilterItem(analytic, this));

                Log.e("analyticUpdate1111=>",analyticUpdate.toString());
            }


        return filterItems;
    }

    private List<EdgeAnalyticFilterItem> createFilterItemsForCloudAi(Camera camera) {

        ArrayList<EdgeAnalyticFilterItem> filterItems = new ArrayList<EdgeAnalyticFilterItem>();

        List<EdgeAnalyticManager.EdgeAnalytic> analytics;
        try {
            analytics = EdgeAnalyticManager.getInstance().analyticsFilterForCloudAi(camera, TimelineActivity.eventFilterResponseArrayList);

            for (EdgeAnalyticManager.EdgeAnalytic analytic : analytics) {
                filterItems.add(new EdgeAnalyticFilterItem(analytic, this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return filterItems;
    }

    private CCAdapterSections createTimelineBookSections(ArrayList<Camera> cameras) {
        CCAdapterSections sections = new CCAdapterSections();
        CCAdapterSection section = new CCAdapterSection();

        if (cameras != null) {
            for (Camera camera : cameras) {
                if (camera != null) {
                    section.addEntry(new TimelineBookItem(camera));
                }
            }
        }

        // Exactly one section is always returned. Null or empty cameras give an empty section, and
        // null entries are skipped.
        sections.add(section);
        return sections;
    }

    private void downloadButtonClick() {
        // Requires a selected camera. Nothing happens unless the camera has a record_mode
        // attribute.
        if (camera().getCameraSettings().getAttributes().get("record_mode") != null) {

            if (storageLocation == null) {

                // Timeline updates are blocked before any download path starts.
                mAllowUpdateTimeline = false;

                if (this.camera().getCameraSettings().getAttributes().get("record_mode").equals("TRIGGERED")) {
                    // Triggered recordings download the whole event covering the selected date.
                    // Without one, or in other modes, the user picks a range in the dialog.
                    EventItem event = getEventForDownloadWithDate(timelineStateManager.selectedDate);
                    if (event != null) {
                        // Download the event time range.
                        this.downloadStartTime = event.date.getTime();
                        this.downloadEndTime = event.end.getTime();

                        // The download is only submitted once the activity reports permission
                        // granted.
                        if (((TimelineActivity) getActivity()).askForPermission()) {
                            onSubMitCallback();
                        }
                    } else {
                        showDownloadMediaDialog();
                    }
                } else {
                    showDownloadMediaDialog();
                }
            } else {
                // With a storage location set, the current media is exported instead of
                // downloaded.
                exportCurrentMedia();
            }
        }
    }

    private void filterClick() {
        // Tapping the filter button toggles the slider: it closes it if shown, otherwise opens it
        // with both filter lists.
        if (SliderManager.getInstance().contains(this)) {
            SliderManager.getInstance().pop(this, true);
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("listener", this);
            params.put("items", filterItems);
            params.put("cloud_items", cloudAiFilterItems);
            SliderManager.getInstance().push(this, filterWindowHeight(), EdgeAnalyticFilter.class, params, true);
        }
    }

    private int filterWindowHeight() {
        // Fallback used until the event list has been laid out and reports a non-zero height.
        int listHeight = 213;

        if (eventRecyclerView.getHeight() > 0) {
            listHeight = eventRecyclerView.getHeight();
        }

        // The slider covers the list, seek controls and timeline. For example 213 + 100 + 150
        // gives 463.
        int timelineHeight = listHeight + timelineSeekContainer.getHeight() + timelineView.getHeight();
        return timelineHeight;
    }

    private boolean filteringEnabled() {
        // Requires a selected camera. Analytics support alone is not enough; filteringOn must also
        // be set.
        return camera().supportsAnalytics() && filteringOn;
    }

}
