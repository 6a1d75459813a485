/*
 * Asks the server to start one camera by sending its hash in a PUT request. Building an instance
 * is the whole call: the init block runs it on the shared AsyncTask thread pool, and the overrides
 * supply the URL, method, JSON body and an empty result object.
 */
package com.fenvotor.android.data.camera

import android.os.AsyncTask
import com.fenvotor.android.data.CCDataTask
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.CCLog
import org.json.JSONException
import org.json.JSONObject

class AutoStartTask(val cameraHash: String) : CCDataTask<AutoStartTaskResult>(0) {
    init {
        // AsyncTask runs an instance only once, so callers must not execute it again.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
    }

    override fun getRequestUrl(): String {
        val format = getStringResource(R.string.api_url_cameras_start)
        // The host name fills the first slot of the template and the literal "RTSP" fills the
        // second.
        return String.format(format!!, getStringResource(R.string.api_url_host_name), "RTSP")
    }

    private fun getJSONBytes(cameraHash: String): ByteArray {
        val json = JSONObject()
        try {
            json.put(getStringResource(R.string.json_field_camera_hash), cameraHash)
        } catch (e: JSONException) {
            CCLog.LOG("Exception: $e")
        }

        return json.toString().toByteArray(Charsets.UTF_8)
    }

    override fun getLogTag(): String = "AutoStartTask"

    override fun getRequestMethod(): String = "PUT"

    override fun createDataResponse(): AutoStartTaskResult {
        return AutoStartTaskResult()
    }

    override fun getRequestBody(): ByteArray {
        return getJSONBytes(cameraHash)
    }
}
