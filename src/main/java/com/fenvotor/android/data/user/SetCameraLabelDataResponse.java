/*
 * Carries the label and camera hash list from one label update next to the base response fields,
 * so whoever processes the result sees exactly the values that were sent.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.CameraLabel;

import java.util.List;

public class SetCameraLabelDataResponse extends DataResponse {
	
    public CameraLabel cameraLabel = null;
    public List<String> cameraHashes = null;

    public List<String> getCameraHashes() {
        return cameraHashes;
    }

    public CameraLabel getCameraLabel() {
        return cameraLabel;
    }

    public SetCameraLabelDataResponse(CameraLabel cameraLabel, List<String> cameraHashes) {
        super();
        this.cameraLabel = cameraLabel;
        this.cameraHashes = cameraHashes;
    }
	
}
