package com.fenvotor.android.model.camera.info;

/**
 * What a camera found on the local network can do, as read from its own API.
 */
public class CameraInfoCapabilities {

    public boolean mirrorSupported = false;
    public boolean flipSupported = false;
    public boolean wdrSupported = false;
    public boolean simpleFocusSupported = false;
    public boolean wiseStreamSupported = false;
    public Integer resolutionWidth = 0;
    public Integer resolutionHeight = 0;

    public CameraInfoCapabilities() {
    }
}
