/*
 * Applies a picked start time to the calendar shared with the click listener and derives an end
 * time thirty seconds later. It shows both times through the fragment's formatter and stores both
 * as the fragment's download start and end in milliseconds.
 */
package com.fenvotor.android.controller.activity.timeline;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimelineFragmentStartTimeSetListener implements MyTimePickerDialog.OnTimeSetListener  {
    public final TimelineFragmentStartTimeClickListener clickListener;

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
        // Only the hour, minute and second change, so the day comes from the date set on click.
        // They are read in the user's zone set there.
        clickListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        clickListener.calendar.set(GregorianCalendar.MINUTE, minute);
        clickListener.calendar.set(GregorianCalendar.SECOND, seconds);
        Date selectedDate = clickListener.calendar.getTime();
        // For example, a pick of 09:15:50 gives an end of 09:16:20.
        Date endDate = new Date(selectedDate.getTime()+30000);
        clickListener.endTimeView.setText(clickListener.fragment.timeFormatter.format(endDate));
        clickListener.timeView.setText(clickListener.fragment.timeFormatter.format(selectedDate));
        // Both bounds are stored together so that the download window is always 30000 ms long,
        // matching the end text shown above.
        clickListener.fragment.downloadStartTime = selectedDate.getTime();
        clickListener.fragment.downloadEndTime = clickListener.fragment.downloadStartTime + 1000 * 30;
    }

    public TimelineFragmentStartTimeSetListener(TimelineFragmentStartTimeClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
