package com.fenvotor.android.model.camera.info;

import com.fenvotor.android.data.DataResponse;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.model.camera.sdk.CamcSdkApp;
import com.fenvotor.android.utilities.CCUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera found on the local network: what its discovery reply and its device info tell, the
 * credentials that worked, and the state of the actions run on it. responseCode is the result of
 * the last request made to the camera (null while none has answered).
 */
public class CameraInfo extends DataResponse {

    public enum CameraInfoActionStatus {
        CAMERA_ADDED
    }

    public String mac;
    public String ip;
    public int port;
    public String model;
    public String firmwareVersion;
    public String sdkVersion;
    public String deviceName;
    public String manufacturer;
    public String serialNumber;
    public String username;
    public String password;
    public String sdkInstallCookie;
    public String wiseStream;
    public boolean isSdkRunning = false;
    public boolean isAutoStart = false;
    public boolean needsStartConfirmation = false;
    public boolean didAttemptCredentials = false;
    public boolean mirrorEnabled = false;
    public boolean flipEnabled = false;
    public boolean wdrEnabled = false;
    public byte[] snapshot;
    public CameraInfoActionStatus actionStatus = null;
    public CameraInfoCapabilities capabilities = null;
    public List<CamcSdkApp> appsToUninstall = new ArrayList<>();

    public CameraInfo() {
        this.responseCode = null;
    }

    public CameraInfoCapabilities getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(CameraInfoCapabilities capabilities) {
        this.capabilities = capabilities;
    }

    /** The MAC address without separators, in upper case. */
    public String getCleanMac() {
        return mac == null ? null : mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
    }

    /**
     * Reads the camera's device info reply (key=value lines, or JSON): Model, SerialNumber,
     * FirmwareVersion and DeviceName. A null or unreadable reply changes nothing.
     */
    public void updateWithResponse(String response) {
        JSONObject info = response == null ? null : CCUtils.INSTANCE.createJSONFromString(response);
        if (info == null) {
            return;
        }
        model = info.optString("Model", model);
        serialNumber = info.optString("SerialNumber", serialNumber);
        firmwareVersion = info.optString("FirmwareVersion", firmwareVersion);
        deviceName = info.optString("DeviceName", deviceName);
    }

    /** A camera can be picked once its info was read and it has not been added yet. */
    public boolean isSelectableState() {
        return responseCode == ResponseCode.SUCCESS && actionStatus != CameraInfoActionStatus.CAMERA_ADDED;
    }

    public void addAppToUninstall(CamcSdkApp app) {
        appsToUninstall.add(app);
    }

    public boolean hasAppsToUninstall() {
        return !appsToUninstall.isEmpty();
    }

    /** Takes the next app off the uninstall queue; null when it is empty. */
    public CamcSdkApp getNextAppToUninstall() {
        return appsToUninstall.isEmpty() ? null : appsToUninstall.remove(0);
    }
}
