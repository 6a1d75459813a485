// Stand-in for com.ikovac.timepickerwithseconds.MyTimePickerDialog (a time picker with seconds that no registry
// serves): a dialog that shows a TimePicker and, on OK, calls back with the hour, minute and second picked.
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyTimePickerDialog extends AlertDialog {
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    public MyTimePickerDialog(Context context, OnTimeSetListener callback, int hourOfDay, int minute, int seconds,
            boolean is24HourView) {
        super(context);
        TimePicker timePicker = new TimePicker(context, hourOfDay, minute, seconds, is24HourView);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (DialogInterface dialog, int which) -> {
            if (callback != null) {
                timePicker.clearFocus();
                callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                        timePicker.getCurrentSeconds());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface dialog, int which) -> {
        });
    }
}
