/*
 * Carries the result of one camera manager action back to the UI side. It holds the action and
 * camera the request was for, and either the camera's text body or its raw bytes. The response
 * code is set through the inherited DataResponse setter.
 */
package com.fenvotor.android.data.camera.management;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.info.CameraInfo;

import java.util.HashMap;

public class CameraManagerActionDataResponse extends DataResponse {

    public CameraManager.CameraManagerAction action = null;
    public CameraInfo cameraInfo = null;
    public String responseBody = null;
    public byte[] responseData = null;
    /**
     * Starts empty rather than null, so doWork can putAll the caller's details into it without a
     * check.
     */
    public HashMap<String, Object> requestInfo = new HashMap<String, Object>();

    public CameraManagerActionDataResponse(CameraManager.CameraManagerAction action, CameraInfo cameraInfo) {
        this.action = action;
        this.cameraInfo = cameraInfo;
    }

    public CameraManager.CameraManagerAction getAction() {
        return action;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

    public byte[] getResponseData() {
        return responseData;
    }

    public void setResponseData(byte[] responseData) {
        this.responseData = responseData;
    }
}
