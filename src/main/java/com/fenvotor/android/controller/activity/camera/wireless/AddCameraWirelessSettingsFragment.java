/*
 * Runs the Wi-Fi step of the add-camera flow on top of the base wireless settings screen.
 * loadCameraModel reads the step number, camera type, parent screen id and the previous step's
 * actions and output from the fragment arguments. The camera type and token for each retrieve or
 * save come from the control model's current map. The Next button saves with saveOnNext set, so
 * its response either advances through goToNextStep or, on failure, offers retry or skip; other
 * saves only show a result dialog. onResume starts one wireless scan per fragment instance when
 * isScanEnabled allows it.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.AddCameraControlModel;
import com.fenvotor.android.model.camera.field.Step;
import com.fenvotor.android.utilities.CCObjectUtil;
import com.fenvotor.android.view.CCOKDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AddCameraWirelessSettingsFragment extends CameraWirelessSettingsFragment {
    public final static String TAG = AddCameraWirelessSettingsFragment.class.getSimpleName();

    public AddCameraControlModel controlModel;
    /**
     * Step number, camera type, parent id and the last actions and output are filled from the
     * arguments in loadCameraModel and forwarded in the next step's intent.
     */
    public int stepNumber = 0;
    public String cameraType = null;
    /**
     * 2 returns to SchedulesActivity, 3 to SettingsActivity, and any other value, including the
     * default 0, to CamerasActivity.
     */
    public int parentActivityId = 0;
    /**
     * Set once the first scan starts, so later resumes of the same instance do not scan again.
     */
    public boolean scanStarted = false;
    public ArrayList<String> lastActions = null;
    public HashMap<String, Object> lastOutput = null;
    /**
     * True only while a save started by the Next button awaits its response; it decides whether
     * onWirelessSetResponse advances or shows a dialog.
     */
    public boolean saveOnNext = false;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Both the view and the button container may be absent, so each lookup is null-checked
        // before use.
        View button_container = null;
        if (view != null) {
            button_container = view.findViewById(R.id.button_container);
        }
        if (button_container != null) {
            button_container.setVisibility(View.VISIBLE);
        }

        Button nextButton = null;
        if (view != null) {
            nextButton = (Button) view.findViewById(R.id.next_button);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through saveSettingsFromButton rather than saveSettings, so the
                    // response is handled as a Next action.
                    handleNextButtonClick(AddCameraWirelessSettingsFragment.this);
                }
            });
        }
        return view;
    }

    public static void handleNextButtonClick(AddCameraWirelessSettingsFragment instance) {
        instance.saveSettingsFromButton();
    }

    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        // The focused view supplies the window token, so nothing is hidden when no view has focus.
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static AddCameraWirelessSettingsFragment newInstance(Bundle extras) {
        AddCameraWirelessSettingsFragment fragment = new AddCameraWirelessSettingsFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onSettingsChanged(String ssid, String password, Enums.WirelessEncyptionType security) {
    }

    @Override
    public String getCameraType() {
        return cameraType;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public boolean loadCameraModel(Bundle savedInstanceState) {
        // Set before the base load runs, so the base class already sees the wireless settings as
        // retrieved.
        wirelessRetrieved = true;

        // Returns false at the first missing piece: base load, arguments, Model, control model or
        // camera type list.
        if (super.loadCameraModel(savedInstanceState) == false) {
            return false;
        }

        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }

        Model model = Model.getInstance();
        if (null == model) {
            CCAndroidLog.d(getActivity(), TAG, "Null model");
            return false;
        }

        controlModel = model.getAddCameraControlModel();
        if (null == controlModel) {
            CCAndroidLog.d(getActivity(), TAG, "Null control model");
            return false;
        }

        // If theres no list do not list
        if (!controlModel.doesCameraTypeListExist()) {
            CCAndroidLog.d(getActivity(), TAG, "No camera types");
            return false;
        }

        // Missing keys fall back to step 0, parent id 0 and a null camera type; lastActions is
        // null when absent.
        stepNumber = bundle.getInt(getResources().getString(R.string.add_camera_step_number), 0);
        parentActivityId = bundle.getInt(getResources().getString(R.string.key_parent_activity_id), 0);
        cameraType = bundle.getString(getResources().getString(R.string.add_camera_camera_type), null);
        lastActions = bundle.getStringArrayList(getResources().getString(R.string.add_camera_last_actions));

        Serializable serializable = bundle.getSerializable(getResources().getString(R.string.add_camera_last_output));
        // lastOutput stays null unless the stored value is a HashMap.
        if (serializable instanceof HashMap) {
            lastOutput = CCObjectUtil.uncheckedCast(serializable);
        }

        return true;
    }

    @Override
    public void retrieveWirelessSettings() {
        // Type and token come from the control model's current map, not from the arguments.
        HashMap<String, Object> values = controlModel.getCurrentMap();
        String token = (String) values.get(getResources().getString(R.string.json_field_camera_token));
        String type = (String) values.get(getResources().getString(R.string.json_field_camera_type));

        if ((type != null) && (token != null)) {
            cameraModel.retrieveWireless(type, token);
        }
        else {
            // Without both values no request is sent; the failure goes through the normal response
            // handler as a BAD_REQUEST with no data.
            onWirelessRetrieveResponse(ResponseCode.BAD_REQUEST, null);
        }
    }

    @Override
    public void saveWirelessSettings(String ssid, String password, Enums.WirelessEncyptionType security) {
        HashMap<String, Object> values = controlModel.getCurrentMap();
        String token = (String) values.get(getResources().getString(R.string.json_field_camera_token));
        String type = (String) values.get(getResources().getString(R.string.json_field_camera_type));

        if ((type != null) && (token != null)) {
            cameraModel.setWireless(type, token, ssid, security, password);
        }
        else {
            // Routing BAD_REQUEST through onWirelessSetResponse means a Next-button save still
            // gets the retry or skip prompt.
            onWirelessSetResponse(ResponseCode.BAD_REQUEST);
        }
    }

    public void clearStackToParent() {
        // Clear the activity stack back to the parent activity
        Intent intent;
        switch (parentActivityId) {
            case 2:
                intent = new Intent(getActivity(), SchedulesActivity.class);
                break;
            case 3:
                intent = new Intent(getActivity(), SettingsActivity.class);
                break;
            default:
                intent = new Intent(getActivity(), CamerasActivity.class);
                break;
        }
        // With CLEAR_TOP and SINGLE_TOP, if the target activity already runs in the task, the
        // activities above it finish and that instance receives this intent instead of being
        // recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void goToNextStep() {
        hideSoftKeyBoard();

        // A null step means there is no step after this one for the current type, step number and
        // auto-config setting.
        Step beyondStep = this.controlModel.getNextStep(this.cameraType, this.stepNumber, this.controlModel.isAutoConfig());

        if (beyondStep != null) {
            Intent intent = new Intent(getActivity(), AddCameraBaseActivity.class);
            intent.putExtra(getResources().getString(R.string.add_camera_step_number), beyondStep.getValue());
            intent.putExtra(getResources().getString(R.string.add_camera_camera_type), this.cameraType);
            intent.putExtra(getResources().getString(R.string.add_camera_auto_config), this.controlModel.isAutoConfig());
            intent.putStringArrayListExtra(getResources().getString(R.string.add_camera_last_actions), lastActions);
            intent.putExtra(getResources().getString(R.string.add_camera_last_output), lastOutput);

            // The parent is launched before the next step, so the next step lands directly above
            // the parent and back cannot return to the flow's earlier steps.
            if (!beyondStep.doesAllowPrevious()) {
                clearStackToParent();
            }

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
        } else {
            // End of the flow: return to the parent with the downward transition.
            clearStackToParent();
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
        }
    }

    public boolean isScanEnabled(){
        // Gates the one-time scan in onResume; a subclass returns false to skip it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: the first resume with scanning enabled shows the spinner and scans; returning
        // from another screen later finds scanStarted true and skips it.
        if ((!scanStarted) && (isScanEnabled())) {
            scanStarted = true;

            // Start a wireless network scan once
            showRefreshSpinner(getResources().getString(R.string.label_camera_wireless_scanning), null);
            startWirelessScan();
        }
    }

    @Override
    public void onWirelessSetResponse(ResponseCode responseCode) {
        String dialogTitle = "";
        String dialogMessage = "";
        // Four outcomes: success after Next advances, other success shows a success dialog,
        // failure after Next asks whether to try again or skip Wi-Fi setup, and other failure
        // shows the response code's label.
        if (responseCode == ResponseCode.SUCCESS) {
            if (saveOnNext) {
                goToNextStep();
            }
            else {
                dialogTitle = getActivity().getResources().getString(R.string.label_camera_wireless_saving_success_title);
                dialogMessage = getActivity().getResources().getString(R.string.label_camera_wireless_saving_success_message);
                showMessageDialog(dialogTitle, dialogMessage);

            }
        } else {
            if (saveOnNext) {
                showDecisionAlert(
                        getString(R.string.label_camera_wireless_saving_failed_title),
                        getString(R.string.label_add_camera_wireless_saving_failed_on_next),
                        new CCOKDialog.CCTwoButtonDialogResult() {
                            @Override
                            public void onComplete(boolean result) {
                                // A true result moves on with the Wi-Fi settings unsaved;
                                // otherwise nothing further happens here.
                                if (result) {
                                    goToNextStep();
                                }
                            }
                        },
                        getString(R.string.label_alert_try_again),
                        getString(R.string.Button_Text_skip_wifi_setup));
            } else {
                dialogTitle = getActivity().getResources().getString(R.string.label_camera_wireless_saving_failed_title);
                dialogMessage = responseCode.getLabel(getActivity());
                showMessageDialog(dialogTitle, dialogMessage);
            }
        }

        // Cleared in every case, so the next save shows a dialog unless the Next button sets the
        // flag again.
        saveOnNext = false;

        String text;
        if (responseCode == ResponseCode.SUCCESS) {
            text = getString(R.string.spinner_text_success);
        } else {
            text = getString(R.string.spinner_text_failure);
        }
        // The spinner is hidden with success or failure text for every response, after any
        // navigation or dialog above has started.
        hideRefreshSpinner(text, null);
    }

    private void saveSettingsFromButton() {
        // Marks the settings as edited and calls super.saveSettings directly, skipping this
        // class's override, which would reset saveOnNext.
        saveOnNext = true;
        settingsEdited = true;
        super.saveSettings();
    }

    @Override
    public void saveSettings() {
        // Saves not started by the Next button clear the flag, so their response only shows a
        // dialog.
        saveOnNext = false;
        super.saveSettings();
    }
}
