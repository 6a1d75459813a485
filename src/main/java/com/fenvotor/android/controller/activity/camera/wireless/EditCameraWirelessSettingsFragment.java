/*
 * Lets the user edit the wireless settings of a camera that already exists. loadCameraModel turns
 * the camera hash in the fragment arguments into that camera's CameraSettings and keeps them in
 * cameraSettings. The retrieve, scan and save methods then hand those settings to cameraModel.
 * onWirelessSetResponse closes the host activity when a save succeeds and otherwise shows the
 * failure in a dialog. Cameras whose type equals the string tested below skip retrieval and use
 * the parent's scan instead.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.os.Bundle;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraSettings;

public class EditCameraWirelessSettingsFragment extends CameraWirelessSettingsFragment {
    public static final String  TAG                         = EditCameraWirelessSettingsFragment.class.getSimpleName();

    /**
     * Null until loadCameraModel succeeds; getCameraType and the type checks in the retrieve and
     * scan methods test it before use.
     */
    public CameraSettings       cameraSettings              = null;

    public EditCameraWirelessSettingsFragment() {
    }

    /**
     * Stores a single string pair. loadCameraModel later reads the hash under the key_camera_hash
     * resource string, so key must be that string for loading to succeed.
     */
    public static EditCameraWirelessSettingsFragment newInstance(String key, String value) {
        EditCameraWirelessSettingsFragment f = new EditCameraWirelessSettingsFragment();

        // Supply params input as an argument.
        Bundle args = new Bundle();
        args.putString(key, value);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onSettingsChanged(String ssid, String ssidPass, Enums.WirelessEncyptionType encryptionType) {
    }

    @Override
    public String getCameraType() {
        if (cameraSettings != null) {
            return cameraSettings.getType();
        }
        return null;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Returns true only when every step passes: the parent's load, non-null arguments, a non-empty
     * hash, a camera found for that hash and non-null settings on that camera. The first failing
     * step returns false.
     */
    @Override
    public boolean loadCameraModel(Bundle args) {
        if (super.loadCameraModel(args) == false) {
            return false;
        }

        Bundle bundle = getArguments();

        if (bundle == null) {
            return false;
        }

        // Get the camera hash first.
        String camHash = bundle.getString(this.getResources().getString(R.string.key_camera_hash));

        // Verify that the camera hash is valid. Returned cam is non-null only when cam is valid.
        Camera cam = null;
        if ((camHash != null) && (camHash.length() > 0)) {
            cam = this.cameraModel.getCameraForHash(camHash);
        }

        // Reached both for a null or empty hash and for a hash the model does not know, so the log
        // shows which value was rejected.
        if (cam == null) {
            CCAndroidLog.d(getActivity(), TAG, "Bad camera hash: " + camHash);
            return false;
        }

        this.cameraSettings = cam.getCameraSettings();

        return (this.cameraSettings != null);

    }

    @Override
    public void retrieveWirelessSettings() {
        // Nothing is requested and no spinner appears for the special type, or while settings are
        // not yet loaded.
        if (this.cameraSettings != null && !this.cameraSettings.getType().equals("AMCREST")) {
            this.cameraModel.retrieveWireless(this.cameraSettings);
            this.showRefreshSpinner(this.getResources().getString(R.string.label_camera_wireless_retrieving), null);
        }
    }

    @Override
    public void saveWirelessSettings(String ssid, String pwd, Enums.WirelessEncyptionType encryptType) {
        // Passes the password after the encryption type, which is not the order this method
        // receives them in.
        this.cameraModel.setWireless(this.cameraSettings, ssid, encryptType, pwd);
    }

    @Override
    public void startWirelessScan() {
        if (this.cameraSettings != null && this.cameraSettings.getType().equals("AMCREST")) {
            super.startWirelessScan();
        }
        else {
            this.cameraModel.scanWireless(this.cameraSettings);
        }
    }

    @Override
    public void onWirelessSetResponse(ResponseCode responseCode) {
        // The spinner is hidden on both paths, even after finishing the activity, with success or
        // failure text chosen by the same test.
        if (responseCode == ResponseCode.SUCCESS) {
            // Close the activity once the wireless settings are saved.
            this.getActivity().finish();
        }

        else {
            this.showMessageDialog(this.getActivity().getResources().getString(R.string.label_camera_wireless_saving_failed_title),
                    responseCode.getLabel(this.getActivity()));
        }

        this.hideRefreshSpinner(getString(responseCode == ResponseCode.SUCCESS ? R.string.spinner_text_success : R.string.spinner_text_failure), null);
    }

}
