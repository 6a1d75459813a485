package com.fenvotor.android.Managers.Camera.upgrade_center_manager.scanner;

/**
 * Receives what a scanner object finds: each camera's result, then the end of its scan.
 */
public interface UpgradeCenterScannerObjectListener {
    void onScanResultFinished(UpgradeCenterScanner.UpgradeCenterScannerResult result);
    void onScanObjectFinished(UpgradeCenterScanner.UpgradeCenterScannerObject object, boolean success);
}
