/*
 * Builds and interprets one camera-management HTTP request, choosing its verb, URL and body from
 * the action string. The request body is taken from the output map seeded in the constructor. The
 * base task asks for the request through getRequestMethod, getRequestUrl, getRequestBody and
 * isSecureRequired. parseResponseCode then maps the HTTP status and headers to a ResponseCode and,
 * only on success, readInData copies the JSON body into the task's response. onPostExecute hands
 * that response to the camera model unless the task was cancelled, and an action the switches do
 * not list gets a null method and URL.
 */
package com.fenvotor.android.data.camera;

import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCameraDataTask extends CCDataTask {
    public static final String TAG = ModifyCameraDataTask.class.getSimpleName();
    /**
     * Model that receives the parsed response in onPostExecute; the constructor also reads its
     * context for the retry count, so it must not be null.
     */
    public CameraModel controlModel = null;
    public Enums.CameraControlType cameraControlType = null;
    public String action = null;
    /**
     * Request parameters: seeded from initialParams, sent without their null values as the request
     * body, and read by getRequestUrl for reconfig, obtainIPAddress and doActivationCheck.
     */
    public HashMap<String, Object> output = new HashMap<String, Object>();

    @Override
    public String getLogTag() {
        return TAG;
    }

    public ModifyCameraDataTask(CameraModel controlModel, Enums.CameraControlType cameraControlType, String action, HashMap<String, Object> initialParams) {
        // Only add, edit, skip and reconfig pass the MAX_CONNECTION_RETRIES resource value to the
        // base task; every other action, including register and remove, passes 1.
        super(
                (
                        "add".equals(action) || "edit".equals(action) || "skip".equals(action) || "reconfig".equals(action)
                        )
                        ?
                        (controlModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES))
                        :
                        (1)
        );
        this.controlModel = controlModel;
        this.cameraControlType = cameraControlType;
        // initialParams must not be null, since HashMap.putAll throws on a null map; its entries
        // are copied, so later changes to the caller's map do not reach this task.
        output.putAll(initialParams);
        this.action = action;
    }

    @Override
    public DataResponse createDataResponse() {
        return new ModifyCameraDataResponse(cameraControlType, action, output);
    }

    @Override
    public void onPostExecute(Object result) {
        ModifyCameraDataResponse response = (ModifyCameraDataResponse) result;

        // A cancelled task drops its response without notifying the model.
        if (!isCancelled()) {
            controlModel.processModifyCameraDataResponse(response);
        }
    }

    /**
     * Reads the whole body into one string and stores it in the task's response; called only from
     * parseResponseCode after a 200 with a non-null stream.
     */
    private void readInData(InputStream inStream) throws IOException, JSONException {
        InputStreamReader inputStreamReader = new InputStreamReader(inStream);

        StringBuilder responseStrBuilder = new StringBuilder();
        BufferedReader streamReader = new BufferedReader(inputStreamReader);
        String inputStr = null;
        // Lines are joined without separators, which is harmless because JSON needs no whitespace
        // between tokens.
        while ((inputStr = streamReader.readLine()) != null) {
            responseStrBuilder.append(inputStr);
        }

        // An empty body is accepted and leaves the response without data, so parseResponseCode
        // still reports success.
        if (responseStrBuilder.length() == 0) {
            return;
        }
        // The body must be a JSON object for every action, even doActivationCheck, or the
        // JSONException reaches parseResponseCode, which turns the result into FAILURE.
        JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());
        Log.e("ModifyCameraDataTask66=>",jsonObject.toString());
        if(this.action.equals("doActivationCheck"))
        {
               // the activation check result is passed on as the raw JSON text
               String strJSONString = responseStrBuilder.toString();
              ((ModifyCameraDataResponse) response).addData("data", strJSONString);
        }else {
            JSONObject jsonResult = new JSONObject(responseStrBuilder.toString());
            Iterator<String> iterator = jsonResult.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object aJSONObject = jsonResult.get(key);
                // Nested objects and arrays are stored as JSON values; scalars become strings, so
                // {"id":5,"ok":true} yields "5" and "true", and a JSON null becomes "null".
                if (aJSONObject instanceof JSONObject || aJSONObject instanceof JSONArray) {
                    ((ModifyCameraDataResponse) response).addData(key, aJSONObject);
                } else {
                    ((ModifyCameraDataResponse) response).addData(key, aJSONObject.toString());
                }
            }

        }
    }

    @Override
    public String getRequestMethod() {
        if (action == null) {
            return null;
        }
        // The action lists here must match those in getRequestUrl; an action added to only one of
        // them leaves the base task with a null method or URL.
        switch (action) {
            case "add":
            case "register":
            case "connected":
            case "skip":
                return "POST";
            case "edit":
            case "test":
            case "testDefaultCredentials":
            case "reconfig":
                return "PUT";
            case "remove":
                return "DELETE";
            case "obtainIPAddress":
            case "doActivationCheck":
                return "GET";
            default:
                return null;
        }
    }

    @Override
    public byte[] getRequestBody() throws JSONException {
        // GET actions send no body.
        if (this.action.equals("obtainIPAddress") || this.action.equals("doActivationCheck")) {
            return null;
        }
        final JSONObject jsonObj = new JSONObject();
        final Iterator<Map.Entry<String, Object>> itr = output.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, Object> entry = itr.next();
            // A key mapped to null is left out of the JSON rather than sent as null.
            if (entry.getValue() != null) {
                jsonObj.put(entry.getKey(), entry.getValue());
            }
        }

        CCAndroidLog.d(Model.getInstance().getContext(), TAG, "Output: " + jsonObj.toString());

        // The local name shadows the output field; getBytes uses the platform default charset.
        final byte[] output = jsonObj.toString().getBytes();
        return output;
    }

    @Override
    public String getRequestUrl() {
        if (action == null) {
            return null;
        }

        switch (action) {
            case "add":
            case "register":
            case "connected":
            case "skip":
                // For example, action skip yields the cameras URL followed by ?request_type=skip.
                return String.format(Model.getInstance().getContext().getString(R.string.api_url_cameras), Model.getInstance().getContext().getString(R.string.api_url_host_name)) + "?request_type=" + this.action;
            case "edit":
                return String.format(Model.getInstance().getContext().getString(R.string.api_url_cameras), Model.getInstance().getContext().getString(R.string.api_url_host_name)) + "?include_test_results=y";

            case "test":
            case "testDefaultCredentials":
                return String.format(Model.getInstance().getContext().getString(R.string.api_url_cameras_test), Model.getInstance().getContext().getString(R.string.api_url_host_name));
            case "remove":
                return String.format(Model.getInstance().getContext().getString(R.string.api_url_cameras), Model.getInstance().getContext().getString(R.string.api_url_host_name));
            case "reconfig":
                if (output != null) {
                    // The hash is read under the key named by the json_field_camera_hash resource
                    // and must be a String, or the cast throws.
                    String cameraHash = (String) output.get(Model.getInstance().getContext().getString(R.string.json_field_camera_hash));
                    if (cameraHash != null) {
                        String url = String.format(Model.getInstance().getContext().getString(R.string.api_url_cameras_reconfig), Model.getInstance().getContext().getString(R.string.api_url_host_name)) + cameraHash;
                        return url;
                    }
                }
                // A missing hash leaves the switch and reaches the final null.
                break;
            case "obtainIPAddress":
                if (output != null) {
                    String type = (String) output.get("camera_type");
                    String tokenReq = (String) output.get("camera_token");
                    // Both camera_type and camera_token are needed; they are passed to the format
                    // after the host name.
                    if (type != null && tokenReq != null) {
                        return String.format(Model.getInstance().getContext().getString(R.string.api_url_camera_local_ip), Model.getInstance().getContext().getString(R.string.api_url_host_name),
                                type, tokenReq);


                    }
                }
                break;
            case "doActivationCheck":
                if (output != null) {
                    String ipAddress = (String) output.get("ip_address");
                    if(ipAddress!=null) {
                        // Unlike the other URLs, this one is formatted from the camera IP address
                        // alone, without the API host name.
                        return String.format(Model.getInstance().getContext().getString(R.string.HIK_ACTIVATION_CHECK), ipAddress);
                    }
                }
                break;
        }

        return null;
    }

    @Override
    public boolean isSecureRequired() {
        // Only doActivationCheck reports that a secure connection is not required; every other
        // action reports true.
        boolean retVal =  (this.action.equals("doActivationCheck")) ? false : true;
        return retVal;
    }

    @Override
    public ResponseCode parseResponseCode(HttpURLConnection conn) throws IOException {
        // A cancelled task returns null without reading the status.
        if (isCancelled()) {
            return null;
        }

        ResponseCode responseCode = ResponseCode.FAILURE;
        int code = conn.getResponseCode();
        InputStream inStream = null;

        CCAndroidLog.DEBUG_LOG("ModifyCameraDataTask Response1 : " + conn.getResponseMessage() + "==>" + conn.getErrorStream());

        CommonMethods.convertInputStreamToJson(conn.getErrorStream());

        String errorCode = null;
        // The header holding the server's detail code depends on the status: Upgrade for 426,
        // Warning for other non-200 codes, and none for 200.
        if (code == 426) {
            errorCode = conn.getHeaderField("Upgrade");
        } else if (code == 200) {
            errorCode = null;
        } else {
            errorCode = conn.getHeaderField("Warning");
        }


        CCAndroidLog.DEBUG_LOG("ModifyCameraDataTask Response : " + code);

        // A 426 whose Upgrade header is exactly capture_mode gets its own code; any other 426
        // falls to the switch and becomes UPGRADE_REQUIRED.
        if (code == 426 && (errorCode != null && "capture_mode".equals(errorCode))) {
            responseCode = ResponseCode.CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED;
            inStream = conn.getErrorStream();
        } else if (code == 200) {
            responseCode = ResponseCode.SUCCESS;
            inStream = conn.getInputStream();
            // A 200 without a body stream is treated as failure and never parsed.
            if (inStream == null) {
                responseCode = ResponseCode.FAILURE;
            }
        } else {
            switch (code) {
                case 401:
                    responseCode = ResponseCode.AUTH_FAILURE;
                    break;
                case 426:
                    responseCode = ResponseCode.UPGRADE_REQUIRED;
                    break;
                case 403:
                    responseCode = ResponseCode.LIMIT_REACHED;
                    break;
                case 450:
                    // A 450 is split by the Warning header: NOT_CONNECTED_REBOOT when it matches,
                    // else CAMERA_NOT_FOUND.
                    if ("NOT_CONNECTED_REBOOT".equals(errorCode)) {
                        responseCode = ResponseCode.NOT_CONNECTED_REBOOT;
                    } else {
                        responseCode = ResponseCode.CAMERA_NOT_FOUND;
                    }
                    break;
                case 451:
                    responseCode = ResponseCode.CAMERA_IN_USE;
                    break;
                default:
                    responseCode = ResponseCode.FAILURE;
                    break;
            }
            if ("test_failure".equals(errorCode)) {
                inStream = conn.getErrorStream();
            }
        }

        // attempt to extract additional information from the response
        if (responseCode == ResponseCode.SUCCESS) {
            // Only a JSONException is caught here; an IOException while reading propagates out of
            // parseResponseCode.
            try {
                readInData(inStream);
            } catch (JSONException e) {
                Log.e("addCameraData2=>",e.getMessage());
                // Malformed JSON downgrades an otherwise successful 200 to FAILURE.
                responseCode = ResponseCode.FAILURE;
            }
        }

        return responseCode;
    }

}
