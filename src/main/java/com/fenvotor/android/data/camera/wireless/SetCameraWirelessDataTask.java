/*
 * The two public constructors choose how the camera is addressed: one stores CameraSettings and
 * takes the type from it, the other stores a type and a token. Both pass through the private
 * constructor for the shared network fields. getRequestUrl turns whichever identity is set into
 * the path, getRequestBody maps the encryption type for cameraType, and onPostExecute passes the
 * response to the camera model unless the task was cancelled.
 */
package com.fenvotor.android.data.camera.wireless;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the network a camera uses: a PUT of ssid, encryption type and password to the URL that
 * RetrieveCameraWirelessDataTask reads, for a camera by hash or, before it is added, by token.
 */
public class SetCameraWirelessDataTask extends CCDataTask<SetCameraWirelessDataResponse> {

    public static final String TAG = SetCameraWirelessDataTask.class.getSimpleName();

    public CameraModel cameraModel = null;
    public CameraSettings cameraSettings = null;
    public String cameraToken = null;
    public String cameraType = null;
    public String ssid = null;
    public Enums.WirelessEncyptionType encryptionType = null;
    public String password = null;

    /**
     * Retries as the retrieve request does.
     */
    private SetCameraWirelessDataTask(CameraModel cameraModel, String ssid, Enums.WirelessEncyptionType encryptionType, String password) {
        super(Integer.valueOf(1));
        this.cameraModel = cameraModel;
        this.ssid = ssid;
        this.encryptionType = encryptionType;
        this.password = password;
    }

    public SetCameraWirelessDataTask(CameraModel cameraModel, CameraSettings cameraSettings, String ssid, Enums.WirelessEncyptionType encryptionType, String password) {
        this(cameraModel, ssid, encryptionType, password);
        this.cameraSettings = cameraSettings;
        // cameraSettings must be non-null, or getType throws; its type is kept because the body
        // maps the encryption type by it.
        this.cameraType = cameraSettings.getType();
    }

    public SetCameraWirelessDataTask(CameraModel cameraModel, String cameraType, String cameraToken, String ssid, Enums.WirelessEncyptionType encryptionType, String password) {
        this(cameraModel, ssid, encryptionType, password);
        this.cameraToken = cameraToken;
        // cameraSettings stays null on this path, so getRequestUrl takes the token branch, which
        // needs both token and type.
        this.cameraType = cameraType;
    }

    @Override
    public SetCameraWirelessDataResponse createDataResponse() {
        return new SetCameraWirelessDataResponse();
    }

    /**
     * Same rule as the retrieve request: settings hash first, then token with query, else null.
     */
    @Override
    public String getRequestUrl() {

        // The hash or token is appended right after this base string with no separator added.
        String urlStr = String.format(getStringResource(R.string.api_url_cameras_wireless_retrieve), getStringResource(R.string.api_url_host_name));

        // Settings win over a token. With token T and type C and no settings, the URL is the base
        // followed by T?uses_camera_token=y&camera_type=C.
        if (this.cameraSettings != null) {
            urlStr = urlStr + cameraSettings.getHash();
        }
        else if (cameraToken != null && cameraType != null) {
            urlStr = urlStr + cameraToken + "?uses_camera_token=y&camera_type=" + cameraType;
        }
        else {
            // Neither identity is available here, so no URL is produced.
            urlStr = null;
        }
        return urlStr;
    }

    @Override
    public String getRequestMethod() {
        return "PUT";
    }

    /**
     * The encryption type is sent in the form the camera type takes.
     */
    @Override
    public byte[] getRequestBody() {
        JSONObject json = new JSONObject();
        try {
            json.put(getStringResource(R.string.json_field_camera_wireless_network_ssid), ssid);
            // If the mapping returns null, org.json's put removes the key, so the body goes out
            // without an encryption type.
            json.put(getStringResource(R.string.json_field_camera_wireless_network_encrypt_type), Enums.WirelessEncyptionType.getWirelessEncyptionTypeByType(cameraType, encryptionType));
            // A null ssid or password is likewise dropped from the body by put.
            json.put("password", password);
        } catch (JSONException e) {
            // The body built before the exception is still sent.
            CCAndroidLog.d(Model.getInstance().getContext(), TAG, e.toString());
        }
        return json.toString().getBytes();
    }

    @Override public String getLogTag() {
        return TAG;
    }

    @Override public void onPostExecute(SetCameraWirelessDataResponse response) {
        // Cancelled tasks skip processSetCameraWirelessDataResponse entirely.
        if (!this.isCancelled()) {
            this.cameraModel.processSetCameraWirelessDataResponse(response);
        }
    }
}
