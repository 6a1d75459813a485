/*
 * Holds a start-camera result together with the Camera it concerns, which getCamera returns.
 */
package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.Camera;

public class StartCameraResponse extends DataResponse {

	public Camera camera = null;
	
	public StartCameraResponse() {
		
	}
	
	public StartCameraResponse(Camera camera) {
		this();
		this.camera = camera;		
	}
	
	public Camera getCamera() {
		return(camera);
	}
}
