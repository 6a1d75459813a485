/*
 * Retrofit interface for the HTTP endpoints. Each suspend method maps its annotated arguments into
 * path segments, query parameters, headers and a request body, and returns the raw Response, so a
 * non-2xx status comes back as a value instead of an exception. Every method fits the suspend ()
 * -> Response<T> shape that safeApiCall accepts, and safeApiCall turns such a status into
 * GenericError. Response<ResponseBody> results are left for the caller to parse, and the others
 * are decoded by the converter registered on the Retrofit instance.
 */
package com.fenvotor.android.retrofit

import com.fenvotor.android.controller.activity.eventexplorer.model.BoundingBoxModel
import com.fenvotor.android.controller.activity.filter.response.FilterArrayResponse
import com.fenvotor.android.controller.activity.filter.response.FilterResponse
import com.fenvotor.android.controller.activity.model.UserPermissionResponse
import com.fenvotor.android.controller.activity.model.userGroup.GroupResponse
import com.fenvotor.android.controller.activity.model.userproperty.UserPropertyResponse
import com.fenvotor.android.controller.activity.viewmodel.UserGroupViewModel
import com.fenvotor.android.model.export.ExportListResponse
import com.fenvotor.android.model.export.ExportListResponseItem
import com.fenvotor.android.model.features.FeatureResponse
import com.fenvotor.android.model.request.MediaDownloadRequest
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.ArrayList

interface ApiService {

    /**
     * Sends both the access token and the device identifier, and either header is omitted when its
     * argument is null.
     */
    @GET("v1/authorizeV2")
    suspend fun fetchUser(
        @Header("Authorization") accessToken: String?,
        @Header("X-Device-Id") deviceToken: String?
    ): Response<ResponseBody>

