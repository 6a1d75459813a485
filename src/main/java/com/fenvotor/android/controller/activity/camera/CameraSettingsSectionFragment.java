/*
 * Shows the fields of one named settings section of a camera, one level below the top-level
 * settings screen. newInstance writes the section key, identifier and depth as arguments under
 * resource-string keys, and initializeData reads them back. It then runs the parent initializer
 * and resolves the camera type from the camera values, failing when any step yields nothing.
 * createSections takes the first available section for the key, turns each field into a row at the
 * current depth, and checks camera type and auto-config values for the network section.
 */
package com.fenvotor.android.controller.activity.camera;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.camera_details.CCAdapter_CameraDetails;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.utilities.CCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Fragment that shows the settings of a single camera settings section.
 */
public class CameraSettingsSectionFragment extends CameraSettingsBaseFragment {
    public static final String TAG = "CameraSettingsSectionFragment";

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public Map<String, Object> getExtraValues() {
        // Returns null rather than a map: this screen adds no extra values of its own.
        return null;
    }

    public static CameraSettingsSectionFragment newInstance(String cameraKey, String cameraHash,
                                                            String cameraSettingsKey, String cameraSettingsValue,
                                                            String sectionIdentifierKey, String sectionIdentifierValue,
                                                            String sectionDepthKey, int sectionDepthValue) {
        CameraSettingsSectionFragment fragment = new CameraSettingsSectionFragment();
        Bundle args = new Bundle();
        // Each value is stored under the key the caller passes; the hosting activity passes the
        // same resource strings that initializeData reads.
        args.putString(cameraKey, cameraHash);
        args.putString(cameraSettingsKey, cameraSettingsValue);
        args.putString(sectionIdentifierKey, sectionIdentifierValue);
        args.putInt(sectionDepthKey, sectionDepthValue);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Override of initializeData(bundle) (see parent)
     */
    @Override
    public boolean initializeData(Bundle savedInstanceState) {
        boolean result = false;

        this.sectionKey = getArguments().getString(getResources().getString(R.string.key_edit_settings_section));
        this.sectionIdentifier = getArguments().getString(getResources().getString(R.string.key_edit_settings_section_identifier));
        // Defaults to -1 when the depth argument is missing.
        this.currentStep = getArguments().getInt(getResources().getString(R.string.key_edit_settings_section_depth),
                -1);

        // A null or empty section key fails before the parent initializer runs, since there is no
        // section to show.
        if (this.sectionKey == null || this.sectionKey.length() < 1) {
            FragmentActivity activity = getActivity();
            CCAndroidLog.d(activity, TAG, "Empty section key");
            return false;
        }

        if (super.initializeData(savedInstanceState) == false) {
            return false;
        }

        // The type comes from the camera_type entry in cameraValues, not from the camera's
        // settings as in the top-level fragment; an unknown type makes initialisation fail.
        this.cameraType = this.editControlModel.getCameraTypeList((String) this.cameraValues.get(getResources().getString(R.string.json_field_camera_type)));

        if (this.cameraType == null) {
            CCAndroidLog.d(getActivity(), TAG, "Unknown camera type");
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public boolean usesCustomSections() {
        return false;
    }

    /**
     * Override of createSections(...)
     */
    @Override
    public CCAdapterSections createSections(CameraType cameraType,
                                               String sectionKey,
                                               HashMap<String, Object> cameraValues,
                                               EditCameraControlModel editControlModel,
                                               CCAdapter_CameraDetails adapter) {
        ArrayList<CCAdapter_CameraDetails.FieldInfoForAdapter> allCameraFields = new ArrayList<CCAdapter_CameraDetails.FieldInfoForAdapter>();
        User user = Model.getInstance().getUserModel().getUser();

        // Only sections whose type matches the key are considered.
        List<Section> sections = cameraType.getSectionsForType(sectionKey);
        for (Section section : sections) {
            // The first section accepted by both the user and the edit model is used; the break
            // below skips any later matches.
            if (areCapabilitiesMet(section.getCapabilities(), user) && editControlModel.meetsRequirements(section.getRequirements())) {

                for (CameraField cameraField : section.getFields()) {
                    // Each field is handed to the edit model with the current depth, and the edit
                    // model decides what goes into the list.
                    editControlModel.createRecyclerViewAdapterEntryFromXML(cameraField, cameraValues, this.currentStep, allCameraFields);
                }

                if (sectionKey.equals("network")) {
                    // Read the camera type, auto-config and cloud storage only values, falling back to the model
                    String cameraTypeTransfer = (String) cameraValues.get(getResources().getString(R.string.json_field_camera_type));
                    String autoConfigTransfer = (String) cameraValues.get(getResources().getString(R.string.json_field_auto_config));
                    String cloudStorageOnlyTransfer = (String) cameraValues.get(getResources().getString(R.string.json_field_cloud_storage_only));

                    if (cameraTypeTransfer == null) {
                        cameraTypeTransfer = (String) editControlModel.getValueForKey(getResources().getString(R.string.json_field_camera_type));
                    }

                    if (autoConfigTransfer == null) {
                        autoConfigTransfer = (String) editControlModel.getValueForKey(getResources().getString(R.string.json_field_auto_config));
                    }

                    if (cloudStorageOnlyTransfer == null) {
                        cloudStorageOnlyTransfer = (String) editControlModel.getValueForKey(getResources().getString(R.string.json_field_cloud_storage_only));
                    }

                    // Example: a type outside the four excluded ones, with auto_config false or
                    // with cloud_storage_only true, reaches addWirelessFtpSection; a null type
                    // never does.
                    if (cameraTypeTransfer != null
                            && !"AXIS_O3C".equals(cameraTypeTransfer)
                            && !"FOSCAM_P2P".equals(cameraTypeTransfer)
                            && !"AMCREST".equals(cameraTypeTransfer)
                            && !"HILLS".equals(cameraTypeTransfer)) {

                        if (!CCUtils.INSTANCE.apiStringToBoolean(autoConfigTransfer) || CCUtils.INSTANCE.apiStringToBoolean(cloudStorageOnlyTransfer)) {
                            addWirelessFtpSection();
                        }
                    }
                }

                break;
            }
        }

        // Passes false here, where the top-level fragment passes true.
        return adapter.createSectionsFromSupportedEditSettings(allCameraFields, false);
    }

    /**
     * Creates a wireless FTP field; it is not added to the shown settings.
     */
    public void addWirelessFtpSection() {
        CameraField tmpField = new CameraField();

        tmpField.setSection("section_wireless_FTP");
    }
}
