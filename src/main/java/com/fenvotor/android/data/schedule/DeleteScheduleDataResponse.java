package com.fenvotor.android.data.schedule;

import com.fenvotor.android.data.DataResponse;

/**
 * The result of a schedule delete; it carries only the response code.
 */
public class DeleteScheduleDataResponse extends DataResponse {

}
