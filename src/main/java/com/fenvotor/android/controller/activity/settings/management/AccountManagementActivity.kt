/*
 * Shows the account management screen: a delete-account button opens a confirmation dialog, and a
 * plan-information row opens PlanActivity. Leaving the screen with the system back button or the
 * action bar's home arrow plays a fade-in and push-down animation. Two nested AsyncTasks run
 * blocking HTTP GETs with DefaultHttpClient in doInBackground, off the main thread. Each passes
 * the response text, or null after a network error, to onPostExecute on the main thread.
 */
package com.fenvotor.android.controller.activity.settings.management

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.RelativeLayout

import com.fenvotor.android.controller.activity.MainAppTemplateActivity
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model

import cz.msebera.android.httpclient.client.ClientProtocolException
import cz.msebera.android.httpclient.client.methods.HttpGet
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient
import cz.msebera.android.httpclient.util.EntityUtils

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class AccountManagementActivity : MainAppTemplateActivity() {

    var getPlanInformation: GetPlanInformation? = null
    init {
        // TAG is inherited from MainAppTemplateActivity and set during construction, before
        // onCreate runs, to the class's simple name.
        TAG = AccountManagementActivity::class.java!!.simpleName
    }
    var selectedCameraHash = ""

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_management)
        val actionBar = actionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        }
        // Must follow setContentView, because intiView looks up views in that layout and a missing
        // view throws.
        intiView()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the home arrow is consumed, routed through onBackPressed so it plays the same exit
     * animation; every other item returns false without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = false

        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            onBackPressed()
            handled = true
        }

        return handled
    }

    private fun intiView() {
        findViewById<Button>(R.id.deleteAccountButton).setOnClickListener { showingDeleteAlert() }
        findViewById<RelativeLayout>(R.id.planInformationLayout).setOnClickListener {
            startActivity(Intent(this, PlanActivity::class.java))
        }
    }


    class DeleteAccount : AsyncTask<String, Void, String>() {

        override fun onPreExecute() {

        }

        /**
         * Any ClientProtocolException or IOException is logged and leaves text null, so
         * onPostExecute gets null instead of an exception.
         */
        override fun doInBackground(vararg params: String): String? {
            var text: String? = null

            val httpclient = DefaultHttpClient()
            val downloadUrlFormat = Model.getInstance().context.getString(R.string.DOWN_MEDIA_URL)
            // The DOWN_MEDIA_URL resource is a format string whose placeholder is filled with the
            // api_url_host_name resource.
            val url = String.format(downloadUrlFormat, Model.getInstance().context.getString(R.string.api_url_host_name))


            val httpGet = HttpGet(url)
            try {
                val accessToken = IdentityManager.getAccessToken(Model.getInstance().context)
                val deviceId = IdentityManager.getDeviceId(Model.getInstance().context)

                // The token is sent without the Bearer prefix that GetPlanInformation adds, along
                // with the device id header.
                httpGet.addHeader("Authorization", accessToken)
                httpGet.addHeader("X-Device-Id", deviceId)

                val response = httpclient.execute(httpGet)

                text = EntityUtils.toString(response.entity)
            } catch (e: ClientProtocolException) {
                val message = e.message
                if (message != null) {
                    Log.e("exception", message)
                }
            } catch (e: IOException) {
                val message = e.message
                if (message != null) {
                    Log.e("exception", message)
                }
            }

            return text
        }

        override fun onPostExecute(result: String?) {

            // A null result skips parsing; a body that is not a JSON object or has no jobs array
            // throws JSONException, which is logged.
            if (result != null) {

                try {
                    val reader = JSONObject(result)
                    val jobs = reader.getJSONArray("jobs")
                } catch (e: JSONException) {
                    val message = e.message
                    if (message != null) {
                        Log.e("exception->", message)
                    }
                    e.printStackTrace()
                }

            }
        }
    }


    class GetPlanInformation : AsyncTask<String, Void, String>() {

        /**
         * Filled in onPreExecute before doInBackground builds the request URL from it.
         */
        var selectedCameraHash = ""


        override fun onPreExecute() {


            // Each camera overwrites the hash, so the last one wins: for cameras A then B the
            // request targets B, and an empty list leaves the hash empty.
            val cameraLsit = Model.getInstance().getCameraModel().getCameraList()
            cameraLsit.forEach {
                selectedCameraHash = it.cameraHash()

            }
        }

        override fun doInBackground(vararg params: String): String? {
            var text: String? = null

            // With hash B the path ends in v1/cameras/B/addons; with an empty hash it becomes
            // v1/cameras//addons.
            val planUrl = "" + UtilsMethod.BASE_URL + "v1/cameras/" + selectedCameraHash + "/addons"
            val client = DefaultHttpClient()

            val httpGet = HttpGet(planUrl)

            Log.e("planUrl=>", httpGet.getURI().toString())
            try {
                val accessToken = IdentityManager.getAccessToken(Model.getInstance().getContext())

                val deviceId = IdentityManager.getDeviceId(Model.getInstance().getContext())


                httpGet.addHeader("Authorization", "Bearer " + accessToken)
                httpGet.setHeader("Accept", "application/json")


                val response = client.execute(httpGet)
                val entity = response.entity
                text = EntityUtils.toString(entity)
            } catch (e: ClientProtocolException) {
                val message = e.message
                if (message != null) {
                    Log.e("exception", message)
                }
            } catch (e: IOException) {
                val message = e.message
                if (message != null) {
                    Log.e("exception", message)
                }
            }

            return text
        }

        override fun onPostExecute(result: String?) {
        }
    }

    // Opens the given URL in an external browser.
    fun redirectToBrowser(url: String) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        // startActivity throws ActivityNotFoundException when no installed app can handle the URL.
        startActivity(i)
    }

    private fun showingDeleteAlert() {
        val dlgAlert = AlertDialog.Builder(this)
        dlgAlert.setTitle(R.string.delete_account_text)
        dlgAlert.setMessage(R.string.delete_account_alert_message)
        dlgAlert.setPositiveButton(R.string.okay_text) { dialogInterface, which ->
        }
        dlgAlert.setNegativeButton(R.string.cancel_text) { dialog, id -> dialog.dismiss() }

        val alertDialog = dlgAlert.create()
        // Back presses and outside taps do not close the dialog, so the user has to pick one of
        // its two buttons.
        alertDialog.setCancelable(false)
        alertDialog.show()


    }

}
