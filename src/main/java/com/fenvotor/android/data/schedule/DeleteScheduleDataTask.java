package com.fenvotor.android.data.schedule;

import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.schedule.ScheduleModel;

/**
 * Deletes one schedule: a DELETE of the schedules URL followed by the schedule hash. The result
 * goes to the schedule model only if the task was not cancelled.
 */
public class DeleteScheduleDataTask extends CCDataTask<DeleteScheduleDataResponse> {

	public static final String TAG = "DeleteScheduleDataTask";

	public ScheduleModel scheduleModel = null;
	public String scheduleHash = null;

	public DeleteScheduleDataTask(ScheduleModel scheduleModel, String scheduleHash) {
		super(Integer.valueOf(scheduleModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
		this.scheduleModel = scheduleModel;
		this.scheduleHash = scheduleHash;
	}

	@Override
	public DeleteScheduleDataResponse createDataResponse() {
		return new DeleteScheduleDataResponse();
	}

	@Override
	public String getLogTag() {
		return TAG;
	}

	@Override
	public String getRequestMethod() {
		return "DELETE";
	}

	@Override
	public String getRequestUrl() {
		return String.format(getStringResource(R.string.api_url_schedules), getStringResource(R.string.api_url_host_name)) + scheduleHash;
	}

	@Override
	public void onPostExecute(DeleteScheduleDataResponse response) {
		if (!isCancelled()) {
			scheduleModel.processDeleteScheduleDataResponse(response);
		}
	}
}
