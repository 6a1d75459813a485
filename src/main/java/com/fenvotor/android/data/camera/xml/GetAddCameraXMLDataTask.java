/*
 * Supplies the "add" subfolder and log tag to the shared camera XML retrieval of its superclass.
 * It holds the add-camera control model, which receives the collected camera types once the
 * background work ends.
 */
package com.fenvotor.android.data.camera.xml;

import com.fenvotor.android.model.camera.AddCameraControlModel;
import com.fenvotor.android.model.user.UserModel;

/**
 * Retrieves the add-camera XML (the steps of adding each camera type).
 */
public class GetAddCameraXMLDataTask extends GetCameraXMLDataTask {

    public static final String TAG = "GetAddCameraXMLDataTask";

    public AddCameraControlModel addCameraControlModel = null;

    public GetAddCameraXMLDataTask(AddCameraControlModel addCameraControlModel, UserModel userModel) {
        super(userModel);
        this.addCameraControlModel = addCameraControlModel;
    }

    @Override
    public String getXMLFolder() {
        // This value is part of the cached file name and the version key, so the add and edit
        // copies of one type file are cached separately.
        return "add";
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public void onPostExecute(GetCameraXMLDataResponse response) {
        // A cancelled task drops its response, so the control model is not called after
        // cancellation.
        if (!isCancelled()) {
            addCameraControlModel.processGetAddCameraXMLDataResponse(response);
        }
    }
}
