/*
 * Result of a UDP broadcast discovery: the CameraInfo objects built from replies, in arrival
 * order, plus an outcome code.
 */
package com.fenvotor.android.data.camera.udp;

import com.fenvotor.android.model.camera.info.CameraInfo;

import java.util.ArrayList;

public class UDPBroadcastDiscoverDataResponse {

    public enum UDPBroadcastDiscoverDataResponseCode {
        SUCCESS,
        DISCOVERY_FAILED,
        LISTEN_FAILED
    }

    public ArrayList<CameraInfo> cameraInfoArray = new ArrayList<CameraInfo>();
    /**
     * Null until set; runDiscovery sets SUCCESS first and overwrites it with a failure code.
     */
    public UDPBroadcastDiscoverDataResponseCode responseCode;

    public void addCameraInfo( CameraInfo info ) {
        cameraInfoArray.add( info );
    }

    public ArrayList<CameraInfo> getCameraInfoArray() {
        return cameraInfoArray;
    }

    public UDPBroadcastDiscoverDataResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(UDPBroadcastDiscoverDataResponseCode responseCode) {
        this.responseCode = responseCode;
    }

}
