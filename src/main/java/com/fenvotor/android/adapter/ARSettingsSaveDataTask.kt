/*
 * Sends the given settings JSON as a PUT body, then reports the outcome to a delegate. The URL is
 * built from a string-resource template, the API host name and the camera hash. The task starts
 * itself on the thread pool executor when it is constructed, so creating it is enough to send the
 * request.
 */
package com.fenvotor.android.adapter

import android.os.AsyncTask
import com.fenvotor.android.data.CCDataTask
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import org.json.JSONObject

class ARSettingsSaveDataTask(
    val cameraHash: String,
    val currentSettings: JSONObject?,
    var delegate: ARSettingsDelegate?
) : CCDataTask<ARSettingsSaveDataTaskResponse>(0) {
    init {
        // Runs in init after the constructor properties are assigned, so the request goes out as
        // soon as the object exists. AsyncTask rejects a second execute on the same instance.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
    }

    override fun createDataResponse(): ARSettingsSaveDataTaskResponse {
        return ARSettingsSaveDataTaskResponse()
    }

    override fun onPostExecute(response: ARSettingsSaveDataTaskResponse) {
        if (response.isSuccess) {
            delegate?.onARSettingsSaveSuccess();
        } else {
            delegate?.onARSettingsSaveFailure();
        }
        // The delegate is released after its single callback, so the task holds no reference to it
        // afterwards.
        delegate = null
    }

    override fun getLogTag(): String {
        return "ARSettingsSaveDataTask";
    }

    override fun getRequestMethod(): String {
        return "PUT";
    }

    override fun getRequestBody(): ByteArray {
        // Kotlin turns a null currentSettings into the text null, so that is what the body
        // carries.
        return currentSettings.toString().toByteArray();
    }

    override fun getRequestUrl(): String {
        val template: String? =
            Model.getInstance().context.getString(R.string.AR_SETTING_REQUEST);
        // The host name is passed first and the camera hash second, in the order the template's
        // placeholders consume them. The !! throws if the template lookup returned null.
        return String.format(
            template!!,
            Model.getInstance().getContext().getString(R.string.api_url_host_name),
            cameraHash
        );
    }
}
