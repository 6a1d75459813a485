/*
 * Camera-info task for this camera family; the constructor hands the scanner ds and the CameraInfo
 * to the shared UDP broadcast camera-info task.
 */
package com.fenvotor.android.data.camera.udp.hanwhatechwin;

import com.fenvotor.android.data.camera.udp.UDPBroadcastGetCameraInfoDataTask;
import com.fenvotor.android.data.camera.udp.UDPBroadcastScanner;
import com.fenvotor.android.model.camera.info.CameraInfo;

public class HTUDPBroadcastScannerGetCameraInfoDataTask extends UDPBroadcastGetCameraInfoDataTask {

    public HTUDPBroadcastScannerGetCameraInfoDataTask(HTUDPBroadcastScanner outerScanner, UDPBroadcastScanner ds, CameraInfo cameraInfo) {
        super(ds, cameraInfo);
    }
}
