/*
 * Sends a PUT to the wireless scan endpoint for a camera. It reuses the listing task's response
 * type and its rules for the URL suffix, with its own endpoint. It sets isScan, so the base class
 * returns the mapped status without reading a network list. It maps specific HTTP codes to
 * camera-related results. Both callbacks forward to the model's scan handler.
 */
package com.fenvotor.android.data.camera.wireless;

import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;

public class ScanCameraWirelessDataTask extends ListCameraWirelessDataTask {

    public static final String TAG = ScanCameraWirelessDataTask.class.getSimpleName();

    public ScanCameraWirelessDataTask(CameraModel cameraModel, CameraSettings cameraSettings) {
        // The retry limit comes from an integer resource rather than the fixed 1 used by the
        // listing task's other constructors.
        super(cameraModel, Integer.valueOf(cameraModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
        this.cameraSettings = cameraSettings;
        // Set after the base constructor, which resets isScan to false.
        this.isScan = true;
    }

    @Override public void onPostExecute(Object _response) {

        ListCameraWirelessDataResponse response = (ListCameraWirelessDataResponse) _response;

        if (!this.isCancelled()) {
            this.cameraModel.processScanCameraWirelessDataResponse(response);
        }
    }

    public ScanCameraWirelessDataTask(CameraModel cameraModel, String cameraType, String cameraToken) {
        super(cameraModel, Integer.valueOf(cameraModel.getContext().getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES)));
        this.cameraToken = cameraToken;
        this.cameraType = cameraType;
        this.isScan = true;
    }

    @Override
    public String getRequestUrl() {

        String urlStr = String.format(Model.getInstance().getContext().getString(R.string.api_url_cameras_wireless_scan), Model.getInstance().getContext().getString(R.string.api_url_host_name));

        if (this.cameraSettings != null) {
            urlStr = urlStr + cameraSettings.getHash();
        }
        else if (cameraToken != null && cameraType != null) {
            urlStr = urlStr + cameraToken + "?uses_camera_token=y&camera_type=" + cameraType;
        }
        else {
            urlStr = null;
        }
        return urlStr;

    }

    @Override
    public String getRequestMethod() {
        return "PUT";
    }

    @Override public String getLogTag() {
        return TAG;
    }


    @Override
    public ResponseCode mapResponseCode(int responseCode) {
        // Only 200 counts as success; any code not listed here, such as 204 or 500, maps to
        // FAILURE.
        switch (responseCode) {
            case 200:
                return ResponseCode.SUCCESS;
            case 401:
                return ResponseCode.AUTH_FAILURE;
            case 426:
                return ResponseCode.UPGRADE_REQUIRED;
            case 450:
                return ResponseCode.CAMERA_NOT_FOUND;
            case 451:
                return ResponseCode.CAMERA_IN_USE;
            default:
                return ResponseCode.FAILURE;
        }
    }

    /**
     * This overrides the typed overload as well, so the listing task's untyped bridge would also
     * reach the scan handler.
     */
    @Override public void onPostExecute(ListCameraWirelessDataResponse response) {


        if (!this.isCancelled()) {
            this.cameraModel.processScanCameraWirelessDataResponse(response);
        }
    }
}
