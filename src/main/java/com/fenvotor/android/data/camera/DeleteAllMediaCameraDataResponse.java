package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;

/**
 * The Class DeleteAllMediaCameraDataResponse represents the result population of the Delete All Media Camera Data action.
 */
public class DeleteAllMediaCameraDataResponse extends DataResponse {
	/**
	 * Identifies which camera the delete was for. It is set before any checks, so it is present
	 * even on auth or network failures.
	 */
	public String cameraHash=null;
	
	/**
	 * Gets the camera hash.
	 *
	 * @return the camera hash
	 */
	public String getCameraHash() {
		return cameraHash;
	}
	
	/**
	 * Sets the camera hash.
	 *
	 * @param cameraHash the camera hash
	 */
	public void setCameraHash(String cameraHash) {
		this.cameraHash = cameraHash;
	}
	

}
