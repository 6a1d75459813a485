package com.fenvotor.android.controller.activity.timeline;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvotor.android.adapter.timeline_screen.TimelineBookListener;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.controller.activity.adapter.EventAdapter;
import com.fenvotor.android.data.cloudaievent.CloudAiStatus;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.media.EventItem;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter;
import com.fenvotor.android.obfuscation.viewholders.EdgeAnalyticFilterItem;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.CCLog;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout;
import com.fenvotor.android.view.timeline.TimelineView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

public class TimelineFragment extends CCFragment implements PopupMenu.OnMenuItemClickListener, MediaModel.MediaModelListener, MediaModel.VideoDownloadListener, TimelineView.TimelineViewDelegate, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener, TimelineTutorial.TimelineTutorialInterface, MediaPlaybackFrameLayout.MediaPlaybackScaleListener, MediaPlaybackFrameLayout.MediaPlayerControl, CameraModel.CameraModelSendPTZListener, MediaPlaybackFrameLayout.MediaPlaybackControlListener, TimelineStateManager.TimelineStateListener, TimelineStateManager.OnCameraStartListener, EdgeAnalyticFilter.EdgeAnalyticFilterListener, TimelineBookListener, AdapterView.OnItemSelectedListener {
    public static String storageLocation;
    public final Calendar maxDateCalendar;
    public final Calendar minDateCalendar;
    public boolean forceStopLiveView = false;
    public TimelineStateManager timelineStateManager;
    public Model model;
    public CameraModel cameraModel;
    public MediaModel mediaModel;
    public UserModel userModel;
    public EventAdapter eventAdapter;
    public TimelineView timelineView = null;
    public View playButton = null;
    public String playbackState = "";
    public View filterButton;
    public boolean mAllowUpdateTimeline = true;
    public boolean filteringOn = false;
    public CalendarView timelineCalendarView = null;
    public TimePicker timePicker = null;

    public View view = null;
    public Timer liveIncrementTimer = null;
    public boolean mListenersAdded = false;
    public List<EdgeAnalyticFilterItem> cloudAiFilterItems = null;

    public RecyclerView eventRecyclerView = null;
    public TextView emptyTextView = null;
    public int pendingPeriodIndex;
    public boolean isRefreshing = false;
    public boolean hasPendingEvent = false;
    public boolean autoPlayEnabled = true;
    public int currentMonth = 0;
    public int currentYear = 0;

    // Earliest selectable date in the calendar, in milliseconds
    public long defaultMediaWindowMs = 18000L;

    /**
     * Timeline follows the clock only when a state manager exists, it is in live mode and updates
     * are allowed; any one false stops it.
     */
    private boolean shouldUpdateTimeline() {
        return timelineStateManager != null && timelineStateManager.isLive() && mAllowUpdateTimeline;
    }

    /**
     * Live and allowed moves the timeline to now; otherwise any running increment timer is
     * cancelled and dropped.
     */
    private void reloadTimelineCurrentTime() {
        if (shouldUpdateTimeline()) {
            updateCurrentDate(new Date().getTime());
        } else if (liveIncrementTimer != null) {
            Log.e("onResumeData=>", "enter10");
            liveIncrementTimer.cancel();
            // Nulled after cancel because a cancelled java.util.Timer cannot be scheduled again,
            // so a new one must be created.
            liveIncrementTimer = null;
        }
    }

