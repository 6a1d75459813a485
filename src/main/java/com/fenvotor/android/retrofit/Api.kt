/*
 * Declares the v1 HTTP endpoints that Retrofit turns into an implementation when RetrofitClient
 * creates this interface, with Gson converting request bodies and typed replies. Each method only
 * builds a Call; nothing is sent until the caller runs execute or enqueue, and enqueue callbacks
 * arrive through RetrofitClient's main-thread executor. Path placeholders are filled from @Path
 * arguments, and @Query and @Header arguments are added to the request. A null @Path value makes
 * Retrofit throw when the request is built, while a null @Header or @Query value is simply left
 * out of the request.
 */
package com.fenvotor.android.retrofit

import com.fenvotor.android.controller.activity.eventexplorer.model.BoundingBoxModel
import com.fenvotor.android.controller.activity.filter.response.Filter
import com.fenvotor.android.controller.activity.settings.AddEmailRequest
import com.fenvotor.android.controller.activity.settings.NotificationEmailItem
import com.fenvotor.android.controller.activity.settings.NotificationEmailResponse
import com.fenvotor.android.data.schedule.UpdateScheduleModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The v1 calls made through RetrofitClient, each handing back the raw body for the caller to
 * parse. Paths are relative to the base URL, like ApiService's; where ApiService has the same
 * endpoint, the path is the same. accessToken is the whole Authorization value ("Bearer " + token)
 * and deviceId goes in X-Device-Id.
 */
interface Api {

    // Cameras

