/*
 * Top-level settings screen for one camera. It builds rows from the camera type's section list,
 * filtered by the user's capabilities and the edit model's requirements, adds action rows, and
 * runs the delete-camera and delete-all-media flows. Parent initializeData loads the camera and
 * edit model, and this class then resolves the camera type. createSections produces the rows and
 * sets isShowingAVS, which changes the keys getExtraValues ignores. Deleting runs confirmation, an
 * optional factory-reset prompt, then a spinner and cameraModel.delete, with this fragment
 * registered as delete listener until onCameraDeleted. The delete-all-media listener is registered
 * only between onResume and onPause.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.camera_details.CCAdapter_CameraDetails;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.CCTextfieldDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraSettingsFragment
        extends CameraSettingsBaseFragment
        implements CameraModel.CameraDeleteAllMediaListener, CameraModel.CameraModelDeleteListener {
    public static final String TAG = "CameraSettingsFragment";

    /**
     * Set by createSections when any built row carries a camera_resolution field, and read by
     * fieldsToIgnoreForComparison, so it only affects comparisons made after the sections were
     * built.
     */
    public boolean isShowingAVS = false;

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Override of initializeData(bundle) (see parent)
     */
    @Override
    public boolean initializeData(Bundle savedInstanceState) {
        boolean result = false;

        // The top-level screen has no section key or identifier and always sits at step 0; unlike
        // the section fragment, these are not read from the fragment arguments.
        this.sectionKey = null;
        this.sectionIdentifier = null;
        this.currentStep = 0;

        // When the parent initializer fails, this returns false without resolving the camera type.
        if (super.initializeData(savedInstanceState) == false) {
            return result;
        }

        // Looks the type definition up by the camera's settings type string; a null result means
        // the edit model has no matching definition.
        this.cameraType = this.editControlModel.getCameraTypeList(this.camera.getCameraSettings().getType());

        // An unknown camera type is only logged; the settings are still shown
        if (this.cameraType == null) {
            CCAndroidLog.d(getActivity(), TAG, "Unknown camera type");
        }
        result = true;

        return result;
    }

    @Override
    public Map<String, Object> getExtraValues() {
        Map<String, Object> extraValues = new HashMap<String, Object>();

        if (this.editControlModel != null) {
            // Only values that differ from the stored camera, minus the ignored keys, are
            // returned; with no edit model the result is an empty map rather than null.
            extraValues = this.editControlModel.getDifferenceFromCamera(this.camera, fieldsToIgnoreForComparison());
        }


        return extraValues;
    }

    /**
     * Keys that are left out when comparing the edited values with the camera.
     */
    private List<String> fieldsToIgnoreForComparison() {
        // Keys listed here never appear in the difference map, whatever their value in the edit
        // model.
        List<String> fields = new ArrayList<String>();
        fields.add("wifi_supported");
        fields.add("test_supported");
        fields.add("reconfig_supported");
        fields.add("event_triggers");
        fields.add("httpResult");
        fields.add("credentialsResult");
        fields.add("md_area_zones");
        fields.add("rtspResult");
        fields.add("sd_event");
        fields.add("nas_event");
        fields.add("nas_id");
        fields.add("live_hostname");
        fields.add("edge_storage");
        fields.add("camera_resolution");
        fields.add("video_quality_capabilities");
        // With the resolution row present, the quality field named by the resource string is
        // excluded too; before createSections has run the flag is false, so quality is still
        // compared.
        if (isShowingAVS) {
            fields.add(getString(R.string.json_field_camera_quality));
        }
        return fields;
    }

    /**
     * Builds the sections shown for the camera's settings.
     */
    @Override
    public CCAdapterSections createSections(CameraType cameraType,
                                               String sectionIdentifier,
                                               HashMap<String, Object> cameraValues,
                                               EditCameraControlModel editControlModel,
                                               CCAdapter_CameraDetails adapter) {
        ArrayList<CCAdapter_CameraDetails.FieldInfoForAdapter> allCameraFields = new ArrayList<CCAdapter_CameraDetails.FieldInfoForAdapter>();
        User user = Model.getInstance().getUserModel().getUser();

        if (cameraType != null) {
            List<Section> sections = cameraType.getSections();
            // Cleared at the start of each rebuild, so no hidden entries survive from an earlier
            // pass.
            editControlModel.hiddenEntries.clear();
            for (Section section : sections) {
                // A section is used only when the user has its capabilities and the edit model
                // meets its requirements.
                if (areCapabilitiesMet(section.getCapabilities(), user)
                        && editControlModel.meetsRequirements(section.getRequirements())) {
                    // A camera_settings section is flattened: each of its fields becomes its own
                    // row at the current step, instead of one row linking to the section.
                    if ("camera_settings".equals(section.getType())) {
                        for (CameraField cameraField : section.getFields()) {
                            //special hack
                            if (hackFilterSectionContainsSetting(cameraField, sections, "md_area")) {
                                if (hackFilterSectionContainsSetting(cameraField, sections, "analytics")) {
                                    if (hackFilterSetting(cameraField, sections, "camera_quality", "camera_resolution")) {
                                        editControlModel.createRecyclerViewAdapterEntryFromXML(cameraField, cameraValues, this.currentStep, allCameraFields);
                                    }
                                }
                            }
                        }
                    } else {
                        // Without an available analytics section, md_area is added like any other
                        // section.
                        if (section.getType().equals("md_area") && getSection(sections, "analytics") != null) {
                            //special hack, with a section_analytics present md_area is only added as an addon section
                            if (section.getSection() != null && section.getSection().equalsIgnoreCase("section_addons")) {
                                allCameraFields.add(new CCAdapter_CameraDetails.FieldInfoForAdapter(section));
                            }
                        } else {
                            allCameraFields.add(new CCAdapter_CameraDetails.FieldInfoForAdapter(section));
                        }
                    }
                }
            }
        }


        // The wireless row shows when either wifi flag in the edit model's current values reads as
        // true.
        boolean showWireless = false;
        if (CCUtils.INSTANCE.apiStringToBoolean((String) editControlModel.getValueForKey(getResources().getString(R.string.json_field_wifi_supported)))) {
            showWireless = true;
        } else if (CCUtils.INSTANCE.apiStringToBoolean((String) editControlModel.getValueForKey(getResources().getString(R.string.json_field_wifi_qr_supported)))) {
            showWireless = true;
        }

        Log.e("showWireless=>", "" + showWireless);

        if (showWireless) {
            // A synthetic wireless_settings section placed under section_network, not taken from
            // the camera type.
            allCameraFields.add(new CCAdapter_CameraDetails.FieldInfoForAdapter(new Section("wireless_settings", "section_network")));
        }


        // The test and reconfigure rows carry one key each and are added only when the camera
        // reports support.
        if (CCUtils.INSTANCE.apiStringToBoolean((String) editControlModel.getValueForKey(getResources().getString(R.string.json_field_test_supported)))) {
            ArrayList<String> keys = new ArrayList<String>();
            keys.add("test");
            allCameraFields.add(new CCAdapter_CameraDetails.FieldInfoForAdapter(getResources().getString(R.string.label_camera_test_connection), keys, false));
        }

        if (CCUtils.INSTANCE.apiStringToBoolean((String) editControlModel.getValueForKey(getResources().getString(R.string.json_field_reconfig_supported)))) {
            ArrayList<String> keys = new ArrayList<String>();
            keys.add("reconfig");
            allCameraFields.add(new CCAdapter_CameraDetails.FieldInfoForAdapter(getResources().getString(R.string.label_camera_reconfigure_camera), keys, false));
        }

        // Admins and owners may delete all of the camera's recordings (the adapter knows the row by its label).
        if (user.isUSerAdminOrOwnerType()) {
            allCameraFields.add(new CCAdapter_CameraDetails.FieldInfoForAdapter(getResources().getString(R.string.label_camera_delete_all_media), null, false));
        }

        // Depends on the user's delete permission, separately from the admin/owner check above.
        if (user.isCameraDeleteEnable()) {
            allCameraFields.add(new CCAdapter_CameraDetails.FieldInfoForAdapter(getResources().getString(R.string.label_camera_delete_camera),
                    null, false));
        }

        // Computed from the final row list, so it is true only if the filtering above kept a
        // camera_resolution field.
        isShowingAVS = AVSPresent(allCameraFields);
        if (adapter != null) {
            // A null adapter still runs all the filtering and updates isShowingAVS, but the method
            // then returns null.
            return adapter.createSectionsFromSupportedEditSettings(allCameraFields, true);
        } else {
            return null;
        }
    }

    /**
     * True when any row wraps a CameraField named camera_resolution; rows built from sections or
     * labels have no field and are skipped.
     */
    private boolean AVSPresent(List<CCAdapter_CameraDetails.FieldInfoForAdapter> allCameraFields) {
        for (CCAdapter_CameraDetails.FieldInfoForAdapter adapter : allCameraFields) {
            if (adapter.cameraField == null) {
                continue;
            }
            String name = adapter.cameraField.getName();
            if (name != null && name.equals("camera_resolution")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by the delete-all-media callback when the typed confirmation text does not match; no
     * completion listener is given.
     */
    public static void showOkDialog(CameraSettingsFragment fragment, String title, String message) {
        CCOKDialog.show((CCFragmentActivity) fragment.getActivity(), title,
                message, null);

    }

    public static void showFactoryReset(CameraSettingsFragment fragment) {
        fragment.showFactoryResetMessage();
    }

    /**
     * The flag is passed unchanged to cameraModel.delete; it is false from the plain confirmation
     * and equals the user's answer from the factory-reset prompt.
     */
    public static void deleteCameraFromFragment(CameraSettingsFragment fragment, boolean deleteAllMedia) {
        fragment.deleteCamera(deleteAllMedia);
    }


    /**
     * Call to actually delete a camera.
     * Shows the waiting spinner over the Fragment.
     */
    private void deleteCamera(boolean deleteAllMedia) {
        // Show the spinner
        showRefreshSpinner(getResources().getString(R.string.label_add_camera_processing), null);
        // Registered before the delete starts so the result reaches onCameraDeleted; it is removed
        // there and again in onDestroy.
        this.cameraModel.addDeleteListener(this);

        // Delete the camera
        this.cameraModel.delete(this.camera, deleteAllMedia);
    }

    /**
     * Call to show UI for deleting the camera.
     */
    private void deleteCameraClicked() {
        // Show the delete confirmation
        showDeleteConfirmation();
    }

    /**
     * Returns true if the field is not part of the named section (or that section is not available).
     */
    private boolean hackFilterSectionContainsSetting(CameraField cameraField, List<Section> sections, String namedSection) {
        // Also true when the named section is absent or unavailable, because fieldExistsInSection
        // returns false for a null section.
        return !fieldExistsInSection(cameraField, getSection(sections, namedSection));
    }

    /**
     * Returns the first section of the given type if it meets its capabilities and requirements.
     */

    private Section getSection(List<Section> sections, String sectionNameRequired) {
        // Only the first section of the matching type is checked: if it fails its capabilities or
        // requirements, the loop stops with null rather than trying a later section of that type.
        // Capabilities are checked through the edit model here, not through the user.
        for (Section section : sections) {
            if (section.getType() != null) {
                if (section.getType().equals(sectionNameRequired)) {
                    if (this.editControlModel.meetsCapabilities(section.getCapabilities())) {
                        if (this.editControlModel.meetsRequirements(section.getRequirements())) {
                            return section;
                        }
                    }
                    break;
                }
            }
        }
        return null;
    }

    private boolean fieldExistsInSection(CameraField cameraField, Section section) {
        if (cameraField == null || section == null) {
            return false;
        }
        List<CameraField> fields = section.getFields();
        for (CameraField existingCameraField : fields) {
            // Fields match by name only.
            if (existingCameraField.getName().equals(cameraField.getName())) {
                return true;
            }
        }
        return false;
    }

    private boolean hackFilterSetting(CameraField cameraField, List<Section> sections, String primarySetting, String secondarySetting) {
        // Defaults to keeping the field; only a field named primarySetting can ever be dropped.
        boolean isSettingarringPrimarySetting = true;
        if (cameraField.getName().equals(primarySetting)) {
            for (Section section : sections) {
                // Re-resolves each section by its type so that only available sections count; a
                // repeated type resolves to its first occurrence, and a null type yields null and
                // is skipped.
                Section current = getSection(sections, section.getType());
                if (current == null) continue;
                List<CameraField> cameraFields = current.getFields();
                if (cameraFields == null) {
                    continue;
                }
                boolean found = false;
                for (CameraField field : cameraFields) {
                    if (field == null) continue;
                    // A secondary field counts only if its own capabilities and requirements are
                    // met.
                    if (editControlModel.meetsCapabilities(field.getCapabilities())) {
                        if (editControlModel.meetsRequirements(field.getRequirements())) {
                            if (field.getName().equals(secondarySetting)) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
                if (found) {
                    // Example: for camera_quality, any available section holding a usable
                    // camera_resolution field makes this return false, so the quality row is left
                    // out.
                    isSettingarringPrimarySetting = false;
                    break;
                }
            }

        }
        return isSettingarringPrimarySetting;
    }

    public static CameraSettingsFragment newInstance(String cameraKey, String cameraHash) {
        CameraSettingsFragment fragment = new CameraSettingsFragment();
        Bundle args = new Bundle();
        // The hash is stored under whatever key the caller passes; no section arguments are set,
        // and initializeData does not read any.
        args.putString(cameraKey, cameraHash);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean usesCustomSections() {
        return true;
    }

    @Override
    public void modifyControlActionRequested(String action) {
        // Only the delete_all_media action is handled; any other action is ignored.
        if ("delete_all_media".equals(action)) {
            showDeleteAllMedia();
        }
    }

    @Override
    public void modifyControlDeleteCameraClicked(){
        deleteCameraClicked();
    }

    @Override
    public void onCameraDeleteAllMedia(ResponseCode rc, String errorMsg) {
        // The spinner shown before deleteAllMedia is hidden whatever the outcome; only SUCCESS
        // yields the success alert, every other code the error alert.
        hideRefreshSpinner(getResources().getString(R.string.label_complete), null);
        String title;
        String message;
        if (rc == ResponseCode.SUCCESS) {
            title = getString(R.string.label_camera_delete_all_media_success_title);
            message = getString(R.string.label_camera_delete_all_media_success_message);
        } else {
            title = getString(R.string.label_camera_delete_all_media_error_title);
            message = getString(R.string.label_camera_delete_all_media_error_message);
        }
        showAlert(title, message);
    }


    private void showDeleteAllMedia() {
        ArrayList<CCDialog.CCDialogButtonConfig> buttons = new ArrayList<>();
        buttons.add(new CCDialog.CCDialogButtonConfig("OK", getString(R.string.label_alert_ok)));
        // Deletion goes ahead only when the save button was pressed and the typed text equals the
        // camera_delete_text_input_match string exactly; cancelling does nothing.
        CCTextfieldDialog.show((CCFragmentActivity) getActivity(), getString(R.string.label_camera_delete_all_media),
                getString(R.string.label_camera_delete_all_media_message), buttons, null,
                new CCTextfieldDialog.onTextfieldDialogFinish() {
                    @Override
                    public void onComplete(boolean didClickSaveBtn, String buttonIdentifier, String textFieldData) {
                        if (didClickSaveBtn) {
                            if (cameraModel != null
                                    && textFieldData.equals(cameraModel.getContext().getResources().getString(R.string.camera_delete_text_input_match)) && camera != null) {
                                showRefreshSpinner(getResources().getString(R.string.label_add_camera_processing), null);
                                // The result arrives through onCameraDeleteAllMedia, which is
                                // registered only while the fragment is resumed.
                                cameraModel.deleteAllMedia(camera);
                            } else {
                                // A mismatch, or a missing camera or camera model, gives an error
                                // dialog instead of deleting.
                                showOkDialog(CameraSettingsFragment.this, getString(R.string.label_camera_delete_all_media_input_error_title),
                                        getString(R.string.label_camera_delete_all_media_input_error_message));
                            }
                        }
                    }
                });
    }


        private void showDeleteConfirmation () {

            Camera camera = this.camera;
            String message;
            // One camera type gets its own confirmation wording; a null camera falls back to the
            // general message.
            if (camera != null && "AMCREST".equals(camera.getCameraSettings().getType())) {
                message = getString(R.string.label_alert_confirm_camera_delete_message_amcrest);
            } else {
                message = getString(R.string.label_alert_confirm_camera_delete_message);
            }
            showDecisionAlert(getString(R.string.label_alert_confirm_camera_delete_title),
                    message,
                    new CCOKDialog.CCTwoButtonDialogResult() {
                        @Override
                        public void onComplete(boolean result) {
                            if (result == true) {
                                ModifyCameraControlModel editControlModel = CameraSettingsFragment.this.editControlModel;
                                // For one camera type, accepting leads to a factory-reset prompt
                                // instead of an immediate delete; every other type deletes with
                                // the flag false.
                                if (editControlModel != null && "AXIS_O3C".equals(editControlModel.retrieveValueForKey(getResources().getString(R.string.json_field_camera_type)))) {
                                    showFactoryReset(CameraSettingsFragment.this);
                                } else {
                                    deleteCameraFromFragment(CameraSettingsFragment.this, false);
                                }
                            }
                        }
                    });
        }

        private void showFactoryResetMessage () {
            showDecisionAlert(getString(R.string.label_alert_confirm_camera_factory_reset_title),
                    getString(R.string.label_alert_confirm_camera_factory_reset_message),
                    new CCOKDialog.CCTwoButtonDialogResult() {
                        @Override
                        public void onComplete(boolean result) {
                            // Either answer deletes the camera; the dialog result only becomes the
                            // flag passed to the delete.
                            deleteCameraFromFragment(CameraSettingsFragment.this, result);
                        }
                    },
                    getString(R.string.label_alert_no),
                    getString(R.string.label_alert_yes));
        }


        @Override
        public void onDestroy () {
            super.onDestroy();
            // Removes the delete listener so a delete still pending when the fragment is destroyed
            // does not call back into it.
            this.cameraModel.removeDeleteListener(this);
        }

        @Override
        public void onCameraDeleted (ResponseCode rc){
            // Unregistered first, so a later delete registers afresh in deleteCamera.
            this.cameraModel.removeDeleteListener(this);

            hideRefreshSpinner(getResources().getString(R.string.label_complete), null);

            if (rc == ResponseCode.SUCCESS) {
                // On success, CLEAR_TOP with SINGLE_TOP returns to an existing cameras activity
                // instead of stacking a new one, and the hosting activity is then finished.
                Intent intent = new Intent(getActivity(), CamerasActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                Activity parent = getActivity();
                if (parent != null) {
                    parent.finish();
                }
            } else {
                showAlert(getResources().getString(R.string.label_alert_edit_camera_failed),
                        getResources().getString(R.string.DELETE_FAILURE));
            }
        }

        @Override
        public void onPause () {
            super.onPause();
            if (this.cameraModel != null) {
                // Paired with onResume, so a delete-all-media result arriving while paused is not
                // delivered to this fragment.
                this.cameraModel.removeCameraDeleteAllMediaListener(this);
            }
        }

        @Override
        public void onResume () {
            super.onResume();
            if (this.cameraModel != null) {
                this.cameraModel.addCameraDeleteAllMediaListener(this);
            }
        }

}
