/*
 * Carries the result of a camera modification: the control type, action and output map are given
 * to the constructor, and the data map is filled one entry at a time through addData.
 */
package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.Enums;

import java.util.HashMap;

/**
 * Response of a camera modification, holding its control type, action, data and output.
 */
public class ModifyCameraDataResponse extends DataResponse {

    public ModifyCameraDataResponse() {
    }

    /**
     * This constructor leaves data as its own empty map.
     */
    public ModifyCameraDataResponse(Enums.CameraControlType cameraControlType, String action, HashMap<String, Object> output) {

        this.cameraControlType = cameraControlType;
        this.action = action;
        this.output = output;
    }

    public Enums.CameraControlType cameraControlType = null;
    public String action = null;
    public HashMap<String, Object> data = new HashMap<String, Object>();
    public HashMap<String, Object> output = null;

    public void addData(String key, Object value) {
        // Null or empty keys and null values are dropped without notice, so addData("", x) changes
        // nothing.
        if (key != null && key.length() > 0 && value != null) {
            data.put(key, value);
        }
    }

    public String getAction() {
        return action;
    }

    public Enums.CameraControlType getCameraControlType() {
        return cameraControlType;
    }

    /**
     * The live map is returned, so changes made by callers show up in this response.
     */
    public HashMap<String, Object> getData() {
        return data;
    }

    public HashMap<String, Object> getOutput() {
        return output;
    }
}
