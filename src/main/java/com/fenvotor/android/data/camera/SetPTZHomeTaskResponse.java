/*
 * Holds the result of a PTZ home request together with the hash of its camera.
 */
package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;

public class SetPTZHomeTaskResponse extends DataResponse {
	public String cameraHash = null;
	
	public SetPTZHomeTaskResponse() {
		
	}
	
	public SetPTZHomeTaskResponse(String cameraHash) {
		this();
		this.cameraHash = cameraHash;		
	}
	
	public String getCameraHash() {
		return(cameraHash);
	}
	
}
