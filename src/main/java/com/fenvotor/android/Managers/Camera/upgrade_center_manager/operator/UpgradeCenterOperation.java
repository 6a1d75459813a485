package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

import android.os.AsyncTask;

/**
 * One queued upgrade-center job (a download or an upload) that runs on the operator's pool. T is
 * the type of the object that describes the job, R the result handed to onPostExecute. The key
 * names the job in the operator's queue, so the same job is not queued twice; by default it is
 * the file the job works on.
 */
public abstract class UpgradeCenterOperation<T, R> extends AsyncTask<Void, Void, R> {

    public String getKey() {
        return getFilePath();
    }

    public String getFilePath() {
        return null;
    }
}
