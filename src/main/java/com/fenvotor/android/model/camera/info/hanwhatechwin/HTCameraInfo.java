package com.fenvotor.android.model.camera.info.hanwhatechwin;

import com.fenvotor.android.data.camera.udp.hanwhatechwin.HTUDPDataPacket;
import com.fenvotor.android.model.camera.info.CameraInfo;

/**
 * A Hanwha Techwin camera found by the UDP discovery broadcast, filled from its reply packet.
 */
public class HTCameraInfo extends CameraInfo {

    public HTCameraInfo(HTUDPDataPacket packet) {
        super();
        this.mac = packet.getMAC();
        this.ip = packet.getIp();
        this.port = packet.nHttpPort;
        this.deviceName = packet.getDeviceName();
        this.manufacturer = "HANWHATECHWIN";
    }
}
