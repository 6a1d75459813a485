/*
 * Fetches a user's access level, feature flags, account properties, plan details and per-camera
 * schedule ids from AuthRepo, and writes them onto the given UserModel or Camera. getUserAclApi is
 * the entry point: on a successful ACL response it chains into getFeatures, which persists the
 * permission response with Paper and then posts an event on the permission LiveData.
 * getUserProperty is started at the same time and does not wait for the ACL call. Every request
 * runs in a private coroutine scope that onCleared cancels, and any non-Success result is dropped
 * without notice.
 */
package com.fenvotor.android.controller.activity.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenvotor.android.controller.activity.model.UserPermissionResponse
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.SingleEvent
import com.fenvotor.android.model.Enums
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.retrofit.AuthRepo
import com.fenvotor.android.retrofit.ResultWrapper
import com.fenvotor.android.utilities.CCUtils
import io.paperdb.Paper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

class UserPermissionViewModel(private val authRepo: AuthRepo) : ViewModel() {
    val TAG = "UserPermissionViewModel"
    /**
     * Starts as UNKNOWN and is changed only by an ACL type of "owner", "admin" or "limited". Any
     * other type leaves the previous value in place.
     */
    var subuserType = Enums.SubuserType.UNKNOWN
    private val userPermission = MutableLiveData<SingleEvent<String>>()
    private val userPlanInfo = MutableLiveData<SingleEvent<String>>()
    /**
     * With SupervisorJob, one failing request does not cancel the others. The scope has no
     * dispatcher, so its coroutines run on Dispatchers.Default, which is why results are sent with
     * postValue.
     */
    private val requestScope = CoroutineScope(SupervisorJob())

    init {
        // Refreshes the auth token once, before any request in this ViewModel can start.
        authRepo.updateAuthToke()
    }

    /**
     * Looks for the feature named "eventScheduling", ignoring case, and treats a null enabled as
     * false. If that feature is missing, schedulingEnable keeps its old value. The ACL response is
     * stored only when it is non-null, but the event is posted either way.
     */
    private fun getFeatures(userModelDetails: UserModel, response: UserPermissionResponse?) {
        requestScope.launch {
            val globalUserId = CommonMethods.globalUserId
            val result = authRepo.getFeatures(globalUserId)
            when (result) {
                is ResultWrapper.Success -> {
                    if (!result.value.isNullOrEmpty()) {
                        for (permission in result.value) {
                            if (permission.name.equals("eventScheduling", true)) {
                                userModelDetails.user.schedulingEnable =
                                    permission.enabled ?: false
                            }
                        }
                    }
                    userModelDetails.user.userPermissionResponse = response
                    //Update User Permission
                    userModelDetails.user.userPermissionResponse?.let {
                        Paper.book().write("userPermissionResponse", it)
                    }
                    // The empty string only signals completion, so observers must read the updated
                    // UserModel themselves.
                    userPermission.postValue(SingleEvent(""))
                }
                else -> {
                }
            }

        }
    }

    /**
     * Posts no event, so callers cannot tell when plan_key has been filled in. If getUserPlanInfo
     * runs first, it sends an empty plan key.
     */
    private fun getUserProperty(userModelDetails: UserModel) {
        requestScope.launch {
            val globalUserId = CommonMethods.globalUserId
            when (val result = authRepo.getUserProperty(globalUserId)) {
                is ResultWrapper.Success -> {
                    if (null != result.value) {
                        userModelDetails.user.plan_key = result.value.planId
                        userModelDetails.user.mediaRetention =
                            CCUtils.getMediaRetention(result.value.mediaRetention?.key ?: "")

                        // A null eventsEnabled is treated as DISABLED.
                        if (result.value.eventsEnabled == true) {
                            userModelDetails.user.systemStatus = Enums.Status.ENABLED
                        } else {
                            userModelDetails.user.systemStatus = Enums.Status.DISABLED
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    fun getEventScheduleForCamera(camera: Camera) {
        val hash = camera.cameraSettings.hash
        requestScope.launch {
            when (val result = authRepo.getEventSchedule(hash)) {
                is ResultWrapper.Success -> {
                    val responseData = result.value?.string() ?: ""
                    // An empty body becomes "{}", so no scheduleHash is set and the camera keeps
                    // its previous one.
                    val responseJson = JSONObject(responseData.ifEmpty { "{}" })
                    if (responseJson.has("events") && !responseJson.isNull("events")) {
                        val objEvents = responseJson.getJSONObject("events")
                        val scheduleHash = objEvents.getString("id")
                        camera.cameraSettings.scheduleHash = scheduleHash
                    }
                }
                else -> {
                }
            }
        }
    }

    fun getUserAclApi(userUuid: String, userModelDetails: UserModel) {
        requestScope.launch {
            when (val result = authRepo.callUerAclApi(userUuid)) {
                is ResultWrapper.Success -> {
                    // The "limited" type maps to VIEWER. For "admin", a null delete flag means
                    // deletion is disabled.
                    when (result.value?.type) {
                        "owner" -> {
                            subuserType = Enums.SubuserType.OWNER
                            userModelDetails.user.cameraDeleteEnable = true
                        }
                        "admin" -> {
                            subuserType = Enums.SubuserType.ADMIN
                            userModelDetails.user.cameraDeleteEnable = result.value?.delete ?: false
                        }
                        "limited" -> {
                            subuserType = Enums.SubuserType.VIEWER
                            userModelDetails.user.cameraDeleteEnable = false
                        }
                        else -> {

                        }
                    }
                    // getFeatures runs in its own coroutine, so the subuserType assignment below
                    // can happen before the features arrive.
                    getFeatures(userModelDetails, result.value)
                    userModelDetails.user.subuserType = subuserType
                }
                else -> {
                }
            }
        }
        // Starts right away, in parallel with the ACL request, not after it.
        getUserProperty(userModelDetails)
    }

    fun getUserPermissionLiveData(): LiveData<SingleEvent<String>> {
        return userPermission
    }

    fun getUserPlanInfo(userModelDetails: UserModel) {
        requestScope.launch {
            val globalUserId = CommonMethods.globalUserId
            // A missing plan_key is sent as an empty string.
            val planKey = userModelDetails.user.plan_key ?: ""
            when (val result = authRepo.getUserPlanInfo(globalUserId, planKey)) {
                is ResultWrapper.Success -> {
                    if (null != result.value) {
                        userPlanInfo.postValue(SingleEvent(result.value.string()))
                    }
                }
                else -> {
                }
            }
        }
    }

    fun getUserPlanInfoLiveData(): LiveData<SingleEvent<String>> {
        return userPlanInfo
    }

    override fun onCleared() {
        // Cancels any request still in progress so it cannot post to this ViewModel after it is
        // cleared.
        requestScope.cancel()
        super.onCleared()
    }
}
