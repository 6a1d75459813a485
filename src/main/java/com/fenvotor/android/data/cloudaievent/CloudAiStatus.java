package com.fenvotor.android.data.cloudaievent;

import android.net.Uri;

/**
 * Told whether a cloud AI image was saved, with the message to show and the saved image's Uri
 * (null on failure, or where the platform gives none).
 */
public interface CloudAiStatus {
    void imageDownloadStatus(boolean status, String message, Uri uri);
}
