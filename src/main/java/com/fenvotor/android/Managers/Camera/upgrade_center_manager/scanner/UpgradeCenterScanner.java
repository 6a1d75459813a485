/*
 * Scans cameras for firmware and SDK upgrade status, grouped by camera type. startScan builds one
 * scanner object per supported type in scannerMap, and each one fetches XML upgrade information
 * before moving its items through a chain of tasks: obtain an IP address, check the firmware
 * version, check the SDK version and, when needed, start the SDK. Each task callback records
 * values in the item's UpgradeCenterScannerResult and calls advanceItem, which queues the next
 * task or reports the finished result. A scanner object is removed from the map when it has no
 * tasks left or its XML fetch fails, and the scan stops and notifies the listener once the map is
 * empty.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.scanner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterItemState;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterOperation_Task_Type;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItemTask;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator.UpgradeCenterFile;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator.UpgradeCenterOperation_XMLInformation;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.utilities.CCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeCenterScanner implements UpgradeCenterScannerObjectListener {

    /**
     * Holds one item's scan state plus its properties, stored as a list of single-entry maps in
     * insertion order; setScannerPropertyValueForKey replaces an existing entry rather than adding
     * a second one, so each key appears in at most one map.
     */
    public static class UpgradeCenterScannerResult {
        public UpgradeCenterItemState state;
        public ArrayList<HashMap<String, Object>> properties;


        /**
         * Starts as NOT_DETERMINED with no properties, so every lookup returns null until a value
         * is set.
         */
        public UpgradeCenterScannerResult() {
            state = UpgradeCenterItemState.UpgradeCenterItemState_NOT_DETERMINED;
            properties = new ArrayList<>();
        }

        private HashMap<String, Object> createProperty(String key, Object value) {
            HashMap<String, Object> values = new HashMap<>();
            values.put(key, value);
            return values;
        }

        /**
         * Finds the map whose first key equals key, relying on each map holding a single entry.
         * For properties [{a=1}, {b=2}], a lookup of b skips the first map and returns {b=2};
         * empty maps are skipped and no match yields null.
         */
        private HashMap<String, Object> dictionaryForKey(String key) {
            if (properties != null) {
                for (HashMap<String, Object> dictionary : properties) {
                    if (dictionary.size() > 0) {
                        Object[] keys = dictionary.keySet().toArray();
                        if (keys != null && keys.length > 0 && ((String)keys[0]).equals(key)) {
                            return dictionary;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Two results are equal when their ID property values are equal, and two results that
            // both lack an ID also count as equal; an object of any other type is never equal.
            if (obj instanceof UpgradeCenterScannerResult) {
                Object selfId = scannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_ID);
                Object compareToId = ((UpgradeCenterScannerResult)obj).scannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_ID);
                return selfId != null ? selfId.equals(compareToId) : compareToId == null;
            }
            return false;
        }

        /**
         * Returns key itself when a property with that key exists and null otherwise, so it works
         * as a presence test.
         */
        public String scannerPropertyKey(String key) {
            HashMap<String, Object> dictionary = dictionaryForKey(key);
            if (dictionary != null) {
                return key;
            }
            return null;
        }

        public Object scannerPropertyValueForKey(String key) {
            return scannerPropertyValueForKey(key, true);
        }

        /**
         * Returns null when no property has this key; a stored value is never null, because
         * setting null removes the property instead.
         */
        public Object scannerPropertyValueForKey(String key, boolean checkForEmpty) {
            HashMap<String, Object> dictionary = dictionaryForKey(key);
            if (dictionary != null) {
                return dictionary.get(key);
            }
            return null;
        }

        /**
         * A key that already exists has its value replaced, a null value removes that key's map
         * from the list, and a new non-null key is appended at the end. Setting null for a missing
         * key does nothing.
         */
        public void setScannerPropertyValueForKey(String key, Object value) {
            HashMap<String, Object> dictionary = dictionaryForKey(key);
            if (dictionary != null) {
                if (value != null) {
                    // Replace the value.
                    dictionary.put(key, value);
                } else {
                    // Remove the property
                    if (properties != null) {
                        properties.remove(dictionary);
                    }
                }
            } else if (value != null) {
                // Add the property
                if (properties != null) {
                    dictionary = createProperty(key, value);
                    properties.add(dictionary);
                }
            }
        }

        @NonNull
        @Override
        public String toString() {
            // Renders the list of single-entry maps, so the output follows the order in which each
            // property was first added.
            if (properties != null) {
                return properties.toString();
            }
            return super.toString();
        }
    }

    /**
     * Receives events from the outer scanner: onScanStart after startScan succeeds, one
     * onScanResultFinished per completed item, and onScanFinished once the last scanner object is
     * removed.
     */
    public interface UpgradeCenterScannerListener {
        void onScanResultFinished(UpgradeCenterScannerResult result);
        void onScanStart();
        void onScanFinished();
    }

    public UpgradeCenterScannerListener listener = null;
    /**
     * True from a successful doScan until stopScan or cleanup; while it is true, doScan does
     * nothing and returns true.
     */
    public boolean scanning = false;
    /**
     * Scanner objects keyed by camera type; an entry stays until its object reports completion or
     * failure through onScanObjectFinished, or until the scanner is removed.
     */
    public HashMap<String, UpgradeCenterScannerObject> scannerMap = new HashMap<>();

    public UpgradeCenterScanner(UpgradeCenterScannerListener listener) {
        this.listener = listener;
    }

    /**
     * Base class for per-camera-type scanners; subclasses supply refresh, which is called with
     * null once the XML information arrives. Tasks in itemTasks report back through the task
     * listener methods below, and the methods that act on a report end in advanceItem to move the
     * item on.
     */
    public abstract static class UpgradeCenterScannerObject implements UpgradeCenterOperation_XMLInformation.UpgradeCenterOperation_XMLInformation_Listener, UpgradeCenterItemTask.UpgradeCenterItemTaskListener {
        public ArrayList<UpgradeCenterFile.UpgradeCenterSDKFamily> sdkFamilies = new ArrayList<>();
        public String cameraType = null;
        public ArrayList<UpgradeCenterItemTask> itemTasks = new ArrayList<>();
        public UpgradeCenterScannerObjectListener listener;
        public UpgradeCenterOperation_XMLInformation informationOperation;

        public abstract void refresh(UpgradeCenterItem upgradeCenterItem);

        public UpgradeCenterScannerObject(UpgradeCenterScannerObjectListener listener, String cameraType) {
            this.listener = listener;
            this.cameraType = cameraType;
        }

        /**
         * Collects cameras from the model whose settings type equals cameraType; cameras with a
         * null type are skipped, and the list is empty when none match.
         */
        public List<Camera> getCamerasForType() {
            List<Camera> cameras = new ArrayList<>();
            List<Camera> allCameras = Model.getInstance().getCameraModel().getCameraList();
            for (Camera one : allCameras) {
                if (one.getCameraSettings().getType() != null && one.getCameraSettings().getType().equals(cameraType)) {
                    cameras.add(one);
                }
            }
            return cameras;
        }

        /**
         * Firmware is checked first, so an item that needs both updates reports
         * FIRMWARE_REQUIRES_UPGRADE. The manager's DEBUG_UPLOAD flag for a task type forces that
         * branch even when the versions are current, and only when neither branch applies is the
         * item UP_TO_DATE.
         */
        public UpgradeCenterItemState getUpgradeState(UpgradeCenterItem upgradeCenterItem) {
            UpgradeCenterItemState state;
            if (UpgradeCenterManager.getInstance().DEBUG_UPLOAD(UpgradeCenterOperation_Task_Type.FIRMWARE) || upgradeCenterItem.firmwareRequiresUpdate(upgradeCenterItem.firmware())) {
                state = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE;
            } else if (UpgradeCenterManager.getInstance().DEBUG_UPLOAD(UpgradeCenterOperation_Task_Type.SDK) || upgradeCenterItem.sdkRequiresUpdate(upgradeCenterItem.sdk())) {
                state = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE;
            } else {
                state = UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE;
            }
            return state;
        }

        /**
         * Sets the item's state to opType before creating the task, so the result shows the step
         * in progress; the new task reports back to this object.
         */
        public void addTask(UpgradeCenterItem item, UpgradeCenterItemState opType, UpgradeCenterOperation_Task_Type taskType) {
            item.scannerResult.state = opType;
            UpgradeCenterItemTask newTask = new UpgradeCenterItemTask(item, opType, this, taskType);
            itemTasks.add(newTask);
        }

        /**
         * Central step of the per-item chain. The finished task is removed first, so the emptiness
         * check at the end sees only tasks still pending. A successful step queues the next one,
         * while a failure, an SDK start attempt or the last step marks the item finished and
         * reports its result.
         */
        public void advanceItem(UpgradeCenterItemTask task, UpgradeCenterItem item, UpgradeCenterItemState opType, boolean state) {
            if (task != null) {
                this.itemTasks.remove(task);
            }

            boolean firstPass = false;
            // Covers both start success and start failure: the state is recomputed from the
            // versions already gathered and the item is reported.
            if (opType == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD) {
                // NOTE: This can occur if the SDK failed to start, but it also occurs
                // when the SDK started without a problem. This function will also
                // force an update pass here.
                item.scannerResult.state = this.getUpgradeState(item);
                firstPass = true;
            } else if (state) {
                switch (opType) {
                    // Once an IP address is known, the firmware version is checked next.
                    case UpgradeCenterItemState_OBTAIN_IP_ADDRESS: {
                        this.addTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK, UpgradeCenterOperation_Task_Type.FIRMWARE);
                    } break;
                    case UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK: {
                        // When SDK checking is skipped, the SDK step is completed here with a null
                        // version, which records NO_SDK and re-enters advanceItem as SDK_CHECK;
                        // returning prevents the completion checks below from running a second
                        // time.
                        boolean shouldCheckType = item.shouldCheckTypeOnScan(UpgradeCenterOperation_Task_Type.SDK);
                        if (shouldCheckType) {
                            this.addTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_CHECK, UpgradeCenterOperation_Task_Type.SDK);
                        } else {
                            onUpgradeTaskSuccess_Obtain_Version(null, UpgradeCenterOperation_Task_Type.SDK, item, null, false, null);
                            return;
                        }
                    } break;
                    case UpgradeCenterItemState_UPLOAD_SDK_CHECK: {
                        // Only a camera still found by the item's hash can have its SDK started;
                        // an item with no matching camera is reported as it is.
                        Camera camera = Model.getInstance().getCameraModel().getCameraForHash(item.upgradeId());
                        if (camera != null) {
                            boolean isSDKRunning = item.isSDKStarted();
                            // There is nothing to start when the item has no SDK or its SDK is
                            // already running. An SDK version that is present but not running
                            // leads to an UPLOAD_SDK_UPLOAD_START_OLD task instead.
                            if (item.sdk().equals(UpgradeCenterItem.NO_SDK) || isSDKRunning) {
                                firstPass = true;
                            } else {
                                this.addTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, UpgradeCenterOperation_Task_Type.SDK);
                            }
                        } else {
                            firstPass = true;
                        }
                    } break;
                    // Any other successful step ends the chain for this item.
                    default:
                        firstPass = true;
                        break;
                }
            } else {
                // A failed step ends the chain; the caller has already stored the failure state.
                firstPass = true;
            }
            if (firstPass) {
                // Finished
                this.listener.onScanResultFinished(item.scannerResult);
            }

            // The object is finished once no task remains, which can happen right after the last
            // item has been reported.
            if (this.itemTasks.size() <= 0) {
                // Finished with this scanner object.
                this.listener.onScanObjectFinished(this, true);
            }
        }

        /**
         * Cancels the XML fetch and every pending task, then empties the list so a later
         * advanceItem or reuse starts with no leftover tasks.
         */
        public void cancelTasks() {
            if (this.informationOperation != null) {
                this.informationOperation.cancel(true);
                this.informationOperation = null;
            }
            for (UpgradeCenterItemTask one : this.itemTasks) {
                one.cancel(true);
            }
            this.itemTasks.clear();
        }

        // UpgradeCenterItemTaskListener implemented methods.
        @Override
        public void onUpgradeTaskSuccess_IPAddress(UpgradeCenterItemTask task, UpgradeCenterItem upgradeCenterItem, String ipAddress) {
            // Records the address in the result, then moves the item on to the firmware check.
            upgradeCenterItem.scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_IP_ADDRESS, ipAddress);
            advanceItem(task, upgradeCenterItem, UpgradeCenterItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS, true);
        }

        @Override
        public void onUpgradeTaskSuccess_Verify_Device(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type type, UpgradeCenterItem upgradeCenterItem, String version) {
            // NOT USED by the scanner.
        }

        @Override
        public void onUpgradeTaskSuccess_RebootToInstall(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type type, UpgradeCenterItem upgradeCenterItem) {
            // NOT USED by the scanner.
        }

        @Override
        public void onUpgradeTaskSuccess_Reboot_Wait_For_Success(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type type, UpgradeCenterItem upgradeCenterItem, boolean rebootTimeout) {
            // NOT USED by the scanner.
        }

        @Override
        public void onUpgradeTaskSuccess_Install_Progress_Update(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type type, UpgradeCenterItem upgradeCenterItem, boolean uploadComplete) {
            // NOT USED by the scanner.
        }

        /**
         * Stores the version reported for the given task type and advances the item as that step;
         * any other type records nothing and leaves the item where it is.
         */
        @Override
        public void onUpgradeTaskSuccess_Obtain_Version(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type type, UpgradeCenterItem upgradeCenterItem, String version, boolean sdkRunning, String serialNumber) {
            boolean advance = false;
            UpgradeCenterItemState opType = UpgradeCenterItemState.UpgradeCenterItemState_NOT_DETERMINED;
            switch (type) {
                case FIRMWARE: {
                    // The firmware version and serial number are stored together; a null argument
                    // removes that property rather than storing null.
                    upgradeCenterItem.scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_FIRMWARE_CAMERA_VERSION, version);
                    upgradeCenterItem.scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_SERIAL_NUMBER, serialNumber);
                    opType = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK;
                    advance = true;
                } break;
                case SDK: {
                    // NOTE: If version is null, use NO_SDK.
                    if (version == null) {
                        // A null SDK version, as passed when SDK checking is skipped, is stored as
                        // NO_SDK so later checks compare against that value instead of null.
                        version = UpgradeCenterItem.NO_SDK;
                    }
                    upgradeCenterItem.scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_SDK_CAMERA_VERSION, version);
                    // The running flag is stored as the string true or false, and the state is
                    // recomputed now that both versions are known.
                    upgradeCenterItem.scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UPGRADE_CENTER_SDK_STARTED, (sdkRunning ? "true" : "false"));
                    upgradeCenterItem.scannerResult.state = this.getUpgradeState(upgradeCenterItem);
                    advance = true;
                    opType = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_CHECK;
                } break;
                default:
                    break;
            }

            if (advance) {
                advanceItem(task, upgradeCenterItem, opType, true);
            }
        }

        @Override
        public void onStartSDKFailure(UpgradeCenterItemTask task, UpgradeCenterItem upgradeCenterItem) {
            // The started flag is set before advancing, so the recomputed state and later checks
            // see the outcome of the start.
            upgradeCenterItem.setSDKStarted(false);
            advanceItem(task, upgradeCenterItem, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, false);
        }

        @Override
        public void onStartSDKSuccess(UpgradeCenterItemTask task, UpgradeCenterItem upgradeCenterItem) {
            upgradeCenterItem.setSDKStarted(true);
            advanceItem(task, upgradeCenterItem, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD, true);
        }

        @Override
        public void onPreStartSDKSuccess(UpgradeCenterItemTask task, UpgradeCenterItem upgradeCenterItem){
            // NOT USED by the scanner.
        }

        @Override
        public void onStopSDKSuccess(UpgradeCenterItemTask task, UpgradeCenterItem upgradeCenterItem) {
            // NOT USED by the scanner.
        }

        @Override
        public void onStartNewCheckSuccess(UpgradeCenterItemTask task, UpgradeCenterOperation_Task_Type type, UpgradeCenterItem upgradeCenterItem, boolean upgradeAvailable) {
            // NOT USED by the scanner.
        }

        @Override
        public void onUpgradeTaskFailure(UpgradeCenterItemTask task, UpgradeCenterItem item, ResponseCode code) {
            // The failure state comes from the response code and is set here, because the failure
            // path in advanceItem only reports the result and does not change the state.
            UpgradeCenterItemState failState = item.getFailedState(code);
            item.scannerResult.state = failState;

            advanceItem(task, item, UpgradeCenterItemState.UpgradeCenterItemState_NOT_DETERMINED, false);
        }

        // UpgradeCenterOperation_XMLInformation_Listener implemented methods.
        @Override
        public void onXMLInformationStart(UpgradeCenterOperation_XMLInformation task) {

        }
        @Override
        public void onXMLInformationSuccess(UpgradeCenterOperation_XMLInformation task, ArrayList<UpgradeCenterFile.UpgradeCenterSDKFamily> info) {
            // Replaces the families and schedules the subclass refresh on the UI thread, with a
            // delay of 500 passed to CCUtils.
            this.sdkFamilies = info;
            // The information is ready.  Begin iterating on the scanner.
            CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
                @Override
                public void run() {
                    refresh(null);
                }
            },  500);
        }
        /**
         * A failed fetch removes this object from the outer map without scanning any items.
         */
        @Override
        public void onXMLInformationFailure(UpgradeCenterOperation_XMLInformation task) {
            // No information is available, finish this scanner object.
            this.listener.onScanObjectFinished(this, false);
        }

        /**
         * Queues a task only when the manager has no item with this upgrade ID, unless
         * overrideRequestIfLastItem forces it.
         */
        public void queueItemTask(UpgradeCenterItem item, UpgradeCenterItemState taskState, UpgradeCenterOperation_Task_Type type, boolean overrideRequestIfLastItem) {
            boolean doQueue = false;
            // Check to see if this task should be queued.
            UpgradeCenterItem itemToCheck = UpgradeCenterManager.getInstance().upgradeItemForId(item.upgradeId());
            if (itemToCheck == null || overrideRequestIfLastItem) {
                doQueue = true;
            }
            if (doQueue) {
                // Every step other than obtaining the IP address needs a known address; without
                // one, the item is reported at once as a connection timeout and no task is added.
                if (taskState == UpgradeCenterItemState.UpgradeCenterItemState_OBTAIN_IP_ADDRESS || item.ip_address() != null) {
                    // Queue the task and update the item state.
                    item.scannerResult.state = taskState;
                    UpgradeCenterItemTask newTask = new UpgradeCenterItemTask(item, taskState, this, type);
                    this.itemTasks.add(newTask);
                } else {
                    item.scannerResult.state = UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_FIRMWARE_UPGRADE_CONNECTION_TIMED_OUT;
                    this.listener.onScanResultFinished(item.scannerResult);
                }
            }
        }
    }

    public boolean isScanning() {
        return this.scanning;
    }

    public void refresh(UpgradeCenterItem item) {
        // Builds a new scanner object for the item's camera type instead of using scannerMap, so
        // this refresh runs outside the tracked scan; a type without a scanner object does
        // nothing.
        UpgradeCenterScannerObject scannerForCameras = createScannerObject(item.cameraType());
        if (scannerForCameras != null) {
            scannerForCameras.refresh(item);
        }
    }

    /**
     * Only the type string CAMC_SDK maps to a scanner object; null or any other type yields null,
     * which callers treat as nothing to scan.
     */
    private UpgradeCenterScannerObject createScannerObject(String cameraType) {
        UpgradeCenterScannerObject scannerForCameras = null;
        if (cameraType != null) {
            if (cameraType.equals("CAMC_SDK")) {
                scannerForCameras = new UpgradeCenterScannerObject_Hanwha(this, cameraType);
            }
        }
        return scannerForCameras;
    }

    /**
     * Adds scanner objects for requested types not yet mapped, then starts an XML information
     * fetch for every mapped object, including any left over from an earlier scan. The fetches are
     * handed to CCUtils to run on the UI thread, but scanning is set right away from the map size,
     * so a request with only unsupported types returns false and startScan sends no onScanStart.
     */
    private boolean doScan(List<String> types) {
        if (!this.scanning) {
            // Create a scannerMap map.
            for (String one : types) {
                if (!this.scannerMap.containsKey(one)) {
                    UpgradeCenterScannerObject scannerForCameras = createScannerObject(one);
                    if (scannerForCameras != null) {
                        this.scannerMap.put(one, scannerForCameras);
                    }
                }
            }
            CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
                @Override
                public void run() {
                    for (Map.Entry<String, UpgradeCenterScannerObject> entry : scannerMap.entrySet()) {
                        UpgradeCenterScannerObject operation = entry.getValue();
                        if (operation != null) {
                            // Clearing the families first means a subclass never sees information
                            // from a previous scan before the new fetch succeeds.
                            operation.sdkFamilies = null;
                            operation.informationOperation = new UpgradeCenterOperation_XMLInformation("HANWHATECHWIN_UPGRADE_CENTER", operation.cameraType, operation);
                            operation.informationOperation.execute();
                        }
                    }
                }
            }, 0);
            this.scanning = this.scannerMap.size() > 0;
        }
        return this.scanning;
    }

    /**
     * Cancels the object's work before dropping it; removing the last entry ends the scan.
     */
    private void removeScannerWithKey(String key) {
        if (key != null) {
            UpgradeCenterScannerObject scanner = this.scannerMap.get(key);
            if (scanner != null) {
                scanner.cancelTasks();
            }
            this.scannerMap.remove(key);
            if (this.scannerMap.size() <= 0) {
                // No more scanners are running
                stopScan();
            }
        }
    }

    private void stopScan() {
        this.scanning = false;

        // This is the only place onScanFinished is sent, so cleanup ends scanning without sending
        // it.
        this.listener.onScanFinished();
    }

    // Public implementation.
    public void startScan(List<String> cameraTypes) {
        if (doScan(cameraTypes)) {
            this.listener.onScanStart();
        }
    }

    /**
     * Cancels every object's work and clears the flag, but keeps the map entries and sends no
     * onScanFinished; a later startScan reuses those objects.
     */
    public void cleanup() {
        for (Map.Entry<String, UpgradeCenterScannerObject> entry : scannerMap.entrySet()) {
            UpgradeCenterScannerObject operation = entry.getValue();
            if (operation != null) {
                operation.cancelTasks();
            }
        }
        this.scanning = false;
    }

    // UpgradeCenterScannerObjectListener implemented methods.
    @Override
    public void onScanResultFinished(UpgradeCenterScannerResult result) {
        this.listener.onScanResultFinished(result);
    }

    @Override
    public void onScanObjectFinished(UpgradeCenterScannerObject object, boolean success) {
        // Removes the entry only when it still belongs to this object or is already gone. A late
        // report from a different object of the same type, such as one built by refresh, therefore
        // cannot remove the mapped scanner.
        UpgradeCenterScannerObject mapped = this.scannerMap.get(object.cameraType);
        if (mapped == null || mapped == object) {
            removeScannerWithKey(object.cameraType);
        }
    }
}
