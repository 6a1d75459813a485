package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;

/**
 * The result of DeleteCameraDataTask; it carries only the response code.
 */
public class DeleteCameraDataResponse extends DataResponse {

}
