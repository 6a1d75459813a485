/*
 * Carries the result of a schedule edit, the schedule name and its ScheduleProfile, on top of what
 * DataResponse holds, read back through two getters.
 */
package com.fenvotor.android.data.schedule;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.schedule.ScheduleProfile;

public class EditScheduleDataResponse extends DataResponse {

	public ScheduleProfile	schedule;
	public String scheduleName = null;
	
	public EditScheduleDataResponse(String scheduleName, ScheduleProfile schedule) {
		super();
		this.schedule = schedule;
		this.scheduleName = scheduleName;
	}

	public String getScheduleName() {
		return scheduleName;
	}

	public ScheduleProfile getScheduleProfile() {
		return schedule;
	}

}
