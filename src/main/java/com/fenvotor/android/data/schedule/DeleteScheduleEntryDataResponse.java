package com.fenvotor.android.data.schedule;

import com.fenvotor.android.data.DataResponse;

/**
 * The result of a schedule entry delete, with the hash of the entry it was asked to delete.
 */
public class DeleteScheduleEntryDataResponse extends DataResponse {

	public String entryHash = null;

	public DeleteScheduleEntryDataResponse(String entryHash) {
		this.entryHash = entryHash;
	}

	public String getEntryHash() {
		return entryHash;
	}
}
