/*
 * Decides when to ask the user to rate the app and handles the answers. refreshRateDialog is meant
 * to be called repeatedly. On each call it decrements a persisted countdown, as long as the
 * version stored under SHOW_RATE_ALERT_KEY differs from the hard-coded current version, and it
 * shows a yes/no dialog once the countdown reaches zero. A yes opens a second dialog offering
 * rate, later or no. Rate and no store the current version, which stops all prompting until that
 * string changes, while later only restarts the countdown. All state lives in CCUserDefaults'
 * default preferences file.
 */
package com.fenvotor.android.utilities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.lib.Feedback
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.view.CCButtonDialog
import com.fenvotor.android.view.CCDialog

object CCReviewAppUtil {

    /**
     * Preference key holding the version string for which the user already gave a final answer;
     * refreshRateDialog compares it against the hard-coded version.
     */
    const val SHOW_RATE_ALERT_KEY = "rateAppByVersion"
    const val SHOW_RATE_ALERT_COUNT_KEY = "showAlertCountByVersion"
    /**
     * Number of refreshRateDialog calls between prompts, and the value the count is reset to after
     * every answer.
     */
    const val SHOW_RATE_ALERT_COUNT = 30
    const val AMCREST_APP_NAME = "Partner View"
    /**
     * App names for which prompting is allowed; they are matched exactly against the app_name
     * string resource.
     */
    val APP_LIST = arrayOf("Sample Vision", AMCREST_APP_NAME,"Hosted Cloud Video")

    val appName: String
        get() {
            val res = Model.getInstance().context.resources
            return res.getString(R.string.app_name)
        }

    /**
     * Resource flag that turns the whole rating flow off when false.
     */
    private fun ratingEnabled(): Boolean {
        return Model.getInstance().context.resources.getBoolean(R.bool.APP_RATING_SUPPORTED)
    }

    /**
     * Example: on the first call the count key is absent, so getObjectForKey stores 30 and this
     * call writes 29. The 30th call writes 0 and shows the dialog. Because the count is floored at
     * 0, every later call shows it again until an answer stores the version or LATER resets the
     * count.
     */
    fun refreshRateDialog(activity: CCFragmentActivity) {
        if (this.ratingEnabled() && (APP_LIST as Array<out String>).contains(this.appName)) {
            val currentVersion = "3.11.0.13"
            // Reading with a non-null default also persists that default when the key is missing.
            val rateAppFreezVersion = CCUserDefaults.getObjectForKey<String>(SHOW_RATE_ALERT_KEY, "")

            val showRateAlertCount = CCUserDefaults.getObjectForKey<Int>(SHOW_RATE_ALERT_COUNT_KEY, SHOW_RATE_ALERT_COUNT)

            val rateAppCount1 = Math.max(0, showRateAlertCount - 1)
            Log.e("rateAppCount1=>",rateAppCount1.toString()+"=>"+rateAppFreezVersion+currentVersion)

            // Once rate or no has stored this exact version, the countdown stops. A new hard-coded
            // version resumes it from the count already stored.
            if (rateAppFreezVersion != currentVersion) {
                val rateAppCount = Math.max(0, showRateAlertCount - 1)
                Log.e("rateAppCount=>",rateAppCount.toString())

                CCUserDefaults.setObjectForKey(SHOW_RATE_ALERT_COUNT_KEY, rateAppCount)

                if (rateAppCount == 0) {
                    showRateAppAlert(activity)
                }
            }
        }
    }

    /**
     * First prompt, which formats the app name into the rate message. YES leads to the second
     * prompt rather than to the store, and NO opens feedback. A button id other than these two
     * persists nothing, so a later refresh prompts again.
     */
    private fun showRateAppAlert(activity: CCFragmentActivity) {
        val message = String.format(
            activity.getString(R.string.label_rate_service_provider_format),
            activity.getString(R.string.app_name)
        )

        val rateDialogButtonList = ArrayList<CCDialog.CCDialogButtonConfig>()

        rateDialogButtonList.add(CCDialog.CCDialogButtonConfig("YES", activity.getString(R.string.label_rate_us_rate)))
        rateDialogButtonList.add(CCDialog.CCDialogButtonConfig("NO", activity.getString(R.string.label_rate_us_no_thanks)))

        Log.e("rateDialog=>","ente3")

        CCButtonDialog.show(
            activity,
            message,
            "",
            rateDialogButtonList.toTypedArray(),
            object : CCButtonDialog.CCButtonDialogComplete {
                override fun onComplete(buttonId: String) {
                    if (buttonId == "YES") {
                        Log.e("rateDialog=>","enter2")
                        yesActionPressed(activity)
                    } else if (buttonId == "NO") {
                        noActionPressed(activity)
                    }
                }
            })
    }

