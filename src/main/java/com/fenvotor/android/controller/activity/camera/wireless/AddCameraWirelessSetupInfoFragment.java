/*
 * Shows the add-camera step that offers Wi-Fi setup or skipping it, using the step state held by
 * AddCameraBaseFragment. The Wi-Fi button packs the step number, auto-config flag, camera type,
 * camera token from the control model's current map, and the last actions and output into a
 * WirelessSettingsActivitySetup. It stores that object on WirelessSettingsActivity and starts the
 * activity. The skip button calls advanceToNextStep.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseFragment;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

import java.util.HashMap;

public class AddCameraWirelessSetupInfoFragment extends AddCameraBaseFragment {
    public final static String TAG = AddCameraWirelessSetupInfoFragment.class.getSimpleName();

    public static AddCameraWirelessSetupInfoFragment newInstance(Bundle extras) {
        AddCameraWirelessSetupInfoFragment fragment = new AddCameraWirelessSetupInfoFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");

        View view = null;

        // No view is built unless the arguments were valid and the current user is an admin or
        // owner type; otherwise the method returns null and viewCreated is not set.
        if (!argumentsValid || !Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType()) {
            // Invalid arguments or user type, so return a null view
            return view;
        }

        view = inflater.inflate(R.layout.activity_add_wireless_setup_info, container, false);

        // Add on click listener to start the Wi-Fi setup
        Button nextButton = (Button) view.findViewById(R.id.do_wifi_setup_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleWifiSetupClick(AddCameraWirelessSetupInfoFragment.this);
                }
            });
        }

        // Add on click listener to skip the Wi-Fi setup
        Button savePOCNameButton = (Button) view.findViewById(R.id.skip_wifi_setup_button);
        if (savePOCNameButton != null) {
            savePOCNameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSkipWifiSetupClick(AddCameraWirelessSetupInfoFragment.this);
                }
            });
        }

        // Marked only after both listeners are attached; the activity title is then set to the
        // Wi-Fi setup step title.
        viewCreated = true;
        getActivity().setTitle(getResources().getString(R.string.Step_Title_ethernet_wifi_setup));

        return view;
    }

    /**
     * Both click handlers are static and receive the fragment from the listener.
     */
    public static void handleWifiSetupClick(AddCameraWirelessSetupInfoFragment instance) {
        instance.goToWiFiSetup();
    }

    public static void handleSkipWifiSetupClick(AddCameraWirelessSetupInfoFragment instance) {
        instance.advanceToNextStep();
    }

    private void goToWiFiSetup() {
        // The token is read from the control model's current map at click time, so it reflects the
        // camera data held when the user chooses setup.
        HashMap<String, Object> values = controlModel.getCurrentMap();
        String cameraToken = (String) values.get(getResources().getString(R.string.json_field_camera_token));

        // Arguments are positional, so their order must match the WirelessSettingsActivitySetup
        // constructor; the null sits between the camera token and the last actions.
        WirelessSettingsActivitySetup setupObject =
                new WirelessSettingsActivitySetup(
                        getString(R.string.Step_Title_ethernet_wifi_setup),
                        stepNumber,
                        controlModel.isAutoConfig(),
                        cameraType,
                        cameraToken,
                        null,
                        lastActions,
                        lastOutput,
                        true,
                        WirelessSettingsType.NONE,
                        WirelessSettingsType.TOKEN,
                        WirelessSettingsType.TOKEN,
                        WirelessSaveResponseAction.ADD,
                        WirelessSaveType.NEXT_BUTTON);

        // The setup object goes through a static setter before startActivity, so
        // WirelessSettingsActivity gets none of this data from the intent itself.
        WirelessSettingsActivity.Companion.setSetupObject(setupObject);
        Intent i = new Intent(getActivity(), WirelessSettingsActivity.class);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }
}
