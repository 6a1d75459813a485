package com.fenvotor.android.Managers.Camera.upgrade_center_manager.scanner;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator.UpgradeCenterFile;
import com.fenvotor.android.data.camera.udp.UDPBroadcastDiscoverDataResponse;
import com.fenvotor.android.data.camera.udp.UDPBroadcastGetCameraInfoDataResponse;
import com.fenvotor.android.data.camera.udp.UDPBroadcastScanner;
import com.fenvotor.android.data.camera.udp.hanwhatechwin.HTUDPBroadcastScanner;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.info.CameraInfo;
import com.fenvotor.android.utilities.CCUtils;

import java.util.ArrayList;
import java.util.List;

public class UpgradeCenterScannerObject_Hanwha extends UpgradeCenterScanner.UpgradeCenterScannerObject implements UDPBroadcastScanner.UDPBroadcastScannerDelegate {

    /**
     * Returns a populated UpgradeCenterItem object based on the CameraInfo object
     * @param cameraInfo CameraInfo
     * @return populated UpgradeCenterItem object
     */
    private UpgradeCenterItem createUpgradeItem(CameraInfo cameraInfo) {
        // Known cameras and newly seen ones both start from NOT_DETERMINED, with IP, port and MAC
        // taken from the broadcast.
        UpgradeCenterScanner.UpgradeCenterScannerResult scannerResult = new UpgradeCenterScanner.UpgradeCenterScannerResult();
        scannerResult.state = UpgradeCenterItem.UpgradeCenterItemState.UpgradeCenterItemState_NOT_DETERMINED;
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_IP_ADDRESS, cameraInfo.ip);
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_PORT, String.valueOf(cameraInfo.port));
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_MAC, cameraInfo.mac);
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_CAMERA_TYPE, "CAMC_SDK");

        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_MANUFACTURER, cameraInfo.manufacturer);
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_SERIAL_NUMBER, cameraInfo.serialNumber);

        // Try to find an existing Camera object matching the CameraInfo object
        Camera tmpCamera = createCameraFromCameraInfo(cameraInfo);

        // If the camera was found, we will populate properties in the scanner result from the Camera object
        if (tmpCamera != null) {
            // A known camera keeps its stored ID (its camera hash), credentials and model, and is
            // not marked for bulk add after the upgrade.
            populateCameraProperties(scannerResult, tmpCamera);
        }
        // No camera was found, so we will construct details of a new camera
        else
        {
            // With no matching camera, the IP address becomes the item ID, so the hash check in
            // createUpgradeItems never matches these items.
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_ID, cameraInfo.ip);
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_CAMERA_NAME, cameraInfo.deviceName);
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_USER_NAME, "admin");
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_PASSWORD, "4321");
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_MODEL, cameraInfo.deviceName);
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_DEFAULT_USER_NAME, "admin");
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_DEFAULT_PASSWORD, "4321");
            // The snapshot URL uses the bare IP, so it always targets the default HTTP port;
            // cameraInfo.port is not part of it.
            String cameraSnapshotUrl = String.format("http://%s%s", cameraInfo.ip, "/stw-cgi/video.cgi?msubmenu=snapshot&action=view");
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_CAMERA_SNAPSHOT_URL, cameraSnapshotUrl);
            // Only cameras not yet known are flagged to be bulk added once the upgrade finishes.
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_POST_UPGRADE_TYPE, UpgradeCenterItem.UC_SCANNER_PROP_POST_UPGRADE_TYPE_BULK_ADD);

        }

        // Add some additional firmware service properties if necessary
        String model = (String) scannerResult.scannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_MODEL);

        // Get the firmware family corresponding to the model
        UpgradeCenterFile.UpgradeCenterFirmwareFamily firmwareFamily = null;
        for (UpgradeCenterFile.UpgradeCenterSDKFamily sdkFamily : sdkFamilies) {
            for (UpgradeCenterFile.UpgradeCenterFirmwareFamily subFamily : sdkFamily.subFamilies) {
                for (String familyName : subFamily.names) {
                    if ((model != null && familyName != null) && model.equals(familyName)) {
                        firmwareFamily = subFamily;
                        // This break leaves only the names loop, so the outer loops keep scanning
                        // and the last sub-family listing the model wins.
                        break;
                    }
                }
            }
        }

        // Without a matching family, no firmware or SDK properties are set on the result.
        if (firmwareFamily != null) {
            // Set the scanner result info for this model's firmware
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_FIRMWARE_XML_VERSION, firmwareFamily.version);
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_FIRMWARE_FILE_PATH, firmwareFamily.filePath());
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_FIRMWARE_FILE_NAME, firmwareFamily.fileName);
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_FIRMWARE_FILE_URL, firmwareFamily.url);
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_SDK_XML_VERSION, firmwareFamily.family.version);
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_SDK_FILE_PATH, firmwareFamily.family.filePath());
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_SDK_FILE_NAME, firmwareFamily.family.fileName);
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_SDK_FILE_URL, firmwareFamily.family.url);
            // Motion detection support needs the flag on both the firmware family and its parent
            // SDK family.
            scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_SUPPORTS_MD, (firmwareFamily.md_enabled && firmwareFamily.family.md_enabled) ? true : false);
        }

        return UpgradeCenterItem.createFromScannerResult(scannerResult, false);
    }

    /**
     * Returns the known Camera object whose MAC address matches the CameraInfo object
     * @param cameraInfo CameraInfo object
     * @return Camera object, or null if none matches
     */
    private Camera createCameraFromCameraInfo(CameraInfo cameraInfo) {
        try {
            // Any exception here, including a failed cast of the camera list, is logged and
            // treated as no match.
            ArrayList<Camera> cameras = (ArrayList<Camera>) getCamerasForType();

            for (Camera tmpCamera : cameras) {
                // If a camera with the same MAC address exists, then we will use it
                if (tmpCamera.mac() != null && tmpCamera.mac().equals(cameraInfo.getCleanMac())) {
                    return tmpCamera;
                }
            }
        } catch (Exception ex) {
            Log.e("exception=>", "");
        }

        // Camera not found
        return null;
    }

    /**
     * Creates and returns an array of UpgradeCenterItem objects
     * @param responseMessage UDPBroadcastDiscoverDataResponse
     * @return UpgradeCenterItem array list
     */
    private ArrayList<UpgradeCenterItem> createUpgradeItems(@NonNull UDPBroadcastDiscoverDataResponse responseMessage) {
        ArrayList<UpgradeCenterItem> arrayList = new ArrayList<>();

        // Get the camera info object from the response message
        List<CameraInfo> arrayCameraInfo = responseMessage.getCameraInfoArray();

        // Broadcast cameras come first, so a known camera found on the network is not added again
        // by the loop below.
        for (CameraInfo cameraInfo : arrayCameraInfo) {
            UpgradeCenterItem upgradeCenterItem = createUpgradeItem(cameraInfo);
            if (upgradeCenterItem != null)
                arrayList.add(upgradeCenterItem);
        }

        // Get each known camera object
        ArrayList<Camera> cameras = (ArrayList<Camera>) getCamerasForType();

        // Check for any CAM SDK devices that were not in broadcast list
        for (Camera camera : cameras) {
            // Known cameras missing from the broadcast still get an item, identified by camera
            // hash, but with no IP, port, MAC or firmware details.
            if (!upgadeItemsArrayContainsCamera(arrayList, camera)) {
                UpgradeCenterScanner.UpgradeCenterScannerResult scannerResult = new UpgradeCenterScanner.UpgradeCenterScannerResult();
                scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_CAMERA_TYPE, "CAMC_SDK");
                populateCameraProperties(scannerResult, camera);
                arrayList.add(UpgradeCenterItem.createFromScannerResult(scannerResult, false));
            }
        }

        return arrayList;
    }

    /**
     * Populates a scanner result's properties based on a Camera object.
     * @param scannerResult UpgradeCenterScannerResult object
     * @param camera Camera object
     */
    private void populateCameraProperties(UpgradeCenterScanner.UpgradeCenterScannerResult scannerResult, Camera camera) {
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_ID, camera.cameraHash());
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_CAMERA_NAME, camera.name());
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_USER_NAME, camera.username());
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_PASSWORD, camera.password());
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_MODEL, camera.model());
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_CAMERA_QUALITY, camera.currentQuality());
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_CAMERA_LABELS, camera.cameraLabelsString());
        scannerResult.setScannerPropertyValueForKey(UpgradeCenterItem.UC_SCANNER_PROP_CAMERA_TOKEN, camera.cameraToken());
    }

    /**
     * Checks whether an array of UpgradeCenterItem objects contains a given Camera by comparing
     * each UpgradeCenterItem's upgrade ID to a given camera's hash.
     * @param arrayList UpgradeCenterItem object array
     * @param camera Camera object
     * @return true - UpgradeCenterItem found
     *         false - UpgradeCenterItem NOT found
     */
    private boolean upgadeItemsArrayContainsCamera(ArrayList<UpgradeCenterItem> arrayList, Camera camera) {
        for (UpgradeCenterItem item : arrayList) {
            if (item.upgradeId().equals(camera.cameraHash()))
                return true;
        }
        return false;
    }

    // Hanwha Scanner
    public HTUDPBroadcastScanner scanner = null;

    /////////////////////////////////
    // UpgradeCenterScannerObject methods
    /////////////////////////////////
    public UpgradeCenterScannerObject_Hanwha(UpgradeCenterScannerObjectListener upgradeScannerDelegate, String scanMode) {
        super(upgradeScannerDelegate, scanMode);
    }

    @Override
    public void refresh(final UpgradeCenterItem item) {
        // Without an item (once the XML information is in), the refresh scans the network.
        if (item == null) {
            CCUtils.INSTANCE.runOnUIThread(new UpgradeCenterScannerObject_HanwhaScanCallback(this, this));
            return;
        }
        // A Handler built here needs a Looper on the calling thread; posting defers the queueing
        // until after refresh returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                queueItemTask(item, UpgradeCenterItem.UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK, UpgradeCenterItem.UpgradeCenterOperation_Task_Type.FIRMWARE, true);
            }
        });
    }

    @Override
    public void cancelTasks() {
        super.cancelTasks();

        // Clearing the field after cancelling stops a second cancelTasks from cancelling again;
        // the next scan creates its own scanner.
        if (this.scanner != null) {
            this.scanner.cancelAllConnections();
            this.scanner = null;
        }
    }

    /////////////////////////////////
    // UDPBroadcastScannerDelegate methods
    /////////////////////////////////

    @Override
    public void handleUDPBroadcastDiscoverResponse(@NonNull UDPBroadcastDiscoverDataResponse responseMessage) {
        if (responseMessage.getResponseCode() == UDPBroadcastDiscoverDataResponse.UDPBroadcastDiscoverDataResponseCode.SUCCESS) {
            ArrayList<UpgradeCenterItem> upgradeItems = createUpgradeItems(responseMessage);
            // The list also holds known cameras absent from the broadcast, so it can be non-empty
            // even when nothing answered.
            if (upgradeItems.size() > 0) {
                for (UpgradeCenterItem item : upgradeItems) {
                    queueItemTask(item, UpgradeCenterItem.UpgradeCenterItemState.UpgradeCenterItemState_UPLOAD_FIRMWARE_CHECK, UpgradeCenterItem.UpgradeCenterOperation_Task_Type.FIRMWARE, false);
                }

                // If queueing left no pending task, the scan reports a successful finish at once.
                if (itemTasks.size() <= 0)
                    listener.onScanObjectFinished(this, true);

                // Returning here skips the unsuccessful finish below.
                return;
            }
        }

        // If we get here, we didn't find any items to run operations on, so the scan is finished
        listener.onScanObjectFinished(this, false);
    }

    @Override
    public void handleUDPBroadcastGetCameraInfoResponse(@NonNull UDPBroadcastGetCameraInfoDataResponse response) {

    }

    @Override
    public void handleUDPBroadcastScannerProgress(@NonNull UDPBroadcastScanner.UDPBroadcastScanMode scanMode, Integer progress) {

    }
}
