package com.fenvotor.android.data.camera.management;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.util.TimerTask;

/**
 * Fired by the first attempt's timer. Aborting makes the blocked execute call fail.
 */
public class CameraManagerActionDataTask$1 extends TimerTask {
    public final HttpRequestBase request;

    public CameraManagerActionDataTask$1(CameraManagerActionDataTask task, HttpRequestBase request) {
        this.request = request;
    }

    @Override
    public void run() {
        this.request.abort();
    }
}
