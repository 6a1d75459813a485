package com.fenvotor.android.data.schedule;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.schedule.ScheduleEntry;

/**
 * Describes the data needed in the response from the 
 * {@link com.fenvotor.android.data.schedule.AddScheduleEntryDataTask 
 * AddScheduleEntryDataTask} class.
 *
 */
public class AddScheduleEntryDataResponse extends DataResponse {

	public ScheduleEntry entry;
	public String scheduleHash;
	
	/**
	 * Constructor for AddScheduleEntryDataResponse.
     * @param entry The new schedule entry along with its entryId.
     * @param scheduleHash The hash of the schedule that the new entry belong to.
	 */
	public AddScheduleEntryDataResponse(ScheduleEntry entry, String scheduleHash) {
		this.entry = entry;
		this.scheduleHash = scheduleHash;
	}

	/**
	 * Returns the new schedule entry along with its entryId.
     * @return The new schedule entry along with its entryId.
	 */
	public ScheduleEntry getScheduleEntry() {
		return entry;
	}
	
	/**
	 * Returns the hash of the schedule that the new entry belong to.
     * @return The hash of the schedule that the new entry belong to.
	 */
	public String getScheduleHash() {
		return scheduleHash;
	}
}