    @GET("v1/cameras/{camera_id}/capabilities")
    fun getCameraCapability(
        @Path("camera_id") cameraId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Same camera-scoped path and headers as the capabilities call; only the last path segment
     * differs, so the raw body holds the camera's image properties.
     */
    @GET("v1/cameras/{camera_id}/image")
    fun getCameraImageProperty(
        @Path("camera_id") cameraId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * The raw body of the motion-detection areas endpoint; the caller parses it.
     */
    @GET("v1/cameras/{camera_id}/mdAreas")
    fun getMdAreas(
        @Path("camera_id") cameraId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Because the Authorization argument is sent as given, a caller passing only the token without
     * the "Bearer " prefix sends a different header value.
     */
    @GET("v1/cameras/{camera_id}/token")
    fun getCameraToken(
        @Path("camera_id") cameraId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /** location is "cloud", "sd" or "nas". */
    @GET("v1/cameras/{camera_id}/recording/{location}")
    fun getCameraRecordModel(
        @Path("camera_id") cameraId: String?,
        @Path("location") location: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /** streamType is "mjpeg" or "rtsps". */
    @GET("v1/cameras/{camera_id}/streams/{stream_type}")
    fun getCameraStream(
        @Path("camera_id") cameraId: String?,
        @Path("stream_type") streamType: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * The JsonObject is written by Gson exactly as built, so the caller decides every field the
     * server receives.
     */
    @POST("v1/cameras/{camera_id}/quality")
    fun sendQuality(
        @Path("camera_id") cameraId: String?,
        @Body quality: JsonObject,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /** The snapshot at time, with the boxes drawn; the same endpoint as ApiService.getCameraSnapShot. */
    @POST("v1/cameras/{camera_id}/snapshot")
    fun getCloudAiImageWithBoundingBox(
        @Path("camera_id") cameraId: String?,
        @Query("time") time: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?,
        @Body boundingArray: MutableList<BoundingBoxModel>
    ): Call<ResponseBody>

    /**
     * frames and width are non-null Ints, so they are always sent; start and end are left out when
     * null. The bounding boxes go as a JSON array in the body.
     */
    @POST("v1/cameras/{camera_id}/carousel")
    fun getEventCarouselImageWithBoundingBox(
        @Path("camera_id") cameraId: String?,
        @Query("start") start: String?,
        @Query("end") end: String?,
        @Query("frames") frames: Int,
        @Query("width") width: Int,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?,
        @Body boundingArray: MutableList<BoundingBoxModel>
    ): Call<ResponseBody>

    // Users and add-ons

    @GET("v1/authorizeV2")
    fun getUserId(
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Sends the same GET as getPurChasedAddOnsStatus; the two differ only in name.
     */
    @GET("v1/cameras/{camera_id}/addons")
    fun getUserSelectedAddOns(
        @Path("camera_id") cameraId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /** The camera's add-ons, as getUserSelectedAddOns. */
    @GET("v1/cameras/{camera_id}/addons")
    fun getPurChasedAddOnsStatus(
        @Path("camera_id") cameraId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * The JsonArray body is sent as the camera's add-on list for the PUT.
     */
    @PUT("v1/cameras/{camera_id}/addons")
    fun updateUserAddons(
        @Path("camera_id") cameraId: String?,
        @Body addons: JsonArray,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Scoped by user rather than camera, so one call covers the user's add-ons across cameras.
     */
    @GET("v1/users/{user_id}/addons")
    fun getUserAddons(
        @Path("user_id") userId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Same user-scoped headers as getUserAddons; only the final segment differs.
     */
    @GET("v1/users/{user_id}/features")
    fun getUserFeaturesList(
        @Path("user_id") userId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * The DELETE has no body, so contentType only sets a header; passing null leaves the header
     * out.
     */
    @DELETE("v1/users/{user_id}")
    fun deleteUser(
        @Path("user_id") userId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?,
        @Header("Content-Type") contentType: String?
    ): Call<ResponseBody>

    /**
     * Unlike the calls above, the reply is parsed by Gson into NotificationEmailResponse, and no
     * X-Device-Id header is sent.
     */
    @GET("v1/usersV2/{user_uuid}/emails")
    fun getNotificationEmails(
        @Path("user_uuid") userUuid: String?,
        @Header("Authorization") accessToken: String?
    ): Call<NotificationEmailResponse>

    /**
     * The AddEmailRequest is serialized as the body, and the reply is parsed as a single
     * NotificationEmailItem.
     */
    @POST("v1/usersV2/{user_uuid}/emails")
    fun addEmails(
        @Path("user_uuid") userUuid: String?,
        @Body addEmailRequest: AddEmailRequest,
        @Header("Authorization") accessToken: String?
    ): Call<NotificationEmailItem>

    /**
     * Both ids must be non-null, or Retrofit throws while building the path; the reply is parsed
     * as a NotificationEmailItem.
     */
    @DELETE("v1/usersV2/{user_uuid}/emails/{email_id}")
    fun deleteEmail(
        @Path("user_uuid") userUuid: String?,
        @Path("email_id") emailId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<NotificationEmailItem>

    // Notifications

    @GET("v1/defaults/notifications")
    fun getNotificationSetting(
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Camera-specific counterpart of getNotificationSetting, which takes no camera id.
     */
    @GET("v1/cameras/{camera_id}/notifications")
    fun getSelectedNotificationSetting(
        @Path("camera_id") cameraId: String?,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * The JsonObject body is sent as the camera's notification settings via PUT.
     */
    @PUT("v1/cameras/{camera_id}/notifications")
    fun updateNotificationSetting(
        @Path("camera_id") cameraId: String?,
        @Body settings: JsonObject,
        @Header("X-Device-Id") deviceId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    // Schedules

    /** The camera's event and notification schedules; the same endpoint as ApiService.getEventScheduleForCamera. */
    @GET("v1/cameras/{camera_id}/schedules")
    fun getScheduleSetting(
        @Path("camera_id") cameraId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Gson serializes UpdateScheduleModel from its fields. Like all schedule calls below, this one
     * sends only Authorization.
     */
    @PUT("v1/cameras/{camera_id}/schedules")
    fun updateScheduleSetting(
        @Path("camera_id") cameraId: String?,
        @Body updateScheduleModel: UpdateScheduleModel,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Lists schedules under a user; the schedule-scoped calls below address one schedule by its id
     * alone.
     */
    @GET("v1/users/{user_id}/schedules")
    fun getSchedulesList(
        @Path("user_id") userId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Creates a schedule under the user from the JsonObject body; the reply is left raw.
     */
    @POST("v1/users/{user_id}/schedules")
    fun createSchedules(
        @Path("user_id") userId: String?,
        @Body schedule: JsonObject,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Reads one schedule through the user path; updateSchedule and deleteSchedule reach the same
     * schedule without the user id.
     */
    @GET("v1/users/{user_id}/schedules/{schedule_id}")
    fun getScheduleDetail(
        @Path("user_id") userId: String?,
        @Path("schedule_id") scheduleId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Writes the JsonObject body to the schedule with a PUT.
     */
    @PUT("v1/schedules/{schedule_id}")
    fun updateSchedule(
        @Path("schedule_id") scheduleId: String?,
        @Body schedule: JsonObject,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * No body; only the schedule id and Authorization are sent.
     */
    @DELETE("v1/schedules/{schedule_id}")
    fun deleteSchedule(
        @Path("schedule_id") scheduleId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Adds an entry under the schedule; entry ids used by the two calls below come from the
     * server's replies.
     */
    @POST("v1/schedules/{schedule_id}/entries")
    fun addScheduleEntry(
        @Path("schedule_id") scheduleId: String?,
        @Body entry: JsonObject,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * PUT on one entry; both ids are path values and must be non-null.
     */
    @PUT("v1/schedules/{schedule_id}/entries/{entry_id}")
    fun updateScheduleEntry(
        @Path("schedule_id") scheduleId: String?,
        @Path("entry_id") entryId: String?,
        @Body entry: JsonObject,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * Removes one entry; the schedule itself is addressed only through the path.
     */
    @DELETE("v1/schedules/{schedule_id}/entries/{entry_id}")
    fun deleteScheduleEntry(
        @Path("schedule_id") scheduleId: String?,
        @Path("entry_id") entryId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /** Which cameras use the schedule for events and for notifications. */
    @GET("v1/schedules/{schedule_id}/usage")
    fun getScheduleUsageV1(
        @Path("schedule_id") scheduleId: String?,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    /**
     * The JsonObject body is sent as the schedule's usage.
     */
    @PUT("v1/schedules/{schedule_id}/usage")
    fun updateScheduleUsage(
        @Path("schedule_id") scheduleId: String?,
        @Body usage: JsonObject,
        @Header("Authorization") accessToken: String?
    ): Call<ResponseBody>

    // Event search. The reply's X-NextOffset header is the offset of the next page.

    @POST("v1/users/{user_id}/events/search")
    fun getSearchEvent(
        @Path("user_id") userId: String?,
        @Query("start") start: String?,
        @Query("end") end: String?,
        @Query("rollUp") rollUp: String?,
        @Body filter: Filter,
        @Header("Authorization") accessToken: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Call<ResponseBody>

    /**
     * Same POST as getSearchEvent, but the request has no offset parameter at all, because an Int
     * argument cannot be null and so cannot be left out. Queries follow parameter order:
     * getSearchEvent("u1","a","b","day",f,tok,20,40) requests
     * v1/users/u1/events/search?start=a&end=b&rollUp=day&limit=20&offset=40, while this method
     * stops after limit=20.
     */
    @POST("v1/users/{user_id}/events/search")
    fun getSearchEventWithoutOffset(
        @Path("user_id") userId: String?,
        @Query("start") start: String?,
        @Query("end") end: String?,
        @Query("rollUp") rollUp: String?,
        @Body filter: Filter,
        @Header("Authorization") accessToken: String?,
        @Query("limit") limit: Int
    ): Call<ResponseBody>

    /**
     * Adds a sort query between rollUp and limit. A null sort is omitted, which gives the same
     * request as getSearchEvent.
     */
    @POST("v1/users/{user_id}/events/search")
    fun getSearchEventWithSortFilter(
        @Path("user_id") userId: String?,
        @Query("start") start: String?,
        @Query("end") end: String?,
        @Query("rollUp") rollUp: String?,
        @Query("sort") sort: String?,
        @Body filter: Filter,
        @Header("Authorization") accessToken: String?,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): Call<ResponseBody>

    /**
     * Sort variant without offset, for the same reason as getSearchEventWithoutOffset.
     */
    @POST("v1/users/{user_id}/events/search")
    fun getSearchEventWithSortFilterWithoutOffset(
        @Path("user_id") userId: String?,
        @Query("start") start: String?,
        @Query("end") end: String?,
        @Query("rollUp") rollUp: String?,
        @Query("sort") sort: String?,
        @Body filter: Filter,
        @Header("Authorization") accessToken: String?,
        @Query("limit") limit: Int
    ): Call<ResponseBody>
}
