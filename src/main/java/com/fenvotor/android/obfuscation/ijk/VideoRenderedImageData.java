package com.fenvotor.android.obfuscation.ijk;

/**
 * One decoded video frame handed to the fisheye renderer: the RGBA pixels with their size, the
 * frame type, and the lens settings (RPL) and camera position of the camera it came from. The
 * native renderer reads these fields by name.
 */
public class VideoRenderedImageData {
    public int width;
    public int height;
    public byte[] data;
    public int dataSize;
    public int type;
    public String RPL;
    public Integer cameraPosition;

    public VideoRenderedImageData() {
    }
}
