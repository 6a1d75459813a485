/*
 * Drives camera firmware and SDK upgrades: a scanner finds upgradable items, an operator downloads
 * and uploads their files, and short-lived item tasks run the install, reboot, start and verify
 * steps. Each step's result comes back through one of the listener callbacks implemented here. The
 * callback drops the finished task from the tasks list, moves the item's scannerResult.state
 * through setStateForItem, and starts the next step, so an upgrade is a chain of state changes
 * driven by callbacks. Registered UpgradeCenterListener objects are told of state changes,
 * progress, added or removed items, success and failure. Tasks started here report to the shared
 * instance returned by getInstance.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager;

import android.util.Log;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterItemState;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem.UpgradeCenterOperation_Task_Type;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItemPostUpgrade;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItemTask;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator.UpgradeCenterOperator;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.scanner.UpgradeCenterScanner;
import com.fenvotor.android.data.CCDataTask;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.utilities.CCLog;
import com.fenvotor.android.utilities.CCUserDefaults;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.CCWeakReferenceArrayList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One object receives the events of the scanner, operator, item tasks, save data and post-upgrade
 * steps. It owns the upgradeItems and tasks lists that all of those callbacks read and change.
 */
public class UpgradeCenterManager implements UpgradeCenterItemTask.UpgradeCenterItemTaskListener, UpgradeCenterOperator.UpgradeCenterOperatorListener, UpgradeCenterScanner.UpgradeCenterScannerListener, UpgradeCenterSaveData.UpgradeCenterSaveDataListener, UpgradeCenterItemPostUpgrade.Listener {
    /**
     * Set lazily by getInstance. Tasks created in startUpgradeTask are handed getInstance() rather
     * than this, so their callbacks go to this shared instance.
     */
    public static UpgradeCenterManager instance;
    /**
     * Polling interval used by priv_doDelayForState. It is also the wait passed by
     * doConnectionCheckAfterReboot once a wait is already under way.
     */
    public static int WAIT_INTERVAL_TIME_IN_SECONDS = 1;
    public UpgradeCenterOperator operator;
    public UpgradeCenterSaveData saveData;
    public UpgradeCenterScanner scanner;
    /**
     * Holds UpgradeCenterListener objects by weak reference. Every notifier below walks this list
     * with enumerateObjectsUsingBlock.
     */
    public CCWeakReferenceArrayList listeners = new CCWeakReferenceArrayList();
    /**
     * Item tasks in flight: added in startUpgradeTask, removed by each task callback, and
     * cancelled in cleanup.
     */
    public List<CCDataTask> tasks;
    /**
     * Every known item. It is filled from scanner results in onScanResultFinished and pruned of
     * non-busy items at each onScanStart.
     */
    public UpgradeCenterItemList upgradeItems;

    /**
     * Used by upgradeItems(...). NONE skips this filter; the other two keep items whose upgradeId
     * does, or does not, equal the hash of one of the user's cameras.
     */
    public enum UpgradeItemsFilterMode {
        NONE,
        USER_DOES_HAVE_CAMERA,
        USER_DOES_NOT_HAVE_CAMERA,
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    static public UpgradeCenterManager getInstance() {
        if (instance == null) {
            instance = new UpgradeCenterManager();
        }
        return instance;
    }

    /**
     * Each collaborator gets this as its listener, so its events land in the callback methods
     * below.
     */
    public UpgradeCenterManager() {
        this.upgradeItems = new UpgradeCenterItemList();
        this.tasks = new ArrayList<CCDataTask>();
        this.operator = new UpgradeCenterOperator(this);
        this.scanner = new UpgradeCenterScanner(this);
        this.saveData = new UpgradeCenterSaveData(this);
    }

    /**
     * Cancels each tracked task and empties the list, then lets the operator, save data and
     * scanner release their own work. upgradeItems and listeners are left as they are.
     */
    public void cleanup() {
        for (CCDataTask task : this.tasks)
        {
            task.cancel(true);
        }

        this.tasks.clear();
        this.operator.cleanup();
        this.saveData.cleanup();
        this.scanner.cleanup();
    }

    public void refresh(UpgradeCenterItem item) {
        this.scanner.refresh(item);
    }

