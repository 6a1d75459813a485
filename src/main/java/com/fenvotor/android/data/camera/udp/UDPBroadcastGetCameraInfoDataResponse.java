/*
 * Pairs a CameraInfo with its firmwareVersion captured at construction, so previousFirmwareVersion
 * keeps that value even if the info's field is later reassigned. The cam argument must not be
 * null.
 */
package com.fenvotor.android.data.camera.udp;

import com.fenvotor.android.model.camera.info.CameraInfo;

public class UDPBroadcastGetCameraInfoDataResponse {
    public CameraInfo cameraInfo = null;

    public String getPreviousFirmwareVersion() {
        return previousFirmwareVersion;
    }

    public String previousFirmwareVersion = null;

    public UDPBroadcastGetCameraInfoDataResponse( CameraInfo cam ) {
        this.cameraInfo = cam;
        this.previousFirmwareVersion = cam.firmwareVersion;
    }

    public CameraInfo getCameraInfo() {
        return cameraInfo;
    }

}
