package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;

/**
 * The result of EdgeStorageDataTask; it carries only the response code, the parsed values go to
 * the model in the task's results map.
 */
public class EdgeStorageDataResponse extends DataResponse {

}
