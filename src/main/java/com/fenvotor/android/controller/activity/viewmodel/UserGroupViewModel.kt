/*
 * Sends camera-group (label) requests to a remote API through AuthRepo: create, rename, delete and
 * list groups, and set which groups a camera belongs to. Each method starts a coroutine that calls
 * the repository and, on ResultWrapper.Success, turns the body into CameraLabel objects or a
 * SUCCESS code. Most results then switch to Dispatchers.Main and are handed to the UserModel
 * passed in, while a rename is posted to updateCameraLabel as a SingleEvent instead. User-scoped
 * calls read CommonMethods.globalUserId when their coroutine runs.
 */
package com.fenvotor.android.controller.activity.viewmodel

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fenvotor.android.controller.activity.model.userGroup.GroupResponse
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.SingleEvent
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.data.user.AddCameraLabelDataResponse
import com.fenvotor.android.data.user.DeleteCameraLabelDataResponse
import com.fenvotor.android.data.user.GetCameraLabelsDataResponse
import com.fenvotor.android.data.user.SetCameraLabelDataResponse
import com.fenvotor.android.model.camera.CameraLabel
import com.fenvotor.android.model.camera.CameraList
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.retrofit.AuthRepo
import com.fenvotor.android.retrofit.ResultWrapper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import org.json.JSONObject

/**
 * Keeps no group list of its own; every result goes either to the UserModel argument or to one of
 * the two LiveData fields.
 */
class UserGroupViewModel(private val authRepo: AuthRepo): ViewModel() {
    private val TAG: String="UserGroupViewModel"
    /**
     * Set only by a successful rename in updateCameraLabel; a failed rename posts nothing here.
     */
    private val updateCameraLabel = MutableLiveData<SingleEvent<CameraLabel>>()
    private val apiErrorCode = MutableLiveData<SingleEvent<ResponseCode>>()

    init {
        // Runs once when the view model is created, before any request method below can be called.
        authRepo.updateAuthToke()
    }
     /**
      * Exposes the error stream as read-only LiveData so observers cannot post to it.
      */
     fun getApiErrorCodeLiveData(): LiveData<SingleEvent<ResponseCode>> {
         return apiErrorCode
      }

     /**
      * Creates a group and reports it to userModel. A success body such as
      * {"id":12,"name":"Garage"} becomes a CameraLabel with labelId "12" and labelName "Garage".
      * Any non-success result is reported as FAILURE with no label set.
      */
     fun addGroup(groupName: String, userModel: UserModel) {
         val addGroupApiRequest = AddGroupApiRequest(groupName)

         GlobalScope.launch {
             val addCameraLabelDataResponse = AddCameraLabelDataResponse()
             val apiResponse = authRepo.addGroup(CommonMethods.globalUserId,addGroupApiRequest)

             if(apiResponse is ResultWrapper.Success)
             {

                 // getInt and getString throw JSONException when "id" or "name" is missing, and in
                 // that case processAddCameraLabelDataResponse is not called.
                 val res : JSONObject = JSONObject((apiResponse.value as ResponseBody?)?.string()?:"")
                 val cameraLabel = CameraLabel()
                 cameraLabel.labelId=(res.getInt("id").toString())
                 cameraLabel.labelName=(res.getString("name"))
                 addCameraLabelDataResponse.cameraLabel=cameraLabel
                 addCameraLabelDataResponse.responseCode=(ResponseCode.SUCCESS)
                 // Switching to Dispatchers.Main makes the UserModel callback run on the main
                 // thread, whichever thread finished the repository call.
                 withContext(Dispatchers.Main) {
                     userModel.processAddCameraLabelDataResponse(addCameraLabelDataResponse)
                 }


             }
             else
             {
                 withContext(Dispatchers.Main) {
                     addCameraLabelDataResponse.responseCode=(ResponseCode.FAILURE)
                     userModel.processAddCameraLabelDataResponse(addCameraLabelDataResponse)
                 }

             }
         }
     }
     /**
      * Deletes a group by its id. labelId is parsed with toInt inside the coroutine, so a
      * non-numeric id throws there before any request is sent. The response object is built around
      * the passed cameraLabel, so the model knows which group the result refers to.
      */
     fun deleteGroup(cameraLabel: CameraLabel, userModel: UserModel) {

         GlobalScope.launch {
             val deleteCameraLabelDataResponse= DeleteCameraLabelDataResponse(cameraLabel)
             val apiResponse = authRepo.deleteGroup(CommonMethods.globalUserId,cameraLabel.labelId.toInt())

             if(apiResponse is ResultWrapper.Success)
             {

                 // Only builds a JSONObject from the body. A body that is not a JSON object throws
                 // here, and SUCCESS is then never reported.
                 JSONObject((apiResponse.value as ResponseBody?)?.string()?:"")


                 deleteCameraLabelDataResponse.responseCode=(ResponseCode.SUCCESS)
                 withContext(Dispatchers.Main) {
                     userModel.processDeleteCameraLabelDataResponse(deleteCameraLabelDataResponse)
                 }


             }
             else
             {
                 deleteCameraLabelDataResponse.responseCode=(ResponseCode.FAILURE)
                 withContext(Dispatchers.Main) {
                     userModel.processDeleteCameraLabelDataResponse(deleteCameraLabelDataResponse)
                 }

             }
         }
     }