    /**
     * The body is returned unparsed as ResponseBody, so reading and decoding it is up to the
     * caller.
     */
    @GET("v1/defaults/eventsV2")
    suspend fun getHardwareCloudEvent(
        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>

    @GET("v1/accounts/{account_id}")
    suspend fun getUserProperty(
        @Path("account_id") userUuid: String?,
        @Header("Authorization") accessToken: String?
    ): Response<UserPropertyResponse>

    //getUserPlanInfo
    @GET("v1/accounts/{account_id}/plans/{plan_id}")
    suspend fun getUserPlanInfo(
        @Path("account_id") userUuid: String?, @Path("plan_id") planId: String?, @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>

    @GET("v1/cameras/{camera_id}/schedules")
    suspend fun getEventScheduleForCamera(
        @Path("camera_id") camera_id: String?,
        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>


    /**
     * Both path ids are non-null Kotlin types, so a missing id is rejected at the call site
     * instead of inside Retrofit.
     */
    @GET("v1/accounts/{account_id}/users/{subuser_id}/acl")
    suspend fun getSubUserFeatures(
        @Path("account_id") userUuid: String,
        @Path("subuser_id") subUserId: String,
        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>

    /**
     * Lives under usersV2 rather than users, and also sends the device header, which is omitted
     * when null.
     */
    @GET("v1/usersV2/{user_uuid}/emails")
    suspend fun getNotificationEmail(
        @Path("user_uuid") userUuid: String,
        @Header("Authorization") accessToken: String?,
        @Header("X-Device-Id") deviceToken: String?
    ): Response<ResponseBody>

    /**
     * The single cameraIdList string fills the one camera_id segment, and start and end are
     * non-null, so both query parameters are always sent.
     */
    @GET("v1/cameras/{camera_id}/availabilities")
    suspend fun getMediaTypes(
        @Path("camera_id") cameraIdList: String?,
        @Query("start") startTime: String,
        @Query("end") endTime: String,
        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>

    @GET("v1/users/{user_id}/features")
    suspend fun getFeatures(
        @Path("user_id") userUuid: String?, @Header("Authorization") accessToken: String?
    ): Response<FeatureResponse>

    /**
     * The only method here whose token parameter is non-null, so its Authorization header is
     * always present.
     */
    @GET("v1/users/{user_uuid}/acl")
    suspend fun callUserAclApi(
        @Path("user_uuid") userUuid: String,
        @Header("Authorization") accessToken: String
    ): Response<UserPermissionResponse>

    @GET("v1/users/{user_id}/filters")
    suspend fun createdFilterList(
        @Path("user_id") userId: String?, @Header("Authorization") accessToken: String?
    ): Response<FilterArrayResponse>

    /**
     * The FilterResponse is serialized as the request body, and the created filter is decoded from
     * the reply with the same type.
     */
    @POST("v1/users/{user_id}/filters")
    suspend fun createFilter(
        @Path("user_id") userId: String?, @Body filterResponse: FilterResponse, @Header("Authorization") accessToken: String?
    ): Response<FilterResponse>




    /**
     * Replaces the filter named by filterId with the serialized body, and the reply decodes as
     * FilterResponse.
     */
    @PUT("v1/users/{user_id}/filters/{filter_id}")
    suspend fun updateFilter(
        @Path("user_id") userId: String?, @Path("filter_id") filterId: String?, @Body filterResponse: FilterResponse, @Header("Authorization") accessToken: String?
    ): Response<FilterResponse>

    /**
     * A 204 reply carries a null body, which safeApiCall passes through as Success(null).
     */
    @DELETE("v1/users/{user_id}/filters/{filter_id}")
    suspend fun deleteFilter(
        @Path("user_id") userId: String?, @Path("filter_id") filterId: String?, @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>

    /**
     * userId fills the camera_id segment, and the reply decodes as one ExportListResponseItem,
     * while getExportList reads the whole list from the same path with GET.
     */
    @POST("v1/cameras/{camera_id}/exports")
    suspend fun downloadMedia(
        @Path("camera_id") userId: String?,
        @Body mediaDownloadRequest: MediaDownloadRequest,
        @Header("Authorization") accessToken: String?
    ): Response<ExportListResponseItem>

    // Snapshot
    @POST("v1/cameras/{camera_id}/snapshot")
    suspend fun getCameraSnapShot(
        @Path("camera_id") userId: String?,
        @Query("time") pageToken: String?,
        @Body boundingArray: ArrayList<BoundingBoxModel>,
        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>



    // Event new
    @POST("v1/cameras/{camera_id}/carousel")
    suspend fun getEventCarouselImageWithBoundingBox(
        @Path("camera_id") camera_id: String?,
        @Query("start") start: String?,
        @Query("end") end: String?,
        @Query("frames") frames: Int,
        @Query("width") compPercent: Int,
        @Body boundingArray: ArrayList<BoundingBoxModel>,
        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>

    @GET("v1/cameras/{camera_id}/exports")
    suspend fun getExportList(
        @Path("camera_id") userId: String?,
        @Header("Authorization") accessToken: String?
    ): Response<ExportListResponse>


    //Group

    @GET("/v1/accounts/{account_id}/groups")
    suspend fun getGroupList(
        @Path("account_id") userId: String?,
        @Header("Authorization") accessToken: String?
    ): Response<GroupResponse>

    /**
     * Paths that start with a slash resolve against the host root of the base URL, dropping any
     * path the base URL carries, unlike the relative v1/ paths above.
     */
    @POST("/v1/accounts/{account_id}/groups")
    suspend fun addGroupName(
        @Path("account_id") userId: String,
        @Body addGroupApiRequest: UserGroupViewModel.AddGroupApiRequest,

        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>

    /**
     * groupId is an Int written into the path as its decimal string, for example 42 gives
     * groups/42.
     */
    @PUT("/v1/accounts/{account_id}/groups/{group_id}")
    suspend fun updateGroupName(
        @Path("account_id") userId: String,
        @Path("group_id") groupId: Int,
        @Body updateCameraLabelRequest: UserGroupViewModel.UpdateCameraLabelRequest,
        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>

    @DELETE("/v1/accounts/{account_id}/groups/{group_id}")
    suspend fun deleteGroup(
        @Path("account_id") userId: String,
        @Path("group_id") groupId: Int,
        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>

    /**
     * Targets a camera rather than the account: cameraId fills camera_id and the group assignment
     * travels in the request body.
     */
    @PUT("/v1/cameras/{camera_id}/groups")
    suspend fun assignGroupsToCamera(
        @Path("camera_id") cameraId: String,
        @Body assignGroupToCameraRequest: UserGroupViewModel.AssignGroupToCameraRequest,
        @Header("Authorization") accessToken: String?
    ): Response<ResponseBody>
}
