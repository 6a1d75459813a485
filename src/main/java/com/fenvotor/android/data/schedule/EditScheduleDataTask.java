/*
 * Builds the PUT that sets a schedule's name: the URL is the schedules template formatted with the
 * host name, with the schedule's hash appended, and the body is a JSON object holding only the new
 * name. The requested name and the schedule profile also go into the response object, so the
 * model's handler receives both along with the server's result. The retry limit is read from
 * resources at construction.
 */
package com.fenvotor.android.data.schedule;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.schedule.ScheduleModel;
import com.fenvotor.android.model.schedule.ScheduleProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames one schedule: a PUT of the new name to the schedules URL followed by the schedule hash.
 * The result goes to the schedule model only if the task was not cancelled.
 */
public class EditScheduleDataTask extends CCDataTask<EditScheduleDataResponse> {

	public static final String TAG = "EditScheduleDataTask";

	public ScheduleModel scheduleModel = null;
	public String scheduleName = null;
	public ScheduleProfile schedule = null;

	public EditScheduleDataTask(ScheduleModel scheduleModel, String scheduleName, ScheduleProfile schedule) {
		// The retry limit is read through scheduleModel's context before any field is set, so
		// scheduleModel must not be null.
		super(Integer.valueOf(scheduleModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
		this.scheduleModel = scheduleModel;
		this.scheduleName = scheduleName;
		this.schedule = schedule;
	}

	@Override
	public EditScheduleDataResponse createDataResponse() {
		// The response is built from the requested name and schedule, not from the server's reply.
		return new EditScheduleDataResponse(scheduleName, schedule);
	}

	@Override
	public String getLogTag() {
		return TAG;
	}

	@Override
	public String getRequestMethod() {
		return "PUT";
	}

	@Override
	public String getRequestUrl() {
		// The hash is appended with no separator, so the formatted template must already end with
		// one; schedule must not be null.
		return String.format(getStringResource(R.string.api_url_schedules), getStringResource(R.string.api_url_host_name)) + schedule.getScheduleHash();
	}

	@Override
	public byte[] getRequestBody() {
		JSONObject json = new JSONObject();
		try {
			json.put(getStringResource(R.string.json_field_schedule_name), scheduleName);
		} catch (JSONException e) {
			CCAndroidLog.d(scheduleModel.getContext(), TAG, e.toString());
		}
		return json.toString().getBytes();
	}

	@Override
	public void onPostExecute(EditScheduleDataResponse response) {
		if (!isCancelled()) {
			scheduleModel.processEditScheduleDataResponse(response);
		}
	}
}
