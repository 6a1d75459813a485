package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

/**
 * Receives the progress of an upload as a whole-number percent of the body written.
 */
public interface UploadProgressListener {
    void onProgressUpdate(int percent);
}
