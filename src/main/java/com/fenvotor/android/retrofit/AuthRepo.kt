/*
 * Wraps remote endpoints of ApiService in suspend methods that attach the current bearer token,
 * run the request through safeApiCall and hand the outcome back as a ResultWrapper. AuthRepo keeps
 * two pieces of shared state, accessToken and deviceId, both read from IdentityManager when the
 * repo is built and read again by each request at call time. Every method takes the same path:
 * caller, repo method, the lambda given to safeApiCall, ApiService, then a when expression that
 * rebuilds one of four results (Success, GenericError, NetworkError or SocketTimeOutError) for the
 * caller. After the stored token or device id changes, updateAuthToke has to run before the next
 * request; until then requests keep sending the old values.
 */
package com.fenvotor.android.retrofit

import android.content.Context
import android.util.Log

import com.fenvotor.android.controller.activity.eventexplorer.model.BoundingBoxModel
import com.fenvotor.android.controller.activity.filter.response.FilterArrayResponse
import com.fenvotor.android.controller.activity.filter.response.FilterResponse
import com.fenvotor.android.controller.activity.model.UserPermissionResponse
import com.fenvotor.android.controller.activity.model.userGroup.GroupResponse
import com.fenvotor.android.controller.activity.model.userproperty.UserPropertyResponse
import com.fenvotor.android.controller.activity.viewmodel.UserGroupViewModel
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.model.export.ExportListResponse
import com.fenvotor.android.model.export.ExportListResponseItem
import com.fenvotor.android.model.features.FeatureResponse
import com.fenvotor.android.model.request.MediaDownloadRequest


import okhttp3.ResponseBody

/**
 * Repository over ApiService; the Context is kept as a field so IdentityManager can be queried
 * again later, both in init and in updateAuthToke.
 */
class AuthRepo constructor(private val apiService: ApiService, private val context: Context) {
    /**
     * Holds the "Bearer " prefix followed by the stored access token. It is read once here
     * and reused by every request until updateAuthToke runs again.
     */
    var accessToken: String = "Bearer " + IdentityManager.getAccessToken(context)
    /**
     * Only fetchUserId and getNotificationEmail send deviceId; every other request sends just the
     * token and its own arguments.
     */
    var deviceId = IdentityManager.getDeviceId(context)

    /**
     * Runs after both property initializers above, so IdentityManager is queried a second time and
     * the values written here are the ones the first request sees.
     */
    init {
        accessToken = "Bearer " + IdentityManager.getAccessToken(context)
        deviceId = IdentityManager.getDeviceId(context)
    }

