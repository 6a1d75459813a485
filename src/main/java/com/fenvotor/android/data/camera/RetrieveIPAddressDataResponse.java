package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;

/**
 * The result of RetrieveIPAddressDataTask; it carries only the response code, the address goes to
 * the model in the task's ipData map.
 */
public class RetrieveIPAddressDataResponse extends DataResponse {

}
