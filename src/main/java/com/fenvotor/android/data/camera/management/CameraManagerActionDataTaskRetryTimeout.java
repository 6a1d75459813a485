/*
 * A TimerTask scheduled for doWork's digest-authenticated retry; when it fires it aborts that
 * request, which doWork then reports as BAD_REQUEST.
 */
package com.fenvotor.android.data.camera.management;

import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.util.TimerTask;

public class CameraManagerActionDataTaskRetryTimeout extends TimerTask {
    public final HttpRequestBase request;

    public CameraManagerActionDataTaskRetryTimeout(CameraManagerActionDataTask task, HttpRequestBase request) {
        this.request = request;
    }

    @Override
    public void run() {
        this.request.abort();
    }
}
