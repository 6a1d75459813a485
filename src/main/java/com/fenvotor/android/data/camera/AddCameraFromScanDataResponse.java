/*
 * Carries the add-camera outcome; it starts as not successful with failureType NULL until the 200
 * response is parsed.
 */
package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;

public class AddCameraFromScanDataResponse extends DataResponse {
	public boolean success;
	public ResponseCode failureType;
	
	public AddCameraFromScanDataResponse() {
		super();
		this.success=false;
		this.failureType= ResponseCode.NULL;
	}

}
