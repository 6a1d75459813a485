/*
 * Holds process-wide state and helpers for the event search, filter and player screens, all in a
 * companion object so every caller reads and writes the same fields. Screens store the chosen
 * event in selectedSearchEventItem, and setEventStartEndTime, addDurationParameterEventPlayer and
 * getSelectedCameraHash derive playback times, a URL duration and a camera id from it. Small
 * settings such as notification choices, saved filters and date ranges go through Paper's default
 * book and come back with a default when absent. returnPublicUrlForDevApps rewrites BASE_URL, so
 * it should run before getInstance is called without an argument. The nested interfaces are
 * callbacks for API results, alerts and media download.
 */
package com.fenvotor.android.controller.activity.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.widget.Toast
import com.fenvotor.android.controller.activity.eventexplorer.model.SearchEventListItem
import com.fenvotor.android.controller.activity.eventplayer.EventOption
import com.fenvotor.android.controller.activity.eventplayer.EventPlayer
import com.fenvotor.android.controller.activity.filter.response.Filter
import com.fenvotor.android.controller.activity.filter.response.FilterResponse
import com.fenvotor.android.controller.activity.filter.response.Object
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.camera.CameraLabel
import com.fenvotor.android.model.features.FetauresResponseItem
import com.fenvotor.android.retrofit.Api
import com.fenvotor.android.retrofit.RetrofitClient
import com.fenvotor.android.view.playback.MediaPlaybackFrameLayout
import io.paperdb.Paper
import java.util.Calendar
import java.util.TimeZone

@SuppressLint("StaticFieldLeak")
class UtilsMethod {

