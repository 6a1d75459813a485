/*
 * Drives the timeline screen for a pager of cameras. Scroll and fling gestures move
 * timelineStateManager.currentDate, and updateCurrentDate copies that date into selectedDate, the
 * date and time labels and a TimelineView redraw. Media for a window around that date is requested
 * through MediaModel. The play, previous and next controls search the camera's TimelineArray and
 * TimelineEventArray for a recording or event and hand it to TimelineStateManager as
 * TIMELINESTATE_VIDEO_START, whose state callbacks (onStart, onResume) start the one-second live
 * timer, reload media and refresh the event carousel. The static currentCameraHash and
 * storageLocation decide which page's views every lookup uses and whether cloud events or NAS/SD
 * recordings are walked.
 */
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
import android.util.LongSparseArray;
import com.fenvotor.android.media.CCMediaPlayer.FFmpegMediaPlayer;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.media.TimelineEventArray;
import com.fenvotor.android.utilities.CCColor;
import java.util.ListIterator;
import java.util.Locale;
import java.util.TimeZone;
import android.graphics.Bitmap;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCView;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.fenvotor.android.utilities.CCLog;
import java.lang.reflect.Field;
import java.util.Objects;
import com.fenvotor.android.controller.activity.camera.CameraSettingsActivity;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.utilities.CCUserDefaults;
import com.fenvotor.android.utilities.CCWeakReference;
import org.jetbrains.annotations.NotNull;
import android.graphics.Color;
import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState_Tutorial;
import com.fenvotor.android.model.Enums;
import android.content.Context;
import android.view.Gravity;
import android.widget.PopupWindow;
import com.fenvotor.android.controller.activity.model.UserPermissionResponse;

/**
 * The timeline screen. It plays live and recorded video for the current camera, draws the timeline
 * and event carousel, and applies the hardware and cloud AI event filters. Screen transitions go
 * through timelineStateManager.
 * Main timeline page where live media is shown and the media timeline is displayed to do playbacks / event plays
 */
public class TimelineFragment extends CCFragment implements PopupMenu.OnMenuItemClickListener, MediaModel.MediaModelListener, MediaModel.VideoDownloadListener, TimelineView.TimelineViewDelegate, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, TimelineTutorial.TimelineTutorialInterface, MediaPlaybackFrameLayout.MediaPlaybackScaleListener, MediaPlaybackFrameLayout.MediaPlayerControl, CameraModel.CameraModelSendPTZListener, MediaPlaybackFrameLayout.MediaPlaybackControlListener, TimelineStateManager.TimelineStateListener, TimelineStateManager.OnCameraStartListener, EdgeAnalyticFilter.EdgeAnalyticFilterListener, TimelineBookListener, AdapterView.OnItemSelectedListener {

    public static final String TAG = "TimelineFragment";

    public static final int TIMELINE_LOAD_MEDIA_REFRESH_RATE_MS = 60000; // 1 minute

    /**
     * Static, so one value is shared by every instance. While it is true, getCurrentPosition moves
     * the timeline along with the playing video through playScrubberWithVideo. onScroll sets it to
     * false, so a drag by the user is not pulled back by the player.
     */
    public static boolean playScrubberStatus = true;

    /**
     * Filled by initializeModels from the Model singleton. cameraModel, userModel and mediaModel
     * stay null when Model or its camera model is missing.
     */
    public Model model;
    public CameraModel cameraModel;
    public MediaModel mediaModel;
    public UserModel userModel;
    /**
     * Built in initializeModels and handed to mediaModel. It shows the event list when an event
     * image arrives and the empty text when none does.
     */
    public EventImageCallback eventImageCallback;

    /**
     * Cameras for the pager, set by newInstance. createTimelineBookSections turns each non-null
     * one into a page.
     */
    public ArrayList<Camera> cameras;
    /**
     * Static fields are shared by every instance of this fragment.
     * Static, so it is shared by every instance. playbackView looks up the playback view by this
     * hash.
     */
    public static String currentCameraHash;

    /**
     * Pager of camera pages. onLockChanged disables swiping while a pan/tilt camera's view is
     * locked, and refreshUI passes the pager to the playback layout.
     */
    public CCViewPager viewPager;
    public RelativeLayout timelineContainerLayout;

    /**
     * Pager adapter, rebuilt on each onCamerasPageSwitch. camera(), playbackView(), muteIcon(),
     * spinnerView() and snapshotView() all look their result up in it by currentCameraHash, and
     * they return null while it is unset.
     */
    public CCAdapterTimelineBook timelineBook;

    /**
     * Clip range in epoch milliseconds. showDownloadMediaDialog, the triggered-event path of
     * downloadButtonClick and the event popup set it. onSubMitCallback divides both ends by 1000
     * before calling downLoadMediaTask.
     */
    public long downloadStartTime;
    public long downloadEndTime;

    public int selectedItemPosition;
    public long time;
    public boolean pausedState = false;
    public CCPulseLayout pulse_layout;
    public IconButton timeline_two_way_audio;

    /**
     * Final and built in the constructor. onCreate wraps it in mGestureDetector, whose touch
     * listener onCreateView attaches to the timeline view.
     */
    public final GestureDetector.SimpleOnGestureListener mGestureListener;