    /**
     * Guarded by mListenersAdded so repeated calls are harmless; clearing the flag at the end lets
     * listeners be added again later.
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
                // Any pending video URL request is cancelled together with the listener removal.
                mediaModel.cancelVideoUrlTask();
                mediaModel.removeVideoDownloadListener(this);
            }
            mListenersAdded = false;
        }
    }

    private void setMute(boolean mute) {
        if (timelineStateManager != null) {
            timelineStateManager.setMute(mute);
        }

        Button icon = muteIcon();
        if (icon != null) {
            // The mute icon is shown only while muted.
            icon.setVisibility(mute ? View.VISIBLE : View.GONE);
        }
    }

    // Recolours the wheel and its text through the picker's private mSelectorWheelPaint field
    private void set_numberpicker_text_colour(NumberPicker number_picker){
        // The paint field is looked up and recoloured once per child; any child that is not an
        // EditText, or a platform without the field, throws and is only logged.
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
     * The hour, minute and AM/PM wheels are found by their names in the android package because
     * these ids are not public constants.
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

    @SuppressLint("InflateParams")
    private void showCalendarLayout() {
         // The host activity must be a TimelineActivity for this cast.
         Activity activity = (TimelineActivity) getActivity();
        if (activity == null) {
            return;
        }

         // The user's retention and the state manager's current date are read below, so the dialog
         // is not shown without them.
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
                // The calendar's layout varies, so each level is checked before the first TextView
                // found there is recoloured black.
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
            // The window is narrowed to the retention period only for cloud storage or an unset
            // location; otherwise defaultMediaWindowMs keeps its value, including any value set by
            // an earlier opening of this dialog.
            if (this.userModel.getUser().getMediaRetention() > 0) {
                if  (storageLocation == null || storageLocation.equals(getResources().getString(R.string.Storage_Location_cloud))) {
                    // With a 7 day retention of 604800000 ms, the earliest date becomes now minus
                    // 604800000.
                    defaultMediaWindowMs = new Date().getTime() - this.userModel.getUser().getMediaRetention();
                }
            }
            timelineCalendarView.setMinDate(defaultMediaWindowMs);
            minDateCalendar.setTimeInMillis(defaultMediaWindowMs);
            timelineCalendarView.setMaxDate(new Date().getTime());
            maxDateCalendar.setTimeInMillis(new Date().getTime());


            // The start date is clamped up to the minimum so the calendar never opens on a date
            // before the allowed window.
            if (defaultMediaWindowMs > timelineStateManager.currentDate.getTime()) {
                timelineCalendarView.setDate(defaultMediaWindowMs);
            } else {
                timelineCalendarView.setDate(timelineStateManager.currentDate.getTime());
            }

            timelineCalendarView.setSelectedDateVerticalBar(R.color.md_area_blue);
            timelineCalendarView.setSelectedWeekBackgroundColor(requireContext().getResources().getColor(R.color.whiteColor));

            cal1.setTimeInMillis(timelineCalendarView.getDate());
            cal1.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is 0-based, so January is stored here as 0.
            this.currentMonth = cal1.get(Calendar.MONTH);
            this.currentYear = cal1.get(Calendar.YEAR);

            timePicker = dialogLayout.findViewById(R.id.timeline_time_picker);
            ImageView prevMonth = dialogLayout.findViewById(R.id.imageViewPrevMonth);
            ImageView nextMonth = dialogLayout.findViewById(R.id.imageViewNextMonth);
            // An arrow starts hidden when the neighbouring month is at or past the bound it would
            // move towards.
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
                    // Moves only while the previous month is still after the minimum; otherwise
                    // the arrow is dimmed instead.
                    if (prevMonthCalendar.after(minDateCalendar)) {
                        if (currentMonth <= 1) {
                            currentMonth = 12;
                            currentYear = currentYear - 1;
                        } else {
                            currentMonth = currentMonth - 1;
                        }
                        timelineCalendarView.setDate(prevMonthCalendar.getTimeInMillis());
                    } else {
                        prevMonth.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.main_app_toggle_fa_icon_color_disabled), PorterDuff.Mode.SRC_IN);
                    }
                    // Stepping back always leaves a later month, so the forward arrow is shown and
                    // restored to full colour.
                    nextMonth.setVisibility(View.VISIBLE);
                    nextMonth.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.time_line_black_color), PorterDuff.Mode.SRC_IN);
                }
            });

            nextMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calendar nextMonthCalendar;
                    // The upper bound is refreshed to now on each click so it keeps up with the
                    // clock while the dialog stays open.
                    maxDateCalendar.setTimeInMillis(new Date().getTime());
                    nextMonthCalendar = callGetPreviousNextMonthCalendar(TimelineFragment.this, 1);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    Log.e("calendar=>",currentMonth+"=>"+sdf.format(nextMonthCalendar.getTime())+"=>"+sdf.format(maxDateCalendar.getTime())+"=>"+sdf.format(minDateCalendar.getTime())+"=>"+(nextMonthCalendar.getTimeInMillis()<=maxDateCalendar.getTimeInMillis())+"=>"+nextMonthCalendar.getTimeInMillis()+"=>"+maxDateCalendar.getTimeInMillis());
                    // The forward step is allowed only for a month that starts no later than now.
                    if (nextMonthCalendar.getTimeInMillis() <= new Date().getTime()) {
                        if (currentMonth > 11) {
                            currentMonth = 1;
                            currentYear = currentYear + 1;
                        } else {
                            currentMonth = currentMonth + 1;
                        }

                        Log.e("calendar1=>",timelineCalendarView.getMinDate()+"=>"+timelineCalendarView.getMaxDate()+"=>"+nextMonthCalendar.getTimeInMillis());
                        // Clamped to the calendar's maximum so setDate never goes past today.
                        if (nextMonthCalendar.getTimeInMillis() >= timelineCalendarView.getMaxDate()) {
                            timelineCalendarView.setDate(timelineCalendarView.getMaxDate());
                        } else {
                            timelineCalendarView.setDate(nextMonthCalendar.getTimeInMillis());
                        }

                    } else {
                        nextMonth.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.main_app_toggle_fa_icon_color_disabled), PorterDuff.Mode.SRC_IN);
                    }
                    // Stepping forward always leaves an earlier month, so the back arrow is shown
                    // and restored to full colour.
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
                    // pendingPeriodIndex holds the day of the month (1 to 31); currentMonth here
                    // is the 0-based Calendar month.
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
                    // Starts at now, takes the day from the calendar when present, then replaces
                    // only hour and minute from the picker; other fields come from the calendar's
                    // value.
                    Calendar newTime = Calendar.getInstance();
                    if (timelineCalendarView != null) {
                        newTime.setTimeInMillis(timelineCalendarView.getDate());
                    }
                    if (timePicker != null) {
                        newTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        newTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                    }
                    callUpdateCurrentDate(TimelineFragment.this, newTime.getTimeInMillis());
                    // The live view is held stopped after the jump so it does not pull the
                    // timeline back to now.
                    forceStopLiveView = true;
                    if (timelineView != null) {
                        timelineView.redraw();
                    }
                    callLoadMissingMediaIfNecessary(TimelineFragment.this);
                    ((ImageView) playButton).setImageDrawable(Objects.requireNonNull(getActivity()).getResources().getDrawable(R.drawable.ic_new_pause));
                    // The icon and state are set to playing because the jump starts playback from
                    // the chosen time.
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
     * The adapter is built over the same list that was just sorted, so the display order follows
     * sortEventWithDate.
     */
    private void setEventList(){
        mediaModel.eventImageLocalList = getEventByCameraHash();
        mediaModel.sortEventWithDate();
        eventAdapter = new EventAdapter(mediaModel.eventImageLocalList,  (item, showPopup, view) -> {
            // Taps that ask for a popup are handled only with auto-play on; events matching the
            // analytic filter get the popup, others jump to the event.
            if (showPopup) {
                if (autoPlayEnabled) {
                    if (mediaModel.getAnalyticFilter(item,cloudAiFilterItems)){
                        showPopupWindow(item, view, new CloudAiStatus() {
                            @Override
                            public void imageDownloadStatus(boolean status, String message, Uri uri) {
                                // The progress indicator is hidden before either outcome is shown.
                                callShowProgress(TimelineFragment.this,false,message);
                                if (status){
                                    CCOKDialog.show((CCFragmentActivity) TimelineFragment.this.getActivity(),  "File Saved", message, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            // Read permission is granted so the viewing app can
                                            // open the saved image's URI.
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
                    // In the popup path the selection is recorded after the jump or popup has been
                    // started.
                    timelineStateManager.selectedDate = item.date;
                }
            }else {
                // Selecting without a popup records the date, moves the timeline there and
                // restarts playback from that point.
                timelineStateManager.selectedDate = item.date;
                callUpdateCurrentDate(TimelineFragment.this, timelineStateManager.selectedDate.getTime());
                WeakReference<Long> beforeDate = new WeakReference<>(timelineStateManager.selectedDate.getTime());
                this.timelineView.setlastMediaPlayDate(beforeDate.get());
                // Auto-play is turned off before the player is cleared and play is pressed, so
                // this play comes from the selected event.
                TimelineView.autoPlayMediaStatus = false;
                clearPlayerVariableFor(TimelineFragment.this);
                playButtonClickedFor(TimelineFragment.this);
         }
        });

        // The list's size does not depend on its contents, so layout passes can skip measuring it
        // again.
        eventRecyclerView.setHasFixedSize(true);
        eventRecyclerView.setNestedScrollingEnabled(false);
        // A reversed horizontal layout puts the first item at the right edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL, true);
        eventRecyclerView.setLayoutManager(layoutManager);
        eventRecyclerView.setAdapter(eventAdapter);
    }

    
    private void setFilterEnabled(boolean enabled) {
        filteringOn = enabled;
        if (filterButton != null) {
            filterButton.setEnabled(filteringOn);
            // A disabled filter button is shown at half opacity.
            filterButton.setAlpha((filteringOn) ? 1.0f : 0.5f);
        }
    }
}
