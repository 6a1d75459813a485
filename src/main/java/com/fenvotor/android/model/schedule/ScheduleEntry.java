/*
 * Models one weekly schedule rule: the days of the week it applies to, an all-day flag, and a
 * start and end time. It renders the rule as localized day and time text or as a JSON string. All
 * three of those methods read labels and JSON keys from Android resources through the Context they
 * are given. The setters keep hours in 0–23 and minutes at 0 or 30 by ignoring any other value.
 * The full constructor stores the times as given.
 */
package com.fenvotor.android.model.schedule;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.fenvotor.android.lib.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleEntry implements Serializable {

	public static final String TAG = "ScheduleEntry";
	
	public String entryHash = null;
	public String id = null;
	public boolean isAllDay = false;
	/**
	 * Index 0 is Sunday through index 6 Saturday, the order toJSON uses for its day keys. The
	 * array object is never replaced; only its values are overwritten.
	 */
	public boolean[] effectiveDays = {false, false, false, false, false, false, false};
	public Integer startHour = 0;
	public Integer startMinute = 0;
	public Integer endHour = 0;
	public Integer endMinute = 0;
	/**
	 * Being transient, this field is skipped by Java serialization and is null in a deserialized
	 * copy.
	 */
	public transient JSONObject range;
	/**
	 * Not written by toJSON.
	 */
	public boolean selected;
	
	public ScheduleEntry(boolean isAllDay, Integer startHour, Integer startMinute, Integer endHour, Integer endMinute, boolean[] effectiveDays) {
		this.isAllDay = isAllDay;
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
		
		// Ensure effectiveDays is of length 7
		if (this.effectiveDays.length == effectiveDays.length) {
			// Values are copied one by one, so later changes to the caller's array do not reach
			// this entry. An array of any other length is ignored, leaving the days as they were.
			for (int i = 0; i < effectiveDays.length; i++) {
				this.effectiveDays[i] = effectiveDays[i];
			}
		}
	}
	
	public ScheduleEntry() {
	}
	
	public String dayStringForSchedule(Context context) {
		String dayString = "";
		Resources resources = context.getResources();
    	// Looked up by day index, so names are joined in Sunday-first order. Example: days 1 and 3
    	// set gives the name at 1, then ", " and the name at 3.
    	String[] daysOfWeek = resources.getStringArray(R.array.schedule_day_of_week);
		for (int i = 0; i < effectiveDays.length; i++) {
			if (effectiveDays[i]) {
				if (!dayString.equals("")) {
					dayString += ", ";
				}
				dayString += daysOfWeek[i];
			}
		}
		
		// With no day set, a resource message is returned instead of an empty string.
		if (dayString.equals("")) {
			dayString = resources.getString(R.string.schedule_no_day_set);
		}
		
		return dayString;
	}
	
	public String timeStringForSchedule(Context context) {
		String timeString;
		Resources resources = context.getResources();
		if (isAllDay) {
			timeString = resources.getString(R.string.schedule_all_day);
		} else {
	    	// The range ends on the next day when it does not end after its start
	    	boolean isNextDay = false;
	    	// equals compares the Integer values rather than references. Example: 22:00–06:00
	    	// wraps because 22 > 6, and 09:30–09:30 counts as next day, since the minutes are
	    	// equal.
	    	if (startHour > endHour 
	    			|| (startHour.equals(endHour) 
    					&& startMinute >= endMinute)) {
	    		isNextDay = true;
	    	}
	    	try {
	    		// The fixed "HH:mm" pattern with Locale.US parses the zero-padded 24-hour text
	    		// built on the next lines.
	    		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
				Date start = sdf.parse(String.format(Locale.getDefault(), "%1$02d:%2$02d", startHour, startMinute));
				Date end = sdf.parse(String.format(Locale.getDefault(), "%1$02d:%2$02d", endHour, endMinute));
				
				// Output uses the locale's hour/minute format (12-hour or 24-hour)
				sdf = new SimpleDateFormat(resources.getString(R.string.TIME_FORMAT_HOUR_MINUTES), Locale.getDefault());
				// Produces "start divider end", with the next-day label appended when the range
				// wraps.
				timeString = sdf.format(start) + " " + resources.getString(R.string.schedule_time_divider)+ " " + sdf.format(end)
					+ ((isNextDay) ? (" " + resources.getString(R.string.schedule_next_day)) : "");
	    	} catch (Exception e) {
	    		// Used if parsing or the resource time pattern throws. It gives zero-padded
	    		// 24-hour text in the same layout, e.g. 22:00, divider, 06:00, then the next-day
	    		// label.
	    		timeString = String.format(Locale.getDefault(), "%1$02d", startHour) + ":" + String.format(Locale.getDefault(), "%1$02d", startMinute) + " " 
	    				+ resources.getString(R.string.schedule_time_divider) + " " 
	    				+ String.format(Locale.getDefault(), "%1$02d", endHour) + ":" + String.format(Locale.getDefault(), "%1$02d", endMinute)
	    						+ ((isNextDay) ? (" " + resources.getString(R.string.schedule_next_day)) : "");
	    	}
		}
		
		return timeString;
	}
	
	public String toJSON(Context context) {
		// Passing null leaves the schedule hash key out of the JSON.
		return toJSON(context, null);
	}
	
	public String toJSON(Context context, String calendarHash) {
		Resources resources = context.getResources();
		JSONObject jsonScheduleEntry = new JSONObject();
		try {
			// A null or empty hash omits the key entirely.
			if (calendarHash != null && calendarHash.length() > 0) {
				jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_hash), calendarHash);
	    	}
			jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_all_day), isAllDay);
			jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_sun), effectiveDays[0]);
			jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_mon), effectiveDays[1]);
			jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_tue), effectiveDays[2]);
			jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_wed), effectiveDays[3]);
			jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_thu), effectiveDays[4]);
			jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_fri), effectiveDays[5]);
			jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_sat), effectiveDays[6]);
			
			// All-day entries carry no time keys, so readers of this JSON must not require them.
			if (!isAllDay) {
				jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_start_hour), startHour);
				jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_start_minute), startMinute);
				jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_end_hour), endHour);
				jsonScheduleEntry.put(resources.getString(R.string.json_field_schedule_entry_end_minute), endMinute);
			}
			
		} catch (Resources.NotFoundException e) {
			Log.i(TAG, e.toString());
			// Callers get null, not partial JSON, when a resource key is missing or a put fails.
			return null;
		} catch (JSONException e) {
			Log.i(TAG, e.toString());
			return null;
		}
		Log.i(TAG, jsonScheduleEntry.toString());
		return jsonScheduleEntry.toString();
	}

	public boolean[] getEffectiveDays() {
		// Returns a fresh copy, so callers cannot change this entry's days through the result.
		boolean[] tmpEffectiveDays = new boolean[7];
		for (int i = 0; i < effectiveDays.length; i++) {
			tmpEffectiveDays[i] = effectiveDays[i];
		}
		return tmpEffectiveDays;
	}

	public void setEffectiveDays(boolean[] effectiveDays) {
		// Ensure effectiveDays is of length 7
		if (this.effectiveDays.length == effectiveDays.length) {
			for (int i = 0; i < effectiveDays.length; i++) {
				this.effectiveDays[i] = effectiveDays[i];
			}
		}
	}

	public Integer getStartHour() {
		return startHour;
	}

	public void setStartHour(Integer startHour) {
		// Out-of-range hours are ignored and the previous value stays. A null argument throws on
		// unboxing.
		if (startHour >=0 && startHour <= 23) {
			this.startHour = startHour;
		}
	}

	public Integer getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(Integer startMinute) {
		// Only 0 and 30 are accepted; for example, 15 leaves the minute unchanged.
		if (startMinute == 0 || startMinute == 30) {
			this.startMinute = startMinute;
		}
	}
	
	public Integer getEndHour() {
		return endHour;
	}
	
	public void setEndHour(Integer endHour) {
		if (endHour >=0 && endHour <= 23) {
			this.endHour = endHour;
		}
	}

	public Integer getEndMinute() {
		return endMinute;
	}
	
	public void setEndMinute(Integer endMinute) {
		if (endMinute == 0 || endMinute == 30) {
			this.endMinute = endMinute;
		}
	}

	public boolean toggleEffectiveDay(Integer day) {
		// Set the value for day in the effectiveDays[] array to the opposite value and return the new value
		if (day >= 0 && day < effectiveDays.length) {
			effectiveDays[day] = (!effectiveDays[day]);
			return effectiveDays[day];
		} else {
			return false;
		}
	}

	public boolean isAllDay() {
		return isAllDay;
	}

	public void setAllDay(boolean isAllDay) {
		this.isAllDay = isAllDay;
	}

	public String getEntryHash() {
		return entryHash;
	}

	public void setEntryHash(String entryHash) {
		this.entryHash = entryHash;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public JSONObject getRange() {
		return range;
	}

	public void setRange(JSONObject range) {
		this.range = range;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
