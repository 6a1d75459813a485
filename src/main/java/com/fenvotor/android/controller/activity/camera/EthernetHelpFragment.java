/*
 * One step of the add-camera flow for a wired camera. The connect button requires a local network.
 * With a control model it runs a "connected" action and sets testConnect; without one it starts an
 * ONVIF UDP discovery. In onActionsFailed, a failed "connected" either shows retry progress, falls
 * back to discovery once, or shows an error, and a failed "reboot" prompts for credentials.
 * discoveryComplete looks up the camera's IP by its token and reboots it. Listeners are added in
 * onResume and removed in onPause.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.management.camera_command_manager.CameraCommandManager;
import com.fenvotor.android.data.camera.udp.onvif.ONVIFUDPScanner;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCButton;

import java.util.HashMap;

public class EthernetHelpFragment extends AddCameraBaseFragment implements ONVIFUDPScanner.ONVIFUDPScannerListener
{
    public final static String TAG="EthernetHelpFragment";

    public CCButton nextActionButton;

    /**
     * Selects the screen that clearStackToParent returns to.
     */
    public int parentActivityId = 0;

    public ONVIFUDPScanner udpScanner = null;

    /**
     * Set only when the connect button runs a "connected" action, and reset by discoverDevices.
     * This lets a failed connect fall back to scanning once instead of looping into repeated
     * scans.
     */
    public boolean testConnect = false;

    /**
     * Static entry point to the private showProgress, used from the credentials dialog's click
     * handler.
     */
    public static void showProgressFor(EthernetHelpFragment fragment, boolean isVisible, String message)
    {
        fragment.showProgress(isVisible, message);
    }

    private void showProgress(boolean isVisible)
    {
        showProgress(isVisible, null);
    }

    /**
     * Shows or hides the base refresh spinner, passing the same message either way.
     */
    private void showProgress(boolean show, String message)
    {
        if(show) {
            showRefreshSpinner(message, null);
        }
        else
        {
            hideRefreshSpinner(message, null);
        }
    }

    public static EthernetHelpFragment newInstance(Bundle bundle)
    {
        EthernetHelpFragment fragment = new EthernetHelpFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When the base class marks the arguments invalid, no scanner is obtained and onCreateView
        // returns null.
        if(!argumentsValid)
        {
            return;
        }

        udpScanner = ONVIFUDPScanner.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");

        if(!argumentsValid)
            return null;

        //This is what will be the root view for the fragment
        View rootView = inflater.inflate(R.layout.activity_ethernet_help, container, false);

        nextActionButton = rootView.findViewById(R.id.connect_ethernet_button);
        if(nextActionButton != null) {
            nextActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // UDP discovery and a local connect need a local network, so the user is
                    // warned instead.
                    if(!CCUtils.INSTANCE.isConnectedToLocalNetwork(getActivity()))
                    {
                        showConnectionFailure(getResources().getString(R.string.label_wifi_required_for_udp_scan_message));
                    }
                    else {
                        if (controlModel != null) {
                            testConnect = true;
                            controlModel.executeManualAction("connected", 0);
                        } else {
                            discoverDevices();
                        }
                    }
                }
            });
        }

        // A fresh view starts without a spinner. onResume shows it again if actions are still
        // processing.
        showProgress(false);

        viewCreated = true;

        getActivity().setTitle(getResources().getString(R.string.title_ethernet_connection));

        return rootView;
    }

    @Override
    public void onPause()
    {
        CCAndroidLog.d(getActivity(), TAG, "onPause");
        super.onPause();

        viewCreated = false;

        // Listeners are removed only when both the model and the scanner exist, mirroring the
        // registration in onResume.
        if(controlModel != null && udpScanner != null) {
            subviewValues.clear();
            controlModel.removeActionListener(this);
            udpScanner.removeListener(this);
        }

        showProgress(false);
    }

    @Override
    public void onResume()
    {
        CCAndroidLog.d(getActivity(), TAG, "onResume");
        super.onResume();

        if(controlModel != null && udpScanner != null) {
            controlModel.addActionListener(this);
            showProgress(controlModel.isProcessingActions());
            udpScanner.addListener(this);
        }
    }

    public void discoverDevices()
    {
        showProgress(true, getResources().getString(R.string.label_searching_for_camera_message));

        // Results arrive asynchronously through discoveryComplete.
        udpScanner.discoverDevices();

        testConnect = false;

    }

    @Override
    public void discoveryComplete()
    {
        CameraCommandManager cameraCM = CameraCommandManager.getInstance(getContext(), controlModel);

        // The command manager's camera token selects which discovered device's IP to use. A null
        // result means the camera was not found.
        String cameraIP = udpScanner.getCameraIPforCameraToken(cameraCM.cameraToken);

        if(cameraIP != null) {

            cameraCM.cameraIP = cameraIP;
            showProgress(true, getResources().getString(R.string.label_rebooting_camera_message));

            // A fixed user name is used for the first reboot. If that reboot fails,
            // onActionsFailed prompts for credentials.
            String userNameEntered = "AMCREST";

            cameraCM.manualRebootCamera(userNameEntered);
        }
        else {

            showProgress(false);

            showConnectionFailure(getResources().getString(R.string.label_could_not_find_camera));
        }
    }

    @Override
    public void onActionsFailed(Enums.CameraControlType cameraControlType, ResponseCode statusCode, String actionToPerform, HashMap<String,Object> actionAttributes)
    {
        // Only failures from the add-camera flow are handled here.
        if(cameraControlType != Enums.CameraControlType.ADD)
            return;

        switch(actionToPerform) {

            case "reboot":

                showEnterCredentialsAlert();

                break;

            case "connected":

                String errorStr = "";

                // While the model is retrying, progress shows the retry label followed by the
                // current attempt count out of the MAX_CONNECTION_RETRIES resource, and no error
                // is shown.
                if (controlModel != null && controlModel.reconnect)
                {
                    showProgress(true, getResources().getString(R.string.label_retry_connect) + "... " + controlModel.retryConnectCount + "/" + getResources().getInteger(R.integer.MAX_CONNECTION_RETRIES));
                    return;
                }
                else if (testConnect && controlModel.shouldScanForCamerasOnIPRetrievalForCameraType(cameraType)) {

                    discoverDevices();
                    return;
                }
                else
                {
                    errorStr = getResources().getString(R.string.label_could_not_find_camera);
                }

                showConnectionFailure(errorStr);

                break;

            default:

                // Any other failed action shows the label of its response code.
                showConnectionFailure(statusCode.getLabel(getActivity()));

                break;
        }
    }

    /**
     * Builds a dialog with stacked username and password fields. OK reboots the camera with both
     * values and shows the rebooting spinner; Cancel dismisses the dialog.
     */
    public void showEnterCredentialsAlert()
    {
        final Context context = getContext();

        final LinearLayout credentialsLayout = new LinearLayout(context);

        credentialsLayout.setOrientation(LinearLayout.VERTICAL);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getResources().getString(R.string.prompt_enter_camera_credentials));

        final EditText usernameField = new EditText(getActivity());

        usernameField.setTextColor(CCColor.getColor(getContext(), R.color.app_menu_text_tint_color));
        usernameField.setHint(getResources().getString(R.string.Field_Label_camera_user_Camera_Username));
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT);

        credentialsLayout.addView(usernameField);

        final EditText passwordField = new EditText(getActivity());

        passwordField.setHint(getResources().getString(R.string.login_password));
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTextColor(CCColor.getColor(getContext(), R.color.app_menu_text_tint_color));

        credentialsLayout.addView(passwordField);

        alert.setView(credentialsLayout);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                CameraCommandManager cameraCM = CameraCommandManager.getInstance(getContext(), controlModel);

                if(usernameField.getText().toString() != null)
                {
                    String userNameEntered = usernameField.getText().toString();
                    String passwordEntered = passwordField.getText().toString();

                    showProgressFor(EthernetHelpFragment.this, true, getResources().getString(R.string.label_rebooting_camera_message));

                    // The reboot result comes back through the action listener, so a second
                    // failure brings this prompt up again.
                    cameraCM.manualRebootCamera(userNameEntered, passwordEntered);
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        alert.show();
    }

    @Override
    public void clearStackToParent()
    {
        Intent intent = null;

        // A value of 2 opens SchedulesActivity and 3 opens SettingsActivity. Any other value,
        // including the default 0, opens CamerasActivity.
        if(parentActivityId == 2)
            intent = new Intent(getActivity(), SchedulesActivity.class);
        else if(parentActivityId == 3)
            intent = new Intent(getActivity(), SettingsActivity.class);
        else
            intent = new Intent(getActivity(), CamerasActivity.class);

        // If the target is already in the task, the activities above it are cleared and the
        // existing instance receives the intent instead of a new one being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }
}
