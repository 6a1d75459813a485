/*
 * Runs the screen where a user edits a camera's Wi‑Fi settings (SSID, password and encryption
 * type) and can pick a network from a phone-side Wi‑Fi scan. onCreate loads the camera model, and
 * onCreateView builds a header of input fields, placed either in a no-scan container or above a
 * network list. onResume registers the fragment as the model's wireless listener and asks once for
 * the current settings, and a successful response fills the fields through selectNetwork. A scan
 * registers a broadcast receiver, checks location permission, then starts the phone's scan, and
 * the results are mapped, deduplicated and shown. saveSettings validates the fields and hands them
 * to the subclass's saveWirelessSettings, but only after text was edited.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.camera.adapter.WirelessNetworkArrayAdapter;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.wireless.WirelessNetwork;
import com.fenvotor.android.model.camera.wireless.WirelessNetworkList;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCOKDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply retrieval, saving, change notification, the log tag and the camera type. The
 * cached fields below outlive a rebuilt view because onCreate retains the instance.
 */
public abstract class CameraWirelessSettingsFragment extends CCFragment implements CameraModel.CameraModelWirelessListener {
    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult before a grant
     * is acted on.
     */
    public static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;

    public CameraModel cameraModel = null;
    /**
     * True only when loadCameraModel found a camera model; while false, onCreateView returns no
     * view.
     */
    public boolean isCreated = false;

    // Set once a response to the wireless settings retrieval has arrived
    public boolean wirelessRetrieved = false;

    /**
     * Set by TextChangeListener on any change to either field, including a setText from
     * selectNetwork. It gates saveSettings and the copy-back in onPause.
     */
    public boolean settingsEdited = false;
    public EditText ssidEditText = null;
    public EditText passwordEditText = null;
    public TextView encryptTypeLabel = null;
    public Button scanButton = null;

    /**
     * Backing list shared with networkAdapter. It is only changed in place (clear then addAll), so
     * the adapter keeps the same reference and just needs notifyDataSetChanged.
     */
    public WirelessNetworkList networkList = new WirelessNetworkList();

    /**
     * onCreateView sets only one of noScanLayout and networkListView (with its adapter), depending
     * on which container the layout holds.
     */
    public RelativeLayout noScanLayout = null;
    public ListView networkListView = null;
    public WirelessNetworkArrayAdapter networkAdapter = null;

    /**
     * ssid, encryptType, encryptTypeIndex and ssidPassword cache the form state, and onCreateView
     * writes them back into a newly built view.
     */
    public String ssid = null;
    public Enums.WirelessEncyptionType encryptType = null;
    /**
     * Index into the camera type's encryption list, clamped to the list's last entry whenever it
     * is computed here.
     */
    public int encryptTypeIndex = 0;
    public String ssidPassword = null;
    public WifiManager mWifiManager = null;
    /**
     * Time of the last permission request. onRequestPermissionsResult reads it to measure how fast
     * a denial came.
     */
    public Date permissionRequestTime = null;
    /**
     * At most one receiver is registered on the application context at a time. Each scan replaces
     * it, and onDestroy unregisters it.
     */
    private BroadcastReceiver wifiScanReceiver = null;

    public int getLayoutId() {
        return (R.layout.camera_wireless_settings);
    }

    public int getHeaderLayoutId() { return (R.layout.camera_wireless_settings_header);}

    public abstract void onSettingsChanged(String ssid, String password, Enums.WirelessEncyptionType type);

    public abstract void retrieveWirelessSettings();

    public abstract void saveWirelessSettings(String ssid, String password, Enums.WirelessEncyptionType type);

