/*
 * Coordinates camera SDK and firmware work for a manufacturer-specific subclass: it loads a
 * catalogue of SDK apps and camera models, answers support and update questions from it, and
 * launches network tasks against cameras or download URLs. Public action methods funnel through
 * startActionForModelApp, startActionForApp or initiateAction, which get a URL from the subclass's
 * buildActionUrl (or the firmware URL) and hand it to startConnection. startConnection records
 * each task in a map keyed by SDK version, firmware filename or camera MAC and runs it on a Needle
 * background thread. Finished downloads return through onFirmwareFileDownloaded and
 * onSdkFileDownloaded, and all outcomes fan out to every registered listener. Model lookups find
 * nothing until processGetCameraXMLDataResponse has filled the catalogue maps.
 */
package com.fenvotor.android.data.camera.management;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.management.xml.GetCameraSDKXMLDataResponse;
import com.fenvotor.android.data.camera.management.xml.GetCameraSDKXMLDataTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.info.CameraInfo;
import com.fenvotor.android.model.camera.sdk.CamcSdkApp;
import com.fenvotor.android.model.camera.sdk.CamcSdkFirmware;
import com.fenvotor.android.model.camera.sdk.CamcSdkModel;
import com.fenvotor.android.model.user.CCTimezone;
import com.fenvotor.android.utilities.CCUtils;
import needle.Needle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses supply the camera-specific pieces (URLs, response parsing, snapshot reading), while
 * this class owns the task bookkeeping, the SDK catalogue and listener notification.
 */
public abstract class CameraManager {

    /**
     * Listener to get notified for when an action completes successfully or fails
     * when communicating with the camera
     */
    public interface CameraManagerListener {
        void actionDidComplete(CameraManagerAction action, CameraInfo cameraInfo, Object extraInfo);
        void actionDidFail(CameraManagerAction action, ResponseCode responseCode, CameraInfo cameraInfo, Object extraInfo);
        void firmwareDownloadDidComplete(ResponseCode responseCode, CamcSdkFirmware firmware);
        void firmwareDownloadProgressUpdated(int progress, CamcSdkFirmware firmware);
        void progressUpdated(int progress, CameraManagerAction action, CameraInfo cameraInfo, Object extraInfo);
        void sdkDownloadDidComplete(ResponseCode responseCode, CamcSdkApp app);
        void sdkDownloadProgressUpdated(int progress, CamcSdkApp app);
        void determineSDKInformationDidComplete();
        void determineSDKInformationDidFail(ResponseCode responseCode);
    }

    /**
     * SDK apps from the last successful catalogue load, keyed by app version; cleared and refilled
     * together with modelsByName.
     */
    public HashMap<String, CamcSdkApp> sdkAppsByVersion;
    /**
     * Camera models keyed by model name, gathered from every app's model list; if two apps list
     * the same name, the app processed later wins.
     */
    public HashMap<String, CamcSdkModel> modelsByName;
    /**
     * Set when a catalogue load starts and reset to null when processGetCameraXMLDataResponse
     * runs, whatever the outcome.
     */
    public GetCameraSDKXMLDataTask sdkInfoTask;
    /**
     * Running non-download camera tasks keyed by camera MAC, so each camera has at most one such
     * task; starting another cancels the one already there.
     */
    public HashMap<String, CameraManagerActionDataTask> actionTasks;
    /**
     * Running snapshot tasks keyed by camera MAC, kept apart from actionTasks so a snapshot
     * neither cancels nor is cancelled by another action on the same camera.
     */
    public HashMap<String, CameraManagerActionDataTask> snapshotTasks;
    /**
     * Running firmware downloads keyed by firmware filename; entries are removed in
     * onFirmwareFileDownloaded.
     */
    public HashMap<String, CameraManagerDownloadTask> firmwareDownloadTasks;
    /**
     * Running SDK downloads keyed by SDK app version; entries are removed in onSdkFileDownloaded.
     */
    public HashMap<String, CameraManagerDownloadTask> sdkDownloadTasks;
    /**
     * Known cameras keyed by MAC address; cameras with a null MAC are never stored.
     */
    public HashMap<String, CameraInfo> camerasByMac;
    /**
     * A set, so one listener registered twice is still notified only once per event.
     */
    public HashSet<CameraManagerListener> listeners;

    public enum CameraManagerAction {
        UNKNOWN("UNKNOWN"),
        START_SDK("START_SDK"),
        STOP_SDK("STOP_SDK"),
        UPLOAD_SDK("UPLOAD_SDK"),
        INSTALL_SDK("INSTALL_SDK"),
        UNINSTALL_SDK("UNINSTALL_SDK"),
        UPGRADE_SDK("UPGRADE_SDK"),
        DOWNLOAD_SDK("DOWNLOAD_SDK"),
        GET_SDK_INFO("GET_SDK_INFO"),
        SET_SDK_PARAMS("SET_SDK_PARAMS"),
        DOWNLOAD_FIRMWARE("DOWNLOAD_FIRMWARE"),
        UPDATE_FIRMWARE("UPDATE_FIRMWARE"),
        GET_CAMERA_SNAPSHOT("GET_CAMERA_SNAPSHOT"),
        GET_CAMERA_CAPABILITIES("GET_CAMERA_CAPABILITIES"),
        GET_FLIP_SETTINGS("GET_FLIP_SETTINGS"),
        SET_FLIP_SETTINGS("SET_FLIP_SETTINGS"),
        GET_IMAGE_SETTINGS("GET_IMAGE_SETTINGS"),
        SET_IMAGE_SETTINGS("SET_IMAGE_SETTINGS"),
        SET_FOCUS_SETTINGS("SET_FOCUS_SETTINGS"),
        SET_ADMIN_PASSWORD("SET_ADMIN_PASSWORD"),
        GET_TIMEZONE_MAP("GET_TIMEZONE_MAP"),
        SET_TIMEZONE("SET_TIMEZONE"),
        SETUP_MD_SETTINGS("SETUP_MD_SETTINGS"),
        GET_WISESTREAM("GET_WISESTREAM"),
        SET_WISESTREAM("SET_WISESTREAM");


