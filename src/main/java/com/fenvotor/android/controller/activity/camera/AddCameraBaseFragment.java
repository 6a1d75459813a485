/*
 * Runs one step of the add-camera flow as a fragment and hosts its on-screen form. It reads the
 * step number, camera type and auto-config flag from its arguments and asks the shared
 * AddCameraControlModel to build the step. The step appears either as a generated form inside a
 * scroll view or as a settings list in a RecyclerView. The fragment registers with that model in
 * onResume and unregisters in onPause. It turns the model's action callbacks into progress
 * spinners, alerts and navigation. When a step's actions complete, it starts another
 * AddCameraBaseActivity for the next step; after the last step it adds the camera and opens its
 * timeline. Selector and resolution popups write the user's choices back into the model.
 */
package com.fenvotor.android.controller.activity.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.adapter.ARSettingsUtils;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.adapter.camera_details.CCAdapter_CameraDetails;
import com.fenvotor.android.adapter.settings.CCAdapterSetting;
import com.fenvotor.android.adapter.settings.CCAdapterSettings;
import com.fenvotor.android.adapter.settings.CCAdapterSettingsDelegate;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.controller.activity.QRCodeReaderActivity2;
import com.fenvotor.android.controller.activity.camera.wireless.AddCameraWirelessSetupInfoActivity;
import com.fenvotor.android.controller.activity.camera.wireless.QRCodeGeneratorFragment;
import com.fenvotor.android.controller.activity.notification.NotificationSetting;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.controller.alert.CCAlertController;
import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.AddCameraControlModel;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Step;
import com.fenvotor.android.model.camera.wireless.WirelessNetwork;
import com.fenvotor.android.model.camera.wireless.WirelessNetworkList;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.fenvotor.android.utilities.CCObjectUtil;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCDialogTableView;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListViewWrapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Is the action, control and wireless listener for the model, and the delegate for the resolution
 * popups; listener callbacks whose control type is not ADD are ignored.
 */
public class AddCameraBaseFragment extends CCFragment implements ModifyCameraControlModel.ModifyCameraActionListener, CameraModel.CameraModelWirelessListener, ModifyCameraControlModel.ModifyCameraControlListener, CCAdapterSettingsDelegate {
    public static final String TAG = "AddCameraBaseFragment";
    /**
     * Set in onCreate. When false, onCreateView returns no view, so a bad step number or a missing
     * model ends the screen before any model call.
     */
    public boolean argumentsValid = false;
    /**
     * True from onCreateView until the next onPause. onResume reads it to decide whether the model
     * must be reset to this step, because reloadStepViews already did that when the view was
     * built.
     */
    public boolean viewCreated = false;
    public AddCameraControlModel controlModel = null;
    /**
     * Holds the form's entered values, captured in onPause and handed to setupModifyViews, so that
     * typed input survives a rebuild of the form.
     */
    public HashMap<String, Object> subviewValues = new HashMap<>();
    /**
     * When true, onResume and onPause neither register nor unregister this fragment with the
     * models.
     */
    public boolean listenersDisabled = false;
    /**
     * Picks the screen that clearStackToParent returns to: 1 is cameras, 2 is schedules and 3 is
     * settings. Any other value, including the default 0, also returns to cameras.
     */
    public int parentActivityId = 0;
    public ScrollView scrollView = null;
    public LinearLayout addCameraLayout = null;
    public LinearLayout buttonContainer = null;
    /**
     * Comes from the arguments, and 0 when the key is absent. Step 1 is the first step; 0 marks
     * the arguments invalid.
     */
    public Integer stepNumber = 0;
    public String cameraType = null;
    public boolean autoConfig = false;
    /**
     * Field key that started the QR reader. It is kept until the result arrives so the scanned
     * code goes to that field, then it is cleared.
     */
    public String pendingQrCode = null;

    /**
     * Filled from the arguments for steps other than 1; lastOutput is kept only when the stored
     * value is a HashMap.
     */
    public ArrayList<String> lastActions = null;
    public HashMap<String, Object> lastOutput = null;
    public RecyclerView detailsRecyclerView;
    public CCAdapter_CameraDetails detailsAdapter = null;

    /**
     * Kept so that delegate callbacks can be matched by identity to the popup they came from: the
     * resolution chooser or the advanced-settings dialog.
     */
    public CCAdapterSettings resolutionDataSource = null;
    public CCAdapterSettings advancedSettingsDataSource = null;

