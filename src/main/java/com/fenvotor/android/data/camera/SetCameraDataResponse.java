package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraSettings;

import java.util.HashMap;

/**
 * This class represents a response from the server for a set camera task
 * that will describe the state of the camera after it has been updated
 *
 *
 */
public class SetCameraDataResponse extends DataResponse {

    public Camera camera = null;
    /**
     * The settings from before the update, kept alongside the updated camera.
     */
    public CameraSettings oldSettings = null;
    public String type;
    public String message;

    /**
     * Starts empty and is never null unless the field is reassigned. The getter returns this live
     * map, not a copy.
     */
    public HashMap<String, Object> responseData = new HashMap<>();

    /**
     * Default constructor
     */
    public SetCameraDataResponse() { }

    /**
     * Constructor initializes object
     *
     * @param camera the camera
     * @param oldSettings the settings before the update
     */
    public SetCameraDataResponse(Camera camera, CameraSettings oldSettings) {
        this();

        this.camera = camera;
        this.oldSettings = oldSettings;
    }

    /**
     * Returns the camera that was updated
     *
     * @return the camera
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Returns the old settings before the update
     *
     * @return the old settings
     */
    public CameraSettings getOldSettings() {
        return oldSettings;
    }

    /**
     * Returns the type
     */
    public String getType(){
        return this.type;
    }

    /**
     * Sets the type
     */
    public void setType(String type){
        this.type = type;
    }

    /**
     * Returns the message
     */
    public String getMessage(){
        return this.message;
    }

    /**
     * Sets the message
     */
    public void setMessage(String message){
        this.message = message;
    }


    /**
     * Values added here are always Strings, although the map's value type is Object.
     */
    public void addResponseData(String name, String data) {
        responseData.put(name, data);
    }

    public HashMap<String,Object> getResponseData() {
        return responseData;
    }
}