    companion object {
         var BASE_URL_FOR_VOD = "https://vod.stream-service.example/"
         /**
          * Mutable: returnPublicUrlForDevApps reassigns it, and getInstance reads it as its
          * default on every call, since Kotlin evaluates default arguments at each call.
          */
         var BASE_URL = "https://api.stream-service.example/"
        const val OLDEST_FILTER_VALUE = "asc"
        const val NEWEST_FILTER_VALUE = "desc"
        const val NO_VIDEO_FOUND = "NO_VIDEO_FOUND"
        const val START_DATE_TIME_RANGE = "startDateTimeRange"
        const val END_DATE_TIME_RANGE = "endDateTimeRange"
        const val NEWEST_FILTER = "Newest"
        const val OLDEST_FILTER = "Oldest"
        const val VIDEO_MEDIA_TYPE = "Video"
        const val RECORDING = "Recording"
        const val TIMELAPSE = "Timelapse"
        const val ROLL_UP_VALUE = "PT0S"
        const val SAVE_SELECTED_SCHEDULE_ID = "selectedScheduleId"
        const val CAMERA_TYPE_TO_HIDE_SETTING_BUTTON = "H264FTP"

        //event notification enable disable dialog appearance key
        const val NOTIFICATION_PERMISSION_DIALOG_APPEARS = "dialogShowingOnAppInstall"
        const val NOTIFICATION_SAVE_LIST = "selectedNotificationOption"

        /**
         * Fields from here on are shared across screens; a change made by one screen is seen by
         * every other reader until something resets it.
         */
        var selectedCameraListFilter = ArrayList<Camera>()
        var selectedGroupListFilter = ArrayList<CameraLabel>()
        var isUserHavePTZPermissionValue: Boolean = false
        const val defaultPage = 20
        @SuppressLint("StaticFieldLeak")
        var mediaPlaybackFrameLayout: MediaPlaybackFrameLayout? = null
        var hardwareCloudAiResponse = ""
        var selectedHardwareEvent = ArrayList<String>()
        var featureList = ArrayList<FetauresResponseItem>()
        var selectedCloudAiList = ArrayList<Object>()
        var selectedEventList = ArrayList<EventOption>()
        var selectedFilter: FilterResponse? = null
        var applyFilter: Filter? = null
        /**
         * Both stay 0 until setEventStartEndTime runs with a selected event; they are then set
         * from that event's start and end.
         */
        var selectedEventStartTime: Long? = 0
        var selectedEventEndTime: Long? = 0
        var searchEventList = ArrayList<SearchEventListItem>()
        /**
         * Starts as "desc", the same value returnSortFilterValue falls back to for unknown input.
         */
        var selectedSortFilter = NEWEST_FILTER_VALUE
        var saveSelectedScheduleId = ""
        var selectedSearchEventItemPosition = 0
        /**
         * Source for setEventStartEndTime, addDurationParameterEventPlayer and
         * getSelectedCameraHash; each treats null as no event and either does nothing or returns a
         * default.
         */
        var selectedSearchEventItem: SearchEventListItem? = null
        @SuppressLint("StaticFieldLeak")
        var conText: Context? = null

        /**
         * The v1 API at baseUrl (BASE_URL when none is given), from RetrofitClient's shared clients.
         */
        @JvmOverloads
        fun getInstance(baseUrl: String = BASE_URL): Api = RetrofitClient.getInstance(baseUrl).myApi

        fun showSnackBar(view: Context, message: String) {
            Toast.makeText(view, message, Toast.LENGTH_SHORT).show()
        }

        fun saveValueForNotificationPermission() {
            Paper.book().write(NOTIFICATION_PERMISSION_DIALOG_APPEARS, true)
        }

        /**
         * Reads false until saveValueForNotificationPermission has written true under the same
         * key.
         */
        fun getNotificationDialogPromptValue(): Boolean? {
            return Paper.book().read(NOTIFICATION_PERMISSION_DIALOG_APPEARS, false)
        }

        fun saveNotificationSelectedOption(selectedList: ArrayList<String>, key: String) {
            Paper.book().write(key, selectedList)
        }

        /**
         * Returns a new empty list when nothing is stored; the elvis also covers a null read.
         */
        fun fetchNotificationSelectedOption(key: String): ArrayList<String> {
            val defaultList = ArrayList<String>()
            return Paper.book().read(key, defaultList) ?: defaultList
        }

        /**
         * Gives an empty string when the key is absent.
         */
        fun readStringDataFromLocal(key: String): String? {
            return Paper.book().read(key, "")
        }

        fun saveStringDataInLocal(key: String, value: String) {
            Paper.book().write(key, value)
        }

        /**
         * With no selected event it returns early, and the previous start and end times stay as
         * they were.
         */
        fun setEventStartEndTime() {
            val curEvent = UtilsMethod.selectedSearchEventItem

            if (curEvent == null) {
                return
            }
            selectedEventStartTime =
                CommonMethods.returnISO8601DateTimeStamp(curEvent.start)
            selectedEventEndTime =
                CommonMethods.returnISO8601DateTimeStamp(curEvent.end)
            // Widen the video window by 3 on each side
            if (EventPlayer.eventMediaType.equals(VIDEO_MEDIA_TYPE, ignoreCase = true) &&
                (curEvent.recordMode != "triggered" || selectedEventStartTime == selectedEventEndTime)
            ) {
                // The !! holds because both values were assigned just above.
                selectedEventStartTime = selectedEventStartTime!! - 3
                selectedEventEndTime = selectedEventEndTime!! + 3
            }
        }

        fun clearValueFromKey(key: String) {
            Paper.book().delete(key)
        }

        /**
         * Only the OK button reaches the callback, and always with true; Cancel just dismisses, so
         * callers never receive false from here.
         */
        fun showingCommonAlert(
            context: Context,
            tittle: String? = "",
            message: String,
            alertDialogCallBack: AlertDialogCallBack
        ) {
            val alertBuilder = AlertDialog.Builder(context)
            alertBuilder.setTitle(tittle)
            alertBuilder.setMessage(message)
            alertBuilder.setPositiveButton(R.string.okay_text) { _, _ ->
                alertDialogCallBack.onButtonClick(true)
            }
            alertBuilder.setNegativeButton(R.string.cancel_text) { dialog, _ ->
                dialog.dismiss()
            }
            val alert = alertBuilder.create()
            // Non-cancelable, so the back key or a touch outside can't close it; the user must
            // pick one of the two buttons.
            alert?.setCancelable(false)
            alert?.show()
        }

        /**
         * Width in pixels of the activity's default display, read through DisplayMetrics.
         */
        fun returnScreenWidith(context: Activity): Int {
            val metrics = DisplayMetrics()
            context.windowManager.defaultDisplay.getMetrics(metrics)

            val width = metrics.widthPixels

            return width
        }

        /**
         * Picks the API base from a host-name string resource: a case-insensitive match with the
         * expected host selects the main API address, and anything else switches to the staging
         * address. Must run before getInstance() relies on its default.
         */
        fun returnPublicUrlForDevApps(context: Context) {
            val networkValue = context.resources.getString(R.string.api_url_host_name)
            BASE_URL = if (networkValue.equals("sapi.stream-service.example", ignoreCase = true)) {
                "https://api.stream-service.example/"
            } else {
                "https://api.stream-staging.example/"
            }
            Log.e("baseUrl=>", BASE_URL)
        }

        /**
         * Appends the event length as a query parameter, so the URL is expected to already carry a
         * query string. Example: start 1000 and end 1600 give "&duration=600". With no selected
         * event or a non-positive duration the URL comes back unchanged, so the result is never
         * null.
         */
        fun addDurationParameterEventPlayer(baseUrl: String): String? {
            var url = baseUrl
            //Duration is taken from the selected event's start and end
            val curEvent = UtilsMethod.selectedSearchEventItem
            if (curEvent != null) {
                val start: Long = CommonMethods.returnISO8601DateTimeStamp(curEvent.start)
                val end: Long = CommonMethods.returnISO8601DateTimeStamp(curEvent.end)
                val duration = end - start
                if (duration > 0) {
                    url += "&duration=$duration"
                }
            }
            return url
        }

        /**
         * Maps the sort label to the API value, ignoring case: "oldest" gives "asc", while
         * "Newest" and any other text give "desc".
         */
        fun returnSortFilterValue(sendValue: String): String {
            if (sendValue.equals(NEWEST_FILTER, ignoreCase = true)) {
                return NEWEST_FILTER_VALUE
            } else if (sendValue.equals(OLDEST_FILTER, ignoreCase = true)) {
                return OLDEST_FILTER_VALUE
            } else {
                return NEWEST_FILTER_VALUE
            }
        }

        /**
         * applyFilter must be set first; a null throws at the !! before anything is written.
         */
        fun saveApplyFilter() {
            Paper.book().write(Constant.APPLY_FILTER_SAVE_KEY, applyFilter!!)
        }

        fun saveStartTimeRange(startTimeDateRange: Calendar) {
            Paper.book().write(START_DATE_TIME_RANGE, startTimeDateRange)
        }

        fun saveEndTimeRange(endTimeDateRange: Calendar) {
            Paper.book().write(END_DATE_TIME_RANGE, endTimeDateRange)
        }

        fun saveStringValue(key: String, value: String) {
            Paper.book().write(key, value)
        }

        /**
         * The template turns the read into a String; an absent key yields the empty default.
         */
        fun returnStringValueFromKey(key: String): String {
            return "${Paper.book().read(key, "")}"
        }

        /**
         * Returns null when no range has been saved yet; the end range below works the same way.
         */
        fun returnSaveStartDateTimeRange(): Calendar? {
            return Paper.book().read(START_DATE_TIME_RANGE, null)
        }

        fun returnSaveEndDateTimeRange(): Calendar? {
            return Paper.book().read(END_DATE_TIME_RANGE, null)
        }

        fun returnUserType(): String {
            return Model.getInstance().userModel.user.subuserType.name
        }

        fun returnUserIdForFilter(): String {
            return CommonMethods.userId
        }

        /**
         * Turns operator codes into display symbols, and returnSignEnum does the reverse, so "ge"
         * becomes "≥" and back to "ge". Unknown input maps to an empty string in both.
         */
        fun returnSignSymbol(operators: String): String {
            return when (operators) {
                "eq" -> "="
                "gt" -> ">"
                "ge" -> "≥"
                "lt" -> "<"
                "le" -> "≤"
                else -> ""
            }
        }

        fun returnSignEnum(operators: String): String {
            return when (operators) {
                ">" -> "gt"
                "≥" -> "ge"
                "<" -> "lt"
                "≤" -> "le"
                "=" -> "eq"
                else -> ""
            }
        }

        /**
         * Empty string when no event is selected or the event has no camera.
         */
        fun getSelectedCameraHash(): String {
            return selectedSearchEventItem?.camera?.id ?: ""
        }

        /**
         * Linear scan of the model's camera list comparing each cameraHash() with the id; the
         * first match wins, and null means none matched.
         */
        fun returnCamera(cameraId: String): Camera? {
            for (curCamera in Model.getInstance().cameraModel.cameraList) {
                if (cameraId == curCamera.cameraHash()) {
                    Log.e("eventPlayerMatched=>", "true")
                    return curCamera
                }
            }
            return null
        }

        /**
         * Image only when the start and end strings are equal and the mode is "triggered"; every
         * other combination counts as video.
         */
        fun returnMediaType(startDate: String, endDate: String, recordMode: String): String {
            if (startDate == endDate && recordMode == "triggered") {
                return "Image"
            }
            return VIDEO_MEDIA_TYPE
        }

        /**
         * TimeZone.getTimeZone falls back to GMT when the user's timezone id is not recognized;
         * the lookup runs once for the log and again for the result.
         */
        fun returnUserTimeZone(): TimeZone {
            Log.e(
                "returnTimeZone=>",
                TimeZone.getTimeZone(Model.getInstance().userModel.user.timezone).toString()
            )
            return TimeZone.getTimeZone(Model.getInstance().userModel.user.timezone)
        }

        /**
         * The first feature named "mediaDownload", case ignored, decides; a null enabled flag or a
         * missing feature gives false.
         */
        fun returnDownloadStatus(): Boolean {
            for (item in featureList) {
                if (item.name.equals("mediaDownload", ignoreCase = true)) {
                    return item.enabled ?: false
                }
            }
            return false
        }

        //Clear feature list, user uuid and user id
        fun clearFeatiresList() {
            // Assigns a fresh list rather than clearing the old one, so any reference still held
            // to the old list keeps its items.
            featureList = ArrayList()
            CommonMethods.userUuid = ""
            CommonMethods.userId = ""
        }
    }

    /**
     * Callback carrying the ResponseCode of an API call.
     */
    interface ApiResponseCode {
        fun apiResponse(responseCode: ResponseCode)
    }

    /**
     * Receives true when the OK button of showingCommonAlert is pressed.
     */
    interface AlertDialogCallBack {
        fun onButtonClick(buttonStatus: Boolean)
    }

    interface MediaDownloadDialogCallback {
        fun downloadMediaClick(startTimeMillisecond: Long, endTimeMillisecond: Long)
    }

}
