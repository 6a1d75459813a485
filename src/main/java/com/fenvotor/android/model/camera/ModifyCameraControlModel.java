/*
 * Holds the state and logic behind a camera add or modify form. Form views write their values into
 * a step-indexed CameraControlOutputMapper, and field buttons turn those values into a list of
 * action names. Queued actions in pendingActions run one at a time through the camera model, and
 * its success and failure callbacks come back to onActionSuccess and onActionFailed, which start
 * the next action or stop the queue. Events reach two separate listener sets:
 * ModifyCameraActionListener for action progress, dialogs and screen starts, and
 * ModifyCameraControlListener for control updates and list, section and delete clicks. A password
 * path checks the password fields, finds the camera address through the camera model or an ONVIF
 * discovery scan, and hands the password to CameraCommandManager, while subclasses supply the
 * control type, the XML import and the view-refresh hooks.
 */
package com.fenvotor.android.model.camera;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.controller.activity.camera.AddCameraWirelessSettings_NoScan_Activity;
import com.fenvotor.android.controller.activity.notification.NotificationResponse;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.Constant;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.management.camera_command_manager.CameraCommandDataResponse;
import com.fenvotor.android.data.camera.management.camera_command_manager.CameraCommandManager;
import com.fenvotor.android.data.camera.udp.onvif.ONVIFUDPScanner;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.field.CameraButtonAction;
import com.fenvotor.android.model.camera.field.CameraCapability;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraRequirement;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.StringSelectorOptions;
import com.fenvotor.android.model.media.FenvotorEvent;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.fenvotor.android.utilities.CCLog;
import com.fenvotor.android.utilities.CCString;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.camera.CCFieldButton;
import com.fenvotor.android.view.camera.CCFieldListSelectionLabel;
import com.fenvotor.android.view.camera.CCFieldListView;
import com.fenvotor.android.view.camera.CCFieldListViewWrapper;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.fenvotor.android.view.camera.CCFieldTextField;
import com.fenvotor.android.view.camera.CCStartQRReaderButton;


import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Model class provides the data model for Camera configuration.
 *
 */
public abstract class ModifyCameraControlModel implements CameraModel.CameraModelActionListener, ONVIFUDPScanner.ONVIFUDPScannerListener, CameraModel.RetrieveCameraIPListener {

