/*
 * Opens a time picker with seconds when clicked. The picker is preset to the fragment's download
 * start time plus thirty seconds, shown in the user's time zone. The chosen time goes to
 * TimelineFragmentEndTimeSetListener, which receives this object and can reach the shared
 * calendar, fragment and views through its public fields.
 */
package com.fenvotor.android.controller.activity.timeline;

import android.view.View;
import android.widget.TextView;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimelineFragmentEndTimeClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // 1000 * 30 is 30000 ms, so a start of 12:00:00 presets the picker to 12:00:30. The date
        // field is not used here.
        calendar.setTime(new Date(fragment.downloadStartTime  + 1000 * 30));
        TimeZone customTZ = TimeZone.getTimeZone(fragment.userModel.getUser().getTimezone());
        // Setting the zone after the instant keeps the moment unchanged, and only the hour, minute
        // and second read below move to the user's zone.
        calendar.setTimeZone(customTZ);
        new MyTimePickerDialog(activity, new TimelineFragmentEndTimeSetListener(this), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), false).show();
    }

    public final Calendar calendar;

    public final TimelineFragment fragment;

    public final TextView timeView;

    public final Date date;

    public final TimelineActivity activity;

    public TimelineFragmentEndTimeClickListener(TimelineFragment fragment, Calendar calendar, TimelineActivity activity, Date date, TextView timeView  ) {
        this.fragment = fragment;
        this.calendar = calendar;
        this.activity = activity;
        this.date = date;
        this.timeView = timeView;
    }

}
