/*
 * Posts a request to add one scanned camera, described by an UpgradeCenterItem, to the cameras
 * endpoint and reports the outcome to a weakly held listener. Building the object starts the task
 * on the thread pool, so the constructor fills item, listener and bulkOutput first. The overridden
 * CCDataTask hooks supply the POST method, URL and JSON body. parseResponseCode maps the HTTP
 * status and, on 200, the JSON body into the AddCameraFromScanDataResponse that onPostExecute
 * hands to the listener. After a success it also refreshes the camera list when the current
 * activity asks for refresh on foreground.
 */
package com.fenvotor.android.data.camera;

import android.os.AsyncTask;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCJSON;
import com.fenvotor.android.utilities.CCUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCameraFromScan extends CCDataTask {
    public static final String TAG = AddCameraFromScan.class.getSimpleName();
    public UpgradeCenterItem item;
    /**
     * Holds one map per camera to send; the constructor adds exactly one, from
     * item.addCameraRequestData().
     */
    public ArrayList<HashMap<String, Object>> bulkOutput = new ArrayList<>();
    /**
     * Held weakly so a pending request does not keep the listener alive; if it has been collected,
     * onPostExecute does nothing, including the camera refresh.
     */
    public WeakReference<AddCameraFromScanListener> listener;

    public interface AddCameraFromScanListener {
        void onComplete(UpgradeCenterItem item, boolean success, ResponseCode failureType);
    }

    public AddCameraFromScan(UpgradeCenterItem item, AddCameraFromScanListener listener) {
        super(0);
        this.item = item;
        this.listener = new WeakReference<AddCameraFromScanListener>(listener);
        bulkOutput.add(item.addCameraRequestData());
        // Execution begins here, so fields changed after the constructor returns may race with the
        // background request.
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public DataResponse createDataResponse() {
        return new AddCameraFromScanDataResponse();
    }

    @Override
    public void onPostExecute(Object object) {
        AddCameraFromScanDataResponse response = (AddCameraFromScanDataResponse) object;
        if (listener.get() != null) {
            listener.get().onComplete(item, response.success, response.failureType);
            if (response.isSuccess()) {
                CCFragmentActivity activity = FenvotorApplication.get().getActivity();
                if (activity != null && activity.refreshOnForground()) {
                    Model.getInstance().refreshCameras();
                }
            }
        }
    }

    @Override
    public String getRequestMethod() {
        return "POST";
    }

    @Override
    public byte[] getRequestBody() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Entries with null values are left out, so a single map {a=1, b=null} produces
        // {"cameras":[{"a":1}]}.
        for (HashMap<String, Object> map : bulkOutput) {
            JSONObject jsonCamera = new JSONObject();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getValue() != null) {
                    jsonCamera.put(entry.getKey(), entry.getValue());
                }
            }
            jsonArray.put(jsonCamera);
        }

        JSONObject jsonCameras = new JSONObject();
        jsonCameras.put("cameras", jsonArray);

        CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Output: " + jsonCameras.toString());

        return jsonCameras.toString().getBytes();
    }

    @Override
    public String getRequestUrl() {
        String domain = Model.getInstance().getContext().getString(R.string.api_url_cameras);
        String host = Model.getInstance().getContext().getString(R.string.api_url_host_name);
        // The api_url_cameras string is a format pattern whose placeholder receives the host name,
        // and request_type=add is appended as the query.
        String urlString = String.format(domain, host) + "?request_type=add";
        return urlString;
    }

    @Override
    public ResponseCode parseResponseCode(HttpURLConnection urlConnection) throws IOException {
        // A cancelled task returns null instead of a ResponseCode and touches neither the
        // connection nor the data response.
        if (isCancelled()) {
            return null;
        }
        ResponseCode responseCode = ResponseCode.FAILURE;

        int response_code = urlConnection.getResponseCode();
        CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Response : " + response_code);

        // Only the 200 branch updates the data response; for 401, 403, 426 and other statuses it
        // keeps success false and failureType NULL, so the listener sees NULL even though this
        // method returns a specific code.
        switch (response_code) {
            case HttpURLConnection.HTTP_OK: {
                String response = CCUtils.INSTANCE.createResponseBodyFromInputStream(
                        urlConnection.getInputStream());

                // Strip the enclosing characters around the JSON object
                response = response.substring(1, response.length() - 1);

                // A one-element wrapper such as "[{...}]" becomes "{...}" after the first and last
                // characters are dropped, and only that inner object is parsed.
                JSONObject jsonResponse = CCUtils.INSTANCE.createJSONFromString(response);

                responseCode = resultType(jsonResponse);
                // Casting the base class's response field relies on it holding the object
                // createDataResponse built.
                if (responseCode == ResponseCode.SUCCESS) {
                    ((AddCameraFromScanDataResponse) this.response).success = true;
                } else {
                    ((AddCameraFromScanDataResponse) this.response).success = false;
                    ((AddCameraFromScanDataResponse) this.response).failureType = responseCode;
                }
            }
            break;

            case HttpURLConnection.HTTP_UNAUTHORIZED:
                responseCode = ResponseCode.AUTH_FAILURE;
                break;

            case HttpURLConnection.HTTP_FORBIDDEN:
                responseCode = ResponseCode.LIMIT_REACHED;
                break;

            case 426:
                responseCode = ResponseCode.UPGRADE_REQUIRED;
                break;

            default:
                responseCode = ResponseCode.FAILURE;
                break;
        }

        return responseCode;
    }

    /**
     * Returns FAILURE unless camera.camera_mac equals item.cameraMac(). Only then is the top-level
     * http_status checked: 2xx gives SUCCESS, 451 gives CAMERA_IN_USE and 403 gives LIMIT_REACHED.
     * A missing or other status stays FAILURE. For example, a matching MAC with http_status 201
     * yields SUCCESS.
     */
    private ResponseCode resultType(JSONObject jsonResponse) {
        // Check Camera
        boolean help = false;
        ResponseCode cameraResponse = ResponseCode.FAILURE;

        JSONObject jsonCamera = CCJSON.getJSONObject(jsonResponse, "camera");
        if (jsonCamera != null) {
            String mac = CCJSON.getString(jsonCamera, "camera_mac");
            if (mac != null && item.cameraMac().equals(mac)) {
                help = true;
            }
        }

        if (help) {
            Integer status = CCJSON.getInt(jsonResponse, "http_status");
            if (status != null) {
                if (success(status)) {
                    cameraResponse = ResponseCode.SUCCESS;
                } else if (status == 451) {
                    cameraResponse = ResponseCode.CAMERA_IN_USE;
                } else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                    cameraResponse = ResponseCode.LIMIT_REACHED;
                }
            }
        }
        return cameraResponse;
    }

    /**
     * Covers 200 through 299 inclusive, since HTTP_MULT_CHOICE is 300.
     */
    private boolean success(int status) {
        return status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE;
    }
}
