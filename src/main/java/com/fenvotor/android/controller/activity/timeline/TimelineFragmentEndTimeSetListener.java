/*
 * Handles the end time chosen in the dialog that TimelineFragmentEndTimeClickListener opens,
 * reaching that listener's calendar, fragment, views and date through the one stored reference.
 * The picked hour, minute and second are written into the calendar the two share, and the
 * resulting instant is compared with the fragment's downloadStartTime. A valid end updates the
 * shown end time and fragment.downloadEndTime; any other pick only shows a toast.
 */
package com.fenvotor.android.controller.activity.timeline;

import android.util.Log;
import android.widget.Toast;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;
import com.ikovac.timepickerwithseconds.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class TimelineFragmentEndTimeSetListener implements MyTimePickerDialog.OnTimeSetListener {
    public final TimelineFragmentEndTimeClickListener clickListener;

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds) {
        // Only time-of-day fields change, so the day and zone set on click stay. With start
        // 23:58:00, picking 00:05:00 gives 00:05 on that same day, which is before the start and
        // is rejected rather than moved to the next day.
        clickListener.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        clickListener.calendar.set(GregorianCalendar.MINUTE, minute);
        clickListener.calendar.set(GregorianCalendar.SECOND, seconds);
        Date selectedDate = clickListener.calendar.getTime();
        TimelineFragment fragment = clickListener.fragment;

        // The end must be strictly after the start; an equal time counts as an invalid range.
        if (selectedDate.getTime() > fragment.downloadStartTime) {
            long diff = selectedDate.getTime() - fragment.downloadStartTime;
            // toMinutes truncates, so 600500 ms gives 10 minutes; the millisecond check below is
            // what rejects it.
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
            // seconds1 is used only in the log lines.
            int seconds1 = (int) ((diff / 60000) % 60);
            Log.e("invalidTimeRange2=>",selectedDate.getTime()/1000 + "=>" + clickListener.date.getTime()/1000+ "=>"+ seconds1+ "=>" + fragment.downloadStartTime/1000 + "=>" + minutes + "=>" + diff);
            // Caps the download at 10 minutes (600000 ms). With start 10:00:00, 10:10:00 is
            // accepted and 10:10:01 is rejected.
            if (minutes > 10 || (diff >  1000*60*10)) {
                Log.e("invalidTimeRange1=>",selectedDate.getTime()/1000 + "=>" + clickListener.date.getTime()/1000+ "=>"+ seconds1+ "=>" + fragment.downloadStartTime/1000);
                // On rejection, downloadEndTime and the shown end time are left unchanged.
                Toast.makeText(clickListener.activity, "Maximum download is 10 mins", Toast.LENGTH_SHORT).show();
            } else {
                // The text is set before downloadEndTime, using the fragment's formatter so it
                // matches the start view.
                clickListener.timeView.setText(fragment.timeFormatter.format(selectedDate));
                fragment.downloadEndTime = selectedDate.getTime();

            }

        } else {
            // This diff is measured from the listener's date field rather than downloadStartTime,
            // and it is only logged.
            long diff = selectedDate.getTime() - clickListener.date.getTime();
            int seconds1 = (int) ((diff / 60000) % 60);
            Log.e("invalidTimeRange=>",selectedDate.getTime()/1000 + "=>" + clickListener.date.getTime()/1000+ "=>"+ seconds1+ "=>" + fragment.downloadStartTime/1000 + "=>" + diff);
            Toast.makeText(clickListener.activity, "Invalid time range", Toast.LENGTH_SHORT).show();
        }

    }

    public TimelineFragmentEndTimeSetListener(TimelineFragmentEndTimeClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
