/*
 * Response type built on DataResponse that carries a CameraList, created empty so getCameraList
 * returns a list until the field is reassigned.
 */
package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.CameraList;

public class GetCameraDataResponse extends DataResponse {
    public CameraList cameraList = new CameraList();

    public GetCameraDataResponse() {
        super();
    }
    public CameraList getCameraList() { return cameraList; }
}
