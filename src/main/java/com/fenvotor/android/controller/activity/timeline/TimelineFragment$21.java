package com.fenvotor.android.controller.activity.timeline;

import android.view.View;
import android.widget.TextView;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimelineFragment$21 implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Resets the calendar to the original date on each click, so earlier picks do not carry
        // over.
        val$calendar.setTime(date);
        // An unknown timezone ID makes TimeZone.getTimeZone fall back to GMT.
        TimeZone customTZ = TimeZone.getTimeZone(fragment.userModel.getUser().getTimezone());
        // Set after setTime so the same instant is read back as hour, minute and second in the
        // user's zone.
        val$calendar.setTimeZone(customTZ);
        new MyTimePickerDialog(activity, new TimelineFragment$21$1(this), val$calendar.get(Calendar.HOUR_OF_DAY), val$calendar.get(Calendar.MINUTE), val$calendar.get(Calendar.SECOND), false).show();
    }

    public final Calendar val$calendar;
    public final TimelineFragment fragment;

    public TimelineFragment$21(TimelineFragment fragment, Calendar calendar, Date date, TimelineActivity activity, TextView endTimeView, TextView timeView ) {
        this.fragment = fragment;
        this.val$calendar = calendar;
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