    /**
     * Click handler for field buttons and plain buttons, attached through
     * ButtonSetListenerRunnable; the three outcomes are starting the QR reader, running or
     * deferring the button's actions, or starting the activity held in a plain button's tag.
     */
    public class ModifyCameraControlOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The QR reader is only started on devices that have a camera.
            if ((context.getPackageManager().hasSystemFeature("android.hardware.camera")
                    || context.getPackageManager().hasSystemFeature("android.hardware.camera2"))
                    && v instanceof CCStartQRReaderButton) {
                // The QR button's field key is passed to every action listener as the reader type,
                // so the reader result can be matched to its field.
                String fieldKey = ((CCStartQRReaderButton) v).getFieldKey();
                for (ModifyCameraActionListener actionListener : actionListeners) {
                    actionListener.startQRCodeReader(getCameraControlType(), fieldKey);
                }
            } else {
                // Field-button path: the button's actions are filtered by collectActions, the
                // visible values are collected, and then one of three branches runs: password
                // validation, the no-scan wireless screen, or a direct action request.
                if (v instanceof CCFieldButton) {
                    CCFieldButton button = (CCFieldButton) v;
                    // savedConfig is true only when the stored __should_set_password value is
                    // exactly "1" (see setCameraPassword).
                    boolean savedConfig = shouldSetPassword(ModifyCameraControlModel.this);
                    boolean isEq = false;
                    // The wifi check collects values into a throwaway map and is made only when a
                    // view group is known and every visible field is valid; otherwise isEq stays
                    // false.
                    if (latestViewGroup != null) {
                        HashMap<String, Object> wifiMap = new HashMap<>();
                        String requiredMsg = collectValues(latestViewGroup, wifiMap);
                        if (requiredMsg == null) {
                            String test = (String) wifiMap.get("camera_token");
                            String regex = (String) wifiMap.get("WifiRegexStr");
                            // isEq is true when the collected camera_token contains a match of the
                            // regex that a text field supplied under WifiRegexStr; a missing token
                            // or a missing regex gives false.
                            isEq = matchesWifiRegex(test, regex);
                        }
                    }

                    // On the password path the actions and output are kept in lastActions and
                    // lastOutput, so that handleResponseForAction can forward them after a
                    // successful setPassword response.
                    if (savedConfig) {
                        lastActions = collectActions(button);
                        lastOutput = collectOutput(lastActions, latestViewGroup);
                        validateCameraPassword();
                    } else {
                        ArrayList<String> actions = collectActions(button);
                        // On a regex match the same pair is saved and handed to the no-scan
                        // wireless screen through a Bundle instead of being run here.
                        if (isEq) {
                            lastActions = actions;
                            lastOutput = collectOutput(lastActions, latestViewGroup);
                            showNoScanWifi(ModifyCameraControlModel.this);
                        } else {
                            // Otherwise the actions go straight to the action listeners; output is
                            // null when a visible field fails validation, so listeners receive a
                            // null map in that case.
                            HashMap<String, Object> output = collectOutput(actions, latestViewGroup);
                            invokeActionsRequestedListeners(actions, output);
                        }
                    }
                } else if (v instanceof CCButton) {
                    // Plain buttons carry the activity class in their tag; a tag of any other
                    // type, or no tag, makes the click do nothing.
                    Object o = v.getTag();
                    if (o instanceof Class) {
                        notifyStartActivity((Class) o, null);
                    }
                }
            }
        }

    }

    /**
     * Stores the selected option's value under the list's name in the current step, or removes
     * that key when the option has no value. The option's data map, if any, is merged into the
     * current step. A refresh is requested in every case, with a null map when no option was
     * selected.
     */
    public class ModifyCameraControlItemSelectedListener implements CCFieldListView.OnListViewItemSelectedListener {
        @Override
        public void onItemSelected(CCFieldListView cameraFieldListView, CameraFieldOption selectedOption) {
            HashMap<String, Object> dataMap = null;
            if (selectedOption != null) {
                dataMap = selectedOption.getDataMap();
                String key_value = selectedOption.getValue();
                String key_md = cameraFieldListView.getName();
                if (key_value != null) {
                    setCameraValue(key_md, key_value);
                } else {
                    setCameraValue(key_md, null);
                }
            }

            if (dataMap != null) {
                outputMapper.updateStepWithData(dataMap, stepNumber);
            }

            ModifyCameraControlModel.this.notifyRefreshRequested(dataMap);
        }
    }

    /**
     * Seekbar listener that stores the slider value whenever its progress changes.
     */
    public class ModifyCameraControlSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Runs on every progress change, programmatic ones included, since fromUser is not
         * checked; the slider's own getValue, not the raw progress, is stored as a string under
         * the slider's name.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            CCAndroidLog.d(context, TAG, "onProgressChanged");
            if (seekBar instanceof CCFieldSlider) {
                CCFieldSlider ccFieldSlider = (CCFieldSlider) seekBar;
                setCameraValue(ccFieldSlider.getName(), (String.valueOf(ccFieldSlider.getValue())));
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Listener for receiving notifications about actions of ModifyCameraControlModel.
     */
    public static interface ModifyCameraControlListener {
        /**
         * Sent to controlListeners by notifyModifyControlUpdate; for the ADD control type an
         * upgrade scan is started after all listeners have been told.
         */
        public void onModifyCameraControlUpdate(Enums.CameraControlType type);

        public void onModifyCameraControlError(Enums.CameraControlType type, ResponseCode responseCode);

        public void modifyControlActionRequested(String action);

        public void modifyControlListSelected(CameraField field);

        public void modifyControlListSelected(CCFieldListViewWrapper wrapper);

        public void modifyControlSectionClicked(String id, String relationship);

        public void modifyControlDeleteCameraClicked();

    }

    /**
     * Listener for receiving notifications about actions of ModifyCameraControlModel.
     */
    public static interface ModifyCameraActionListener {
        /**
         * Called by notifyActionStart right before an action is handed to the camera model, once
         * for each action run from the queue or started manually.
         */
        public void onActionStart(Enums.CameraControlType type, String action);

        /**
         * output is null for failures raised here from a non-success command response or from a
         * failed address lookup or activation check.
         */
        public void onActionsFailed(Enums.CameraControlType type, ResponseCode responseCode, String action, HashMap<String, Object> output);

        public void onActionsComplete(Enums.CameraControlType type);

        /**
         * actions is the filtered list from collectActions, or lastActions after a successful
         * setPassword; output can be null when validation failed.
         */
        public void onActionsRequested(Enums.CameraControlType type, ArrayList<String> actions, HashMap<String, Object> output);

        public void onValidationFailed(Enums.CameraControlType type, String message);

        /**
         * Receives the camera model's result map for a passing test, and also the activation
         * result when the activation check reports a camera that is not activated.
         */
        public void onTestActionSuccess(Enums.CameraControlType type, HashMap<String, Object> output);

        /**
         * Sent only when a test result key equals "0" and default credentials are not being
         * tested; the pending queue is cleared at the same time.
         */
        public void onTestActionFailed(Enums.CameraControlType type, HashMap<String, Object> output);

        public void startActivityIntent(Class activityClass, Bundle b);

        public void onRefreshRequested(Enums.CameraControlType type, HashMap<String, Object> output);

        public void onShowDialog(int title, int message);

        public void onShowProgress(boolean showProgress, String message);

        /**
         * qrReaderType carries the field key of the pressed QR button, not a fixed reader kind.
         */
        public void startQRCodeReader(Enums.CameraControlType type, String qrReaderType);
    }

    /**
     * Runnable meant to be posted to a view, so that a fresh item-selected listener is attached to
     * the list view when it runs.
     */
    public class ListViewSetListenerRunnable implements Runnable {
        public CCFieldListView listView = null;

        public ListViewSetListenerRunnable(CCFieldListView listView) {
            super();
            this.listView = listView;
        }

        @Override
        public void run() {
            listView.setOnListViewItemSelectedListener(new ModifyCameraControlItemSelectedListener());
        }
    }

    /**
     * Runnable meant to be posted to a view, so that a fresh ModifyCameraControlOnClickListener is
     * attached to the button when it runs.
     */
    public class ButtonSetListenerRunnable implements Runnable {
        public Button button = null;

        public ButtonSetListenerRunnable(Button button) {
            super();
            this.button = button;
        }

        @Override
        public void run() {
            button.setOnClickListener(new ModifyCameraControlOnClickListener());
        }
    }

    public static final String TAG = "ModifyCameraControlModel";

    /**
     * Static, so it is shared by every instance. areRequirementsMet adds each requirement name it
     * checks, without duplicates, and requiresRefreshOnValueChange reads it to decide whether a
     * switch change needs a refresh. The list only grows.
     */
    public static ArrayList<String> requiredKeys = new ArrayList<String>();
    /**
     * The set of listeners to notify when desired events occur.
     */
    public HashSet<ModifyCameraControlListener> modifyControlListeners = new HashSet<>();
    /**
     * The instance of the Model.
     */
    public Model model = null;
    /**
     * Used for logging, resources, the main looper and the notification request; it is null after
     * the no-argument constructor.
     */
    public Context context = null;
    /**
     * Values collected when a field button was pressed, kept so a later step can pass them on with
     * lastActions: the setPassword response handler and the no-scan screen Bundle both use them.
     * The value is null when validation failed.
     */
    public HashMap<String, Object> lastOutput;
    /**
     * Filtered action names saved together with lastOutput. handleResponseForAction forwards them
     * only when this list is non-null.
     */
    public ArrayList<String> lastActions;

    /**
     * Static bridge to the private executeAction(String); the reboot timer uses it from its posted
     * runnable.
     */
    public static void executeActionFor(ModifyCameraControlModel modifyControl, String action) {
        modifyControl.executeAction(action);
    }

    /**
     * Queue of action names taken from the front by processNextAction; null and empty both mean
     * nothing is left. The address, activation and default-credential helpers append to it and
     * create it when it is null.
     */
    public ArrayList<String> pendingActions = null;
    /**
     * Per-step value store. setCameraValue writes at stepNumber and setCameraValueForNextStep at
     * stepNumber + 1. getCombinedMap supplies the input for most actions.
     */
    public CameraControlOutputMapper outputMapper = new CameraControlOutputMapper();
    /**
     * Step index that every write to outputMapper uses; nothing in this class changes it.
     */
    public int stepNumber = 0;
    /**
     * Receives update and error events; it is a different set from modifyControlListeners, which
     * receives list, section and delete clicks.
     */
    public HashSet<ModifyCameraControlListener> controlListeners = new HashSet<>();
    public HashSet<ModifyCameraActionListener> actionListeners = new HashSet<>();
    public List<CameraType> cameraTypeList = new ArrayList<>();
    public boolean xmlDataLoaded = false;
    /**
     * Cleared whenever the queue finishes, fails or is cancelled; getProcessingAction reports
     * currentAction only while this is true.
     */
    public boolean processingActions = false;
    public String currentAction = null;
    /**
     * When set, a "connected" success starts the default-credential test, and a failing test
     * result clears the flag and continues the queue instead of reporting a failure.
     */
    public boolean shouldTestDefaultCredentials = false;
    /**
     * Drives the reboot reconnect timer together with retryConnectCount: the timer stops when this
     * is false or the count reaches 5.
     */
    public boolean reconnect = false;
    public int retryConnectCount = 0;

    /**
     * model must be set before any listener is added or any action runs, since both go through
     * model.getCameraModel().
     */
    public ModifyCameraControlModel(Model model, Context context) {
        this.model = model;
        this.context = context;
    }

    /**
     * Leaves model and context null; methods that reach the camera model, resources or the main
     * looper need them set first.
     */
    public ModifyCameraControlModel() {
    }

    /**
     * Registers with the camera model only when the set grows to one listener, so camera-model
     * callbacks for this control type arrive while at least one action listener is attached.
     */
    public void addActionListener(ModifyCameraActionListener listener) {
        actionListeners.add(listener);
        if (actionListeners.size() == 1) {
            model.getCameraModel().addCameraModelActionListener(getCameraControlType(), this);
        }
    }

    /**
     * Adds to controlListeners, the set that notifyModifyControlUpdate and
     * notifyModifyControlError notify.
     */
    public void addListener(ModifyCameraControlListener listener) {
        controlListeners.add(listener);
    }

    /**
     * Adds to modifyControlListeners, the set the invokeModifyControl* methods notify; a listener
     * already present is not added twice.
     */
    public void addModifyCameraControlListener(ModifyCameraControlListener modifyControlListener) {
        if (!modifyControlListeners.contains(modifyControlListener)) {
            modifyControlListeners.add(modifyControlListener);
        }
    }

    /**
     * Resets the type list, the loaded flag and the action state. Stored values in outputMapper,
     * pendingActions and stepNumber are left as they are; reset() clears stored values instead.
     */
    public void clear() {
        Log.e("settingXml=>", "clearStatus1=>");
        cameraTypeList.clear();
        xmlDataLoaded = false;
        processingActions = false;
        currentAction = null;
    }

    /**
     * The custom video quality calls below pass straight through to outputMapper, which holds the
     * values.
     */
    public JSONObject customVideoQuality() {
        return outputMapper.customVideoQuality();
    }

    public JSONArray customVideoQualityCapabilities() {
        return outputMapper.customVideoQualityCapabilities();
    }

    public void customVideoQualityUpdate(JSONObject config) {
        outputMapper.customVideoQualityUpdate(config);
    }

    /**
     * The form's view group last handed to this model; the click handler and
     * validateCameraPassword collect values from it, and both skip collection when it is null.
     */
    public ViewGroup latestViewGroup = null;

    /**
     * Keeps the button's action order and drops each action whose capabilities the user lacks or
     * whose requirements the stored values do not meet; a button with no action list gives an
     * empty list.
     */
    public ArrayList<String> collectActions(CCFieldButton button) {
        ArrayList<String> retValue = new ArrayList<>();

        List<CameraButtonAction> actions = button.getActions();
        if (actions != null) {
            for (CameraButtonAction action : button.getActions()) {
                if (meetsCapabilities(action.getCapabilities()) && meetsRequirements(action.getRequirements())) {
                    retValue.add(action.getType());
                }
            }
        }

        return retValue;
    }

    /**
     * Returns the visible field values, or null when a visible field fails validation. When the
     * actions contain "skip", no values are collected and the empty map is returned.
     */
    public HashMap<String, Object> collectOutput(List<String> actions, ViewGroup viewGroup) {
        HashMap<String, Object> retValue = new HashMap<>();
        String requiredMsg = null;
        // The caller's list is changed in place: for example ["test", "skip", "add"] becomes
        // ["skip"], so only the skip action runs.
        if (actions != null && actions.contains("skip")) {
            actions.clear();
            actions.add("skip");
        } else {
            requiredMsg = collectValues(viewGroup, retValue);
        }


        // A null or empty message counts as valid; any other message makes the whole result null.
        if (requiredMsg == null || requiredMsg.length() <= 0) {
            return retValue;
        }
        return null;
    }

    /**
     * Returns false only for one fixed camera-type string; for that type the password is set
     * without first finding the camera address.
     */
    private boolean shouldObtainIPAddress(String cameraType) {
        return !cameraType.equals("SPECO");
    }

    /**
     * Each subclass names its control type; it keys camera-model listener registration and every
     * event sent to listeners.
     */
    public abstract Enums.CameraControlType getCameraControlType();

    public List<CameraType> getCameraTypeList() {
        return cameraTypeList;
    }

    /**
     * Merged view of the values stored across steps, as built by outputMapper.
     */
    public HashMap<String, Object> getCurrentMap() {
        return outputMapper.getCombinedMap();
    }

    /**
     * Returns currentAction only while the queue is marked as running, and null otherwise.
     */
    public String getProcessingAction() {
        return processingActions ? currentAction : null;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Merges the stored values of one step into top, changing the caller's map, or into a new map
     * when top is null. Step values win: top {a:1} with step {a:2, b:3} gives {a:2, b:3}.
     */
    public HashMap<String, Object> getStepMap(HashMap<String, Object> top, int step) {
        HashMap<String, Object> retValue = top;
        if (retValue == null) {
            retValue = new HashMap<>();
        }

        HashMap<String, Object> stepMap = outputMapper.getStepMap(step);

        if (stepMap != null) {
            retValue.putAll(stepMap);
        }

        return retValue;
    }

    /**
     * Reads a stored value without a null-key guard; retrieveValueForKey adds that guard.
     */
    public Object getValueForKey(String key) {
        return outputMapper.getValueForKey(key);
    }

    /**
     * Walks visible children depth first and copies their current values into retValue without any
     * validation, unlike collectValues. A null group adds nothing.
     */
    public void getValuesForSubviews(ViewGroup viewGroup, HashMap<String, Object> retValue) {
        if (viewGroup == null) {
            return;
        }

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView.getVisibility() == View.VISIBLE) {

                // List values are joined in order with commas, so options valued "1" and "3" give
                // "1,3". Each option's data map is merged first, so keys from later options
                // overwrite earlier ones.
                if (childView instanceof CCFieldListView) {
                    CCFieldListView cameraFieldListView = (CCFieldListView) childView;
                    List<CameraFieldOption> selectedValues = cameraFieldListView.getSelectedItems();

                    if (selectedValues != null) {
                        String values = "";
                        for (CameraFieldOption option : selectedValues) {
                            HashMap<String, Object> dataMap = option.getDataMap();
                            if (dataMap != null) {
                                retValue.putAll(dataMap);
                            }

                            if (values.length() > 0) {
                                values += ",";
                            }
                            values += option.getValue();
                        }
                        retValue.put(cameraFieldListView.getName(), values);
                    }

                } else if (childView instanceof CCFieldListSelectionLabel) {
                    CCFieldListSelectionLabel cameraFieldListView = (CCFieldListSelectionLabel) childView;
                    List<CameraFieldOption> selectedValues = cameraFieldListView.getWrapper().getSelectedItems();

                    if (selectedValues != null) {
                        String values = "";
                        for (CameraFieldOption option : selectedValues) {
                            HashMap<String, Object> dataMap = option.getDataMap();
                            if (dataMap != null) {
                                retValue.putAll(dataMap);
                            }

                            if (values.length() > 0) {
                                values += ",";
                            }
                            values += option.getValue();
                        }
                        // The value is stored under the wrapper's name, not under the label view's
                        // own name.
                        String key_md = cameraFieldListView.getWrapper().getName();
                        // A status other than ENABLED/DISABLED is a schedule hash.
                        if ("camera_status".equals(key_md) && !values.equals("ENABLED") && !values.equals("DISABLED")) {
                            // For example, a selected value "abc" for camera_status stores
                            // camera_status = "ENABLED" and stores "abc" under the schedule-hash
                            // key read from resources.
                            retValue.put(key_md, "ENABLED");
                            key_md = context.getResources().getString(R.string.json_field_schedule_hash);
                        }
                        retValue.put(key_md, values);
                    }

                } else if (childView instanceof CCFieldTextField) {
                    CCFieldTextField ccFieldTextField = (CCFieldTextField) childView;
                    // Text fields contribute their raw text, even when it is empty.
                    retValue.put(ccFieldTextField.getName(), ccFieldTextField.getText().toString());
                } else if (childView instanceof CCFieldSwitch) {
                    CCFieldSwitch cameraFieldSwitch = (CCFieldSwitch) childView;
                    // Switches store the value mapped to their checked state rather than a
                    // boolean.
                    retValue.put(cameraFieldSwitch.getName(), cameraFieldSwitch.getValueForState(cameraFieldSwitch.isChecked()));
                } else if (childView instanceof CCFieldSlider) {
                    CCFieldSlider ccFieldSliderSeekbar = (CCFieldSlider) childView;
                    retValue.put(ccFieldSliderSeekbar.getName(), String.valueOf(ccFieldSliderSeekbar.getValue()));
                }

                // Recursion covers every visible ViewGroup, including field views that are groups;
                // a hidden child hides its whole subtree from the result.
                if (childView instanceof ViewGroup) {
                    getValuesForSubviews((ViewGroup) childView, retValue);
                }
            }
        }
    }

    /**
     * Handles a direct command response for one action. Non-success responses become an action
     * failure with a null output map. Of the successful responses, only "reboot" and "setPassword"
     * lead to more work here.
     */
    public void handleResponseForAction(CameraCommandDataResponse response, String action) {
        if (response.getResponseCode() != ResponseCode.SUCCESS) {
            notifyActionsFailed(response.getResponseCode(), action, null);
        } else {
            // After a reboot the camera is probed with the "connected" action until the retry
            // limit is reached.
            if (action.equals("reboot")) {
                // Reboot was requested, try to reconnect every 30 seconds.
                reconnect = true;
                retryConnectCount = 0;
                // Trace: the first tick is at 30 s and the count goes to 1; ticks at 60, 90 and
                // 120 s raise it to 4; the 150 s tick sets it to 5 and clears reconnect. The 180 s
                // tick then cancels the timer, so there are at most five probes.
                Timer timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // The check runs on the Timer's own thread, so the action itself is posted
                        // to the main looper below.
                        if (reconnect == false || retryConnectCount >= 5) {
                            timer.cancel();
                        } else {
                            retryConnectCount++;
                            if (retryConnectCount == 5) {
                                reconnect = false;
                            }

                            //run this on the UI thread.
                            (new Handler(context.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs the "connected" action on the main thread with the
                                    // current step's combined values.
                                    executeActionFor(ModifyCameraControlModel.this, "connected");
                                }
                            });
                        }
                    }
                }, 30000, 30000);
            } else if (lastActions != null && action.equals("setPassword")) {
                // A non-negative next step marks the password as set and stores the user name in
                // the current step. The saved actions and output are forwarded whatever the next
                // step is.
                if (response.getNextStep() >= 0) {
                    String type = (String) outputMapper.getValueForKey("camera_type");
                    String camera_ip_address = (String) outputMapper.getValueForKey("ip_address");
                    setCameraValue("__should_set_password", "0");
                    setCameraValue("camera_user", "admin");
                }
                // pass success to current controlModel listeners.
                invokeActionsRequestedListeners(lastActions, lastOutput);
            }
        }
    }


    /**
     * Each subclass loads the camera definitions; cameraTypeList and xmlDataLoaded are the state
     * that clear() resets.
     */
    public abstract void importCameraXML();

    /**
     * The value is set before the change listener is attached, so this first setValue is not
     * written back through the new listener.
     */
    public void initSlider(final CCFieldSlider ccFieldSlider, CameraField field, String value) {
        ccFieldSlider.setAttributes(field);
        ccFieldSlider.setValue(value);
        // Posting defers the listener until after the current work on the view's thread has
        // finished.
        ccFieldSlider.post(new Runnable() {
            @Override
            public void run() {
                ccFieldSlider.setOnSeekBarChangeListener(new ModifyCameraControlSeekBarChangeListener());
            }
        });
    }

    /**
     * The switch is checked only when the field's stored value equals positiveOption; with no
     * stored value, the checked state is left unchanged.
     */
    public void initSwitch(final CCFieldSwitch cameraFieldSwitch, CameraField field, String positiveOption) {
        cameraFieldSwitch.setAttributes(field);
        Log.e("CameraSetting2=>", field.getName() + "");
        String value = (field.getValue(true) != null) ? field.getValue(true) : null;
        if (value != null) {
            boolean is_checked = value.equals(positiveOption);
            cameraFieldSwitch.setChecked(is_checked);
        }

        // The listener is attached after the initial setChecked call, so that call does not go
        // through this new listener.
        cameraFieldSwitch.post(new Runnable() {
            @Override
            public void run() {
                cameraFieldSwitch.setOnCheckedChangeListener(new ModifyCameraControlCheckedChangeListener());
            }
        });
    }

    /**
     * Fills the text field with the given value and optional hint; the hint is left alone when
     * null.
     */
    public void initTextField(final CCFieldTextField textfield,
                                 CameraField field,
                                 String value,
                                 String hint) {
        textfield.setAttributes(field);
        textfield.setText(value);
        if (hint != null) {
            textfield.setHint(hint);
        }
        textfield.post(new Runnable() {
            @Override
            public void run() {
                // Existing watchers are removed first, so calling initTextField again on the same
                // view does not stack watchers.
                textfield.clearTextChangeListeners();
                textfield.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each edit stores the whole current text under the field's name in the
                        // current step.
                        setCameraValue(textfield.getName(), String.valueOf(textfield.getText()));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });
    }

    /**
     * Sends the action list and output to each action listener with this control's type; the
     * listeners decide how to run them.
     */
    public void invokeActionsRequestedListeners(ArrayList<String> actions, HashMap<String, Object> output) {
        for (ModifyCameraActionListener actionListener : actionListeners) {
            actionListener.onActionsRequested(getCameraControlType(), actions, output);
        }
    }

    /**
     * Routes to modifyControlListeners, not controlListeners; the invoke* methods below do the
     * same.
     */
    public void invokeModifyControlActionRequested(String actionType) {
        for (ModifyCameraControlListener modifyControlListener : modifyControlListeners) {
            modifyControlListener.modifyControlActionRequested(actionType);

        }
    }

    public void invokeModifyControlListSelected(CameraField field) {
        for (ModifyCameraControlListener modifyControlListener : modifyControlListeners) {
            modifyControlListener.modifyControlListSelected(field);

        }
    }

    public void invokeModifyControlListSelected(CCFieldListViewWrapper wrapper) {
        for (ModifyCameraControlListener modifyControlListener : modifyControlListeners) {
            modifyControlListener.modifyControlListSelected(wrapper);

        }
    }

    public void invokeModifyControlSectionClicked(String sectionId, String relationship) {
        for (ModifyCameraControlListener modifyControlListener : modifyControlListeners) {
            modifyControlListener.modifyControlSectionClicked(sectionId, relationship);

        }
    }

    public void invokeOnDeleteCameraClicked() {
        for (ModifyCameraControlListener modifyControlListener : modifyControlListeners) {
            modifyControlListener.modifyControlDeleteCameraClicked();

        }
    }

    /**
     * The flag behind getProcessingAction; it is cleared when the queue completes, fails or is
     * cancelled.
     */
    public boolean isProcessingActions() {
        return processingActions;
    }

    /**
     * Reports whether subclass XML loading has finished; clear() sets the flag back to false.
     */
    public boolean isXMLDataLoaded() {
        return xmlDataLoaded;
    }

    /**
     * Checks capabilities against the current user through the model, so model must be set.
     */
    public boolean meetsCapabilities(List<CameraCapability> caps) {
        return areCapabilitiesMet(caps, model.getUserModel().getUser());
    }

    /**
     * Checks requirements against the stored values; as a side effect each requirement name is
     * added to requiredKeys.
     */
    public boolean meetsRequirements(List<CameraRequirement> reqs) {
        return areRequirementsMet(reqs, outputMapper);
    }

    /**
     * Returns whether the input contains a match of the given wifi regex.
     *
     * @param inputStr
     * @param regex
     */
    public boolean matchesWifiRegex(String inputStr, String regex) {
        // A null input or a null regex gives false instead of throwing.
        if (inputStr == null || regex == null) {
            return false;
        }

        // Pattern.compile throws PatternSyntaxException for an invalid regex. find matches
        // anywhere in the input, so "^cam" matches "camera1" but not "mycam".
        Pattern patternRegex = Pattern.compile(regex);
        if (patternRegex.matcher(inputStr).find()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Brings the views in viewGroup up to date with changed values; returns whether any view
     * changed.
     */
    public boolean populateViews(LayoutInflater inflater, ViewGroup viewGroup, HashMap<String, Object> output) {
        // In this class both hooks return false, so the result is false unless a subclass
        // overrides them.
        if (shouldSkipUpdate(inflater, viewGroup, output)) {
            return false;
        }
        return updateFieldVisibility(inflater, viewGroup, output);
    }

    /**
     * Hook that lets a subclass skip the visibility update; the default never skips.
     */
    public boolean shouldSkipUpdate(LayoutInflater inflater, ViewGroup viewGroup, HashMap<String, Object> output) {
        return false;
    }

    /**
     * Hook where a subclass shows or hides field views and reports whether any view changed.
     */
    public boolean updateFieldVisibility(LayoutInflater inflater, ViewGroup viewGroup, HashMap<String, Object> valuesDidChange) {
        return false;
    }

    /**
     * Copies the visible field values into output and returns the first validation message found,
     * or null when every visible field is valid. The scan stops at the first message, so values
     * from later fields are not collected.
     */
    public String collectValues(ViewGroup viewGroup, HashMap<String, Object> output) {
        String retValue = null;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView.getVisibility() == View.VISIBLE) {
                // Both list view kinds are handled through their wrapper, which holds the
                // validity, the list kind and the selection.
                CCFieldListViewWrapper wrapper = null;

                if (childView instanceof CCFieldListView) {
                    CCFieldListView cameraFieldListView = (CCFieldListView) childView;
                    wrapper = cameraFieldListView.getWrapper();
                } else if (childView instanceof CCFieldListSelectionLabel) {
                    CCFieldListSelectionLabel cameraFieldListView = (CCFieldListSelectionLabel) childView;
                    wrapper = cameraFieldListView.getWrapper();
                }

                // Check the output map for list fields.
                if (wrapper != null) {
                    // An invalid list stops the whole scan with the wrapper's message.
                    if (!wrapper.isValid()) {
                        retValue = wrapper.isValidMessage();
                        break;
                    }
                    // Schedule lists store either a fixed status or ENABLED together with a
                    // schedule hash, so these two keys always change together.
                    if (wrapper.isMdScheduleList()) {
                        CameraFieldOption selectedItem = wrapper.getSelectedItem();
                        String selectedValue = selectedItem.getValue();
                        // A value that Enums.Status recognises is stored as is and any earlier
                        // schedule_hash is removed; any other value is taken to be a hash.
                        Enums.Status valueStatus = Enums.Status.getStatus(selectedValue);
                        String key_schedule = wrapper.getName();
                        if (valueStatus != null) {
                            // This is constant status value. ignore hash.
                            output.put(key_schedule, selectedValue);
                            output.remove("schedule_hash");
                        } else {
                            output.put(key_schedule, Enums.Status.ENABLED.toString());
                            output.put("schedule_hash", selectedValue);
                        }
                    } else if (wrapper.isMultiSelectList()) {
                        // Multi-select values are joined with commas in selection order, for
                        // example "A" and "B" give "A,B".
                        String selectedItems = "";
                        List<CameraFieldOption> options = wrapper.getSelectedItems();
                        for (CameraFieldOption option : options) {
                            if (selectedItems.length() > 0) {
                                selectedItems += ",";
                            }
                            if (option.getValue().length() > 0) {
                                selectedItems += option.getValue();
                            }
                        }
                        String key_md = wrapper.getName();
                        // When an event is stored under cloud_event, the trigger selection is
                        // replaced by that event's JSON, written under cloud_event instead of
                        // event_triggers.
                        if (key_md.equals("event_triggers") && outputMapper.getValueForKey("cloud_event") != null) {
                            FenvotorEvent event = new FenvotorEvent((String) outputMapper.getValueForKey("cloud_event"));
                            selectedItems = event.toJSON().toString();
                            key_md = "cloud_event";
                        }
                        output.put(key_md, selectedItems);
                    } else {
                        // Single-select lists merge the option's data map first, then store its
                        // value, so the value wins over a data-map entry of the same key.
                        CameraFieldOption selectedItem = wrapper.getSelectedItem();
                        if (selectedItem != null) {
                            HashMap<String, Object> dataMap = selectedItem.getDataMap();
                            if (dataMap != null) {
                                output.putAll(dataMap);
                            }
                            String selectedValue = selectedItem.getValue();
                            String key_md = wrapper.getName();
                            // An option without a value removes the key, so an earlier value for
                            // it does not stay in the output.
                            if (selectedValue == null) {
                                output.remove(key_md);
                            } else {
                                // As with event_triggers, when a cloud_event is stored, a quality
                                // selection is written as the event's JSON under cloud_event.
                                if (key_md.equals("camera_quality") && outputMapper.getValueForKey("cloud_event") != null) {
                                    FenvotorEvent event = new FenvotorEvent((String) outputMapper.getValueForKey("cloud_event"));
                                    selectedValue = event.toJSON().toString();
                                    key_md = "cloud_event";
                                }
                                output.put(key_md, selectedValue);
                            }
                        }
                    }
                } else if (childView instanceof CCFieldTextField) {
                    CCFieldTextField cameraFieldText = (CCFieldTextField) childView;
                    String key_md = cameraFieldText.getName();
                    // An invalid text field returns its message at once, without collecting the
                    // fields after it.
                    if (!cameraFieldText.isTextValid()) {
                        return cameraFieldText.isValidMessage();
                    }
                    output.put(key_md, cameraFieldText.getText().toString());
                    // The wifi regex travels with the values under WifiRegexStr; the click handler
                    // uses it for the no-scan wireless decision.
                    if (cameraFieldText.getWifiRegexStr() != null) {
                        output.put("WifiRegexStr", cameraFieldText.getWifiRegexStr());
                    }
                } else if (childView instanceof CCFieldSwitch) {
                    CCFieldSwitch cameraFieldSwitch = (CCFieldSwitch) childView;
                    String key_md = cameraFieldSwitch.getName();
                    String key_value = cameraFieldSwitch.getValueForState(cameraFieldSwitch.isChecked());
                    output.put(key_md, key_value);

                    // The switch's data map for its state is merged after its own value, so it can
                    // add related keys, and it can overwrite the switch key too.
                    HashMap<String, Object> dataMap = cameraFieldSwitch.getDataMapForState(cameraFieldSwitch.isChecked(), outputMapper, model.getUserModel().getUser());
                    if (dataMap != null) {
                        output.putAll(dataMap);
                    }
                }

                // A nested group's result replaces retValue, and a non-empty message from it ends
                // the loop below.
                if (childView instanceof ViewGroup) {
                    retValue = collectValues((ViewGroup) childView, output);
                }
            }

            if (retValue != null && retValue.length() > 0) {
                break;
            }
        }
        return retValue;
    }

    /**
     * The notify* methods below each fan one event out to every action listener, tagging it with
     * this control's type where the interface takes one.
     */
    public void notifyActionStart(String action) {
        for (ModifyCameraActionListener actionListener : actionListeners) {
            actionListener.onActionStart(getCameraControlType(), action);
        }
    }

    public void notifyActionsFailed(ResponseCode responseCode, String action, HashMap<String, Object> output) {
        for (ModifyCameraActionListener actionListener : actionListeners) {
            actionListener.onActionsFailed(getCameraControlType(), responseCode, action, output);
        }
    }

    public void notifyModifyControlError(ResponseCode responseCode) {
        for (ModifyCameraControlListener controlListener : controlListeners) {
            controlListener.onModifyCameraControlError(getCameraControlType(), responseCode);
        }
    }

    /**
     * Tells controlListeners about the update; for the ADD type it also starts a scan through
     * UpgradeCenterManager afterwards.
     */
    public void notifyModifyControlUpdate() {
        for (ModifyCameraControlListener controlListener : controlListeners) {
            controlListener.onModifyCameraControlUpdate(getCameraControlType());
        }
        if (getCameraControlType() == Enums.CameraControlType.ADD) {
            UpgradeCenterManager.getInstance().doScan();
        }

    }

    public void notifyRefreshRequested(HashMap<String, Object> output) {
        for (ModifyCameraActionListener actionListener : actionListeners) {
            actionListener.onRefreshRequested(getCameraControlType(), output);
        }
    }

    public void notifyShowProgress(boolean show, String message) {
        for (ModifyCameraActionListener actionListener : actionListeners) {
            actionListener.onShowProgress(show, message);
        }
    }

    public void notifyStartActivity(Class activityClass, Bundle b) {
        for (ModifyCameraActionListener actionListener : actionListeners) {
            actionListener.startActivityIntent(activityClass, b);
        }
    }

    public void notifyTestActionSuccess(HashMap<String, Object> output) {
        for (ModifyCameraActionListener actionListener : actionListeners) {
            actionListener.onTestActionSuccess(getCameraControlType(), output);
        }
    }

    public void notifyValidationFailed(String message) {
        for (ModifyCameraActionListener actionListener : actionListeners) {
            actionListener.onValidationFailed(getCameraControlType(), message);
        }
    }

    /**
     * Failures for other control types are ignored. A matching failure is reported and then
     * empties the queue, so no later action runs.
     */
    @Override
    public void onActionFailed(Enums.CameraControlType controlType, ResponseCode responseCode, String action, HashMap<String, Object> output) {
        if (getCameraControlType() == controlType) {
            notifyActionsFailed(responseCode, action, output);
            processingActions = false;
            pendingActions = null;
        }
    }

    @Override
    public void onActionSuccess(Enums.CameraControlType type, String action, HashMap<String, Object> resultMap) {

        // A skip success lets outputMapper apply the skip for the current step and drops the rest
        // of the queue; the completion is then reported through processNextAction.
        if ("skip".equals(action)) {
            outputMapper.handleSkipStep(context, stepNumber);
            pendingActions = null;
        } else if ("test".equals(action) || "testDefaultCredentials".equals(action)) {
            // A test fails when any of the six result keys equals "0". Keys that are missing count
            // as passing.
            for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                if ("rtspResult".equals(entry.getKey()) ||
                        "httpResult".equals(entry.getKey()) ||
                        "p2pResult".equals(entry.getKey()) ||
                        "credentialsResult".equals(entry.getKey()) ||
                        "connectionResult".equals(entry.getKey()) ||
                        "pathResult".equals(entry.getKey())) {
                    // For example {"httpResult":"1", "rtspResult":"0"} fails on rtspResult,
                    // whatever the order in which the keys are seen.
                    if ("0".equals(entry.getValue())) {
                        // During a default-credential test a failure only clears the flag and
                        // moves on, so the result map is not stored for the step.
                        if (shouldTestDefaultCredentials) {
                            shouldTestDefaultCredentials = false;
                            processNextAction();
                        } else {
                            for (ModifyCameraActionListener actionListener : actionListeners) {
                                actionListener.onTestActionFailed(getCameraControlType(), resultMap);
                            }
                            pendingActions = null;
                            processingActions = false;
                            currentAction = null;
                        }
                        return;
                    }
                }
            }
            // A passing test is reported and then, after the fall-through, stored in the current
            // step.
            notifyTestActionSuccess(resultMap);

        } else if ("connected".equals(action) && shouldTestDefaultCredentials) {
            // Reached only while shouldTestDefaultCredentials is set; the result map of this
            // "connected" success is not stored, and the queue is not advanced here.
            CCAndroidLog.d(getContext(), "TAG", "Execute default credentials");
            String cameraType = (String) outputMapper.getValueForKey("camera_type");
            String token = (String) outputMapper.getValueForKey("camera_token");
            // shouldCheckIfCameraIsActivatedForDefaultCredentials returns false in this class, so
            // this branch goes to testCameraWithDefaultCredentials.
            boolean should = shouldCheckIfCameraIsActivatedForDefaultCredentials(cameraType);
            if (should) {
                testActivationForDefaultCredentials(cameraType, token, null);
            } else {

                testCameraWithDefaultCredentials(cameraType);
            }
            return;
        } else if ("obtainIPAddress".equals(action)) {
            // These two results drive their own follow-up steps; see the exclusion below.
            obtainIPAddressSuccess(resultMap);
        } else if ("doActivationCheck".equals(action)) {
            onActivationCheckSuccess(resultMap);
        }

        // Every remaining success stores its result map in the current step before the next action
        // reads the combined values.
        outputMapper.updateStepWithData(resultMap, stepNumber);

        // The default-credential test, address lookup and activation check do not advance the
        // queue here, because their handlers above advance it when they need to.
        if (!"testDefaultCredentials".equals(action) &&
                !"obtainIPAddress".equals(action) &&
                !"doActivationCheck".equals(action)) {
            processNextAction();
        }
    }

    /**
     * Takes the next action from the front of the queue. An action that CameraModel does not
     * accept is dropped and the next one is tried. An empty or null queue resets the action state
     * and reports completion to every action listener.
     */
    public void processNextAction() {
        // Starts an asynchronous notification-settings request on each call; its result fills the
        // notification lists later and is not awaited here.
        getNotificationSetting(context);
        if (pendingActions != null && pendingActions.size() > 0) {
            currentAction = pendingActions.get(0);
            pendingActions.remove(0);
            if (CameraModel.isValidCameraAction(currentAction)) {
                // "add" gets a copy of the combined values, so the removals below do not change
                // outputMapper.
                if (currentAction.equals("add")) {
                    // The resolution and capability entries are dropped, and the notification JSON
                    // from CommonMethods is put under the new key, with the old key removed.
                    HashMap<String, Object> input = new HashMap<>(outputMapper.getCombinedMap());
                    input.remove("camera_resolution");
                    input.remove("video_quality_capabilities");
                    JSONObject object = CommonMethods.getNotificationJsonObject(ModifyCameraControlModel.this);
                    input.put(Constant.NOTIFICATION_NEW_KEY, object.toString());
                    input.remove(Constant.NOTIFICATION_OLD_KEY);
                    // When video_quality is present, the camera-quality field named by the
                    // resource string is dropped, so only video_quality is sent.
                    if(input.containsKey("video_quality")) {
                        input.remove(context.getResources().getString(R.string.json_field_camera_quality));
                    }

                    CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_ADD_CAMERA, "attempting to add camera with : %s", input);
                    executeAction(currentAction, input);
                } else {
                    executeAction(currentAction);
                }
            } else {
                // The skipped action is cleared first, so the recursive call starts from a clean
                // currentAction.
                currentAction = null;
                processNextAction();
            }
        } else {
            // Completion resets the queue, the running flag and the current action before the
            // listeners are told.
            pendingActions = null;
            processingActions = false;
            currentAction = null;

            for (ModifyCameraActionListener actionListener : actionListeners) {
                actionListener.onActionsComplete(getCameraControlType());
            }
        }
    }

    /**
     * Unregisters from the camera model once the last action listener is gone, matching
     * addActionListener.
     */
    public void removeActionListener(ModifyCameraActionListener listener) {
        actionListeners.remove(listener);
        if (actionListeners.size() < 1) {
            model.getCameraModel().removeCameraModelActionListener(getCameraControlType(), this);
        }
    }

    /**
     * Removes from controlListeners only; modifyControlListeners has its own removal method.
     */
    public void removeListener(ModifyCameraControlListener listener) {
        controlListeners.remove(listener);
    }

    public void removeModifyCameraControlListener(ModifyCameraControlListener modifyControlListener) {
        if (modifyControlListeners.contains(modifyControlListener)) {
            modifyControlListeners.remove(modifyControlListener);
        }
        modifyControlListeners.remove(modifyControlListener);
    }

    /**
     * Returns null for a null key without asking outputMapper.
     */
    public Object retrieveValueForKey(String key) {
        Object retValue = null;
        if (key != null) {
            retValue = outputMapper.getValueForKey(key);
        }
        return retValue;
    }

    /**
     * "skip" runs with outputMapper's skip map for the current step; every other action runs with
     * the combined map.
     */
    private void executeAction(String action) {
        boolean skip = "skip".equals(action);

        HashMap<String, Object> dict = skip ? outputMapper.getCombinedSkipMap(context, stepNumber) : outputMapper.getCombinedMap();
        executeAction(action, dict);
    }

    /**
     * Announces the action to listeners and then hands it to the camera model with this control's
     * type; the result arrives through onActionSuccess or onActionFailed.
     */
    public void executeAction(String action, HashMap<String, Object> dict) {
        CCAndroidLog.d(context, TAG, "Executing " + action + " action");
        notifyActionStart(action);
        model.getCameraModel().executeAction(getCameraControlType(), action, dict);
    }

    /**
     * Adds the listener first, so it also receives the start event and, as the first listener,
     * triggers camera-model registration.
     */
    public void executeAction(String action, HashMap<String, Object> dict, ModifyCameraActionListener listener) {
        CCAndroidLog.d(context, TAG, "Executing " + action + " action");
        addActionListener(listener);
        notifyActionStart(action);
        model.getCameraModel().executeAction(getCameraControlType(), action, dict);
    }

    /**
     * The step argument is not used; the action runs with the values for the current stepNumber.
     */
    public void executeManualAction(String action, int step) {
        executeAction(action);
    }

    /**
     * Writes into the following step, so the value is part of the next step rather than the
     * current one. A null value removes the key there, and a null or empty key is ignored.
     */
    public void setCameraValueForNextStep(String key, String value) {
        if (key != null && key.length() > 0) {
            if (value != null) {
                outputMapper.setValueForKey(key, value, stepNumber + 1);
            } else {
                outputMapper.removeKeyFromStep(key, stepNumber + 1);
            }
        }
    }

    /**
     * Writes into the current step. A null value removes the key, and a null or empty key is
     * ignored.
     */
    public void setCameraValue(String key, Object value) {
        if (key != null && key.length() > 0) {
            if (value != null) {
                outputMapper.setValueForKey(key, value, stepNumber);
            } else {
                outputMapper.removeKeyFromStep(key, stepNumber);
            }
        }
    }

    /**
     * Uses the inflater from the given view context rather than the stored context; a null group
     * does nothing.
     */
    public void refreshViews(Context viewContext, ViewGroup viewGroup, HashMap<String, Object> output) {
        if (viewGroup == null) {
            return;
        }

        LayoutInflater vi = (LayoutInflater) viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        populateViews(vi, viewGroup, output);
    }

    /**
     * True only for names that some requirement check has already recorded in requiredKeys.
     */
    public static boolean requiresRefreshOnValueChange(String key) {
        return requiredKeys.contains(key);
    }

    /**
     * Static check shared by all instances. A null or empty list passes. The check stops at the
     * first unmet requirement, so names after it are not recorded in requiredKeys during that
     * call.
     */
    public static boolean areRequirementsMet(List<CameraRequirement> requirements, CameraControlOutputMapper
            outputMapper) {
        boolean retValue = true;
        if (requirements != null) {
            for (CameraRequirement requirement : requirements) {
                if (!requiredKeys.contains(requirement.getName())) {
                    requiredKeys.add(requirement.getName());
                }

                String key = requirement.getName();

                // The requirement name analytics_supported, in any letter case, is read from the
                // stored key analyticsSupported; requiredKeys still records the original name.
                if (key.equalsIgnoreCase("analytics_supported")) {
                    key = "analyticsSupported";
                }

                Object value = outputMapper.getValueForKey(key);
                // The stored value is cast to String, so each requirement compares against a
                // string value or null.
                if (!requirement.isRequirementMet((String) value)) {
                    retValue = false;
                    break;
                }
            }
        }
        return retValue;
    }

    /**
     * Checks whether the user should set the camera password.
     */
    private boolean setCameraPassword() {
        // Returns true only for the exact stored string "1"; a missing value or any other value
        // gives false.
        String value = (String) retrieveValueForKey("__should_set_password");
        if (value != null) {
            return (value.equals("1")) ? true : false;
        } else {
            return false;
        }
    }

    /**
     * The Bundle keys come from string resources, and the receiving screen needs the same keys to
     * read back the actions, output and step.
     */
    private void showNoScanWifiScreen() {
        Bundle b = new Bundle();
        b.putStringArrayList(getContext().getResources().getString(R.string.add_camera_last_actions), lastActions);
        b.putSerializable(getContext().getResources().getString(R.string.add_camera_last_output), lastOutput);
        b.putInt(getContext().getResources().getString(R.string.add_camera_step_number), stepNumber);
        notifyStartActivity(AddCameraWirelessSettings_NoScan_Activity.class, b);
    }

    /**
     * Static bridge to the private screen start used by the click handler.
     */
    public static void showNoScanWifi(ModifyCameraControlModel modifyControl) {
        modifyControl.showNoScanWifiScreen();
    }

    /**
     * Static bridge to the private password check used by the click handler.
     */
    public static boolean shouldSetPassword(ModifyCameraControlModel modifyControl) {
        return modifyControl.setCameraPassword();
    }

    /**
     * False for a null list as well as an empty one.
     */
    public boolean doesCameraTypeListExist() {
        return cameraTypeList != null && cameraTypeList.size() > 0;
    }

    /**
     * A null or empty capability list passes; otherwise the user must meet every capability, and
     * the check stops at the first one missing.
     */
    public static boolean areCapabilitiesMet(List<CameraCapability> capabilities, User user) {
        boolean retValue = true;
        if (capabilities != null) {
            for (CameraCapability capability : capabilities) {
                if (!user.isCapabilityMet(capability)) {
                    retValue = false;
                    break;
                }
            }
        }
        return retValue;
    }

    /**
     * Always returns false here, so the activation check chain below is not entered from the
     * "connected" branch.
     */
    private boolean shouldCheckIfCameraIsActivatedForDefaultCredentials(String cameraType) {
        return false;
    }

    /**
     * Stores the type and token in the current step, queues obtainIPAddress and runs the queue, so
     * the lookup reads them from the combined values.
     */
    private void obtainIPAddress(String cameraType, String camera_token) {
        if (pendingActions == null) {
            pendingActions = new ArrayList<String>();
        }

        pendingActions.add("obtainIPAddress");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("camera_type", cameraType);
        map.put("camera_token", camera_token);
        outputMapper.updateStepWithData(map, stepNumber);

        processNextAction();
    }

    /**
     * A missing or null localIpAddress is reported as a failed obtainIPAddress; otherwise the
     * activation check starts with that address.
     */
    private void obtainIPAddressSuccess(HashMap<String, Object> resultMap) {
        boolean error = !resultMap.containsKey("localIpAddress");
        String address = null;
        if (!error) {
            address = (String) resultMap.get("localIpAddress");
            if (address == null) {
                error = true;
            }
        }
        if (error) {
            notifyActionsFailed(ResponseCode.FAILURE, "obtainIPAddress", null);
        } else {
            testActivationForDefaultCredentials(null, null, address);
        }
    }

    /**
     * Without an address the address is looked up first, and its success comes back here through
     * obtainIPAddressSuccess with the address filled in.
     */
    private void testActivationForDefaultCredentials(String cameraType, String camera_token, String address) {

        if (address == null) {
            obtainIPAddress(cameraType, camera_token);
        } else {
            doActivationCheck(address);
        }
    }

    /**
     * Stores the address as ip_address in the current step and queues the activation check.
     */
    private void doActivationCheck(String localIPAddress) {
        if (pendingActions == null) {
            pendingActions = new ArrayList<String>();
        }

        pendingActions.add("doActivationCheck");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("ip_address", localIPAddress);
        outputMapper.updateStepWithData(map, stepNumber);

        processNextAction();
    }

    /**
     * The data entry is read as JSON text and its Activated property is parsed.
     * Boolean.parseBoolean gives true only for "true", in any letter case.
     */
    private void onActivationCheckSuccess(HashMap<String, Object> resultMap) {
        boolean error = true;
        if (resultMap.containsKey("data")) {
            String address = (String) resultMap.get("data");
            String result = CCString.extractJSONProperty(address, "Activated");
            if (result != null) {
                error = false;
                boolean activated = Boolean.parseBoolean(result);
                // An activated camera turns off the default-credential test and continues the
                // queue. An inactive one is reported as a test success with the result map.
                if (activated) {
                    shouldTestDefaultCredentials = false;
                    processNextAction();
                    return;
                } else {
                    notifyTestActionSuccess(resultMap);
                }
            }
        }

        // A missing data entry or a missing Activated property is reported as a failed activation
        // check.
        if (error) {
            notifyActionsFailed(ResponseCode.FAILURE, "doActivationCheck", null);
        }
    }

    /**
     * The default user and password for the type come from CameraCommandManager and are stored in
     * the current step, so the queued test action runs with them.
     */
    private void testCameraWithDefaultCredentials(String cameraType) {
        if (pendingActions == null) {
            pendingActions = new ArrayList<String>();
        }

        pendingActions.add("testDefaultCredentials");
        HashMap<String, Object> map = new HashMap<String, Object>();

        String user = CameraCommandManager.getInstance(getContext(), this).defaultCameraUserForCameraType(cameraType);
        String password = CameraCommandManager.getInstance(getContext(), this).defaultCameraPasswordForCameraType(cameraType);
        map.put("camera_user", user);
        map.put("camera_pass", password);
        outputMapper.updateStepWithData(map, stepNumber);

        processNextAction();
    }

    /**
     * True only for one fixed camera-type string; for that type a failed address lookup falls back
     * to a discovery scan.
     */
    public boolean shouldScanForCamerasOnIPRetrievalForCameraType(String cameraType) {
        return "AMCREST".equals(cameraType);
    }

    /**
     * The scan result type and the model are not used; only two fixed camera-type strings give
     * true.
     */
    public boolean shouldTestDefaultCredentialsForCameraType(String cameraType, String scanResultType, String cameraModel) {
        return "AMCREST".equals(cameraType) ||
                "SPECO".equals(cameraType);
    }

    /**
     * The listener is removed first, so a later lookup needs a new registration. The one type that
     * supports scanning starts an ONVIF discovery with a progress message; any other type shows a
     * failure dialog.
     */
    @Override
    public void onRetrieveIPFailedResponse(ResponseCode responseCode, String cameraType) {
        model.getCameraModel().removeRetrieveCameraIPListener(this);

        if (shouldScanForCamerasOnIPRetrievalForCameraType(cameraType)) {
            ONVIFUDPScanner onvifScanner = ONVIFUDPScanner.getInstance(getContext());
            onvifScanner.addListener(this);
            onvifScanner.discoverDevices();
            notifyShowProgress(true, getContext().getResources().getString(R.string.label_searching_for_camera_message));
        } else {
            showErrorMsg(R.string.label_network_test_failed, R.string.Error_Password_Cant_Obtain_IP);
        }
    }

    /**
     * Removes the listener and continues the password update with the found address.
     */
    @Override
    public void onRetrieveIPResponse(ResponseCode responseCode, String cameraIP, String cameraType) {
        model.getCameraModel().removeRetrieveCameraIPListener(this);
        updateCameraPassword(cameraIP, true, cameraType);
    }

    /**
     * Hides the progress message before each action listener is asked to show the dialog.
     */
    private void showErrorMsg(int title, int message) {
        notifyShowProgress(false, "");
        for (ModifyCameraActionListener actionListener : actionListeners) {
            actionListener.onShowDialog(title, message);
        }
    }

    /**
     * Entry point for the password update; it starts with attempt number 0.
     */
    public void updateCameraPassword(String ipAddress, boolean withIP, String cameraType) {
        updateCameraPassword(ipAddress, withIP, cameraType, 0);
    }

    /**
     * Sends the stored password to CameraCommandManager together with the address, the type and
     * the attempt number.
     */
    private void updateCameraPassword(String ipAddress, boolean withIP, String cameraType, int i) {
        CameraCommandManager cameraCommandManager = CameraCommandManager.getInstance(getContext(), this);
        // When an address is required but missing, nothing is sent and no progress is shown.
        if (!withIP || ipAddress != null) {
            Log.e("executeRetrieveCameraIPCommand ", "password3=>" + cameraCommandManager.busy() + "=>" + withIP);
            // The first attempt (i == 0) is dropped while the command manager is busy; later
            // attempts go ahead regardless.
            if (i > 0 || !cameraCommandManager.busy()) {
                cameraCommandManager.cameraIP = ipAddress;
                notifyShowProgress(true, getContext().getResources().getString(R.string.label_setting_camera_password));
                cameraCommandManager.setCameraPassword(cameraType, password, withIP, i);
            }
        }
    }

    /**
     * Set by validateCameraPassword once the two entries match, and read by updateCameraPassword
     * when it sends the password.
     */
    public String password = null;

    /** Stops the running actions if the current one is the given action. */
    public void cancelActionsByLabel(String action) {
        // Cancels only when the given label equals the running action; any other label, or null,
        // leaves the queue running.
        if (action != null && action.equals(currentAction)) {
            model.getCameraModel().cancelActionExecution();
            pendingActions = null;
            processingActions = false;
            currentAction = null;
        }
    }

    /**
     * Clears every stored step value and the queue, and cancels any running camera-model action;
     * currentAction and stepNumber are left as they are.
     */
    public void reset() {
        outputMapper.clear();
        pendingActions = null;
        model.getCameraModel().cancelActionExecution();
        processingActions = false;
    }


    /**
     * Collects the visible values, checks that the password and its confirmation match, and then
     * sets the password either directly or after finding the camera address. Validation problems
     * go to listeners through onValidationFailed.
     */
    public void validateCameraPassword() {
        HashMap<String, Object> settingsMap = new HashMap<>();
        String valid;
        if (latestViewGroup != null) {
            valid = collectValues(latestViewGroup, settingsMap);
        } else {
            valid = null;
        }

        // A null result means every visible field was valid, or no view group was known and
        // nothing was collected.
        if (valid == null) {
            String password = (String) settingsMap.get("camera_pass");
            String confirmPass = (String) settingsMap.get("camera_confirm_pass");
            // Only an exact match of the two entries continues; a mismatch sends the resource's
            // mismatch message to the listeners.
            if (password.equals(confirmPass)) {
                notifyShowProgress(true, getContext().getResources().getString(R.string.label_setting_camera_password));
                this.password = password;
                String cameraType = (String) outputMapper.getValueForKey("camera_type");
                String cameraToken = (String) outputMapper.getValueForKey("camera_token");

                // Types that need an address use a stored ip_address when one exists.
                boolean withIP = shouldObtainIPAddress(cameraType);
                if (withIP) {
                    // Look up the ip address if it is not known yet.
                    String cameraIp = (String) outputMapper.getValueForKey("ip_address");
                    Log.e("ModifyCameraControlModel", " cameraIpAddress=>" + cameraIp);
                    // With no stored address, the lookup is asynchronous, and its callbacks
                    // onRetrieveIPResponse and onRetrieveIPFailedResponse continue the update.
                    if (cameraIp == null) {
                        model.getCameraModel().addRetrieveCameraIPListener(this);
                        model.getCameraModel().executeRetrieveCameraIPCommand(cameraToken, cameraType);
                    } else {
                        updateCameraPassword(cameraIp, true, cameraType);
                    }
                } else {
                    // The type that needs no address sends the password without one.
                    updateCameraPassword(null, false, cameraType);
                }
            } else {
                notifyValidationFailed(getContext().getResources().getString(R.string.error_password_match_message));
            }
        } else {
            // The field's own validation message is what listeners receive; the resource text only
            // goes to the log.
            CCAndroidLog.d(getContext(), TAG, getContext().getResources().getString(R.string.label_error_password_message));

            notifyValidationFailed(valid);
        }
    }

    /**
     * Called when the ONVIF scan ends. It hides the scan progress and looks up the address found
     * for the token held by CameraCommandManager. The update is then retried with the scanning
     * camera type, and a null address makes it send nothing.
     */
    @Override
    public void discoveryComplete() {
        notifyShowProgress(false, getContext().getResources().getString(R.string.label_searching_for_camera_message));


        CameraCommandManager cameraCommandManager = CameraCommandManager.getInstance(getContext(), this);

        ONVIFUDPScanner onvifScanner = ONVIFUDPScanner.getInstance(getContext());
        String cameraIP = onvifScanner.getCameraIPforCameraToken(cameraCommandManager.cameraToken);

        updateCameraPassword(cameraIP, true, "AMCREST");
    }

    /**
     * This Class provides the Common on CheckCheckedChangeLister.
     */
    public class ModifyCameraControlCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Stores the switch's state value and its data map in the current step, and asks for a
         * refresh only when the switch name appears in requiredKeys.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b) {
            CCAndroidLog.d(context, TAG, "onCheckedChanged");
            if (buttonView instanceof CCFieldSwitch) {
                CCFieldSwitch cameraFieldSwitch = (CCFieldSwitch) buttonView;
                setCameraValue(cameraFieldSwitch.getName(), cameraFieldSwitch.getValueForState(cameraFieldSwitch.isChecked()));
                HashMap<String, Object> dataMap = cameraFieldSwitch.getDataMapForState(cameraFieldSwitch.isChecked(), outputMapper, model.getUserModel().getUser());
                if (dataMap != null) {
                    outputMapper.updateStepWithData(dataMap, stepNumber);
                }

                if (requiresRefreshOnValueChange(cameraFieldSwitch.getName())) {
                    notifyRefreshRequested(dataMap);
                }
            }
        }
    }

    /**
     * Rebuilt on each notification-settings response: one entry per detector group, classification
     * group and health setting, in reversed order.
     */
    public ArrayList<NotificationResponse> notificationResponsesList;
    /**
     * Names of every enabled detector and classification, plus the health setting's enabled flag
     * as the text "true" or "false".
     */
    public ArrayList<String> selectedNotificationSetting;

    /**
     * Requests the device's notification settings with the stored access token. The response is
     * parsed on the callback, replacing both lists, and a failed call only logs.
     */
    private void getNotificationSetting(Context context) {
        String auth = "Bearer " + IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);
        RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getNotificationSetting(deviceId, auth).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
               // A missing body keeps the lists from the previous response.
               if (response.body() == null) {
                   return;
               }
               try {
                    String json = response.body().string();
                    JSONObject obj = new JSONObject(json);
                   Log.e("responseNotification==>", obj.toString() + "");
                    // Both lists are replaced before parsing, so a parse error partway leaves the
                    // entries read so far.
                    selectedNotificationSetting = new ArrayList<>();
                    notificationResponsesList = new ArrayList<>();
                    ArrayList<StringSelectorOptions> optionsArrayList = new ArrayList<>();

                    if (obj.has("children")) {
                        JSONArray jsonArray = obj.getJSONArray("children");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String key = jsonObject.getString("name");
                            JSONArray valArray = jsonObject.getJSONArray("defaults");
                            // Group names match without regard to letter case; groups other than
                            // detectors and classifications are ignored.
                            if (key.equalsIgnoreCase("detectors")) {
                                ArrayList<StringSelectorOptions> detectorsOptions = new ArrayList<>();
                                for (int k = 0; k < valArray.length(); k++) {
                                    JSONObject obj1 = valArray.getJSONObject(k);
                                    String name = obj1.getString("name");
                                    boolean enabled = obj1.getBoolean("enabled");
                                    if (enabled == true)
                                        selectedNotificationSetting.add(name);
                                    // Every enabled detector counts as selected, but only
                                    // detectors that CommonMethods reports as supported become
                                    // options.
                                    if (CommonMethods.getFilterSupported(name))
                                        detectorsOptions.add(new StringSelectorOptions(name, enabled));
                                }
                                //fall back to motion if no supported detector is listed
                                if (detectorsOptions.isEmpty()) {
                                    // With no supported detector listed, a single enabled "Motion"
                                    // option is used so the group is never empty.
                                    detectorsOptions.add(new StringSelectorOptions("Motion", true));
                                }
                                NotificationResponse response1 = new NotificationResponse(key, detectorsOptions, false, "");
                                notificationResponsesList.add(response1);
                            } else if (key.equalsIgnoreCase("classifications")) {
                                // Unlike detectors, every classification becomes an option.
                                ArrayList<StringSelectorOptions> filterList = new ArrayList<>();
                                for (int l = 0; l < valArray.length(); l++) {
                                    JSONObject object2 = valArray.getJSONObject(l);
                                    String name = object2.getString("name");
                                    boolean enabled = object2.getBoolean("enabled");
                                    filterList.add(new StringSelectorOptions(name, enabled));
                                    if (enabled == true)
                                        selectedNotificationSetting.add(name);
                                }
                                NotificationResponse response1 = new NotificationResponse(key, filterList, false, "");
                                notificationResponsesList.add(response1);
                            }
                        }
                    }

                    //show health
                    if (obj.has("defaults") && !obj.isNull("defaults")) {
                        // Only the first entry of the top-level defaults is read; its enabled flag
                        // becomes both the option label and the selected value, grouped under the
                        // health label from resources.
                        ArrayList<StringSelectorOptions> filterList = new ArrayList<>();
                        JSONArray jsonArray = obj.getJSONArray("defaults");
                        if (jsonArray.length() > 0) {
                            String name = jsonArray.getJSONObject(0).getString("name");
                            Boolean enabled = jsonArray.getJSONObject(0).getBoolean("enabled");
                                selectedNotificationSetting.add(String.valueOf(enabled));
                                filterList.add(new StringSelectorOptions(enabled.toString(), enabled));
                                NotificationResponse response1 = new NotificationResponse(context.getString(R.string.health_text), filterList, false, "");
                                notificationResponsesList.add(response1);
                        }
                    }

                    // Reversing puts the health group first when present, e.g. detectors,
                    // classifications, health becomes health, classifications, detectors.
                    if (notificationResponsesList.size() > 0) {
                        Collections.reverse(notificationResponsesList);
                    }
                   Log.e("response11==>", notificationResponsesList.size() + "=>" + selectedNotificationSetting.toString());
                } catch (IOException | JSONException e) {
                    // A read or parse failure is only printed; the lists keep whatever was filled
                    // so far.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failures are logged only, and the lists keep their previous contents.
                Log.e("error=>", t.getMessage());
            }
        });
    }

    /**
     * RSA decryption with PKCS#1 v1.5 padding; any failure is printed and gives null.
     */
    public static byte[] decrypt(PrivateKey privateKey, byte[] message) {
        byte[] cipherData = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            cipherData = cipher.doFinal(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherData;
    }

    /**
     * AES in ECB mode without padding, so the input length must be a multiple of 16 bytes and the
     * key 16, 24 or 32 bytes long; the output has the same length as the input.
     */
    public static byte[] encrypt(byte[] key, byte[] valueToEncrypt) {

        System.out.println("Message length: " + valueToEncrypt.length);

        byte[] encryptedValue = null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            encryptedValue = cipher.doFinal(valueToEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }


        System.out.println("Result length: " + encryptedValue.length);
        return encryptedValue;
    }

    public KeyPair keyPair;

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    private String getEncryptedMessageFromResponse(CameraCommandDataResponse response) {

        String base64Key = CCString.extractJSONProperty(response.getResponseBody(), "key");
        base64Key = new String(Base64.decode(base64Key, Base64.NO_WRAP));

        byte[] decodedSignatureKey = hexStringToByteArray(base64Key);


        byte[] decrypted = decrypt(keyPair.getPrivate(), decodedSignatureKey);

        String aes_key_hex = new String(decrypted);

        byte[] aes_key = hexStringToByteArray(aes_key_hex);

        String signature = aes_key_hex.substring(0, 16);
        byte[] signatureData = signature.getBytes();
        byte[] signatureEncryptedData = encrypt(aes_key, signatureData);

        String hexSignatureEncrypted = bytesToHex(signatureEncryptedData).toLowerCase();

        byte[] passwordData = new byte[16];
        byte[] auth2byte = password.getBytes();
        System.arraycopy(auth2byte, 0, passwordData, 0, auth2byte.length);
        byte[] passwordEncryptedData = encrypt(aes_key, passwordData);

        String hexPasswordEncrypted = bytesToHex(passwordEncryptedData).toLowerCase();

        String finalPassword = hexSignatureEncrypted + hexPasswordEncrypted;
        finalPassword = Base64.encodeToString(finalPassword.getBytes(), Base64.NO_WRAP);
        return finalPassword;
    }

    /**
     * Turns each pair of hex digits into one byte, for example "0aFf" gives {0x0A, (byte)0xFF}. An
     * odd-length string throws StringIndexOutOfBoundsException on its last digit.
     */
    static public byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The high digit is shifted four bits left and added to the low digit, and the cast
            // keeps the low eight bits.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Produces two upper-case hex digits per byte, so {0x0A, (byte)0xFF} gives "0AFF"; an empty
     * array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 before the nibbles are
            // split, so no sign bits reach the lookup.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
