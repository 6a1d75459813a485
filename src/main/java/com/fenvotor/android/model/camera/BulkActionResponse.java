/*
 * Holds the outcome of one bulk camera request: a success flag, the HTTP status code, and two
 * string-keyed maps for the response payload and the camera it concerns. The constructor stores
 * the given maps as they are, so passing null replaces the empty default map with null.
 */
package com.fenvotor.android.model.camera;

import java.util.HashMap;

public class BulkActionResponse {
    public boolean success = false;
    public int httpStatus = 0;
    public HashMap<String, Object> data = new HashMap<>();
    public HashMap<String, Object> camera = new HashMap<>();

    public BulkActionResponse(boolean success, int httpStatus, HashMap<String, Object> data, HashMap<String, Object> camera) {
        this.success = success;
        this.httpStatus = httpStatus;
        this.data = data;
        this.camera = camera;
    }

    public HashMap<String, Object> getCamera() {
        return camera;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCamera(HashMap<String, Object> camera) {
        this.camera = camera;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