    /**
     * Request passed to authRepo.addGroup; it carries only the new group's name.
     */
    data class AddGroupApiRequest(val name:String)
    /**
     * Loads all groups for the global user and converts each numeric id to a string labelId. A
     * null GroupResponse on success still gives SUCCESS with an empty list, so the model cannot
     * tell it apart from a user with no groups.
     */
    fun getGroupList(model: UserModel) {
        GlobalScope.launch {

            var groupListResponse : GetCameraLabelsDataResponse= GetCameraLabelsDataResponse()
            val apiResponse = authRepo.getGroupList(CommonMethods.globalUserId)
            if (apiResponse is ResultWrapper.Success) {
                val groupArray:ArrayList<CameraLabel> = ArrayList<CameraLabel>()
                val groupList=apiResponse.value as GroupResponse?
                if (groupList != null) {
                    for(group in groupList)
                    {
                        var grp= CameraLabel()
                        grp.labelId=(group.id.toString())
                        grp.labelName=(group.name)
                        groupArray.add(grp)

                    }
                }
                groupListResponse.setCameraLabels(groupArray)
                groupListResponse.responseCode=(ResponseCode.SUCCESS)

                // Logs each parsed group name at error level, once per group.
                for(group in groupListResponse.cameraLabels)
                {
                    Log.e(TAG, "=>${group.labelName}")
                }
                withContext(Dispatchers.Main) {
                    model.processGetCameraLabelsDataResponse(groupListResponse)
                }
            } else {
                groupListResponse?.responseCode=(ResponseCode.FAILURE)
                withContext(Dispatchers.Main) {
                    model.processGetCameraLabelsDataResponse(groupListResponse)
                }
            }
        }
    }
     /**
      * Adds cameraLabel to each camera in selectedCameraHash and removes it from each camera in
      * deSelectCameraHash. Every camera gets its own request holding its complete new list of
      * label ids, built from the comma-separated "camera_labels" setting found in cameraList. The
      * requests run concurrently, so userModel gets one callback per camera, in whatever order
      * they finish.
      */
     fun assignsCameraToGroup(cameraLabel: CameraLabel,selectedCameraHash: List<String>,deSelectCameraHash: List<String>,userModel: UserModel,cameraList:CameraList,camerasForGroup:CameraList) {
         // for selected camera
         for(selectedCamera in selectedCameraHash)
         {
             // A new list for each selected camera. If the hash matches no camera in cameraList,
             // the list ends up holding only the new label id.
             val arraylist:ArrayList<Int> = ArrayList<Int>()

             Log.e(TAG, "enter")

             for (camera in cameraList)
             {
                 if(camera.cameraHash().equals(selectedCamera))
                 {
                     Log.e(TAG, "=>label${camera.cameraSettings.getValueForKey("camera_labels")}")
                     var labels = camera.cameraSettings.getValueForKey("camera_labels")
                     // Example: "3,7" gives [3, 7] and "5" gives [5]. A part that is not a plain
                     // integer, such as " 7" with a space, makes toInt throw.
                     if (labels != null && !labels.isEmpty()) {
                         if (labels.contains(",")) {
                             val parts = labels.split(",")
                             for (p in parts) {
                                 if(!p.isEmpty())
                                 {
                                     arraylist.add(p.toInt())
                                 }

                             }
                         }
                         else
                         {
                             if(!labels.isEmpty())
                             {
                                 arraylist.add(labels.toInt())
                             }
                         }

                     }
                 }


             }
             // Appended without a membership check, so a camera with "3,7" that is assigned label
             // 7 sends [3, 7, 7].
             arraylist.add(cameraLabel.labelId.toInt())
             Log.e(TAG, "enter=>${arraylist}")
             val assignCameraToGroupApiRequest = AssignGroupToCameraRequest(arraylist)
             // Built before the coroutine starts, one per camera; only its responseCode is filled
             // in once the request returns.
             var setCameraLabelDataResponse: SetCameraLabelDataResponse = SetCameraLabelDataResponse(cameraLabel,selectedCameraHash)
             GlobalScope.launch {
                 // The loop does not wait for this request, so requests for later cameras start
                 // before earlier ones finish.
                 val apiResponse = authRepo.assignGroupsToCamera(selectedCamera,assignCameraToGroupApiRequest)

                 if(apiResponse is ResultWrapper.Success)
                 {
                     apiResponse.value as ResponseBody?
                     setCameraLabelDataResponse.responseCode=(ResponseCode.SUCCESS)
                     withContext(Dispatchers.Main) {
                         userModel.processSetCameraLabelDataResponse(setCameraLabelDataResponse)
                     }

                 }
                 else
                 {
                     setCameraLabelDataResponse.responseCode=(ResponseCode.FAILURE)
                     withContext(Dispatchers.Main) {
                         userModel.processSetCameraLabelDataResponse(setCameraLabelDataResponse)
                     }

                 }
             }
         }
         // for deselected camera
         for(cameraHas in deSelectCameraHash) {
             // Built in the same way as the selected-camera response, with a separate instance for
             // each deselected camera.
             var setCameraLabelDataResponse1: SetCameraLabelDataResponse = SetCameraLabelDataResponse(cameraLabel, selectedCameraHash)
             var arraylist:ArrayList<Int> = ArrayList<Int>()
             for(camera in cameraList)
             {
                 if(camera.cameraHash().equals(cameraHas))
                 {
                     Log.e(TAG, "=>label${camera.cameraSettings.getValueForKey("camera_labels")}")
                     var labels = camera.cameraSettings.getValueForKey("camera_labels")
                     // As in the selected path, empty parts are skipped here, so a value of ""
                     // or "3," is accepted.
                     if (labels != null) {
                         if (labels.contains(",")) {
                             val parts = labels.split(",")
                             for (p in parts) {

                                 if(!p.isEmpty())
                                 {
                                     arraylist.add(p.toInt())
                                 }
                             }
                         }
                         else
                         {

                             if(!labels.isEmpty())
                             {
                                 arraylist.add(labels.toInt())
                             }
                         }

                     }
                 }
             }
             // On an ArrayList<Int>, Kotlin resolves remove(Int) to removing the element, not an
             // index. Only the first match goes, so "7,7" with label 7 leaves [7].
             arraylist.remove(cameraLabel.labelId.toInt())
             Log.e(TAG, "=>enter3=>${arraylist}")
             val assignCameraToGroupApiRequest = AssignGroupToCameraRequest(arraylist)

             GlobalScope.launch {
                 val apiResponse = authRepo.assignGroupsToCamera(cameraHas,assignCameraToGroupApiRequest)

                 if(apiResponse is ResultWrapper.Success)
                 {
                     apiResponse.value as ResponseBody?
                     setCameraLabelDataResponse1.responseCode=(ResponseCode.SUCCESS)
                     withContext(Dispatchers.Main) {
                         userModel.processSetCameraLabelDataResponse(setCameraLabelDataResponse1)
                     }

                 }
                 else
                 {
                     setCameraLabelDataResponse1.responseCode=(ResponseCode.FAILURE)
                     withContext(Dispatchers.Main) {
                         userModel.processSetCameraLabelDataResponse(setCameraLabelDataResponse1)
                     }

                 }
             }
         }

    }
     /**
      * Replaces a camera's group ids with groupIdArray. Neither success nor failure is reported to
      * any model or LiveData.
      */
     fun assignGroupToCamera(groupIdArray:ArrayList<Int>,cameraId: String) {



         val assignCameraToGroupApiRequest = AssignGroupToCameraRequest(groupIdArray)
         GlobalScope.launch {
             val apiResponse = authRepo.assignGroupsToCamera(cameraId,assignCameraToGroupApiRequest)

             if(apiResponse is ResultWrapper.Success)
             {
                 apiResponse.value as ResponseBody?
             }
         }

    }
    /**
     * Request for assignGroupsToCamera. In this class ids always holds the full set of label ids
     * the camera should end up with, not only the changed ones.
     */
    data class AssignGroupToCameraRequest(
        val ids: ArrayList<Int>
    )
    fun getUpdateCameraLabelLiveData(): LiveData<SingleEvent<CameraLabel>> {
        return updateCameraLabel
    }
    /**
     * Renames group id. On success, the label posted to observers takes its id and name from the
     * server's JSON reply, not from these arguments.
     */
    fun updateCameraLabel(cameraLabelName: String,id: Int) {


        val updateCameraLabelRequest = UpdateCameraLabelRequest(cameraLabelName)

        GlobalScope.launch {
            val apiResponse = authRepo.updateGroupName(updateCameraLabelRequest,CommonMethods.globalUserId,id)

            if(apiResponse is ResultWrapper.Success) {

                val res: JSONObject =
                    JSONObject((apiResponse.value as ResponseBody?)?.string() ?: "")
                val cameraLable = CameraLabel()
                cameraLable.labelId = res.getInt("id").toString()
                cameraLable.labelName = res.getString("name")


                // postValue is used because this code runs in a background coroutine, not on the
                // main thread.
                updateCameraLabel.postValue(SingleEvent(cameraLable))


            }
        }

    }
    /**
     * Request passed to authRepo.updateGroupName; it carries only the new name.
     */
    data class UpdateCameraLabelRequest(val name:String)
}
