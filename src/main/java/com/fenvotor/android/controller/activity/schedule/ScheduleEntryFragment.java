/*
 * Edits one ScheduleEntry. onCreate resolves the ScheduleProfile from the schedule-hash argument
 * and takes the entry at the given index, or a fresh entry when the index is out of range.
 * onCreateView builds day toggles, an all-day checkbox, hour and minute spinners and, in 12-hour
 * mode only, AM/PM switches. Each listener writes straight into the shared scheduleEntry field.
 * The host activity later calls onFinished, which stores the entry through editEntry or addEntry.
 * Hours are kept as 0–23: in 12-hour mode the spinner supplies the hour mod 12 and the switch adds
 * 12. Minutes are only 0 or 30.
 */
package com.fenvotor.android.controller.activity.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.schedule.ScheduleEntry;
import com.fenvotor.android.model.schedule.ScheduleModel;
import com.fenvotor.android.model.schedule.ScheduleProfile;

public class ScheduleEntryFragment extends Fragment {
    public static final String TAG = "MotionDetectionScheduleFragment";

    /**
     * These three fields are set in onCreate. profile stays null on an unknown hash, which makes
     * onFinished skip saving. scheduleEntry is the object every listener mutates.
     */
    public ScheduleModel scheduleModel = null;
    public ScheduleProfile profile = null;
    public ScheduleEntry scheduleEntry = null;
    public ArrayAdapter<String> startHourAdapter = null;
    public ArrayAdapter<String> startMinuteAdapter = null;
    public ArrayAdapter<String> endHourAdapter = null;
    public ArrayAdapter<String> endMinuteAdapter = null;
    public Spinner startAtHourSpinner = null;
    public Spinner startAtMinuteSpinner = null;
    public Spinner endAtHourSpinner = null;
    public Spinner endAtMinuteSpinner = null;
    public TextView startAtTimeSeparator = null;
    public TextView endAtTimeSeparator = null;
    public TextView startToEndSeparator = null;
    /**
     * Both switches are set to null after being removed from the layout in 24-hour mode, so every
     * user of them checks for null.
     */
    public Switch startAtAmPmSwitch = null;
    public Switch endAtAmPmSwitch = null;

    /**
     * This flag is true only when the model, the schedule model and the profile all resolved. When
     * it is false, onCreateView returns no view.
     */
    public boolean isCreated = false;

