/*
 * Opens a time picker with seconds, preset to the given date in the user's time zone. The picked
 * time is handled by TimelineFragmentStartTimeSetListener, which reads this object's calendar,
 * fragment and both text views to update the display and the fragment's download window.
 */
package com.fenvotor.android.controller.activity.timeline;

import android.view.View;
import android.widget.TextView;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimelineFragmentStartTimeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Resetting to the fixed date on every click means the picker reopens at that date's time,
        // not at the last pick. The set listener overwrites the calendar's time fields.
        calendar.setTime(date);
        TimeZone customTZ = TimeZone.getTimeZone(fragment.userModel.getUser().getTimezone());
        calendar.setTimeZone(customTZ);
        new MyTimePickerDialog(activity, new TimelineFragmentStartTimeSetListener(this), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), false).show();
    }

    public final Calendar calendar;
    public final TimelineFragment fragment;

    /**
     * The fields are public and final so that the set listener can read them after the picker
     * closes.
     */
    public TimelineFragmentStartTimeClickListener(TimelineFragment fragment, Calendar calendar, Date date, TimelineActivity activity, TextView endTimeView, TextView timeView ) {
        this.fragment = fragment;
        this.calendar = calendar;
        this.date = date;
        this.activity = activity;
        this.endTimeView = endTimeView;
        this.timeView = timeView;
    }

    public final TimelineActivity activity;
    public final Date date;

    public final TextView endTimeView;

    public final TextView timeView;

}
