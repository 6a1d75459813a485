package com.fenvotor.android.model.camera.sdk;

/**
 * A camera firmware of the SDK catalogue: its version, where to fetch it, and whether motion
 * detection must be set again after installing it.
 */
public class CamcSdkFirmware {

    public String version;
    public String url;
    public String filename;
    public boolean needToSetMd;

    public CamcSdkFirmware(String version, String url, String filename, boolean needToSetMd) {
        this.version = version;
        this.url = url;
        this.filename = filename;
        this.needToSetMd = needToSetMd;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    public boolean requiresSetMD() {
        return needToSetMd;
    }
}