    /**
     * True as soon as any item reports busy. An empty item list gives false.
     */
    public boolean isBusy() {
        for (UpgradeCenterItem item : this.upgradeItems) {
            if (item.isBusy()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires an admin or owner user and at least one supported camera type. The sub-user type is
     * written to the error log on every call.
     */
    public boolean isEnabled() {
        Log.e("subUserType=>", Model.getInstance().getUserModel().getUser().getSubuserType().name() + "");
        return Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType() && cameraTypes().size() > 0;
    }

    private List<String> cameraTypes() {
        return UpgradeCenterItem.supportedCameraTypeList();
    }

    /**
     * The count comes from saveData, which tracks which saved items are still new.
     */
    public int newCount() {
        return saveData.countNewItems();
    }

    /**
     * Waits until delayInSeconds have passed since item.waitStartDate, checking every
     * WAIT_INTERVAL_TIME_IN_SECONDS seconds on the UI thread. It then sets the state and starts
     * the task without further delay. Callers must set waitStartDate before the first call.
     * Example: with a delay of 10 s, calls whose elapsed time is below 10000 ms reschedule
     * themselves. The first call that sees 10000 ms or more starts the task one interval later,
     * about 11 s after the wait began.
     */
    private void priv_doDelayForState(final UpgradeCenterItem item, final UpgradeCenterItem.UpgradeCenterItemState state, final UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type, final int delayInSeconds) {
        Date now = new Date();
        CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "priv_doDelayForState");
        CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "state:%s", state.toString());
        // Measured once per call and captured by the callback, so the check inside compares the
        // elapsed time at scheduling, not at firing. The next recursive call measures it again.
        long timeWaitIntervalInMS = now.getTime() - item.waitStartDate.getTime();
        // Give up after five minutes of waiting
        if (timeWaitIntervalInMS < 5 * 60 * 1000) {
            CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback()
            {
                @Override
                public void run()
                {
                    // The delay is compared in milliseconds: delayInSeconds 30 needs
                    // timeWaitIntervalInMS of at least 30000.
                    if (timeWaitIntervalInMS >= delayInSeconds * 1000) {
                        setStateForItem(item, state);
                        startUpgradeTask(item, state, task_Type, 0);
                    } else {
                        priv_doDelayForState(item, state, task_Type, delayInSeconds);
                    }
                }
            }, WAIT_INTERVAL_TIME_IN_SECONDS * 1000);
        } else {
            // Reached once 300000 ms have passed. onFailure resets the item and clears
            // waitStartDate, so any later wait starts a new five-minute window.
            onFailure(item, ResponseCode.FAILURE);
        }
    }

    /**
     * Callbacks for the UI side. onShowDialog returns a boolean that the manager feeds back into
     * the enumeration; the other methods return nothing.
     */
    public interface UpgradeCenterListener {
        void onScanStart();
        void onScanStop();
        void onNewValueChanged(int newValue);
        void onUpgradeItemsAdded(UpgradeCenterItemList items);
        void onUpgradeItemsRemoved(UpgradeCenterItemList items);
        void onItemUpdate(UpgradeCenterItem item, boolean hasConnection);
        boolean onShowDialog(String title ,String message);
        void onSetPassword(UpgradeCenterItem item, String password);
        void onSuccess(UpgradeCenterItem item);
        void onFailure(UpgradeCenterItem item);
    }

    /**
     * Addable items skip transfer and go straight to the post-upgrade process. Otherwise the item
     * is marked upgrading and the current scanner state picks the work: FIRMWARE or SDK
     * requires-upgrade. Any other state leaves type NONE, so nothing starts, but the item stays
     * marked upgrading.
     */
    public void startUpgrade(UpgradeCenterItem item) {

        if(item.isAddable()){
            this.setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS);
            item.postUpgrade.start(this);

        }else{
            item.setUpgrading(true);
            UpgradeCenterOperation_Task_Type type = UpgradeCenterOperation_Task_Type.NONE;
            UpgradeCenterItemState state = item.scannerResult.state;
            if (state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REQUIRES_UPGRADE) {
                type = UpgradeCenterOperation_Task_Type.FIRMWARE;
            }else if (state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE) {
                type = UpgradeCenterOperation_Task_Type.SDK;
            }

            if (type != UpgradeCenterOperation_Task_Type.NONE) {
                // DEBUG_DOWNLOAD returns false, so a download happens exactly when
                // item.requiresDownload(type) is true; otherwise the upload starts at once.
                if (DEBUG_DOWNLOAD(type) == false && item.requiresDownload(type) == false) {
                    doUpload(item, type);
                }else {
                    doDownload(item, type);
                }
            }
        }
    }

    /**
     * Nothing is stored here. The password is only passed to every listener through onSetPassword.
     */
    public void setPassword(UpgradeCenterItem item, String password) {
        this.setPasswordForUpdateItem(item, password);
    }

