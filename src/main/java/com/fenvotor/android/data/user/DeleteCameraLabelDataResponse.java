/*
 * Response for the delete-label request. It carries the CameraLabel given at construction, so the
 * model can tell which label the reply concerns.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.CameraLabel;

public class DeleteCameraLabelDataResponse extends DataResponse
{
    public CameraLabel cameraLabel = null;

    public DeleteCameraLabelDataResponse(CameraLabel cameraLabel)
    {
        this.cameraLabel = cameraLabel;
    }

    public CameraLabel getCameraLabel()
    {
        return cameraLabel;
    }
}
