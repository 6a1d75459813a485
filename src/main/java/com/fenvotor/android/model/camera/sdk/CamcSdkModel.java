package com.fenvotor.android.model.camera.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera model of the SDK catalogue: its latest firmware, the firmware the app supports, and
 * the app.
 */
public class CamcSdkModel {

    public String name;
    public CamcSdkFirmware latestFirmware;
    public List<CamcSdkFirmware> supportedFirmware;
    public CamcSdkApp app;

    public CamcSdkModel(String name, CamcSdkFirmware latestFirmware, ArrayList<CamcSdkFirmware> supportedFirmware, CamcSdkApp app) {
        this.name = name;
        this.latestFirmware = latestFirmware;
        this.supportedFirmware = supportedFirmware;
        this.app = app;
    }

    public String getName() {
        return name;
    }

    public CamcSdkFirmware getLatestFirmware() {
        return latestFirmware;
    }

    public List<CamcSdkFirmware> getSupportedFirmware() {
        return supportedFirmware;
    }

    public CamcSdkApp getApp() {
        return app;
    }
}
