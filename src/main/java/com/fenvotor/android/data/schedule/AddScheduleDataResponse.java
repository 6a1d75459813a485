package com.fenvotor.android.data.schedule;

import com.fenvotor.android.data.DataResponse;

/**
 * Describes the response from an {@link com.fenvotor.android.data.schedule.AddScheduleDataTask
 * AddScheduleDataTask} when a new schedule is added.
 * <br><br>
 * Note that {@link #getResponseCode()} should be checked for {@link com.fenvotor.android.data.ResponseCode#SUCCESS
 * SUCCESS} to ensure that the request to add a new schedule was successful.
 *
 */
public class AddScheduleDataResponse extends DataResponse {
	public String scheduleHash;
	public String scheduleName;
	
	/**
	 * Constructor called from 
	 * {@link com.fenvotor.android.data.schedule.AddScheduleDataTask#runAddSchedule()
	 * runAddSchedule method} of AddScheduleDataTask. 
	 * @param scheduleName The name of the schedule being added.
	 */
	public AddScheduleDataResponse(String scheduleName) {
		this.scheduleName = scheduleName;
	}
	
	/**
	 * Returns the newly created schedule's hash (used to uniquely identify that schedule
	 * on the server).
	 */
	public String getScheduleHash() {
		return scheduleHash;
	}
	
	/**
	 * Returns the name of the schedule being added.
	 */
	public String getScheduleName() {
		return scheduleName;
	}
	
	/**
	 * Sets the schedule's hash.
	 * @param scheduleHash The schedule's hash.
	 */
	public void setScheduleHash(String scheduleHash) {
		this.scheduleHash = scheduleHash;
	}
}
