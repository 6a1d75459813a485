/*
 * Data response carrying a schedule profile list, which starts empty rather than null.
 */
package com.fenvotor.android.data.schedule;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.schedule.ScheduleProfileList;

public class GetScheduleDataResponse extends DataResponse 
{
	public ScheduleProfileList scheduleList = new ScheduleProfileList();
	
	public ScheduleProfileList getScheduleProfileList() {
		return scheduleList;
	}
}
