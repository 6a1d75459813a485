/*
 * Collects a feedback message from the signed-in user and posts it, with their account details, as
 * JSON to the feedback endpoint on the configured API host. onCreate fills the username, app
 * description and email views from the user model, then wires the keyboard's done action to the
 * send button, so both routes share one validation. The send handler checks the trimmed text
 * length, shows a spinner, nests the user fields under a data key next to a version, and enqueues
 * an OkHttp POST carrying access-token and device-id headers. The callbacks hide the spinner and
 * then either close the activity or show a toast.
 */
package com.fenvotor.android.lib

import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.user.User

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

class Feedback : CCFragmentActivity() {
    var clearJustOnce: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Keeps the soft keyboard closed when the screen opens, so it appears only once the user
        // focuses an input.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // runs funExecute when the keyboard's done action is pressed
        fun onClickKeyboardDoneButton(text: EditText, funExecute: () -> Unit) {
            // Returning true consumes the done action so the IME skips its default handling; any
            // other action returns false and keeps the default behaviour.
            text.setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    funExecute()
                    true
                } else false
            }
        }

        val feedback_feedback_input = findViewById<EditText>(R.id.feedback_feedbackinput)
        // callOnClick runs the send button's own listener, so a keyboard submit gets the same
        // length check and request as a tap.
        onClickKeyboardDoneButton(feedback_feedback_input) {
            findViewById<Button>(R.id.send_button).callOnClick()
        }
        // The click listener captures this User object, so every send from this screen uses the
        // object fetched here.
        val user: User = Model.getInstance().getUserModel().user
        var appDescriptionStr = getString(R.string.app_descr)

        val usernameText: TextView = findViewById(R.id.feedback_username)

        // setting up values for views
        usernameText.text = user.getUsername()
        findViewById<TextView>(R.id.feedback_appdescription).text = appDescriptionStr
        findViewById<TextView>(R.id.feedback_email).text = user.email

        // send button finds feedback input text and validates it and accordingly submits or prompts for more text
        findViewById<Button>(R.id.send_button).setOnClickListener {
            // Counts trimmed characters, so at least 11 are needed; "hello world" (11) passes,
            // and surrounding spaces do not count since the sent text is trimmed.
            if (findViewById<EditText>(R.id.feedback_feedbackinput).text.toString().trim().length > 10) {
                // The spinner is shown before the request; both the response and the failure
                // callbacks hide it again.
                showRefreshSpinner("Loading", "Sending Feedback", true)
                // The feedback is read from the field again and trimmed the same way as in the
                // check, so the sent text has the length that was validated.
                val data = JSONObject().apply {
                    put("username", user.username)
                    put("name", user.name)
                    put("email", user.email)
                    put("appDescription", appDescriptionStr)
                    put("feedback",
                            findViewById<EditText>(R.id.feedback_feedbackinput).text.toString().trim())
                }
                // The resulting body has the form
                // {"data":{username,name,email,appDescription,feedback},"version":...}.
                val postData = JSONObject().apply {
                    put("data", data)
                    put("version", "3.11.0.13")
                }.also {
                    println(it)
                }
                val sURL =
                        String.format("https://" + resources.getString(R.string.api_url_host_name) + "/api/v2/support/feedback/")
                val JSON = MediaType.parse("application/json")
                val client = OkHttpClient()
                val body = RequestBody.create(JSON, postData.toString())
                // header() replaces any earlier value with the same name; the access token is sent
                // exactly as IdentityManager returns it, with no scheme prefix added here.
                val request = Request.Builder()
                        .url(sURL)
                        .header("Authorization", IdentityManager.getAccessToken(this))
                        .header("X-Device-Id", IdentityManager.getDeviceId(this))
                        .post(body)
                        .build()
                // The call runs asynchronously; onResponse is called for any HTTP status, so the
                // screen closes only when the server reports success.
                client.newCall(request).enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // string() reads the whole body and closes it; the text is only printed.
                        val responseData = response.body()?.string()
                        println(responseData)
                        hideRefreshSpinner("Loading", "Sending Feedback", true)
                        // isSuccessful is true only for status codes 200 to 299; other statuses
                        // leave the activity open and show a toast.
                        if (response.isSuccessful) {
                            finish()
                        } else {
                            runOnUiThread {
                                Toast.makeText(this@Feedback,
                                               "Failed to send feedback",
                                               Toast.LENGTH_SHORT).show()
                            }
                        }
                    }

                    // Called for network errors, timeouts or cancellation, not for HTTP error
                    // statuses; the spinner and toast are posted to the UI thread because OkHttp
                    // callbacks run on a background thread.
                    override fun onFailure(call: Call, e: IOException) {
                        println("failed to execute response")
                        runOnUiThread {
                            hideRefreshSpinner("Loading", "Sending Feedback", true)
                            Toast.makeText(this@Feedback,
                                           "Failed to send feedback",
                                           Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            } else {
                // Input that is too short sends nothing; the toast is the only effect.
                Toast.makeText(this,
                               "Your feedback must be more than 10 characters",
                               Toast.LENGTH_SHORT).show()
            }
        }
    }
}
