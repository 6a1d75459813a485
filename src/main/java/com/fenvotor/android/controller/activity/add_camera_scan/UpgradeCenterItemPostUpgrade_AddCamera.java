/*
 * Runs the steps that follow an upgrade of one camera item: fetch its capabilities, match its
 * timezone to the user's, optionally set motion-detection bounds, then add the camera. Each step
 * is a task whose success callback starts the next, so onStart, onCapabilitySuccess, onSuccess and
 * addCamera form a chain driven by task listeners, ending in onComplete. The fields state, task
 * and caps hold the progress, the one running task, and the capabilities the motion-detection step
 * needs later. Every transition calls the listener's onUpdate so the UI can re-read busy, text and
 * buttonText.
 */
package com.fenvotor.android.controller.activity.add_camera_scan;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterItem_MDConfig;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterItem_TimezoneConfig;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItemPostUpgrade;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItemSettingsTask;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.AddCameraFromScan;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.info.CameraInfoCapabilities;
import com.fenvotor.android.utilities.CCUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import static com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.*;
import static com.fenvotor.android.controller.activity.add_camera_scan.UpgradeCenterItemPostUpgrade_AddCamera_State.*;

/**
 * Listens both to the settings tasks it starts and to the add-camera task, so every step's result
 * comes back to this object.
 */
public class UpgradeCenterItemPostUpgrade_AddCamera extends UpgradeCenterItemPostUpgrade implements UpgradeCenterItemSettingsTask.UpgradeCenterItemSettingsTaskListener, AddCameraFromScan.AddCameraFromScanListener {
    /**
     * Starts at NONE, where text returns null and busy is false.
     */
    public UpgradeCenterItemPostUpgrade_AddCamera_State state;
    /**
     * At most one task is kept: startTask and addCamera cancel the previous one before replacing
     * it.
     */
    public CCDataTask task;
    /**
     * Filled by onCapabilitySuccess and read by mdConfig, so it must be set before the
     * motion-detection step runs.
     */
    public CameraInfoCapabilities caps;

    public UpgradeCenterItemPostUpgrade_AddCamera(UpgradeCenterItem item) {
        super(item);

        this.state = UpgradeCenterItemPostUpgrade_AddCamera_State_NONE;
        this.task = null;
        this.caps = null;
    }

    // Private interface.

    private void addCamera() {
        // State is set before the task is created so the following onUpdate reports adding and
        // busy stays true.
        this.state = UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA;

        if(this.task != null) {
            this.task.cancel(true);

            this.task = null;
        }

        // Takes this as listener, so its result arrives in onComplete rather than onSuccess.
        this.task = new AddCameraFromScan(this.itemRef.get(), this);

        this.listener.onUpdate(this, this.itemRef.get());
    }

    private UpgradeCenterItem_MDConfig mdConfig() {
        UpgradeCenterItem_MDConfig config = new UpgradeCenterItem_MDConfig();

        // Both corner values use the last pixel index, e.g. a 1920x1080 resolution gives widths of
        // 1919 and heights of 1079.
        config.width_1 = this.caps.resolutionWidth - 1;
        config.width_2 = this.caps.resolutionWidth - 1;
        config.height_1 = this.caps.resolutionHeight - 1;
        config.height_2 = this.caps.resolutionHeight - 1;

        return config;
    }

    /**
     * Passing the None type only cancels the current task and notifies; onFailure relies on this
     * to stop work.
     */
    private void startTask(UpgradeCenterItemSettingsTask_Type type, Object value) {
        if(this.task != null) {
            this.task.cancel(true);

            this.task = null;
        }

        if(type != UpgradeCenterOperation_Task_Item_Get_None) {
            this.task = new UpgradeCenterItemSettingsTask(this.itemRef.get(), type, value, this);
        }

        // Notifies even when no task starts, so the UI picks up a new step or failure state.
        this.listener.onUpdate(this, this.itemRef.get());
    }

