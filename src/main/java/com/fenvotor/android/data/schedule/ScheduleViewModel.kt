/*
 * Sends authenticated schedule requests and turns the replies into model updates: listing,
 * creating, renaming and deleting schedules, adding, editing and deleting their entries, and
 * reading or setting which cameras and schedules are linked. Each request builds a "Bearer "
 * header from IdentityManager, is enqueued on RetrofitClient's myApi, and is answered
 * asynchronously by a Callback. Most callbacks map the HTTP status onto a ResponseCode in a
 * DataResponse and pass it to a process method of scheduleModel; the camera-setting and usage
 * lookups report instead through the GetScheduleSettingCallBack and UpdateSelectedCameraList
 * listeners. Outgoing bodies are built as org.json objects and converted to Gson objects by
 * returnJsonObject. Incoming schedule lists are streamed through readSchedulesStream, readSchedule
 * and readEntries, which match field names read from string resources.
 */
package com.fenvotor.android.data.schedule

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.JsonReader
import android.util.JsonToken
import android.util.Log
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.CCAndroidLog
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.schedule.ScheduleEntry
import com.fenvotor.android.model.schedule.ScheduleEntryList
import com.fenvotor.android.data.DataResponse
import com.fenvotor.android.model.schedule.ScheduleModel
import com.fenvotor.android.model.schedule.ScheduleProfile
import com.fenvotor.android.retrofit.RetrofitClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps one ScheduleModel. The model's context must be non-null when this is constructed, because
 * the context field unwraps it with !! and throws NullPointerException otherwise.
 */
class ScheduleViewModel(scheduleModel: ScheduleModel) {
    val TAG = "ScheduleViewModel"
    /**
     * Callbacks reach the model with ?., so while this is null their processed results are simply
     * not delivered.
     */
    var scheduleModel: ScheduleModel? = scheduleModel
    var context: Context = scheduleModel.context!!
    /**
     * Supplies the JSON field names used when reading and writing schedules. If it were null,
     * every resources?.getString would give null, no incoming field name would match, and every
     * field would be skipped.
     */
    private var resources: Resources? = context.resources

    /**
     * Fetches the schedule setting of one camera; the result reaches the listener as the four-slot
     * list built in GetScheduleSettingCallback.
     */
    fun getScheduleSetting(
        cameraId: String,
        getScheduleSettingCallBack: GetScheduleSettingCallBack
    ) {
        // The token is read again on each call, so a token stored after construction is picked up.
        val token = "Bearer " + IdentityManager.getAccessToken(context)
        val getScheduleSettingCall: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getScheduleSetting(
                cameraId,
                token
            )
        getScheduleSettingCall.enqueue(
            GetScheduleSettingCallback(
                getScheduleSettingCallBack,
                this
            )
        )
    }

    /**
     * Parses a camera's schedule-setting reply into event and notification schedule ids and names
     * and hands them to the listener in a fixed order.
     */
    class GetScheduleSettingCallback internal constructor(
        getScheduleSettingCallBack: GetScheduleSettingCallBack,
        scheduleViewModel: ScheduleViewModel
    ) :
        Callback<ResponseBody> {
        private var getScheduleSettingCallBack: GetScheduleSettingCallBack? = null
        private var scheduleViewModel: ScheduleViewModel? = null
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Retrofit returns a null body for non-2xx replies, so for codes such as 401 or 426
            // nothing is parsed and the listener is not called.
            val responseBody = response.body()
            var eventScheduleId = ""
            var eventScheduleName = ""
            var notificationScheduleId = ""
            var notificationScheduleName = ""

            // The body can only be read once.
            val responseBody1 = responseBody?.string()
            if (responseBody1 != null) {
                val selectedIdList: ArrayList<String> = ArrayList<String>()

                Log.e("responseBody", "=>$responseBody1")

                // A body that is not a JSON object makes this constructor throw JSONException.
                val json = JSONObject(responseBody1)
                // get throws JSONException when the key is absent, so all four keys must be
                // present. Checking for JSONObject.NULL first keeps a JSON null from being read as
                // text; a null or empty value leaves the variable at "".
                if (json.get("eventScheduleId") != JSONObject.NULL && json.getString("eventScheduleId").toString().isNotEmpty()) {
                    eventScheduleId = json.getString("eventScheduleId").toString()
                }

                if (json.get("eventScheduleName") != JSONObject.NULL && json.getString("eventScheduleName").toString().isNotEmpty()) {
                    eventScheduleName = json.getString("eventScheduleName").toString()
                }

                // The reply key is "notificationsScheduleId" (plural), while the local variable is
                // singular.
                if (json.get("notificationsScheduleId") != JSONObject.NULL && json.getString("notificationsScheduleId").toString().isNotEmpty()) {
                    notificationScheduleId = json.getString("notificationsScheduleId").toString()
                }

                if (json.get("notificationsScheduleName") != JSONObject.NULL && json.getString("notificationsScheduleName").toString().isNotEmpty()) {
                    notificationScheduleName =
                        json.getString("notificationsScheduleName").toString()
                }



                // Positions are fixed: 0 event schedule id, 1 event schedule name, 2 notification
                // schedule id, 3 notification schedule name. A value the server sends as "" or null
                // stays "" in its slot.
                selectedIdList.add(0, eventScheduleId)
                selectedIdList.add(1, eventScheduleName)
                selectedIdList.add(2, notificationScheduleId)
                selectedIdList.add(3, notificationScheduleName)

                Log.e("selectedIdList", "=>" + selectedIdList.toString())

                // Called once per reply that had a body. The listener was stored in init and is
                // non-null there.
                getScheduleSettingCallBack!!.onResult(selectedIdList)

            }


            // Non-200 codes map onto ResponseCode as in the other callbacks: 401 to AUTH_FAILURE,
            // 426 to UPGRADE_REQUIRED, any other code to REFRESH_FAILURE.
            if (response.code() != 200) {
                val responseCode: ResponseCode
                when (response.code()) {
                    401 -> {
                        responseCode = ResponseCode.AUTH_FAILURE
                    }
                    426 -> {
                        responseCode = ResponseCode.UPGRADE_REQUIRED
                    }
                    else -> {
                        responseCode = ResponseCode.REFRESH_FAILURE
                    }
                }
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        }

        /**
         * Stores the constructor arguments in the nullable fields that onResponse unwraps.
         */
        init {
            this.getScheduleSettingCallBack = getScheduleSettingCallBack
            this.scheduleViewModel = scheduleViewModel
        }
    }

