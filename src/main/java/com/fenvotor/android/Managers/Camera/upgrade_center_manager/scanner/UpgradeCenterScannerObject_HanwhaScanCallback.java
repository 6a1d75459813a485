/*
 * Starts a Hanwha UDP broadcast scan when run, storing the new scanner on the scan object so its
 * cancelTasks can cancel its connections, and passing that object as the delegate for discovery
 * responses.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.scanner;

import com.fenvotor.android.data.camera.udp.hanwhatechwin.HTUDPBroadcastScanner;
import com.fenvotor.android.utilities.CCUtils;

public class UpgradeCenterScannerObject_HanwhaScanCallback implements CCUtils.RunOnThreadCallback {

    public final UpgradeCenterScannerObject_Hanwha scannerObject;

    // The first argument is not used; the scan runs on the second one
    public UpgradeCenterScannerObject_HanwhaScanCallback(UpgradeCenterScannerObject_Hanwha owner, UpgradeCenterScannerObject_Hanwha scannerObject) {
        this.scannerObject = scannerObject;
    }

    @Override
    public void run() {
        // Assigned before runScan, so cancelTasks can reach it while the scan runs.
        this.scannerObject.scanner = new HTUDPBroadcastScanner();
        this.scannerObject.scanner.runScan(this.scannerObject);
    }


}