    /**
     * Sends userId to callUserAclApi, the same ApiService method that callUerAclApi uses, and
     * yields the parsed UserPermissionResponse when the call succeeds.
     */
    suspend fun accountFeatures(userId: String): ResultWrapper<UserPermissionResponse?> {
        // The request is built inside the lambda handed to safeApiCall, and its ResultWrapper
        // result is then matched case by case; because this when is used as an expression with no
        // else branch, the four branches must cover every ResultWrapper case or the code will not
        // compile.
        return when (val response = safeApiCall { apiService.callUserAclApi(userId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            // NetworkError and SocketTimeOutError are matched as values rather than with is, so
            // the same instance is handed back unchanged, whereas GenericError is rebuilt with no
            // arguments and carries nothing over from the incoming one.
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Add Group
     * */

    suspend fun addGroup(
        userId: String,
        addGroupApiRequest: UserGroupViewModel.AddGroupApiRequest
    ): ResultWrapper<ResponseBody?> {
        // Posts a new group for userId; the request body is passed through as given, and a success
        // yields the raw ResponseBody for the caller to read.
        return when (val response = safeApiCall {
            apiService.addGroupName(
                userId,
                addGroupApiRequest,
                accessToken
            )
        }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Passes cameraId, the start and end times, format, interval and the bounding boxes to
     * getEventCarouselImageWithBoundingBox in that same order, with the token last; the images
     * come back as a raw ResponseBody.
     */
    suspend fun animateCourselImage(cameraId: String,startTime: String,endTime:String,
        format: Int, interval:Int, boundingBoxes: ArrayList<BoundingBoxModel>): ResultWrapper<ResponseBody?> {
        return when (val response = safeApiCall {
            apiService.getEventCarouselImageWithBoundingBox(cameraId,startTime,endTime,format, interval,
                boundingBoxes,accessToken
            )
        }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Add Camera To Group
     */
    suspend fun assignGroupsToCamera(
        cameraId: String,
        assignGroupToCameraRequest: UserGroupViewModel.AssignGroupToCameraRequest
    ): ResultWrapper<ResponseBody?> {
        // Links groups to one camera: cameraId addresses the camera and the request body carries
        // the group data, with the token appended as the last argument.
        return when (val response = safeApiCall {
            apiService.assignGroupsToCamera(
                cameraId,
                assignGroupToCameraRequest,
                accessToken
            )
        }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Same endpoint and same mapping as accountFeatures; either method yields an identical result
     * for the same userId.
     */
    suspend fun callUerAclApi(userId: String): ResultWrapper<UserPermissionResponse?> {
        return when (val response = safeApiCall { apiService.callUserAclApi(userId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Creates a filter for userId from a FilterResponse body and yields the FilterResponse the
     * server returns.
     */
    suspend fun createFilter(userId: String, request: FilterResponse): ResultWrapper<FilterResponse?> {
        return when (val response = safeApiCall { apiService.createFilter(userId, request, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Fetches the filters created by userId, parsed as a FilterArrayResponse.
     */
    suspend fun createdFilterList(userId: String): ResultWrapper<FilterArrayResponse?> {
        return when (val response = safeApiCall { apiService.createdFilterList(userId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }


    /**
     * Removes one filter of userId, identified by filerId; a success carries only the raw
     * ResponseBody.
     */
    suspend fun deleteFilter(userId: String, filerId: String): ResultWrapper<ResponseBody?> {
        return when (val response = safeApiCall {
            apiService.deleteFilter(
                userId,
                filerId,
                accessToken
            )
        }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Deletes the group whose numeric id is groupId under userId; note that groups are keyed by
     * Int here while filters use String ids.
     */
    suspend fun deleteGroup(userId: String, groupId: Int): ResultWrapper<ResponseBody?> {
        return when (val response = safeApiCall { apiService.deleteGroup(userId, groupId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Submits a media download request for userId and yields the resulting ExportListResponseItem,
     * the same item type that getExportList returns inside its list.
     */
    suspend fun downloadMedia(
        userId: String,
        mediaDownloadRequest: MediaDownloadRequest
    ): ResultWrapper<ExportListResponseItem?> {
        return when (val response = safeApiCall {
            apiService.downloadMedia(
                userId,
                mediaDownloadRequest,
                accessToken
            )
        }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Takes no arguments: the user is identified only by the current accessToken and deviceId, so
     * calling this before updateAuthToke has picked up fresh credentials asks about whoever the
     * old token belongs to.
     */
    suspend fun fetchUserId(): ResultWrapper<ResponseBody?> {
        return when (val response = safeApiCall { apiService.fetchUser(accessToken, deviceId) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

   // Get Snap Shot


    suspend fun getCameraSnapShot(cameraId: String, timeStamp: String, boundingBoxes: java.util.ArrayList<BoundingBoxModel>): ResultWrapper<ResponseBody?> {
        // Writes the requested timestamp to the log at error level under the tag "sending=>" each
        // time a snapshot is requested, before the request itself is made.
        Log.e("sending=>",timeStamp)
        // Asks for the snapshot of cameraId at timeStamp, with the given bounding boxes passed
        // along, and returns the image data as a raw ResponseBody.
        return when (val response = safeApiCall {
            apiService.getCameraSnapShot(
                cameraId,
                timeStamp,boundingBoxes,accessToken
            )
        }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Get Event Schedule
     * */

    suspend fun getEventSchedule(cameraId: String): ResultWrapper<ResponseBody?> {
        // Reads the event schedule of one camera; the body is returned unparsed, so the caller
        // decodes the ResponseBody itself.
        return when (val response = safeApiCall { apiService.getEventScheduleForCamera(cameraId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }


    /**
     * Fetches the export list of userId as an ExportListResponse.
     */
    suspend fun getExportList(userId: String): ResultWrapper<ExportListResponse?> {
        return when (val response = safeApiCall { apiService.getExportList(userId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Fetches the features available to userId, parsed as a FeatureResponse.
     */
    suspend fun getFeatures(userId: String): ResultWrapper<FeatureResponse?> {
        return when (val response = safeApiCall { apiService.getFeatures(userId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }


    /**
     * Fetches the groups of userId, parsed as a GroupResponse.
     */
    suspend fun getGroupList(userId: String): ResultWrapper<GroupResponse?> {
        return when (val response = safeApiCall { apiService.getGroupList(userId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Needs no user id; the account is known to the server only through the bearer token.
     */
    suspend fun getHardwareCloudEvent(): ResultWrapper<ResponseBody?> {
        return when (val response = safeApiCall { apiService.getHardwareCloudEvent(accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * The parameter order differs from the ApiService call below: callers pass startTime, endTime,
     * userId, while userId is sent first.
     */
    suspend fun getMediaTypes(startTime: String, endTime: String, userId: String): ResultWrapper<ResponseBody?> {
        return when (val response = safeApiCall { apiService.getMediaTypes(userId, startTime,endTime,accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Also sends deviceId after the token, so a stale deviceId is sent as well until
     * updateAuthToke runs.
     */
    suspend fun getNotificationEmail(userId: String): ResultWrapper<ResponseBody?> {
        return when (val response = safeApiCall { apiService.getNotificationEmail(userId, accessToken,deviceId) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Reads the features of subUserId under the account userId and returns them unparsed.
     */
    suspend fun getSubUserFeatures(userId: String, subUserId: String): ResultWrapper<ResponseBody?> {
        return when (val response = safeApiCall { apiService.getSubUserFeatures(userId, subUserId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Looks up plan planId for userId; the response stays a raw ResponseBody for the caller to
     * decode.
     */
    suspend fun getUserPlanInfo(userId: String, planId: String): ResultWrapper<ResponseBody?> {
        return when (val response = safeApiCall { apiService.getUserPlanInfo(userId, planId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Fetches the properties of userId, parsed as a UserPropertyResponse.
     */
    suspend fun getUserProperty(userId: String): ResultWrapper<UserPropertyResponse?> {
        return when (val response = safeApiCall { apiService.getUserProperty(userId, accessToken) }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * Rebuilds both shared fields from IdentityManager, for example a stored token of abc gives
     * accessToken "Bearer abc"; every request started afterwards reads the new values because each
     * method reads the fields when it runs.
     */
    fun updateAuthToke() {
        accessToken = "Bearer " + IdentityManager.getAccessToken(context)
        deviceId = IdentityManager.getDeviceId(context)
    }


    /**
     * Replaces filter filerId of userId with the request body and yields the FilterResponse the
     * server returns, following the same result mapping as createFilter.
     */
    suspend fun updateFilter(userId: String, filerId: String, request: FilterResponse): ResultWrapper<FilterResponse?> {

        return when (val response =
            safeApiCall {
                apiService.updateFilter(
                    userId, filerId,
                    request, accessToken
                )
            }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }

    /**
     * The parameter order differs from the ApiService call: callers pass the request first, then
     * userId and groupId, while the call sends userId, groupId, the request and then the token.
     */
    suspend fun updateGroupName(
        updateCameraLabelRequest: UserGroupViewModel.UpdateCameraLabelRequest,
        userId: String,
        groupId: Int
    ): ResultWrapper<ResponseBody?> {

        return when (val response =
            safeApiCall {
                apiService.updateGroupName(
                    userId,
                    groupId, updateCameraLabelRequest, accessToken
                )
            }) {
            is ResultWrapper.Success -> ResultWrapper.Success(response.value)
            is ResultWrapper.GenericError -> ResultWrapper.GenericError()
            ResultWrapper.NetworkError -> ResultWrapper.NetworkError
            ResultWrapper.SocketTimeOutError -> ResultWrapper.SocketTimeOutError
        }
    }



}
