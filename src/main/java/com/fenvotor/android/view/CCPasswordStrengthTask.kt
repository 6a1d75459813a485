/*
 * Posts a password and optional user inputs as JSON to the password-score endpoint and turns the
 * JSON reply into a CCPasswordStrengthResult. The request starts as soon as the object is
 * constructed. parseResponseCode builds the result into response, and onPostExecute hands a result
 * to the owning CCPasswordStrength with processAgain true. Message keys from the server are
 * replaced by matching string resources when one exists.
 */
package com.fenvotor.android.view

import android.os.AsyncTask
import com.fenvotor.android.data.CCDataTask
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.utilities.CCLog
import com.fenvotor.android.utilities.CCUtils
import java.net.HttpURLConnection
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CCPasswordStrengthTask(val parent:CCPasswordStrength, val password: String, val userInputs: Array<String>?) : CCDataTask<CCPasswordStrengthResult>(0) {
    init {
        // Construction alone starts the request on the shared thread pool.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
    }

    override fun createDataResponse(): CCPasswordStrengthResult {
        return CCPasswordStrengthResult("", null,0, false, "")
    }

    override fun onPostExecute(response: CCPasswordStrengthResult) {
        parent.processResult(response, true)
    }

    private fun createResultFromResponse(json: JSONObject?): CCPasswordStrengthResult {
        var score = 0
        var success = false
        var messageKey = ""
        // A null JSON object leaves score 0, success false and an empty message key.
        json?.let {
            success = it.getBoolean("success")
            score = it.getInt("score")
            messageKey = it.getString("message")
        }

        val message = messageForMessageKey(messageKey)
        return CCPasswordStrengthResult(password, userInputs, score, success, message)
    }

    private fun getJSONBytes(): ByteArray {
        val postObject = JSONObject()
        try {
            postObject.put("password", password)
            // A null userInputs is sent as an empty array, giving a body such as
            // {"password":"...","user_input":[]}.
            postObject.put("user_input", JSONArray(userInputs ?: emptyArray<String>()))
        } catch (e: JSONException) {
            CCLog.LOG("Exception: $e")
        }

        val jsonString = postObject.toString()
        return jsonString.toByteArray()
    }

    private fun messageForMessageKey(messageKey: String): String {
        // load the message string
        var message = messageKey
        // getIdentifier returns 0 when no string resource has this name, and in that case the raw
        // key is returned as the message.
        val messageId: Int = Model.getInstance().context.resources.getIdentifier(messageKey, "string", Model.getInstance().context.packageName)
        if (messageId > 0) {
            message = Model.getInstance().context.getString(messageId)
        }
        return message
    }

    override fun configureConnection(connection: HttpURLConnection?) {
        connection?.let {
            // send the device id with the request
            IdentityManager.getDeviceId(Model.getInstance().context)?.apply {
                it?.addRequestProperty("X-Device-ID", this)
            }
        }
    }

    override fun getRequestUrl(): String {
        // The URL resource is a format string whose placeholder is filled with the API host name.
        return String.format(Model.getInstance().context.getString(R.string.PASSWORD_SCORE_URL), Model.getInstance().context.getString(R.string.api_url_host_name))
    }

    override fun getRequestMethod() = "POST"

    override fun getRequestBody(): ByteArray {
        return getJSONBytes()
    }

    override fun parseResponseCode(connection: HttpURLConnection?): ResponseCode {
        val code = super.parseResponseCode(connection)
        // create data response from the json feed
        connection!!.inputStream.apply {
            val json = CCUtils.createJSONFromInputStream(this)
            // Stores the parsed result in the inherited response field.
            response = createResultFromResponse(json)
        }
        return code
    }

    override fun requiresAuth() = false

    override fun getLogTag() = "CCPasswordStrengthTask"
}
