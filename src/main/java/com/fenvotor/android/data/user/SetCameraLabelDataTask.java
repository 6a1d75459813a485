/*
 * Sends a PUT that saves a camera label, with an optional list of camera hashes, and passes the
 * outcome to the user model. The constructor keeps the model, label and hashes. getRequestBody
 * turns the label and hashes into JSON, and createDataResponse wraps the same two values in the
 * response. onPostExecute logs the code and calls processSetCameraLabelDataResponse on the model.
 */
package com.fenvotor.android.data.user;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraLabel;
import com.fenvotor.android.model.user.UserModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetCameraLabelDataTask extends CCDataTask {

	public static final String TAG = "SetCameraLabelDataTask";
	public UserModel userModel = null;
    public CameraLabel cameraLabel = null;
    public List<String> cameraHashes = null;
    
    public SetCameraLabelDataTask(UserModel userModel, CameraLabel cameraLabel, List<String> cameraHashes) {
        // The count passed to CCDataTask comes from the MAX_CONNECTION_RETRIES resource, read
        // through userModel, so userModel must not be null.
        super(Integer.valueOf(userModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
        this.userModel = userModel;
        this.cameraLabel = cameraLabel;
        this.cameraHashes = cameraHashes;
    }
    
    @Override
    public DataResponse createDataResponse() {
        return new SetCameraLabelDataResponse(cameraLabel, cameraHashes);
    }

    @Override
    public void onPostExecute(Object dataResponseObj) {
    	SetCameraLabelDataResponse dataResponse = (SetCameraLabelDataResponse)dataResponseObj;
    	
        if (isCancelled()) {
            return;
        }
    
        CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Response Code: " + dataResponse.getResponseCode().toString());
        // Runs only for a task that was not cancelled. The model receives the response whatever
        // its code is, not only on SUCCESS.
        userModel.processSetCameraLabelDataResponse(dataResponse);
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
    public byte[] getRequestBody() throws JSONException {
        JSONObject jsonObj = new JSONObject(cameraLabel);
        // A null list leaves out the "cameras" key, while an empty list sends an empty array.
        if (cameraHashes != null) {
            jsonObj.put("cameras", new JSONArray(cameraHashes));
        }

        CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Output: " + jsonObj.toString());
        return jsonObj.toString().getBytes();
    }
    
	@Override
	public String getRequestUrl() {
		// The URL carries no label data. Only the host name is filled into the format string.
		return String.format(
				Model.getInstance().getContext().getString(R.string.api_url_camera_labels),
				Model.getInstance().getContext().getString(R.string.api_url_host_name)
			);
	}
	
}
