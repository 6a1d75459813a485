package com.fenvotor.android.data.camera.xml;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.field.CameraType;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera types read from the add-camera or edit-camera XML; never null.
 */
public class GetCameraXMLDataResponse extends DataResponse {

    public List<CameraType> cameraTypes = new ArrayList<>();

    public List<CameraType> getCameraTypes() {
        return cameraTypes;
    }
}