    /**
     * Builds only the gesture listener. Models come from onCreate and views from onCreateView, and
     * newInstance fills in the cameras and timelineStateManager.
     */
    public TimelineFragment() {
        new Date().getTime();

        mGestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // Read once into a local. The manager is null before newInstance sets it and after
                // release clears it, and a double tap then does nothing.
                TimelineStateManager stateManager = timelineStateManager;
                if (stateManager != null) {
                    // A double tap recentres the timeline on the last played position while a
                    // recording is current, and on the present moment otherwise.
                    updateCurrentDate(stateManager.sharedObject.currentMedia != null
                            ? timelineView.lastMediaPlayDate
                            : new Date().getTime());
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                // A new touch halts a running fling. Returning true from onDown lets
                // GestureDetector go on to report scroll and fling for this touch.
                stopFling();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
                // velocityX is in pixels per second; handleFling decides whether it is strong
                // enough to animate.
                handleFling(velocityX);
                Log.e("scroll=>", "onfiling");
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                // distanceX is the change since the previous scroll event and is positive when the
                // finger moves left. handleScroll turns it into a time shift.
                handleScroll(distanceX);
                Log.e("scroll=>", "start");
                // Stops the timeline from following the video while the user drags it.
                TimelineFragment.playScrubberStatus = false;
                return true;
            }
        };
    }

    /**
     * Created without a Looper, so it posts to the looper of the thread that constructs the
     * fragment. It runs loadLatestMediaRunnable one minute after loadMissingMediaIfNecessary or
     * onStart schedules it.
     */
    public final Handler loadLatestMediaHandler = new Handler();

    /**
     * Pending cloud AI image download, set by the popup's image button. onSubMitCallback uses both
     * fields once permission is granted.
     */
    public EventItem cloudAiEventItem;
    public CloudAiStatus cloudAiStatusGlobal;
    /**
     * Re-opens the mLoadLatestReady gate and reloads. loadMissingMediaIfNecessary then re-arms the
     * one-minute delay, so the latest media is requested at most about once a minute while the
     * timeline window reaches the present.
     */
    public final Runnable loadLatestMediaRunnable = new Runnable() {
        @Override
        public void run() {
            loadLatestMedia();
        }
    };
    /**
     * Set when the tutorial state starts (onStart case 13). onFinish, onStop and onTutorialEnd
     * clear it.
     */
    public TimelineTutorial timelineTutorial;

    /**
     * Four labels built in onCreateView. Each position must match the same index in
     * R.array.timeline_period_selector_values_mins, which togglePeriodSelection reads.
     */
    public String[] periodLabels;
    /**
     * Starts as NONE. isFullScreen is true only for FULLSCREEN.
     * Stays NONE until setFullScreen runs.
     */
    public MediaPlaybackViewType mMediaPlaybackViewType = MediaPlaybackViewType.NONE;
    /**
     * Bandwidth check timer; stopBandwidthCheck cancels it and clears the field.
     */
    public Timer timer = null;

    /**
     * Layout mode of the playback view; setFullScreen moves it to REGULAR or FULLSCREEN.
     */
    public enum MediaPlaybackViewType {
        NONE,
        REGULAR,
        FULLSCREEN
    }

    /**
     * Minutes spanned by the full scrolling width of the timeline. handleScroll moves the date by
     * this many minutes for a drag across that width, and loadMissingMediaIfNecessary loads half
     * of it on each side of the current date.
     */
    public int scaleInMins = 1;
    /**
     * Index of the chosen period. onCreate reads the resource default, and togglePeriodSelection
     * replaces it.
     */
    public int mPeriodIndex = 0;

    /**
     * Built in onCreate from resource patterns. updateDateTimeLabels skips a label while its
     * formatter is still null.
     */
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

    /**
     * Set only through setFilterEnabled; start turns it on for cloud storage and off for NAS or
     * SD. filteringEnabled also needs the camera to support analytics.
     */
    public boolean filteringOn = false;

    /**
     * True from the first scroll or fling until handleScrollFinished runs with no fling left.
     * While it is true, updateCurrentDate shows the date label, and the touch listener finishes
     * the scroll when the finger lifts.
     */
    public boolean mIsScrolling = false;

    public TimelineView timelineView = null;
    public TextView currentTimeTextView = null;
    /**
     * Cast to ImageView wherever its icon changes, so the layout view must be an ImageView.
     */
    public View playButton = null;
    /**
     * Holds the timeline_previous_button view. Its click plays the previous item, and refreshUI
     * shows or hides it by live state and cloud-only storage.
     */
    public View liveButton = null;

    /**
     * Opens the filter slider. setFilterEnabled dims it to half alpha when filtering is off.
     */
    public View filterButton;
    public LinearLayout newLiveButtonLayout;

    /**
     * Holds the timeline_next_button view; its click plays the next item.
     */
    public View filterPanelView = null;
    /**
     * Holds the timeline_live_button view. Its click runs toggleLiveStatus, and getLiveButton
     * returns it to the playback layout.
     */
    public View liveButton2 = null;
    public View seekControlsView = null;

    public Date savedDate = new Date();


    /**
     * Non-null only while a fling animation runs. stopFling and onAnimationEnd clear it, so
     * handleScrollFinished can close the scroll.
     */
    public FlingAnimator mFlingAnimator;
    /**
     * Both are built in onCreate, and the touch listener feeds every event to the detector first.
     */
    public GestureDetectorCompat mGestureDetector;
    public View.OnTouchListener mGestureTouchListener;

    /**
     * Views of the calendar dialog, replaced each time showCalendarLayout inflates it.
     */
    public CalendarView timelineCalendarView = null;
    public TimePicker timePicker = null;

    /**
     * Gate for mediaModel.loadLatestMedia. When true it lets one request through, then it stays
     * false until loadLatestMediaRunnable fires.
     */
    public boolean mLoadLatestReady = true;

    /**
     * Pushed to the playback view by toggleLowBandwidthBanner; stopBandwidthCheck resets it to
     * false.
     */
    public boolean showLowBandwidthBanner = false;

    public View view = null;

    /**
     * Set to true when a date is confirmed in the calendar dialog, and back to false by
     * toggleLiveStatus.
     */
    public boolean forceStopLiveView = false;

    /**
     * Repeating one-second timer from startTimer. reloadTimelineCurrentTime cancels it once live
     * following is not allowed, and stop cancels it unless updateFromSetting is true.
     */
    public Timer liveIncrementTimer = null;

    /**
     * Overlay and spinner over the timeline. They are shown while a storage switch reloads media
     * and hidden by modelDidUpdate.
     */
    public View timelineLoadingOverlayView = null;
    public ProgressBar timelineLoadingOverlaySpinner = null;
    public boolean waitToUpdateEvents = false;

    /**
     * Lets the live timer move the timeline to the present. It goes false while the user scrolls,
     * starts a recording or downloads. toggleLiveStatus, the resumed state, a finished or
     * cancelled download and onCameraLoadStartForLive set it true again.
     */
    public boolean mAllowUpdateTimeline = true;
    public int updateEventCounter = 0;
    /**
     * Guards addListeners and removeListeners, so each registration is made once and removed once.
     */
    public boolean mListenersAdded = false;
    /**
     * Message view that updateTimelineText shows in place of the timeline.
     */
    public CCTextView timelineText = null;

    /**
     * Page index from newInstance and from onPageAppear; refreshCamerasPage rebuilds the pager at
     * it.
     */
    public int currentCamerasPageItemIndex = 0;

    /**
     * Hardware filter items from createFilterItems and cloud AI items from
     * createFilterItemsForCloudAi. Both lists go to the filter slider, the event carousel,
     * getEventByCameraHash and filterEventItem.
     */
    public List<EdgeAnalyticFilterItem> filterItems = null;
    public List<EdgeAnalyticFilterItem> cloudAiFilterItems = null;
    public int filterSelectionMode = 1;
    /**
     * Flipped by onFilterCheckAllClick, which returns the new value.
     */
    public boolean filterCheckAll = true;

    /**
     * filterWindowHeight adds the heights of this container, the event list and the timeline view.
     */
    public LinearLayout timelineSeekContainer;
    public TextView eventCountText;
    public RecyclerView eventRecyclerView = null;
    public TextView emptyTextView = null;

    /**
     * Player bookkeeping for getCurrentPosition. playbackSeekTime is the player position at the
     * last detected seek, lastUpdateTime is the timeline offset at that seek, and lastSeekTime is
     * the offset now. clearPlayerVariable zeroes these three.
     */
    public long lastSeekTime = 0;
    public long playbackSeekTime = 0;
    public long lastUpdateTime = 0;
    /**
     * Player position seen at the previous poll, used to spot a jump of more than ten seconds.
     */
    public long lastPlayerPosition = 0;
    /**
     * Last play date restored from the saved state in onCreateView. playScrubberWithVideo applies
     * it once and resets it to 0.
     */
    public long lastMediaPlayBackTime = 0;

    /**
     * True while a recording is playing (set in onStart case 11). The play button then only
     * toggles the play/pause look through resetScrollState instead of starting playback.
     * clearPlayPauseStatus and the calendar's OK clear it.
     */
    public boolean hasPendingEvent = false;

    /**
     * An empty string means no pending play/pause state. clearPlayPauseStatus resets it to empty.
     * Starts empty and is switched between "playing" and "pause" only by resetScrollState.
     */
    public String playbackState = "";

    public boolean eventListUpdated = false;
    public boolean firstLoad = true;

    public CustomSpinner timelineToggleSpinner;

    /**
     * Built by setEventList. The storage dialog empties it when the storage location changes.
     */
    public EventAdapter eventAdapter;

    /**
     * Event chosen by the last two-argument getNextEvenVideoTime search. Meeting the same start
     * time again ends that search.
     */
    public EventItem previousEvent = null;
    /**
     * Set by the resumed state; while it is true, stop() leaves liveIncrementTimer running.
     */
    public boolean updateFromSetting = false;
    /**
     * Chooses onSubMitCallback's branch: true downloads the cloud AI image and false the clip. The
     * image branch sets it back to false.
     */
    public boolean cloudAiImageDownload = false;

    /**
     * Earliest and latest dates of the calendar dialog. showCalendarLayout sets them, and they are
     * compared with the month an arrow would move to.
     */
    public final Calendar minDateCalendar = Calendar.getInstance();
    public final Calendar maxDateCalendar = Calendar.getInstance();

    /**
     * Camera last bound by start or by the callAllRequiredApiForCamera callback; camera() instead
     * looks the current page up by hash.
     */
    public Camera camera;

    /**
     * Stepped by getPreviousNextMonthCalendar, which treats currentMonth as the 0-based Calendar
     * month (0 to 11).
     */
    public int currentMonth = 0;
    /**
     * Year shown in the calendar dialog. The arrows step it together with currentMonth, and the
     * date listener sets it.
     */
    public int currentYear = 0;

    /**
     * Created by newInstance and set to null by release. After release, the null checks make most
     * calls do nothing.
     */
    public TimelineStateManager timelineStateManager;

    // Earliest selectable date in the calendar, in milliseconds
    public long defaultMediaWindowMs = 18000L;

    public boolean triggeredFling; // kluge: triggeredFling prevents a double onScroll update coming in, after data is done moving.

    /**
     * Velocity value from the previous fling frame; onAnimationUpdate scrolls by the change from
     * it.
     */
    public float mFlingAnimationLastVel = 0f;
    public TextView statusTextView;
    public View controlsView = null;
    public int scaleLevel = 1;
    public boolean hasLoadedEvents = false;
    public String selectedLabel = "";
    /**
     * Receives the day of month picked in the calendar.
     */
    public int pendingPeriodIndex;
    /**
     * Lock state restored from the saved bundle in onCreateView. onPageLoadFieldDecration applies
     * it to the current page with setLocked.
     */
    public boolean isRefreshing = false;
    /**
     * updateTimelineText clears it for limited users without playback or download. While it is
     * false, an event tap that asks for the popup does nothing.
     */
    public boolean autoPlayEnabled = true;
    public String[] optionLabels;
    /**
     * Retry counter for createFilterForCloudAi, starting at 1; that method shows how many rebuilds
     * it allows.
     */
    public int cloudAiRetryCount = 1;
    /**
     * Set by the previous and next buttons. When nothing is playing, playRecordedMedia overwrites
     * it with whether the camera records in TRIGGERED mode and clears it after using it.
     */
    public boolean liveStatusEnabled = false;

    /**
     * With showSpinner, the spinner text and visibility are set on the current camera's page 500
     * ms later, and true is returned at once. Without it, an OK dialog is shown and false is
     * returned; false is also returned when the title or message is null.
     */
    @Override
    public boolean showDialog(String title, String message, boolean showSpinner) {
        if ((title != null) && (message != null)) {
            if (showSpinner) {
                WeakReference<TimelineFragment> timelineFragmentReference = new WeakReference<>(TimelineFragment.this);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(timelineFragmentReference.get() != null) {

                            // camera() is resolved when the runnable runs, so the spinner goes to
                            // whichever page is current after the delay. Nothing is shown when
                            // there is no current camera.
                            Camera camera = camera();

                            if (camera != null) {

                                TimelineStateManager timelineStateManager = timelineFragmentReference.get().timelineStateManager;
                                if (timelineStateManager != null) {
                                    timelineStateManager.setSpinnerVisibility(true, callSpinnerView(timelineFragmentReference.get()), camera.cameraHash());
                                    timelineStateManager.setSpinnerText(message, callSpinnerView(timelineFragmentReference.get()).labelText, camera.cameraHash());
                                }
                            }
                        }
                    }
                }, 500);

                return true;
            } else {
                CCOKDialog.show((CCFragmentActivity) getActivity(), title, message, null);
            }
        }

        return false;
    }


    /**
     * Updates the play button from the player's state text. Example: "playing" shows ic_new_pause
     * and stores "pause", "pause" shows pause_icon and stores "playing", and any other text shows
     * ic_new_pause and is stored as given.
     */
    @Override
    public void updatePlayPauseFromplayer(String playerStates) {
        Log.e("plyerstatus=>",playerStates);
        // Stored before the checks, so the second branch below tests the incoming text.
        playbackState = playerStates;
        ImageView playImage = (ImageView) playButton;
        if (playerStates.equalsIgnoreCase("playing")) {
            playImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_new_pause));
            playbackState = "pause";
        } else if (playbackState.equalsIgnoreCase("pause")) {
            playImage.setImageDrawable(this.getResources().getDrawable(R.drawable.pause_icon));
            playbackState = "playing";
        } else {
            playImage.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_new_pause));
        }

    }

    /**
     * A recording together with the position in milliseconds at which playback should begin.
     */
    public class MediaItemForPlayback {
        public MediaItem item;
        public int offset;

        public MediaItemForPlayback(MediaItem mediaItem, int startOffset) {
            Log.e("offset=>",startOffset+"->"+mediaItem.videoLength*1000);
            item = mediaItem;
            offset = startOffset;
            // Offsets outside the recording fall back to its start. Example: a 60-second item
            // keeps 30000 but turns 75000 or -5 into 0.
            offset = (offset < 0 || offset > mediaItem.videoLength.intValue()*1000 ? 0 : offset);
        }
    }

    /**
     * Called from onStart. It registers for PTZ responses and for media model and video download
     * callbacks, once until removeListeners runs.
     */
    private void addListeners() {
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
     * Current camera, looked up in the pager adapter by the static currentCameraHash. It is null
     * until the adapter exists or when the hash has no page.
     */
    private Camera camera() {
        if (timelineBook != null) {
            return timelineBook.cameraWithCameraHash(currentCameraHash);
        }
        return null;
    }

    /**
     * Resets the seek baseline of getCurrentPosition before a new recording plays;
     * lastPlayerPosition is kept.
     */
    private void clearPlayerVariable() {
        lastSeekTime = 0;
        playbackSeekTime = 0;
        lastUpdateTime = 0;
    }

    /**
     * Finds the recording to play around date in the camera's TimelineArray and returns it with a
     * start offset. It returns null when the camera, its timeline or any match is missing. Keys
     * are item start times, and the walk stays inside the loaded media range that contains date
     * unless isLastRange stays true.
     */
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

        // With scanForward the index starts later and walks back; otherwise it starts earlier and
        // walks forward. Example: scaleInMins = 15 with scanForward starts the search at date +
        // 1000 * 15 * 2000 = 30,000,000 ms.
        int timelineIndex = timelineArray.findClosestIndexForValue(time + millis);

        CCRange loadedMediaRange = new CCRange(0L, 0L);

        // Loaded ranges are kept in seconds, so the date is converted before the range checks.
        long base = CCUtils.INSTANCE.convertTimestampToSeconds(time);
        boolean isLastRange = true;

        // Picks the loaded range that holds the date. isLastRange stays true only while no range
        // checked before a match ends after the date, and then the walk is not limited to a range.
        for (CCRange ccRange : mediaModel.loadedMediaRanges()) {
            if (ccRange.locationInRange(base)) {
                loadedMediaRange = ccRange;
                break;
            } else if (ccRange.getLength() + ccRange.getLocation() - 1 > base) {
                isLastRange = false;
            }
        }

        boolean done = false;

        while (!done && timelineIndex >= 0 && timelineIndex < timelineArray.size()) {

            // With no containing range, loadedMediaRange stays (0, 0), so only isLastRange keeps
            // the walk going.
            if (loadedMediaRange.locationInRange(CCUtils.INSTANCE.convertTimestampToSeconds(timelineArray.keyAt(timelineIndex))) || isLastRange) {

                for (MediaItem m : timelineArray.valueAt(timelineIndex)) {

                    long mediaStartDate = m.date.getTime();

                    // scanForward keeps only items that started before date. The other direction
                    // keeps only items still running after date.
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
                        // Only edge-storage recordings (recordMode) start part-way in. Example: a
                        // start of 1,000,000 and a date of 1,012,000 give an offset of 12,000 ms.
                        if (storageLocation != null && m.recordMode) {
                            offset = (int) (time - m.date.getTime());
                        }
                        // The first kept item ends a scanForward search.
                        done = true;
                    } else {

                        // In the other direction each kept item replaces the one held. The walk
                        // stops at the first item that starts at or after date once something is
                        // held.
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

                    break;
                }
            } else {
                done = true;
            }

            // scanForward walks toward earlier keys, and the other direction toward later ones.
            timelineIndex += (scanForward ? -1 : 1);
        }

        // MediaItemForPlayback resets an offset outside the item's length to 0.
        return result != null ? new MediaItemForPlayback(result, offset) : null;
    }


    /**
     * Static, so one value is shared by every instance. When it is non-null, the previous and next
     * buttons use the SdNas variants, and the play button clears lastMediaPlayDate instead of
     * seeding it from the selected date.
     * A non-null value sends playRecordedMedia down the closest-item path and makes the playing
     * timestamp 0.
     * Null means cloud, otherwise "nas" or "sd". It is static, so every instance shares it and it
     * outlives this fragment.
     */
    public static String storageLocation;


    /**
     * The same search, run from the state manager's current date.
     */
    private MediaItemForPlayback closestMediaItemToCurrentDate(boolean scanForward) {
        return closestMediaItemForDate(timelineStateManager.currentDate, scanForward);
    }

    /**
     * Hardware filter items for the camera: analytics from EdgeAnalyticManager, updated with the
     * activity's filter responses. When that leaves nothing and the fragment is attached, one
     * default hardware event is added, so an attached fragment gets at least one item.
     */
    private List<EdgeAnalyticFilterItem> createFilterItems(Camera camera) {


        ArrayList<EdgeAnalyticFilterItem> filterItems = new ArrayList<EdgeAnalyticFilterItem>();

        List<EdgeAnalyticManager.EdgeAnalytic> analytics = EdgeAnalyticManager.getInstance().analyticsForCamera(camera);


        List<EdgeAnalyticManager.EdgeAnalytic> analyticUpdate = EdgeAnalyticManager.getInstance().analyticsForCameraUpdated(camera, TimelineActivity.eventFilterResponseArrayList, analytics);

        if (analyticUpdate.isEmpty()) {

            if (isAdded()) {
                analyticUpdate.add(EdgeAnalyticManager.getInstance().addDefaultEventForHardware(requireContext()));
            }
        }


            for (EdgeAnalyticManager.EdgeAnalytic analytic : analyticUpdate) {
                // Each item reports back to this fragment as its filter listener.
                filterItems.add(new EdgeAnalyticFilterItem(analytic, this));

                Log.e("analyticUpdate1111=>",analyticUpdate.toString());
            }


        return filterItems;
    }

    /**
     * Cloud AI filter items for the camera. An exception is printed and the items built before it
     * are kept, so the result may be partial or empty.
     */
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

    /**
     * One section holding a TimelineBookItem for each non-null camera; a null list still gives one
     * empty section.
     */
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

        sections.add(section);
        return sections;
    }

    /**
     * The download control; only cameras with a record_mode attribute react. On cloud storage a
     * TRIGGERED camera downloads the event around the selected date as soon as permission allows,
     * and any other case opens the range dialog. On NAS or SD the playing item is exported
     * instead.
     */
    private void downloadButtonClick() {
        if (camera().getCameraSettings().getAttributes().get("record_mode") != null) {

            if (storageLocation == null) {

                // Holds the timeline still during the download. onMediaDownloadFinished or
                // cancelling the dialog lets it follow the clock again.
                mAllowUpdateTimeline = false;

                if (this.camera().getCameraSettings().getAttributes().get("record_mode").equals("TRIGGERED")) {
                    EventItem event = getEventForDownloadWithDate(timelineStateManager.selectedDate);
                    if (event != null) {
                        // Download the event time range.
                        this.downloadStartTime = event.date.getTime();
                        this.downloadEndTime = event.end.getTime();

                        // onSubMitCallback runs here only when askForPermission returns true.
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
                exportCurrentMedia();
            }
        }
    }

    /**
     * Toggles the filter slider. It pops the slider when it is already shown, and otherwise pushes
     * EdgeAnalyticFilter with this fragment as listener and both filter lists.
     */
    private void filterClick() {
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

    /**
     * Height for the filter slider, covering the event list, the seek container and the timeline.
     * Before the list is laid out its height is 0 and 213 is used. Example: a list of 300, a
     * container of 80 and a timeline of 120 give 500.
     */
    private int filterWindowHeight() {
        int listHeight = 213;

        if (eventRecyclerView.getHeight() > 0) {
            listHeight = eventRecyclerView.getHeight();
        }

        int timelineHeight = listHeight + timelineSeekContainer.getHeight() + timelineView.getHeight();
        return timelineHeight;
    }

    /**
     * Requires camera() to be non-null.
     */
    private boolean filteringEnabled() {
        return camera().supportsAnalytics() && filteringOn;
    }

    private MediaItemForPlayback getCurrentMediaItemForPlayback() {
        FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject sharedObject = timelineStateManager.sharedObject;
        if (sharedObject != null) {
            return sharedObject.currentMedia;
        }
        return null;
    }

    private int getMediaColorForStorageType() {
        return CCColor.getColor(getContext(), R.color.main_app_timeline_media_color);
    }

    /**
     * Start time of the nearest event before or after timelineView.lastMediaPlayDate; it also
     * stores that event's length and end in the state manager. It returns lastMediaPlayDate
     * unchanged when the camera has no media or events, when the search runs past either end, or
     * when the event matches previousEvent.
     */
    private long getNextEvenVideoTime(boolean previousMedia) {
        long nextVideoTime = timelineView.lastMediaPlayDate;
        if (mediaModel != null && camera() != null) {
            CameraSettings settings = camera().getCameraSettings();
            if (settings != null) {
                String cameraHash = settings.getHash();
                LongSparseArray<ArrayList<MediaItem>> cameraTimeLine = mediaModel.timelineForCameraHash(cameraHash);
                if (cameraTimeLine != null && cameraTimeLine.size() > 0) {
                    MediaItemForPlayback mediaItemFound = getCurrentMediaItemForPlayback();
                    TimelineEventArray cameraEvents = mediaModel.timelineEventsForCameraHash(cameraHash);
                    if (cameraEvents != null && cameraEvents.size() > 0) {

                        int cameraEventIndex = -1;
                        // findClosestIndexForValue gives -1 when nothing is near. An exact hit on
                        // the current start is stepped over, so the same event is not chosen
                        // again.
                        int cameraIndex = cameraEvents.findClosestIndexForValue(timelineView.lastMediaPlayDate);

                        if (cameraIndex != -1) {

                            if (cameraIndex < cameraEvents.size() && cameraEvents.keyAt(cameraIndex) == timelineView.lastMediaPlayDate) {
                                cameraIndex += previousMedia ? -1 : +1;
                            }
                            Log.e("sizess=>", cameraEvents.size() + "-->" + cameraIndex);
                            // The index equals size after stepping past the last event, and -1
                            // after stepping before the first.
                            if (cameraEvents.size() != cameraIndex && cameraIndex != -1) {

                                long eventTime = cameraEvents.keyAt(cameraIndex);
                                // Moving forward past an event that has already started: take the following one
                                if (previousMedia || cameraEvents.valueAt(cameraIndex).get(0).date.getTime() > timelineView.lastMediaPlayDate) {
                                    cameraEventIndex = cameraIndex;
                                } else {
                                    // Moving forward from an event already under way, the index
                                    // advances one more.
                                    cameraEventIndex = cameraIndex + (previousMedia ? 0 : 1);
                                }

                                if (cameraEvents.size() == cameraEventIndex) {
                                    return nextVideoTime;
                                } else {

                                    ArrayList<EventItem> eventsArray = cameraEvents.valueAt(cameraEventIndex);
                                    if (eventsArray != null && eventsArray.size() > 0) {
                                        Log.e("eventPlayed=>", "enter7=>" + eventsArray.size() + "");

                                        EventItem eventItem = eventsArray.get(0);

                                        if( eventItem !=null){
                                            eventTime = cameraEvents.keyAt(cameraEventIndex);
                                            if (previousMedia) {
                                                if (eventItem.date.getTime() <= timelineView.lastMediaPlayDate) {

                                                    if (previousEvent != null && previousEvent.date.getTime() == eventItem.date.getTime()) {
                                                        return nextVideoTime;
                                                    }

                                                    // delta is lastMediaPlayDate minus the event start,
                                                    // so the result is the event start. Example: 10,000
                                                    // - (10,000 - 7,000) = 7,000.
                                                    long delta = (timelineView.lastMediaPlayDate - eventItem.date.getTime());
                                                    Log.e("eventPlaying=>", "found");
                                                    nextVideoTime = timelineView.lastMediaPlayDate - delta;
                                                    timelineStateManager.eventVideoLength = eventItem.eventLength;
                                                    timelineStateManager.eventEdnTime = eventItem.end;
                                                    return nextVideoTime;


                                                }
                                            } else {
                                                // Moving forward, only an event starting at or after
                                                // the last play date counts, and the result is its
                                                // start time.
                                                if (eventItem.date.getTime() >= timelineView.lastMediaPlayDate ) {
                                                    timelineStateManager.eventVideoLength = eventItem.eventLength;
                                                    long delta = (eventItem.date.getTime() - timelineView.lastMediaPlayDate);
                                                    timelineStateManager.eventEdnTime = eventItem.end;
                                                    nextVideoTime = timelineView.lastMediaPlayDate + delta;
                                                    return nextVideoTime;
                                                }
                                            }

                                        }

                                    }
                                }
                            }else {
                                return nextVideoTime;
                            }
                        } else {
                            return nextVideoTime;
                        }
                    } else {
                        return nextVideoTime;
                    }
                } else {
                    return nextVideoTime;
                }
            } else {
                return nextVideoTime;
            }
        } else {
            return nextVideoTime;
        }

        // Reached when the chosen event lies on the wrong side of the last play date.
        return nextVideoTime;
    }

    /**
     * Event search used by playRecordedMedia. It works like the one-argument form but starts from
     * nextVideoTime, skips events hidden by the filters and keeps the chosen one in previousEvent.
     * Running off either end returns timelineView.lastMediaPlayDate, which the caller reads as no
     * event; other misses return nextVideoTime.
     */
    private long getNextEvenVideoTime(boolean previousMedia, long nextVideoTime) {
        if (mediaModel != null && camera() != null) {
            CameraSettings settings = camera().getCameraSettings();
            if (settings != null) {
                String cameraHash = settings.getHash();
                LongSparseArray<ArrayList<MediaItem>> cameraTimeLine = mediaModel.timelineForCameraHash(cameraHash);
                if (cameraTimeLine != null && cameraTimeLine.size() > 0) {
                    MediaItemForPlayback mediaItemFound = getCurrentMediaItemForPlayback();
                    TimelineEventArray cameraEvents = mediaModel.timelineEventsForCameraHash(cameraHash);
                    if (cameraEvents != null && cameraEvents.size() > 0) {

                        int cameraEventIndex = -1;
                        int cameraIndex = cameraEvents.findClosestIndexForValue(nextVideoTime);

                        if (cameraIndex != -1) {

                            // An exact hit on nextVideoTime moves one step. This is also how a
                            // recursive call from a hidden event's start moves past that event.
                            if (cameraIndex < cameraEvents.size() && cameraEvents.keyAt(cameraIndex) == nextVideoTime) {
                                cameraIndex += previousMedia ? -1 : +1;
                            }


                            if (cameraEvents.size() == cameraIndex || cameraIndex == -1) {
                                Log.e("eventPlayed=>", "enter16");
                                return timelineView.lastMediaPlayDate;
                            } else {
                                long eventTime = cameraEvents.keyAt(cameraIndex);
                                // Moving forward past an event that has already started: take the following one
                                if (previousMedia || cameraEvents.valueAt(cameraIndex).get(0).date.getTime() > nextVideoTime) {
                                    cameraEventIndex = cameraIndex;
                                } else {
                                    cameraEventIndex = cameraIndex + (previousMedia ? 0 : 1);
                                }

                                if (cameraEvents.size() == cameraEventIndex) {
                                    return timelineView.lastMediaPlayDate;
                                } else {

                                    ArrayList<EventItem> eventsArray = cameraEvents.valueAt(cameraEventIndex);
                                    if (eventsArray != null && eventsArray.size() > 0) {
                                        EventItem eventItem = eventsArray.get(0);

                                        if( eventItem !=null){
                                            eventTime = cameraEvents.keyAt(cameraEventIndex);
                                            if (previousMedia) {
                                                if (eventItem.date.getTime() <= nextVideoTime) {


                                                    // filterEventItem returns true for an event the
                                                    // filters hide.
                                                    boolean cameraEnabledEventOnCellularConnection = filterEventItem(eventItem);

                                                    // Meeting the event chosen last time ends the
                                                    // search. A hidden repeat gives lastMediaPlayDate
                                                    // (no event), and a visible one gives nextVideoTime.
                                                    if (previousEvent != null && previousEvent.date.getTime() == eventItem.date.getTime()) {
                                                        if (cameraEnabledEventOnCellularConnection) {
                                                            return timelineView.lastMediaPlayDate;
                                                        } else {
                                                            return nextVideoTime;
                                                        }


                                                    }
                                                    // Kept before the recursion, so a search that lands
                                                    // on this event again stops.
                                                    this.previousEvent = eventItem;
                                                    Log.e("eventPlayed=>", "enter13=>=>" + filterEventItem(eventItem));
                                                    // Filtered-out events are skipped by searching on from this one
                                                    if (cameraEnabledEventOnCellularConnection) {
                                                        // A hidden event starts a new search from its start,
                                                        // in the same direction.
                                                        return getNextEvenVideoTime(previousMedia, eventItem.date.getTime());
                                                    }

                                                    long delta = (nextVideoTime - eventItem.date.getTime());
                                                    Log.e("eventPlaying=>", "found");
                                                    // nextVideoTime - (nextVideoTime - start) is the
                                                    // event start.
                                                    nextVideoTime = nextVideoTime - delta;
                                                    timelineStateManager.eventVideoLength = eventItem.eventLength;
                                                    timelineStateManager.eventEdnTime = eventItem.end;
                                                    return nextVideoTime;


                                                }
                                            } else {
                                                boolean cameraEnabledEventOnCellularConnection = filterEventItem(eventItem);


                                                // Moving forward only accepts an event that starts
                                                // at or after nextVideoTime.
                                                if (eventItem.date.getTime() >= nextVideoTime) {
                                                    if (previousEvent != null) {
                                                        Log.e("eventPlayed=>", "enter13=>=>" + cameraEnabledEventOnCellularConnection + "=>" + timelineView.lastMediaPlayDate + "=>" + nextVideoTime + " =>Date=>" + eventItem.date.getTime() + "=>" + nextVideoTime + "=pre=>" + previousEvent.date.getTime() / 1000 + "=>" + eventItem.date.getTime() / 1000);
                                                        if (previousEvent.date.getTime() == eventItem.date.getTime()) {
                                                            Log.e("eventPlayed,", "enter13");
                                                            if (cameraEnabledEventOnCellularConnection) {
                                                                Log.e("eventPlayed,", "enter14");
                                                                return timelineView.lastMediaPlayDate;
                                                            } else {
                                                                Log.e("eventPlayed,", "enter15");
                                                                return nextVideoTime;
                                                            }

                                                        }
                                                    }
                                                    this.previousEvent = eventItem;

                                                    if (cameraEnabledEventOnCellularConnection) {
                                                        return getNextEvenVideoTime(previousMedia, eventItem.date.getTime());
                                                    }


                                                    timelineStateManager.eventVideoLength = eventItem.eventLength;
                                                    long delta = (eventItem.date.getTime() - nextVideoTime);
                                                    timelineStateManager.eventEdnTime = eventItem.end;
                                                    // nextVideoTime + (start - nextVideoTime) is again
                                                    // the event start. Example: 5,000 + (8,000 - 5,000)
                                                    // = 8,000.
                                                    nextVideoTime = nextVideoTime + delta;
                                                    return nextVideoTime;
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                        } else {
                            return nextVideoTime;
                        }
                    } else {
                        return nextVideoTime;
                    }
                } else {
                    return nextVideoTime;
                }
            } else {
                return nextVideoTime;
            }
        } else {
            return nextVideoTime;
        }

        return nextVideoTime;
    }

    /**
     * Next or previous item for NAS or SD playback once something is playing. It first tries the
     * next clip in the current item's timestamp bucket, then scans buckets for the nearest clip
     * past the playhead. It then weighs that clip against the next event: whichever comes first
     * wins, and an event is played from inside a continuous recording that covers it. Returns null
     * when nothing fits.
     */
    private MediaItemForPlayback getNextMediaEventItem(boolean previousMedia) {
        MediaItemForPlayback mediaItemFound = null;
        if (this.mediaModel != null && camera() != null) {
            CameraSettings settings = camera().getCameraSettings();
            if (settings != null) {
                String cameraHash = settings.getHash();
                if (cameraHash != null) {
                    TimelineArray cameraTimeLine = this.mediaModel.timelineForCameraHash(cameraHash);
                    if (cameraTimeLine != null && cameraTimeLine.size() > 0) {
                        long currentTime = 0;
                        MediaItemForPlayback currentMediaForPlayback = getCurrentMediaItemForPlayback();

                        // Only a clip (recordMode false) is looked for among neighbours that share
                        // its start time.
                        if (currentMediaForPlayback != null && currentMediaForPlayback.item != null && currentMediaForPlayback.item.recordMode == false && currentMediaForPlayback.item.date != null) {
                            ArrayList<MediaItem> currentTimeArray = cameraTimeLine.get(currentMediaForPlayback.item.date.getTime());
                            if (currentTimeArray != null && currentTimeArray.size() > 0) {
                                // Reverse iteration starts past the last element, and forward
                                // iteration at the first.
                                ListIterator<MediaItem> mediaItemIterator = currentTimeArray.listIterator(previousMedia ? currentTimeArray.size() : 0);

                                boolean mediaItemFoundInCurrentDate = false;
                                while (previousMedia ? mediaItemIterator.hasPrevious() : mediaItemIterator.hasNext()) {
                                    MediaItem mediaItem = previousMedia ? mediaItemIterator.previous() : mediaItemIterator.next();
                                    // Items after the current one in iteration order become
                                    // candidates.
                                    if (mediaItem.getTaggedMediaId().equals(currentMediaForPlayback.item.getTaggedMediaId())) {
                                        mediaItemFoundInCurrentDate = true;
                                    } else if (mediaItemFoundInCurrentDate && mediaItem.recordMode == false) {
                                        mediaItemFound = new MediaItemForPlayback(mediaItem, 0);
                                        break;
                                    }
                                }
                            }
                        }

                        if (mediaItemFound == null) {
                            int timeIndex = 0;
                            if (currentMediaForPlayback != null && currentMediaForPlayback.item != null) {
                                if (currentMediaForPlayback.item.date != null) {
                                    currentTime = currentMediaForPlayback.item.date.getTime();
                                    // Starts one bucket beyond the current item's start, in the
                                    // chosen direction.
                                    timeIndex = cameraTimeLine.indexOfKey(currentTime) + (previousMedia ? -1 : +1);

                                    if (currentMediaForPlayback.item.recordMode) {
                                        // For a continuous recording the playhead is the start
                                        // plus the offset, so items are searched from there.
                                        currentTime += currentMediaForPlayback.offset;
                                    }
                                }
                            } else {
                                currentTime = timelineStateManager.currentDate.getTime();
                                // With nothing playing, the search starts at the bucket nearest
                                // the current date.
                                timeIndex = cameraTimeLine.findClosestIndexForValue(currentTime);
                            }

                            TimelineEventArray cameraEvents = this.mediaModel.timelineEventsForCameraHash(cameraHash);
                            int eventIndex = -1;

                            if (cameraEvents != null) {
                                eventIndex = cameraEvents.findClosestIndexForValue(currentTime);
                                // An event exactly at the playhead is stepped over.
                                if (eventIndex != -1 && eventIndex < cameraEvents.size() && cameraEvents.keyAt(eventIndex) == currentTime) {
                                    eventIndex += previousMedia ? -1 : +1;
                                }
                            }

                            boolean foundMediaInDay = false;

                            for (; timeIndex >= 0 && timeIndex < cameraTimeLine.size(); timeIndex += previousMedia ? -1 : +1) {
                                ArrayList<MediaItem> mediaItemsArray = cameraTimeLine.valueAt(timeIndex);
                                if (mediaItemsArray != null) {
                                    ListIterator<MediaItem> mediaItemIterator = mediaItemsArray.listIterator(previousMedia ? mediaItemsArray.size() : 0);
                                    while (previousMedia ? mediaItemIterator.hasPrevious() : mediaItemIterator.hasNext()) {
                                        MediaItem mediaItem = previousMedia ? mediaItemIterator.previous() : mediaItemIterator.next();
                                        // Continuous recordings are skipped in this pass; only
                                        // clips count.
                                        if (mediaItem == null || mediaItem.recordMode) {
                                            continue;
                                        }

                                        boolean matchCriteria = false;

                                        if (previousMedia) {
                                            if (mediaItem.date.getTime() < currentTime) {
                                                matchCriteria = true;
                                            }
                                        } else {
                                            if (mediaItem.date.getTime() > currentTime) {
                                                matchCriteria = true;
                                            }
                                        }

                                        if (matchCriteria) {
                                            mediaItemFound = new MediaItemForPlayback(mediaItem, 0);
                                            foundMediaInDay = true;
                                            break;
                                        }
                                    }

                                    if (foundMediaInDay) {
                                        break;
                                    }
                                }
                            }

                            if (cameraEvents != null && cameraEvents.size() > 0) {
                                if (eventIndex >= 0 && eventIndex < cameraEvents.size()) {
                                    long lastKey = cameraEvents.keyAt(eventIndex);
                                    long keyDate = 0;
                                    if (foundMediaInDay) {
                                        keyDate = mediaItemFound.item.date.getTime();
                                    }


                                    // A clip reached before the next event, in the direction of
                                    // travel, is played as it is.
                                    if ((foundMediaInDay) && ((previousMedia && lastKey <= keyDate) || (!previousMedia && lastKey >= keyDate))) {
                                        return mediaItemFound;
                                    }

                                    // Look for a recording that covers the next event and start playback at the event
                                    boolean allowedToInvalidate = false;
                                    while (eventIndex >= 0 && eventIndex < cameraEvents.size()) {
                                        ArrayList<EventItem> eventsArray = cameraEvents.valueAt(eventIndex);
                                        if (eventsArray != null && eventsArray.size() > 0) {
                                            EventItem eventItem = eventsArray.get(0);
                                            if (eventItem != null) {

                                                long eventTime = cameraEvents.keyAt(eventIndex);

                                                // Events at or behind the playhead in the direction
                                                // of travel are skipped.
                                                if ((previousMedia && eventTime >= currentTime)
                                                        || (!previousMedia && eventTime <= currentTime)) {
                                                    eventIndex += previousMedia ? -1 : +1;
                                                    continue;

                                                }

                                                // A clip reached before this event wins over it.
                                                if ((foundMediaInDay) && ((previousMedia && eventTime < keyDate) || (!previousMedia && eventTime > keyDate))) {
                                                    return mediaItemFound;
                                                }


                                                if (eventItem.date != null) {
                                                    // Recordings that could hold the event start up to 5
                                                    // minutes (300,000 ms) before it. The search runs
                                                    // forward from 5 minutes before the event, or
                                                    // backward from 1 ms after it.
                                                    int eventTimelineIndex = cameraTimeLine.findClosestIndexForValue(eventItem.date.getTime() + (previousMedia ? (1) : (5 * 60 * -1000)));

                                                    // Moving forward, the scan stops at buckets that
                                                    // start after the event. Moving backward, it stops
                                                    // at buckets that start more than 5 minutes before
                                                    // it.
                                                    while (eventTimelineIndex >= 0 && eventTimelineIndex < cameraTimeLine.size()
                                                            && ((previousMedia == false) || eventTime - (5 * 60 * 1000) <= cameraTimeLine.keyAt(eventTimelineIndex))
                                                            && (previousMedia || eventTime >= cameraTimeLine.keyAt(eventTimelineIndex))) {
                                                        ArrayList<MediaItem> mediaItemsArray = cameraTimeLine.valueAt(eventTimelineIndex);
                                                        if (mediaItemsArray != null) {
                                                            ListIterator<MediaItem> mediaItemIterator = mediaItemsArray.listIterator(previousMedia ? mediaItemsArray.size() : 0);
                                                            while (previousMedia ? mediaItemIterator.hasPrevious() : mediaItemIterator.hasNext()) {
                                                                MediaItem mediaItem = previousMedia ? mediaItemIterator.previous() : mediaItemIterator.next();
                                                                // Only continuous recordings that have a date can
                                                                // hold an event.
                                                                if (mediaItem == null || mediaItem.recordMode == false || mediaItem.date == null) {
                                                                    continue;

                                                                } else {

                                                                    long mediaItemTime = mediaItem.date.getTime();

                                                                    boolean checkValidMediaItem = false;
                                                                    // The event must fall strictly inside the recording.
                                                                    // Example: a start of 1,000,000, a length of 60
                                                                    // seconds and an event at 1,030,000 give an offset
                                                                    // of 30,000.
                                                                    if (eventTime > mediaItemTime && eventTime < (mediaItemTime + (mediaItem.videoLength * 1000L))) {
                                                                        checkValidMediaItem = true;
                                                                    }

                                                                    if (checkValidMediaItem) {
                                                                        mediaItemFound = new MediaItemForPlayback(mediaItem, (int) (eventTime - mediaItemTime));
                                                                        allowedToInvalidate = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (allowedToInvalidate) {
                                                                break;
                                                            }
                                                        }

                                                        eventTimelineIndex += previousMedia ? -1 : +1;
                                                    }
                                                }
                                            }
                                        }

                                        if (allowedToInvalidate) {
                                            return mediaItemFound;
                                        }
                                        // No recording covers this event, so the next event is
                                        // tried.
                                        eventIndex += previousMedia ? -1 : +1;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        return mediaItemFound;
    }

    /**
     * Item right after or before the playing one across the timeline, in any record mode, found by
     * matching tagged media ids. It is null when nothing is playing, when the playing item's start
     * is not a key, or at either end. Requires camera() to be non-null.
     */
    private MediaItemForPlayback getNextMediaItem(boolean previousMedia) {
        LongSparseArray<ArrayList<MediaItem>> cameraTimeLine = this.mediaModel.timelineForCameraHash(camera().getCameraSettings().getHash());
        if (cameraTimeLine != null && cameraTimeLine.size() >= 1) {
            if (timelineStateManager.sharedObject.currentMedia == null || timelineStateManager.sharedObject.currentMedia.item == null) {
                return null;
            }
            // indexOfKey gives a negative index for a missing key, which skips the loop.
            int timeIndex = cameraTimeLine.indexOfKey(timelineStateManager.sharedObject.currentMedia.item.date.getTime());
            boolean foundMediaInDay = false;

            while (timeIndex >= 0 && timeIndex < cameraTimeLine.size()) {
                ArrayList<MediaItem> mediaItemsArray = cameraTimeLine.valueAt(timeIndex);
                if (mediaItemsArray != null && mediaItemsArray.size() > 0) {
                    ListIterator<MediaItem> mediaItemIterator = mediaItemsArray.listIterator(previousMedia ? mediaItemsArray.size() : 0);
                    while (previousMedia ? mediaItemIterator.hasPrevious() : mediaItemIterator.hasNext()) {
                        MediaItem mediaItem = previousMedia ? mediaItemIterator.previous() : mediaItemIterator.next();
                        if (mediaItem.getTaggedMediaId().equals(timelineStateManager.sharedObject.currentMedia.item.getTaggedMediaId())) {
                            foundMediaInDay = true;
                        } else if (foundMediaInDay == true) {
                            return new MediaItemForPlayback(mediaItem, 0);
                        }
                    }
                }

                timeIndex += previousMedia ? -1 : +1;
            }
        }

        return null;
    }

    /**
     * 0 means previous month; any other value means next. Months are 0-based and wrap at 0 and 11
     * with the year adjusted: January of year Y becomes December of Y-1, and December becomes
     * January of Y+1. Day and time of day come from the current clock, with the day capped at the
     * last day of the new month.
     */
    private Calendar getPreviousNextMonthCalendar(int previousNextOption) {
        Calendar currentCalendar = Calendar.getInstance();
        int newMonth = currentMonth;
        int newYear = currentYear;

        if (previousNextOption == 0) {
            //Previous Month
            if (newMonth <= 0) {
                newYear--;
                newMonth = 11;
            } else {
                newMonth--;
            }
        } else {
            //Next Month
            if (newMonth >= 11) {
                newYear++;
                newMonth = 0;
            } else {
                newMonth++;
            }
        }

        int day = currentCalendar.get(Calendar.DAY_OF_MONTH);
        // Day 1 is set before month and year, so getActualMaximum measures the new month. Example:
        // on the 31st, moving to a 28-day February gives day 28.
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        currentCalendar.set(Calendar.MONTH, newMonth);
        currentCalendar.set(Calendar.YEAR, newYear);
        currentCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return currentCalendar;
    }

    /**
     * Returns time as a Date, or null if building it throws. A Date holds an instant, so the
     * result has no time zone of its own.
     */
    public static Date getTimeUtc(long time) {
        Date timeUtc = null;
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeUtc = calendar.getTime();
        } catch (Exception ignored) {

        }

        return timeUtc;
    }

    /**
     * Static bridge to stopMediaFromPause.
     */
    public static void stopPausedMedia(TimelineFragment timelineFragment){
        timelineFragment.stopMediaFromPause();
    }

    /**
     * A fling faster than the scrolling width per second starts a FlingAnimator that feeds
     * handleScroll on each frame; a slower one ends the scroll at once. Nothing happens while the
     * fragment is detached.
     */
    private void handleFling(float flingDx) {
        if (getActivity() != null){
            if (timelineView != null
                    && Math.abs(flingDx) > timelineView.getScrollingWidth()) {
                // Swallows the next onScroll, so the fling does not move the timeline twice.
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
     * Turns a scroll distance into time. Example: scrolling 250 px on a 1000 px width with
     * scaleInMins 15 moves the date by 0.25 * 15 * 60000 = 225,000 ms.
     */
    private void handleScroll(float scrollX) {
        if (triggeredFling) {
            triggeredFling = false; // kluge reset
            return;
        }
        if (timelineView != null) {
            mIsScrolling = true;
            // Stops the live timer from snapping back to now while the user scrolls.
            mAllowUpdateTimeline =false;
            float scrollXPercentage = scrollX / timelineView.getScrollingWidth();
            //miliseconds
            if(timelineStateManager!= null){
                if(timelineStateManager.currentDate!= null){
                    long longMiliSecs = timelineStateManager.currentDate.getTime() + (long)(scaleInMins * scrollXPercentage * 60000.0f);
                    updateCurrentDate(longMiliSecs);
                }
            }
        }
    }

    /**
     * Ends a scroll or fling. It resets the play-state text and, once no fling is running, clears
     * scrolling and loads media for the new window. The date label hides after 3 seconds unless
     * scrolling started again, and the event carousel is refreshed.
     */
    private void handleScrollFinished() {
        Log.e("onScrollStop=>","stop");
        clearPlayPauseStatus();
        // playbackState was just emptied, so resetScrollState only resets the play button icon.
        resetScrollState();
        // During a running fling the scroll stays open; onAnimationEnd calls back here after
        // clearing the animator.
        if(mFlingAnimator == null || !(mFlingAnimator.isRunning())) {
            mIsScrolling = false;
            mFlingAnimator = null;
            loadMissingMediaIfNecessary();
        }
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
        // Refreshes the carousel for the new selected date without forcing a reload.
        callEventCaurousel(false);

    }

    /**
     * Static bridge to the current page's spinner.
     */
    public static CCDialogSpinner callSpinnerView(TimelineFragment fragment) {
        return fragment.spinnerView();
    }

    /**
     * Fetches the models from Model, makes this fragment the camera model's start listener and
     * installs the event image callback. The callback is installed even when the checks above only
     * logged, so Model and its media model must exist.
     */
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
            // onCameraStart then moves the state machine to camera loading success.
            cameraModel.setCameraStartListener(this);
            userModel = model.getUserModel();
            mediaModel = model.getMediaModel();

            if (userModel == null || mediaModel == null)
                CCAndroidLog.d(this.getActivity(), "TimelineFragment", "Null submodel");
        }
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
     * Timer tick: opens the gate so the next check may request the latest media.
     */
    private void loadLatestMedia() {
        mLoadLatestReady = true;
        loadMissingMediaIfNecessary();
    }

    /**
     * Loads media for a window of half a period on each side of the current date. Example: with
     * scaleInMins 60 the window is ±1,800,000 ms. When the window reaches past now, its end is
     * clamped to the newest known item (if that is newer than the start) or to now, and cloud
     * storage also asks for the latest media once per opening of the gate.
     */
    private void loadMissingMediaIfNecessary() {
        if (timelineStateManager == null || timelineStateManager.currentDate == null)
            return;
        CCAndroidLog.d(getActivity(), "TimelineFragment", "loadMissingMediaIfNecessary");

        Date beginDate = timelineStateManager.currentDate;
        Date endDate = timelineStateManager.currentDate;

        long beginTime = beginDate.getTime();
        long endTime = endDate.getTime();
        beginTime = beginTime - timelineViewScaleInMinutes(timelineView) * 30 * 1000L;
        endTime = endTime + timelineViewScaleInMinutes(timelineView) * 30 * 1000L;

        Date currentDate = new Date();
        long nowTimeMs = currentDate.getTime();
        if (endTime > nowTimeMs) {
            MediaItem newestMediaItem = mediaModel.getNewestMediaItem();
            // The newest item must lie inside the window; otherwise the end is now.
            if (newestMediaItem != null && (newestMediaItem.date.getTime() > beginTime)) {
                endTime = newestMediaItem.date.getTime();
            } else {
                endTime = nowTimeMs;
            }

            if (mLoadLatestReady && storageLocation == null) {
                if (camera() != null && camera().getCameraSettings() != null)
                    mediaModel.loadLatestMedia(storageLocation, camera().getCameraSettings().getHash());
                mLoadLatestReady = false;                                                  // prevent requesting too often, or just because UI changed. Timer controls this.
                loadLatestMediaHandler.removeCallbacks(loadLatestMediaRunnable);           // clear timer
                loadLatestMediaHandler.postDelayed(loadLatestMediaRunnable, 1 * 60 * 1000);// reset timer (1min) keep it going.
            }
        }


        // Requested whenever a camera with settings is current. The model gets the window, the
        // storage location and the camera hash.
        if (camera() != null && camera().getCameraSettings() != null)
            mediaModel.loadMediaInRange(beginTime, endTime, storageLocation, camera().getCameraSettings().getHash());
    }

    public static void callRefreshUI(TimelineFragment fragment, Camera camera, MediaPlaybackFrameLayout playbackLayout) {
        fragment.refreshUI(camera, playbackLayout);
    }

    private void manageLiveButton() {
    }

    /**
     * Path for media model callbacks: hides the loading overlay and redraws the timeline.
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
     * Mute icon of the current page, or null before the pager adapter exists.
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
     * Builds the fragment and its TimelineStateManager, and sets the static currentCameraHash, so
     * every instance sees the new camera. A null list becomes a one-element list holding the
     * model's camera for hash. An unknown hash gives a null entry, which
     * createTimelineBookSections skips.
     */
    public static TimelineFragment newInstance(ArrayList<Camera>cameras,
                                               int index,
                                               String hash){

        TimelineFragment cameraFragment = new TimelineFragment();
        cameraFragment.timelineStateManager = new TimelineStateManager(cameraFragment);

        currentCameraHash = hash;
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

    /**
     * Back to live. On cloud storage the playing recording is dropped; then the timeline moves to
     * now and live following is allowed again.
     */
    private void onCameraLoadStartForLive() {

        if (storageLocation == null && timelineStateManager != null) {

            FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject shared = this.timelineStateManager.sharedObject;
            if (shared != null) {
                shared.currentMedia = null;
            }
        }

        updateCurrentDate((new Date().getTime()));

        if (timelineView != null) {
            timelineView.redraw();
        }
        mAllowUpdateTimeline =true;
    }

    /**
     * Builds a fresh pager adapter at the given page and refreshes the UI for the current camera.
     */
    private void onCamerasPageSwitch(int indexOfPage) {
        if (cameras != null){
            timelineBook = new CCAdapterTimelineBook(getChildFragmentManager(),indexOfPage,this);
            timelineBook.reload(createTimelineBookSections(cameras),viewPager);
        }
        refreshUI(camera(), getMediaPlaybackFrameLayout());
    }

    /**
     * Deletes the playing item through the media model, disables the more-options entries and
     * redraws. The toast shows even when nothing is playing.
     */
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
     * Dropping the current media makes playRecordedMedia search from scratch instead of stepping
     * from a playing item.
     */
    private void playButtonClicked() {

        if (timelineStateManager != null) {
            FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject shared = this.timelineStateManager.sharedObject;
            if(shared!=null) {
                shared.currentMedia = null;
            }
        }
        mAllowUpdateTimeline =false;
        playRecordedMedia(false);
    }

    /**
     * Plays the next item. On success the labels follow the selected date; otherwise full screen
     * is left.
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
     * Edge-storage variant. playRecordedMedia(item) has already moved the date, so only a failure
     * leaves full screen.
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

    /**
     * Mirror of playNext in the previous direction.
     */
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
     * Makes the item current and enters TIMELINESTATE_VIDEO_START with PlaybackPosition set to the
     * offset and isLive false. The edge storage URLs and ready flag are cleared, so
     * downloadCurrentMedia asks for a fresh URL. Requires a non-null item.
     */
    private void playRecordedMedia(MediaItemForPlayback mediaItemForPlayback) {

        if (timelineStateManager == null)
            return;
        if(timelineStateManager.sharedObject == null)
            return;
        FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject shared = this.timelineStateManager.sharedObject;
            shared.currentMedia = mediaItemForPlayback;

            if(mediaItemForPlayback!= null && mediaItemForPlayback.item != null) {
                mediaItemForPlayback.item.edgeStorageMediaReady = false;
                mediaItemForPlayback.item.edgeStoragePlaybackUrl = null;
                mediaItemForPlayback.item.edgeStorageDownloadUrl = null;
            }
            // On NAS or SD the timeline jumps to the item's start plus its offset; cloud playback
            // tracks the position through getCurrentPosition instead.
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
 * em false lets edge playback prefer events.
 */
private void playRecordedMedia(boolean isPrevious) {
    playRecordedMedia(isPrevious,false);
}

    /**
     * Closest item to date; isPrevious is passed as scanForward.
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
     * Re-applies the page to the controls: timeline hash, media window, live button, activity
     * title and drop-down, filter button, timeline text, playback listeners, mute button and
     * full-screen layout. Does nothing without a camera or a playback layout.
     */
    private void refreshUI(Camera camera, MediaPlaybackFrameLayout playbackLayout) {
        if (camera == null || playbackLayout == null)
            return;

        if (timelineView != null)
            timelineView.setCameraHash(camera.cameraHash());
        loadMissingMediaIfNecessary();

        if (timelineStateManager != null && liveButton != null) {
            // The live button shows while live. Otherwise it is hidden for a camera whose
            // cloud_storage_only field reads true.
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
        // Hooks the page's playback layout to this fragment for controls, scaling and player
        // control.
        playbackLayout.setVeiwPagerEnable(viewPager);
        playbackLayout.addControlListener(this);
        playbackLayout.addScaleListener(this);
        playbackLayout.setMediaPlayerControl(this);

        Button muteButton = playbackLayout.muteIcon();
        if (muteButton != null && timelineStateManager != null) {
            muteButton.setVisibility(timelineStateManager.getMute() ? View.VISIBLE : View.GONE);
            CCView.skin(muteButton, Color.BLACK, 40.0f, 4, Color.WHITE);
        }
        // Re-applies the current mode, which also moves NONE to REGULAR.
        setFullScreen(isFullScreen());
    }

    /**
     * Live following needs a live state, with no scroll, playback or download holding the
     * timeline.
     */
    private boolean shouldUpdateTimeline() {
        return timelineStateManager != null && timelineStateManager.isLive() && mAllowUpdateTimeline;
    }

    /**
     * When live following is allowed, the timeline moves to now. Otherwise the live timer is
     * cancelled until startTimer runs again.
     */
    private void reloadTimelineCurrentTime() {
        if (shouldUpdateTimeline()) {
            updateCurrentDate(new Date().getTime());
        } else if (liveIncrementTimer != null) {
            Log.e("onResumeData=>", "enter10");
            liveIncrementTimer.cancel();
            liveIncrementTimer = null;
        }
    }

    /**
     * Reverses addListeners and detaches the current page's playback callbacks. It also cancels
     * any pending video URL request.
     */
    private void removeListeners() {
        if (mListenersAdded) {
            CameraModel cameraModel2 = cameraModel;
            if (cameraModel2 != null) {
                cameraModel2.removeSendPTZListener(this);
            }

            if (playbackView() != null) {
                playbackView().removeControlListener(this);
                playbackView().removeScaleListener(this);
                playbackView().setMediaPlayerControl(null);
            }

            MediaModel mediaModel2 = mediaModel;
            if (mediaModel2 != null) {
                mediaModel2.removeListener(this);
                mediaModel.cancelVideoUrlTask();
                mediaModel.removeVideoDownloadListener(this);
            }
            mListenersAdded = false;
        }
    }

    /**
     * Stores the mute state and shows the mute icon only while muted.
     */
    private void setMute(boolean mute) {
        if (timelineStateManager != null) {
            timelineStateManager.setMute(mute);
        }

        Button icon = muteIcon();
        if (icon != null) {
            icon.setVisibility(mute ? View.VISIBLE : View.GONE);
        }
    }

    // Recolours the wheel and its text through the picker's private mSelectorWheelPaint field
    private void set_numberpicker_text_colour(NumberPicker number_picker){
        // Each child repeats the same reflective change. A child that is not an EditText fails the
        // cast, and that failure is only logged.
        final int count = number_picker.getChildCount();
        int color = CCColor.getColor(getContext(),android.R.color.black);
        for(int i = 0;i<count;i++){
            View child = number_picker.getChildAt(i);
            try{
                Field selectorwheelpaint_field = number_picker.getClass().getDeclaredField("mSelectorWheelPaint");
                selectorwheelpaint_field.setAccessible(true);
                ((Paint)selectorwheelpaint_field.get(number_picker)).setColor(color);
                ((EditText)child).setTextColor(color);
                number_picker.invalidate();
            }
            catch(Exception e){
                CCLog.INSTANCE.LOG(e.getMessage());
            }
        }
    }

    /**
     * Finds the hour, minute and AM/PM pickers inside the TimePicker by their system ids and
     * recolours each.
     */
    private void set_timepicker_text_colour(TimePicker time_picker){
        Resources system = Resources.getSystem();
        int hour_numberpicker_id = system.getIdentifier("hour","id","android");
        int minute_numberpicker_id = system.getIdentifier("minute","id","android");
        int ampm_numberpicker_id = system.getIdentifier("amPm","id","android");

        NumberPicker hour_numberpicker = (NumberPicker) time_picker.findViewById(hour_numberpicker_id);
        NumberPicker minute_numberpicker = (NumberPicker) time_picker.findViewById(minute_numberpicker_id);
        NumberPicker ampm_numberpicker = (NumberPicker) time_picker.findViewById(ampm_numberpicker_id);

        set_numberpicker_text_colour(hour_numberpicker);
        set_numberpicker_text_colour(minute_numberpicker);
        set_numberpicker_text_colour(ampm_numberpicker);
    }

    /**
     * Date and time picker dialog. The calendar spans from the retention limit (cloud) or
     * defaultMediaWindowMs up to now, and the arrows step currentMonth and currentYear within that
     * span. OK moves the timeline to the chosen date and time, stops live view, reloads media and
     * marks playback as playing.
     */
    @SuppressLint("InflateParams")
    private void showCalendarLayout() {
         Activity activity = (TimelineActivity) getActivity();
        if (activity == null) {
            return;
        }

         if (userModel == null || userModel.getUser() == null || timelineStateManager == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogLayout = activity.getLayoutInflater().inflate(R.layout.layout_calendar_view, null);

        if (dialogLayout == null) {
            return;
        }
        Calendar selectedDateCal = Calendar.getInstance();
        Calendar cal1 = Calendar.getInstance();
        
        if (selectedDateCal == null ) {
            return;
        }

        selectedDateCal.setTime(timelineStateManager.currentDate);
        builder.setView(dialogLayout);
        timelineCalendarView = dialogLayout.findViewById(R.id.timeline_calendar_view);
        if (timelineCalendarView != null) {
            if (timelineCalendarView.getChildCount() > 0) {
                ViewGroup calendarViewRoot = (ViewGroup) timelineCalendarView.getChildAt(0);
                if (calendarViewRoot != null && calendarViewRoot.getChildCount() > 0) {
                    View childAt = calendarViewRoot.getChildAt(0);
                    if (childAt instanceof TextView) {
                        if (getActivity() != null) {
                            ((TextView) childAt).setTextColor(ContextCompat.getColor(getActivity(), android.R.color.black));
                        }
                    }
                }
            }
            timelineCalendarView.setShowWeekNumber(false);
            // Cloud retention (in milliseconds) moves the earliest date to now minus the
            // retention. Example: a retention of 604,800,000 allows one week back.
            if (this.userModel.getUser().getMediaRetention() > 0) {
                if  (storageLocation == null || storageLocation.equals(getResources().getString(R.string.Storage_Location_cloud))) {
                    defaultMediaWindowMs = new Date().getTime() - this.userModel.getUser().getMediaRetention();
                }
            }
            timelineCalendarView.setMinDate(defaultMediaWindowMs);
            minDateCalendar.setTimeInMillis(defaultMediaWindowMs);
            timelineCalendarView.setMaxDate(new Date().getTime());
            maxDateCalendar.setTimeInMillis(new Date().getTime());


            // If the current date is older than the earliest allowed date, the calendar opens at
            // the earliest date.
            if (defaultMediaWindowMs > timelineStateManager.currentDate.getTime()) {
                timelineCalendarView.setDate(defaultMediaWindowMs);
            } else {
                timelineCalendarView.setDate(timelineStateManager.currentDate.getTime());
            }

            timelineCalendarView.setSelectedDateVerticalBar(R.color.md_area_blue);
            timelineCalendarView.setSelectedWeekBackgroundColor(requireContext().getResources().getColor(R.color.whiteColor));

            cal1.setTimeInMillis(timelineCalendarView.getDate());
            cal1.get(Calendar.DAY_OF_MONTH);

            // The arrow logic starts from the month on show.
            this.currentMonth = cal1.get(Calendar.MONTH);
            this.currentYear = cal1.get(Calendar.YEAR);

            timePicker = dialogLayout.findViewById(R.id.timeline_time_picker);
            ImageView prevMonth = dialogLayout.findViewById(R.id.imageViewPrevMonth);
            ImageView nextMonth = dialogLayout.findViewById(R.id.imageViewNextMonth);
            // An arrow is hidden when the month it leads to is at or past a limit.
            if (getPreviousNextMonthCalendar(0).before(minDateCalendar) || (getPreviousNextMonthCalendar(0).equals(minDateCalendar))) {
                prevMonth.setVisibility(View.GONE);
            }
            if (getPreviousNextMonthCalendar(1).after(maxDateCalendar) || (getPreviousNextMonthCalendar(1).equals(maxDateCalendar))) {
                nextMonth.setVisibility(View.GONE);
            }
            prevMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar prevMonthCalendar = callGetPreviousNextMonthCalendar(TimelineFragment.this, 0);
                    // Steps back only when the previous month is strictly after the earliest date;
                    // otherwise the arrow is greyed. Either way the next arrow is shown again.
                    if (prevMonthCalendar.after(minDateCalendar)) {
                        if (currentMonth <= 0) {
                            currentMonth = 11;
                            currentYear = currentYear - 1;
                        } else {
                            currentMonth = currentMonth - 1;
                        }
                        timelineCalendarView.setDate(prevMonthCalendar.getTimeInMillis());
                    } else {
                        prevMonth.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.main_app_toggle_fa_icon_color_disabled), PorterDuff.Mode.SRC_IN);
                    }
                    nextMonth.setVisibility(View.VISIBLE);
                    nextMonth.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.time_line_black_color), PorterDuff.Mode.SRC_IN);
                }
            });

            nextMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar nextMonthCalendar;
                    maxDateCalendar.setTimeInMillis(new Date().getTime());
                    nextMonthCalendar = callGetPreviousNextMonthCalendar(TimelineFragment.this, 1);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    Log.e("calendar=>",currentMonth+"=>"+sdf.format(nextMonthCalendar.getTime())+"=>"+sdf.format(maxDateCalendar.getTime())+"=>"+sdf.format(minDateCalendar.getTime())+"=>"+(nextMonthCalendar.getTimeInMillis()<=maxDateCalendar.getTimeInMillis())+"=>"+nextMonthCalendar.getTimeInMillis()+"=>"+maxDateCalendar.getTimeInMillis());
                    // Steps forward only when that month does not lie in the future, and lands on
                    // the max date when it would pass it; otherwise the arrow is greyed.
                    if (nextMonthCalendar.getTimeInMillis() <= new Date().getTime()) {
                        if (currentMonth >= 11) {
                            currentMonth = 0;
                            currentYear = currentYear + 1;
                        } else {
                            currentMonth = currentMonth + 1;
                        }

                        Log.e("calendar1=>",timelineCalendarView.getMinDate()+"=>"+timelineCalendarView.getMaxDate()+"=>"+nextMonthCalendar.getTimeInMillis());
                        if (nextMonthCalendar.getTimeInMillis() >= timelineCalendarView.getMaxDate()) {
                            timelineCalendarView.setDate(timelineCalendarView.getMaxDate());
                        } else {
                            timelineCalendarView.setDate(nextMonthCalendar.getTimeInMillis());
                        }

                    } else {
                        nextMonth.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.main_app_toggle_fa_icon_color_disabled), PorterDuff.Mode.SRC_IN);
                    }
                    prevMonth.setVisibility(View.VISIBLE);
                    prevMonth.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.time_line_black_color), PorterDuff.Mode.SRC_IN);
                }
            });

            timelineCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(CalendarView view, int calendarYear, int month, int dayOfMonth) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(calendarYear, month, dayOfMonth);
                    // Keeps the picked day, month and year, so the arrows step from the picked
                    // month.
                    pendingPeriodIndex = calendar.get(Calendar.DATE);
                    currentMonth = calendar.get(Calendar.MONTH);
                    currentYear = calendar.get(Calendar.YEAR);
                }
            });

            if (timePicker != null) {
                timePicker.setCurrentHour(selectedDateCal.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(selectedDateCal.get(Calendar.MINUTE));
                this.set_timepicker_text_colour(timePicker);
            }

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The date comes from the calendar and the hour and minute from the picker;
                    // the seconds come from the calendar's value.
                    Calendar newTime = Calendar.getInstance();
                    if (timelineCalendarView != null) {
                        newTime.setTimeInMillis(timelineCalendarView.getDate());
                    }
                    if (timePicker != null) {
                        newTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        newTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    }
                    callUpdateCurrentDate(TimelineFragment.this, newTime.getTimeInMillis());
                    forceStopLiveView = true;
                    if (timelineView != null) {
                        timelineView.redraw();
                    }
                    callLoadMissingMediaIfNecessary(TimelineFragment.this);
                    ((ImageView) playButton).setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.ic_new_pause));
                    // The play button shows the pause icon, and playback counts as playing.
                    playbackState = "playing";
                    hasPendingEvent = false;
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog mAlertDialog = builder.create();
            if (mAlertDialog != null) {
                mAlertDialog.show();
            }
        }
    }

    /**
     * Builds the event carousel from getEventByCameraHash, sorted by the model, in a reversed
     * horizontal list. A tap that asks for the popup, while autoplay is allowed, opens the cloud
     * AI popup for events the cloud filters match and plays any other event. A tap without the
     * popup moves the timeline to the event and plays from there.
     */
    private void setEventList(){
        mediaModel.eventImageLocalList = getEventByCameraHash();
        mediaModel.sortEventWithDate();
        eventAdapter = new EventAdapter(mediaModel.eventImageLocalList,  (item, showPopup, view) -> {
            if (showPopup) {
                if (autoPlayEnabled) {
                    if (mediaModel.getAnalyticFilter(item,cloudAiFilterItems)){
                        showPopupWindow(item, view, new CloudAiStatus() {
                            @Override
                            public void imageDownloadStatus(boolean status, String message, Uri uri) {
                                callShowProgress(TimelineFragment.this,false,message);
                                if (status){
                                    CCOKDialog.show((CCFragmentActivity) TimelineFragment.this.getActivity(),  "File Saved", message, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.setDataAndType(uri, "image/*");
                                            startActivity(intent);
                                        }
                                    });
                                }else {
                                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }else {
                        callUpdateCurrentDate(TimelineFragment.this, item.date.getTime());
                        showSelectedEvent(this);
                    }
                    // In both popup cases the selected date follows the tapped event.
                    timelineStateManager.selectedDate = item.date;
                }
            }else {
                timelineStateManager.selectedDate = item.date;
                callUpdateCurrentDate(TimelineFragment.this, timelineStateManager.selectedDate.getTime());
                WeakReference<Long> beforeDate = new WeakReference<>(timelineStateManager.selectedDate.getTime());
                this.timelineView.setlastMediaPlayDate(beforeDate.get());
                TimelineView.autoPlayMediaStatus = false;
                callClearPlayerVariable(TimelineFragment.this);
                callPlayButtonClicked(TimelineFragment.this);
         }
        });

        eventRecyclerView.setHasFixedSize(true);
        eventRecyclerView.setNestedScrollingEnabled(false);
        // reverseLayout true puts the first item at the right end.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, true);
        eventRecyclerView.setLayoutManager(layoutManager);
        eventRecyclerView.setAdapter(eventAdapter);
    }

    /**
     * Stores the flag and dims the filter button to half alpha when filtering is off.
     */
    private void setFilterEnabled(boolean enabled) {
        filteringOn = enabled;
        if (filterButton != null) {
            filterButton.setEnabled(filteringOn);
            filterButton.setAlpha((filteringOn) ? 1.0f : 0.5f);
        }
    }

    /**
     * Asks for the camera's event schedule, then starts the media model's required API calls. When
     * the timeline update arrives, the camera is bound, its page decorated and refreshed, and live
     * video started.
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

                callRefreshUI(TimelineFragment.this, TimelineFragment.this.camera, getMediaPlaybackFrameLayout());
                if (timelineStateManager != null) {
                    HashMap<String, Object> dict = new HashMap<String, Object>();
                    dict.put("isLive", true);
                    timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_START, dict);
                }
            }
        });

    }

    /**
     * Starts live video. The stream type is mjpeg when the streamTypes attribute text contains it,
     * and rtsps otherwise; a missing attribute becomes the text "null" and so rtsps. The URL is
     * stored in TimelineStateManager.cameraLiveUrl and the live state is entered. Nothing runs
     * without camera settings.
     */
    public void callCameraStream(Camera camera) {
        if (camera.getCameraSettings() != null) {
            CameraSettings setting = camera.getCameraSettings();
            String cameraHash = setting.getHash();
            Log.e("cameraSetting=>", String.valueOf(setting.getAttributes().get("streamTypes")));
            String cameraUrlType = String.valueOf(setting.getAttributes().get("streamTypes")).contains("mjpeg") ? "mjpeg" : "rtsps";
            callAllRequiredApiForCamera(camera);
            mediaModel.getLiveStreamForCamera(cameraHash, cameraUrlType, new MediaModel.FetchCameraUrl() {
                @Override
                public void cameraLiveUrl(String url) {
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
     * For an enabled camera, asks the media model for the carousel after 3 seconds with the
     * selected date and both filter lists; exceptions there are ignored. A disabled camera clears
     * the saved event list and shows the empty text.
     */
    public void callEventCaurousel(boolean refresh) {
        if (!getCamerastatus()) {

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

    /**
     * Full screen needs at least one of the top or bottom layouts.
     */
    @Override
    public boolean canFullscreen() {
        return timelineTopLayout != null || timelineBottomLayout != null;
    }

    /**
     * Without a playback view, pan/tilt is allowed in full screen while playing or live. With a
     * view, it needs live video that is playing and either a locked view or full screen. Both
     * cases also need the player and the camera settings to allow it.
     */
    @Override
    public boolean canPanTilt() {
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

    /**
     * Play/pause applies only to recorded playback that is playing or paused.
     */
    @Override
    public boolean canPlayPause() {
        if (isPlaying() || isPaused()) {
            return timelineStateManager != null && !timelineStateManager.isLive();
        }
        return false;
    }

    /**
     * Seeking also needs the player to hold a video.
     */
    @Override
    public boolean canSeek() {
        if (canPlayPause()) {
            return timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.isVideo();
        }
        return false;
    }

    /**
     * Zoom needs live video that is playing, with support from both the player and the camera.
     */
    @Override
    public boolean canZoom() {
        if (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.canZoom()) {
            return (isPlaying() && timelineStateManager.isLive()) && camera() != null && camera().getCameraSettings().canZoom();
        }
        return false;
    }

    /**
     * An empty playbackState makes resetScrollState only reset the icon.
     */
    public void clearPlayPauseStatus() {
        playbackState = "";
        hasPendingEvent = false;
    }

    public void drawTimeLine() {
        if (timelineView != null) {
            timelineView.redraw();
        }
    }

    /**
     * Opens camera settings only once user, camera and media data are loaded, plus schedule data
     * when that model is enabled.
     */
    @Override
    public void editCameraClicked() {
        if (!userModel.isUserDataLoaded()
                || model.getScheduleModel().isScheduleModelEnabled() && !model.getScheduleModel().isScheduleDataLoaded()
                || !cameraModel.isCameraDataLoaded()
                || !mediaModel.isMediaModelLoaded()) {
            return;
        }

        Intent intent = new Intent(getActivity(), CameraSettingsActivity.class);
        intent.putExtra(getResources().getString(R.string.key_camera_hash), currentCameraHash);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
        }

    }

    /**
     * Builds the cloud AI items and rebuilds them at once while the shared options list is empty.
     * The counter starts at 1 and is not reset in this class, so the first call can rebuild up to
     * three more times (counts 1, 2 and 3 pass, 4 stops) and later calls make no retries.
     */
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

    /**
     * Returns true when the event is hidden: filtering is on and the event matches neither the
     * hardware filters nor, when any exist, the cloud AI filters. The event's show flag is set
     * either way. With filtering off, the flag is left alone and false is returned.
     */
    @Override
    public boolean filterEventItem(EventItem eventItem) {
        boolean update = false;
        if (filteringEnabled()) {


            boolean hardWareEventfilter = !eventItem.containsEdgeAnalyticFilters(filterItems);
            boolean cloudAiFilter = true;
            // No cloud AI items counts as no cloud match.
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

    /**
     * 0 without a player.
     */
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
     * True when the camera_status attribute equals "disabled", ignoring case. Without settings or
     * without the attribute it compares the empty string and gives false.
     */
    public boolean getCamerastatus() {
        // Requires camera() to be non-null.
        CameraSettings setting = camera().getCameraSettings();
        String cameraStatus = "";
        if (setting != null) {
            cameraStatus = (String) camera().getCameraSettings().getAttributes().get("camera_status");
            if (cameraStatus == null) {
                cameraStatus = "";
            }
            Log.e("cameraStatus=>", "" + cameraStatus.equalsIgnoreCase("disabled"));
        }
        return cameraStatus.equalsIgnoreCase("disabled");
    }

    /**
     * Polled player position in milliseconds, which also drives the timeline. On cloud storage it
     * tracks seeks: a jump of more than ten seconds sets a new baseline, and otherwise the offset
     * grows by how far the player moved since that baseline. The scrubber and the playback
     * progress follow the offset, and a TRIGGERED camera moves to the next event one second before
     * the clip ends.
     */
    @Override
    public long getCurrentPosition() {
        Log.e("currentLocation==>", "");
        long currentLocation = 0;

        if (storageLocation == null) {

            if (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.isVideo() && !timelineStateManager.player.isLive()) {
                currentLocation = timelineStateManager.player.getCurrentPosition();
                // A position of 0 after a seek was recorded restarts playback from the selected
                // date.
                if (currentLocation == 0 && playbackSeekTime != 0) {
                    WeakReference<Long> eventPlayed = new WeakReference<Long>(timelineStateManager.selectedDate.getTime());
                    timelineView.setlastMediaPlayDate(eventPlayed.get());
                    TimelineView.autoPlayMediaStatus = false;
                    playButtonClicked();
                } else {
                    long duration = timelineStateManager.player.getDuration();

                    // A jump of more than ten seconds is treated as a seek
                    if (Math.abs(lastPlayerPosition - currentLocation) / 1000 > 10) {
                        // New baseline: the position jumped to, and the offset shown when the jump
                        // happened.
                        playbackSeekTime = currentLocation;
                        lastSeekTime = (long) (lastSeekTime + 0.5);
                        lastUpdateTime = lastSeekTime;

                    } else {
                        // Example: a seek to 40,000 while the offset was 5,000, followed by a
                        // position of 43,000, gives 5,000 + 3,000 = 8,000.
                        long difference = currentLocation - playbackSeekTime;
                        if (playbackSeekTime != 0) {
                            lastSeekTime = lastUpdateTime + difference;

                        } else {
                            // With no seek yet, the offset is the player position.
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
                    // videoLength is in seconds. Example: a 30-second clip moves on once the
                    // position reaches 29,000 ms.
                    if (camera_record_mode != null && (camera_record_mode.equalsIgnoreCase("TRIGGERED") && currentLocation / 1000 >= timelineStateManager.sharedObject.currentMedia.item.videoLength - 1)) {
                        TimelineView.autoPlayMediaStatus = false;
                        Log.e("eventPlayed=>", "enter7");
                        playNext();
                    }


                }
            }
        } else {

            // On NAS or SD the offset is the raw player position, which playScrubberWithVideo adds
            // to lastMediaPlayDate.
            if (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.isVideo() && !timelineStateManager.player.isLive()) {
                currentLocation = timelineStateManager.player.getCurrentPosition();
                lastSeekTime = currentLocation;
            }
            if (playScrubberStatus) {
                playScrubberWithVideo(lastSeekTime);
            }
        }

        return currentLocation;

    }

    /**
     * Duration of a recorded video, else 0. Requires timelineStateManager to be non-null.
     */
    @Override
    public long getDuration() {
        long playerDuration = 0;
        if (timelineStateManager.player != null && timelineStateManager.player.isVideo() && !timelineStateManager.isLive()) {
            playerDuration = timelineStateManager.player.getDuration();
        }
        return playerDuration;
    }

    /**
     * Up to three saved events for the current camera near the model's selected date. Each must
     * pass the filters, and no event may repeat a timestamp already in the list. From the closest
     * saved index it walks down taking events at or after that date, then up taking events at or
     * before it. Closest index 0 scans the whole list in both passes, and a negative index gives
     * an empty list.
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
                for (int i = closeEventIndex; i >= 0; i--) {

                    EventItem event = CommonMethods.eventSavedLis.get(i);
                    boolean updated = mediaModel.getFilterResult(event, filterItems, cloudAiFilterItems);

                    if ((eventList.size() < 3) && event.cameraHash.equalsIgnoreCase(cameraHash) && (mediaModel.timelineSelectedDate.getTime() <= event.date.getTime()) && !mediaModel.eventLocalListcontainsSameTimeStamp(event, eventList) && updated) {
                        eventList.add(event);
                    }
                }
            }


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
     * Event whose span from start to end contains date, found through the event nearest to date.
     * It is null when there is none or the event does not cover date.
     */
    public EventItem getEventForDownloadWithDate(Date date) {
        EventItem event = null;

        String cameraHash = camera().getCameraSettings().getHash();

        TimelineArray periodTimelineForCameraHash = mediaModel.timelineForCameraHash(cameraHash);
        if (periodTimelineForCameraHash != null && periodTimelineForCameraHash.size() > 0) {
            TimelineEventArray periodTimelineEventsForCameraHash = mediaModel.timelineEventsForCameraHash(cameraHash);

            if (periodTimelineEventsForCameraHash != null && periodTimelineEventsForCameraHash.size() > 0) {
                for (int i = 0; i < periodTimelineEventsForCameraHash.size(); i++) {

                    int periodIndex = periodTimelineEventsForCameraHash.findClosestIndexForValue(date.getTime());
                    if (periodIndex != -1) {
                        ArrayList<EventItem> eventItemArrayList = (ArrayList<EventItem>) (periodTimelineEventsForCameraHash.valueAt(periodIndex));
                        EventItem eventItem = eventItemArrayList.get(0);
                        Log.e("ssss=>", eventItemArrayList.size() + "==" + periodTimelineEventsForCameraHash.size() + "==" + periodIndex + "--" + date.getTime() + "--" + eventItem.date.getTime() + "--->" + eventItem.end.getTime());
                        // Both ends count. Example: an event from 1,000,000 to 1,030,000 matches a
                        // date of 1,030,000.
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
     * First event in list order that the filters do not hide, or null. Both directions give the
     * same pick.
     */
    public EventItem getPlayedNextPrevious(ArrayList<EventItem> eventList, boolean searchnext) {
        EventItem mediaItem = null;

        for (int i = 0; i < (eventList.size()); i++) {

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

    /**
     * The playback layout's live button is the timeline_live_button view.
     */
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
        // Null when the current page has no spinner.
        CCDialogSpinner spinner = spinnerView();
        return spinner != null ? spinner.labelText : null;

    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Cycle
    // /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the fragment instance across configuration changes. It then sets up models,
        // gestures, formatters and the default period, and puts the current date half a period
        // before now.
        setRetainInstance(true);

        initializeModels();
        initializeViewModelClass();
        mGestureDetector = new GestureDetectorCompat(getActivity(), mGestureListener);

        mGestureTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector gets each event first. On finger lift a scroll still under way is
                // finished, and returning false leaves the event to the view.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                    if (mIsScrolling) {
                        TimelineFragment.scrollFinishedFor(TimelineFragment.this);
                    }
                }

                return false;
            }
        };
        dateFormatter = new SimpleDateFormat(getResources().getString(R.string.DATE_FORMAT), Locale.getDefault());
        timeFormatter = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT), Locale.getDefault());
        mPeriodIndex = getResources().getInteger(R.integer.timeline_period_selector_default_index);
        // Example: a default period of 60 minutes puts the start 60 * 30000 = 1,800,000 ms before
        // now.
        scaleInMins = getResources().getIntArray(R.array.timeline_period_selector_values_mins)[mPeriodIndex];

        if (timelineStateManager != null) {
            timelineStateManager.currentDate = new Date();
            // shift back by half of the selected period
            timelineStateManager.currentDate.setTime(timelineStateManager.currentDate.getTime() - scaleInMins * 30000L);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCameraStart() {
        timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_SUCCESS);
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public View getSpinnerView() {

        return spinnerView();

    }

    @Override
    public boolean isFullScreen() {
        return mMediaPlaybackViewType == MediaPlaybackViewType.FULLSCREEN;
    }

    /**
     * Restores the last play date and lock state, inflates the layout and binds every control.
     * timelineView is assigned further down, so on a new view the restored date lives on in
     * lastMediaPlayBackTime, which playScrubberWithVideo applies.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRetainInstance(true);

        if (savedInstanceState != null){
            // onSaveInstanceState saves the date as text; "0" is used when it is missing.
            String savedValue =  savedInstanceState.getString("lastMediaPlayBack", "0");
            long lastPlayback = Long.parseLong(savedValue);
            boolean lockStatus = savedInstanceState.getBoolean("mLockStatus");
            isRefreshing = lockStatus;
            Log.e("savedValue=>", lastPlayback+"=>"+lockStatus);
            lastMediaPlayBackTime = lastPlayback;
            WeakReference<Long> lastMediaPlayBack = new WeakReference<>(lastPlayback);
            if (timelineView !=null) {
                timelineView.setlastMediaPlayDate(lastMediaPlayBack.get());
            }
        }

        view = inflater.inflate(R.layout.activity_timeline, container, false);

        this.periodLabels = new String[]{
                getString(R.string.label_timeline_period_15_mins),
                getString(R.string.label_timeline_period_30_mins),
                getString(R.string.label_timeline_period_1_hour),
                getString(R.string.label_timeline_period_6_hour)
        };

        timelineToggleSpinner = (CustomSpinner) view.findViewById(R.id.timelineToggle);

        newLiveButtonLayout = (LinearLayout) view.findViewById(R.id.newLiveButtonLayout);

        eventRecyclerView = (RecyclerView) view.findViewById(R.id.eventListView);

        emptyTextView = (TextView) view.findViewById(R.id.noEventText);
        eventCountText = (TextView) view.findViewById(R.id.timeTextView);

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, periodLabels);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            if (timelineToggleSpinner != null) {
                timelineToggleSpinner.setAdapter(spinnerAdapter);
                timelineToggleSpinner.setOnItemSelectedListener(this);
            }


            // Stored period choice, or -1 when there is none. The spinner shows it (or the
            // default), while togglePeriodSelection is run here with the default index.
            int period_selection = (int) CCUserDefaults.INSTANCE.getObjectForKey(this.getContext().getResources().getString(R.string.shared_preference_key), "period_selection", -1);
            Log.d("PERIOD_SELECTION", String. valueOf(period_selection));
            if (timelineToggleSpinner != null) {
                timelineToggleSpinner.setSelection((period_selection == -1) ? mPeriodIndex : period_selection);
                togglePeriodSelection(mPeriodIndex);
            }


            getResources().getBoolean(R.bool.RESELLER_APP);

            timelineTopLayout = (RelativeLayout) view.findViewById(R.id.timeline_top_layout);
            timelineBottomLayout = (LinearLayout) view.findViewById(R.id.timeline_bottom_layout);
            imageLogoLayout = (RelativeLayout) view.findViewById(R.id.logo_image_layout);

            if (timelineTopLayout != null) {
                currentDateTextView = (TextView) view.findViewById(R.id.timeline_current_date_text_view);
                openDateSelectorButton = view.findViewById(R.id.timeline_open_date_selector_button);

                if (openDateSelectorButton != null) {
                    // Free users do not get the date selector: it is hidden, then removed from its
                    // parent in a later message.
                    if (! (userModel.getUser().isFreeUser())) {
                        openDateSelectorButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                callShowCalendarLayout(TimelineFragment.this);
                            }

                        });
                    }else {
                        if (openDateSelectorButton != null) {
                            openDateSelectorButton.setVisibility(View.GONE);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (openDateSelectorButton != null && openDateSelectorButton.getParent() != null) {
                                        ((ViewGroup) openDateSelectorButton.getParent()).removeView(openDateSelectorButton);
                                    }
                                }
                            });

                        }

                    }
                }
            }

            if (timelineBottomLayout != null) {
                timelineView = (TimelineView) view.findViewById(R.id.timeline_view);

                if (timelineView != null) {
                    // Touches on the timeline go through mGestureTouchListener.
                    timelineView.setOnTouchListener(mGestureTouchListener);
                    timelineView.setDelegate(this);
                    timelineView.redraw();
                    timelineView.setMediaColor(this.getMediaColorForStorageType());

                    timelineLoadingOverlayView = view.findViewById(R.id.timeline_loading_overlay_view);
                    timelineLoadingOverlaySpinner = (ProgressBar) view.findViewById(R.id.timeline_loading_overlay_spinner);
                    this.toggleTimelineLoadingOverlay(false);
                }
            }
            currentTimeParentLayout = (RelativeLayout) view.findViewById(R.id.timeline_current_time_layout);
            timelineCurrentTimeLayout = (RelativeLayout) view.findViewById(R.id.current_time_layout);
            currentTimeTextView = (TextView) view.findViewById(R.id.timeline_current_time_text_view);

            if (currentTimeTextView !=null){
                currentTimeTextView.setTypeface(Typeface.MONOSPACE);
            }




            playButton = view.findViewById(R.id.timeline_play_button);

            if (playButton != null) {
                playButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // With no recording playing, a cloud camera with a selected date
                            // starts playback from that date; otherwise the last play date is
                            // cleared and the closest item is searched. With a recording playing,
                            // the tap only toggles the play/pause look.
                            if(!hasPendingEvent){
                                if(storageLocation == null && timelineStateManager.selectedDate !=null) {
                                Log.e("play=>", "enter1=>");
                                WeakReference<Long> lastMediaPlayBack = new WeakReference<>(timelineStateManager.selectedDate.getTime());
                                timelineView.setlastMediaPlayDate(lastMediaPlayBack.get());
                                TimelineView.autoPlayMediaStatus = false;
                                TimelineFragment.callClearPlayerVariable(TimelineFragment.this);
                                }else {
                                    Log.e("play=>", "enter2=>");
                                    timelineView.setlastMediaPlayDate(0L);
                                }

                                TimelineFragment.callPlayButtonClicked(TimelineFragment.this);

                            }else {
                                resetScrollState();
                            }
                        }
                });
            }

            liveButton = view.findViewById(R.id.timeline_previous_button);

            if (liveButton !=null) {
                liveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            // Previous: NAS or SD walks items. Cloud seeds the last play date from
                            // the selected date when it is 0, then searches events backward.
                            liveStatusEnabled = true;

                            if (storageLocation != null) {
                                TimelineFragment.callPlayPreviousWithSdNas(TimelineFragment.this);
                            }else {
                                if(timelineView.lastMediaPlayDate == 0){
                                    if (timelineStateManager !=null) {
                                        timelineView.lastMediaPlayDate = timelineStateManager.selectedDate.getTime();
                                    }
                                }
                                TimelineView.autoPlayMediaStatus = false;
                                TimelineFragment.callPlayPrevious(TimelineFragment.this);
                            }
                        }
                });
            }

        filterPanelView = view.findViewById(R.id.timeline_next_button);

        if (filterPanelView !=null) {
            filterPanelView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    liveStatusEnabled = true;

                    // Next on cloud needs a last play date above 0. Otherwise the NAS/SD variant
                    // runs, which on cloud still plays by event.
                    if((timelineView.lastMediaPlayDate > 0) && storageLocation == null) {
                        TimelineView.autoPlayMediaStatus = false;
                        TimelineFragment.callPlayNext(TimelineFragment.this);

                    }else {

                        TimelineFragment.callPlayNextWithSdNas(TimelineFragment.this);
                    }
                }
            });
        }

            liveButton2 = view.findViewById(R.id.timeline_live_button);
            controlsView = view.findViewById(R.id.download_live_button);

            // The download control; controlsView must exist in the layout.
            controlsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimelineFragment.callDownloadLive(TimelineFragment.this);
                }
            });

            liveButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TimelineFragment.callToggleLiveStatus(TimelineFragment.this);

                }
            });



        viewPager = (CCViewPager) view.findViewById(R.id.viewPager);
        timelineSeekContainer = (LinearLayout) view.findViewById(R.id.timelineSeekContainer);
        timelineContainerLayout = (RelativeLayout) view.findViewById(R.id.timeline_playback_controls_layout);

        timeline_two_way_audio = (IconButton) view.findViewById(R.id.timeline_two_way_audio);
        pulse_layout = (CCPulseLayout) view.findViewById(R.id.pulse_layout);

        filterButton = view.findViewById(R.id.filter_button);
        timelineText = (CCTextView) view.findViewById(R.id.timelineText);


        return view;
    }

    /**
     * After a filter change, the timeline redraws with the new filters and the carousel is
     * refreshed.
     */
    @Override
    public void onFilterUpdated() {
        if (timelineView != null) {
            timelineView.setDelegate(this);
            timelineView.redraw();
            callEventCaurousel(false);
        }
    }

    @Override
    public void onFilterCloseButtonClicked() {
        SliderManager.getInstance().pop(TimelineFragment.this, true);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Spinner
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Applies the chosen period and colours the shown text white. If that fails, for
            // example when the view is not a TextView, the period is applied again.
            togglePeriodSelection(position);

        try {
            ((TextView) view).setTextColor(getResources().getColor(R.color.whiteColor));
        }catch (Exception e) {
            togglePeriodSelection(position);

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Menu
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items go to the player; false when there is none.
        return (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.onOptionsItemSelected(item));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Popup menu
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Popup menu clicks are not handled here.
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PTZ
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onLockChanged(boolean locked) {
        // Locking a pan/tilt camera's view disables swiping between cameras, while other cameras
        // keep swiping. The state manager is told as well.
        Log.e("lockStatus=>", "" + locked);
        Log.e("lockStatus1=>", "" + locked);

        if (viewPager != null) {
            // paging is only blocked while a pan/tilt camera is unlocked for PTZ control
            if (camera().getCameraSettings().canPanTilt()) {
                viewPager.setEnabled(!locked);
            } else {
                viewPager.setEnabled(true);
            }
        }

        if (timelineStateManager != null) {
            timelineStateManager.onLockChanged(locked);
        }
    }

    @Override
    public boolean isPlaying() {
            // false without a state manager or player.
            return (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.isPlaying());
    }

    public boolean isPaused() {
            return (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.isPaused());
    }

    @Override
    public void keepPlayingButtonClick() {
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // MediaModelListener
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onMediaModelUpdate() {
        // Media model updates, deletions and errors all redraw through modelDidUpdate.
        this.modelDidUpdate();
    }

    @Override
    public void onMediaDeleted(ResponseCode code) {
        this.modelDidUpdate();

        timelineView.redraw();

    }

    @Override
    public void onMediaModelError(ResponseCode errorCode) {
        this.modelDidUpdate();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Timeline
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator's value is the decaying velocity. The drop since the last frame is scrolled
        // with its sign flipped, because fling velocity and scroll distance have opposite signs
        // for the same finger direction. Example: 1200 then 1100 scrolls by -100.
        float currentVel = (float)animation.getAnimatedValue();
        float deltaVel = mFlingAnimationLastVel - currentVel;
        mFlingAnimationLastVel = currentVel;
        handleScroll(-deltaVel);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Cleared first, so handleScrollFinished sees no running fling and closes the scroll.
        mFlingAnimator = null;
        handleScrollFinished();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // TimelineTutorialInterface
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onFinish(TimelineState theSender, HashMap extras) {

        // The tutorial reports its end here.
        if (theSender.getType() == TimelineState.TimeLineStateEnum.TIMELINESTATE_TUTORIAL) {
            this.timelineTutorial = null;

        }

    }

    @Override
    public boolean onFilterCheckAllClick() {
        // Flips the check-all state for the filter slider and returns it.
        filterCheckAll = !filterCheckAll;
        return filterCheckAll;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // TimelineBookListener
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPageAppear(@org.jetbrains.annotations.Nullable TimelineBookItem item, @NotNull CCIndexPath indexPath,
            @org.jetbrains.annotations.Nullable View pageView, boolean animated) {
        // A page became visible. It becomes the current page, its add-ons are fetched, live
        // streaming is requested and start binds it.
        Log.e("onPage=>", "appear");
        currentCamerasPageItemIndex = indexPath.getRow();

        if (item != null) {
            Log.e("onPage=>", "appear11");
            model.getUserSelectedAddonsForCamera(item.getCamera().cameraHash(), requireContext());
            callCameraStream(item.getCamera());
            start(item.getCamera(), (MediaPlaybackFrameLayout) pageView);
        }
    }

    @Override
    public void onPageDisappear(@Nullable TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View view) {

        Log.e("onPage=>","disApear");

        // Leaving a page stops video and shows its cached snapshot, or the starting spinner when
        // none is cached, then detaches its controls.
        if (!(timelineStateManager == null || bookItem == null )) {

            timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_STOP);
            if (view instanceof MediaPlaybackFrameLayout) {


                MediaPlaybackFrameLayout mpfl = (MediaPlaybackFrameLayout) view;

                String hash = bookItem.getCamera().cameraHash();
                Bitmap snapshot = bookItem.getCamera().cachedImageForQuality(CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION);

                timelineStateManager.setSnapshotBitmap(snapshot,mpfl.snapshotView(),hash);
                timelineStateManager.setSnapshotVisibility(snapshot != null,mpfl.snapshotView(),hash);
                timelineStateManager.setSpinnerText(Model.getInstance().getContext().getString(R.string.label_starting),mpfl.spinnerView().labelText,hash);
                timelineStateManager.setSpinnerVisibility(snapshot == null, mpfl.spinnerView(),hash);

                mpfl.removeControlListener(this);
                mpfl.removeScaleListener(this);
                mpfl.setMediaPlayerControl(null);

            }
        }
    }

    @Override
    public void onPageLoad(@Nullable TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View view, boolean loading) {

        Log.e("onPage=>","load");

        // Casting null is fine; the check below handles it.
        MediaPlaybackFrameLayout mpfl = (MediaPlaybackFrameLayout) view;
        if (mpfl == null || bookItem == null ) {
            return;
        }


        String hash = bookItem.getCamera().cameraHash();

        // A page that is not loading shows its cached snapshot or the spinner. A page still
        // loading gets back the widget state stored for its hash.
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


        onPageLoadFieldDecration(mpfl,bookItem.getCamera());

    }

    /**
     * Hides the mute icon and allows PTZ locking according to the current camera's settings.
     * Listeners, lock state, mute button and player UI are attached only when camera is the same
     * object as camera().
     */
    public void onPageLoadFieldDecration(MediaPlaybackFrameLayout mpfl,Camera camera){


        if (mpfl != null) {

            {
                if (mpfl.muteIcon() != null) {
                    mpfl.muteIcon().setVisibility(View.GONE);
                }


                Log.e("onPage=>", "onloadFile=>" + isRefreshing);

                // Reads camera(), not the camera argument, so camera() must be non-null.
                boolean canPTZ = camera().getCameraSettings().canPanTilt();
                Log.e("allowLockStatus=>", canPTZ+"");

                mpfl.setAllowLock(canPTZ);

                if (camera == camera()) {

                    mpfl.addControlListener(this);
                    mpfl.addScaleListener(this);
                    mpfl.setMediaPlayerControl(this);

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

    @Override
    public void onPagePause(@Nullable TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View page) {

        // A paused page pauses its immersive view, and the current camera's media is paused.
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

    @Override
    public void onPageResume(@Nullable TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View page) {

        // A resumed page resumes its immersive view. For the current camera the page is refreshed
        // and its media resumed.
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

    @Override
    public void onPageUnload(@NotNull TimelineBookItem bookItem, @NotNull CCIndexPath path, @Nullable View page) {

        // Drops the widget state stored for the unloaded page's camera.
        if(timelineStateManager != null) {
            timelineStateManager.clearWidget(bookItem.getCamera().cameraHash());
        }

    }

    // TimelineStateListener
    @Override
    public void onStart(TimelineState state, HashMap updateMap) {
        // Cases are positions in TimeLineStateEnum
        switch (state.getType().ordinal()) {
            // Handles state starts by enum position. Case 2 loads the media window, restarts the
            // one-minute latest-media timer and forces a carousel reload; on an MJPEG camera it
            // goes to live when allowed and then allows live following. Cases 5 and 4 fall through
            // to 3, which goes to live when allowed. Case 6 shows the error, 13 starts the
            // tutorial, and 8 and 11 handle video start and video playing.
            case 2: {
                loadMissingMediaIfNecessary();

                loadLatestMediaHandler.removeCallbacks(loadLatestMediaRunnable);
                loadLatestMediaHandler.postDelayed(loadLatestMediaRunnable, 60 * 1000);

                callEventCaurousel(true);

                CameraSettings cameraSettings = camera().getCameraSettings();
                if (cameraSettings != null) {
                    if (cameraSettings.isMjpegCamera()) {

                        Log.e("ResumeData=>","enter5=>"+mAllowUpdateTimeline);

                        if(mAllowUpdateTimeline){
                            onCameraLoadStartForLive();
                        }
                        // Set for MJPEG cameras whether or not the move to live above ran.
                        mAllowUpdateTimeline = true;
                    }
                }


                break;
            }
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
                // Error state: CAMERA_NOT_FOUND on a WEBCAM gets its own message, and other
                // results show their label.
                ResponseCode result = (ResponseCode) updateMap.get("Result");
                if (result != null) {
                    if (result == ResponseCode.CAMERA_NOT_FOUND && camera() != null && "WEBCAM".equals(camera().getCameraSettings().getType())) {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.WEBCAM_CAMERA_NOT_FOUND), Toast.LENGTH_SHORT).show();


                    } else {
                        Toast.makeText(getActivity(), result.getLabel(getActivity()), Toast.LENGTH_LONG).show();

                    }

                }
                break;
            case 13:
                timelineTutorial = new TimelineTutorial(this, (TimelineState_Tutorial) state);
                timelineTutorial.start();
                break;
            case 8:
                Log.d("TimelineState", "TIMELINESTATE_VIDEO_START");
                Log.e("videoPlaying11=>","status");


                // Recorded video start: the labels show the current date and the more-options menu
                // is enabled. Save is offered only for an item without storage (cloud).
                if (timelineStateManager != null && timelineStateManager.isLive() == false) {
                    updateDateTimeLabels(timelineStateManager.currentDate);
                    TimelineActivity activity = (TimelineActivity) getActivity();
                    if (activity != null) {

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

                // Playing: the live timer restarts. For recorded video the play button shows
                // pause_icon, and later taps only toggle it.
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
                // Playing may have moved the timeline, so the window is loaded again.
                loadMissingMediaIfNecessary();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop(TimelineState state, HashMap updateMap) {
        // Only the tutorial's stop is handled.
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

        // Resumed state: keeps the live timer through stop(), allows live following and restarts
        // the timer.
        Log.e("onResumeData=>","enteonResumeDatar1");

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
        // The play date is saved as text and read back in onCreateView. Both values are written
        // only while the timeline view exists.
        super.onSaveInstanceState(savedInstanceState);
        if (timelineView != null) {
            savedInstanceState.putString("lastMediaPlayBack", "" + timelineView.lastMediaPlayDate);
            savedInstanceState.putBoolean("mLockStatus", playbackView() != null && playbackView().returnIsLocked());
        }

    }

    @Override
    public void onSendPTZResponse(ResponseCode responseCode, Enums.PTZDirection direction, String cameraHash) {
        // A PTZ command finished, so its control is reset.
        if (playbackView() != null) {
            playbackView().resetPTZControlForDirection(direction);
        }
    }

    @Override
    public void onSetPTZHomeResponse(ResponseCode responseCode, String cameraHash) {
        if (playbackView() != null) {
            playbackView().resetPTZControlForSetHome();
        }
        // BAD_REQUEST shows an alert, and any other failure shows a toast.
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
        // Listeners are added on start; release removes them.
        addListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs after write permission and starts either the cloud AI image download or the clip
     * download. Times go to the model in seconds. Example: 1,000,000 to 1,030,000 ms become 1000
     * to 1030.
     */
    public void onSubMitCallback() {
        if (cloudAiImageDownload) {
            showProgress(true, getString(R.string.please_wait));
            mediaModel.downloadCloudImageAi(camera().getCameraSettings().getHash(), cloudAiEventItem,
                    cloudAiStatusGlobal);
            // Resets the choice, so the next submission downloads a clip.
            cloudAiImageDownload = false;
        } else {
            showProgress(true, getString(R.string.api_request_message));
            Log.e("diffTime1=>", downloadStartTime + "=>" + downloadEndTime + "=>"
                    + (downloadStartTime / 1000L - downloadEndTime / 1000L));
            mediaModel.downLoadMediaTask(downloadStartTime / 1000L, downloadEndTime / 1000L,
                    camera().getCameraSettings().getHash(), new MediaModel.DownloadCallback() {
                @Override
                public void onSuccessFail(String message) {
                    TimelineFragment.onMediaDownloadFinished(TimelineFragment.this, false, message);
                }
            });
        }
    }

    public void onSubmitClick() {
        TimelineActivity activity = (TimelineActivity) getActivity();
        if (activity != null) {
            // exportCurrentMedia calls the same check with false.
            activity.checkMediaWritePermissions(true);
        }
    }

    @Override
    public void onTextureViewSizeUpdated(float width, float height, float scaleX, float scaleY, float videoAspectRatio) {
        if (timelineStateManager != null && timelineStateManager.player != null) {
            timelineStateManager.player.onTextureViewSizeUpdated(width, height, scaleX);
        }
    }

    @Override
    public void onVideoUrlRetrieved(final String mediaId, final String url, String signature, String messageDigest, Boolean cameraPaused, ResponseCode responseCode) {
    }

    @Override
    public void onVideoUrlRetrieved(final String mediaId, final String url, ResponseCode responseCode) {
        // A failed URL request shows its label and stops.
        if (responseCode != ResponseCode.SUCCESS) {
            Toast.makeText(getActivity(), responseCode.getLabel(getActivity()), Toast.LENGTH_LONG).show();
            return;
        }

        // If the current video hasn't changed since download has started
        if (timelineStateManager.sharedObject.currentMedia != null &&
                timelineStateManager.sharedObject.currentMedia.item.mediaId.equals(mediaId) &&
                timelineStateManager.sharedObject.currentMedia.item.mediaType == true) {
            // Downloads only when the same video (mediaType true) is still current, since the
            // answer can arrive after playback has moved on.
            timelineStateManager.downloadFromUrl(url, timelineStateManager.sharedObject.currentMedia.item.name);
        }

    }

    @Override
    public void pause() {

        // Requires timelineStateManager to be non-null.
        if (timelineStateManager.player != null) {
            timelineStateManager.player.pause();
        }

    }

    /**
     * Stops timers, then picks and plays the next (pr false) or previous (pr true) item. On cloud
     * storage it follows events. With nothing playing, a TRIGGERED camera jumps to the next event
     * from the last play date and other cameras take the recording closest to the current date.
     * While playing, autoplay continues past the current clip's length, and otherwise the next
     * event is sought. On NAS or SD it walks items, with em forcing plain item order. When nothing
     * is found, the current media is dropped and the timeline redrawn.
     */
    @Override
    public void playRecordedMedia(boolean pr, boolean em) {
        stop();
        if (camera() != null && storageLocation == null) {
            MediaItemForPlayback nextMediaItem = null;
            if (timelineStateManager != null) {
                if (timelineStateManager.sharedObject.currentMedia == null) {
                    // in triggered record mode playback starts from the next event after the last played date
                    try {
                        if (camera().getCameraSettings() != null) {
                            // liveStatusEnabled is reused here as the TRIGGERED flag; a failure
                            // leaves it false.
                            liveStatusEnabled = camera().getCameraSettings().currentRecordMode().equalsIgnoreCase("TRIGGERED");
                        }
                    } catch (Exception e) {
                        liveStatusEnabled = false;
                    }
                    Log.e("eventPlayed=>", "enter=>" + timelineView.lastMediaPlayDate + "" + camera().getCameraSettings().currentRecordMode() + "");
                    // 0 means unset, so the search starts from the selected date.
                    if (timelineView.lastMediaPlayDate == 0) {
                        setLastPlayDate(this.timelineStateManager.selectedDate.getTime());
                    }
                    if (timelineView.lastMediaPlayDate > 0 && liveStatusEnabled) {
                        liveStatusEnabled = false;
                        long closestEventTime = getNextEvenVideoTime(pr, timelineView.lastMediaPlayDate);
                        Log.e("eventPlayed=>", "enter1");
                        // A result equal to the last play date means no further event was found.
                        // This returns without clearing currentMedia or redrawing, unlike the
                        // null-item branch below.
                        if (closestEventTime == timelineView.lastMediaPlayDate)
                            return;
                        TimelineView.autoPlayMediaStatus = true;
                        this.timelineStateManager.appendVideoDuration = closestEventTime;
                        WeakReference<Long> getValue = new WeakReference<Long>(closestEventTime);
                        timelineView.setlastMediaPlayDate(getValue.get());
                        updateCurrentDate(this.timelineStateManager.appendVideoDuration);
                        // With pr true, the closest-item search runs with scanForward true.
                        nextMediaItem = previousMedia(pr, new Date(closestEventTime));
                    } else {
                        Log.e("eventPlayed=>", "enter2");
                        // Not TRIGGERED: the recording closest to the current date is played.
                        nextMediaItem = returnMediaCameraMode(nextMediaItem, pr);
                    }
                } else {
                    Log.e("eventPlayed=>", "enter3");
                    if (TimelineView.autoPlayMediaStatus) {
                        Log.e("eventPlayed=>", "enter4");
                        // Autoplay continues the timeline past the clip just played. Example:
                        // 1,000,000 + 30,000 gives 1,030,000, and the same item replays from
                        // offset 0.
                        this.timelineStateManager.appendVideoDuration = timelineView.lastMediaPlayDate + TimelineView.currentPlayingVideoDuration;
                        WeakReference<Long> getValue = new WeakReference<Long>(this.timelineStateManager.appendVideoDuration);
                        timelineView.setlastMediaPlayDate(getValue.get());
                        nextMediaItem = new MediaItemForPlayback(this.timelineStateManager.sharedObject.currentMedia.item, 0);
                        updateCurrentDate(this.timelineStateManager.selectedDate.getTime());
                    } else {
                        long closestEventTime = getNextEvenVideoTime(pr, timelineView.lastMediaPlayDate);
                        Log.e("eventPlayed=>", "enter5");
                        Log.e("eventPlaying=>", "autoplaystatusfalse=>" + closestEventTime + "=>" + timelineView.lastMediaPlayDate);
                        // No other event, so the video stops.
                        if (closestEventTime == timelineView.lastMediaPlayDate) {
                            timelineStateManager.stopVideo();
                            return;
                        }
                        TimelineView.autoPlayMediaStatus = true;
                        this.timelineStateManager.appendVideoDuration = closestEventTime;
                        WeakReference<Long> getValue = new WeakReference<Long>(closestEventTime);
                        timelineView.setlastMediaPlayDate(getValue.get());
                        nextMediaItem = new MediaItemForPlayback(this.timelineStateManager.sharedObject.currentMedia.item, 0);
                        updateCurrentDate(this.timelineStateManager.appendVideoDuration);
                    }
                }
            }
            if (nextMediaItem != null) {
                // Tells the model the camera and start time of what is about to play.
                mediaModel.selectedCmaeaHash = camera().cameraHash();
                mediaModel.slectedEventStratTime = this.timelineStateManager.selectedDate.getTime();
                // Resets seek tracking and play state before handing over, so getCurrentPosition
                // starts fresh.
                clearPlayerVariable();
                clearPlayPauseStatus();
                resetScrollState();
                playRecordedMedia(nextMediaItem);
            } else {

                if (this.timelineStateManager != null && this.timelineStateManager.sharedObject != null) {
                    this.timelineStateManager.sharedObject.currentMedia = null;
                }
                TimelineActivity activity = (TimelineActivity) getActivity();
                if (activity != null) {
                    activity.enableMoreOptionsMenuItem(false, false);
                }

                if (this.timelineView == null)
                    return;
                this.timelineView.redraw();
            }

        } else {
            MediaItemForPlayback nextMediaItem = null;

            if (this.timelineStateManager != null) {
                if (this.timelineStateManager.sharedObject.currentMedia == null) {
                    // Nothing playing on NAS or SD: take the closest item in the chosen direction,
                    // else in the other.
                    nextMediaItem = closestMediaItemToCurrentDate(pr);
                    if (nextMediaItem == null)
                        nextMediaItem = closestMediaItemToCurrentDate(!pr);
                } else if (!em) {
                    // Events are preferred unless em is set, with plain item order as the
                    // fallback.
                    nextMediaItem = getNextMediaEventItem(pr);
                    if (nextMediaItem == null)
                        nextMediaItem = getNextMediaItem(pr);
                } else {
                    nextMediaItem = getNextMediaItem(pr);
                }
            }

            if (nextMediaItem != null) {
                clearPlayPauseStatus();
                resetScrollState();
                playRecordedMedia(nextMediaItem);
            } else {
                if (this.timelineStateManager != null && this.timelineStateManager.sharedObject != null) {
                    this.timelineStateManager.sharedObject.currentMedia = null;
                }
                TimelineActivity activity = (TimelineActivity) getActivity();
                if (activity != null) {
                    activity.enableMoreOptionsMenuItem(false, false);
                }

                if (this.timelineView == null)
                    return;
                this.timelineView.redraw();
            }
        }
    }

    /**
     * Timeline position for a player offset: lastMediaPlayDate plus date. A restored play date is
     * applied once first. Example: 1,000,000 plus 12,000 moves the timeline to 1,012,000.
     */
    public void playScrubberWithVideo(long date) {
        if (lastMediaPlayBackTime > 0) {
            timelineView.setlastMediaPlayDate(lastMediaPlayBackTime);
            lastMediaPlayBackTime = 0;
        }
        date = timelineView.lastMediaPlayDate + date;
        updateCurrentDate(date);

    }

    /**
     * Playback view of the current page. Lookup errors are printed and give null.
     */
    public MediaPlaybackFrameLayout playbackView() {
        MediaPlaybackFrameLayout view = null;
        try {
            if (this.timelineBook != null)
                view = this.timelineBook.playbackViewWithCameraHash(TimelineFragment.currentCameraHash);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public boolean ptzMove(Enums.PTZDirection direction) {
        // false without a current camera.
        return (camera() != null && cameraModel.ptzCamera(camera().getCameraSettings().getHash(), direction));
    }

    @Override
    public boolean ptzSetHome() {
        return (camera() != null && cameraModel.setPTZHome(camera().getCameraSettings().getHash()));
    }

    /**
     * Teardown used by onDestroy: stop timers, hide controls, drop listeners, clear page widgets,
     * clean the shared player object, then stop and drop the state manager. Later calls find the
     * manager null.
     */
    public void release() {
        this.stop();
        if (playbackView() != null) {
            playbackView().hidePlaybackControls();
        }
        this.removeListeners();
        if (this.timelineStateManager != null) {
            this.timelineStateManager.clearAllWidgets();
            if (this.timelineStateManager.sharedObject != null) {
                this.timelineStateManager.sharedObject.cleanup();
            }
            this.timelineStateManager.stop();
            this.timelineStateManager = null;
        }
    }

    /**
     * Closest item to the current date in direction next, else in the other direction. On success
     * the last play date and the timeline move to the selected date, the found item becomes
     * current with its offset, and a copy starting at 0 is returned. The argument's value is
     * replaced.
     */
    public MediaItemForPlayback returnMediaCameraMode(MediaItemForPlayback currentItemForPlayback, boolean next) {
        String record_mode = (String) camera().getCameraSettings().getAttributes().get("record_mode");
        currentItemForPlayback = closestMediaItemToCurrentDate(next);

        if (currentItemForPlayback == null)
            currentItemForPlayback = closestMediaItemToCurrentDate(!next);

        if (currentItemForPlayback != null) {
            this.timelineStateManager.appendVideoDuration = this.timelineStateManager.selectedDate.getTime();
            WeakReference<Long> getValue = new WeakReference<Long>(this.timelineStateManager.selectedDate.getTime());
            timelineView.setlastMediaPlayDate(getValue.get());
            this.timelineStateManager.sharedObject.currentMedia = currentItemForPlayback;
            currentItemForPlayback = new MediaItemForPlayback(currentItemForPlayback.item, 0);
            updateCurrentDate(this.timelineStateManager.appendVideoDuration);
        }

        return currentItemForPlayback;
    }

    /**
     * Hands the playing item to the activity and asks for write permission; nothing happens
     * without a playing item.
     */
    public void exportCurrentMedia() {
        if (this.timelineStateManager.sharedObject.currentMedia != null) {
            TimelineActivity activity = (TimelineActivity) getActivity();
            if(activity!= null){
                activity.setMediaItem(timelineStateManager.sharedObject.currentMedia);
                activity.checkMediaWritePermissions(false);
            }
        }
    }

    /**
     * Seek to desired seek position within video
     *
     * @param time to seek to
     */
    @Override
    public void seekTo(long time) {
        // Only recorded video is seeked; live streams and images are left alone.
        if (this.timelineStateManager != null) {
            if (this.timelineStateManager.player != null) {
                if (this.timelineStateManager.player.isVideo() && !this.timelineStateManager.player.isLive()) {
                    this.timelineStateManager.player.seekTo(time);
                }
            }
        }
    }

    @Override
    public void start() {
        // Requires timelineStateManager to be non-null.
        if (this.timelineStateManager.player != null) {
            this.timelineStateManager.player.start();
        }
    }

    @Override
    public void stop() {
        stopBandwidthCheck();
        // The timer survives while updateFromSetting is true. The reset inside only runs when it
        // is already false.
        if (liveIncrementTimer != null && !updateFromSetting) {
            Log.e("onResumeData=>", "enter8");
            updateFromSetting = false;
            liveIncrementTimer.cancel();
            liveIncrementTimer = null;
        }
        // Two-way audio is turned off each time playback stops.
        updateTwoWayAudioButton(false);
    }

    @Override
    public void stopBandwidthCheck() {
        // Cancels the bandwidth timer, then hides the banner.
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        showLowBandwidthBanner = false;
        toggleLowBandwidthBanner();
    }

    public void refreshCamerasPage() {
        // Rebuilds the pager at the remembered page.
        onCamerasPageSwitch(currentCamerasPageItemIndex);
    }

    public void setLastPlayDate(long date) {
        // Sets the timeline view's last play date.
        WeakReference<Long> getValue = new WeakReference<Long>(date);
        timelineView.setlastMediaPlayDate(getValue.get());
    }

    @Override
    public FFmpegMediaPlayer.FFmpegMediaPlayerSharedObject sharedObject() {
        return this.timelineStateManager != null ? this.timelineStateManager.sharedObject : null;
    }

    @Override
    public void toggleFullScreen() {
        setFullScreen(!isFullScreen());
    }

    @Override
    public long timelineViewCurrentDateTimestamp(TimelineView v) {
        // Needs a current date; 0 without a state manager.
        return this.timelineStateManager != null ? this.timelineStateManager.currentDate.getTime() : 0;
    }

    @Override
    public TimelineEventArray timelineViewEventsForCameraHash(TimelineView v, String hash) {
        // Event and media lookups give an empty array when the model has none, and null only
        // without a media model.
        TimelineEventArray t = null;

        if (mediaModel != null) {
            t = mediaModel.timelineEventsForCameraHash(hash);

            if (t == null) {
                t = new TimelineEventArray();
            }
        }
        return t;
    }

    @Override
    public ArrayList<CCRange> timelineViewLoadedDateRanges(TimelineView v) {

        // Loaded ranges, or an empty list without a media model.
        return mediaModel != null ? mediaModel.loadedMediaRanges() : new ArrayList<CCRange>();
    }

    @Override
    public TimelineArray timelineViewMediaForCameraHash(TimelineView v, String hash) {
        TimelineArray t = null;

        if (mediaModel != null) {
            t = mediaModel.timelineForCameraHash(hash);

            if (t == null) {
                t = new TimelineArray();
            }
        }

        return t;
    }

    @Override
    public MediaItem timelineViewMediaPlaying(TimelineView v) {
        // Requires timelineStateManager to be non-null.
        return (this.timelineStateManager.sharedObject != null && this.timelineStateManager.sharedObject.currentMedia != null) ? this.timelineStateManager.sharedObject.currentMedia.item : null;
    }

    @Override
    public long timelineViewMediaPlayingTimestamp(TimelineView v) {
        // Cloud reports the playing offset. NAS and SD report 0, because playRecordedMedia already
        // moved lastMediaPlayDate by that offset.
        return storageLocation == null ? (this.timelineStateManager.sharedObject != null && this.timelineStateManager.sharedObject.currentMedia != null) ? this.timelineStateManager.sharedObject.currentMedia.offset : 0 : 0;
    }

    @Override
    public int timelineViewScaleInMinutes(TimelineView v) {
        // The timeline draws scaleInMins minutes across its width.
        return scaleInMins;
    }

    /**
     * Enables or disables every playback control at once. When enabling, isEventType shows the
     * download control; disabling also hides the event list and the empty text. All control views
     * must be bound.
     */
    public void setMediaControlButtonStatus(boolean status, boolean isEventType) {


        Log.d("TimelineFragment", "setMediaControlButtonStatus:   " + status);
        if (status) {
            liveButton2.setClickable(true);
            openDateSelectorButton.setClickable(true);
            liveButton.setClickable(true);
            filterPanelView.setClickable(true);
            playButton.setClickable(true);
            filterButton.setEnabled(true);
            filterButton.setClickable(true);
            newLiveButtonLayout.setClickable(true);

            timelineToggleSpinner.setEnabled(true);
            timelineToggleSpinner.setClickable(true);

            if (isEventType)
                controlsView.setVisibility(View.VISIBLE);
            else
                controlsView.setVisibility(View.GONE);
            eventRecyclerView.setVisibility(View.VISIBLE);


        } else {
            openDateSelectorButton.setClickable(false);
            liveButton2.setClickable(false);
            liveButton.setClickable(false);
            filterPanelView.setClickable(false);
            playButton.setClickable(false);
            filterButton.setClickable(false);
            filterButton.setEnabled(false);
            timelineToggleSpinner.setEnabled(false);
            timelineToggleSpinner.setClickable(false);
            controlsView.setVisibility(View.GONE);
            eventRecyclerView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Popup over an event offering three choices: download the clip, download the cloud AI image,
     * or close. The clip runs from the event start to 30 seconds after its end; for example, an
     * end of 1,060,000 gives 1,090,000. The image choice keeps the event, so onSubMitCallback can
     * finish the download once permission arrives.
     */
    public void showPopupWindow(EventItem eventItem, View containerView, CloudAiStatus status) {

        // inflate a layout
        Context context = containerView.getContext();
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.event_popup, null);
        // create the popup window
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        popupWindow.showAtLocation(containerView, Gravity.BOTTOM, 0, eventRecyclerView.getHeight() * 2);
        // show the popup window
        popupWindow.showAsDropDown(containerView);

        TextView okay = customView.findViewById(R.id.cancelText);
        TextView downloadEvent = customView.findViewById(R.id.downloadEvent);
        TextView downloadEventImage = customView.findViewById(R.id.downloadEventImage);

        downloadEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cloudAiImageDownload = false;

                updateCurrentDate(eventItem.date.getTime());

                downloadStartTime = eventItem.date.getTime();
                downloadEndTime = eventItem.end.getTime() + 30000;
                TimelineFragment.this.getContext().setTheme(R.style.AppTheme);
                updateCurrentDate(eventItem.date.getTime());
                TimelineFragment.this.startEventDownload();

                popupWindow.dismiss();
            }
        });

        downloadEventImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudAiImageDownload = true;
                cloudAiEventItem = eventItem;
                cloudAiStatusGlobal = status;
                TimelineActivity timelineActivity = (TimelineActivity) getActivity();
                // The image download starts now only if askForPermission returns true; otherwise
                // the pending fields above wait for onSubMitCallback.
                boolean showCloudAiAlertView = timelineActivity.askForPermission();
                if (showCloudAiAlertView) {
                    showProgress(true, TimelineFragment.this.getString(R.string.please_wait));
                    mediaModel.downloadCloudImageAi(camera().getCameraSettings().getHash(), eventItem, status);
                }
                popupWindow.dismiss();
            }
        });

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Any touch on the popup's content closes it.
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }

    /**
     * Posted to the playback view, which is looked up again when the runnable runs.
     */
    @Override
    public void toggleLowBandwidthBanner() {
        if (playbackView() != null) {
            playbackView().post(new Runnable() {
                @Override
                public void run() {
                    if (TimelineFragment.this.playbackView() != null) {
                        TimelineFragment.this.playbackView().toggleLowBandwidthBanner(TimelineFragment.this.showLowBandwidthBanner);
                    }
                }
            });
        }
    }

    /**
     * Downloads the playing item. An image comes from its image URL. A video comes straight from
     * its edge storage download URL when that is ready; otherwise a video URL is requested, and
     * onVideoUrlRetrieved downloads from it. Requires a playing item.
     */
    public void downloadCurrentMedia() {

        this.timelineStateManager.isDownloadingEdgeStorageMedia = true;
        TimelineStateManager timelineStateManager = this.timelineStateManager;
        MediaItemForPlayback mediaItemForPlayback = timelineStateManager.sharedObject.currentMedia;
        if (!mediaItemForPlayback.item.mediaType) {
            timelineStateManager.downloadFromUrl(timelineStateManager.sharedObject.currentMedia.item.imageUrl(), this.timelineStateManager.sharedObject.currentMedia.item.name);
        } else if (mediaItemForPlayback.item.mediaType) {
            MediaItemForPlayback mediaItemForPlayback2 = timelineStateManager.sharedObject.currentMedia;
            // Edge storage videos are downloaded directly once ready, others need a video URL first
            if (mediaItemForPlayback2.item.storage == null || mediaItemForPlayback2.item.edgeStorageDownloadUrl == null || !mediaItemForPlayback2.item.edgeStorageMediaReady) {
                MediaModel mediaModel = this.mediaModel;
                MediaItemForPlayback mediaItemForPlayback3 = timelineStateManager.sharedObject.currentMedia;
                mediaModel.getVideoUrl(mediaItemForPlayback3.item, mediaItemForPlayback3.offset, camera());
            } else {
                TimelineStateManager timelineStateManager2 = this.timelineStateManager;
                timelineStateManager2.downloadFromUrl(timelineStateManager2.sharedObject.currentMedia.item.edgeStorageDownloadUrl, this.timelineStateManager.sharedObject.currentMedia.item.mediaId);
            }
        }
    }

    public void updateTimeLineFunction() {
        updateTimelineText(camera());
    }

    /**
     * Shows the timeline, or a message instead of it. For limited users, no playback right
     * disables all controls and the timeline; with playback, the download right decides autoplay
     * and the download control. When the timeline is off, the message is picked from the retention
     * value (in seconds, compared with 14400000), cloud support and camera status. An exception is
     * printed and ends the update.
     */
    public void updateTimelineText(Camera camera) {
        try {
            String userType = this.userModel.getUser().getUserPermissionResponse().getType();
            if (userType == null){
                userType="";
            }
            Log.e("userTypeName=>",userType);

            if (this.timelineText != null) {
                boolean timelineEnabled = timelineEnabled(camera);
                UserPermissionResponse temp = userModel.getUser().getUserPermissionResponse();
                if (userType.equalsIgnoreCase("limited")){
                    if (!temp.getPlayback()) {
                        autoPlayEnabled = false;
                        timelineEnabled = false;
                        setMediaControlButtonStatus(false,false);
                    } else {
                        if (temp.getDownload()) {
                            autoPlayEnabled = true;
                            setMediaControlButtonStatus(true,true);
                        }
                        else{
                            autoPlayEnabled = false;
                            setMediaControlButtonStatus(true, false);
                        }
                    }
                }
                if (timelineEnabled) {
                    if (this.timelineView != null) {
                        this.timelineView.setVisibility(View.VISIBLE);

                    }
                    if (this.currentTimeParentLayout != null) {
                        this.currentTimeParentLayout.setVisibility(View.VISIBLE);
                    }
                    if (this.timelineText != null) {
                        this.timelineText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (this.timelineView != null) {
                        this.timelineView.setVisibility(View.INVISIBLE);
                    }
                    if (this.currentTimeParentLayout != null) {
                        this.currentTimeParentLayout.setVisibility(View.INVISIBLE);
                    }
                    if (this.timelineText != null) {
                        String recordMode = "";
                        if (camera() != null) {
                            recordMode = (String) camera().getCameraSettings().getAttributes().get("record_mode");
                        }
                        boolean hasCloudSupport = this.userModel.getUser().isSupported("");
                        String cameraStatus = "";
                        if (camera() != null) {
                            cameraStatus = (String) camera().getCameraSettings().getAttributes().get("camera_status");
                        }
                        // Retention is read in milliseconds and divided by 1000.
                        long mediaRetention = this.userModel.getUser().getMediaRetention() / 1000L;
                        if (mediaRetention==14400000L){
                            this.timelineText.setText(R.string.timeline_screen_timeline_text_no_cloud_retention_none);
                        } else if (!hasCloudSupport && mediaRetention!=14400000L && cameraStatus.equalsIgnoreCase("disabled")) {
                            this.timelineText.setText(R.string.timeline_screen_timeline_text_no_cloud);
                        } else if (hasCloudSupport && mediaRetention!=14400000L && cameraStatus.equalsIgnoreCase("disabled")){
                            this.timelineText.setText(R.string.timeline_screen_timeline_text_no_cloud);
                        }
                        else if (userType.equalsIgnoreCase("limited") && !temp.getPlayback()){
                            this.timelineText.setText(R.string.timeline_screen_timeline_text_no_cloud);
                        }
                        this.timelineText.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch(Exception e){
            System.out.println(e);
        }
    }

    /**
     * Lets the user pick cloud, NAS or SD; the NAS and SD buttons appear only when the camera
     * lists them. Each choice empties the saved events, switches filtering (on for cloud only),
     * sets the static storageLocation, drops the playing item, clears the media model, shows the
     * loading overlay and reloads media for the timeline. The current choice is shown in bold.
     */
    public void showStorageLocationDialog() {
        AlertDialog.Builder storageLocationDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(R.string.label_alert_show_storage_location).setMessage(R.string.label_alert_show_storage_location_message).setNegativeButton(R.string.Storage_Location_cloud, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TimelineFragment.storageLocation != null) {
                    if (TimelineFragment.storageLocation.equals("nas") || TimelineFragment.storageLocation.equals("sd")) {
                        // The carousel is emptied only when leaving NAS or SD.
                        if (TimelineFragment.this.eventAdapter != null) {
                            TimelineFragment.this.eventAdapter.notifyAdapter(new ArrayList<>());
                        }
                    }
                }
                CommonMethods.clearSavedEventList();
                TimelineFragment.callSetFilterEnabled(TimelineFragment.this, true);
                TimelineFragment.storageLocation = null;
                TimelineFragment.this.timelineStateManager.sharedObject.currentMedia = null;
                TimelineFragment.this.model.getMediaModel().clear();
                TimelineFragment.callToggleTimelineLoadingOverlay(TimelineFragment.this, true);
                TimelineFragment.this.timelineView.redraw();
                TimelineFragment.callLoadMissingMediaIfNecessary(TimelineFragment.this);
                TimelineFragment.this.updateTimelineText(TimelineFragment.callCamera(TimelineFragment.this));
            }
        });
        if (camera().getCameraSettings().edgeStorageCapabilities.nasListSupported) {
            storageLocationDialogBuilder.setNeutralButton(R.string.Storage_Location_nas, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Emptied only when switching here from another location.
                    if (TimelineFragment.storageLocation == null || !TimelineFragment.storageLocation.equals("nas")) {
                        if (TimelineFragment.this.eventAdapter != null) {
                            TimelineFragment.this.eventAdapter.notifyAdapter(new ArrayList<>());
                        }
                    }
                    CommonMethods.clearSavedEventList();
                    TimelineFragment.callSetFilterEnabled(TimelineFragment.this,false);
                    TimelineFragment.storageLocation = "nas";
                    TimelineFragment.this.timelineStateManager.sharedObject.currentMedia = null;
                    TimelineFragment.this.model.getMediaModel().clear();
                    TimelineFragment.callToggleTimelineLoadingOverlay(TimelineFragment.this, true);
                    TimelineFragment.this.drawTimeLine();
                    TimelineFragment.callLoadMissingMediaIfNecessary(TimelineFragment.this);
                    TimelineFragment.this.updateTimelineText(TimelineFragment.callCamera(TimelineFragment.this));
                }
            });
        }
        if (camera().getCameraSettings().edgeStorageCapabilities.sdListSupported) {
            storageLocationDialogBuilder.setPositiveButton(R.string.Storage_Location_sd, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (TimelineFragment.storageLocation == null || !TimelineFragment.storageLocation.equals("sd")) {
                        if (TimelineFragment.this.eventAdapter != null) {
                            TimelineFragment.this.eventAdapter.notifyAdapter(new ArrayList<>());
                        }
                    }
                    CommonMethods.clearSavedEventList();
                    TimelineFragment.callSetFilterEnabled(TimelineFragment.this,false);
                    TimelineFragment.storageLocation = "sd";
                    TimelineFragment.this.timelineStateManager.sharedObject.currentMedia = null;
                    TimelineFragment.this.model.getMediaModel().clear();
                    TimelineFragment.callToggleTimelineLoadingOverlay(TimelineFragment.this, true);
                    TimelineFragment.this.drawTimeLine();
                    TimelineFragment.callLoadMissingMediaIfNecessary(TimelineFragment.this);
                    TimelineFragment.this.updateTimelineText(TimelineFragment.callCamera(TimelineFragment.this));
                }
            });
        }
        final AlertDialog storageDialog = storageLocationDialogBuilder.create();
        // Show the button of the current storage location in bold
        storageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (TimelineFragment.storageLocation == null) {
                    // The negative, neutral and positive buttons match cloud, NAS and SD. Any other
                    // location value leaves every button plain.
                    storageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                } else if (TimelineFragment.storageLocation.equals("nas")) {
                    storageDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTypeface(null, Typeface.BOLD);
                } else if (TimelineFragment.storageLocation.equals("sd")) {
                    storageDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);
                }
            }
        });
        storageDialog.show();
    }

    /**
     * Switches between full screen and the regular layout. Full screen collapses the top, bottom
     * and logo layouts and the controls container to height 0, blocks their focus and hides the
     * play button. Regular restores wrapped heights, a 550 px controls container and a 24 dp top
     * margin. The mode is stored after the layout change, and live playback's controls show again
     * once laid out. Does nothing without a state manager.
     */
    public void setFullScreen(boolean fullScreen) {
        if (this.timelineStateManager == null){
            return;
        }
        updateTimelineText(camera());
        if (this.timelineStateManager != null) {
            Log.e("fullScreen=>", fullScreen+"");
            if (fullScreen) {
                MediaItemForPlayback currentMedia = this.timelineStateManager.sharedObject.currentMedia;
                // While playing, the labels show the start of the playing item.
                Date playDate = isPlaying() && currentMedia != null ? currentMedia.item.date : this.timelineStateManager.currentDate;
                updateDateTimeLabels(playDate);
                if (this.openDateSelectorButton != null) {
                    this.openDateSelectorButton.setVisibility(View.GONE);
                }

                if (this.currentTimeTextView != null && this.timelineCurrentTimeLayout != null) {
                    if (this.currentTimeParentLayout != null) {
                        RelativeLayout.LayoutParams currentTimeParentLayoutParams = (RelativeLayout.LayoutParams) this.currentTimeParentLayout.getLayoutParams();

                        currentTimeParentLayoutParams.setMargins(0, 0, 0, 0);
                        this.currentTimeParentLayout.setLayoutParams(currentTimeParentLayoutParams);
                    }

                    if (this.timelineCurrentTimeLayout != null) {
                        this.timelineCurrentTimeLayout.setVisibility(View.INVISIBLE);
                    }

                    if (this.timelineContainerLayout != null) {
                        RelativeLayout.LayoutParams timelineContainerLayoutParams = (RelativeLayout.LayoutParams) this.timelineContainerLayout.getLayoutParams();
                        this.timelineContainerLayout.getLayoutParams().height = 0;
                        this.timelineContainerLayout.requestLayout();
                    }

                    if (this.currentTimeTextView != null) {
                        this.currentTimeTextView.setVisibility(View.VISIBLE);
                        this.currentTimeTextView.setTextColor(CCColor.getColor(getActivity(), R.color.main_app_text_color));
                    }
                }
            } else {
                updateDateTimeLabels(this.timelineStateManager.currentDate);
                if (this.openDateSelectorButton != null) {
                    this.openDateSelectorButton.setVisibility(View.VISIBLE);
                }
                if (this.currentTimeTextView != null && this.timelineCurrentTimeLayout != null) {
                    // Example: at a density of 2.0 the top margin is 48 px.
                    float density = getResources().getDisplayMetrics().density;
                    int horizontalPadding = (int) (24 * density);

                    int contentBoxMargin = 0;

                    if (this.currentTimeParentLayout != null) {
                        RelativeLayout.LayoutParams currentTimeParentLayoutParams = (RelativeLayout.LayoutParams) this.currentTimeParentLayout.getLayoutParams();

                        currentTimeParentLayoutParams.setMargins(contentBoxMargin, horizontalPadding, contentBoxMargin, contentBoxMargin);
                        this.currentTimeParentLayout.setLayoutParams(currentTimeParentLayoutParams);
                    }
                    if (this.timelineContainerLayout != null) {
                        this.timelineContainerLayout.getLayoutParams().height = 550;
                        this.timelineContainerLayout.requestLayout();
                    }

                    this.timelineCurrentTimeLayout.setVisibility(View.VISIBLE);
                    this.currentTimeTextView.setTextColor(Color.WHITE);
                }
            }
        }
        if (playbackView() != null) {
            playbackView().hidePlaybackControls();
        }
        RelativeLayout.LayoutParams timelineContainerParams = null;
        if (this.timelineTopLayout != null) {
            timelineContainerParams = (RelativeLayout.LayoutParams) this.timelineTopLayout.getLayoutParams();
        }
        RelativeLayout.LayoutParams controlMediaParams = null;
        if (this.timelineBottomLayout != null) {
            controlMediaParams = (RelativeLayout.LayoutParams) this.timelineBottomLayout.getLayoutParams();
        }
        RelativeLayout.LayoutParams currentVideoSamplingParams = null;
        if (this.imageLogoLayout != null) {
            currentVideoSamplingParams = (RelativeLayout.LayoutParams) this.imageLogoLayout.getLayoutParams();
        }

        if (fullScreen) {
            if (timelineContainerParams != null) {
                timelineContainerParams.height = 0;
                this.timelineTopLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                this.timelineTopLayout.setLayoutParams(timelineContainerParams);
            }
            if (controlMediaParams != null) {
                controlMediaParams.height = 0;
                this.timelineBottomLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                this.timelineBottomLayout.setLayoutParams(controlMediaParams);
            }
            if (currentVideoSamplingParams != null) {
                currentVideoSamplingParams.height = 0;
                this.imageLogoLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                this.imageLogoLayout.setLayoutParams(currentVideoSamplingParams);
            }
            if (this.playButton != null) {
                this.playButton.setVisibility(View.GONE);
            }
        } else {
            if (timelineContainerParams != null) {
                timelineContainerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.timelineTopLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                this.timelineTopLayout.setLayoutParams(timelineContainerParams);
            }
            if (controlMediaParams != null) {
                controlMediaParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.timelineBottomLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                this.timelineBottomLayout.setLayoutParams(controlMediaParams);
            }
            if (currentVideoSamplingParams != null) {
                currentVideoSamplingParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                this.imageLogoLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                this.imageLogoLayout.setLayoutParams(currentVideoSamplingParams);
            }
            if (this.playButton != null) {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        this.mMediaPlaybackViewType = fullScreen ? MediaPlaybackViewType.FULLSCREEN : MediaPlaybackViewType.REGULAR;
        if (playbackView() != null) {
            playbackView().requestLayout();
            playbackView().post(new Runnable() {
                @Override
                public void run() {
                    MediaPlaybackFrameLayout playbackFrameLayout;
                    // Runs after layout; the controls show only for live video that is playing.
                    if (TimelineFragment.this.timelineStateManager != null && TimelineFragment.this.timelineStateManager.player != null && TimelineFragment.this.isPlaying() && TimelineFragment.this.timelineStateManager.isLive() && (playbackFrameLayout = TimelineFragment.this.playbackView()) != null) {
                        playbackFrameLayout.showPlaybackControls();
                    }
                }
            });
        }
    }

    /**
     * Flips the play button between its two looks. "playing" becomes "pause" with ic_new_pause,
     * "pause" becomes "playing" with pause_icon, and the playback layout follows; an empty state
     * only resets the icon to ic_new_pause. A non-empty state needs a current playback view.
     */
    public void resetScrollState() {
        Log.e("playPauseStr=>", this.playbackState);
        MediaPlaybackFrameLayout mediaPlaybackFrameLayout = playbackView();
        ImageView playPauseBtn = (ImageView) playButton;
        if (playbackState.equalsIgnoreCase("playing")) {
            playPauseBtn.setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.ic_new_pause));
            mediaPlaybackFrameLayout.updateTimeLinePlayPause();
            playbackState = "pause";
        } else if (playbackState.equalsIgnoreCase("pause")) {
            playPauseBtn.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.pause_icon));
            mediaPlaybackFrameLayout.updateTimeLinePlayPause();
            playbackState = "playing";
        } else if (getActivity() != null) {
            playPauseBtn.setImageDrawable(requireActivity().getResources().getDrawable(R.drawable.ic_new_pause));
        }

    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Members the pieces call that no piece defined
    // /////////////////////////////////////////////////////////////////////////////////

    /**
     * Moves the timeline to the given time: it becomes both the current and the selected date, so
     * play, download and the event carousel all start from where the timeline stands. The date
     * label shows while scrolling; handleScrollFinished hides it again.
     */
    private void updateCurrentDate(long date) {
        if (timelineStateManager == null) {
            return;
        }
        // Separate Date objects, so a later change to one does not move the other.
        timelineStateManager.currentDate = new Date(date);
        timelineStateManager.selectedDate = new Date(date);
        updateDateTimeLabels(timelineStateManager.currentDate);
        if (mIsScrolling && currentDateTextView != null) {
            currentDateTextView.setVisibility(View.VISIBLE);
        }
        if (timelineView != null) {
            timelineView.redraw();
        }
    }

    /**
     * Writes the date and time labels. A null date, or a missing view or formatter, is skipped.
     */
    private void updateDateTimeLabels(Date date) {
        if (date == null) {
            return;
        }
        if (currentDateTextView != null && dateFormatter != null) {
            currentDateTextView.setText(dateFormatter.format(date));
        }
        if (currentTimeTextView != null && timeFormatter != null) {
            currentTimeTextView.setText(timeFormatter.format(date));
        }
    }

    /**
     * Cancelling ends the animator, so onAnimationEnd still finishes the scroll.
     */
    private void stopFling() {
        if (mFlingAnimator != null) {
            FlingAnimator flingAnimator = mFlingAnimator;
            // Cleared before cancel, so the handleScrollFinished reached through onAnimationEnd
            // finds no fling and closes the scroll.
            mFlingAnimator = null;
            flingAnimator.cancel();
        }
    }

    /**
     * Position is an index into the period spinner; the choice is kept in the defaults under
     * "period_selection", which onCreateView reads back.
     */
    private void togglePeriodSelection(int position) {
        int[] periodValues = getResources().getIntArray(R.array.timeline_period_selector_values_mins);
        // Positions outside the array are ignored. Example: position 2 selects the third value.
        if (position < 0 || position >= periodValues.length) {
            return;
        }
        mPeriodIndex = position;
        scaleInMins = periodValues[position];
        CCUserDefaults.INSTANCE.setObjectForKey(getResources().getString(R.string.shared_preference_key), "period_selection", position);
        if (timelineView != null) {
            timelineView.redraw();
        }
        loadMissingMediaIfNecessary();
    }

    private void toggleTimelineLoadingOverlay(boolean show) {
        // Overlay and spinner get the same visibility.
        int visibility = show ? View.VISIBLE : View.GONE;
        if (timelineLoadingOverlayView != null) {
            timelineLoadingOverlayView.setVisibility(visibility);
        }
        if (timelineLoadingOverlaySpinner != null) {
            timelineLoadingOverlaySpinner.setVisibility(visibility);
        }
    }

    /**
     * The timeline is off for a disabled camera and, for cloud playback, for an account without
     * cloud retention (updateTimelineText then says why). Edge storage keeps its own recordings.
     */
    private boolean timelineEnabled(Camera camera) {
        if (camera == null || camera.getCameraSettings() == null) {
            return false;
        }
        String cameraStatus = (String) camera.getCameraSettings().getAttributes().get("camera_status");
        if (cameraStatus != null && cameraStatus.equalsIgnoreCase("disabled")) {
            return false;
        }
        if (storageLocation != null) {
            return true;
        }
        // Without a user model or a user, the timeline stays off.
        return userModel != null && userModel.getUser() != null && userModel.getUser().getMediaRetention() / 1000L != 14400000L;
    }

    private void showProgress(boolean show, String message) {
        // The message is passed when hiding too.
        if (show) {
            showRefreshSpinner(message, null);
        } else {
            hideRefreshSpinner(message, null);
        }
    }

    /**
     * Start and end of the clip to download; the end starts 30 seconds after the start. Tapping a
     * time opens its picker (TimelineFragmentStartTimeClickListener for the start,
     * TimelineFragmentEndTimeClickListener for the end).
     */
    private void showDownloadMediaDialog() {
        TimelineActivity activity = (TimelineActivity) getActivity();
        if (activity == null || timelineStateManager == null || timeFormatter == null) {
            // When the dialog cannot be shown, live following is restored.
            mAllowUpdateTimeline = true;
            return;
        }
        Date date = timelineStateManager.selectedDate;
        downloadStartTime = date.getTime();
        // Example: a selected time of 10:00:00 gives an end of 10:00:30.
        downloadEndTime = downloadStartTime + 1000 * 30;

        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout dialogLayout = new LinearLayout(activity);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setPadding(padding, padding / 2, padding, 0);

        TextView startLabel = new TextView(activity);
        startLabel.setText("Start time");
        TextView timeView = new TextView(activity);
        timeView.setText(timeFormatter.format(date));
        timeView.setTextSize(20);
        TextView endLabel = new TextView(activity);
        endLabel.setText("End time");
        TextView endTimeView = new TextView(activity);
        endTimeView.setText(timeFormatter.format(new Date(downloadEndTime)));
        endTimeView.setTextSize(20);
        dialogLayout.addView(startLabel);
        dialogLayout.addView(timeView);
        dialogLayout.addView(endLabel);
        dialogLayout.addView(endTimeView);

        timeView.setOnClickListener(new TimelineFragmentStartTimeClickListener(this, Calendar.getInstance(), date, activity, endTimeView, timeView));
        endTimeView.setOnClickListener(new TimelineFragmentEndTimeClickListener(this, Calendar.getInstance(), activity, date, endTimeView));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Download");
        builder.setView(dialogLayout);
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Download asks for write permissions; the download itself follows in
                // onSubMitCallback.
                onSubmitClick();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Closing without a download lets the timeline follow the clock again.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mAllowUpdateTimeline = true;
            }
        });
        builder.create().show();
    }

    /**
     * The event popup's download: the range is already set, so it only waits for the permission.
     */
    private void startEventDownload() {
        TimelineActivity activity = (TimelineActivity) getActivity();
        // onSubMitCallback runs here only when askForPermission returns true.
        if (activity != null && activity.askForPermission()) {
            onSubMitCallback();
        }
    }

    /**
     * The message says whether the clip is downloading or could not be found.
     */
    public static void onMediaDownloadFinished(TimelineFragment fragment, boolean success, String message) {
        fragment.showProgress(false, message);
        fragment.mAllowUpdateTimeline = true;
        if (message != null && fragment.getActivity() != null) {
            // Success only changes the toast length; the callers in this file pass false, which
            // gives a long toast. A null message shows nothing.
            Toast.makeText(fragment.getActivity(), message, success ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays the event the timeline was just moved to, as a tap on it does.
     */
    private static void showSelectedEvent(TimelineFragment fragment) {
        if (fragment.timelineStateManager == null || fragment.timelineView == null) {
            return;
        }
        // The current date was just moved to the event, so playback begins there.
        fragment.timelineView.setlastMediaPlayDate(fragment.timelineStateManager.currentDate.getTime());
        TimelineView.autoPlayMediaStatus = false;
        callClearPlayerVariable(fragment);
        callPlayButtonClicked(fragment);
    }

    /**
     * One tick a second (TimelineFragmentLiveIncrementTask); each tick moves a live timeline to
     * now, and every 60th lets the events update.
     */
    private void startTimer() {
        if (liveIncrementTimer != null) {
            liveIncrementTimer.cancel();
        }
        liveIncrementTimer = new Timer();
        // The first tick comes one second after scheduling; the task gets the fragment and a weak
        // reference to it.
        liveIncrementTimer.schedule(new TimelineFragmentLiveIncrementTask(this, new CCWeakReference<TimelineFragment>(this)), 1000, 1000);
    }

    /**
     * A paused state resumes; a paused live view goes back through camera start.
     */
    private void startMediaFromResume() {
        if (timelineStateManager != null) {
            timelineStateManager.resume();
        }
    }

    /**
     * Live view pauses (and restarts on resume); recorded playback stops.
     */
    private void stopMediaFromPause() {
        if (timelineStateManager != null) {
            // Pausing goes through the state manager.
            timelineStateManager.pause();
        }
    }

    /**
     * From the host's window focus: media starts when the window gets the focus back and stops
     * when it loses it, unless the period list or the calendar took it
     * (TimelineFragmentWindowFocusCallback).
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        CCUtils.INSTANCE.runOnUIThread(new TimelineFragmentWindowFocusCallback(this, hasFocus));
    }

    /**
     * Asks before the playing recording is deleted (TimelineFragmentMediaDeleteConfirmResult
     * deletes on confirm).
     */
    public void showDeleteMediaDialog() {
        CCFragmentActivity activity = (CCFragmentActivity) getActivity();
        // Offered only while an item is playing.
        if (activity != null && timelineStateManager != null && timelineStateManager.sharedObject.currentMedia != null) {
            activity.showDecisionAlert(getString(R.string.label_alert_confirm_media_delete_title),
                    getString(R.string.label_alert_confirm_media_delete_message), new TimelineFragmentMediaDeleteConfirmResult(this));
        }
    }

    /**
     * The live button: recorded playback ends and the live view starts at the current time.
     */
    private void toggleLiveStatus() {
        if (timelineStateManager == null) {
            return;
        }
        if (timelineStateManager.sharedObject != null) {
            timelineStateManager.sharedObject.currentMedia = null;
        }
        TimelineView.autoPlayMediaStatus = false;
        if (timelineView != null) {
            timelineView.setlastMediaPlayDate(0L);
        }
        clearPlayerVariable();
        clearPlayPauseStatus();
        // resetScrollState runs after clearPlayPauseStatus, so it only resets the icon.
        resetScrollState();
        forceStopLiveView = false;
        mAllowUpdateTimeline = true;
        updateCurrentDate(new Date().getTime());
        TimelineActivity activity = (TimelineActivity) getActivity();
        if (activity != null) {
            activity.enableMoreOptionsMenuItem(false, false);
        }
        HashMap<String, Object> dict = new HashMap<String, Object>();
        dict.put("isLive", true);
        // The live state is entered last, after the timeline has moved to now.
        timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_VIDEO_START, dict);
    }

    /**
     * The talk button is usable only for a camera with two-way audio; turning it off stops the
     * pulse around it.
     */
    private void updateTwoWayAudioButton(boolean enabled) {
        Camera camera = camera();
        // Usable only when enabled and the camera supports two-way audio; stop() passes false.
        boolean usable = enabled && camera != null && camera.getCameraSettings() != null && camera.getCameraSettings().supportsTwoWayAudio();
        if (timeline_two_way_audio != null) {
            timeline_two_way_audio.setEnabled(usable);
            timeline_two_way_audio.setAlpha(usable ? 1.0f : 0.5f);
        }
        if (!usable && pulse_layout != null) {
            pulse_layout.stop();
        }
    }

    private CCDialogSpinner spinnerView() {
        // Both return null before the pager adapter exists.
        return timelineBook != null ? timelineBook.spinnerViewWithCameraHash(currentCameraHash) : null;
    }

    private ImageView snapshotView() {
        return timelineBook != null ? timelineBook.snapshotViewWithCameraHash(currentCameraHash) : null;
    }

    /**
     * The page that appeared becomes the current camera: its hash drives camera() and
     * playbackView(), its filters are built (cloud AI ones once their colours are known), the page
     * is bound here, and the state machine begins (the tutorial on first use, then the live
     * camera).
     */
    private void start(Camera camera, MediaPlaybackFrameLayout playbackLayout) {
        if (camera == null) {
            return;
        }
        // The hash is static, so camera(), playbackView() and every instance follow this page.
        currentCameraHash = camera.cameraHash();
        this.camera = camera;
        TimelineActivity.camera = camera;
        // The filter colours load in the background; each answer rebuilds its filter items.
        EdgeAnalyticManager.getInstance().getHardwareFilterColor(requireContext(), this);
        EdgeAnalyticManager.getInstance().getCloudFilterColor(requireContext(), this);
        createFilterForHardware(camera);
        if (CommonMethods.cloudAiFilterOptions != null) {
            createFilterForCloudAi(camera);
        }
        // Filtering is on only for cloud storage.
        setFilterEnabled(storageLocation == null);
        refreshUI(camera, playbackLayout);
        if (timelineStateManager != null) {
            // The state machine begins at TIMELINESTATE_START.
            timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_START);
        }
    }

    /**
     * Hardware and cloud AI analytics of the event that the enabled filters match.
     */
    @Override
    public List<EdgeAnalyticManager.EdgeAnalytic> analyticsForEventItem(EventItem item) {
        List<EdgeAnalyticManager.EdgeAnalytic> analytics = item.analyticsForEventItem(filterItems);
        // The cloud analytics are appended to the list the item returned.
        analytics.addAll(item.cloudAnalyticForEventItem(cloudAiFilterItems));
        return analytics;
    }

    /**
     * Static pass-throughs like this one let anonymous listeners and helper classes reach private
     * members.
     */
    public static void scrollFinishedFor(TimelineFragment fragment) {
        fragment.handleScrollFinished();
    }

    public static Calendar callGetPreviousNextMonthCalendar(TimelineFragment fragment, int previousNextOption) {
        return fragment.getPreviousNextMonthCalendar(previousNextOption);
    }

    public static void callLoadMissingMediaIfNecessary(TimelineFragment fragment) {
        fragment.loadMissingMediaIfNecessary();
    }

    public static void callSetEventList(TimelineFragment fragment) {
        fragment.setEventList();
    }

    public static Camera callCamera(TimelineFragment fragment) {
        return fragment.camera();
    }

    public static void callDownloadLive(TimelineFragment fragment) {
        fragment.downloadButtonClick();
    }

    public static void callPlayPrevious(TimelineFragment fragment) {
        fragment.playPrevious();
    }

    public static void callPlayNext(TimelineFragment fragment) {
        fragment.playNext();
    }

    public static void callPlayNextWithSdNas(TimelineFragment fragment) {
        fragment.playNextWithSdNas();
    }

    public static void callSetFilterEnabled(TimelineFragment fragment, boolean enabled) {
        fragment.setFilterEnabled(enabled);
    }

    public static void callOnMediaDelete(TimelineFragment fragment) {
        fragment.onMediaDelete();
    }

    public static void callUpdateCurrentDate(TimelineFragment fragment, long date) {
        fragment.updateCurrentDate(date);
    }

    public static void callShowProgress(TimelineFragment fragment, boolean show, String message) {
        fragment.showProgress(show, message);
    }

    public static void callToggleTimelineLoadingOverlay(TimelineFragment fragment, boolean show) {
        fragment.toggleTimelineLoadingOverlay(show);
    }

    public static void callToggleLiveStatus(TimelineFragment fragment) {
        fragment.toggleLiveStatus();
    }

    public static void callStartMediaFromResume(TimelineFragment fragment) {
        fragment.startMediaFromResume();
    }
}
