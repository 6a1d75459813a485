/*
 * Sends one PTZ move command as a PUT to the PTZ endpoint, with a JSON body holding the camera
 * hash and direction. The response built by createDataResponse carries the same hash and
 * direction. onPostExecute logs its response code and passes it to the camera model unless the
 * task was cancelled.
 */
package com.fenvotor.android.data.camera;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PTZDataTask extends CCDataTask {

  public static final String TAG = "PTZDataTask";
  public CameraModel cameraModel = null;
  public String cameraHash = null;
  public Enums.PTZDirection direction = null;

  /**
   * Configures the task
   *
   * @param cameraModel The CameraModel being controlled
   * @param cameraHash The camera hash for the camera being moved
   * @param direction The direction to send the PTZ command
   */
  public PTZDataTask(CameraModel cameraModel, String cameraHash, Enums.PTZDirection direction) {
    // Every PTZ command passes the MAX_CONNECTION_RETRIES resource value to the base task.
    super(cameraModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
    this.cameraModel = cameraModel;
    this.cameraHash = cameraHash;
    this.direction = direction;
  }

  @Override
  public void onPostExecute(Object result) {
    PTZDataResponse camList = (PTZDataResponse)result;

    if (isCancelled() == false) {
      CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Response Code: " + camList.getResponseCode().toString());
      cameraModel.processPTZTaskResponse(camList);
    }
  }

  @Override
  public DataResponse createDataResponse() {
    return new PTZDataResponse(cameraHash, direction);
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
    // The URL names no camera; the target is identified only by the hash in the body.
    return String.format(Model.getInstance().getContext().getString(R.string.api_url_cameras_ptz), Model.getInstance().getContext().getString(R.string.api_url_host_name));
  }

  @Override
  public byte[] getRequestBody() throws JSONException {
    final JSONObject jsonObj = new JSONObject();
    jsonObj.put(Model.getInstance().getContext().getString(R.string.json_field_camera_hash), cameraHash);
    // direction must not be null, and is sent as its toString text under the key from the
    // json_field_ptz_direction resource.
    jsonObj.put(Model.getInstance().getContext().getString(R.string.json_field_ptz_direction), direction.toString());

    final byte[] output = jsonObj.toString().getBytes();
    return output;
  }

}