    /**
     * Builds the fragment with the intent extras as its arguments; onCreate reads the step, type
     * and parent id from them.
     */
    public static AddCameraBaseFragment newInstance(Bundle extras) {
        AddCameraBaseFragment fragment = new AddCameraBaseFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    private List<CCAdapterSetting> createSettings(CameraField field, AtomicInteger selected) {
        return createSettingsFromDataSource(field.getDatasource(), selected);
    }

    /**
     * Only the "customQuality" data source yields settings; any other name gives null.
     */
    private List<CCAdapterSetting> createSettingsFromDataSource(String datasource, AtomicInteger selected) {
        if (datasource.equals("customQuality")) {
            return createSettingsFromAdvancedVideoSettings(selected);
        }

        return null;
    }

    /**
     * Builds the resolution choices from the camera's capability array and its current custom
     * quality. It also writes into selected the index of the entry that is currently chosen, which
     * the caller reads after this returns.
     */
    private List<CCAdapterSetting> createSettingsFromAdvancedVideoSettings(AtomicInteger selected) {
        JSONArray capabilities = controlModel.customVideoQualityCapabilities();
        JSONObject customQuality = controlModel.customVideoQuality();

        return ARSettingsUtils.INSTANCE.getResolutionOptionSettings(capabilities, customQuality, selected, controlModel.getCurrentMap());
    }

    @Override
    public void didClickCogAtSetting(@Nullable CCAdapterSettings settings, @Nullable CCAdapterSetting setting) {
        // Only the resolution popup has a cog; tapping it opens the advanced options for that
        // resolution.
        if (settings == resolutionDataSource) {
            didSelectCogItem(setting);
        }
    }

    @Override
    public void didClickSetting(@Nullable CCAdapterSettings settings, @Nullable CCAdapterSetting setting) {
        // Swaps the custom quality to the resolution whose key was tapped and pushes the result to
        // the model. A setting with no key changes nothing.
        if (settings == resolutionDataSource) {
            // Selected a low/high resolution setting from the popup
            JSONArray capabilities = controlModel.customVideoQualityCapabilities();
            JSONObject customQuality = controlModel.customVideoQuality();
            String keyString = setting == null ? null : (String) setting.getKey();
            if (keyString == null)
                return;

            JSONObject newCustomQuality = ARSettingsUtils.INSTANCE.switchResolution(customQuality, capabilities, keyString);
            controlModel.customVideoQualityUpdate(newCustomQuality);
        }
    }

    @Override
    public void didSelectItem(CCIndexPath indexPath, CCSelectorActivity.Adapter adapter) {
        ModifyCameraSelectorItem item = (ModifyCameraSelectorItem) adapter.objectAtIndexPath(indexPath);
        if (item == null)
            return;

        if (item.option.isAlt()) {
            for (Object i : adapter.entriesForSection(0)) {
                ModifyCameraSelectorItem item2 = (ModifyCameraSelectorItem) i;
                if (item2 != item)
                    item2.selected = false;
            }
        }
        else
        {
            for (Object i : adapter.entriesForSection(0)) {
                ModifyCameraSelectorItem item2 = (ModifyCameraSelectorItem) i;
                if (item2.option.isAlt()) {
                    item2.selected = false;
                    break;
                }
            }
        }
        adapter.reloadData();
    }

    @Override
    public void didDeselectItem(CCIndexPath indexPath, CCSelectorActivity.Adapter adapter) {
        ModifyCameraSelectorItem item = (ModifyCameraSelectorItem) adapter.objectAtIndexPath(indexPath);
        if (item == null)
          return;

        if (item.option.isAlt()) {
            for (Object i : adapter.entriesForSection(0)) {
                ModifyCameraSelectorItem item2 = (ModifyCameraSelectorItem) i;
                if (item2 != item)
                    item2.selected = false;
                else
                    item2.selected = true;
            }
        }
        else
        {
            boolean anyNonAltIsSelected = false;
            for (Object i : adapter.entriesForSection(0)) {
                ModifyCameraSelectorItem item2 = (ModifyCameraSelectorItem) i;
                if (item2.selected) {
                    anyNonAltIsSelected = true;
                    break;
                }
            }
            if (!anyNonAltIsSelected) {
                for (Object i : adapter.entriesForSection(0)) {
                    ModifyCameraSelectorItem item2 = (ModifyCameraSelectorItem) i;
                    if (item2.option.isAlt()) {
                        item2.selected = true;
                        break;
                    }
                }
            }
        }
        adapter.reloadData();
    }

    /**
     * Opens a dialog listing the advanced options for one resolution key. It keeps the new data
     * source so that edits arrive in settingDidChange through the identity check there.
     */
    private void didSelectCogItem(@Nullable CCAdapterSetting setting) {
        if (setting == null)
            return;

        String title = getString(R.string.AdvancedVideoSettings);
        // Puts the tapped resolution's title into the localized subtitle template.
        String subtitle = String.format(getString(R.string.AdvancedVideoSettingsSubTitle), setting.getTitle());

        // Get all settings available for this setting key

        JSONArray capabilities = controlModel.customVideoQualityCapabilities();
        JSONObject customQuality = controlModel.customVideoQuality();
        String keyString = setting == null ? null : (String) setting.getKey();
        if (keyString == null)
            return;
        List<CCAdapterSetting> options = ARSettingsUtils.INSTANCE.getResolutionSettings(capabilities, keyString, customQuality);

        RecyclerView recyclerView = CCDialogTableView.Companion.show((CCFragmentActivity)getActivity(), true, true, false, true, title, subtitle, null);
        advancedSettingsDataSource = new CCAdapterSettings(recyclerView, options, null, null, 0, this);
    }

    /**
     * Hides the keyboard only when some view in the activity has focus, since the window token
     * comes from that view.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Does nothing when the model has no such step for this type and auto-config flag. Otherwise
     * it resets the model to this step and picks a layout. A null list from settingsForCameraType
     * means a generated form: the form is built in the scroll view with the saved subviewValues
     * and the button bar is shown. A list means a settings RecyclerView: the scroll view and
     * buttons are hidden.
     */
    public void reloadStepViews() {
        if (controlModel.doesStepExist(cameraType, stepNumber, autoConfig)) {
            controlModel.resetToStep(stepNumber);

            List<CCAdapter_CameraDetails.FieldInfoForAdapter> list = controlModel.settingsForCameraType(cameraType, stepNumber, autoConfig, true);
            if (list == null) {
                detailsRecyclerView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(LinearLayout.VISIBLE);

                controlModel.setupModifyViews(cameraType, stepNumber, autoConfig, addCameraLayout, getActivity(), subviewValues, buttonContainer);
            }
            else {
                detailsRecyclerView.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
                buttonContainer.setVisibility(LinearLayout.GONE);

                // A new adapter is made on each reload. onRefreshRequested uses its presence to
                // tell which layout is on screen.
                detailsAdapter = new CCAdapter_CameraDetails(detailsRecyclerView, controlModel);
                detailsAdapter.reloadSections(detailsAdapter.createSectionsFromSupportedEditSettings(list, true));
            }
        }
    }


    /**
     * Asks the model for the step after this one. If there is one, it starts another
     * AddCameraBaseActivity carrying that step's number, the camera type and the auto-config flag.
     * If there is none, the flow is finished and the camera is added.
     */
    public void advanceToNextStep() {
        hideSoftKeyBoard();

        Step step = controlModel.getNextStep(cameraType, stepNumber, controlModel.isAutoConfig());
        if (step != null) {
            Intent intent = new Intent(getActivity(), AddCameraBaseActivity.class);
            intent.putExtra(getResources().getString(R.string.add_camera_step_number), step.getValue());
            intent.putExtra(getResources().getString(R.string.add_camera_camera_type), cameraType);
            intent.putExtra(getResources().getString(R.string.add_camera_auto_config), controlModel.isAutoConfig());
            // A step that forbids going back first clears the stack down to the parent screen, so
            // Back from the new step cannot reach earlier steps.
            if (!step.doesAllowPrevious()) {
                clearStackToParent();
            }
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
        } else {
            // Last step. It snapshots the model's current map as camera settings, sends the
            // pending notification settings for its hash, and adds the camera under its schedule
            // hash, or under "" when there is none.
            CameraSettings cs = new CameraSettings(controlModel.getCurrentMap());
            Log.e("addCameraData=>", "cameraHash=>" + cs.getHash() + "=>" + cs.getValueForKey("schedule_hash"));
            updateSelectedNotification(cs.getHash());
            String scheduleId = cs.getValueForKey("schedule_hash");
            final String hs = ((scheduleId == null) ? "" : scheduleId);
            // The name check covers both a null name and the literal text "null". Without a usable
            // name the camera is not added and the user is returned to the parent screen.
            if (cs.getName() != null && !"null".equals(cs.getName())) {
                Log.e("addCameraData1=>", "cameraHash=>" + cs.getName() + "");
                Model.getInstance().getCameraModel().addCameraToCameraList(hs, new Camera(cs), new AddCameraCallBack() {
                    @Override
                    public void onRetrieveCameraProperty() {
                        // Runs after the camera model reports back. With a hash it returns to the
                        // parent, moves the pending notification choices onto that hash and opens
                        // the camera's timeline. Without a hash it returns to the parent and goes
                        // back.
                        if (cs.getHash() != null) {
                            clearStackToParent();
                            saveNotificationSelectedOptionWithCameraHash(cs.getHash());
                            Intent intent = new Intent(getActivity(), TimelineActivity.class);
                            intent.putExtra(getResources().getString(R.string.key_camera_hash), cs.getHash());
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
                        } else {
                            clearStackToParent();
                            getActivity().onBackPressed();
                        }
                    }
                });


            } else {
                clearStackToParent();
            }
        }
    }

    /**
     * Opens the wireless setup info screen for the current step. onWirelessRetrieveResponse uses
     * it when the camera reports no usable Wi-Fi network.
     */
    public void showWirelessSetupInfo() {
        Step step = controlModel.getStep(cameraType, stepNumber, controlModel.isAutoConfig());
        Intent intent = new Intent(getActivity(), AddCameraWirelessSetupInfoActivity.class);
        intent.putExtra(getResources().getString(R.string.add_camera_step_number), step.getValue());
        intent.putExtra(getResources().getString(R.string.add_camera_camera_type), cameraType);
        intent.putExtra(getResources().getString(R.string.add_camera_auto_config), controlModel.isAutoConfig());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }

    public void showConnectionFailure(String errorMessage) {
        showProgress(false);
        showAlert(getString(R.string.label_camera_action_failed_cannot_connect), errorMessage);
    }

    public void showFailureMessage(String message, String title) {
        showProgress(false);
        showAlert((title == null) ? getResources().getString(R.string.label_camera_action_failed) : title, message);
    }

    /**
     * Starts the parent screen with SINGLE_TOP and CLEAR_TOP. If that screen is already in the
     * task, every activity above it, including the add-camera steps, is finished and the existing
     * instance is reused.
     */
    public void clearStackToParent() {
        Intent intent;
        switch (parentActivityId) {
            case 1: // Cameras
                intent = new Intent(getActivity(), CamerasActivity.class);
                break;
            case 2: // Schedules
                intent = new Intent(getActivity(), SchedulesActivity.class);
                break;
            case 3: // Settings
                intent = new Intent(getActivity(), SettingsActivity.class);
                break;
            default:
                intent = new Intent(getActivity(), CamerasActivity.class);
                break;
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Validates the arguments and the model before the view exists. Each failure is logged and
     * leaves argumentsValid false, so onCreateView shows nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance is retained across configuration changes, so the step state and collected
        // form values in these fields are kept on rotation.
        setRetainInstance(true);
        this.argumentsValid = true;
        Bundle args = getArguments();
        if (args == null || getArguments() == null) {
            this.argumentsValid = false;
        } else {
            Model model = Model.getInstance();
            if (model != null) {
                this.controlModel = model.getAddCameraControlModel();
                AddCameraControlModel addCameraControlModel = this.controlModel;
                if (addCameraControlModel != null) {
                    if (addCameraControlModel.doesCameraTypeListExist()) {
                        this.stepNumber = Integer.valueOf(getArguments().getInt(getResources().getString(R.string.add_camera_step_number), 0));
                        this.parentActivityId = getArguments().getInt(getResources().getString(R.string.key_parent_activity_id), 0);
                        Integer num = this.stepNumber;
                        // Step 1 always uses the first camera type in the model's list and starts
                        // with auto-config off; later steps take the type and flag that the
                        // previous step passed on.
                        if (num.intValue() == 1) {
                            this.cameraType = ((CameraType)this.controlModel.getCameraTypeList().get(0)).getValue();
                            this.autoConfig = false;
                        } else if (num.intValue() > 1) {
                            this.cameraType = getArguments().getString(getResources().getString(R.string.add_camera_camera_type), null);
                            this.autoConfig = getArguments().getBoolean(getResources().getString(R.string.add_camera_auto_config), false);
                            this.lastActions = getArguments().getStringArrayList(getResources().getString(R.string.add_camera_last_actions));
                            Object obj = getArguments().getSerializable(getResources().getString(R.string.add_camera_last_output));
                            if (obj instanceof HashMap) {
                                this.lastOutput = (HashMap)CCObjectUtil.uncheckedCast(obj);
                            }
                        } else if (num.intValue() >= 0) {
                            CCAndroidLog.d(getActivity(), TAG, "Unknown step");
                            this.argumentsValid = false;
                        } else {
                            this.cameraType = getArguments().getString(getResources().getString(R.string.add_camera_camera_type), null);
                            this.autoConfig = getArguments().getBoolean(getResources().getString(R.string.add_camera_auto_config), false);
                            this.lastActions = getArguments().getStringArrayList(getResources().getString(R.string.add_camera_last_actions));
                            Object obj = getArguments().getSerializable(getResources().getString(R.string.add_camera_last_output));
                            if (obj instanceof HashMap) {
                                this.lastOutput = (HashMap)CCObjectUtil.uncheckedCast(obj);
                            }
                        }
                    } else {
                        CCAndroidLog.d(getActivity(), TAG, "No camera types");
                        this.argumentsValid = false;
                    }
                } else {
                    CCAndroidLog.d(getActivity(), TAG, "Null control model");
                    this.argumentsValid = false;
                }
            } else {
                CCAndroidLog.d(getActivity(), TAG, "Null model");
                this.argumentsValid = false;
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");
        if (!this.argumentsValid) {
            return null;
        }
        if (!Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType()) {
            return null;
        }
        View fragment = inflater.inflate(R.layout.activity_add_camera, container, false);
        scrollView = (ScrollView) fragment.findViewById(R.id.scrollView);
        addCameraLayout = (LinearLayout) fragment.findViewById(R.id.add_camera_layout);
        buttonContainer = fragment.findViewById(R.id.button_container);

        detailsRecyclerView = (RecyclerView)fragment.findViewById(R.id.recyclerView);

        showProgress(false);
        reloadStepViews();

        this.viewCreated = true;
        // The title depends on the camera type, step and auto-config flag, so it is set after the
        // step is loaded.
        getActivity().setTitle(controlModel.getTitle(cameraType, stepNumber, autoConfig));
        return fragment;
    }

    @Override
    public void onShowDialog(int titleResourceId, int messageResourceId) {
        String title = getString(titleResourceId);
        String message = getString(messageResourceId);
        showAlert(title, message);
    }

    /**
     * Model-driven progress: the model's message is shown with the spinner, unlike showProgress,
     * which picks its own text.
     */
    @Override
    public void onShowProgress(boolean progress, String message) {
        if (progress) {
            showRefreshSpinner(message, null);
        } else {
            hideRefreshSpinner(message, null);
        }
    }

    @Override
    public void onActionStart(final Enums.CameraControlType controlType, String action) {
        // Only an add action shows the spinner; the text comes from whatever action the model
        // reports as processing.
        if (controlType == Enums.CameraControlType.ADD) {
           showProgress(true);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public void onTestActionFailed(final Enums.CameraControlType controlType, HashMap<String, Object> output) {
        if (controlType != Enums.CameraControlType.ADD) {
            return;
        }
        this.showProgress(false);
        // Hands the test output to the shared alert that lists the test results.
        CCAlertController.displayTestResultsAlert(getActivity(), output);
    }

    @Override
    public void onTestActionSuccess(final Enums.CameraControlType controlType, HashMap<String, Object> param) {
        CCAndroidLog.d(getContext(), "AddCameraBaseFragment", "onTestActionSuccess");
        if (controlModel.shouldTestDefaultCredentials) {
            showDecisionAlert(getString(R.string.add_camera_network_check_title), getString(R.string.add_camera_network_check_message), new CCOKDialog.CCTwoButtonDialogResult() {
                @Override
                public void onComplete(boolean confirmed) {
                    if (confirmed) {
                        boolean connectedToWifi = CCUtils.INSTANCE.isConnectedToLocalNetwork(getContext());
                        if (connectedToWifi) {
                            controlModel.setCameraValueForNextStep("uses_default_credentials", "1");
                            controlModel.setCameraValueForNextStep("__should_set_password", "1");
                            controlModel.shouldTestDefaultCredentials = false;
                            advanceToNextStep();
                            return;
                        }
                        else {
                            showFailureMessage(getResources().getString(R.string.add_camera_wifi_check_message),
                                    getResources().getString(R.string.add_camera_wifi_check_title));
                        }
                    }

                    showProgress(false);
                }
            });
        }

    }

    @Override
    public void onActionsFailed(Enums.CameraControlType controlType,ResponseCode errorCode, String action, HashMap<String, Object> output) {
        if (controlType != Enums.CameraControlType.ADD) {
            return;
        }
        String title = null;
        String message = errorCode.getLabel(getActivity());
        // Amcrest and Speco cameras get flows specific to the failed action. A failed "connected"
        // shows a Wi-Fi failure alert on the QR code generator screen, and opens Ethernet help for
        // this step otherwise. A failed activation check shows its own alert. Both return at once.
        // A failed "setPassword" only replaces the title and message used below.
        if(cameraType != null && (cameraType.equals("AMCREST") || cameraType.equals("SPECO")) ){
            if(action.equals("connected")){
                if(this instanceof QRCodeGeneratorFragment){
                    showProgress(false);
                    showAlert(getString(R.string.Wifisetup_Connection_Failure_Title), getString(R.string.Wifisetup_Connection_Failure_Message));
                }else {
                    Intent intent = new Intent(getActivity(), EthernetHelpActivity.class);
                    intent.putExtra(getResources().getString(R.string.add_camera_step_number), controlModel.getStep(cameraType, stepNumber, controlModel.isAutoConfig()).getValue());
                    intent.putExtra(getResources().getString(R.string.add_camera_camera_type), cameraType);
                    intent.putExtra(getResources().getString(R.string.add_camera_auto_config), controlModel.isAutoConfig());
                    getActivity().startActivity(intent);
                }
                return;
            }else if(action.equals("doActivationCheck")){
                showProgress(false);
                showAlert(getString(R.string.UnidenEthernetSetup_Connection_Failure_Title), getString(R.string.UnidenEthernetSetup_Connection_Failure_Message));
                return;
            }else if(action.equals("setPassword")){
                title = getResources().getString(R.string.error_password_set_title);
                message = getResources().getString(R.string.error_password_set_message);
            }
        }

        // For an AXIS_O3C camera type in the current map, the message is replaced by its own login
        // text, after any change above.
        if(controlModel != null && controlModel.getCurrentMap() != null) {
            String type = (String) controlModel.getCurrentMap().get("camera_type");

            if(type != null &&  type.equals("AXIS_O3C")){
                message = getString(R.string.LOGIN_INVALID_AxisO3C);
            }
        }

        this.showProgress(false);
        showAlert((title == null) ? getResources().getString(R.string.label_camera_action_failed) : title, message);
    }

    @Override
    public void onValidationFailed(Enums.CameraControlType controlType, String errorMessage) {
        if (controlType != Enums.CameraControlType.ADD) {
            return;
        }
        showProgress(false);
        showAlert(getString(R.string.label_camera_action_failed_cannot_connect), errorMessage);
    }

    @Override
    public void onActionsRequested(final Enums.CameraControlType controlType,ArrayList<String> actions, HashMap<String, Object> output) {
        if (controlType != Enums.CameraControlType.ADD) {
            return;
        }
        if (actions != null && actions.contains("add")) {
            output = controlModel.getStepMap(output, stepNumber);
            CCAndroidLog.DEBUG_LOG(output);
        }
        if (controlModel.updateAndExecuteActions(actions, output, cameraType, stepNumber, autoConfig, addCameraLayout)) {
            showProgress(true);
        }
    }

    @Override
    public void onRefreshRequested(final Enums.CameraControlType controlType, HashMap<String, Object> values) {
        if (controlType != Enums.CameraControlType.ADD) {
            return;
        }
        CCAndroidLog.DEBUG_LOG("!!!!REFRESH VIEWS!!!!!");
        if (controlModel != null) {
            if (detailsAdapter != null) {
                reloadStepViews();
            }
            else {
                controlModel.refreshViews(getActivity(), addCameraLayout, values);
            }
        }
    }

    @Override
    public void onActionsComplete(final Enums.CameraControlType controlType) {
        if (controlType != Enums.CameraControlType.ADD) {
            return;
        }
        CCAndroidLog.d(getActivity(), TAG, "onActionsComplete");
        if ("AMCREST".equals(cameraType)) {
            // Clears the reconnect request once this round of actions has finished.
            if (controlModel.reconnect) {
                controlModel.reconnect = false;
            }
            Step step = controlModel.getStep(cameraType, stepNumber, controlModel.isAutoConfig());
            if ("network_fields".equals(step.getType()) && CCUtils.INSTANCE.apiStringToBoolean((String) controlModel.getCurrentMap().get(getResources().getString(R.string.json_field_wifi_supported)))) {
                Model.getInstance().getCameraModel().retrieveWireless((String) controlModel.getCurrentMap().get(getResources().getString(R.string.json_field_camera_type)), (String) controlModel.getCurrentMap().get(getResources().getString(R.string.json_field_camera_token)));
                return;
            }
        }

        advanceToNextStep();
    }

    @Override
    public void onWirelessScanResponse(ResponseCode errorCode, WirelessNetworkList retrievedWirelessNetworkList) {
    }

    @Override
    public void onWirelessRetrieveResponse(ResponseCode errorCode, WirelessNetwork wirelessNetwork) {
        if (errorCode == ResponseCode.SUCCESS && wirelessNetwork != null && wirelessNetwork.getSSID() != null && wirelessNetwork.getEncryptType() != null && wirelessNetwork.getSSID().length() > 0) {
            // Allow user to continue if at least SSID is present
            advanceToNextStep();
        } else {
            showWirelessSetupInfo();
        }
    }

    @Override
    public void onWirelessSetResponse(ResponseCode errorCode) {
    }

    @Override
    public void onModifyCameraControlUpdate(Enums.CameraControlType controlType) {
    }

    @Override
    public void onModifyCameraControlError(Enums.CameraControlType controlType,ResponseCode errorCode) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (controlModel != null) {
            controlModel.latestViewGroup = addCameraLayout;
        }
    }

    @Override
    public void onResume() {
        CCAndroidLog.d(getActivity(), TAG, "onResume");
        super.onResume();
        if (!getActivity().isChangingConfigurations() && controlModel != null && !listenersDisabled) {
            controlModel.addActionListener(this);
            controlModel.addModifyCameraControlListener(this);
            Model.getInstance().getCameraModel().addWirelessListener(this);
            // The view was not rebuilt since the last pause, so reloadStepViews did not run. The
            // model is reset to this step here instead.
            if (!viewCreated) {
                controlModel.resetToStep(stepNumber);
            }
        }
        showProgress(controlModel != null && controlModel.isProcessingActions());
    }

    @Override
    public void onPause() {
        CCAndroidLog.d(getActivity(), TAG, "onPause");
        super.onPause();
        viewCreated = false;
        if (controlModel != null && !listenersDisabled) {
            subviewValues.clear();
            controlModel.getValuesForSubviews(addCameraLayout, subviewValues);
            controlModel.removeActionListener(this);
            controlModel.removeModifyCameraControlListener(this);
            Model.getInstance().getCameraModel().removeWirelessListener(this);
        }
        showProgress(false);
    }

    @Override
    public void startActivityIntent(Class nextActivity, Bundle bundle) {
        Intent intent = new Intent(getActivity(), nextActivity);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(getResources().getString(R.string.add_camera_camera_type), cameraType);
        bundle.putString(getResources().getString(R.string.add_camera_for_scan_camera_type), "CAMC_SDK");
        intent.putExtras(bundle);
        hideSoftKeyBoard();
        startActivity(intent);
    }

    /**
     * One row of the selector list. It pairs a camera field with one of its options so that
     * onComplete can read the chosen option values back.
     */
    public static class ModifyCameraSelectorItem extends CCSelectorActivity.Item {
        public CameraField cameraField;
        public CameraFieldOption option;

        public ModifyCameraSelectorItem(boolean selected, CameraField cameraField, CameraFieldOption option) {
            super(selected);
            this.cameraField = cameraField;
            this.option = option;
        }

        public CameraFieldOption getOption() {
            return option;
        }

        @Override
        public String title() {
            Context context = Model.getInstance().getContext();
            String res = CCFieldNameLocalizer.getOptionLabel(context, cameraField.getName(), option.getValue(), option.getIdentifier());
            if (res == null) {
                res = option.getIdentifier();
            }
            return res;
        }
    }

    @Override
    public void modifyControlListSelected(CCFieldListViewWrapper cameraFieldListViewWrapper) {
        return;

    }

    @Override
    public void modifyControlListSelected(CameraField cameraField) {
        String key = cameraField.getName();
        final String type = cameraField.getType();
        String title = CCFieldLabel.localizedTextForFieldName(key, null, true);

        CameraSettings cs = new CameraSettings(controlModel.getCurrentMap());
        Log.e("addCameraData1=>", "cameraHash=>" + cs.getHash() + "");
        updateSelectedNotification(cs.getHash());

        boolean shouldPresentSelectorValues = cameraField.isPopup();

        if(key.equalsIgnoreCase("notifications")) {
            // Notifications row opens the notification settings screen
            Intent i = new Intent(requireContext(), NotificationSetting.class);
            i.putExtra("camera_hash", "");
            requireActivity().startActivityForResult(i,1);
            requireActivity().overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
        } else if (shouldPresentSelectorValues) {
            // The settings builder sets selected to the index of the current entry. That entry
            // then serves as the reference for building the default and more lists.
            AtomicInteger selected = new AtomicInteger();
            List<CCAdapterSetting> settings = createSettings(cameraField, selected);
            if (settings.size() > 0) {
                String title2 = CCFieldLabel.localizedTextForFieldName(cameraField.getName(), null, false);
                RecyclerView recyclerView = CCDialogTableView.Companion.show((CCFragmentActivity)getActivity(), true, true, true, false, title2, null, null);
                CCAdapterSetting alt = settings.get(selected.get());

                List<CCAdapterSetting> defaultOptions = ARSettingsUtils.INSTANCE.createDefaultSettings(settings, alt, selected);
                List<CCAdapterSetting> moreOptions = ARSettingsUtils.INSTANCE.createMoreSettings(settings, alt);
                List<CCAdapterSetting> altOptions = ARSettingsUtils.INSTANCE.createMoreSettings(settings, null);

                // Kept so that clicks and cog taps from this dialog are recognized in
                // didClickSetting and didClickCogAtSetting.
                resolutionDataSource = new CCAdapterSettings(recyclerView, defaultOptions, moreOptions, altOptions, selected.get(), this);
            }
        } else {

            // The key and type travel with the selector so that onComplete knows which value to
            // write.
            HashMap<String, Object> params = new HashMap<>();
            params.put("key", key);
            params.put("type", type);

            CCSelectorActivity.Items items = new CCSelectorActivity.Items();
            List<CameraFieldOption> options = controlModel.selectableItemsForField(cameraField);
            for (CameraFieldOption option : options) {
                String curVal;
                // Schedule fields read schedule_hash first, then the field's own key. When both
                // are missing they default to "ENABLED", so the "ENABLED" option shows as chosen.
                if (type.equals("md_schedules")) {
                    curVal = (String) controlModel.retrieveValueForKey("schedule_hash");
                    if (curVal == null) {
                        curVal = (String) controlModel.retrieveValueForKey(key);
                        if (curVal == null) {
                            curVal = "ENABLED";
                        }
                    }
                } else {
                    curVal = (String) controlModel.retrieveValueForKey(key);
                }
                // Stored values may hold several comma-separated choices. For example, "A,B" marks
                // the options whose values are "A" and "B" as selected.
                List<String> vals = (curVal != null) ? Arrays.asList(curVal.split(",")) : new ArrayList<>();
                boolean selected = vals.contains(option.getValue());
                items.add(new ModifyCameraSelectorItem(selected, cameraField, option));
            }
            // Multi-selection is allowed only for fields of type "multilist".
            showSelector(title, items, type.equals("multilist"), params);
        }
    }

    @Override
    public void modifyControlSectionClicked(String key, String sectionTitle) {
    }

    @Override
    public void modifyControlActionRequested(String actionName) {
    }

    @Override
    public void modifyControlDeleteCameraClicked() {
    }

    /**
     * Chooses the spinner text from the model's current action: "test", "register" and "connected"
     * have their own labels, and anything else gets the generic processing label. Hiding uses the
     * completion label.
     */
    private void showProgress(boolean shown)
    {
        String message;
        if (shown) {
            if (controlModel != null && "test".equals(controlModel.getProcessingAction())) {
                message = getResources().getString(R.string.label_testing_camera_connection);
            } else if (controlModel != null && "register".equals(controlModel.getProcessingAction())) {
                message = getResources().getString(R.string.label_registering_camera);
            } else if (controlModel != null && "connected".equals(controlModel.getProcessingAction())) {
                message = getResources().getString(R.string.label_connecting_camera);
            } else {
                message = getResources().getString(R.string.label_add_camera_processing);
            }
        } else {
            message = getResources().getString(R.string.label_complete);
        }
        if (shown) {
            showRefreshSpinner(message, null);
        } else {
            hideRefreshSpinner(message, null);
        }
    }

    @Override
    public void onComplete(ArrayList<CCSelectorActivity.Item> items, HashMap<String, Object> params) {
        List<String> selectedValues = new ArrayList<>();
        String type = (String) params.get("type");
        String key = (String) params.get("key");
        for (CCSelectorActivity.Item item : items) {
            if (item.selected) {
                selectedValues.add(((ModifyCameraSelectorItem) item).option.getValue());
            }
        }
        if (selectedValues.size() <= 0 && params.containsKey("alt")) {
            selectedValues.add((String)params.get("alt"));
        }
        String val = "";
        if (selectedValues.size() > 0) {
            val = TextUtils.join(",", selectedValues);
        }

        // For schedule fields the value goes to schedule_hash, and "ENABLED" is stored as null,
        // the state with no schedule chosen.
        if (type.equals("md_schedules")) {
            if (val.equals("ENABLED")) {
                val = null;
            }
            key = "schedule_hash";
        }
        controlModel.setCameraValue(key, val);
        // Some keys change which fields the step shows, so the views are rebuilt after them.
        if (ModifyCameraControlModel.requiresRefreshOnValueChange(key)) {
            onRefreshRequested(Enums.CameraControlType.ADD, null);
        }
    }

    @Override
    public void startQRCodeReader(final Enums.CameraControlType controlType,String key) {
        if (controlType != Enums.CameraControlType.ADD) {
            return;
        }
        this.pendingQrCode = key;

        Intent intent = new Intent(getActivity(), QRCodeReaderActivity2.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            CCAndroidLog.d(getActivity(), TAG, "onActivityResult");
            if (requestCode == 1) {
                if (controlModel != null && pendingQrCode != null) {
                    String activationCode = data.getStringExtra(getResources().getString(R.string.qr_code_activity_result_key));
                    controlModel.setQRCodeResponse(addCameraLayout, getActivity(), pendingQrCode, activationCode);
                    pendingQrCode = null;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Sends the shared notification settings for the given camera hash. The stored object is
     * parsed into a Gson JsonObject, and the call is made asynchronously with the device id and
     * access token. Both the response code and failures are only logged, so the add flow goes on
     * either way.
     */
    public void updateSelectedNotification(String hashvalue) {
        Log.e("addCamera=>", "NotificationObject=>" + CommonMethods.notificationObject.toString() + "");
        JsonObject dataToSend = new JsonObject();
        dataToSend = (JsonObject) new JsonParser().parse(CommonMethods.notificationObject.toString());
        RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().updateNotificationSetting(hashvalue, dataToSend, CommonMethods.getDeviceId(getActivity()), CommonMethods.getAccessToken(getActivity())).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e("updateResponse=>", response.code() + "");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("updateResponse=>", "error");
            }
        });
    }

    /**
     * Moves the choices made before the camera had a hash onto that hash. The generic
     * "selectedScheduleId" and "selectedNotificationOption" values are saved under the hash, then
     * the generic keys are cleared. For example, a hash "abc" stores the schedule under
     * "abcselectedScheduleId".
     */
    private void saveNotificationSelectedOptionWithCameraHash(final String CH) {
        UtilsMethod.Companion.saveStringValue(CH + "selectedScheduleId", UtilsMethod.Companion.returnStringValueFromKey("selectedScheduleId"));
        final ArrayList<String> selectedOption = UtilsMethod.Companion.fetchNotificationSelectedOption("selectedNotificationOption");
        UtilsMethod.Companion.saveNotificationSelectedOption(selectedOption, CH);
        UtilsMethod.Companion.clearValueFromKey("selectedNotificationOption");
        UtilsMethod.Companion.clearValueFromKey("selectedScheduleId");
    }

    @Override
    public void settingsDataDidChange(@Nullable CCAdapterSettings dataSource) {
    }

    @Override
    public void settingDidChange(@Nullable CCAdapterSettings dataSource, @Nullable CCAdapterSetting setting) {
        if (dataSource == advancedSettingsDataSource) {
            // Updating an advanced resolution override option
            JSONObject customQuality = controlModel.customVideoQuality();
            customQuality = ARSettingsUtils.INSTANCE.updateSaveData(customQuality, Collections.singletonList(setting));
            controlModel.customVideoQualityUpdate(customQuality);
        }
    }

    /**
     * Passed to addCameraToCameraList. advanceToNextStep implements it to run the final navigation
     * once the camera model reports back.
     */
    public interface AddCameraCallBack {

        void onRetrieveCameraProperty();

    }
}
