package com.fenvotor.android.data.schedule;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.schedule.ScheduleEntry;

/**
 * Describes the data needed in the response from the 
 * {@link com.fenvotor.android.data.schedule.EditScheduleEntryDataTask 
 * EditScheduleEntryDataTask} class.
 *
 */
public class EditScheduleEntryDataResponse extends DataResponse {

	public ScheduleEntry entry;
	public String scheduleHash;
	
	/**
	 * Constructor for EditScheduleEntryDataResponse.
     * @param entry The edited schedule entry.
     * @param scheduleHash The hash of the schedule that the entry belongs to.
	 */
	public EditScheduleEntryDataResponse(ScheduleEntry entry, String scheduleHash) {
		this.entry = entry;
		this.scheduleHash = scheduleHash;
	}

	/**
	 * Returns the edited schedule entry.
     * @return The edited schedule entry.
	 */
	public ScheduleEntry getScheduleEntry() {
		return entry;
	}
	
	/**
	 * Returns the hash of the schedule that the entry belongs to.
     * @return The hash of the schedule that the entry belongs to.
	 */
	public String getScheduleHash() {
		return scheduleHash;
	}
}
