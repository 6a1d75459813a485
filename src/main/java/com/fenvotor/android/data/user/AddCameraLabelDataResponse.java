/*
 * Carries the camera label that the add-label request returns, kept in a public field with a
 * matching getter and setter.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.model.camera.CameraLabel;

public class AddCameraLabelDataResponse extends DataResponse
{
    public CameraLabel label = null;

    public CameraLabel getCameraLabel()
    {
        return label;
    }

    public void setCameraLabel(CameraLabel label)
    {
        this.label = label;
    }
}