    /**
     * Receives the list in the order event id, event name, notification id, notification name,
     * with "" for any value the server left empty or null.
     */
    interface GetScheduleSettingCallBack {
        fun onResult(selectedIdList: ArrayList<String>)
    }

    /**
     * The first list holds the event camera ids and the second the notification camera ids;
     * getScheduleUsageV1 passes them in that order.
     */
    interface UpdateSelectedCameraList {
        fun update(eventCameraIds: ArrayList<String>, notificationCameraIds: ArrayList<String>)
    }

    /**
     * Assigns notification and event schedules to a camera. Nothing is reported back to the
     * caller; the reply is only read and its status mapped.
     */
    fun updateScheduleSetting(
        cameraId: String,
        notificationId: String,
        eventScheduleId: String?
    ) {
        // The request is built and enqueued one second later, on the main thread; the network call
        // itself still runs asynchronously through enqueue.
        Handler(Looper.getMainLooper()).postDelayed({
            val jsonObject =
                CommonMethods.returnRequestBody(notificationId, eventScheduleId)

            // This model object, not the org.json object above, is what is sent as the request
            // body.
            val updateScheduleModel = UpdateScheduleModel(notificationId, eventScheduleId)

            // The Gson copy is only used for the log line below.
            val json = returnJsonObject(jsonObject)
            Log.e(TAG, "=>$json")
            val token =
                "Bearer " + IdentityManager.getAccessToken(context)
            val api =
                RetrofitClient.getInstance(UtilsMethod.BASE_URL)
                    .myApi
            val udpateCameraSettingCall: Call<ResponseBody> =
                api.updateScheduleSetting(
                    cameraId,
                    updateScheduleModel,
                    token
                )
            udpateCameraSettingCall.enqueue(object :
                Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // string() reads the whole reply and closes the body; the text itself is not
                    // used.
                    response.body()?.string()
                    if (response.code() != 200) {
                        val responseCode: ResponseCode
                        when (response.code()) {
                            401 -> {
                                responseCode = ResponseCode.AUTH_FAILURE
                            }
                            426 -> {
                                responseCode = ResponseCode.UPGRADE_REQUIRED
                            }
                            else -> {
                                responseCode = ResponseCode.REFRESH_FAILURE
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
            })
        }, 1000)
    }

    /**
     * Asks which cameras use the given schedule for events and for notifications, and reports the
     * two id lists to the listener.
     */
    fun getScheduleUsageV1(
        scheduleProfile: ScheduleProfile?,
        updateSelectedCameraList: UpdateSelectedCameraList
    ) {
        // A null profile or a null hash is passed to the API as an empty string.
        val scheduleHash: String? = scheduleProfile?.scheduleHash
        val token =
            "Bearer " + IdentityManager.getAccessToken(context)
        val getScheduleUsage: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getScheduleUsageV1(
                scheduleHash.orEmpty(),
                token
            )
        getScheduleUsage.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val getScheduleDataResponse = GetScheduleDataResponse()
                val res = response.body()

                val responseBody = res?.string()
                // On any non-200 code the listener is not called; the code is only recorded on a
                // local response object.
                if (response.code() != 200) {

                    when (response.code()) {
                        401 -> {
                            getScheduleDataResponse.responseCode = ResponseCode.AUTH_FAILURE
                        }
                        426 -> {
                            getScheduleDataResponse.responseCode = ResponseCode.UPGRADE_REQUIRED
                        }
                        else -> {
                            getScheduleDataResponse.responseCode = ResponseCode.REFRESH_FAILURE
                        }
                    }
                } else {
                    // The listener is called only for a 200 reply with a body.
                    if (responseBody != null) {

                        var updateSelectedCameraList: UpdateSelectedCameraList =
                            updateSelectedCameraList

                        // Both lists start empty, so a missing or null "events" or "notifications"
                        // key still yields an empty, non-null list. For
                        // {"events":["a","b"],"notifications":null} the listener gets
                        // update(["a","b"], []).
                        var additionalCamerasHash: ArrayList<String> = ArrayList<String>()
                        var notificationIdsArray: ArrayList<String> = ArrayList<String>()

                        val msg: String = " responseUsage=>$responseBody"

                        Log.e(TAG, msg)
                        val json = JSONObject(responseBody)

                        if (json.has("notifications")) {
                            if (json.isNull("notifications")) {
                                notificationIdsArray = ArrayList<String>()
                            } else {
                                // Elements are copied in array order; getString throws
                                // JSONException if a value is not a string-convertible element.
                                val jsonArray = json.getJSONArray("notifications")
                                for (i in 0 until jsonArray.length()) {
                                    notificationIdsArray.add(jsonArray.getString(i))
                                }
                            }

                        }

                        if (json.has("events")) {
                            if (json.isNull("events")) {
                                additionalCamerasHash = ArrayList<String>()
                            } else {
                                val jsonArray = json.getJSONArray("events")
                                for (i in 0 until jsonArray.length()) {
                                    additionalCamerasHash.add(jsonArray.getString(i))
                                }
                            }
                        }
                        // Events go first, matching the parameter order of
                        // UpdateSelectedCameraList.update.
                        updateSelectedCameraList.update(
                            additionalCamerasHash,
                            notificationIdsArray
                        )

                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    /**
     * Builds the body for one entry: a day flag per index, 0 as Sunday through 6 as Saturday, with
     * the key names taken from string resources, plus the entry's stored range. Indexes above 6
     * add nothing, and a shorter array leaves the later days out.
     */
    private fun returnUpdateScheduleEntryObject(updateScheduleEntry: ScheduleEntry): JSONObject {

        val jsonObject = JSONObject()
        Log.e(
            TAG,
            "update1=>" + updateScheduleEntry.effectiveDays + "=>" + updateScheduleEntry.effectiveDays.size + ""
        );
        for (i in 0 until updateScheduleEntry.effectiveDays.size) {// 0 to 6 
            if (i == 0) {
                jsonObject.put(
                    resources?.getString(R.string.json_field_schedule_entry_sun),
                    updateScheduleEntry.effectiveDays[i]
                )
            }
            if (i == 1) {
                jsonObject.put(
                    resources?.getString(R.string.json_field_schedule_entry_mon),
                    updateScheduleEntry.effectiveDays[i]
                )
            }
            if (i == 2) {
                jsonObject.put(
                    resources?.getString(R.string.json_field_schedule_entry_tue),
                    updateScheduleEntry.effectiveDays[i]
                )
            }
            if (i == 3) {
                jsonObject.put(
                    resources?.getString(R.string.json_field_schedule_entry_wed),
                    updateScheduleEntry.effectiveDays[i]
                )
            }
            if (i == 4) {
                jsonObject.put(
                    resources?.getString(R.string.json_field_schedule_entry_thu),
                    updateScheduleEntry.effectiveDays[i]
                )
            }
            if (i == 5) {
                jsonObject.put(
                    resources?.getString(R.string.json_field_schedule_entry_fri),
                    updateScheduleEntry.effectiveDays[i]
                )
            }
            if (i == 6) {
                jsonObject.put(
                    resources?.getString(R.string.json_field_schedule_entry_sat),
                    updateScheduleEntry.effectiveDays[i]
                )
            }
        }


        // range must already be set on the entry; addScheduleEntry and updateScheduleEntry assign
        // it from returnRangeObject just before calling this.
        jsonObject.put("range", updateScheduleEntry.range)

        return jsonObject
    }

    /**
     * Builds a whole schedule body, {"name": scheduleName, "entries": [...]}, with one object per
     * entry in the profile's entry order. Each object holds the seven day flags, keyed as in
     * returnUpdateScheduleEntryObject, and a range.
     */
    private fun returnUpdateSchedule(scheduleName: String, scheduleProfile: ScheduleProfile): JSONObject {
        val jsonArray = JSONArray()
        val jsonObject = JSONObject()
        for (entry in scheduleProfile.entryList) {

            val jObj = JSONObject()
            for (i in 0 until entry.effectiveDays.size) {// 0 to 6 
                if (i == 0) {
                    jObj.put(
                        resources?.getString(R.string.json_field_schedule_entry_sun),
                        entry.effectiveDays[i]
                    )
                }
                if (i == 1) {
                    jObj.put(
                        resources?.getString(R.string.json_field_schedule_entry_mon),
                        entry.effectiveDays[i]
                    )
                }
                if (i == 2) {
                    jObj.put(
                        resources?.getString(R.string.json_field_schedule_entry_tue),
                        entry.effectiveDays[i]
                    )
                }
                if (i == 3) {
                    jObj.put(
                        resources?.getString(R.string.json_field_schedule_entry_wed),
                        entry.effectiveDays[i]
                    )
                }
                if (i == 4) {
                    jObj.put(
                        resources?.getString(R.string.json_field_schedule_entry_thu),
                        entry.effectiveDays[i]
                    )
                }
                if (i == 5) {
                    jObj.put(
                        resources?.getString(R.string.json_field_schedule_entry_fri),
                        entry.effectiveDays[i]
                    )
                }
                if (i == 6) {
                    jObj.put(
                        resources?.getString(R.string.json_field_schedule_entry_sat),
                        entry.effectiveDays[i]
                    )
                }
            }

            // Unlike the single-entry body, the range here is computed fresh from the entry's
            // hours and minutes instead of read from entry.range.
            jObj.put("range", returnRangeObject(entry))


            jsonArray.put(jObj)
        }

        jsonObject.put("name", scheduleName)
        jsonObject.put("entries", jsonArray)
        return jsonObject
    }

    /**
     * Turns an entry's start and end hour and minute into {"start", "endExclusive"} strings, each
     * with ":00" seconds appended. Any exception is printed and the object is returned with
     * whatever keys were already set, possibly none.
     */
    private fun returnRangeObject(scheduleEntry: ScheduleEntry): JSONObject {
        var jsonObject = JSONObject()

        try {
            val startHour = scheduleEntry.startHour
            val startMin = scheduleEntry.startMinute
            val endHour = scheduleEntry.endHour
            val endMin = scheduleEntry.endMinute

            Log.e(TAG, "=>time=>" + scheduleEntry.endHour + "=>" + scheduleEntry.endMinute)

            // Parsing a pattern with only hours and minutes puts both times on the same epoch day,
            // so comparing getTime below compares only the time of day.
            val sdf = SimpleDateFormat("HH:mm", Locale.US)

            // The fields are zero-padded into two digits each, so hour 9 and minute 5 become
            // "09:05".
            var startDate: Date = sdf.parse(String.format(Locale.getDefault(), "%1$02d:%2$02d", startHour, startMin))
            var endDate: Date = sdf.parse(String.format(Locale.getDefault(), "%1$02d:%2$02d", endHour, endMin))
            // For start 22:00 and end 06:00 the start is later, so after the swap start holds
            // 06:00 and end holds 22:00.
            if (startDate.getTime() > endDate.getTime()) {
                // swap start and end date to avoid wrong case
                val tempDate = startDate
                startDate = endDate
                endDate = tempDate
            }
            // The output pattern comes from a string resource and uses the default locale; if that
            // pattern is HH:mm, a start of 06:00 is written as "06:00:00".
            val sdfHour = SimpleDateFormat(
                context.resources.getString(R.string.TIME_FORMAT_HOUR_MINUTES),
                Locale.getDefault()
            )

            val startTime = sdfHour.format(startDate)

            sdfHour.format(startDate)

            jsonObject.put("start", "$startTime:00")

            val endTime = sdfHour.format(endDate)

            jsonObject.put("endExclusive", "$endTime:00")
        } catch (ex: Exception) {
            println(TAG + "=>" + ex.message)

        }
        return jsonObject
    }

    /**
     * Body for a new schedule: the given name and an empty "entries" array, so a created schedule
     * starts with no entries.
     */
    private fun returnScheduleJsonObject(scheduleName: String): JSONObject {
        val jsonObject = JSONObject()
        val jsonArray = JSONArray()
        jsonObject.put("name", scheduleName)
        jsonObject.put("entries", jsonArray)
        return jsonObject
    }

    /**
     * Replaces the camera lists of a schedule: the event and notification cameras are sent as hash
     * arrays built by returnScheduleUsageJson.
     */
    fun updateCameraList(
        scheduleHash: String,
        selectedEventCameraList: ArrayList<Camera>,
        selectedNotificationCameraList: ArrayList<Camera>
    ) {
        val jsonObject =
            returnScheduleUsageJson(selectedEventCameraList, selectedNotificationCameraList)
        // returnJsonObject is called twice, giving one Gson copy for the log and a separate one
        // for the request body.
        Log.e(TAG, "=>" + returnJsonObject(jsonObject))
        val token =
            "Bearer " + IdentityManager.getAccessToken(context)
        val createScheduleCall: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi
                .updateScheduleUsage(
                    scheduleHash,
                    returnJsonObject(jsonObject),
                    token
                )
        createScheduleCall.enqueue(UpdateCameraListCallback())
    }

    /**
     * Maps the update reply's status onto a response object of its own; a 200 with a null body
     * leaves that code unchanged. The result is not passed to the model.
     */
    internal class UpdateCameraListCallback : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            val addScheduleDataResponse = AddScheduleDataResponse("name")
            val addScheduleResponeBody = response.body()
            val responseBody =
                addScheduleResponeBody?.string()
            when {
                response.code() == 200 -> if (responseBody != null) {
                    addScheduleDataResponse.responseCode = ResponseCode.SUCCESS
                }

                response.code() == 401 -> addScheduleDataResponse.responseCode =
                    ResponseCode.AUTH_FAILURE
                response.code() == 426 -> addScheduleDataResponse.responseCode =
                    ResponseCode.UPGRADE_REQUIRED
                else -> addScheduleDataResponse.responseCode = ResponseCode.REFRESH_FAILURE
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        }
    }

    /**
     * The API methods take Gson objects, so the org.json object is serialised to text and parsed
     * back. The cast holds because the text of a JSONObject is always a JSON object.
     */
    private fun returnJsonObject(json: JSONObject): JsonObject {
        var jsonObject = JsonObject()
        val jsonParser = JsonParser()
        jsonObject = jsonParser.parse(json.toString()) as JsonObject
        return jsonObject
    }


    /**
     * Builds a schedule-setting body in which a null or empty event id becomes JSON null. For
     * ("n1", "") the result is {"notificationsScheduleId":"n1","eventScheduleId":null}.
     */
    fun returnSetScheduleSettingJson(
        notificationScheduleId: String,
        eventScheduleId: String?
    ): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("notificationsScheduleId", notificationScheduleId)
        jsonObject.put(
            "eventScheduleId",
            if (eventScheduleId.isNullOrEmpty()) JSONObject.NULL else eventScheduleId
        )
        return jsonObject
    }

    /**
     * Converts the two camera lists into hash arrays under the same "notifications" and "events"
     * keys that getScheduleUsageV1 reads. Input order is kept, and an empty list gives an empty
     * array.
     */
    fun returnScheduleUsageJson(
        selectedEventCameraList: ArrayList<Camera>,
        selectedNotificationCameraList: ArrayList<Camera>
    ): JSONObject {
        val eventsHashes = ArrayList<String>()
        val notificationHashes = ArrayList<String>()

        for (camera in selectedEventCameraList) {
            eventsHashes.add(camera.cameraHash())
        }
        for (camera in selectedNotificationCameraList) {
            notificationHashes.add(camera.cameraHash())
        }

        var jsonObject = JSONObject()

        jsonObject.put("notifications", JSONArray(notificationHashes))
        jsonObject.put("events", JSONArray(eventsHashes))

        return jsonObject

    }

    /**
     * Loads the schedules of CommonMethods.globalUserId. A 200 reply is passed through
     * CommonMethods.returnScheduleArray, then streamed into the response's schedule list before
     * the model is told.
     */
    fun getscheduleList() {
        val token = "Bearer " + IdentityManager.getAccessToken(context)
        val data = RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getSchedulesList(
            CommonMethods.globalUserId,
            token
        )
        data.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val getScheduleDataResponse = GetScheduleDataResponse()
                val responseBody = response.body()
                val responseFromServer = responseBody?.string()
                // 401 maps to AUTH_FAILURE, 426 to UPGRADE_REQUIRED and any other non-200 code to
                // REFRESH_FAILURE.
                if (response.code() != 200) {
                    val responseCode: ResponseCode
                    when (response.code()) {
                        401 -> {
                            responseCode = ResponseCode.AUTH_FAILURE
                        }
                        426 -> {
                            responseCode = ResponseCode.UPGRADE_REQUIRED
                        }
                        else -> {
                            responseCode = ResponseCode.REFRESH_FAILURE
                        }
                    }
                    getScheduleDataResponse.responseCode = responseCode
                } else {
                    // A 200 reply with a null body leaves the list empty and the response code
                    // unchanged, and the model is still called.
                    if (responseFromServer != null) {
                        val responseFromServerChangeFormat =
                            CommonMethods.returnScheduleArray(
                                responseFromServer
                            )
                        Log.e(TAG, " response=>" + responseFromServerChangeFormat)

                        // The reformatted text is turned back into UTF-8 bytes because
                        // readSchedulesStream reads from a stream. If parsing throws, SUCCESS is
                        // not set and the model call below is not reached.
                        readSchedulesStream(
                            ByteArrayInputStream(
                                responseFromServerChangeFormat.toString().toByteArray(Charsets.UTF_8)
                            ),
                            getScheduleDataResponse
                        )

                        getScheduleDataResponse.responseCode =
                            ResponseCode.SUCCESS
                    }


                }
                // Reached for every onResponse that does not throw, success and error codes alike;
                // onFailure does not call the model.
                scheduleModel?.processGetScheduleDataResponse(
                    getScheduleDataResponse
                )
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }
        })
    }