        /**
         * Holds the same text as the constant's own name; toString returns it, and startConnection
         * writes it to the log.
         */
        public String name;

        CameraManagerAction(String _name) {
            this.name = _name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Tag used for every log line this class writes.
     */
    public abstract String getClassTag();
    /**
     * Prefixes the local SDK file name built in sdkFile, so catalogues from different
     * manufacturers do not overwrite each other's files.
     */
    public abstract String getCameraManufacturer();
    /**
     * Returns the camera URL for an action, optionally tied to an SDK app; a null or empty result
     * makes initiateAction refuse the action, and the setters below use the result as a
     * String.format pattern.
     */
    public abstract String buildActionUrl(CameraManagerAction action, CamcSdkApp app);
    public abstract void handleActionResponse(CameraManagerAction action, ResponseCode responseCode, CameraInfo cameraInfo, String xmlResponse, CamcSdkApp camcSdkApp, HashMap<String, Object> params, Object extraInfo);
    public abstract String verifyCameraPassword(String pass);
    public abstract byte[] readCameraSnapshotResponse(InputStream inputStream) throws IOException;
    public abstract void handleSnapshotData(CameraManagerAction action, ResponseCode responseCode, CameraInfo cameraInfo, byte[] data, CamcSdkApp camcSdkApp);

    /**
     * Builds the URL with no SDK app, for actions whose URL does not depend on one.
     */
    public String getActionUrl(CameraManagerAction action) {
        return buildActionUrl(action, null);
    }

    public CameraManager() {
        super();
        sdkAppsByVersion = new HashMap<>();
        modelsByName = new HashMap<>();
        sdkInfoTask = null;
        actionTasks = new HashMap<>();
        snapshotTasks = new HashMap<>();
        firmwareDownloadTasks = new HashMap<>();
        sdkDownloadTasks = new HashMap<>();
        camerasByMac = new HashMap<>();
        listeners = new HashSet<>();
    }

    /**
     * The first entry for a MAC is kept: adding a second CameraInfo with a MAC already stored does
     * nothing, and a null MAC is ignored.
     */
    public void addCamera(CameraInfo cameraInfo) {
        if (cameraInfo.mac != null && !camerasByMac.containsKey(cameraInfo.mac)) {
            camerasByMac.put(cameraInfo.mac, cameraInfo);
        }
    }

    /**
     * Removes whatever entry holds this MAC, even when it is a different CameraInfo object than
     * the one passed in.
     */
    public void removeCamera(CameraInfo cameraInfo) {
        if (cameraInfo.mac != null && camerasByMac.containsKey(cameraInfo.mac)) {
            camerasByMac.remove(cameraInfo.mac);
        }
    }

    public void clearCameras() {
        camerasByMac.clear();
    }

    public void addListener(CameraManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CameraManagerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Null or empty names return null without touching the map.
     */
    private CamcSdkModel getModel(String modelName) {
        if (modelName != null && modelName.length() > 0 && modelsByName != null) {
            return modelsByName.get(modelName);
        }
        return null;
    }

    /**
     * Finds the firmware entry whose version string equals the given one among the model's
     * supported firmware; a null or empty version, an unknown model or no match returns null.
     */
    private CamcSdkFirmware getFirmwareForModel(String version, String modelName) {
        if (version != null && version.length() > 0) {
            CamcSdkModel model = getModel(modelName);
            if (model != null && model.getSupportedFirmware() != null) {
                for (CamcSdkFirmware firmware : model.getSupportedFirmware()) {
                    if (version.equals(firmware.getVersion())) {
                        return firmware;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Starts loading the SDK catalogue on AsyncTask's shared thread pool and always returns true.
     * The task is handed this manager, and processGetCameraXMLDataResponse takes its response
     * type; the support checks below depend on the catalogue it fills.
     */
    public boolean determineSDKInformation() {
        sdkInfoTask = new GetCameraSDKXMLDataTask(Model.getInstance().getContext(), this);
        sdkInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        return true;
    }

    /**
     * Handles a catalogue load. Only a SUCCESS response with at least one app replaces both maps
     * and reports completion. A failure response passes its own code to notifySdkInfoFailed, and a
     * SUCCESS with no apps reports BAD_REQUEST; in both cases the maps from any earlier load are
     * left as they were.
     */
    public void processGetCameraXMLDataResponse(GetCameraSDKXMLDataResponse response) {
        sdkInfoTask = null;

        ResponseCode responseCode = ResponseCode.BAD_REQUEST;
        if (response.getResponseCode() != ResponseCode.SUCCESS) {
            responseCode = response.getResponseCode();
        }
        else {
            List<CamcSdkApp> apps = response.getAllApps();
            if (apps != null && apps.size() > 0) {
                // Both maps are cleared here, only once new apps exist, so a stale model cannot
                // point to an app missing from sdkAppsByVersion.
                sdkAppsByVersion.clear();
                modelsByName.clear();

                for (CamcSdkApp app : apps) {
                    // Apps without a version are skipped along with their models, so every stored
                    // model comes from an app that can be looked up by version.
                    if (app != null && app.getVersion() != null) {
                        sdkAppsByVersion.put(app.getVersion(), app);
                        for (CamcSdkModel model : app.getModels()) {
                            if (model.getName() != null) {
                                modelsByName.put(model.getName(), model);
                            }
                        }
                    }
                }

                for (CameraManagerListener listener : listeners) {
                    listener.determineSDKInformationDidComplete();
                }
                return;
            }
        }

        notifySdkInfoFailed(responseCode);
    }

    /**
     * Runs an action with the SDK app the catalogue assigns to the camera's model. It returns
     * false when the camera, its model name or that model's app is missing; otherwise the result
     * comes from initiateAction.
     */
    public boolean startActionForModelApp(CameraManagerAction action, CameraInfo cameraInfo, String filePath, CamcSdkFirmware firmware) {
        if (cameraInfo != null && cameraInfo.model != null && modelsByName != null) {
            CamcSdkModel model = modelsByName.get(cameraInfo.model);
            if (model != null && model.getApp() != null) {
                return startActionWithFirmware(action, cameraInfo, filePath, model.getApp(), firmware);
            }
        }

        return false;
    }

    public boolean startActionForApp(CameraManagerAction action, CameraInfo cameraInfo, String filePath, CamcSdkApp app) {
        return initiateAction(action, cameraInfo, filePath, app, null, null);
    }

    public boolean startActionForCamera(CameraManagerAction action, CameraInfo cameraInfo) {
        return startActionForModelApp(action, cameraInfo, null, null);
    }

    /**
     * Picks the URL (the firmware's own download URL for DOWNLOAD_FIRMWARE, otherwise the
     * subclass's buildActionUrl) and returns false before any task is created if the URL is null
     * or empty.
     */
    public boolean initiateAction(CameraManagerAction action, CameraInfo cameraInfo, String filePath, CamcSdkApp app, CamcSdkFirmware firmware, Object extraInfo) {
        String actionUrl;

        if (action == CameraManagerAction.DOWNLOAD_FIRMWARE) {
            if (firmware == null || firmware.getFilename() == null || firmware.getUrl() == null) {
                return false;
            }

            actionUrl = firmware.getUrl();
        }
        else {
            actionUrl = buildActionUrl(action, app);
        }

        if (actionUrl == null || actionUrl.length() == 0) {
            return false;
        }

        return startConnection(actionUrl, action, cameraInfo, filePath, app, firmware, null, extraInfo);
    }

    public boolean startActionWithFirmware(CameraManagerAction action, CameraInfo cameraInfo, String filePath, CamcSdkApp app, CamcSdkFirmware firmware) {
        return initiateAction(action, cameraInfo, filePath, app, firmware, null);
    }

    /**
     * Shorter form for setter actions that only need parameters and extra info; it passes no file
     * path, app or firmware.
     */
    private boolean startConnection(String actionUrl, CameraManagerAction action, CameraInfo cameraInfo, HashMap<String, Object> params, Object extraInfo) {
        return startConnection(actionUrl, action, cameraInfo, null, null, null, params, extraInfo);
    }

    /**
     * Registers and launches one task, returning true when a task is started or a snapshot is
     * already running. Each branch first takes out any task with the same key and cancels it, so a
     * repeat request replaces the running one. The key is the SDK version for DOWNLOAD_SDK, the
     * firmware filename for DOWNLOAD_FIRMWARE, and the camera MAC for everything else.
     */
    private boolean startConnection(String actionUrl, CameraManagerAction action, CameraInfo cameraInfo, String filePath, CamcSdkApp camcSdkApp, CamcSdkFirmware firmware, HashMap<String, Object> params, Object extraInfo) {
        CCAndroidLog.d(Model.getInstance().getContext(), getClassTag(), "Start connection " + action.toString());

        if (action == CameraManagerAction.DOWNLOAD_SDK) {
            if (camcSdkApp == null || camcSdkApp.getVersion() == null) {
                return false;
            }

            // Downloads of different SDK versions run side by side; only a second download of the
            // same version cancels the first.
            CameraManagerDownloadTask runningTask = sdkDownloadTasks.get(camcSdkApp.getVersion());
            if (runningTask != null) {
                sdkDownloadTasks.remove(camcSdkApp.getVersion());
                runningTask.cancel();
            }

            runningTask = new CameraManagerDownloadTask(actionUrl, Model.getInstance().getContext(), this, action, cameraInfo, camcSdkApp);
            sdkDownloadTasks.put(camcSdkApp.getVersion(), runningTask);
            // SDK downloads use their own task type with a pool of 2 threads.
            Needle.onBackgroundThread().withTaskType("SDK_DOWNLOAD").withThreadPoolSize(2).execute(runningTask);
        }
        else if (action == CameraManagerAction.DOWNLOAD_FIRMWARE) {
            if (firmware == null || firmware.getUrl() == null) {
                return false;
            }

            // A firmware download is looked up and stored by filename, while the guard above
            // checks only the URL.
            CameraManagerDownloadTask runningTask = firmwareDownloadTasks.get(firmware.getFilename());
            if (runningTask != null) {
                firmwareDownloadTasks.remove(firmware.getFilename());
                runningTask.cancel();
            }

            runningTask = new CameraManagerDownloadTask(actionUrl, Model.getInstance().getContext(), this, action, firmware);
            firmwareDownloadTasks.put(firmware.getFilename(), runningTask);
            Needle.onBackgroundThread().withTaskType("FIRMWARE_ACTION").withThreadPoolSize(5).execute(runningTask);
        }
        else {
            if (cameraInfo == null || cameraInfo.mac == null) {
                return false;
            }

            // Snapshots and other camera actions use separate maps, so a camera can have one of
            // each at the same time.
            HashMap<String, CameraManagerActionDataTask> tasks = action == CameraManagerAction.GET_CAMERA_SNAPSHOT ? snapshotTasks : actionTasks;
            CameraManagerActionDataTask runningTask = tasks.get(cameraInfo.mac);
            if (runningTask != null) {
                // A snapshot already in progress for this camera is left running
                if (action == CameraManagerAction.GET_CAMERA_SNAPSHOT) {
                    return true;
                }

                tasks.remove(cameraInfo.mac);
                runningTask.cancel();
            }

            // Pool choice: snapshots get "SNAPSHOT_DOWNLOAD" with 5 threads, UPDATE_FIRMWARE
            // shares the "FIRMWARE_ACTION" name and 5-thread size used by firmware downloads, and
            // every other action gets "CAMERA_ACTION" with 10.
            String taskType = "CAMERA_ACTION";
            int threadPoolSize = 10;
            switch (action) {
                case GET_CAMERA_SNAPSHOT:
                    taskType = "SNAPSHOT_DOWNLOAD";
                    threadPoolSize = 5;
                    break;
                case UPDATE_FIRMWARE:
                    taskType = "FIRMWARE_ACTION";
                    threadPoolSize = 5;
                    break;
            }

            runningTask = new CameraManagerActionDataTask(actionUrl, Model.getInstance().getContext(), this, action, cameraInfo, filePath, camcSdkApp, params, extraInfo);
            // The task is stored before it is executed, so a call made while it runs finds it in
            // the map.
            tasks.put(cameraInfo.mac, runningTask);
            Needle.onBackgroundThread().withTaskType(taskType).withThreadPoolSize(threadPoolSize).execute(runningTask);
        }

        return true;
    }

    /**
     * True only for UPLOAD_SDK and UPDATE_FIRMWARE, the two actions that send a file to the
     * camera.
     */
    public boolean requiresLongerHostTimeout(CameraManagerAction action) {
        return action == CameraManagerAction.UPLOAD_SDK ||
                action == CameraManagerAction.UPDATE_FIRMWARE;
    }

    /**
     * Reads modelsByName directly; a null name finds nothing because models with null names are
     * never stored.
     */
    public String getSDKFilenameForModel(String model) {
        CamcSdkModel modelSDKInfo = modelsByName.get(model);
        if (modelSDKInfo != null && modelSDKInfo.getApp() != null) {
            return modelSDKInfo.getApp().getFilename();
        }

        return null;
    }

    public CamcSdkApp latestSDKAppForModel(String model) {
        CamcSdkModel modelSDKInfo = getModel(model);
        if (modelSDKInfo != null) {
            return modelSDKInfo.getApp();
        }

        return null;
    }

    public CamcSdkFirmware latestFirmwareForModel(String model) {
        CamcSdkModel modelSDKInfo = getModel(model);
        if (modelSDKInfo != null) {
            return modelSDKInfo.getLatestFirmware();
        }

        return null;
    }

    public boolean isSupportedModel(@NonNull String model) {
        CamcSdkModel modelSDKInfo = getModel(model);
        return modelSDKInfo != null;
    }

    public boolean isFirmwareSupportedForModel(String version, String model) {
        CamcSdkFirmware firmware = getFirmwareForModel(version, model);
        return firmware != null;
    }

    /**
     * Counts as upgradable only when the model's latest firmware has both a non-empty URL and a
     * non-empty filename, the two values the firmware download and the local file path need.
     */
    public boolean doesModelHaveFirmwareUpgradeOption(String model) {
        CamcSdkFirmware latestFirmware = latestFirmwareForModel(model);
        return latestFirmware != null && latestFirmware.getUrl() != null && latestFirmware.getUrl().length() > 0 && latestFirmware.getFilename() != null && latestFirmware.getFilename().length() > 0;
    }

    /**
     * True when the camera's current firmware is not in the model's supported list but a
     * downloadable latest firmware exists. For example, a camera on version 1.0 whose model
     * supports only 2.0, with a latest firmware that has a URL and filename, returns true.
     */
    public boolean cameraFirmwareRequiresUpdate(CameraInfo cameraInfo) {
        return !isFirmwareSupportedForModel(cameraInfo.firmwareVersion, cameraInfo.model) && doesModelHaveFirmwareUpgradeOption(cameraInfo.model);
    }

    /**
     * Decides whether a camera needs a new SDK. A camera with a known model but a null or empty
     * SDK version always needs one. Otherwise only a compareVersionNumbers result of exactly 1 for
     * (catalogue version, camera version) counts, and a version string that throws
     * NumberFormatException counts as no update. Cameras with no model, or models missing from the
     * catalogue, return false.
     */
    public boolean cameraSDKRequiresUpdate(CameraInfo camera) {
        boolean result = false;
        if (camera != null && camera.model != null && modelsByName != null) {
            if (camera.sdkVersion == null || camera.sdkVersion.length() < 1) {
                result = true;
            }
            else {
                CamcSdkModel modelSDKInfo = modelsByName.get(camera.model);
                if (modelSDKInfo != null && modelSDKInfo.getApp() != null && modelSDKInfo.getApp().getVersion() != null) {
                    try {
                        result = CCUtils.INSTANCE.compareVersionNumbers(modelSDKInfo.getApp().getVersion(), camera.sdkVersion) == 1;
                    }
                    catch (NumberFormatException e) {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * A camera can be added only when it has no error response code (null counts as no error), a
     * non-empty model the catalogue knows, and firmware that is either supported or can be
     * upgraded.
     */
    public boolean canAddCamera(@NonNull CameraInfo cameraInfo) {
        if (cameraInfo.responseCode != null && cameraInfo.responseCode != ResponseCode.SUCCESS) {
            return false;
        }
        else if (cameraInfo.model == null || cameraInfo.model.length() == 0) {
            return false;
        }
        else if (!isSupportedModel(cameraInfo.model)) {
            return false;
        }

        return isFirmwareSupportedForModel(cameraInfo.firmwareVersion, cameraInfo.model) ||
                doesModelHaveFirmwareUpgradeOption(cameraInfo.model);
    }

    /**
     * Unlike canAddCamera, a camera with no model name or no firmware version passes those checks,
     * so the final decision falls to isSelectableState. Cameras in use or already added are always
     * rejected.
     */
    public boolean canSelectCamera(@NonNull CameraInfo cameraInfo) {
        if (cameraInfo.responseCode == ResponseCode.CAMERA_IN_USE ||
                cameraInfo.actionStatus == CameraInfo.CameraInfoActionStatus.CAMERA_ADDED) {
            return false;
        }
        else if (cameraInfo.model != null && cameraInfo.model.length() > 0 && !isSupportedModel(cameraInfo.model)) {
            return false;
        }
        else if (cameraInfo.firmwareVersion != null &&
                !isFirmwareSupportedForModel(cameraInfo.firmwareVersion, cameraInfo.model) &&
                !doesModelHaveFirmwareUpgradeOption(cameraInfo.model)) {
            return false;
        }

        return cameraInfo.isSelectableState();
    }

    /**
     * True once a catalogue load has left both maps non-empty.
     */
    public boolean hasDeterminedInfo() {
        return sdkAppsByVersion != null && sdkAppsByVersion.size() > 0 &&
                modelsByName != null && modelsByName.size() > 0;
    }

    public CameraInfo getCameraInfo(String cameraMac) {
        if (cameraMac != null) {
            return camerasByMac.get(cameraMac);
        }

        return null;
    }

    /**
     * Returns a new list, so changes to the list do not touch the map, though the CameraInfo
     * objects inside are shared.
     */
    public ArrayList<CameraInfo> getAllCameras() {
        return new ArrayList<>(camerasByMac.values());
    }

    /**
     * Local path for a downloaded SDK file in the app's files directory, named manufacturer,
     * "_SDK_", version, "_" and filename. For example, manufacturer M, version 1.2 and filename
     * app.bin give "M_SDK_1.2_app.bin". Returns null if the context, files directory, app, version
     * or filename is missing.
     */
    private File sdkFile(CamcSdkApp baseApp) {
        Context context = Model.getInstance().getContext();
        if (context == null || context.getFilesDir() == null || baseApp == null || baseApp.getVersion() == null || baseApp.getFilename() == null) {
            return null;
        }

        return new File(context.getFilesDir(), getCameraManufacturer() + "_SDK_" + baseApp.getVersion() + "_" + baseApp.getFilename());
    }

    /**
     * Firmware is stored under its bare filename in the files directory; a firmware with no URL
     * gets no path, matching the URL checks elsewhere.
     */
    private File firmwareFile(CamcSdkFirmware firmware) {
        Context context = Model.getInstance().getContext();
        if (context == null || context.getFilesDir() == null || firmware == null || firmware.getUrl() == null || firmware.getFilename() == null) {
            return null;
        }

        return new File(context.getFilesDir(), firmware.getFilename());
    }

    public boolean hasDownloadedSDK(CamcSdkApp camcSdkApp) {
        File expectedFile = sdkFile(camcSdkApp);
        return expectedFile != null && expectedFile.exists();
    }

    public boolean hasDownloadedFirmware(CamcSdkFirmware firmware) {
        File expectedFile = firmwareFile(firmware);
        return expectedFile != null && expectedFile.exists();
    }

    /**
     * Ensures the SDK for the camera's model is local. An existing file reports success to
     * listeners at once, and a download already running for that version returns true without
     * starting another. Otherwise a DOWNLOAD_SDK task is started with no camera, because SDK
     * downloads are keyed by version.
     */
    public boolean downloadCurrentSDKForCamera(CameraInfo cameraInfo) {
        if (cameraInfo.model == null) {
            return false;
        }

        CamcSdkModel modelSDKInfo = modelsByName.get(cameraInfo.model);
        if (modelSDKInfo == null || modelSDKInfo.getApp() == null || modelSDKInfo.getApp().getVersion() == null) {
            return false;
        }

        if (hasDownloadedSDK(modelSDKInfo.getApp())) {
            CCAndroidLog.d(Model.getInstance().getContext(), getClassTag(), "downloadCurrentSDKForCamera hasDownloaded");
            notifySdkDownloadComplete(ResponseCode.SUCCESS, modelSDKInfo.getApp());
            return true;
        }
        else if (sdkDownloadTasks.get(modelSDKInfo.getApp().getVersion()) != null) {
            CCAndroidLog.d(Model.getInstance().getContext(), getClassTag(), "downloadCurrentSDKForCamera isRunning");
            return true;
        }

        CCAndroidLog.d(Model.getInstance().getContext(), getClassTag(), "downloadCurrentSDKForCamera initializeConnection");
        return startActionForApp(CameraManagerAction.DOWNLOAD_SDK, null, null, modelSDKInfo.getApp());
    }

    /**
     * Same pattern as the SDK download: an existing file reports success at once, and a download
     * already running for the filename is left alone; only otherwise is a new task started.
     */
    public boolean downloadFirmware(CamcSdkFirmware firmware) {
        if (firmware == null || firmware.getUrl() == null) {
            return false;
        }

        if (hasDownloadedFirmware(firmware)) {
            notifyFirmwareDownloadComplete(ResponseCode.SUCCESS, firmware);
            return true;
        }
        else if (firmwareDownloadTasks.get(firmware.getFilename()) != null) {
            return true;
        }

        return startActionWithFirmware(CameraManagerAction.DOWNLOAD_FIRMWARE, null, null, null, firmware);
    }

    public boolean downloadImageSnapshotForCamera(CameraInfo cameraInfo) {
        return startActionWithFirmware(CameraManagerAction.GET_CAMERA_SNAPSHOT, cameraInfo, null, null, null);
    }

    public boolean installSDKFile(CameraInfo cameraInfo) {
        return startActionForCamera(CameraManagerAction.INSTALL_SDK, cameraInfo);
    }

    /**
     * Uninstalls one app per call, the one getNextAppToUninstall returns; returns false when none
     * is left.
     */
    public boolean uninstallApps(CameraInfo cameraInfo) {
        CamcSdkApp app = cameraInfo.getNextAppToUninstall();
        if (app == null) {
            return false;
        }

        return startActionForApp(CameraManagerAction.UNINSTALL_SDK, cameraInfo, null, app);
    }

    /**
     * Sends the model's downloaded SDK file to the camera. The file must already exist locally
     * (see downloadCurrentSDKForCamera), or the call returns false.
     */
    public boolean uploadSDK(CameraInfo cameraInfo) {
        if (cameraInfo == null || cameraInfo.model == null || modelsByName == null) {
            return false;
        }

        CamcSdkModel model = modelsByName.get(cameraInfo.model);
        if (model == null || model.getApp() == null || model.getApp().getVersion() == null) {
            return false;
        }

        // The camera's install cookie is reset before the file check, so it is cleared even when
        // the upload then fails to start.
        cameraInfo.sdkInstallCookie = null;

        File sdkFile = sdkFile(model.getApp());
        if (sdkFile == null || !sdkFile.exists()) {
            return false;
        }

        return startActionForApp(CameraManagerAction.UPLOAD_SDK, cameraInfo, sdkFile.getPath(), model.getApp());
    }

    public boolean startSDK(CameraInfo cameraInfo) {
        return startActionForCamera(CameraManagerAction.START_SDK, cameraInfo);
    }

    public boolean stopSDK(CameraInfo cameraInfo) {
        return startActionForCamera(CameraManagerAction.STOP_SDK, cameraInfo);
    }

    public boolean setSDKParameters(CameraInfo cameraInfo) {
        return startActionForCamera(CameraManagerAction.SET_SDK_PARAMS, cameraInfo);
    }

    public boolean upgradeSDKFile(CameraInfo cameraInfo) {
        return startActionForCamera(CameraManagerAction.UPGRADE_SDK, cameraInfo);
    }

    /**
     * Sends the model's latest firmware to the camera; that firmware must already be downloaded
     * with downloadFirmware. The firmware is passed along, but the URL still comes from
     * buildActionUrl for UPDATE_FIRMWARE.
     */
    public boolean updateFirmware(CameraInfo cameraInfo) {
        CamcSdkFirmware latestFirmware = latestFirmwareForModel(cameraInfo.model);
        if (latestFirmware == null || latestFirmware.getUrl() == null) {
            return false;
        }

        File firmwareFile = firmwareFile(latestFirmware);
        if (firmwareFile == null || !firmwareFile.exists()) {
            return false;
        }

        return startActionForModelApp(CameraManagerAction.UPDATE_FIRMWARE, cameraInfo, firmwareFile.getPath(), latestFirmware);
    }

    public boolean getCameraSDKInformation(CameraInfo cameraInfo) {
        return startActionForCamera(CameraManagerAction.GET_SDK_INFO, cameraInfo);
    }

    public boolean getCameraCapabilities(CameraInfo cameraInfo, Object extraInfo) {
        return initiateAction(CameraManagerAction.GET_CAMERA_CAPABILITIES, cameraInfo, null, null, null, extraInfo);
    }

    /**
     * Needs non-zero capability width and height, because the URL pattern is filled with the
     * largest pixel indexes. For example, a 1920x1080 camera gives the values 1919 and 1079.
     */
    public boolean setupMDSettings(CameraInfo cameraInfo) {
        if (cameraInfo == null || cameraInfo.getCapabilities() == null || cameraInfo.getCapabilities().resolutionWidth == null || cameraInfo.getCapabilities().resolutionWidth == 0 ||
                cameraInfo.getCapabilities().resolutionHeight == null || cameraInfo.getCapabilities().resolutionHeight == 0) {
            return false;
        }

        String actionUrl = getActionUrl(CameraManagerAction.SETUP_MD_SETTINGS);
        if (actionUrl == null) {
            return false;
        }

        actionUrl = String.format(actionUrl, cameraInfo.getCapabilities().resolutionWidth - 1, cameraInfo.getCapabilities().resolutionHeight - 1);
        return startConnection(actionUrl, CameraManagerAction.SETUP_MD_SETTINGS, cameraInfo, null, null);
    }

    public boolean getCameraFlipSettings(CameraInfo cameraInfo) {
        return startActionWithFirmware(CameraManagerAction.GET_FLIP_SETTINGS, cameraInfo, null, null, null);
    }

    /**
     * Adds a flip parameter only for what the camera reports it supports. For example, with mirror
     * supported, flip not supported and horizontalFlip true, the URL is the base URL plus
     * "&HorizontalFlipEnable=True", and verticalFlip is ignored.
     */
    public boolean setCameraFlipSettings(CameraInfo cameraInfo, boolean verticalFlip, boolean horizontalFlip) {
        if (cameraInfo == null || cameraInfo.getCapabilities() == null) {
            return false;
        }

        final String actionUrl = getActionUrl(CameraManagerAction.SET_FLIP_SETTINGS);
        if (actionUrl == null) {
            return false;
        }

        String updatedActionUrl = actionUrl;
        if (cameraInfo.getCapabilities().mirrorSupported) {
            updatedActionUrl += "&HorizontalFlipEnable=" + (horizontalFlip ? "True" : "False");
        }

        if (cameraInfo.getCapabilities().flipSupported) {
            updatedActionUrl += "&VerticalFlipEnable=" + (verticalFlip ? "True" : "False");
        }

        return startConnection(updatedActionUrl, CameraManagerAction.SET_FLIP_SETTINGS, cameraInfo, null, null);
    }

    public boolean getCameraImageSettings(CameraInfo cameraInfo) {
        return startActionWithFirmware(CameraManagerAction.GET_IMAGE_SETTINGS, cameraInfo, null, null, null);
    }

    public boolean setCameraImageSettings(CameraInfo cameraInfo, boolean disableWDR) {
        if (cameraInfo == null) {
            return false;
        }

        final String actionUrl = getActionUrl(CameraManagerAction.SET_IMAGE_SETTINGS);
        if (actionUrl == null) {
            return false;
        }

        // The URL pattern gets "WDR" when disableWDR is true and "Off" otherwise.
        return startConnection(String.format(actionUrl, disableWDR ? "WDR" : "Off"), CameraManagerAction.SET_IMAGE_SETTINGS, cameraInfo, null, null);
    }

    public boolean setCameraFocusSettings(CameraInfo cameraInfo, String focusLens) {
        if (cameraInfo == null || focusLens == null) {
            return false;
        }

        final String actionUrl = getActionUrl(CameraManagerAction.SET_FOCUS_SETTINGS);
        if (actionUrl == null) {
            return false;
        }

        return startConnection(actionUrl, CameraManagerAction.SET_FOCUS_SETTINGS, cameraInfo, null, null);
    }

    /**
     * Starts a GET_TIMEZONE_MAP request rather than SET_TIMEZONE, carrying the requested zone in
     * params so that handling the map response can use it; setTimezoneWithDst is the call that
     * sends a SET_TIMEZONE URL.
     */
    public boolean setTimezone(CameraInfo cameraInfo, CCTimezone timezone) {
        if (cameraInfo == null || timezone == null) {
            return false;
        }

        final String actionUrl = getActionUrl(CameraManagerAction.GET_TIMEZONE_MAP);
        if (actionUrl == null) {
            return false;
        }

        HashMap<String, Object> params = new HashMap<>();
        // The key under which the zone travels with the request's params.
        params.put("CAMERA_MANAGER_TIMEZONE_KEY", timezone);

        return startConnection(actionUrl, CameraManagerAction.GET_TIMEZONE_MAP, cameraInfo, params, null);
    }

    /**
     * The URL pattern is filled with the DST flag first and the zone code second. For example,
     * hasDst true and code "US" format as ("True", "US"). A null camera is refused later by
     * startConnection's MAC check.
     */
    public boolean setTimezoneWithDst(CameraInfo cameraInfo, String isoCode, boolean hasDst) {
        final String urlFormat = getActionUrl(CameraManagerAction.SET_TIMEZONE);
        if (urlFormat == null) {
            return false;
        }

        return startConnection(String.format(urlFormat, hasDst ? "True" : "False", isoCode), CameraManagerAction.SET_TIMEZONE, cameraInfo, null, null);
    }

    /**
     * The new password goes into the URL in URL-encoded form and also, unencoded, into params
     * under the key from string resources, so the response handling can read it. An encoding
     * failure returns false.
     */
    public boolean setAdminPassword(CameraInfo cameraInfo, String newPassword, Object extraInfo) {
        if (cameraInfo == null || newPassword == null) {
            return false;
        }

        final String actionUrl = getActionUrl(CameraManagerAction.SET_ADMIN_PASSWORD);
        if (actionUrl == null) {
            return false;
        }

        try {
            HashMap<String, Object> params = new HashMap<>();
            String passwordKey = Model.getInstance().getContext().getResources().getString(R.string.json_field_camera_password);
            params.put(passwordKey, newPassword);
            return startConnection(String.format(actionUrl, URLEncoder.encode(newPassword, "UTF-8")), CameraManagerAction.SET_ADMIN_PASSWORD, cameraInfo, params, extraInfo);
        }
        catch (UnsupportedEncodingException ignored) {}

        return false;
    }


    /**
     * True only when the catalogue lists this exact firmware version for the model and that entry
     * reports it needs motion-detection setup.
     */
    public boolean shouldSetMDForModelAndFirmware(String model, String firmware) {
        CamcSdkFirmware firmwareInfo = getFirmwareForModel(firmware, model);
        return firmwareInfo != null && firmwareInfo.requiresSetMD();
    }

    /**
     * Forwards progress for camera actions to every listener; the app argument is not part of the
     * listener call.
     */
    public void publishProgressForAction(int progress, CameraManagerAction action, CameraInfo cameraInfo, CamcSdkApp app, Object extraInfo) {
        HashSet<CameraManagerListener> listeners = this.listeners;
        for (CameraManagerListener listener : listeners) {
            listener.progressUpdated(progress, action, cameraInfo, extraInfo);
        }
    }

    public void publishProgressForFirmwareDownload(int progress, CamcSdkFirmware firmware) {
        HashSet<CameraManagerListener> listeners = this.listeners;
        for (CameraManagerListener listener : listeners) {
            listener.firmwareDownloadProgressUpdated(progress, firmware);
        }
    }

    public void notifyActionComplete(CameraManagerAction action, CameraInfo cameraInfo, Object extraInfo) {
        HashSet<CameraManagerListener> listeners = this.listeners;
        for (CameraManagerListener listener : listeners) {
            listener.actionDidComplete(action, cameraInfo, extraInfo);
        }
    }

    public void notifyActionFailed(CameraManagerAction action, ResponseCode responseCode, CameraInfo cameraInfo, Object extraInfo) {
        HashSet<CameraManagerListener> listeners = this.listeners;
        for (CameraManagerListener listener : listeners) {
            listener.actionDidFail(action, responseCode, cameraInfo, extraInfo);
        }
    }

    public void notifySdkInfoFailed(ResponseCode responseCode) {
        HashSet<CameraManagerListener> listeners = this.listeners;
        for (CameraManagerListener listener : listeners) {
            listener.determineSDKInformationDidFail(responseCode);
        }
    }

    public void notifyFirmwareDownloadComplete(ResponseCode responseCode, CamcSdkFirmware firmware) {
        HashSet<CameraManagerListener> listeners = this.listeners;
        for (CameraManagerListener listener : listeners) {
            listener.firmwareDownloadDidComplete(responseCode, firmware);
        }
    }

    public void notifySdkDownloadComplete(ResponseCode responseCode, CamcSdkApp app) {
        HashSet<CameraManagerListener> listeners = this.listeners;
        for (CameraManagerListener listener : listeners) {
            listener.sdkDownloadDidComplete(responseCode, app);
        }
    }

    /**
     * Handles the end of a firmware download. The task entry is removed first, so later
     * downloadFirmware calls are not treated as running. On SUCCESS the bytes are written to
     * firmwareFile's path, and a write failure deletes the partial file. A SUCCESS that could not
     * be saved is reported as BAD_REQUEST, and any other code is passed through unchanged.
     */
    public void onFirmwareFileDownloaded(ResponseCode responseCode, CamcSdkFirmware firmware, byte[] data) {
        if (firmware != null && firmware.getUrl() != null) {
            firmwareDownloadTasks.remove(firmware.getFilename());
        }

        if (responseCode == ResponseCode.SUCCESS && firmware != null && firmware.getUrl() != null && firmware.getFilename() != null) {
            try {
                File expectedFile = firmwareFile(firmware);
                try (FileOutputStream output = new FileOutputStream(expectedFile)) {
                    output.write(data);
                }
                catch (IOException e) {
                    expectedFile.delete();
                    throw e;
                }

                notifyFirmwareDownloadComplete(ResponseCode.SUCCESS, firmware);
                return;
            }
            catch (IOException e) {
                if (e.getMessage() != null) {
                    CCAndroidLog.d(Model.getInstance().getContext(), getClassTag(), e.getMessage());
                }
            }
        }

        // Reached when the download failed, the firmware lacked a URL or filename, or writing
        // threw an IOException.
        notifyFirmwareDownloadComplete(responseCode == ResponseCode.SUCCESS ? ResponseCode.BAD_REQUEST : responseCode, firmware);
    }

    /**
     * Handles the end of an SDK download: removes the task by version, writes the bytes to
     * sdkFile's path on SUCCESS, and reports SUCCESS, BAD_REQUEST when a successful download could
     * not be saved, or the download's own failure code otherwise.
     */
    public void onSdkFileDownloaded(ResponseCode responseCode, CamcSdkApp app, byte[] data) {
        if (app != null && app.getVersion() != null) {
            sdkDownloadTasks.remove(app.getVersion());
        }

        if (responseCode == ResponseCode.SUCCESS && app != null && app.getVersion() != null && app.getFilename() != null) {
            try {
                File expectedFile = sdkFile(app);
                try (FileOutputStream output = new FileOutputStream(expectedFile)) {
                    output.write(data);
                }

                notifySdkDownloadComplete(ResponseCode.SUCCESS, app);
                return;
            }
            catch (IOException e) {
                if (e.getMessage() != null) {
                    CCAndroidLog.d(Model.getInstance().getContext(), getClassTag(), e.getMessage());
                }
            }
        }

        notifySdkDownloadComplete(responseCode == ResponseCode.SUCCESS ? ResponseCode.BAD_REQUEST : responseCode, app);
    }
}
