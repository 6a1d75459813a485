package com.fenvotor.android.model.camera.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera app of the SDK catalogue (or one found installed on a camera, with name and version
 * only) and the camera models it runs on.
 */
public class CamcSdkApp {

    public String name;
    public String version;
    public String url;
    public String filename;
    public List<CamcSdkModel> models = new ArrayList<>();

    public CamcSdkApp(String name, String version, String url, String filename) {
        this.name = name;
        this.version = version;
        this.url = url;
        this.filename = filename;
    }

    public CamcSdkApp(String name, String version) {
        this(name, version, null, null);
    }

    public String getName() {
        return name;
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

    public List<CamcSdkModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<CamcSdkModel> models) {
        this.models = models;
    }
}