    /**
     * Returns null when no line of data matches the user's timezone, which onSuccess treats as a
     * failure.
     */
    private UpgradeCenterItem_TimezoneConfig timezoneConfig(String data) {
        UpgradeCenterItem_TimezoneConfig config = null;

        String timezone = Model.getInstance().getUserModel().getTimezoneForValue(Model.getInstance().getUserModel().getUser().getTimezone()).getValueForManufacturer("HANWHATECHWIN");

        // Only check if we know the timezone.

        if(timezone != null) {
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new StringReader(data));

                String line = null;
                while((line = reader.readLine()) != null) {
                    // Lines are expected as a value, a colon, then a title; a line without a colon
                    // is skipped.
                    String[] components = line.split(":");
                    if(components.length < 2) {
                        continue;
                    }

                    String value = components[0].trim();
                    // The title is cut from the whole line rather than taken from components[1] so
                    // colons inside it survive, e.g. "12: (GMT+01:00) Rome" gives value "12" and
                    // title "(GMT+01:00) Rome".
                    String title = line.substring(value.length() + 1).trim();

                    if(title.equals(timezone) == true) {
                        String regex = "\\[*.*\\]";

                        // Daylight saving is enabled when the helper finds a match in the title;
                        // any match needs a closing square bracket.
                        boolean savings = (CCUtils.INSTANCE.matchStringWithRegex(title, regex) != null);

                        config = new UpgradeCenterItem_TimezoneConfig();
                        config.value = value;
                        config.enableDaylightSavings = savings;

                        // Stops at the first matching line.
                        break;
                    }
                }
            } catch (IOException e) {
                // Read errors are only logged; config stays null unless a match was found before
                // the error.
                CCAndroidLog.DEBUG_LOG(e.getMessage());
            } finally {
                if(reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        CCAndroidLog.DEBUG_LOG(e.getMessage());
                    }
                }
            }
        }

        return config;
    }

    // Public interface.

    @Override
    public boolean busy() {
        // Busy while a step is running; NONE, SUCCESS and all failure states are idle.
        return (this.state == UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA || this.state == UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA ? true : false);
    }

    @Override
    public void buttonPressed() {
        // Only the unknown failure offers a retry; in-use and limit failures show no button,
        // matching buttonText.
        if(this.state == UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN) {
            // Retry.
            UpgradeCenterManager.getInstance().refresh(this.itemRef.get());
        }
    }

    @Override
    public String buttonText() {
        return (this.state == UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN ? Model.getInstance().getContext().getString(R.string.fa_refresh) : null);
    }

    // UpgradeCenterItemSettingsTaskListener

    @Override
    public void onCapabilitySuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, String data) {
        // Store capabilities.

        this.caps = item.extractCapabilitiesFromData(data);

        // Make sure we know what our timezone is.

        boolean knownTimezone = (Model.getInstance().getUserModel().getTimezoneForValue(Model.getInstance().getUserModel().getUser().getTimezone()) != null ? true : false);

        // With a known timezone the camera's timezone list is fetched; otherwise onSuccess is
        // called as if setting it had succeeded, which moves straight to the motion-detection or
        // add step.
        if(knownTimezone == true) {
            this.startTask(UpgradeCenterOperation_Task_Item_Get_Timezone_Settings, null);
        } else {
            // Assume timezone is good.

            this.onSuccess(task, item, UpgradeCenterOperation_Task_Item_Set_Timezone_Settings, null, null);
        }
    }

    @Override
    public void onComplete(UpgradeCenterItem item, boolean done, ResponseCode error) {
        // Callbacks for a different item are ignored.
        if(this.itemRef.get() == item) {
            // Drops the finished add task so a retry starts with no task held.
            if(this.task != null) {
                this.task.cancel(true);

                this.task = null;
            }

            // Determine state.

            if(done == true) {
                this.state = UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS;
            } else {
                // Only in-use and limit-reached get their own states and messages; every other
                // error, null included, becomes the unknown failure.
                if(error == ResponseCode.CAMERA_IN_USE) {
                    this.state = UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_IN_USE;
                } else if(error == ResponseCode.LIMIT_REACHED) {
                    this.state = UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_LIMIT_REACHED;
                } else {
                    // Unknown failure.

                    this.state = UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN;
                }
            }

            this.listener.onUpdate(this, item);
        }
    }

    @Override
    public void onFailure(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItemSettingsTask_Type type, ResponseCode error) {
        // State changes only for this item, yet the running task is cancelled either way.
        if(item == this.itemRef.get()) {
            this.state = UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN;
        }

        // Stop any running task.

        this.startTask(UpgradeCenterOperation_Task_Item_Get_None, null);
    }

    /**
     * Entry point of the chain; capabilities come first because mdConfig needs the resolution.
     */
    @Override
    public void onStart() {
        // Configuring camera.

        this.state = UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA;

        // Start to fetch camera capabilities.

        this.startTask(UpgradeCenterOperation_Task_Item_Get_Capabilities, null);
    }

    @Override
    public void onSuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItemSettingsTask_Type type, Object value, String data) {
        // Each case starts the next step; other types, such as the capability fetch handled in
        // onCapabilitySuccess, do nothing here.
        switch(type) {
            case UpgradeCenterOperation_Task_Item_Get_Timezone_Settings:
                // Move onto next step.

                UpgradeCenterItem_TimezoneConfig tz = this.timezoneConfig(data);
                if(tz != null) {
                    this.startTask(UpgradeCenterOperation_Task_Item_Set_Timezone_Settings, tz);
                } else {
                    // No matching timezone in the camera's list is reported as a generic failure,
                    // ending the chain.
                    this.onFailure(task, item, type, ResponseCode.FAILURE);
                }
                break;

            // Also reached directly from onCapabilitySuccess when the user's timezone is unknown,
            // with null value and data.
            case UpgradeCenterOperation_Task_Item_Set_Timezone_Settings:
                // Move onto next step.

                if(this.itemRef.get().supportsMD() == true) {
                    // Configure MD config.

                    UpgradeCenterItem_MDConfig config = this.mdConfig();

                    this.startTask(UpgradeCenterOperation_Task_Item_Set_MD_Settings, config);
                } else {
                    // Add camera.

                    this.addCamera();
                }
                break;

            case UpgradeCenterOperation_Task_Item_Set_MD_Settings:
                // Move onto next step.

                this.addCamera();
                break;

            default:
                break;
        }
    }

    @Override
    public String text() {
        String text = null;

        // States not listed, such as NONE, yield null.
        switch(this.state) {
            case UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA:
                text = Model.getInstance().getContext().getString(R.string.UpgradeCenterOperation_Task_Adding_Camera);
                break;

            case UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA:
                // Describes the current settings step from the running task's type, so in this
                // state task is expected to hold a settings task.
                text = this.itemRef.get().settingsDescription(Model.getInstance().getContext(), ((UpgradeCenterItemSettingsTask)this.task).type);
                break;

            case UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_IN_USE:
                text = Model.getInstance().getContext().getString(R.string.UpgradeCenterOperation_Task_Adding_Camera_Failure_Camera_In_Use);
                break;

            case UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_LIMIT_REACHED:
                text = Model.getInstance().getContext().getString(R.string.UpgradeCenterOperation_Task_Adding_Camera_Failure_Camera_Limit_Reached);
                break;

            case UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN:
                text = Model.getInstance().getContext().getString(R.string.UpgradeCenterOperation_Task_Adding_Camera_Failure_Unknown);
                break;

            case UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS:
                text = Model.getInstance().getContext().getString(R.string.UpgradeCenterOperation_Task_Adding_Camera_Success);
                break;

            default:
                break;
        }

        return text;
    }
}
