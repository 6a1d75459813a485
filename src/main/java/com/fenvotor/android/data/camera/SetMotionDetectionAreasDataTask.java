/*
 * Built from a camera model, hash and area list, the task overrides CCDataTask's request methods
 * to describe a PUT with a JSON body. createDataResponse seeds the response with the same hash and
 * areas, and onPostExecute hands that response to the camera model unless the task was cancelled.
 */
package com.fenvotor.android.data.camera;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.MotionDetectionArea;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a camera's motion-detection areas: a PUT to the cameras URL with the camera hash and the
 * areas, as the camera list reports them.
 */
public class SetMotionDetectionAreasDataTask extends CCDataTask<SetMotionDetectionAreasDataResponse> {

    public static final String TAG = "SetMotionDetectionAreasDataTask";

    public CameraModel cameraModel = null;
    public String cameraHash = null;
    public ArrayList<MotionDetectionArea> areas = null;

    public SetMotionDetectionAreasDataTask(CameraModel cameraModel, String cameraHash, ArrayList<MotionDetectionArea> areas) {
        // cameraModel is dereferenced here, so a null model throws before any field is set; the
        // MAX_CONNECTION_RETRIES integer resource goes to the base task.
        super(Integer.valueOf(cameraModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
        this.cameraModel = cameraModel;
        this.cameraHash = cameraHash;
        this.areas = areas;
    }

    @Override
    public SetMotionDetectionAreasDataResponse createDataResponse() {
        // The response carries the requested hash and areas, so the model gets them back along
        // with the reply.
        return new SetMotionDetectionAreasDataResponse(cameraHash, areas);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public String getRequestMethod() {
        return "PUT";
    }

    @Override
    public String getRequestUrl() {
        // Only the host name is filled in; no camera path is added, because the hash travels in
        // the body.
        return String.format(getStringResource(R.string.api_url_cameras), getStringResource(R.string.api_url_host_name));
    }

    /**
     * Each area goes out as an object of its keys and values.
     */
    @Override
    public byte[] getRequestBody() {
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonAreas = new JSONArray();
            // A null list still sends an empty array, not a missing field.
            if (areas != null) {
                for (MotionDetectionArea area : areas) {
                    // org.json's JSONObject(Object) constructor builds the object from the area's
                    // public getters.
                    jsonAreas.put(new JSONObject(area));
                }
            }
            json.put(getStringResource(R.string.json_field_camera_hash), cameraHash);
            json.put(getStringResource(R.string.json_field_md_areas), jsonAreas);
        } catch (JSONException e) {
            // After a JSONException the error is logged and whatever was built so far is still
            // sent.
            CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.toString());
        }
        return json.toString().getBytes();
    }

    @Override
    public void onPostExecute(SetMotionDetectionAreasDataResponse response) {
        // Cancelled tasks drop the response without touching the model.
        if (!isCancelled()) {
            cameraModel.processSetMotionDetectionAreasDataResponse(response);
        }
    }
}