    /**
     * The contains check keeps a listener from being registered twice.
     */
    public void addListener(UpgradeCenterListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(UpgradeCenterListener listener) {
        this.listeners.remove(listener);
    }

    public boolean isScanning() {
        return this.scanner.isScanning();
    }

    /**
     * Ignored while a scan is running; a new scan covers the supported camera types.
     */
    public void doScan() {
        if (!this.isScanning()) {
            this.scanner.startScan(this.cameraTypes());
        }
    }

    // UpgradeCenterItemTask.UpgradeCenterItemTaskListener, used where a single operation affects only one Update Center Item

    @Override
    public void onUpgradeTaskSuccess_Install_Progress_Update(UpgradeCenterItemTask task, final UpgradeCenterOperation_Task_Type task_Type, final UpgradeCenterItem item, boolean installCheckRequired) {
        // After an install-progress step, listeners are refreshed. If another install check is
        // required, the install step runs again. Otherwise the chain goes on to reboot, wait,
        // prestart, start or verify through onInstallCheckComplete.
        if (task != null) {
            this.tasks.remove(task);

        }

        this.onItemUpdate(item);

        if (installCheckRequired) {
            doInstallCheck(item, task_Type);
        }else{
            onInstallCheckComplete(item, task_Type);
        }
    }

    /**
     * Version results take no action here.
     */
    @Override
    public void onUpgradeTaskSuccess_Obtain_Version(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type, UpgradeCenterItem item, String firmware, boolean prestartRequired, String sdk) {

    }

    /**
     * The reboot command has gone out, so the next step is waiting for the device to come back.
     */
    @Override
    public void onUpgradeTaskSuccess_RebootToInstall(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type, final UpgradeCenterItem item) {
        if (task != null) {
            this.tasks.remove(task);
        }
        doConnectionCheckAfterReboot(item, task_Type);
    }

    /**
     * On the first call, waitStartDate is null: it is stamped now, and the item's own delay for
     * the WAIT_FOR_SUCCESS state is used. Later calls keep the first stamp and use the one-second
     * interval, so the five-minute limit counts from the first reboot wait. Example: a 30 s state
     * delay starts the first check after about 30 s; each failed check retries about 1 s later
     * until 300 s have passed.
     */
    private void doConnectionCheckAfterReboot(UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type) {
        UpgradeCenterItemState state = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL_WAIT_FOR_SUCCESS;
        int timeWaitInterval = WAIT_INTERVAL_TIME_IN_SECONDS;
        if (item.waitStartDate == null) {
            timeWaitInterval = item.delayForStateInSeconds(state);
            item.waitStartDate = new Date();
        }

        priv_doDelayForState(item, state, task_Type, timeWaitInterval);
    }

    @Override
    public void onUpgradeTaskSuccess_Reboot_Wait_For_Success(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type, final UpgradeCenterItem item, boolean success) {
        // On success, firmware waits its verify delay before verifying, while SDK verifies at
        // once. When the device is not back yet, it loops into doConnectionCheckAfterReboot,
        // keeping the original start time.
        if (task != null) {
            this.tasks.remove(task);
        }

        if (success) {
            if (task_Type == UpgradeCenterOperation_Task_Type.FIRMWARE) {
                UpgradeCenterItemState state = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY;
                int timeoutInterval = item.delayForStateInSeconds(state);
                // Restarting the clock gives the verify delay its own five-minute window, apart
                // from the time already spent waiting for the reboot.
                item.waitStartDate = new Date();
                priv_doDelayForState(item, state, task_Type, timeoutInterval);
            }else {
                doVerify(item, task_Type);
            }
        }else{
            doConnectionCheckAfterReboot(item, task_Type);
        }
    }

    @Override
    public void onUpgradeTaskSuccess_Verify_Device(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type, final UpgradeCenterItem item, String version) {
        // A null version repeats the verify step, one second later by default. A firmware version
        // that still needs updating, or an SDK version that still needs updating, ends in
        // onUpgradeTaskFailure.
        if (task != null) {
            this.tasks.remove(task);
        }
        switch (task_Type) {
            case FIRMWARE:
                if (version != null) {
                    item.setFirmware(version);

                    //if firmware has been upgraded, check the needed upgraded sdk, if there's no sdk upgrade needed
                    //then just show success.

                    if(!item.firmwareRequiresUpdate(version)){
                        // DEBUG_UPLOAD returns false, so success here depends only on whether the
                        // current SDK still needs an update.
                        if(!DEBUG_UPLOAD(UpgradeCenterOperation_Task_Type.SDK) && !item.sdkRequiresUpdate(item.sdk())){
                            onSuccess(item);

                        }else{
                            setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_REQUIRES_UPGRADE);
                            // The item goes on into the SDK upgrade only while it is still marked
                            // upgrading. Otherwise it is left showing that the SDK requires an
                            // upgrade.
                            if(item.isUpgrading()){
                                this.startUpgrade(item);
                            }
                        }
                    }else{
                        onUpgradeTaskFailure(task, item, ResponseCode.FAILURE);
                    }
                }else{
                    doVerify(item, task_Type);
                }
                break;
            case SDK:
                if (version != null) {
                    item.setSDK(version);
                    if (!item.sdkRequiresUpdate(version)) {
                        onSuccess(item);
                    } else {
                        onUpgradeTaskFailure(task, item, ResponseCode.FAILURE);
                    }
                }else{
                    doVerify(item, task_Type);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The install task starts after the default one-second delay. Types other than FIRMWARE and
     * SDK start nothing.
     */
    private void doInstallCheck(UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type){
        switch (task_Type) {
            case FIRMWARE:
                setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL);
                startUpgradeTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_INSTALL, UpgradeCenterOperation_Task_Type.FIRMWARE);
                break;
            case SDK:
                setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL);
                startUpgradeTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_INSTALL, UpgradeCenterOperation_Task_Type.SDK);
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in a fixed order of priority: reboot, wait for reboot, prestart setup, start
     * SDK, then verify. The first that applies wins. Example: an SDK item that needs both prestart
     * and start goes to prestart, and start follows from onPreStartSDKSuccess.
     */
    private void onInstallCheckComplete(UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type) {
        if (item.needsRebootForType(task_Type)) {
            doReboot(item, task_Type);
        }else if(item.needsToWaitForReboot(task_Type)){
            doConnectionCheckAfterReboot(item, task_Type);
        }else if (item.needsPreStartSetupForType(task_Type)){
            doPreStartSetup(item, task_Type);
        }else if (item.needsStartForType(task_Type)){
            doStartSDK(item, false);
        }else{
            doVerify(item, task_Type);
        }
    }

    /**
     * Only FIRMWARE has a reboot step here; other types start no task.
     */
    private void doReboot(UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type){
        switch (task_Type) {
            case FIRMWARE:
                setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL);
                startUpgradeTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_REBOOT_TO_INSTALL, UpgradeCenterOperation_Task_Type.FIRMWARE);
                break;
        }

    }

    /**
     * Only SDK has a prestart step; other types start no task.
     */
    private void doPreStartSetup(UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type){
        switch (task_Type) {
            case SDK:
                setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP);
                startUpgradeTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP, UpgradeCenterOperation_Task_Type.SDK);
        }
    }

    /**
     * fastStart picks UPGRADE_FAILURE_START_SDK. With that state, both onStartSDKSuccess and
     * onStartSDKFailure end in onFailure, so a fast start restarts the SDK and then reports
     * failure.
     */
    private void doStartSDK(UpgradeCenterItem item, boolean fastStart) {
        UpgradeCenterItemState state = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW;
        if (fastStart) {
            state = UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK;
        }

        setStateForItem(item, state);
        startUpgradeTask(item, state, UpgradeCenterOperation_Task_Type.SDK);
    }

    /**
     * Its result arrives in onStartNewCheckSuccess, which then starts the SDK.
     */
    private void doStartSDKCheck(UpgradeCenterItem item) {
        setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK);
        startUpgradeTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_NEW_CHECK, UpgradeCenterOperation_Task_Type.SDK);
    }

    @Override
    public void onUpgradeTaskFailure(UpgradeCenterItemTask task, UpgradeCenterItem item, ResponseCode responseCode) {
        // With a null item, only the task is dropped.
        if (task != null) {
            this.tasks.remove(task);
        }

        if (item != null) {
            if (item.scannerResult.state == UpgradeCenterItem.UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_PRE_START_SETUP) {
                // The prestart setup is allowed to fail
                doStartSDK(item, true);
            }else{
                onFailure(item, responseCode);
            }
        }
    }

    @Override
    public void onPreStartSDKSuccess(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        // When a start check is required, it runs before the SDK start.
        if (task != null) {
            this.tasks.remove(task);
        }

        if (item.startCheckRequired(UpgradeCenterOperation_Task_Type.SDK)) {
            doStartSDKCheck(item);
        }else{
            doStartSDK(item, false);
        }
    }

    @Override
    public void onStartNewCheckSuccess(UpgradeCenterItemTask task, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type, UpgradeCenterItem item, boolean isOldSDK) {
        // Both branches call doStartSDK with fastStart false, so isOldSDK does not change what
        // follows.
        if (task != null) {
            this.tasks.remove(task);
        }
        if (isOldSDK) {
            doStartSDK(item, false);
        }else{
            doStartSDK(item, false);
        }
    }

    @Override
    public void onStartSDKSuccess(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        // The outcome depends on the state the start ran under. The failure start reports failure.
        // START_OLD was set by doUpload because the SDK had to be running, so the flow returns
        // there to upload. Any other state moves on to verify.
        if (task != null) {
            this.tasks.remove(task);
        }
        if (item != null) {
            if (item.scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK) {
                this.onFailure(item, ResponseCode.FAILURE);
            }else if (item.scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD) {
                this.doUpload(item, UpgradeCenterOperation_Task_Type.SDK);
            } else {
                this.doVerify(item, UpgradeCenterOperation_Task_Type.SDK);
            }
        }
    }

    @Override
    public void onStartSDKFailure(UpgradeCenterItemTask task, UpgradeCenterItem item) {
        if (task != null) {
            this.tasks.remove(task);
        }

        if (item != null) {
            if (item.scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_FAILURE_START_SDK) {
                this.onFailure(item, ResponseCode.FAILURE);
            }else if (item.scannerResult.state ==  UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD) {
                this.doUpload(item, UpgradeCenterOperation_Task_Type.SDK);
            } else {
                this.doVerify(item, UpgradeCenterOperation_Task_Type.SDK);
            }
        }
    }

    /**
     * IP address results take no action here.
     */
    @Override
    public void onUpgradeTaskSuccess_IPAddress(UpgradeCenterItemTask task, UpgradeCenterItem item, String ipAddress) {

    }

    /**
     * Verify tasks run after the default one-second delay. Their result returns in
     * onUpgradeTaskSuccess_Verify_Device.
     */
    private void doVerify(UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterOperation_Task_Type task_Type) {

        switch (task_Type) {
            case FIRMWARE:
                this.setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY);
                this.startUpgradeTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_VERIFY, task_Type);
                break;
            case SDK:
                this.setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_VERIFY);
                this.startUpgradeTask(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_VERIFY, task_Type);
                break;
            default:
                break;
        }
    }

    /**
     * Defaults to a one-second delay before the task is created.
     */
    private void startUpgradeTask(UpgradeCenterItem item, UpgradeCenterItemState state, UpgradeCenterOperation_Task_Type task_Type) {
        this.startUpgradeTask(item, state, task_Type, 1);
    }

    /**
     * With zero or a negative timeout, the task is created at once. Otherwise creation is
     * scheduled on the UI thread after that many seconds. Either way, the new task is recorded in
     * tasks so its callback can drop it.
     */
    private void startUpgradeTask(final UpgradeCenterItem item, final UpgradeCenterItemState state, final UpgradeCenterOperation_Task_Type task_Type, int timeoutInSeconds) {
        if (timeoutInSeconds <= 0) {
            UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, state, UpgradeCenterManager.getInstance(), task_Type);
            this.tasks.add(task);
        }else {

            CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback()
            {
                @Override
                public void run()
                {
                    UpgradeCenterItemTask task = new UpgradeCenterItemTask(item, state, UpgradeCenterManager.getInstance(), task_Type);
                    UpgradeCenterManager.this.tasks.add(task);
                }
            }, timeoutInSeconds * 1000);
        }
    }

    /**
     * Firmware uploads at once. An SDK upload may first need the old SDK started or stopped. The
     * first pass sets that state, launches the task and returns. The task's callback
     * (onStartSDKSuccess or onStopSDKSuccess) calls back in, finds the state already set, and goes
     * on to upload. Example: needs stop, state REQUIRES_UPGRADE, goes to STOP_OLD, then
     * onStopSDKSuccess sets UPLOAD and calls uploadSDK.
     */
    private void doUpload(final UpgradeCenterItem item, final UpgradeCenterOperation_Task_Type task_Type) {
        if (task_Type == UpgradeCenterOperation_Task_Type.FIRMWARE) {
            this.setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_UPLOAD);
            this.operator.uploadFirmware(item);
        } else if (task_Type == UpgradeCenterOperation_Task_Type.SDK) {
            UpgradeCenterItemState newState = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD;
            if (item.needsToStartSDKForUpload()) {
                if(item.scannerResult.state != UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD)
                {
                    newState = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_START_OLD;
                    this.setStateForItem(item, newState);
                    this.startUpgradeTask(item, newState, task_Type);
                    return;
                }
            }else if (item.needsToStopSDKForUpload()) {
                if (item.scannerResult.state != UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD)
                {
                    newState = UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_UPLOAD_STOP_OLD;
                    this.setStateForItem(item, newState);
                    this.startUpgradeTask(item, newState, task_Type);
                    return;
                }
            }

            // Every path that reaches this line has newState equal to UPLOAD_SDK_UPLOAD.
            this.setStateForItem(item, newState);
            this.operator.uploadSDK(item);
        }
    }

    /**
     * The result comes back keyed by file path in the onDownload callbacks, which find waiting
     * items through upgradeItemsWithFilePathKey.
     */
    private void doDownload(UpgradeCenterItem item, UpgradeCenterOperation_Task_Type task_Type) {
        if (task_Type == UpgradeCenterOperation_Task_Type.FIRMWARE) {
            this.setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD);
            this.operator.downloadFirmware(item);
        } else if (task_Type == UpgradeCenterOperation_Task_Type.SDK) {
            this.setStateForItem(item, UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD);
            this.operator.downloadSDK(item);
        }
    }

    // Listener notifications
    private void onItemUpdate(final UpgradeCenterItem item) {
        // hasConnection is always passed as false from this notifier.
        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
                ((UpgradeCenterListener) obj).onItemUpdate(item, false);
                return true;
            }
        });
    }

    private void onShowDialog(final String title,final String message) {
        // Each block returns the negation of the listener's answer, while every other notifier
        // here returns true no matter what.
        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
               return !((UpgradeCenterListener)obj).onShowDialog(title,message);
            }
        });
    }

    /**
     * Sent by addUpgradeItems with the batch just appended.
     */
    private void onUpgradeItemsAdded(final UpgradeCenterItemList items) {
        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
                ((UpgradeCenterListener) obj).onUpgradeItemsAdded(items);
                return true;
            }
        });
    }

    /**
     * Sent by removeUpgradeItems with the batch just removed.
     */
    private void onUpgradeItemsRemoved(final UpgradeCenterItemList items) {
        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
                ((UpgradeCenterListener) obj).onUpgradeItemsRemoved(items);
                return true;
            }
        });
    }

    /**
     * Fans the password out to listeners, with no other effect.
     */
    private void setPasswordForUpdateItem(final UpgradeCenterItem item,final  String password){
        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
                ((UpgradeCenterListener) obj).onSetPassword(item, password);
                return true;
            }
        });
    }

    // Events - Operator

    @Override
    public void onUploadDataRecieved(UpgradeCenterItem item, UpgradeCenterOperation_Task_Type task_Type, List<String> resultStrings) {
        // The item parses the operator's output first, then listeners are refreshed so they read
        // the updated item.
        item.onUploadDataRecieved(task_Type, resultStrings);
        this.onItemUpdate(item);
    }

    @Override
    public void onUploadStart(UpgradeCenterItem item, UpgradeCenterOperation_Task_Type task_Type) {

    }

    @Override
    public void onUploadSuccess(UpgradeCenterItem item, UpgradeCenterOperation_Task_Type task_Type) {
        // Follows the same branching as onUpgradeTaskSuccess_Install_Progress_Update. No task is
        // removed, because uploads run in the operator and not as item tasks.
        if (item.installCheckRequired(task_Type)) {
            this.doInstallCheck(item, task_Type);
        }else{
            onInstallCheckComplete(item, task_Type);
        }
    }

    @Override
    public void onUploadFailure(UpgradeCenterItem item, UpgradeCenterOperation_Task_Type task_Type) {
        // A failed SDK upload tries a fast SDK restart, which then reports failure. A failed
        // firmware upload fails at once.
        if (task_Type == UpgradeCenterOperation_Task_Type.SDK) {
            this.doStartSDK(item, true);
        }else{
            this.onFailure(item, ResponseCode.FAILURE);
        }
    }

    @Override
    public void onUploadPercentUpdated(UpgradeCenterItem item, UpgradeCenterOperation_Task_Type task_Type, int percent) {
        // The percent is stored on the item before listeners are told.
        item.updatePercent(percent);
        this.onItemUpdate(item);
    }

    // Events - Downloader

    @Override
    public void onDownloadStart(String filePath, UpgradeCenterOperation_Task_Type task_Type) {

    }

    @Override
    public void onDownloadPercentUpdated(String filePath, UpgradeCenterOperation_Task_Type task_Type, int percent) {
        // One download can serve several items that share a file path and are all waiting in the
        // download state.
        for (UpgradeCenterItem itemToHandle : this.upgradeItemsWithFilePathKey(filePath, task_Type)) {
            itemToHandle.updatePercent(percent);
            this.onItemUpdate(itemToHandle);
        }
    }

    @Override
    public void onDownloadSuccess(String filePath, UpgradeCenterOperation_Task_Type task_Type) {
        // Each item that was waiting on this file moves on to its upload.
        for (UpgradeCenterItem itemToHandle : this.upgradeItemsWithFilePathKey(filePath, task_Type)) {
            this.doUpload(itemToHandle, task_Type);
        }
    }

    @Override
    public void onDownloadFailure(String filePath, UpgradeCenterOperation_Task_Type task_Type) {
        // Each waiting item is failed and reset.
        for (UpgradeCenterItem itemToHandle : this.upgradeItemsWithFilePathKey(filePath, task_Type)) {
            this.onFailure(itemToHandle, ResponseCode.FAILURE);
        }
    }


    // Private

    private boolean userContainsCameraHash(String hash) {
        // Linear search comparing each camera's settings hash to the given value. An empty camera
        // list gives false.
        boolean cameraFound = false;
        for (Camera currentCamera : Model.getInstance().getCameraModel().getCameraList()) {
            if (currentCamera.getCameraSettings().getHash().equals(hash)) {
                cameraFound = true;
                break;
            }
        }

        return cameraFound;
    }

    // Debug hooks for the upload/download steps; both always return false

    public boolean DEBUG_DOWNLOAD(UpgradeCenterOperation_Task_Type task_Type) {
        // The IS_DEBUG result is not used.
        if (task_Type == UpgradeCenterOperation_Task_Type.FIRMWARE || task_Type == UpgradeCenterOperation_Task_Type.SDK) {
            CCUtils.INSTANCE.IS_DEBUG();
            return false;
        }else{
            return false;
        }
    }

    public boolean DEBUG_UPLOAD(UpgradeCenterOperation_Task_Type task_Type) {
        if (task_Type == UpgradeCenterOperation_Task_Type.FIRMWARE || task_Type == UpgradeCenterOperation_Task_Type.SDK) {
            CCUtils.INSTANCE.IS_DEBUG();
            return false;
        }else{
            return false;
        }
    }

    /**
     * Listeners are refreshed so the selection shows at once.
     */
    public void setSelected(UpgradeCenterItem item, boolean selected) {
        item.setSelected(selected);
        this.onItemUpdate(item);
    }

    // Marks every saved item as no longer new
    public void clearNew(){
        // Keeps the part of each saved string before "___" and replaces the rest with "NO".
        // Example: "abc___X" becomes "abc___NO", and "abc" becomes "abc___NO". Entries that
        // collapse to the same string merge in the HashSet. Listeners are not told of a new count.
        HashSet<String> clearedItems = new HashSet<>();
        String saveKey = UpgradeCenterSaveData.UPGRADE_CENTER_SAVE;
        // The same save key is passed as both arguments, in this read and in the write below.
        Set savedItems = (Set) CCUserDefaults.INSTANCE.getObjectForKey(saveKey, saveKey, new HashSet());
        if (savedItems != null) {
            for (Object savedItem : savedItems) {
                clearedItems.add(((String) savedItem).split("___")[0] + "___NO");
            }
        }
        CCUserDefaults.INSTANCE.setObjectForKey(saveKey, saveKey, clearedItems);
    }

    /**
     * Returns the first item whose upgradeId equals the argument, or null if none matches.
     */
    public UpgradeCenterItem upgradeItemForId(String upgradeId) {
        UpgradeCenterItem result = null;

        for (UpgradeCenterItem item :this.upgradeItems) {
            if (item.upgradeId().equals(upgradeId)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * Matches only items still upgrading and sitting in the download state for that type. Items
     * that have already moved on are skipped even if the path matches. Types other than FIRMWARE
     * and SDK match nothing.
     */
    private List<UpgradeCenterItem> upgradeItemsWithFilePathKey(String filePath, UpgradeCenterOperation_Task_Type task_Type) {
        ArrayList<UpgradeCenterItem> result = new ArrayList<UpgradeCenterItem>();
        for (UpgradeCenterItem queryItem : this.upgradeItems) {
            if (queryItem.isUpgrading()) {
                switch (task_Type) {
                    case FIRMWARE:
                        if (filePath.equals(queryItem.firmwareFilePath()) && queryItem.scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_DOWNLOAD) {
                            result.add(queryItem);
                        }
                        break;
                    case SDK:
                        if (filePath.equals(queryItem.sdkFilePath()) && queryItem.scannerResult.state == UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_SDK_DOWNLOAD) {
                            result.add(queryItem);
                        }
                        break;
                }
            }
        }
        return result;
    }

    /**
     * A null or "-1" label key means any label. Otherwise the item must carry that label before
     * its page support is checked. Example: key "2" with labels lacking "2" gives false. A
     * non-null cameraType must also match.
     */
    private boolean updateItemsSupportedWithType(UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterPageType pageType, String cameraLabelKey, String cameraType) {
        boolean result = true;
        if (cameraLabelKey == null || cameraLabelKey.equals("-1") || item.cameraLabels().contains(cameraLabelKey)) {
            result = item.isPageSupported(pageType);
        }else{
            result = false;
        }

        if (cameraType != null) {
            result = result && item.cameraType().equals(cameraType);
        }

        return result;
    }

    /**
     * Builds a new list and leaves the input unchanged.
     */
    private UpgradeCenterItemList filterUpgradeItemsWithType(UpgradeCenterItem.UpgradeCenterPageType pageType, UpgradeCenterItemList itemListToFilter, String cameraLabelKey, String cameraType) {
        UpgradeCenterItemList itemListResult = new UpgradeCenterItemList();
        for (UpgradeCenterItem queryItem : itemListToFilter) {
            if (this.updateItemsSupportedWithType(queryItem, pageType, cameraLabelKey, cameraType)) {
                itemListResult.add(queryItem);
            }
        }
        return itemListResult;
    }

    /**
     * Each mode decides per item by camera hash. NONE would keep nothing, but upgradeItems(...)
     * never calls this method with NONE.
     */
    private UpgradeCenterItemList filterUpgradeItemsWithFilterMode(UpgradeItemsFilterMode filterMode, UpgradeCenterItemList itemListToFilter) {
        UpgradeCenterItemList itemListResult = new UpgradeCenterItemList();
        for (UpgradeCenterItem queryItem : itemListToFilter) {
            boolean addCamera = false;

            switch (filterMode) {
                case USER_DOES_HAVE_CAMERA:
                    addCamera = this.userContainsCameraHash(queryItem.upgradeId());
                    break;
                case USER_DOES_NOT_HAVE_CAMERA:
                    addCamera = !this.userContainsCameraHash(queryItem.upgradeId());
                    break;
                default:
                    break;
            }

            if (addCamera) {
                itemListResult.add(queryItem);
            }
        }
        return itemListResult;
    }

    /**
     * The filters apply in order: page, label and type first, then ownership. When the page type
     * is NONE and the filter mode is NONE, the manager's own upgradeItems list is returned rather
     * than a copy.
     */
    public UpgradeCenterItemList upgradeItems(UpgradeCenterItem.UpgradeCenterPageType pageType, String cameraLabelKey, String cameraType, UpgradeItemsFilterMode filterMode) {
        UpgradeCenterItemList upgradeItemList = this.upgradeItems;
        if (pageType != UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_NONE) {
            upgradeItemList = this.filterUpgradeItemsWithType(pageType, upgradeItemList, cameraLabelKey, cameraType);
        }
        if (filterMode != UpgradeItemsFilterMode.NONE) {
            upgradeItemList = this.filterUpgradeItemsWithFilterMode(filterMode, upgradeItemList);
        }

        return upgradeItemList;
    }

    /**
     * An unknown id gives false.
     */
    public boolean upgradeItemIsUpgrading(String upgradeId) {
        UpgradeCenterItem matchItem = null;
        matchItem = this.upgradeItemForId(upgradeId);

        if (matchItem != null) {
            return matchItem.isUpgrading();
        }else{
            return false;
        }
    }

    /**
     * The item itself picks the failed state for the response code. The reset clears progress,
     * selection, the upgrading flag and the wait timer before listeners hear of the failure.
     */
    public void onFailure(final UpgradeCenterItem item, ResponseCode responseCode) {
        UpgradeCenterItemState state = item.getFailedState(responseCode);
        this.resetUpgradeItem(item,state);

        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
                ((UpgradeCenterListener) obj).onFailure(item);
                return true;
            }
        });
    }

    /**
     * With a post-upgrade step, the item enters the post-upgrade state and that step is started;
     * otherwise it becomes up to date. Listeners hear onSuccess in both cases, right after the
     * step is started.
     */
    private void onSuccess(final UpgradeCenterItem item) {

        if(item.postUpgrade != null){

            this.resetUpgradeItem(item,UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_POST_UPGRADE_PROCESS);
            item.postUpgrade.start(this);
        }else{
            this.resetUpgradeItem(item,UpgradeCenterItemState.UpgradeCenterItemState_UPGRADE_UP_TO_DATE);

        }
        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
                ((UpgradeCenterListener) obj).onSuccess(item);
                return true;
            }
        });

    }

    /**
     * Empty batches change nothing and send no notification.
     */
    private void addUpgradeItems(UpgradeCenterItemList items) {
        if (items.size() > 0) {
            this.upgradeItems.addAll(items);
            this.onUpgradeItemsAdded(items);
        }
    }

    /**
     * Empty batches change nothing and send no notification.
     */
    private void removeUpgradeItems(UpgradeCenterItemList items) {
        if (items.size() > 0) {
            this.upgradeItems.removeAll(items);
            this.onUpgradeItemsRemoved(items);
        }
    }

    /**
     * Removing the item from saveData drops it from the stored set. setStateForItem runs last, so
     * listeners see the cleared fields.
     */
    private void resetUpgradeItem(UpgradeCenterItem item,UpgradeCenterItemState state) {
        item.updatePercent(0);
        item.setSelected(false);
        item.setUpgrading(false);
        item.waitStartDate = null;
        this.saveData.removeItem(item);

       this.setStateForItem(item, state);
    }

    public void  showDialog(String title,String message){

        this.onShowDialog(title,message);
    }

    /**
     * Setting the same state again does nothing: the percent is not reset and listeners are not
     * notified. A real change zeroes the percent, logs, and refreshes every listener.
     */
    public void setStateForItem(final UpgradeCenterItem item, UpgradeCenterItemState state) {
        UpgradeCenterScanner.UpgradeCenterScannerResult result = item.scannerResult;
        if (result.state != state) {
            result.state = state;
            item.updatePercent(0);
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "State Switch");
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_UPGRADE_CENTER, "state:%s", state.toString());

            CCAndroidLog.DEBUG_LOG("State Switch: " + item.stringDescription(Model.getInstance().getContext()));

            this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
                @Override
                public boolean enumerate(Object obj, int index) {
                    ((UpgradeCenterListener) obj).onItemUpdate(item, false);
                    return true;
                }
            });
        }
    }

    // Scanner Events

    @Override
    public void onScanStart() {
        // Non-busy items are dropped so the scan can rebuild them, while busy items survive.
        // onScanResultFinished then finds those kept items by id instead of adding duplicates.
        UpgradeCenterItemList itemsToRemove = new UpgradeCenterItemList();
        for (UpgradeCenterItem item : this.upgradeItems) {
            if (!item.isBusy()) {
                itemsToRemove.add(item);
            }
        }
        this.removeUpgradeItems(itemsToRemove);

        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
                ((UpgradeCenterListener) obj).onScanStart();
                return true;
            }
        });
    }

    @Override
    public void onScanResultFinished(UpgradeCenterScanner.UpgradeCenterScannerResult result) {
        // The id property is cast to String. A known id only triggers a listener refresh; the
        // item's existing scanner result is not replaced.
        if (result != null) {
            String propId = (String) result.scannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_ID);

            UpgradeCenterItem upgradeItem = this.upgradeItemForId(propId);
            if (upgradeItem == null) {
                UpgradeCenterItemList newItems = new UpgradeCenterItemList();
                newItems.add(UpgradeCenterItem.createFromScannerResult(result, true));
                this.addUpgradeItems(newItems);
            }else{
                this.onItemUpdate(upgradeItem);
            }
        }
    }

    @Override
    public void onScanFinished() {
        // Saves the upgradable items of cameras the user owns, with no label or camera-type
        // restriction, before listeners hear that the scan stopped.
        this.saveData.saveUpgradableItems(this.upgradeItems(UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_UPGRADABLE, null, null, UpgradeItemsFilterMode.USER_DOES_HAVE_CAMERA));

        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
                ((UpgradeCenterListener) obj).onScanStop();
                return true;
            }
        });
    }

    @Override
    public void onNewValueChanged(final int newValue) {
        // Forwards the scanner's new-item count to every listener.
        this.listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object obj, int index) {
                ((UpgradeCenterListener) obj).onNewValueChanged(newValue);
                return true;
            }
        });
    }

    // UpgradeCenterItemPostUpgrade.Listener

    @Override
    public void onUpdate(UpgradeCenterItemPostUpgrade postUpgrade, UpgradeCenterItem item) {
        // A null item is ignored.
        if(item != null){
            this.onItemUpdate(item);
        }
    }

    @Override
    public void onStopSDKSuccess(UpgradeCenterItemTask task, UpgradeCenterItem item){
        // Returns to doUpload, which finds the state already STOP_OLD and goes on to upload the
        // SDK.
        if (task != null) {
            this.tasks.remove(task);
        }

        if (item != null) {
            this.doUpload(item, UpgradeCenterOperation_Task_Type.SDK);
        }
    }

    /**
     * A named list type used for items passed to listeners and returned by the filters.
     */
    public static class UpgradeCenterItemList extends ArrayList<UpgradeCenterItem>
    {
    }
}
