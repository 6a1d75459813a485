/*
 * TimerTask that aborts the first, unauthenticated GET when it fires, so the blocked execute call
 * throws and the task can finish.
 */
package com.fenvotor.android.data.camera.udp;

import cz.msebera.android.httpclient.client.methods.AbstractExecutionAwareRequest;
import cz.msebera.android.httpclient.client.methods.HttpGet;

import java.util.TimerTask;

public class UDPBroadcastGetCameraInfoDataTaskRequestTimeout extends TimerTask {
    public final HttpGet httpGet;

    public UDPBroadcastGetCameraInfoDataTaskRequestTimeout(UDPBroadcastGetCameraInfoDataTask task, HttpGet httpGet) {
        this.httpGet = httpGet;
    }

    @Override
    public void run() {
        // HttpGet extends AbstractExecutionAwareRequest, which provides abort.
        if (this.httpGet != null) {
            ((AbstractExecutionAwareRequest) this.httpGet).abort();
        }
    }
}
