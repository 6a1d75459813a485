/*
 * A TimerTask that aborts the pending HttpClient GET when doWork's first attempt runs past its
 * time limit, making execute throw an IOException.
 */
package com.fenvotor.android.data.camera.management;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.util.TimerTask;

public class CameraManagerActionDataTaskRequestTimeout extends TimerTask {
    public final HttpRequestBase request;

    public CameraManagerActionDataTaskRequestTimeout(CameraManagerActionDataTask task, HttpRequestBase request) {
        this.request = request;
    }

    @Override
    public void run() {
        this.request.abort();
    }
}
