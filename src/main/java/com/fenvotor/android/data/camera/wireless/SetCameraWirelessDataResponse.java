package com.fenvotor.android.data.camera.wireless;

import com.fenvotor.android.data.DataResponse;

/**
 * The result of SetCameraWirelessDataTask; it carries only the response code.
 */
public class SetCameraWirelessDataResponse extends DataResponse {

}