    public abstract String getCameraType();

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), getLogTag(), "onCreateView");

        // Without a loaded camera model, or for a user who is neither admin nor owner, no view is
        // created.
        if (!isCreated || !Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType()) {
            return null;
        }

        final View localView = inflater.inflate(getLayoutId(), container, false);
        View headerView;
        // If the layout has the no-scan container, the header goes inside it and no list or
        // adapter is created. Otherwise the header becomes the list's header row.
        if ((noScanLayout = (RelativeLayout) localView.findViewById(R.id.wireless_network_list_no_scan)) != null) {
            headerView = inflater.inflate(getHeaderLayoutId(), noScanLayout, false);
            noScanLayout.addView(headerView);
        } else {
            networkListView = (ListView) localView.findViewById(R.id.wireless_network_list);
            headerView = inflater.inflate(getHeaderLayoutId(), networkListView, false);
            networkListView.addHeaderView(headerView);

            // The adapter wraps networkList itself, so later in-place updates show up after
            // notifyDataSetChanged.
            networkAdapter = new WirelessNetworkArrayAdapter(getActivity(), R.layout.network_list_item, networkList, getCameraType());
            networkListView.setAdapter(networkAdapter);

            networkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // position 0 is the header view
                    WirelessNetwork wirelessNetwork = networkList.get(i - 1);
                    // The tapped network overwrites the cached fields. Scrolling back to position
                    // 0 brings the header fields into view. For example, tapping row 3 selects
                    // networkList index 2.
                    selectNetwork(wirelessNetwork);
                    networkListView.smoothScrollToPosition(0);
                }
            });
        }

        TextChangeListener textListener = new TextChangeListener();

        ssidEditText = (EditText)headerView.findViewById(R.id.wireless_settings_ssid);
        ssidEditText.clearComposingText();
        ssidEditText.setHint(getResources().getString(R.string.label_camera_wireless_ssid_placeholder));
        // Restored before the text listener is attached, so restoring the text does not set
        // settingsEdited.
        if (ssid != null) {
            ssidEditText.setText(ssid);
        }
        // One listener instance watches both fields, so any edit marks the whole form as edited.
        ssidEditText.addTextChangedListener(textListener);
        ssidEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (event == null || !event.isShiftPressed()) {
                        // the user is done typing.
                        ssid = ssidEditText.getText().toString();
                        ssidPassword = passwordEditText.getText().toString();
                        // Reports all three current values to the subclass on Done. A Done sent
                        // while shift is held is ignored.
                        onSettingsChanged(ssid, ssidPassword, encryptType);
                    }
                }

                // Returning false lets the system still carry out its default handling of the
                // action.
                return false;
            }
        });

        encryptTypeLabel = (TextView)headerView.findViewById(R.id.wireless_settings_encrypt_type_selected_label);
        String[] encryptionTypes = CCUtils.INSTANCE.getEncryptionListForCameraType(getCameraType());

        if (encryptType == null) {
            // With nothing cached, the default is the first entry of this camera type's encryption
            // list.
            encryptType = Enums.WirelessEncyptionType.getWirelessEncyptionType(encryptionTypes[0]);
        }

        encryptTypeIndex = CCUtils.INSTANCE.getCorrectedOrdinalForCameraType(getCameraType(), encryptType.name());
        // Clamp example: with three types and a corrected ordinal of 5, the index becomes 2.
        if(encryptTypeIndex >= encryptionTypes.length) {
            encryptTypeIndex = encryptionTypes.length-1;
        }
        encryptTypeLabel.setText(encryptionTypes[encryptTypeIndex]);
        final View encryptTypeLayout = headerView.findViewById(R.id.wireless_settings_encrypt_type_layout);
        // The click listener is attached from a runnable posted to the view, so it takes effect
        // only once that runnable has run.
        encryptTypeLayout.post(new Runnable() {
            @Override
            public void run() {
                encryptTypeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is fetched again at click time. The selector opens with the
                        // current index preselected and request code 1, and onActivityResult
                        // applies the choice.
                        String[] encryptionTypes = CCUtils.INSTANCE.getEncryptionListForCameraType(getCameraType());
                        startStringSelectorActivity(new ArrayList<String>(Arrays.asList(encryptionTypes)),
                                encryptTypeIndex,
                                getResources().getString(R.string.label_camera_wireless_encryption),
                                1);
                    }
                });
            }
        });

        passwordEditText = (EditText)headerView.findViewById(R.id.wireless_settings_ssid_password);
        passwordEditText.clearComposingText();
        passwordEditText.setHint(getResources().getString(R.string.label_camera_wireless_ssid_password_placeholder));

        // Restores the cached password, still before its listener is attached.
        if (ssidPassword != null) {
            passwordEditText.setText(ssidPassword);
        }

        passwordEditText.addTextChangedListener(textListener);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (event == null || !event.isShiftPressed()) {
                        // the user is done typing.
                        ssid = ssidEditText.getText().toString();
                        ssidPassword = passwordEditText.getText().toString();
                        onSettingsChanged(ssid, ssidPassword, encryptType);
                    }
                }

                return false;
            }
        });

        scanButton = (Button)headerView.findViewById(R.id.wireless_network_scan_button);

        // The scan button is optional in the header layout, so a header without it offers no
        // scanning.
        if (scanButton != null) {
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWirelessScan();
                }
            });
        }

        return(localView);
    }

    /**
     * Runs once location permission is available. It sets the cached SSID to the phone's current
     * network, which can be null, and shows the placeholder hint in that case. startWirelessScan
     * sets mWifiManager before the permission check, so on that path the scan always starts.
     */
    private void onPermissionRetrieved() {
        if (ssidEditText != null) {
            String currentSsid = CCUtils.INSTANCE.getCurrentSsid(getContext());
            ssid = currentSsid;
            if (currentSsid != null) {
                ssidEditText.setText(currentSsid);
            } else {
                ssidEditText.setHint(getResources().getString(R.string.label_camera_wireless_ssid_placeholder));
            }
        }

        if (mWifiManager != null) {
            showRefreshSpinner(getResources().getString(R.string.label_camera_wireless_scanning), null);
            mWifiManager.startScan();
        }
    }

    /**
     * A null network is ignored. Otherwise the SSID and type are taken from the network, the
     * password is cleared and a null type becomes NONE. Because setText fires the text listener,
     * settingsEdited becomes true. The label uses getEncryptTypeForCamera rather than an entry
     * from the list.
     */
    private void selectNetwork(WirelessNetwork network) {
        if (network != null) {
            ssid = network.getSSID();
            encryptType = network.getEncryptType();
            ssidPassword = "";

            if (encryptType == null) {
                encryptType = Enums.WirelessEncyptionType.NONE;
            }

            ssidEditText.setText(ssid);
            String[] encryptionTypes = CCUtils.INSTANCE.getEncryptionListForCameraType(getCameraType());
            encryptTypeIndex = CCUtils.INSTANCE.getCorrectedOrdinalForCameraType(getCameraType(), encryptType.name());
            if(encryptTypeIndex >= encryptionTypes.length) {
                encryptTypeIndex = encryptionTypes.length-1;
            }
            encryptTypeLabel.setText(CCUtils.INSTANCE.getEncryptTypeForCamera(encryptType.name()));
            passwordEditText.setText(ssidPassword);
        }
    }

    public abstract String getLogTag();

    /**
     * Returns true only when both the model singleton and its camera model are non-null.
     */
    public boolean loadCameraModel(Bundle savedInstanceState) {
        boolean result = false;

        Model model = Model.getInstance();
        if (model != null) {
            cameraModel  = model.getCameraModel();
            result = (cameraModel != null);
        } else {
            CCAndroidLog.d(getActivity(), getLogTag(), "Null model");
        }

        return(result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), getLogTag(), "onCreate");
        // Keeping the instance across configuration changes preserves the cached fields and flags.
        // isCreated is set before super.onCreate.
        setRetainInstance(true);
        this.isCreated = loadCameraModel(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        CCAndroidLog.d(getActivity(), getLogTag(), "onResume");
        super.onResume();
        if (cameraModel == null) {
            return;
        }
        cameraModel.addWirelessListener(this);
        cameraModel.cancelWirelessScan();
        cameraModel.cancelWirelessSet();
        if (!wirelessRetrieved && !cameraModel.isWirelessRetrieving()) {
            retrieveWirelessSettings();
        }
    }

    /**
     * Unlike onResume, this also cancels an in-flight retrieval.
     */
    public void willStop() {
        if (cameraModel == null) {
            return;
        }
        cameraModel.cancelWirelessRetrieve();
        cameraModel.cancelWirelessScan();
        cameraModel.cancelWirelessSet();
    }

    /**
     * Takes the first selected index from the selector's result. The label, the type and the
     * subclass notification are updated only when that index is inside the current list.
     */
    public void onActivityResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String selectedListKey = getResources().getString(R.string.key_string_selector_selected_list_response);
            ArrayList<Integer> selectedList = bundle.getIntegerArrayList(selectedListKey);
            if (selectedList != null && selectedList.size() > 0) {
                encryptTypeIndex = selectedList.get(0);
                String[] encryptionTypes = CCUtils.INSTANCE.getEncryptionListForCameraType(getCameraType());
                if(encryptTypeIndex < encryptionTypes.length) {
                    encryptTypeLabel.setText(encryptionTypes[encryptTypeIndex]);
                    encryptType = Enums.WirelessEncyptionType.getWirelessEncyptionType(encryptionTypes[encryptTypeIndex]);
                    onSettingsChanged(ssid, ssidPassword, encryptType);
                }
            }
        }
    }

    @Override
    public void onPause() {
        CCAndroidLog.d(getActivity(), getLogTag(), "onPause");
        super.onPause();
        if (cameraModel != null) {
            cameraModel.removeWirelessListener(this);
        }

        if (settingsEdited) {
            ssid = ssidEditText.getText().toString();
            ssidPassword = passwordEditText.getText().toString();
        }

        hideRefreshSpinner(null, null, false);
    }

    @Override
    public void onDestroy() {
        if (wifiScanReceiver != null) {
            getContext().getApplicationContext().unregisterReceiver(wifiScanReceiver);
            wifiScanReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onWirelessRetrieveResponse(ResponseCode responseCode, WirelessNetwork wirelessNetwork)
    {
        wirelessRetrieved = true;

        if (responseCode == ResponseCode.SUCCESS) {
            selectNetwork(wirelessNetwork);
        } else {
            String title = getActivity().getResources().getString(R.string.label_camera_wireless_retrieving_failed);
            String message = responseCode.getLabel(getActivity());
            showMessageDialog(title, message);
        }

        hideRefreshSpinner(getString((responseCode == ResponseCode.SUCCESS) ? R.string.spinner_text_success : R.string.spinner_text_failure), null);
    }

    @Override
    public void onWirelessScanResponse(ResponseCode responseCode, WirelessNetworkList networkList)
    {
        if (responseCode == ResponseCode.SUCCESS) {
            this.networkList.clear();
            this.networkList.addAll(networkList);
            this.networkAdapter.notifyDataSetChanged();
        } else {
            String title = getActivity().getResources().getString(R.string.label_camera_wireless_scanning_failed);
            String message = responseCode.getLabel(getActivity());
            showMessageDialog(title, message);
        }

        hideRefreshSpinner(getString((responseCode == ResponseCode.SUCCESS) ? R.string.spinner_text_success : R.string.spinner_text_failure), null);
    }

    /**
     * Without a local network connection it shows a failure spinner and a dialog and stops.
     * Otherwise it installs a fresh scan receiver, and the permission check starts the actual
     * scan.
     */
    public void startWirelessScan() {
        // check wifi
        if (!CCUtils.INSTANCE.isConnectedToLocalNetwork(getActivity())) {
            hideRefreshSpinner(getString(R.string.spinner_text_failure), null);
            showMessageDialog(getResources().getString(R.string.label_wifi_required_for_udp_scan_title), getResources().getString(R.string.label_wifi_required_for_udp_scan_message)
            );
            return;
        }

        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)){
                    List<ScanResult> scanResults = mWifiManager.getScanResults();
                    WirelessNetworkList networkList = new WirelessNetworkList();

                    for (ScanResult scanResult : scanResults){
                        // Splits the capabilities on brackets. "[WPA2-PSK-CCMP][ESS]" gives "",
                        // "WPA2-PSK-CCMP", "", "ESS", so group 1 is the first bracket group. The
                        // replacements then turn it into "WPA2-PSK-AES". A result with no group,
                        // or one whose lookup gives null, is dropped.
                        String[] capabilityGroups = scanResult.capabilities.split("[\\[\\]]");
                        Enums.WirelessEncyptionType encryptionType = (capabilityGroups.length > 1) ? Enums.WirelessEncyptionType.getWirelessEncyptionType(capabilityGroups[1].replace("CCMP", "AES").replace("+", "-")) : null;

                        if (encryptionType != null) {
                            // Maps signal level in dBm linearly to 0–100. For example, -100 gives
                            // 0, -70 gives 60, and -50 or above gives 100.
                            int quality = Math.min(Math.max((2 * (scanResult.level + 100)), 0), 100);
                            networkList.add(new WirelessNetwork(scanResult.SSID, encryptionType, quality));
                        }
                    }
                    updateNetworkList(networkList);
                    CCAndroidLog.d(getContext(), "TAG", "Scan results" + scanResults.toString());
                }
            }
        };

        mWifiManager = (WifiManager) (getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        // Unregisters the previous receiver so repeated scans never leave more than one
        // registered.
        if (wifiScanReceiver != null) {
            getContext().getApplicationContext().unregisterReceiver(wifiScanReceiver);
        }
        wifiScanReceiver = mReceiver;
        getContext().getApplicationContext().registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        startPermissionCheck();
    }

    /**
     * Keeps the first occurrence of each network by contains(), then replaces the shared list in
     * place. If an SSID is cached, it reselects the matching network. A missing match returns
     * null, which selectNetwork ignores, and a match clears the password field.
     */
    public void updateNetworkList(WirelessNetworkList networkList) {
        WirelessNetworkList addedNetworks = new WirelessNetworkList();
        for (WirelessNetwork network : networkList) {
            if (!addedNetworks.contains(network))
                addedNetworks.add(network);
        }

        this.networkList.clear();
        this.networkList.addAll(addedNetworks);
        this.networkAdapter.notifyDataSetChanged();

        if (ssid != null) {
            selectNetwork(this.networkList.getNetworkWithSSID(ssid));
        }

        hideRefreshSpinner(null, null);
    }

    /**
     * The flag is cleared before sending, so if validation fails, later calls do nothing until the
     * text changes again.
     */
    public void saveSettings() {
        if (settingsEdited) {
            settingsEdited = false;
            sendSave();
        }
    }

    /**
     * The position is wrapped as a single-item selection. Because it is started through the host
     * activity, the result goes to that activity.
     */
    private void startStringSelectorActivity(ArrayList<String> displayList, Integer position, String headerLabel, int requestCode) {
        ArrayList<Integer> selectedList = new ArrayList<Integer>();
        selectedList.add(position);
        Intent i = new Intent(getActivity(), StringSelectorActivity.class);
        StringSelectorActivity.prepareIntent(getActivity(), i, 5, displayList, selectedList, false, headerLabel);
        getActivity().startActivityForResult(i, requestCode);
    }

    /**
     * On success the title and message passed to onResult are null.
     */
    public interface WirelessSettingsValidateResult {
        void onResult(boolean success, String errorTitle, String errorMessage);
    }

    /**
     * Checks run in order: an empty SSID, an SSID over 32 characters, then the password length
     * allowed by the encryption type. A 33-character SSID therefore fails the second check. The
     * callback runs synchronously before this method returns.
     */
    public void validateWirelessSettings(String ssid, String password, Enums.WirelessEncyptionType encryptionType, WirelessSettingsValidateResult result) {

        boolean success = false;
        String errorTitle = null;
        String errorMessage = null;

        if (ssid == null || ssid.length() == 0) {
            errorTitle = getResources().getString(R.string.label_camera_wireless_saving_failed_title);
            errorMessage = getResources().getString(R.string.label_alert_camera_wireless_ssid_required);
        } else if (ssid.length() > 32) {
            errorTitle = getResources().getString(R.string.label_camera_wireless_saving_failed_title);
            errorMessage = getResources().getString(R.string.label_alert_camera_wireless_ssid_max_chars);
        } else if (!encryptionType.isValidPasswordLength(password.length())) {
            errorTitle = getResources().getString(R.string.label_camera_wireless_saving_failed_title);
            errorMessage = encryptionType.getPasswordLengthError(getActivity());
        } else {
            success = true;
        }

        result.onResult(success, errorTitle, errorMessage);
    }

    public void showMessageDialog(String title, String message) {
        CCOKDialog.show((CCFragmentActivity)getActivity(), title, message, null);
    }

    /**
     * When a prompt is shown, flow continues in onRequestPermissionsResult instead of here.
     */
    public void startPermissionCheck() {
        boolean isPrompting = sendPermission();
        if (!isPrompting)
            onPermissionRetrieved();
    }


    /**
     * Returns true only when a request was made, after recording when it was made.
     */
    private boolean sendPermission() {
        int permissionStatus = getActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean isPromptingUser = false;
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            permissionRequestTime = new Date();
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
            isPromptingUser = true;
        }

        return isPromptingUser;
    }

    /**
     * A grant leads to onPermissionRetrieved only for this fragment's request code. For a denial,
     * the time since the request picks the dialog. A denial after 120 ms offers the app-settings
     * screen, while one after 3 s shows a permission error dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {
                onPermissionRetrieved();
            }
        } else {
            // a denial within 500 ms of the request offers to open the app's settings
            boolean shouldRetry = (new Date().getTime() - permissionRequestTime.getTime()) < 500;
            if (shouldRetry) {
                CCOKDialog.CCTwoButtonDialogResult dialogResult = new CCOKDialog.CCTwoButtonDialogResult() {
                    @Override
                    public void onComplete(boolean isOKButton) {
                        if (isOKButton) {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", CameraWirelessSettingsFragment.this.getActivity().getPackageName(), null));
                            CameraWirelessSettingsFragment.this.startActivity(intent);
                        }
                    }
                };
                // OK in this dialog opens the system details screen for this app's package.
                showDecisionAlert(Model.getInstance().getContext().getString(R.string.permission_title), Model.getInstance().getContext().getString(R.string.permission_description_source_location), dialogResult);
            } else {
                final String title = Model.getInstance().getContext().getString(R.string.permission_title);
                final String message = Model.getInstance().getContext().getString(R.string.source_location_error_permission_issue);
                CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
                    @Override
                    public void run() {
                        showOkDialogOnUiThread(CameraWirelessSettingsFragment.this, title, message);
                    }
                });
            }
        }
    }

    /**
     * Both values are trimmed and cached before validation, but the fields keep their untrimmed
     * text. On success a spinner is shown and the subclass saves the values, and on failure the
     * error is shown in a dialog.
     */
    private void sendSave() {
        this.ssid = ssidEditText.getText().toString().trim();
        this.ssidPassword = passwordEditText.getText().toString().trim();

        validateWirelessSettings(ssid, ssidPassword, encryptType,
            new WirelessSettingsValidateResult() {
                @Override
                public void onResult(boolean success, String errorTitle, String errorMessage) {
                    if (success) {
                        showRefreshSpinner(getResources().getString(R.string.label_camera_wireless_saving), null);
                        saveWirelessSettings(ssid, ssidPassword, encryptType);
                    } else {
                        showOkDialog(CameraWirelessSettingsFragment.this, errorTitle, errorMessage);
                    }
                }
            }
        );
    }

    public static void showOkDialog(final CameraWirelessSettingsFragment fragment, String title, String message) {
        CCOKDialog.show((CCFragmentActivity)fragment.getActivity(), title, message, null);
    }

    /**
     * This shows the dialog directly; the caller in onRequestPermissionsResult posts it through
     * runOnUIThread.
     */
    public static void showOkDialogOnUiThread(final CameraWirelessSettingsFragment fragment, String title, String message) {
        CCOKDialog.show((CCFragmentActivity)fragment.getActivity(), title, message, null);
    }

    /**
     * Of the three callbacks, only afterTextChanged acts.
     */
    public class TextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            settingsEdited = true;
        }
    }
}
