package com.fenvotor.android.data.schedule;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.schedule.ScheduleEntry;
import com.fenvotor.android.model.schedule.ScheduleModel;
import com.fenvotor.android.utilities.CCUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds one entry to a schedule: a POST of the entry with its schedule hash to the entries URL. The
 * reply's entry hash is stored on the entry, and the result goes to the schedule model only if the
 * task was not cancelled.
 */
public class AddScheduleEntryDataTask extends CCDataTask<AddScheduleEntryDataResponse> {

	public static final String TAG = "AddScheduleEntryDataTask";

	public ScheduleModel scheduleModel = null;
	public ScheduleEntry entry = null;
	public String scheduleHash = null;

	public AddScheduleEntryDataTask(ScheduleModel scheduleModel, ScheduleEntry entry, String scheduleHash) {
		super(Integer.valueOf(scheduleModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
		this.scheduleModel = scheduleModel;
		this.entry = entry;
		this.scheduleHash = scheduleHash;
	}

	@Override
	public AddScheduleEntryDataResponse createDataResponse() {
		return new AddScheduleEntryDataResponse(entry, scheduleHash);
	}

	@Override
	public String getLogTag() {
		return TAG;
	}

	@Override
	public String getRequestMethod() {
		return "POST";
	}

	@Override
	public String getRequestUrl() {
		return String.format(getStringResource(R.string.api_url_entries), getStringResource(R.string.api_url_host_name));
	}

	@Override
	public byte[] getRequestBody() {
		String payload = entry.toJSON(scheduleModel.getContext(), scheduleHash);
		CCAndroidLog.d(scheduleModel.getContext(), TAG, String.valueOf(payload));
		return payload == null ? null : payload.getBytes();
	}

	/**
	 * A SUCCESS without an entry hash in the body is turned into FAILURE.
	 */
	@Override
	public ResponseCode parseResponseCode(HttpURLConnection urlConnection) throws IOException, JSONException {
		ResponseCode result = super.parseResponseCode(urlConnection);
		if (result == ResponseCode.SUCCESS) {
			InputStream in = urlConnection.getInputStream();
			JSONObject json = CCUtils.INSTANCE.createJSONFromInputStream(in);
			String field = getStringResource(R.string.json_field_schedule_entry_hash);
			if (json != null && json.has(field) && !json.isNull(field)) {
				entry.setEntryHash(json.getString(field));
			} else {
				result = ResponseCode.FAILURE;
			}
		}
		return result;
	}

	@Override
	public void onPostExecute(AddScheduleEntryDataResponse response) {
		if (!isCancelled()) {
			scheduleModel.processAddScheduleEntryDataResponse(response);
		}
	}
}
