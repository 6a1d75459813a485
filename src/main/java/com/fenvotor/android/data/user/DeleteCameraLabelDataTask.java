/*
 * Sends a DELETE for one camera label, addressed by its id appended to the camera-labels URL.
 * createDataResponse wraps the same label in the response. Unless the task was cancelled,
 * onPostExecute logs the code and passes the response to the UserModel.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraLabel;
import com.fenvotor.android.model.user.UserModel;

public class DeleteCameraLabelDataTask extends CCDataTask
{
    public static final String TAG = "DeleteCameraLabelDataTask";

    @Override
    public DataResponse createDataResponse()
    {
        return new DeleteCameraLabelDataResponse(cameraLabel);
    }

    public UserModel userModel = null;
    public CameraLabel cameraLabel = null;

    public DeleteCameraLabelDataTask(UserModel userModel, CameraLabel cameraLabel)
    {
        // The retry limit comes from the MAX_CONNECTION_RETRIES resource, read through userModel,
        // so userModel must be non-null.
        super(userModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
        this.userModel = userModel;
        this.cameraLabel = cameraLabel;
    }

    @Override
    public void onPostExecute(Object responseObj)
    {
        DeleteCameraLabelDataResponse response = (DeleteCameraLabelDataResponse) responseObj;

        if (!isCancelled())
        {
            CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Response Code: " + response.getResponseCode().toString());

            userModel.processDeleteCameraLabelDataResponse(response);
        }
    }

    @Override
    public String getLogTag()
    {
        return TAG;
    }

    @Override
    public String getRequestMethod()
    {
        return "DELETE";
    }

    @Override
    public String getRequestUrl()
    {
        // No separator is added before the id, so the formatted base URL must already end where
        // the id belongs. A null id appends the text null.
        return String.format(Model.getInstance().getContext().getString(R.string.api_url_camera_labels), Model.getInstance().getContext().getString(R.string.api_url_host_name)) + cameraLabel.getLabelId();
    }

}
