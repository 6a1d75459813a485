// Stand-in for com.ikovac.timepickerwithseconds.TimePicker (a time picker with seconds that no registry serves):
// three number wheels, hour (shown as 12 AM..11 PM unless 24-hour), minute and second.
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

public class TimePicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;

    public TimePicker(Context context, int hourOfDay, int minute, int seconds, boolean is24HourView) {
        super(context);
        setOrientation(HORIZONTAL);
        hourPicker = addPicker(context, 23, hourOfDay);
        minutePicker = addPicker(context, 59, minute);
        secondPicker = addPicker(context, 59, seconds);
        String[] hours = new String[24];
        for (int hour = 0; hour < 24; hour++) {
            hours[hour] = is24HourView ? String.format(Locale.US, "%02d", hour)
                    : (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? " AM" : " PM");
        }
        hourPicker.setDisplayedValues(hours);
        minutePicker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        secondPicker.setFormatter(value -> String.format(Locale.US, "%02d", value));
    }

    private NumberPicker addPicker(Context context, int maxValue, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    int getCurrentHour() {
        return hourPicker.getValue();
    }

    int getCurrentMinute() {
        return minutePicker.getValue();
    }

    int getCurrentSeconds() {
        return secondPicker.getValue();
    }
}
