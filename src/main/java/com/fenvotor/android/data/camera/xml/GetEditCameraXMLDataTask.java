/*
 * Gives the shared camera XML retrieval its "edit" subfolder and log tag. It keeps the edit-camera
 * control model, which receives the camera types gathered from the edit files.
 */
package com.fenvotor.android.data.camera.xml;

import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.user.UserModel;

/**
 * Retrieves the edit-camera XML (the settings sections of each camera type).
 */
public class GetEditCameraXMLDataTask extends GetCameraXMLDataTask {

    public static final String TAG = "GetEditCameraXMLDataTask";

    public EditCameraControlModel editCameraControlModel = null;

    public GetEditCameraXMLDataTask(EditCameraControlModel editCameraControlModel, UserModel userModel) {
        super(userModel);
        this.editCameraControlModel = editCameraControlModel;
    }

    @Override
    public String getXMLFolder() {
        // This value goes into the cache file name and the version key, so the edit copy of a type
        // file never overwrites the add copy.
        return "edit";
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onPostExecute(GetCameraXMLDataResponse response) {
        // After a cancel the control model is not called, so it gets no response for this request.
        if (!isCancelled()) {
            editCameraControlModel.processGetEditCameraXMLDataResponse(response);
        }
    }
}