    /**
     * Each day button's tag holds its index, 0 for Sunday through 6 for Saturday, set in
     * onCreateView. toggleEffectiveDay returns the new state, which drives the button's selected
     * look.
     */
    public class DateSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Button toggle = (Button) view;
            Integer day = (Integer) toggle.getTag();
            boolean isOn = scheduleEntry.toggleEffectiveDay(day);
            toggle.setSelected(isOn);
        }
    }

    /**
     * field_id picks which end of the range, start or end, the switch adjusts.
     */
    public class AMPMChangedListener implements CompoundButton.OnCheckedChangeListener {
        public int field_id = -1;

        public AMPMChangedListener(int field_id) {
            this.field_id = field_id;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Checking the switch adds 12 only to an hour below 12, and unchecking subtracts 12
            // only from an hour above 11, so a repeated state cannot shift the hour twice.
            // Example: start hour 9, checked, becomes 21; unchecked again, it becomes 9.
            if (field_id == R.id.time_start_at_ampm_switch) {
                Integer startHour = scheduleEntry.getStartHour();
                if (isChecked && startHour < 12) {
                    startHour = new Integer(startHour + 12);
                } else if (!isChecked && startHour > 11) {
                    startHour = new Integer(startHour - 12);
                }
                scheduleEntry.setStartHour(startHour);
            } else if (field_id == R.id.time_end_at_ampm_switch) {
                Integer endHour = scheduleEntry.getEndHour();
                if (isChecked && endHour < 12) {
                    endHour = new Integer(endHour + 12);
                } else if (!isChecked && endHour > 11) {
                    endHour = new Integer(endHour - 12);
                }
                scheduleEntry.setEndHour(endHour);
            }
        }
    }

    /**
     * Copies the checkbox state into the entry, then disables and dims the time controls while
     * all-day is on.
     */
    public class AllDaySelectListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            CheckBox checkbox = (CheckBox) view;
            scheduleEntry.setAllDay(checkbox.isChecked());
            enableTimeSelectors(!checkbox.isChecked());
        }
    }

    /**
     * field_id tells which of the four spinners reported the selection.
     */
    public class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public int field_id = -1;

        public ItemSelectedListener(int field_id) {
            this.field_id = field_id;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // In 12-hour mode the position is the hour 0–11, and 12 is added when the PM switch is
            // checked: position 3 with PM gives 15. In 24-hour mode the switch is null and the
            // position is the hour itself.
            if (field_id == R.id.time_start_at_hour_spinner) {
                Integer startHour = new Integer(position);
                if (startAtAmPmSwitch != null && startAtAmPmSwitch.isChecked()) {
                    startHour = new Integer(startHour + 12);
                }
                scheduleEntry.setStartHour(startHour);
            } else if (field_id == R.id.time_start_at_minute_spinner) {
                // Position 1 maps to minute 30 and every other position to 0.
                Integer startMinute = new Integer(position == 1 ? 30 : 0);
                scheduleEntry.setStartMinute(startMinute);
            } else if (field_id == R.id.time_end_at_hour_spinner) {
                Integer endHour = new Integer(position);
                if (endAtAmPmSwitch != null && endAtAmPmSwitch.isChecked()) {
                    endHour = new Integer(endHour + 12);
                }
                scheduleEntry.setEndHour(endHour);
            } else if (field_id == R.id.time_end_at_minute_spinner) {
                Integer endMinute = new Integer(position == 1 ? 30 : 0);
                scheduleEntry.setEndMinute(endMinute);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    // Saves the entry unless closed forcibly, and only if at least one day is selected.
    public void onFinished(boolean forceClosed) {
        // A forced close, a missing entry or a missing profile means nothing is saved.
        // scheduleModel is non-null whenever profile is, since profile is only obtained from it.
        if (!forceClosed && scheduleEntry != null && profile != null) {
            boolean anyDays = false;
            // An entry with no effective day selected is dropped silently rather than saved.
            for (int i=0; i<scheduleEntry.getEffectiveDays().length; i++) {
                if (scheduleEntry.getEffectiveDays()[i]) {
                    anyDays = true;
                    break;
                }
            }
            if (anyDays) {
                // A non-empty entry hash marks an entry that is already stored, so it is edited.
                // Otherwise it is added to the profile's schedule.
                if (scheduleEntry.getEntryHash() != null && scheduleEntry.getEntryHash().length() > 0) {
                    scheduleModel.editEntry(scheduleEntry, profile.getScheduleHash());
                } else {
                    scheduleModel.addEntry(scheduleEntry, profile.getScheduleHash());
                }
            }
        }
    }

    /**
     * onCreate reads the arguments back with the resource keys, so callers must pass those same
     * resource strings as keys, as ScheduleEntryActivity does.
     */
    public static ScheduleEntryFragment newInstance(String scheduleHashKey, String value, String scheduleIndexKey, int index) {
        ScheduleEntryFragment fragment = new ScheduleEntryFragment();
        Bundle args = new Bundle();
        args.putString(scheduleHashKey, value);
        args.putInt(scheduleIndexKey, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(),TAG,"onCreate");
        // Retaining the instance keeps scheduleEntry, with any unsaved edits, across activity
        // recreation.
        setRetainInstance(true);
        isCreated = true;
        Model model = Model.getInstance();
        if (model != null) {
            scheduleModel = model.getScheduleModel();
            if (scheduleModel != null) {
                // Arguments are expected to have been set by newInstance, so getArguments() is
                // used unchecked.
                String schedHash = getArguments().getString(getResources().getString(R.string.key_schedule_hash));
                profile = scheduleModel.getScheduleForHash(schedHash);
                if (profile == null) {
                    CCAndroidLog.d(getActivity(),TAG,"Bad schedule hash: " + schedHash);
                    isCreated = false;
                }
                int schedIndex = getArguments().getInt(getResources().getString(R.string.key_schedule_index));
                // The index must lie within the profile's entry list. Example: with 3 entries,
                // index 3 or -1 leads to a new ScheduleEntry.
                if (profile != null && schedIndex >= 0 && schedIndex < profile.getEntryList().size()) {
                    scheduleEntry = profile.getEntryList().get(schedIndex);
                }
                // A fresh entry is also made when the profile is null. The UI is then hidden
                // anyway, because isCreated is false.
                if (scheduleEntry == null) {
                    scheduleEntry = new ScheduleEntry();
                }
            } else {
                CCAndroidLog.d(getActivity(),TAG,"Null camera model");
                isCreated = false;
            }
        } else {
            CCAndroidLog.d(getActivity(),TAG,"Null model");
            isCreated = false;
        }
        // super.onCreate runs only after the fields are set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(),TAG,"onCreateView");
        View parentView = null;
        // The layout is inflated only for a created fragment and a user of admin or owner type;
        // otherwise a null view is returned. Model.getInstance() is dereferenced here without a
        // check.
        if (isCreated && Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType()) {
            parentView = inflater.inflate(R.layout.activity_schedule_entry, container, false);
            // 24-hour mode holds only when the resource string equals "1".
            boolean is24h = "1".equals(getActivity().getResources().getString(R.string.IS_24H_TIME));

            CheckBox allDayCheckbox = (CheckBox)parentView.findViewById(R.id.all_day_checkbox);
            Button mondayToggle = (Button)parentView.findViewById(R.id.effective_day_monday_toggle_button);
            Button tuesdayToggle = (Button)parentView.findViewById(R.id.effective_day_tuesday_toggle_button);
            Button wednesdayToggle = (Button)parentView.findViewById(R.id.effective_day_wednesday_toggle_button);
            Button thursdayToggle = (Button)parentView.findViewById(R.id.effective_day_thursday_toggle_button);
            Button fridayToggle = (Button)parentView.findViewById(R.id.effective_day_friday_toggle_button);
            Button saturdayToggle = (Button)parentView.findViewById(R.id.effective_day_saturday_toggle_button);
            Button sundayToggle = (Button)parentView.findViewById(R.id.effective_day_sunday_toggle_button);
            // These tags must match the effective-days array order used below, index 0 for Sunday.
            sundayToggle.setTag(new Integer(0));
            mondayToggle.setTag(new Integer(1));
            tuesdayToggle.setTag(new Integer(2));
            wednesdayToggle.setTag(new Integer(3));
            thursdayToggle.setTag(new Integer(4));
            fridayToggle.setTag(new Integer(5));
            saturdayToggle.setTag(new Integer(6));

            allDayCheckbox.setOnClickListener(new AllDaySelectListener());
            DateSelectListener dateListener = new DateSelectListener();
            mondayToggle.setOnClickListener(dateListener);
            tuesdayToggle.setOnClickListener(dateListener);
            wednesdayToggle.setOnClickListener(dateListener);
            thursdayToggle.setOnClickListener(dateListener);
            fridayToggle.setOnClickListener(dateListener);
            saturdayToggle.setOnClickListener(dateListener);
            sundayToggle.setOnClickListener(dateListener);
            // setChecked and setSelected do not fire the click listeners, so showing the initial
            // state writes nothing back to the entry.
            allDayCheckbox.setChecked(scheduleEntry.isAllDay());
            boolean[] effDays = scheduleEntry.getEffectiveDays();
            sundayToggle.setSelected(effDays[0]);
            mondayToggle.setSelected(effDays[1]);
            tuesdayToggle.setSelected(effDays[2]);
            wednesdayToggle.setSelected(effDays[3]);
            thursdayToggle.setSelected(effDays[4]);
            fridayToggle.setSelected(effDays[5]);
            saturdayToggle.setSelected(effDays[6]);

            // The hour list is chosen by mode, so spinner positions mean 0–11 in 12-hour mode and
            // 0–23 otherwise.
            String[] hourEntries = getResources().getStringArray(is24h ? R.array.schedule_entry_hours_24 : R.array.schedule_entry_hours);
            String[] minuteEntries = getResources().getStringArray(R.array.schedule_entry_minutes);

            startAtHourSpinner = (Spinner)parentView.findViewById(R.id.time_start_at_hour_spinner);
            startHourAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, hourEntries);
            startHourAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            startAtHourSpinner.setAdapter(startHourAdapter);
            // In 12-hour mode hour 15 selects position 3; the AM/PM switch carries the other half
            // of the value.
            startAtHourSpinner.setSelection(is24h ? scheduleEntry.getStartHour() : (scheduleEntry.getStartHour() % 12));
            // The listener is attached later through the view's message queue, not here, so the
            // setSelection just above happens with no listener set.
            startAtHourSpinner.post(new Runnable() {
                @Override
                public void run() {
                    startAtHourSpinner.setOnItemSelectedListener(new ItemSelectedListener(R.id.time_start_at_hour_spinner));
                }
            });

            startAtMinuteSpinner = (Spinner)parentView.findViewById(R.id.time_start_at_minute_spinner);
            startMinuteAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, minuteEntries);
            startMinuteAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            startAtMinuteSpinner.setAdapter(startMinuteAdapter);
            startAtMinuteSpinner.setSelection(scheduleEntry.getStartMinute() == 30 ? 1 : 0);
            // This runnable is posted through the hour spinner's queue but attaches the minute
            // spinner's listener; it still runs on the main thread like the others.
            startAtHourSpinner.post(new Runnable() {
                @Override
                public void run() {
                    startAtMinuteSpinner.setOnItemSelectedListener(new ItemSelectedListener(R.id.time_start_at_minute_spinner));
                }
            });

            endAtHourSpinner = (Spinner)parentView.findViewById(R.id.time_end_at_hour_spinner);
            endHourAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, hourEntries);
            endHourAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            endAtHourSpinner.setAdapter(endHourAdapter);
            endAtHourSpinner.setSelection(is24h ? scheduleEntry.getEndHour() : (scheduleEntry.getEndHour() % 12));
            endAtHourSpinner.post(new Runnable() {
                @Override
                public void run() {
                    endAtHourSpinner.setOnItemSelectedListener(new ItemSelectedListener(R.id.time_end_at_hour_spinner));
                }
            });

            endAtMinuteSpinner = (Spinner)parentView.findViewById(R.id.time_end_at_minute_spinner);
            endMinuteAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, minuteEntries);
            endMinuteAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            endAtMinuteSpinner.setAdapter(endMinuteAdapter);
            endAtMinuteSpinner.setSelection(scheduleEntry.getEndMinute() == 30 ? 1 : 0);
            endAtMinuteSpinner.post(new Runnable() {
                @Override
                public void run() {
                    endAtMinuteSpinner.setOnItemSelectedListener(new ItemSelectedListener(R.id.time_end_at_minute_spinner));
                }
            });

            startAtAmPmSwitch = (Switch)parentView.findViewById(R.id.time_start_at_ampm_switch);
            endAtAmPmSwitch = (Switch)parentView.findViewById(R.id.time_end_at_ampm_switch);
            // Until the posted removal runs, both switch fields are still non-null, so
            // enableTimeSelectors below still touches them once.
            if (is24h) {
                // AM/PM switches are not used in 24h mode, so they are removed from the layout.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) startAtAmPmSwitch.getParent()).removeView(startAtAmPmSwitch);
                        ((ViewGroup) endAtAmPmSwitch.getParent()).removeView(endAtAmPmSwitch);
                        startAtAmPmSwitch = null;
                        endAtAmPmSwitch = null;
                    }
                });
            } else {
                // A stored hour above 11 shows as PM. The listener is attached after setChecked so
                // that setting the initial state does not change the entry.
                startAtAmPmSwitch.setChecked(scheduleEntry.getStartHour() > 11 ? true : false);
                startAtAmPmSwitch.setOnCheckedChangeListener(new AMPMChangedListener(R.id.time_start_at_ampm_switch));
                endAtAmPmSwitch.setChecked(scheduleEntry.getEndHour() > 11 ? true : false);
                endAtAmPmSwitch.setOnCheckedChangeListener(new AMPMChangedListener(R.id.time_end_at_ampm_switch));
            }

            startAtTimeSeparator = (TextView)parentView.findViewById(R.id.time_start_at_colon_label);
            endAtTimeSeparator = (TextView)parentView.findViewById(R.id.time_end_at_colon_label);
            startToEndSeparator = (TextView)parentView.findViewById(R.id.start_to_end_label);

            // All-day entries open with their time controls disabled and dimmed.
            enableTimeSelectors(!scheduleEntry.isAllDay());

            getActivity().setTitle(" " + getResources().getString(R.string.schedule_entry_title));
        }
        return parentView;
    }

    /**
     * Disables the four spinners and any surviving AM/PM switch, and sets every time control to
     * alpha 0.5, or back to 1.0 when enabled. The separator labels are only dimmed. This needs
     * onCreateView to have assigned the views first, or it throws NullPointerException.
     */
    private void enableTimeSelectors(boolean enabled) {
        float alpha = enabled ? (float)1.0 : (float)0.5;
        startAtHourSpinner.setEnabled(enabled);
        startAtHourSpinner.setAlpha(alpha);
        startAtMinuteSpinner.setEnabled(enabled);
        startAtMinuteSpinner.setAlpha(alpha);
        if (startAtAmPmSwitch != null) {
            startAtAmPmSwitch.setEnabled(enabled);
            startAtAmPmSwitch.setAlpha(alpha);
        }
        endAtHourSpinner.setEnabled(enabled);
        endAtHourSpinner.setAlpha(alpha);
        endAtMinuteSpinner.setEnabled(enabled);
        endAtMinuteSpinner.setAlpha(alpha);
        if (endAtAmPmSwitch != null) {
            endAtAmPmSwitch.setEnabled(enabled);
            endAtAmPmSwitch.setAlpha(alpha);
        }
        startAtTimeSeparator.setAlpha(alpha);
        endAtTimeSeparator.setAlpha(alpha);
        startToEndSeparator.setAlpha(alpha);
    }
}