    /**
     * Second prompt with three choices; only here does YES go to the store.
     */
    private fun showSecondRateAppAlert(activity: CCFragmentActivity) {
        Log.e("rateDialog=>","enter")
        val message = String.format(
            activity.getString(R.string.label_rate_please_rate)
        )

        val rateDialogButtonList = ArrayList<CCDialog.CCDialogButtonConfig>()

        rateDialogButtonList.add(CCDialog.CCDialogButtonConfig("YES", activity.getString(R.string.label_rate_us_rate)))
        rateDialogButtonList.add(CCDialog.CCDialogButtonConfig("LATER", activity.getString(R.string.label_rate_us_later)))
        rateDialogButtonList.add(CCDialog.CCDialogButtonConfig("NO", activity.getString(R.string.label_rate_us_no_thanks)))

        CCButtonDialog.show(
            activity,
            message,
            "",
            rateDialogButtonList.toTypedArray(),
            object : CCButtonDialog.CCButtonDialogComplete {
                override fun onComplete(buttonId: String) {
                    if (buttonId == "YES") {
                        rateAppActionPressed(activity)
                    } else if (buttonId == "LATER") {
                        // LATER writes no version, so the countdown runs again from
                        // SHOW_RATE_ALERT_COUNT.
                        laterActionPressed()
                    } else if (buttonId == "NO") {
                        noActionPressed(activity)
                    }
                }
            })
    }

    internal fun yesActionPressed(activity: CCFragmentActivity) {
        Log.e("rateDialog=>","enter1")
        showSecondRateAppAlert(activity)
    }

    internal fun laterActionPressed() {
        CCUserDefaults.setObjectForKey(SHOW_RATE_ALERT_COUNT_KEY, SHOW_RATE_ALERT_COUNT)
    }

    /**
     * Tries the market URI through CCUtils.createStoreRatingIntent first. If no activity handles
     * it, opens the store's web page with a plain view intent instead.
     */
    private fun launchStoreForRating(activity: CCFragmentActivity) {
        val marketLaunch =
            Uri.parse("market://details?id=" + activity.packageName)

        val storeIntent = CCUtils.createStoreRatingIntent(marketLaunch)
        try {
            activity.startActivity(storeIntent)
        } catch (anfe: ActivityNotFoundException) {
            val appPackageName = activity.packageName
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)
                )
            )
        }
    }

    /**
     * Launches the store, then marks this version as answered and resets the count.
     */
    internal fun rateAppActionPressed(activity: CCFragmentActivity) {
        launchStoreForRating(activity)
        CCUserDefaults.setObjectForKey(
            SHOW_RATE_ALERT_KEY,
            "3.11.0.13"
        )
        CCUserDefaults.setObjectForKey(SHOW_RATE_ALERT_COUNT_KEY, SHOW_RATE_ALERT_COUNT)
    }

    /**
     * Opens the Feedback activity. If it cannot be started, the error is printed and the answer is
     * still recorded below.
     */
    internal fun noActionPressed(activity: CCFragmentActivity) {
        val feedBackIntent = Intent(activity, Feedback::class.java)
        try {
            activity.startActivity(Intent(feedBackIntent))
        } catch (activityException: ActivityNotFoundException) {
            println(activityException)
        }

        CCUserDefaults.setObjectForKey(
            SHOW_RATE_ALERT_KEY,
            "3.11.0.13"
        )
        CCUserDefaults.setObjectForKey(SHOW_RATE_ALERT_COUNT_KEY, SHOW_RATE_ALERT_COUNT)
    }

    /**
     * Records a final answer for this version without opening anything.
     */
    internal fun neverActionPressed() {
        CCUserDefaults.setObjectForKey(
            SHOW_RATE_ALERT_KEY,
            "3.11.0.13"
        )
        CCUserDefaults.setObjectForKey(SHOW_RATE_ALERT_COUNT_KEY, SHOW_RATE_ALERT_COUNT)
    }
}