    /**
     * Expects the top-level JSON to be an array of schedule objects and appends each parsed
     * profile to the response's existing list. Objects without an id give null and are dropped. A
     * non-array start throws ParseException. The reader is closed in every case, and an
     * IOException from close is only logged.
     */
    private fun readSchedulesStream(
        `in`: InputStream,
        getScheduleDataResponse: GetScheduleDataResponse
    ) {
        val reader = JsonReader(InputStreamReader(`in`, "UTF-8"))
        val scheduleProfileList =
            getScheduleDataResponse.scheduleProfileList
        try {
            if (reader.peek() !== JsonToken.BEGIN_ARRAY) {
                throw ParseException("Token is not BEGIN_ARRAY", 0)
            }
            reader.beginArray()
            while (reader.hasNext()) {
                val scheduleInformation =
                    readSchedule(reader)
                if (scheduleInformation != null) {
                    scheduleProfileList.add(scheduleInformation)
                }
            }
            reader.endArray()
        } finally {
            try {
                reader.close()
            } catch (e: IOException) {
                val errorMessage = e.message
                if (errorMessage != null) {
                    CCAndroidLog.d(context, TAG, errorMessage)
                }
            }
        }
    }

    /**
     * This function reads a schedule.
     */
    @Throws(IOException::class, ParseException::class)
    private fun readSchedule(reader: JsonReader): ScheduleProfile? {
        // Reads one schedule object from the reader's current position, which must be the start of
        // an object; CreateScheduleCallback also uses it on the create reply. The id, name and
        // entries keys come from string resources, while "cameraIds" is a literal key. Keys that
        // are unknown or null are skipped.
        if (reader.peek() !== JsonToken.BEGIN_OBJECT) {
            throw ParseException("Token is not BEGIN_OBJECT", 0)
        }
        reader.beginObject()
        var scheduleHash: String? = null
        var scheduleName: String? = null
        var cameraIds: ArrayList<String>? = null
        var entryList: ScheduleEntryList? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            // JsonReader's nextString throws IllegalStateException on a JSON null, so null values
            // are consumed with skipValue instead.
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
            } else {
                if (name == resources?.getString(R.string.json_field_schedule_id)) {
                    scheduleHash = reader.nextString()
                } else if (name == resources?.getString(R.string.json_field_schedule_name_key)) {
                    scheduleName = reader.nextString()
                } else if (name == "cameraIds") {
                    cameraIds = readCameraIdArrayList(reader)
                } else if (name == resources?.getString(R.string.json_field_schedule_entries)) {
                    entryList = readEntries(reader)
                } else {
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the id is required. {"name":"Night"} with no id yields null, while an id with no
        // name yields a profile whose name is null.
        if (scheduleHash != null) {
            val scheduleProfile =
                ScheduleProfile(
                    scheduleHash,
                    scheduleName
                )
            // Left null when the reply has no "cameraIds" key or its value is null.
            scheduleProfile.cameraIds = cameraIds
            // Without an entries key, the profile keeps the entryList it was constructed with.
            if (entryList != null) {
                scheduleProfile.entryList = entryList
            }
            return scheduleProfile
        }
        return null
    }

    @Throws(IOException::class, ParseException::class)
    private fun readCameraIdArrayList(reader: JsonReader): ArrayList<String> {
        val cameraIds = ArrayList<String>()
        if (reader.peek() !== JsonToken.BEGIN_ARRAY) {
            throw ParseException("Token is not BEGIN_ARRAY", 0)
        }
        reader.beginArray()
        while (reader.hasNext()) {
            cameraIds.add(reader.nextString())
        }
        reader.endArray()
        Log.e("cameraId=>", cameraIds.toString())
        return cameraIds
    }

    /**
     * This function reads a list of schedule entries from the JSON.
     */
    @Throws(IOException::class, ParseException::class)
    private fun readEntries(reader: JsonReader): ScheduleEntryList {
        // Reads an array of entry objects. The per-entry values are reset at the start of each
        // loop, so a field missing from one entry never inherits the previous entry's value; the
        // hours and minutes default to 0.
        val entryList = ScheduleEntryList()
        if (reader.peek() !== JsonToken.BEGIN_ARRAY) {
            throw ParseException("Token is not BEGIN_ARRAY", 0)
        }
        reader.beginArray()
        while (reader.hasNext()) {
            var entryHash: String? = null
            var all_day = false
            // Index 0 is Sunday through 6 Saturday, the same order returnUpdateScheduleEntryObject
            // writes back. Days not present stay false.
            val effectiveDays = BooleanArray(7)
            var start_hour = 0
            var start_min = 0
            var end_hour = 0
            var end_min = 0
            if (reader.peek() !== JsonToken.BEGIN_OBJECT) {
                throw ParseException("Token is not BEGIN_OBJECT", 0)
            }
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                if (reader.peek() === JsonToken.NULL) {
                    reader.skipValue()
                } else {
                    if (name == resources?.getString(R.string.json_field_schedule_entry_hash)) {
                        entryHash = reader.nextString()
                    } else if (name == resources?.getString(
                            R.string.json_field_schedule_entry_all_day
                        )
                    ) {
                        // All-day is true only when the value's text is "1", so "0" or any other
                        // text gives false. A JSON boolean here makes nextString throw
                        // IllegalStateException.
                        all_day =
                            reader
                                .nextString()
                                .equals(
                                    "1",
                                    ignoreCase = true
                                )
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_sun)) {
                        // nextBoolean needs a real JSON boolean; a string such as "true" throws
                        // IllegalStateException.
                        effectiveDays[0] =
                            java.lang.Boolean.valueOf(reader.nextBoolean()).equals(true)
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_mon)) {
                        effectiveDays[1] =
                            java.lang.Boolean.valueOf(reader.nextBoolean()).equals(true)
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_tue)) {
                        effectiveDays[2] =
                            java.lang.Boolean.valueOf(reader.nextBoolean()).equals(true)
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_wed)) {
                        effectiveDays[3] =
                            java.lang.Boolean.valueOf(reader.nextBoolean()).equals(true)
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_thu)) {
                        effectiveDays[4] =
                            java.lang.Boolean.valueOf(reader.nextBoolean()).equals(true)
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_fri)) {
                        effectiveDays[5] =
                            java.lang.Boolean.valueOf(reader.nextBoolean()).equals(true)
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_sat)) {
                        effectiveDays[6] =
                            java.lang.Boolean.valueOf(reader.nextBoolean()).equals(true)
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_start_hour)) {
                        // nextInt also accepts a numeric string such as "7"; non-numeric text
                        // throws NumberFormatException.
                        start_hour = reader.nextInt()
                    } else if (name == resources?.getString(
                            R.string.json_field_schedule_entry_start_minute
                        )
                    ) {
                        start_min = reader.nextInt()
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_end_hour)) {
                        end_hour = reader.nextInt()
                    } else if (name == resources?.getString(R.string.json_field_schedule_entry_end_minute)) {
                        end_min = reader.nextInt()
                    } else {
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            // Entries without a non-empty hash are read but not added to the list.
            if (entryHash != null && entryHash.isNotEmpty()) {
                val se =
                    ScheduleEntry()
                se.entryHash = entryHash
                // The hash doubles as the id, which updateScheduleEntry puts in the request path.
                se.id = entryHash
                se.setEffectiveDays(effectiveDays)
                se.isAllDay = all_day
                // For all-day entries the parsed times are not copied, so the entry keeps its own
                // time defaults.
                if (!all_day) {
                    se.startHour = start_hour
                    se.startMinute = start_min
                    se.endHour = end_hour
                    se.endMinute = end_min
                }
                entryList.add(se)
            }
        }
        reader.endArray()
        return entryList
    }


    /**
     * Adds one entry to a schedule and reports the outcome through AddScheduleEntryCallback to
     * processAddScheduleEntryDataResponse.
     */
    fun addScheduleEntry(scheduleEntry: ScheduleEntry, schedule_id: String) {

        // Must come before building the body, because returnUpdateScheduleEntryObject copies
        // entry.range into the JSON.
        scheduleEntry.range = returnRangeObject(scheduleEntry)

        // Create the JSON request body.
        val jsonObject =
            returnUpdateScheduleEntryObject(scheduleEntry)

        // Carries the entry and schedule id so that the model can tell which addition the status
        // belongs to.
        val addScheduleEntryDataResponse = AddScheduleEntryDataResponse(scheduleEntry, schedule_id)

        Log.e(TAG, "=>" + returnJsonObject(jsonObject))
        val token =
            "Bearer " + IdentityManager.getAccessToken(context)
        val addScheduleEntryCall: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi
                .addScheduleEntry(
                    schedule_id,
                    returnJsonObject(jsonObject),
                    token
                )
        addScheduleEntryCall.enqueue(AddScheduleEntryCallback(addScheduleEntryDataResponse, this))
    }

    /**
     * Deletes an entry identified by its hash; no body is sent, and the response object carries
     * only that hash.
     */
    fun deleteScheduleEntry(scheduleEntry: ScheduleEntry, schedule_id: String) {

        val deleteScheduleEntryDataResponse =
            DeleteScheduleEntryDataResponse(scheduleEntry.entryHash)
        val token =
            "Bearer " + IdentityManager.getAccessToken(context)
        val deleteScheduleEntryCall: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi
                .deleteScheduleEntry(
                    schedule_id,
                    scheduleEntry.entryHash,
                    token
                )
        deleteScheduleEntryCall.enqueue(
            DeleteScheduleEntryCallback(
                deleteScheduleEntryDataResponse,
                this
            )
        )
    }

    /**
     * Same sequence as addScheduleEntry: the range is stored on the entry first and then copied
     * into the body. The path uses scheduleEntry.id, which readEntries sets to the hash.
     */
    fun updateScheduleEntry(scheduleEntry: ScheduleEntry, schedule_id: String) {
        scheduleEntry.range = returnRangeObject(scheduleEntry)

        // Create the JSON request body.
        val jsonObject =
            returnUpdateScheduleEntryObject(scheduleEntry)

        val editScheduleEntryDataResponse = EditScheduleEntryDataResponse(scheduleEntry, schedule_id)

        Log.e(TAG, "=>" + returnJsonObject(jsonObject))
        val token =
            "Bearer " + IdentityManager.getAccessToken(context)
        val updateScheduleEntryCall: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi
                .updateScheduleEntry(
                    schedule_id,
                    scheduleEntry.id,
                    returnJsonObject(jsonObject),
                    token
                )
        updateScheduleEntryCall.enqueue(
            UpdateScheduleEntryCallback(
                editScheduleEntryDataResponse,
                this
            )
        )
    }

    /**
     * Deletes the schedule with the profile's hash; the outcome goes through
     * DeleteScheduleCallback to processDeleteScheduleDataResponse.
     */
    fun deleteSchedule(scheduleProfile: ScheduleProfile) {

        val deleteScheduleDataResponse =
            DeleteScheduleDataResponse()

        val token =
            "Bearer " + IdentityManager.getAccessToken(context)
        val deleteScheduleCall: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi
                .deleteSchedule(scheduleProfile.scheduleHash, token)
        deleteScheduleCall.enqueue(
            DeleteScheduleCallback(
                deleteScheduleDataResponse,
                this
            )
        )
    }

    /**
     * Creates a schedule with the given name and no entries for CommonMethods.globalUserId; the
     * hash of the new schedule is taken from the reply by CreateScheduleCallback.
     */
    fun createSchedule(scheduleName: String) {
        val createScheduleDataResponse = AddScheduleDataResponse(scheduleName)

        val json = returnScheduleJsonObject(scheduleName)
        Log.e(TAG, "=>" + returnJsonObject(json))
        val token =
            "Bearer " + IdentityManager.getAccessToken(context)
        val createScheduleCall: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi
                .createSchedules(CommonMethods.globalUserId, returnJsonObject(json), token)
        createScheduleCall.enqueue(CreateScheduleCallback(createScheduleDataResponse, this))
    }

    /**
     * Maps the create response onto the AddScheduleDataResponse. A 200 response with a null body
     * leaves responseCode unchanged. onFailure sets REFRESH_FAILURE on the object only;
     * processAddScheduleDataResponse is called only from onResponse.
     */
    internal class CreateScheduleCallback(
        addScheduleDataResponse: AddScheduleDataResponse,
        scheduleViewModel: ScheduleViewModel
    ) :
        Callback<ResponseBody> {
        private var addScheduleDataResponse: AddScheduleDataResponse? = null
        private var scheduleViewModel: ScheduleViewModel? = null

        init {
            this.addScheduleDataResponse = addScheduleDataResponse
            this.scheduleViewModel = scheduleViewModel
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Non-null here because init stores the constructor argument.
            val addScheduleDataResponse: AddScheduleDataResponse = this.addScheduleDataResponse!!

            val addScheduleResponeBody = response.body()
            val responseBody =
                addScheduleResponeBody?.string()
            when {
                response.code() == 200 -> if (responseBody != null) {
                    addScheduleDataResponse.responseCode =
                        ResponseCode.SUCCESS
                    // The reply must be a schedule object; it is read with readSchedule, and a
                    // reply without an id leaves scheduleHash null. A reply that is not an object
                    // throws ParseException out of onResponse.
                    addScheduleDataResponse.scheduleHash =
                        scheduleViewModel!!.readSchedule(JsonReader(responseBody.reader()))?.scheduleHash
                }
                response.code() == 401 -> addScheduleDataResponse.responseCode =
                    ResponseCode.AUTH_FAILURE
                response.code() == 426 -> addScheduleDataResponse.responseCode =
                    ResponseCode.UPGRADE_REQUIRED
                else -> addScheduleDataResponse.responseCode =
                    ResponseCode.REFRESH_FAILURE
            }
            scheduleViewModel!!.scheduleModel?.processAddScheduleDataResponse(addScheduleDataResponse)
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            val addScheduleDataResponse: AddScheduleDataResponse = this.addScheduleDataResponse!!
            addScheduleDataResponse.responseCode =
                ResponseCode.REFRESH_FAILURE
        }
    }

    /**
     * Sends the full schedule, with its new name and every entry with freshly computed ranges, to
     * the schedule's hash; the outcome reaches processEditScheduleDataResponse.
     */
    fun updateSchedule(
        scheduleProfile: ScheduleProfile, scheduleName: String
    ) {
        val editScheduleDataResponse = EditScheduleDataResponse(scheduleName, scheduleProfile)

        val json: JSONObject = returnUpdateSchedule(scheduleName, scheduleProfile)
        Log.e(TAG, "=>" + returnJsonObject(json))
        val token =
            "Bearer " + IdentityManager.getAccessToken(context)
        val updateScheduleCall: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi
                .updateSchedule(
                    scheduleProfile.scheduleHash,
                    returnJsonObject(json),
                    token
                )
        updateScheduleCall.enqueue(UpdateScheduleCallback(editScheduleDataResponse, this))
    }


    fun getEventScheduleForCamera() {

    }

    /**
     * Uses the same schedule-setting endpoint as getScheduleSetting, keyed by the camera's
     * settings hash, and lets the callback write the event schedule id into that camera.
     */
    fun getEventScheduleForCamera(camera: Camera) {
        val token = "Bearer " + IdentityManager.getAccessToken(
            context
        )
        val getEventScheduleForCamera: Call<ResponseBody> =
            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getScheduleSetting(
                camera.cameraSettings.hash,
                token
            )
        getEventScheduleForCamera.enqueue(GetEventScheduleForCameraCallback(camera))
    }

    /**
     * Maps a schedule call's status onto its data response, as CreateScheduleCallback does, and
     * hands the response to the schedule model; a failure only marks it REFRESH_FAILURE.
     */
    internal abstract class ScheduleStatusCallback<T : DataResponse>(
        private val dataResponse: T,
        private val scheduleViewModel: ScheduleViewModel
    ) : Callback<ResponseBody> {

        /**
         * Each subclass forwards the finished response to one ScheduleModel method; the model may
         * be null.
         */
        abstract fun process(scheduleModel: ScheduleModel?, dataResponse: T)

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // The body is never read, so any 200 counts as SUCCESS whatever it contains, unlike
            // CreateScheduleCallback, which also needs a non-null body.
            dataResponse.responseCode = when {
                response.code() == 200 -> ResponseCode.SUCCESS
                response.code() == 401 -> ResponseCode.AUTH_FAILURE
                response.code() == 426 -> ResponseCode.UPGRADE_REQUIRED
                else -> ResponseCode.REFRESH_FAILURE
            }
            // Called for every code; onFailure only sets the code and does not reach process.
            process(scheduleViewModel.scheduleModel, dataResponse)
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            dataResponse.responseCode = ResponseCode.REFRESH_FAILURE
        }
    }

    /**
     * Each of these subclasses only picks the ScheduleModel method that matches its response type;
     * the status mapping comes from ScheduleStatusCallback.
     */
    internal class AddScheduleEntryCallback(dataResponse: AddScheduleEntryDataResponse, scheduleViewModel: ScheduleViewModel) :
        ScheduleStatusCallback<AddScheduleEntryDataResponse>(dataResponse, scheduleViewModel) {
        override fun process(scheduleModel: ScheduleModel?, dataResponse: AddScheduleEntryDataResponse) {
            scheduleModel?.processAddScheduleEntryDataResponse(dataResponse)
        }
    }

    /**
     * The response holds only the entry hash, since that is all the delete call knows.
     */
    internal class DeleteScheduleEntryCallback(dataResponse: DeleteScheduleEntryDataResponse, scheduleViewModel: ScheduleViewModel) :
        ScheduleStatusCallback<DeleteScheduleEntryDataResponse>(dataResponse, scheduleViewModel) {
        override fun process(scheduleModel: ScheduleModel?, dataResponse: DeleteScheduleEntryDataResponse) {
            scheduleModel?.processDeleteScheduleEntryDataResponse(dataResponse)
        }
    }

    /**
     * Paired with EditScheduleEntryDataResponse, which holds the entry and schedule id passed to
     * updateScheduleEntry.
     */
    internal class UpdateScheduleEntryCallback(dataResponse: EditScheduleEntryDataResponse, scheduleViewModel: ScheduleViewModel) :
        ScheduleStatusCallback<EditScheduleEntryDataResponse>(dataResponse, scheduleViewModel) {
        override fun process(scheduleModel: ScheduleModel?, dataResponse: EditScheduleEntryDataResponse) {
            scheduleModel?.processEditScheduleEntryDataResponse(dataResponse)
        }
    }

    internal class DeleteScheduleCallback(dataResponse: DeleteScheduleDataResponse, scheduleViewModel: ScheduleViewModel) :
        ScheduleStatusCallback<DeleteScheduleDataResponse>(dataResponse, scheduleViewModel) {
        override fun process(scheduleModel: ScheduleModel?, dataResponse: DeleteScheduleDataResponse) {
            scheduleModel?.processDeleteScheduleDataResponse(dataResponse)
        }
    }

    /**
     * Used by updateSchedule; its response holds the new name and the profile that was sent.
     */
    internal class UpdateScheduleCallback(dataResponse: EditScheduleDataResponse, scheduleViewModel: ScheduleViewModel) :
        ScheduleStatusCallback<EditScheduleDataResponse>(dataResponse, scheduleViewModel) {
        override fun process(scheduleModel: ScheduleModel?, dataResponse: EditScheduleDataResponse) {
            scheduleModel?.processEditScheduleDataResponse(dataResponse)
        }
    }

    /**
     * Sets the camera's schedule hash from the event schedule id of a 200 reply. An absent or null
     * "events" entry, another code or a failure leaves the camera unchanged.
     */
    internal class GetEventScheduleForCameraCallback(camera: Camera) : Callback<ResponseBody> {
        private var camera: Camera? = camera

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            val responseBody = response.body()?.string()
            if (response.code() == 200 && responseBody != null) {
                val json = JSONObject(responseBody)
                if (json.has("events") && !json.isNull("events")) {
                    // "events" must be an object with a string "id". For {"events":{"id":"abc"}}
                    // the camera's schedule hash becomes "abc"; if "events" is not an object,
                    // getJSONObject throws JSONException.
                    camera!!.cameraSettings.setScheduleHash(json.getJSONObject("events").getString("id"))
                }
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        }
    }
}
