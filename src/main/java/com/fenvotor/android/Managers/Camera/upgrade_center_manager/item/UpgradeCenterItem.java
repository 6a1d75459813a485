/*
 * Wraps one camera found by the upgrade scanner and derives everything the upgrade screens and the
 * upgrade manager ask of it from one shared object, scannerResult, whose state field and keyed
 * property map hold the camera's progress and details. A static factory picks the concrete
 * subclass from the camera-type property, and a supported-type list decides which types are
 * offered at all. Read-only queries turn the current state into a page (upgradable, up to date,
 * error), an add sub-state, a failure state and localized status text, while getters and setters
 * read and write the property map by the UC_SCANNER_PROP_ keys. Camera-specific parsing and
 * protocol choices are left to abstract methods, and an optional post-upgrade helper, built only
 * for bulk-add scans, takes over once an upgrade is done.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.item;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.scanner.UpgradeCenterScanner;
import com.fenvotor.android.Managers.Image.CCImageDownloadManager;
import com.fenvotor.android.controller.activity.add_camera_scan.UpgradeCenterItemPostUpgrade_AddCamera;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.info.CameraInfoCapabilities;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.utilities.CCLog;
import com.fenvotor.android.utilities.CCUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public abstract class UpgradeCenterItem {
    /**
     * Keys into the scanner result's property map; every getter and setter below goes through one
     * of these, so a key's value must match whatever the scanner stored under it or the getter
     * returns null.
     */
    public static String UC_SCANNER_PROP_CAMERA_NAME = "CAMERA_NAME";
    public static String UC_SCANNER_PROP_ID = "ID";
    public static String UC_SCANNER_PROP_CAMERA_TOKEN = "CAMERA_TOKEN";
    public static String UC_SCANNER_PROP_USER_NAME = "USER_NAME";
    public static String UC_SCANNER_PROP_MANUFACTURER = "MANUFACTURER";
    public static String UC_SCANNER_PROP_CAMERA_TYPE = "CAMERA_TYPE";
    public static String UC_SCANNER_PROP_CAMERA_SNAPSHOT_URL = "CAMERA_SNAPSHOT_URL";
    public static String UC_SCANNER_PROP_MODEL = "MODEL";
    /**
     * Kept in the same property map as the scanner keys: setSDKStarted writes "true" or "false"
     * here and isSDKStarted reads it back.
     */
    public static String UPGRADE_CENTER_SDK_STARTED = "SDK_STARTED";
    public static String UPGRADE_CENTER_SDK_COOKIE = "COOKIE";

    /**
     * The keys from here on are also read by cameraInfoTitle and cameraInfoText, which show the IP
     * address, port, MAC, model, firmware and SDK entries as paired label and value lines.
     */
    public static String UC_SCANNER_PROP_IP_ADDRESS = "ADDRESS";
    public static String UC_SCANNER_PROP_PORT = "PORT";
    public static String UC_SCANNER_PROP_PASSWORD = "PASSWORD";
    public static String UC_SCANNER_PROP_SERIAL_NUMBER = "SERIAL_NUMBER";
    public static String UC_SCANNER_PROP_CAMERA_LABELS = "CAMERA_LABELS";
    public static String UC_SCANNER_PROP_CAMERA_QUALITY = "CAMERA_QUALITY";
    public static String UC_SCANNER_PROP_MAC = "MAC";
    public static String UC_SCANNER_PROP_FIRMWARE_CAMERA_VERSION = "FIRMWARE";
    public static String UC_SCANNER_PROP_FIRMWARE_XML_VERSION = "FIRMWARE_XML_VERSION";
    public static String UC_SCANNER_PROP_FIRMWARE_FILE_PATH = "FIRMWARE_FILE_PATH";
    public static String UC_SCANNER_PROP_FIRMWARE_FILE_NAME = "FIRMWARE_FILE_NAME";
    public static String UC_SCANNER_PROP_FIRMWARE_FILE_URL = "FIRMWARE_FILE_URL";
    public static String UC_SCANNER_PROP_SDK_CAMERA_VERSION = "SDK";
    public static String UC_SCANNER_PROP_SDK_XML_VERSION = "SDK_XML_VERSION";
    public static String UC_SCANNER_PROP_SDK_FILE_PATH = "SDK_FILE_PATH";
    public static String UC_SCANNER_PROP_SDK_FILE_NAME = "SDK_FILE_NAME";
    public static String UC_SCANNER_PROP_SDK_FILE_URL = "SDK_FILE_URL";
    public static String UC_SCANNER_PROP_DEFAULT_PASSWORD = "DEFAULT_PASSWORD";
    public static String UC_SCANNER_PROP_DEFAULT_USER_NAME = "DEFAULT_USER_NAME";
    public static String UC_SCANNER_PROP_SUPPORTS_MD = "SUPPORTS_MD";
    /**
     * The value stored under this key is compared with the bulk-add marker below; it is the only
     * value the constructor acts on.
     */
    public static String UC_SCANNER_PROP_POST_UPGRADE_TYPE = "UC_SCANNER_PROP_POST_UPGRADE_TYPE";
    public static String UC_SCANNER_PROP_POST_UPGRADE_TYPE_BULK_ADD = "UC_SCANNER_PROP_POST_UPGRADE_TYPE_BULK_ADD";
    /**
     * Holds a Boolean, set to TRUE by setPassword, so addSubState can tell an incorrect password
     * the user has already retried from one never retried.
     */
    public static String UC_SCANNER_PROP_ATTEMPTED_PASSWORD = "ATTEMPTED_PASSWORD";

    /**
     * SDK version value meaning nothing is installed: hasSdk treats it like a missing version, and
     * cameraInfoText shows a localized not-installed string in its place.
     */
    public static String NO_SDK = "0";
    /**
     * Stays null unless the constructor sees a bulk-add scan; postUpgradeBusy, postUpgradeText,
     * postUpgradeButtonText and postUpgradeButtonPressed all dereference it, so they may only be
     * called when it was set.
     */
    public UpgradeCenterItemPostUpgrade postUpgrade = null;
    public Date waitStartDate = null;

    /**
     * The single shared source of truth for this item: its state field drives every page,
     * sub-state and description query, and its property map backs every getter and setter.
     */
    public UpgradeCenterScanner.UpgradeCenterScannerResult scannerResult;

    /**
     * Stores the scan result and, only for a scan (isScan true) whose post-upgrade type property
     * equals the bulk-add marker, attaches a post-upgrade helper built around this item; every
     * other case, including a missing type, leaves postUpgrade null.
     */
    public UpgradeCenterItem(UpgradeCenterScanner.UpgradeCenterScannerResult result, boolean isScan) {
        this.scannerResult = result;

        if (isScan) {
            String type = (String)result.scannerPropertyValueForKey(UC_SCANNER_PROP_POST_UPGRADE_TYPE, false);

            if (type != null) {
                if ( type.equals(UC_SCANNER_PROP_POST_UPGRADE_TYPE_BULK_ADD)) {
                    postUpgrade = new UpgradeCenterItemPostUpgrade_AddCamera(this);
                }
            }
        }
    }

    /**
     * Returned by addSubState, which picks exactly one of these in a fixed priority order; ERROR
     * is the fallback when no other test matches.
     */
    public enum UpgradeAddSubState {
        UpgradeAddSubState_NONE,
        UpgradeAddSubState_DEFAULT_PASSWORD,
        UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED,
        UpgradeAddSubState_INCORRECT_PASSWORD_TRIED,
        UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE,
        UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE,
        UpgradeAddSubState_ADDABLE,
        UpgradeAddSubState_UPGRADING,
        UpgradeAddSubState_POST_UPGRADE,
        UpgradeAddSubState_ERROR
    }

    /**
     * Selects firmware or SDK in requiresDownload and in the abstract hooks; NONE makes
     * requiresDownload return false.
     */
    public enum UpgradeCenterOperation_Task_Type {
        NONE,
        FIRMWARE,
        SDK
    }

    /**
     * Each value except the None entry maps to a localized string in settingsDescription; the None
     * entry yields null there.
     */
    public enum UpgradeCenterItemSettingsTask_Type {
        UpgradeCenterOperation_Task_Item_Get_None,
        UpgradeCenterOperation_Task_Item_Get_Capabilities,
        UpgradeCenterOperation_Task_Item_Get_Flip_Settings,
        UpgradeCenterOperation_Task_Item_Get_WDR_Settings,
        UpgradeCenterOperation_Task_Item_Set_Mirror_Settings,
        UpgradeCenterOperation_Task_Item_Set_Flip_Settings,
        UpgradeCenterOperation_Task_Item_Set_WDR_Settings,
        UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings,
        UpgradeCenterOperation_Task_Item_Set_Password_Settings,
        UpgradeCenterOperation_Task_Item_Get_Timezone_Settings,
        UpgradeCenterOperation_Task_Item_Set_Timezone_Settings,
        UpgradeCenterOperation_Task_Item_Set_MD_Settings
    }

    /**
     * The value held in scannerResult.state; isPageSupported, getFailedState, stringDescription
     * and isProgressState each switch or compare on it, so a new value must be added to all four
     * or it falls into their defaults (NONE page, NOT_DETERMINED failure, null text, not a
     * progress state).
     */
    public enum UpgradeCenterItemState {
    // init state for object
    UpgradeCenterItemState_NOT_DETERMINED,

    /**
     * Steps run before any upgrade; a failure here maps to the pre-request failure state.
     */
    UpgradeCenterItemState_OBTAIN_XML_DATA,
    UpgradeCenterItemState_OBTAIN_IP_ADDRESS,

    /**
     * The firmware steps follow in the order listed; every step from REQUIRES_UPGRADE to VERIFY
     * counts as upgradable and maps to the firmware failure state.
     */
    UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK,

    UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE,
    UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD,
    UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD,
    UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL,
    UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL,
    UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS,
    UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY,

    /**
     * SDK steps, stopping the old SDK and starting the new one around the upload; all of them
     * except SDK_CHECK count as upgradable.
     */
    UpgradeCenterItemState_UPLOAD_SDK_CHECK,
    UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE,
    UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD,
    UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD,
    UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD,
    UpgradeCenterItemState_UPLOAD_SDK_UPLOAD,
    UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP,
    UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK,
    UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW,
    UpgradeCenterItemState_UPLOAD_SDK_INSTALL,
    UpgradeCenterItemState_UPLOAD_SDK_VERIFY,

    /**
     * Terminal success states: UP_TO_DATE selects the up-to-date page, while POST_UPGRADE_PROCESS
     * belongs to no page and has no status text.
     */
    UpgradeCenterItemState_UPGRADE_UP_TO_DATE,
    UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS,

    /**
     * Failure states, each of which selects the error page; getFailedState produces them from the
     * step that was running.
     */
    UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST,
    UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT,
    UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT,
    UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE,
    UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE,
    UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK
    }

    /**
     * New items start selected.
     */
    public boolean isSelected = true;

    /**
     * Written only through setUpgrading so that transitions run the begin and end hooks;
     * isUpgrading and isUpgradable read it.
     */
    public boolean upgrading = false;
    /**
     * Progress in the range 0..100 set by updatePercent and shown in the download, upload and
     * install status strings.
     */
    public int percent;

    /**
     * Groups items onto the screen tabs; pageType picks the value for an item, and getTitle gives
     * the tab header.
     */
    public enum UpgradeCenterPageType {
        UpgradeCenterPageType_NONE,
        UpgradeCenterPageType_UPGRADABLE,
        UpgradeCenterPageType_UP_TO_DATE,
        UpgradeCenterPageType_ERROR;

        /**
         * Looks up a localized header through the app model's context; NONE has no case and
         * returns the empty string.
         */
        public String getTitle(){
            String resultString = "";
            switch (this) {
                case UpgradeCenterPageType_UPGRADABLE:
                    resultString = Model.getInstance().getContext().getString(R.string.APP_UPGRADE_CENTER_HEADER_ICON_UPGRADABLE);
                    break;

                case UpgradeCenterPageType_UP_TO_DATE:
                    resultString = Model.getInstance().getContext().getString(R.string.APP_UPGRADE_CENTER_HEADER_ICON_UP_TO_DATE);
                    break;
                case UpgradeCenterPageType_ERROR:
                    resultString = Model.getInstance().getContext().getString(R.string.APP_UPGRADE_CENTER_HEADER_ICON_ERROR);
                    break;
            }

            return resultString;
        }
    }

    /**
     * Chooses the concrete subclass from the camera-type property; only the value "CAMC_SDK"
     * yields an item, so a missing or any other type returns null and callers must check for it.
     */
    public static UpgradeCenterItem createFromScannerResult(UpgradeCenterScanner.UpgradeCenterScannerResult result, boolean isScan){
        UpgradeCenterItem item = null;

        String cameraTypeValue = (String)result.scannerPropertyValueForKey(UC_SCANNER_PROP_CAMERA_TYPE);
        if (cameraTypeValue != null) {
            if (cameraTypeValue.equals("CAMC_SDK")) {
                item = new UpgradeCenterItem_Hanwha(result, isScan);
            }
        }

        return item;
    }

    /**
     * Builds the camera types the upgrade center may offer for the current user, returning an
     * empty list as soon as the model, user, control model or its type list is missing.
     */
    public static ArrayList<String> supportedCameraTypeList() {
        ArrayList<String> supportedCameraTypes = new ArrayList<>();

        Model appModel = Model.getInstance();

        if (appModel == null) return supportedCameraTypes;

        User currentUser  = appModel.getUserModel().getUser();
        if (currentUser == null) return supportedCameraTypes;

        ModifyCameraControlModel cameraControlModel = appModel.getAddCameraControlModel();
        if (cameraControlModel == null) return supportedCameraTypes;

        List<CameraType> supportedTypes = cameraControlModel.getCameraTypeList();
        if (supportedTypes == null) return supportedCameraTypes;

        // Adds "CAMC_SDK" once per matching entry in the type list, and only when the user meets
        // both the "camc_supported" and "bulk_add_supported" capabilities with value "1"; failing
        // either leaves that entry out.
        for (CameraType type : supportedTypes) {
            if (type.getName().equals("HANWHATECHWIN")) {
                if ((currentUser.isCapabilityMet("camc_supported", "1") &&
                        (currentUser.isCapabilityMet("bulk_add_supported", "1")))) {
                    supportedCameraTypes.add("CAMC_SDK");
                }
            }
        }

        return supportedCameraTypes;
    }

    /**
     * Answers whether the current state belongs on the given page; the three state sets are
     * disjoint, so an item fits at most one page, and NONE always gives false.
     */
    public boolean isPageSupported(UpgradeCenterPageType pageType) {
        boolean result = false;

        switch (pageType) {
            case UpgradeCenterPageType_UPGRADABLE:
                // UPLOAD_FIRMWARE_CHECK and UPLOAD_SDK_CHECK are deliberately absent, so an item
                // still being checked is not yet upgradable.
                result = (scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL
                        || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_VERIFY);
                break;

            case UpgradeCenterPageType_UP_TO_DATE:
                result = (scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE);
                break;

            case UpgradeCenterPageType_ERROR:
                result = (scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK);
                break;

            case UpgradeCenterPageType_NONE:
                break;
        }

        return result;
    }

    /**
     * Tries the pages in the order upgradable, up to date, error and returns NONE for any state in
     * none of them, e.g. NOT_DETERMINED, OBTAIN_XML_DATA, the two CHECK states or
     * POST_UPGRADE_PROCESS.
     */
    public UpgradeCenterPageType pageType() {
        UpgradeCenterPageType type = UpgradeCenterPageType.UpgradeCenterPageType_NONE;

        if (isPageSupported(UpgradeCenterPageType.UpgradeCenterPageType_UPGRADABLE)) {
            type = UpgradeCenterPageType.UpgradeCenterPageType_UPGRADABLE;
        }
        else if (isPageSupported(UpgradeCenterPageType.UpgradeCenterPageType_UP_TO_DATE)) {
            type = UpgradeCenterPageType.UpgradeCenterPageType_UP_TO_DATE;
        }
        else if (isPageSupported(UpgradeCenterPageType.UpgradeCenterPageType_ERROR)) {
            type = UpgradeCenterPageType.UpgradeCenterPageType_ERROR;
        }

        return type;
    }

    /**
     * An item already upgrading is excluded even though its state is still in the upgradable set,
     * so it cannot be queued twice.
     */
    public boolean isUpgradable() {
        return isPageSupported(UpgradeCenterPageType.UpgradeCenterPageType_UPGRADABLE) && !isUpgrading();
    }

    public boolean isAddable() {
        return addSubState() == UpgradeAddSubState.UpgradeAddSubState_ADDABLE;
    }

    /**
     * Tests run in priority order and the first hit wins: default password, then incorrect
     * password (split by whether a retry was made), then firmware needed, SDK needed, up to date,
     * upgrading flag, post-upgrade. For example, a camera whose password still equals the default
     * and whose state is FIRMWARE_REQUIRES_UPGRADE reports DEFAULT_PASSWORD, not the firmware
     * sub-state. A state such as OBTAIN_XML_DATA matches none and yields ERROR.
     */
    public UpgradeAddSubState addSubState() {
        UpgradeAddSubState subState = UpgradeAddSubState.UpgradeAddSubState_ERROR;

        if (hasDefaultPassword()) {
            subState = UpgradeAddSubState.UpgradeAddSubState_DEFAULT_PASSWORD;
        }
        else {
            if (hasIncorrectPassword()) {
                if (hasTriedPassword()) {
                    subState = UpgradeAddSubState.UpgradeAddSubState_INCORRECT_PASSWORD_TRIED;
                }
                else {
                    subState = UpgradeAddSubState.UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED;
                }
            }
            else if (requiresFirmwareUpdate()) {
                subState = UpgradeAddSubState.UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE;
            }
            else if (requiresSDKUpdate()) {
                subState = UpgradeAddSubState.UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE;
            }
            else if (isUpToDate()) {
                subState = UpgradeAddSubState.UpgradeAddSubState_ADDABLE;
            }
            else if (isUpgrading()) {
                subState = UpgradeAddSubState.UpgradeAddSubState_UPGRADING;
            }
            else if (isPostUpgrade()) {
                subState = UpgradeAddSubState.UpgradeAddSubState_POST_UPGRADE;
            }
        }

        return subState;
    }

    /**
     * The post-upgrade helper is asked only when the state is POST_UPGRADE_PROCESS, because the
     * short-circuit keeps postUpgradeBusy from being reached otherwise.
     */
    public boolean isBusy() {
        return (isUpgrading() || (isPostUpgrade() && postUpgradeBusy()));
    }

    public boolean requiresAccessAuthorization(UpgradeCenterItemState state) {
        boolean requires = true;

        return requires;
    }

    /**
     * A file is fetched when the manager's debug switch asks for it or when the local file at the
     * stored path is not there yet; NONE falls through and needs no download.
     */
    public boolean requiresDownload(UpgradeCenterOperation_Task_Type type) {
        boolean requires = false;

        switch (type) {
            case FIRMWARE:
                requires = UpgradeCenterManager.getInstance().DEBUG_DOWNLOAD(type) || !firmwareFileForUpgradeItem().exists();
                break;

            case SDK:
                requires = UpgradeCenterManager.getInstance().DEBUG_DOWNLOAD(type) || !sdkFileForUpgradeItem().exists();
                break;
        }

        return requires;
    }

    public String obtainCommandForSettingType(UpgradeCenterItemSettingsTask_Type type, Object value) {
        String command = null;

        return command;

    }

    public String obtainHTTPMethodForSettingType(UpgradeCenterItemSettingsTask_Type type) {
        String method = "GET";

        return method;
    }

    /**
     * Maps each settings task to its localized label through the given context; the None task has
     * no case and returns null.
     */
    public String settingsDescription(Context context, UpgradeCenterItemSettingsTask_Type type) {
        String description = null;

        switch (type) {
            case UpgradeCenterOperation_Task_Item_Get_Capabilities:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Get_Capabilities_String);
                break;

            case UpgradeCenterOperation_Task_Item_Get_Flip_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Get_Flip_Settings_String);
                break;

            case UpgradeCenterOperation_Task_Item_Get_WDR_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Get_WDR_Settings_String);
                break;

            case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings_String);
                break;

            case UpgradeCenterOperation_Task_Item_Set_Flip_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Set_Flip_Settings_String);
                break;

            case UpgradeCenterOperation_Task_Item_Set_WDR_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Set_WDR_Settings_String);
                break;

            case UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings_String);
                break;

            case UpgradeCenterOperation_Task_Item_Set_Password_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Set_Password_Settings_String);
                break;

            case UpgradeCenterOperation_Task_Item_Get_Timezone_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Get_Timezone_Settings_String);
                break;

            case UpgradeCenterOperation_Task_Item_Set_Timezone_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Set_Timezone_Settings_String);
                break;

            case UpgradeCenterOperation_Task_Item_Set_MD_Settings:
                description = context.getResources().getString(R.string.UpgradeCenterOperation_Task_Item_Set_MD_Settings_String);
                break;
        }

        return description;
    }

    /**
     * Camera-specific behaviour that each concrete subclass must supply; the shared state logic in
     * this class calls none of them directly.
     */
    public abstract Object extractCapabilitiesValueForType(UpgradeCenterItemSettingsTask_Type type, String data);
    public abstract CameraInfoCapabilities extractCapabilitiesFromData(String data);
    public abstract void onConfigureRequestForTask(HttpRequestBase requestBase, UpgradeCenterItemState state);
    public abstract boolean shouldCheckTypeOnScan(UpgradeCenterOperation_Task_Type type);
    public abstract boolean startCheckRequired(UpgradeCenterOperation_Task_Type type);
    public abstract boolean needsStartForType(UpgradeCenterOperation_Task_Type type);
    public abstract boolean needsPreStartSetupForType(UpgradeCenterOperation_Task_Type type);
    public abstract boolean needsRebootForType(UpgradeCenterOperation_Task_Type type);
    public abstract boolean needsToWaitForReboot(UpgradeCenterOperation_Task_Type type);

    /**
     * Upload hooks that decide how a file is sent and whether the running SDK must be stopped and
     * restarted around it.
     */
    public abstract boolean isUploadMultipart();
    public abstract boolean needsToStopSDKForUpload();
    public abstract boolean needsToStartSDKForUpload();
    public abstract boolean isUploadStreamed();

    public abstract boolean installCheckRequired(UpgradeCenterOperation_Task_Type type);
    public abstract boolean onInstallSuccess(String data, UpgradeCenterOperation_Task_Type type);
    public abstract boolean onFirmwareRebootWaitSuccess(String data, UpgradeCenterOperation_Task_Type type);

    public abstract ResponseCode onUploadComplete(UpgradeCenterOperation_Task_Type type, Response response, String message);
    /**
     * Default ignores incoming chunks; a subclass overrides it only if its upload returns data
     * worth reading.
     */
    public void onUploadDataRecieved(UpgradeCenterOperation_Task_Type type, List<String> chunks) {

    }

    /**
     * Hooks that read raw camera replies: whether the SDK started or stopped, and the serial
     * number, firmware and SDK versions in the reply text.
     */
    public abstract boolean parseByteStreamForType(UpgradeCenterOperation_Task_Type type);
    public abstract boolean sdkStarted(String data);

    public abstract boolean sdkStartSuccess(String data);
    public abstract boolean sdkStopSuccess(String data);

    public abstract boolean hasSettings();

    public abstract String serialNumber(String data);
    public abstract String firmwareVersion(String data);
    public abstract String sdkVersion(String data);

    /**
     * Default asks for no wait before a state's request; a subclass can return a delay per state.
     */
    public int delayForStateInSeconds(UpgradeCenterItemState state) {
        return 0;
    }

    /**
     * Snapshots need an image URL and a state where the camera is reachable with a known password:
     * default password, needs firmware or SDK, up to date or post-upgrade. Error and in-progress
     * states give false.
     */
    public boolean canDoSnapshots() {
        boolean canDoSnapshots = false;

        if (imageURL() != null) {
            canDoSnapshots = (hasDefaultPassword() || requiresFirmwareUpdate() || requiresSDKUpdate() || isUpToDate() || isPostUpgrade());
        }

        return canDoSnapshots;
    }

    /**
     * Mutable holder so the anonymous image callback can hand its bitmap back to the enclosing
     * method.
     */
    public class cachedImageForQualityResult {
        public Bitmap image;
    }

    /**
     * Asks the image download manager for the in-memory entry under this item's cache key and
     * delivers any hit to the given target.
     */
    private void cachedImageForQuality (CameraSnapshotManager.SnapShotQuality quality, Target imageTarget) {
        // create a unique key
        String key = cachedImageKeyForQuality(quality);

        // look for an in-memory image that matches this key
        CCImageDownloadManager.getInstance().cachedImage(key, 0, 0, imageTarget);
    }

    /**
     * Returns the bitmap only if the lookup calls onBitmapLoaded before it returns; when the
     * callback runs later or fails, the method returns null, so callers must handle null.
     */
    public Bitmap cachedImageForQuality(CameraSnapshotManager.SnapShotQuality quality) {
        final cachedImageForQualityResult result = new cachedImageForQualityResult();

        cachedImageForQuality(quality, new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                result.image = bitmap;
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        });

        return result.image;
    }

    /**
     * The same key is built for lookup, store and remove, so all three hit one cache entry; it
     * combines the upgrade id, the quality string and the image URL.
     */
    public String cachedImageKeyForQuality(CameraSnapshotManager.SnapShotQuality quality) {
        return CameraSnapshotManager.getInstance().urlStringForSnapshotId(upgradeId(), snapshotQualityString(quality), imageURL());
    }

    public void removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality quality) {
        // create a unique key
        String key = cachedImageKeyForQuality(quality);
        CCImageDownloadManager.getInstance().invalidate(key);
    }

    public void storeImageToMemory(CameraSnapshotManager.SnapShotQuality quality, Bitmap bitmap) {
        // create a unique key
        String key = cachedImageKeyForQuality(quality);
        CCImageDownloadManager.getInstance().storeImageToMemory(bitmap, key);
    }

    /**
     * THUMBNAIL and MAX_RESOLUTION both map to the camera's stored quality property, so both
     * produce the same cache key; any other quality leaves the value null.
     */
    public String snapshotQualityString(CameraSnapshotManager.SnapShotQuality quality) {
        String value = null;

        switch (quality) {
            case THUMBNAIL:
            case MAX_RESOLUTION: {
                value = currentQuality();
            }
            break;
        }

        return value;
    }

    // for failures, this returns the state that we failed in - more or less
    public UpgradeCenterItemState getFailedState(ResponseCode errorCode) {
        // Only steps of a running upgrade map to a failure; NOT_DETERMINED, UP_TO_DATE,
        // POST_UPGRADE_PROCESS and the failure states other than START_SDK return NOT_DETERMINED.
        UpgradeCenterItemState failedState = UpgradeCenterItemState.UpgradeCenterItemState_NOT_DETERMINED;

        switch (scannerResult.state) {
            case UpgradeCenterItemState_OBTAIN_XML_DATA:
            case UpgradeCenterItemState_OBTAIN_IP_ADDRESS:
                failedState = UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST;
                break;

            case UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK: {
                // The firmware check is where the camera first takes the credentials: AUTH_FAILURE
                // means a wrong password, and any other code, including null, is reported as a
                // timed-out connection.
                if (errorCode == ResponseCode.AUTH_FAILURE) {
                    failedState = UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT;
                }
                else {
                    failedState = UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT;
                }
            }
            break;

            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE:
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD:
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD:
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL:
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL:
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS:
            case UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY:
                failedState = UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE;
                break;

            case UpgradeCenterItemState_UPLOAD_SDK_CHECK:
            case UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE:
            case UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW:
            case UpgradeCenterItemState_UPLOAD_SDK_INSTALL:
            case UpgradeCenterItemState_UPLOAD_SDK_VERIFY:
            // A failed SDK start is folded into the general SDK failure.
            case UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK:
            {
                failedState = UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE;
            }
            break;
        }

        return failedState;
    }

    /**
     * Builds the status line for the current state; POST_UPGRADE_PROCESS and any unlisted state
     * return null, so callers must handle null.
     */
    public String stringDescription(Context context) {
        String description = null;

        switch (scannerResult.state) {
            case UpgradeCenterItemState_NOT_DETERMINED:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_NotDetermined);
                break;

            case UpgradeCenterItemState_OBTAIN_XML_DATA:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_ObtainXMLData);
                break;

            case UpgradeCenterItemState_OBTAIN_IP_ADDRESS:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_ObtainIPAddress);
                break;

            case UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_FirmwareCheck);
                break;

            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_FirmwareRequiresUpgrade);
                break;

            case UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD:
                // Download, upload and install steps format the percent into their string; these
                // are exactly the states isProgressState reports, so keep the two in step.
                description = String.format(context.getResources().getString(R.string.UpgradeCenter_Item_State_FirmwareDownload), percent);
                break;

            case UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD:
                description = String.format(context.getResources().getString(R.string.UpgradeCenter_Item_State_FirmwareUpload), percent);
                break;


            case UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL:
                description = String.format(context.getResources().getString(R.string.UpgradeCenter_Item_State_FirmwareInstall), percent);
                break;


            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_FirmwareRebootToInstall);
                break;

            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_FirmwareRebootToInstall_Connection_Test);
                break;

            case UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_FirmwareVerify);
                break;

            case UpgradeCenterItemState_UPLOAD_SDK_CHECK:
                // SDK strings take the SDK title as their first argument, and download or upload
                // strings take the percent as their second.
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_SDKCheck, titleForSDK());
                break;

            case UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_SDKRequiresUpdate, titleForSDK());
                break;

            case UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD:
                description = String.format(context.getResources().getString(R.string.UpgradeCenter_Item_State_SDKDownload), titleForSDK(), percent);
                break;

            // Stopping the old SDK and starting the old one show the upload text, since they run
            // as part of the upload.
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD:
                description = String.format(context.getResources().getString(R.string.UpgradeCenter_Item_State_SDKUpload), titleForSDK(), percent);
                break;

            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK:
            case UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW:
            case UpgradeCenterItemState_UPLOAD_SDK_INSTALL:
                // The install text gets only the title, no percent.
                description = String.format(context.getResources().getString(R.string.UpgradeCenter_Item_State_SDKInstall), titleForSDK());
                break;

            case UpgradeCenterItemState_UPLOAD_SDK_VERIFY:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_SDKVerify, titleForSDK());
                break;

            case UpgradeCenterItemState_UPGRADE_UP_TO_DATE:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_UpToDate);
                break;

            case UpgradeCenterItemState_UPGRADE_FAILURE_PRE_REQUEST:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_Failure_PreRequest);
                break;

            case UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_Failure_PostRequest_Password_Incorrect);
                break;

            case UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_Failure_PostRequest_Connection_Timed_Out);
                break;

            case UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE:
            case UpgradeCenterItemState_UPGRADE_FAILURE_SDK_UPGRADE:
            case UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK:
                description = context.getResources().getString(R.string.UpgradeCenter_Item_State_Failure_PostRequest);
                break;
            case UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS:
                break;
        }

        return description;

    }

    /**
     * For example, 130 stores 100 and -5 stores 0; the log line writes the argument as passed, not
     * the stored value.
     */
    public void updatePercent(int percent) {
        // clamp to the 0..100 range
        this.percent = Math.max(0, Math.min(100, percent));
        CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "updatePercent: %d", percent);
    }

    /**
     * Read by cachedImageKeyForQuality, so it is part of every snapshot cache key.
     */
    public String upgradeId() {
        String uid = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_ID);
        return uid;
    }

    public String sdkFileName() {
        String name = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_SDK_FILE_NAME);
        return name;
    }

    /**
     * Both file helpers wrap the stored path, so requiresDownload depends on the scanner having
     * stored a path for the type.
     */
    private File sdkFileForUpgradeItem() {
        File file = new File(sdkFilePath());
        return file;
    }

    private File firmwareFileForUpgradeItem() {
        File file = new File(firmwareFilePath());
        return file;
    }

    public String cameraType() {
        String name = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_CAMERA_TYPE);
        return name;
    }

    public String sdkFilePath() {
        String name = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_SDK_FILE_PATH);
        return name;
    }

    public String firmwareFileName() {
        String name = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_FIRMWARE_FILE_NAME);
        return name;
    }

    public String firmwareFilePath() {
        String name = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_FIRMWARE_FILE_PATH);
        return name;
    }

    private String currentQuality() {
        String quality = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_CAMERA_QUALITY, false);
        return quality;
    }

    /**
     * Stored as a string, not a Boolean; isSDKStarted compares with "true", and a missing value
     * counts as not started.
     */
    public void setSDKStarted(boolean started) {
        scannerResult.setScannerPropertyValueForKey(UPGRADE_CENTER_SDK_STARTED, started ? "true" : "false");
    }

    public boolean isSDKStarted() {
        String started = (String)scannerResult.scannerPropertyValueForKey(UPGRADE_CENTER_SDK_STARTED);
        if (started != null) return started.equals("true");

        return false;
    }

    public boolean isUpgrading() {
        return upgrading;
    }

    /**
     * Calls the begin or end hook only when the flag actually changes, so setting the same value
     * twice runs no hook; the field is assigned afterwards in every case.
     */
    public void setUpgrading(boolean oldValue) {
        if (upgrading != oldValue) {
            if (oldValue)
                beginBackgroundUpdateTask();
            else
                endBackgroundUpdateTask();
        }
        upgrading = oldValue;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean value) {
        this.isSelected = value;
    }

    private boolean isPostUpgrade() {
        return scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS;
    }

    /**
     * True only for steps with a measurable percent: firmware download, upload and install, and
     * the SDK download and upload group; SDK install and verify are not included.
     */
    public boolean isProgressState() {
        boolean isProgress = (scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD
                || scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD);

        return isProgress;
    }

    private boolean isUpToDate() {
        return scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE;
    }

    private void setHasTriedPassword() {
        scannerResult.setScannerPropertyValueForKey(UC_SCANNER_PROP_ATTEMPTED_PASSWORD, Boolean.TRUE);
    }

    /**
     * Reads the Boolean written by setHasTriedPassword; no stored value means no retry yet.
     */
    private boolean hasTriedPassword() {
        boolean hasTriedPassword = false;

        Object item = scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_ATTEMPTED_PASSWORD, false);
        if (item != null) {
            hasTriedPassword = (Boolean)item;
        }

        return hasTriedPassword;
    }

    /**
     * True when the stored password equals the stored default password, except on the error page,
     * so a camera that failed with its default password is not shown as a default-password case.
     * For example, password and default both set to the same text with state FAILURE_SDK_UPGRADE
     * gives false.
     */
    public boolean hasDefaultPassword() {
        boolean hasDefaultPassword = UpgradeCenterItem.this.password().equals((String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_DEFAULT_PASSWORD, false));

        if (hasDefaultPassword) {
            UpgradeCenterPageType page = pageType();

            if(page == UpgradeCenterPageType.UpgradeCenterPageType_ERROR) {
                hasDefaultPassword = false;
            }
        }

        return hasDefaultPassword;
    }

    /**
     * Only the firmware-check authentication failure counts; other failures are not treated as a
     * password problem.
     */
    public boolean hasIncorrectPassword() {
        return scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_PASSWORD_INCORRECT;
    }

    public String cameraToken() {
        String token = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_CAMERA_TOKEN);
        return token;
    }

    public String cameraMac() {
        String token = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_MAC);
        return token;
    }

    public String name() {
        String name = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_CAMERA_NAME);
        return name;
    }

    public String model() {
        String model = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_MODEL);

        return model;
    }

    private String manufacturer() {
        String manufacturer = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_MANUFACTURER);
        return manufacturer;
    }

    public String firmware() {
        String firmware = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_FIRMWARE_CAMERA_VERSION);
        return firmware;
    }

    public String firmwareURL() {
        String firmwareURL = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_FIRMWARE_FILE_URL);
        return firmwareURL;
    }

    public void setFirmware(String firmware) {
        scannerResult.setScannerPropertyValueForKey(UC_SCANNER_PROP_FIRMWARE_CAMERA_VERSION, firmware);
    }

    /**
     * Marks the password as tried before storing it, so a later incorrect-password state reports
     * the tried sub-state.
     */
    public void setPassword(String password) {
        setHasTriedPassword();
        scannerResult.setScannerPropertyValueForKey(UC_SCANNER_PROP_PASSWORD, password);
    }

    /**
     * Plain string inequality with the version from the XML: "1.2" against "1.20" counts as an
     * upgrade, and a null argument also counts; no stored version means no upgrade.
     */
    public boolean firmwareRequiresUpdate(String xmlVersion) {
        boolean pendingUpgrade = false;

        String newVersion = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_FIRMWARE_XML_VERSION);
        if (newVersion != null) {
            pendingUpgrade = !newVersion.equals(xmlVersion);
        }

        return pendingUpgrade;
    }

    /**
     * Both a missing version and the NO_SDK value mean no SDK is installed.
     */
    public boolean hasSdk() {
        String sdk = sdk();

        return (sdk != null && !sdk.equals(NO_SDK));
    }

    /**
     * Unlike the firmware check, this uses a version comparison: an upgrade is pending when the
     * camera reports no version or when the comparison returns exactly 1; any other result means
     * none, as does a missing stored version.
     */
    public boolean sdkRequiresUpdate(String xmlVersion) {
        boolean pendingUpgrade = false;

        String newVersion = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_SDK_XML_VERSION);
        if (newVersion != null) {
            pendingUpgrade = (xmlVersion == null || (CCUtils.INSTANCE.compareVersionNumbers(newVersion, xmlVersion) == 1));
        }

        return pendingUpgrade;
    }

    public String sdkURL() {
        String sdkURL = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_SDK_FILE_URL);
        return sdkURL;
    }

    public String sdk() {
        String sdk = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_SDK_CAMERA_VERSION);
        return sdk;
    }

    /**
     * The stored value is read as a Boolean; absent means no motion-detection support.
     */
    public boolean supportsMD() {
        Object mdSupport = scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_SUPPORTS_MD, false);

        if (mdSupport != null) {
            return (Boolean)mdSupport;
        }

        return false;
    }

    public void setSDK(String sdk) {
        scannerResult.setScannerPropertyValueForKey(UC_SCANNER_PROP_SDK_CAMERA_VERSION, sdk);
    }

    private boolean requiresFirmwareUpdate() {
        return scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE;
    }

    private boolean requiresSDKUpdate() {
        return scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE;
    }

    /**
     * Read with the same flag as the other optional properties; null here turns off snapshots in
     * canDoSnapshots.
     */
    public String imageURL() {
        String imageURL = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_CAMERA_SNAPSHOT_URL, false);
        return imageURL;
    }

    public String obtainHTTPMethodFor(UpgradeCenterItemState state) {
        String method = "GET";

        return method;
    }

    /**
     * The address-lookup and SDK-check states, and the reboot-wait and SDK-verify states, build
     * the same URL from the host name, camera type and camera token; any other state has no
     * command and returns null.
     */
    public String obtainCommandFor(UpgradeCenterItemState state) {
        String command = null;

        switch (state) {
            case UpgradeCenterItemState_OBTAIN_IP_ADDRESS:
            case UpgradeCenterItemState_UPLOAD_SDK_CHECK: {
                String type = cameraType();
                String token = cameraToken();

                command = String.format(Model.getInstance().getContext().getString(R.string.api_url_camera_local_ip),
                        Model.getInstance().getContext().getString(R.string.api_url_host_name),
                        type,
                        token);
                break;
            }

            case UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS:
            case UpgradeCenterItemState_UPLOAD_SDK_VERIFY: {
                String type = cameraType();
                String token = cameraToken();

                command = String.format(Model.getInstance().getContext().getString(R.string.api_url_camera_local_ip),
                        Model.getInstance().getContext().getString(R.string.api_url_host_name),
                        type,
                        token);
                break;
            }

            default:
                break;
        }

        return command;
    }


    // get the string value of our cameras info
    public String cameraInfoTitle() {
        // Builds the label column that cameraInfoText fills with values: each label is added only
        // when its value is present, and addLine skips null values, so labels and values stay on
        // matching lines.
        String title = "";

        Object address = scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_IP_ADDRESS, false);
        if (address != null) {
            title = addLine(title, scannerResult.scannerPropertyKey(UC_SCANNER_PROP_IP_ADDRESS));
        }

        Object port = scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_PORT, false);
        if (port != null) {
            title = addLine(title, scannerResult.scannerPropertyKey(UC_SCANNER_PROP_PORT));
        }

        Object mac = scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_MAC, false);
        if (mac != null) {
            title = addLine(title, scannerResult.scannerPropertyKey(UC_SCANNER_PROP_MAC));
        }

        Object model = scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_MODEL, false);
        if (model != null) {
            title = addLine(title, scannerResult.scannerPropertyKey(UC_SCANNER_PROP_MODEL));
        }

        Object firmware = scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_FIRMWARE_CAMERA_VERSION, false);
        if (firmware != null) {
            title = addLine(title, scannerResult.scannerPropertyKey(UC_SCANNER_PROP_FIRMWARE_CAMERA_VERSION));
        }

        Object sdk = scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_SDK_CAMERA_VERSION, false);
        if (sdk != null) {
            // The SDK row uses the localized SDK title instead of the scanner's own key label.
            title = addLine(title, titleForSDK());
        }

        return title;
    }

    // get the string value of our cameras info
    public String cameraInfoText() {
        // Each value line is skipped when null, keeping the rows lined up with cameraInfoTitle;
        // the values are cast to String here, so they must be stored as strings.
        String text = "";

        String address = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_IP_ADDRESS, false);
        text = addLine(text, address);

        String port = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_PORT, false);
        text = addLine(text, port);

        String mac = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_MAC, false);
        text = addLine(text, mac);

        String model = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_MODEL, false);
        text = addLine(text, model);

        String firmware = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_FIRMWARE_CAMERA_VERSION, false);
        text = addLine(text, firmware);

        String sdk = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_SDK_CAMERA_VERSION, false);

        // A version equal to NO_SDK is shown as the localized not-installed text instead of "0".
        if ((sdk != null && sdk.equals(NO_SDK))) {
            sdk = Model.getInstance().getContext().getString(R.string.UpgradeCenter_CameraPage_SDK_NOT_INSTALLED);
        }

        text = addLine(text, sdk);

        return text;
    }

    private String titleForSDK() {
        return Model.getInstance().getContext().getResources().getString(R.string.UpgradeCenter_CameraPage_SDK_TITLE);
    }

    /**
     * A null line is skipped and a newline goes only between lines: addLine("", "a") gives "a",
     * then addLine("a", "b") gives "a\nb".
     */
    private String addLine(String string, String line) {
        if (line != null) {
            if (string.length() > 0) {
                string += "\n";
            }

            string += line;
        }

        return string;
    }

    public String username() {
        String username = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_USER_NAME);
        return username;
    }

    public String password() {
        String password = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_PASSWORD, false);
        return password;
    }

    public String ip_address() {
        String ip = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_IP_ADDRESS, false);
        return ip;
    }

    private String serialNumber() {
        String serialNumber = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_SERIAL_NUMBER);
        return serialNumber;
    }

    public String verifyCameraPassword(String MACAddress) {
        String password = null;
        return password;
    }

    public boolean postUpgradeBusy() {
        return postUpgrade.busy();
    }

    public String postUpgradeText() {
        return postUpgrade.text();
    }

    public String postUpgradeButtonText() {
        return postUpgrade.buttonText();
    }

    public void postUpgradeButtonPressed() {
        postUpgrade.buttonPressed();
    }

    /**
     * Splits the comma-separated property into a new, resizable list; "a,b," gives ["a", "b"]
     * because split drops trailing empty parts, an empty string gives a single empty entry, and a
     * missing property gives an empty list.
     */
    public ArrayList<String> cameraLabels() {
        ArrayList<String> items = null;

        String labels = (String)scannerResult.scannerPropertyValueForKey(UC_SCANNER_PROP_CAMERA_LABELS, false);
        if (labels == null) {
            items = new ArrayList<String>();
        }
        else {
            items = new ArrayList<String>(Arrays.asList(labels.split(",")));
        }

        return items;
    }

    /**
     * The token field is filled from the serial number property, not from cameraToken(); missing
     * properties are put as null values, and the fish-eye position and the CONTINUOUS record mode
     * are fixed for every camera.
     */
    public HashMap<String, Object> addCameraRequestData() {
        HashMap<String, Object> requestObjectString = new HashMap<>();

        Resources appResources = Model.getInstance().getContext().getResources();

        requestObjectString.put(appResources.getString(R.string.json_field_camera_type), cameraType());
        requestObjectString.put(appResources.getString(R.string.json_field_camera_manufacturer), manufacturer() );
        requestObjectString.put(appResources.getString(R.string.json_field_camera_token), serialNumber());
        requestObjectString.put(appResources.getString(R.string.json_field_camera_mac), cameraMac());
        requestObjectString.put(appResources.getString(R.string.json_field_camera_model), model() );
        requestObjectString.put(appResources.getString(R.string.json_field_camera_username), username());
        requestObjectString.put(appResources.getString(R.string.json_field_camera_password), password());
        requestObjectString.put(appResources.getString(R.string.json_field_camera_name), name() );
        requestObjectString.put(appResources.getString(R.string.json_field_camera_capabilities_fish_eye_camera_position), appResources.getString(R.string.json_field_camera_capabilities_fish_eye_camera_position_ground));

        requestObjectString.put(appResources.getString(R.string.json_field_record_mode), "CONTINUOUS");

        return requestObjectString;
    }

    // Background Update Task Methods
    private void beginBackgroundUpdateTask() {
    }

    private void endBackgroundUpdateTask() {
    }

    /**
     * Plain holder of two width and height pairs for motion-detection settings; no method in this
     * class reads it.
     */
    public static class UpgradeCenterItem_MDConfig {
        public long width_1;
        public long height_1;
        public long width_2;
        public long height_2;
    }

    /**
     * Plain holder of a timezone value and a daylight-savings switch.
     */
    public static class UpgradeCenterItem_TimezoneConfig {
        public String value;
        public boolean enableDaylightSavings;
    }
}
