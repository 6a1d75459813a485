package com.fenvotor.android.data.user;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.CameraLabel;

import java.util.ArrayList;

/**
 * Holds the labels read by the list call; empty until a list is stored.
 */
public class GetCameraLabelsDataResponse extends DataResponse
{
    public ArrayList<CameraLabel> cameraLabels = new ArrayList<>();

    public ArrayList<CameraLabel> getCameraLabels()
    {
        return cameraLabels;
    }

    public void setCameraLabels(ArrayList<CameraLabel> cameraLabels)
    {
        this.cameraLabels = cameraLabels;
    }
}
