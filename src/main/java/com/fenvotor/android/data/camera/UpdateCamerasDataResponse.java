/*
 * Carries a CameraList alongside the DataResponse state. The cameras field stays null unless the
 * one-argument constructor supplies a list.
 */
package com.fenvotor.android.data.camera;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.CameraList;

public class UpdateCamerasDataResponse extends DataResponse
{
    public CameraList cameras = null;

    public UpdateCamerasDataResponse()
    {
        super();
    }

    public UpdateCamerasDataResponse(CameraList cameras)
    {
        this();

        this.cameras = cameras;
    }

    public CameraList getCameras()
    {
        return (cameras);
    }

}
