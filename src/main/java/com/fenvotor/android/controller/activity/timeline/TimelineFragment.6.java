package com.fenvotor.android.controller.activity.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookItem;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookListener;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.adapter.EventAdapter;
import com.fenvotor.android.controller.activity.timeline.States.TimelineState;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.events.EventImageCallback;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.utilities.CCUserDefaults;
import com.fenvotor.android.utilities.CustomSpinner;
import com.fenvotor.android.utilities.FlingAnimator;
import com.fenvotor.android.view.CCPulseLayout;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.sliders.SliderManager;
import com.fenvotor.android.view.timeline.TimelineView;
import com.joanzapata.iconify.widget.IconButton;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Main timeline page where live media is shown and the media timeline is displayed to do playbacks / event plays
 */
public class TimelineFragment extends CCFragment implements PopupMenu.OnMenuItemClickListener  , MediaModel.MediaModelListener , MediaModel.VideoDownloadListener, TimelineView.TimelineViewDelegate , ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener , TimelineTutorial.TimelineTutorialInterface , MediaPlaybackFrameLayout.MediaPlaybackScaleListener, MediaPlaybackFrameLayout.MediaPlayerControl, CameraModel.CameraModelSendPTZListener, MediaPlaybackFrameLayout.MediaPlaybackControlListener, TimelineStateManager.TimelineStateListener ,TimelineStateManager.OnCameraStartListener, EdgeAnalyticFilter.EdgeAnalyticFilterListener , TimelineBookListener, AdapterView.OnItemSelectedListener {

    /**
     * Static, so one value is shared by every instance. When it is non-null, the previous and next
     * buttons use the SdNas variants, and the play button clears lastMediaPlayDate instead of
     * seeding it from the selected date.
     */
    public static String storageLocation;
    public Model model;
    public EventImageCallback eventImageCallback;
    public Camera camera;
    public View filterButton;
    public TimelineTutorial timelineTutorial;
    public String[] periodLabels;
    public FlingAnimator mFlingAnimator;
    public GestureDetectorCompat mGestureDetector;
    public View.OnTouchListener mGestureTouchListener;
    public EventAdapter eventAdapter;
    public LinearLayout newLiveButtonLayout;
    public CCPulseLayout pulse_layout;
    public TextView eventCountText;
    public LinearLayout timelineSeekContainer;
    public TimelineStateManager timelineStateManager;
    public CustomSpinner timelineToggleSpinner;
    public IconButton timeline_two_way_audio;
    public UserModel userModel;
    public CCViewPager viewPager;
    public RelativeLayout timelineContainerLayout;
    /**
     * Starts as NONE. isFullScreen is true only for FULLSCREEN.
     */
    public MediaPlaybackViewType mMediaPlaybackViewType = MediaPlaybackViewType.NONE;
    public boolean isRefreshing = false;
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
    public View openDateSelectorButton = null;
    public boolean mIsScrolling = false;
    public TimelineView timelineView = null;
    public TextView currentTimeTextView = null;
    public View playButton = null;
    public View liveButton = null;
    public View filterPanelView = null;
    public View liveButton2 = null;
    public View controlsView = null;
    public View view = null;
    public View timelineLoadingOverlayView = null;
    public ProgressBar timelineLoadingOverlaySpinner = null;
    public CCTextView timelineText = null;
    public int currentCamerasPageItemIndex = 0;
    public boolean filterCheckAll = true;
    public RecyclerView eventRecyclerView = null;
    public TextView emptyTextView = null;
    public long lastSeekTime = 0L;
    public long lastMediaPlayBackTime = 0L;
    public boolean hasPendingEvent = false;
    public String playbackState = "";
    public boolean liveStatusEnabled = false;
    public final GestureDetector.SimpleOnGestureListener mGestureListener;
    public float mFlingAnimationLastVel;

    public enum MediaPlaybackViewType {
        NONE,
        REGULAR,
        FULLSCREEN
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Cycle
    // /////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retained across configuration changes, so fields set here, including the state manager
        // and formatters, outlive the view. onCreateView repeats the call.
        setRetainInstance(true);

        initializeModels();
        initializeViewModelClass();
        mGestureDetector = new GestureDetectorCompat(getActivity(), mGestureListener);

        mGestureTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The gesture detector sees every event first. Only an ACTION_UP it did not
                // consume triggers the click and the scroll-finished callback.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                    if (mIsScrolling) {
                        TimelineFragment.scrollFinishedFor(TimelineFragment.this);
                    }
                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        };
        dateFormatter = new SimpleDateFormat(getResources().getString(R.string.DATE_FORMAT), Locale.getDefault());
        timeFormatter = new SimpleDateFormat(getResources().getString(R.string.TIME_FORMAT), Locale.getDefault());
        mPeriodIndex = getResources().getInteger(R.integer.timeline_period_selector_default_index);
        // The default index must be a valid position in the minutes array, or this read throws.
        scaleInMins = getResources().getIntArray(R.array.timeline_period_selector_values_mins)[mPeriodIndex];

        if (timelineStateManager != null) {
            // Example: a 15-minute period gives 15 * 30000 = 450000 ms, so the start moves back
            // 7.5 minutes. The long literal keeps the product out of int arithmetic. This step is
            // skipped when no state manager exists after the two initialize calls.
            timelineStateManager.currentDate = new Date();
            // shift back by half of the selected period
            timelineStateManager.currentDate.setTime(timelineStateManager.currentDate.getTime() - scaleInMins * 30000L);
        }

        // The parent onCreate runs only after the models, gesture handling and period defaults are
        // in place.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCameraStart() {
        // A started camera moves the state machine straight to the loading-success state.
        timelineStateManager.gotoState(TimelineState.TimeLineStateEnum.TIMELINESTATE_CAMERA_LOADING_SUCCESS);
    }

    @Override
    public void onDestroy() {
        // Playback resources are released before the parent's teardown runs.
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setRetainInstance(true);

        if (savedInstanceState != null){
            // The timestamp is stored as a string with "0" as the fallback. Text that is not
            // numeric makes parseLong throw.
            String savedValue =  savedInstanceState.getString("lastMediaPlayBack", "0");
            long l = Long.parseLong(savedValue);
            // The saved lock flag is restored into isRefreshing, not into a lock field.
            boolean l1 = savedInstanceState.getBoolean("mLockStatus");
            isRefreshing = l1;
            Log.e("savedValue=>", l+"=>"+l1);
            lastMediaPlayBackTime = l;
            WeakReference<Long> lastMediaPlayBack = new WeakReference<>(l);
            if (timelineView !=null) {
                timelineView.setlastMediaPlayDate(lastMediaPlayBack.get());
            }
        }

        view = inflater.inflate(R.layout.activity_timeline, container, false);

        // Spinner positions index this array, and those positions are passed to
        // togglePeriodSelection. The order has to line up with the period values it selects.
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


            // -1 means no saved choice, and the default index is used instead. The stored object
            // is cast to int, so it must be an Integer.
            int period_selection = (int) CCUserDefaults.INSTANCE.getObjectForKey(this.getContext().getResources().getString(R.string.shared_preference_key), "period_selection", -1);
            Log.d("PERIOD_SELECTION", String. valueOf(period_selection));
            if (timelineToggleSpinner != null) {
                timelineToggleSpinner.setSelection((period_selection == -1) ? mPeriodIndex : period_selection);
                // Only the default index is toggled here. A stored position reaches
                // togglePeriodSelection through onItemSelected when the spinner reports the
                // selection.
                togglePeriodSelection(mPeriodIndex);
            }


            getResources().getBoolean(R.bool.RESELLER_APP);

            timelineTopLayout = (RelativeLayout) view.findViewById(R.id.timeline_top_layout);
            timelineBottomLayout = (LinearLayout) view.findViewById(R.id.timeline_bottom_layout);
            imageLogoLayout = (RelativeLayout) view.findViewById(R.id.logo_image_layout);

            if (timelineTopLayout != null) {
                currentDateTextView = (TextView) view.findViewById(R.id.timeline_current_date_text_view);
                openDateSelectorButton = (View) view.findViewById(R.id.timeline_open_date_selector_button);

                if (openDateSelectorButton != null) {
                    // Free users get no date selector. The button is hidden at once and then
                    // detached from its parent on a later pass of the main looper.
                    if (! (userModel.getUser().isFreeUser())) {
                        openDateSelectorButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                showCalendarLayoutFor(TimelineFragment.this);
                            }

                        });
                    }else {
                        if (openDateSelectorButton != null) {
                            openDateSelectorButton.setVisibility(View.GONE);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the runnable runs later, and by then
                                    // the button may already be detached.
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
                    // The timeline receives the shared gesture listener so it can scroll and
                    // fling. The delegate is set before the first redraw.
                    timelineView.setOnTouchListener(mGestureTouchListener);
                    timelineView.setDelegate(this);
                    timelineView.redraw();
                    timelineView.setMediaColor(this.getMediaColorForStorageType());

                    timelineLoadingOverlayView = view.findViewById(R.id.timeline_loading_overlay_view);
                    timelineLoadingOverlaySpinner = (ProgressBar) view.findViewById(R.id.timeline_loading_overlay_spinner);
                    // The loading overlay starts hidden.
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

                            // While an event is pending, the play button only resets the scroll
                            // state and starts nothing.
                            if(!hasPendingEvent){
                                // With no storage location and a selected date, playback starts
                                // from that date with auto-play off and the player variables
                                // cleared. Otherwise lastMediaPlayDate is reset to 0.
                                if(storageLocation == null && timelineStateManager.selectedDate !=null) {
                                Log.e("play=>", "enter1=>");
                                WeakReference<Long> lastMediaPlayBack = new WeakReference<>(timelineStateManager.selectedDate.getTime());
                                timelineView.setlastMediaPlayDate(lastMediaPlayBack.get());
                                TimelineView.autoPlayMediaStatus = false;
                                TimelineFragment.clearPlayerVariableFor(TimelineFragment.this);
                                }else {
                                    Log.e("play=>", "enter2=>");
                                    timelineView.setlastMediaPlayDate(0L);
                                }

                                TimelineFragment.playButtonClickedFor(TimelineFragment.this);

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

                            liveStatusEnabled = true;

                            if (storageLocation != null) {
                                TimelineFragment.playPreviousWithSdNasFor(TimelineFragment.this);
                            }else {
                                // A lastMediaPlayDate of 0 means nothing has played yet, so
                                // "previous" counts back from the selected date.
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

                    // The next step goes through callPlayNext only when no storage location is set
                    // and something has already played. Every other case, including one with no
                    // playback yet, takes the SdNas path.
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

            // Unlike the buttons above, these two are not null-checked. The layout must contain
            // both ids.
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
            // Every selection toggles the period once.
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
        // Returns false, so the item is not consumed, unless a player exists and handles it.
        return (timelineStateManager != null && timelineStateManager.player != null && timelineStateManager.player.onOptionsItemSelected(item));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Popup menu
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Popup items are never consumed here.
        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // PTZ
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onLockChanged(boolean locked) {
        Log.e("lockStatus=>", "" + locked);
        Log.e("lockStatus1=>", "" + locked);

        if (viewPager != null) {
            // paging is only blocked while a pan/tilt camera is unlocked for PTZ control
            if (camera().getCameraSettings().canPanTilt()) {
                // Example: on a pan/tilt camera, locked gives false and paging is disabled.
                // Non-pan-tilt cameras always keep paging enabled.
                viewPager.setEnabled(!locked);
            } else {
                viewPager.setEnabled(true);
            }
        }

        if (timelineStateManager != null) {
            // The lock change is forwarded after the pager is updated, and only when a state
            // manager exists.
            timelineStateManager.onLockChanged(locked);
        }
    }

    @Override
    public boolean isPlaying() {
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
        // The animator animates a velocity value. Each frame scrolls by the change since the
        // previous frame. Example: 100 then 80 gives a delta of 20 and handleScroll(-20).
        // mFlingAnimationLastVel must hold the start value when the animation begins, or the first
        // frame jumps.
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
        // The reference is cleared before the finish handling. ValueAnimator also calls
        // onAnimationEnd after a cancel, so the finish handling still runs when a fling is
        // cancelled.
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

        // Only the tutorial state finishing drops the tutorial reference. Other states are
        // ignored.
        if (theSender.getType() == TimelineState.TimeLineStateEnum.TIMELINESTATE_TUTORIAL) {
            this.timelineTutorial = null;

        }

    }

    @Override
    public boolean onFilterCheckAllClick() {
        // Flips the flag and returns the new value. Because it starts as true, the first call
        // returns false.
        filterCheckAll = !filterCheckAll;
        return filterCheckAll;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // TimelineBookListener
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPageAppear(@org.jetbrains.annotations.Nullable TimelineBookItem item, @NotNull CCIndexPath indexPath,
            @org.jetbrains.annotations.Nullable View pageView, boolean animated) {
        Log.e("onPage=>", "appear");
        // The row is recorded even when item is null.
        currentCamerasPageItemIndex = indexPath.getRow();

        if (item != null) {
            Log.e("onPage=>", "appear11");
            // Add-ons are requested before the stream call and the start. pageView must be a
            // MediaPlaybackFrameLayout, or the cast throws.
            model.getUserSelectedAddonsForCamera(item.getCamera().cameraHash(), requireContext());
            callCameraStream(item.getCamera());
            start(item.getCamera(), (MediaPlaybackFrameLayout) pageView);
        }
    }
}
