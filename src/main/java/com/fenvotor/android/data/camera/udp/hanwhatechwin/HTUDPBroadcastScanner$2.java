package com.fenvotor.android.data.camera.udp.hanwhatechwin;

import com.fenvotor.android.data.camera.udp.UDPBroadcastGetCameraInfoDataTask;
import com.fenvotor.android.data.camera.udp.UDPBroadcastScanner;
import com.fenvotor.android.model.camera.info.CameraInfo;

public class HTUDPBroadcastScanner$2 extends UDPBroadcastGetCameraInfoDataTask {

    /**
     * Camera-info task for this scanner; all behaviour comes from the base task given ds and
     * cameraInfo.
     */
    public HTUDPBroadcastScanner$2(HTUDPBroadcastScanner outerScanner, UDPBroadcastScanner ds, CameraInfo cameraInfo) {
        super(ds, cameraInfo);
    }
}
