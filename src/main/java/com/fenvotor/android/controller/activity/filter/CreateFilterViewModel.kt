/*
 * Builds camera event filters: it reads camera, group, hardware-event and cloud-AI selections from
 * shared fields on UtilsMethod, turns them into a Filter, and either returns it or sends it
 * through AuthRepo to create or update a filter. The action field picks the data source for each
 * selection step: UtilsMethod.selectedFilter when editing, UtilsMethod.applyFilter for a simple
 * filter, and nothing when adding. Network calls run in GlobalScope coroutines and report back
 * through SingleEvent-wrapped LiveData, so each result is handled once. Hardware and cloud-AI
 * event names come from a raw response body that getHardwareCloudEvent caches on UtilsMethod, and
 * the event methods read that cache.
 */
package com.fenvotor.android.controller.activity.filter

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenvotor.android.controller.activity.filter.response.Attributes
import com.fenvotor.android.controller.activity.filter.response.Filter
import com.fenvotor.android.controller.activity.filter.response.FilterResponse
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.Constant
import com.fenvotor.android.controller.activity.util.SingleEvent
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.camera.CameraLabel
import com.fenvotor.android.retrofit.AuthRepo
import com.fenvotor.android.retrofit.ResultWrapper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import java.util.Locale

/**
 * The token refresh in init runs once per instance, before any create, update or event request
 * made through authRepo.
 */
class CreateFilterViewModel(val authRepo: AuthRepo) : ViewModel() {
    var filterResponse: FilterResponse? = null
    /**
     * Error channel shared by all three network calls: HTTP 426 maps to UPGRADE_REQUIRED, and
     * every other failure maps to FAILURE.
     */
    private val apiError = MutableLiveData<SingleEvent<ResponseCode>>()
    /**
     * The empty string carries no data; it only signals that hardwareEventList and
     * cloudAiEventList have been rebuilt.
     */
    private val eventResponse = MutableLiveData<SingleEvent<String>>()
    private val createdFilterList = MutableLiveData<SingleEvent<FilterResponse>>()
    /**
     * Receives the server's filter after either a create or an update succeeds, so observers
     * cannot tell the two apart by channel.
     */
    private val filterResponseMutable = MutableLiveData<SingleEvent<FilterResponse>>()
    /**
     * updateFilter and calculateAllValuesFromFilter set this with value rather than postValue, so
     * LiveData requires that they be called on the main thread.
     */
    private val loadingProgress = MutableLiveData<SingleEvent<Boolean>>()
    /**
     * lateinit, so reading it before returnSortedCameraListCameraList has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cameraNameList: ArrayList<Camera>


    /**
     * Every select method and calculateAllValuesFromFilter branch on this value. ACTION_EDIT reads
     * selectedFilter, ACTION_SIMPLE_FILTER reads applyFilter, and any other value yields empty
     * selections.
     */
    var action: String? = Constant.ACTION_ADD

    /**
     * getSelectedGroupListList and returnFilteredGroupName replace this list each time rather than
     * append to it.
     */
    var labelList: ArrayList<CameraLabel> = ArrayList()

    var hardwareEventList: ArrayList<String> = ArrayList()

    var cloudAiEventList: ArrayList<String> = ArrayList()

    var signArrayList: ArrayList<String> = ArrayList()

    init {
        authRepo.updateAuthToke()
    }

    val apiErrorMessage: LiveData<SingleEvent<ResponseCode>>
        get() = apiError
    val createdFilterListLiveData: LiveData<SingleEvent<FilterResponse>>
        get() = createdFilterList
    val eventResponseLiveData: LiveData<SingleEvent<String>>
        get() = eventResponse
    val filterResponseLiveData: LiveData<SingleEvent<FilterResponse>>
        get() = filterResponseMutable
    val loadingProgressData: LiveData<SingleEvent<Boolean>>
        get() = loadingProgress

    /**
     * The coroutine runs in GlobalScope, so it is not cancelled with the ViewModel. result.value
     * is cast to FilterResponse, and a value of any other type throws inside the coroutine.
     */
    private fun createFilter(filterResponse: FilterResponse) {
        GlobalScope.launch {
            val userId = UtilsMethod.returnUserIdForFilter()
            when (val result = authRepo.createFilter(userId, filterResponse)) {
                is ResultWrapper.Success -> {
                    val filter = result.value as FilterResponse
                    filterResponseMutable.postValue(SingleEvent(filter))
                }
                is ResultWrapper.GenericError -> {
                    if (result.code == 426) {
                        apiError.postValue(SingleEvent(ResponseCode.UPGRADE_REQUIRED))
                    } else {
                        apiError.postValue(SingleEvent(ResponseCode.FAILURE))
                    }
                }
                else ->
                    apiError.postValue(SingleEvent(ResponseCode.FAILURE))
            }
        }
    }

    /**
     * Follows the same result mapping as createFilter but also sends filterId. The caller passes
     * an empty id when UtilsMethod.selectedFilter is null.
     */
    private fun updateFilter(filterResponse: FilterResponse, filterId: String) {
        loadingProgress.value = SingleEvent(true)
        GlobalScope.launch {
            val userId = UtilsMethod.returnUserIdForFilter()
            when (val result = authRepo.updateFilter(userId, filterId, filterResponse)) {
                is ResultWrapper.Success -> {
                    val filter = result.value as FilterResponse
                    filterResponseMutable.postValue(SingleEvent(filter))
                }
                is ResultWrapper.GenericError ->
                    if (result.code == 426) {
                        apiError.postValue(SingleEvent(ResponseCode.UPGRADE_REQUIRED))
                    } else {
                        apiError.postValue(SingleEvent(ResponseCode.FAILURE))
                    }
                else ->
                    apiError.postValue(SingleEvent(ResponseCode.FAILURE))
            }
        }
    }

    /**
     * The network is queried only while UtilsMethod.hardwareCloudAiResponse is null or empty;
     * otherwise the cached text is parsed. Both paths rebuild both lists and then post to
     * eventResponse.
     */
    fun getHardwareCloudEvent() {
        if (UtilsMethod.hardwareCloudAiResponse.isNullOrEmpty()) {
            GlobalScope.launch {
                when (val result = authRepo.getHardwareCloudEvent()) {
                    is ResultWrapper.Success -> {
                        UtilsMethod.hardwareCloudAiResponse =
                            (result.value as ResponseBody?)?.string() ?: ""
                        // These lists are reassigned from a background coroutine, so readers
                        // should wait for eventResponse before using them.
                        hardwareEventList =
                            CommonMethods.returnHardwareList(UtilsMethod.hardwareCloudAiResponse)
                        cloudAiEventList =
                            CommonMethods.returnCloudAiList(UtilsMethod.hardwareCloudAiResponse)
                        eventResponse.postValue(SingleEvent(""))
                    }
                    is ResultWrapper.GenericError -> {
                        if (result.code == 426) {
                            apiError.postValue(SingleEvent(ResponseCode.UPGRADE_REQUIRED))
                        } else {
                            apiError.postValue(SingleEvent(ResponseCode.FAILURE))
                        }
                    }
                    else -> {
                        apiError.postValue(SingleEvent(ResponseCode.FAILURE))
                    }
                }
            }
        } else {
            hardwareEventList =
                CommonMethods.returnHardwareList(UtilsMethod.hardwareCloudAiResponse)
            cloudAiEventList =
                CommonMethods.returnCloudAiList(UtilsMethod.hardwareCloudAiResponse)
            // The cached path posts as well, so observers get the same signal whether or not a
            // request was made.
            eventResponse.postValue(SingleEvent(""))
        }
    }

    /**
     * Stores in UtilsMethod.selectedCameraListFilter every camera from the model whose hash is
     * found in the source filter's cameraIds.
     */
    fun getSelectedCameraList() {
        val model = Model.getInstance()
        val cameraList: List<Camera> = model.cameraModel.cameraList
        var tempSelectedCameraList: ArrayList<Camera> = ArrayList()

        tempSelectedCameraList = when {
            action == Constant.ACTION_EDIT -> {
                for (i in cameraList.indices) {
                    // Membership is tested as a substring of the list's toString text. For
                    // example, "[ab12, cd34]" contains the hash "cd3". A null source renders as
                    // the text "null".
                    if ((UtilsMethod.selectedFilter?.filter?.cameraIds.toString())
                            .contains(cameraList[i].cameraHash())
                    ) {
                        tempSelectedCameraList.add(cameraList[i])
                    }
                }
                tempSelectedCameraList
            }
            action == Constant.ACTION_SIMPLE_FILTER -> {
                for (i in cameraList.indices) {
                    if ((UtilsMethod.applyFilter?.cameraIds.toString())
                            .contains(cameraList[i].cameraHash())
                    ) {
                        tempSelectedCameraList.add(cameraList[i])
                    }
                }
                tempSelectedCameraList
            }
            else -> {
                // For ACTION_ADD or any other action, the stored selection is an empty list.
                tempSelectedCameraList
            }
        }
        UtilsMethod.selectedCameraListFilter = (tempSelectedCameraList)
    }

    /**
     * Resets labelList to all of the user's camera labels, then selects the labels whose labelId
     * appears in the source filter's groupIds text. The match works the same way as for cameras.
     */
    fun getSelectedGroupListList() {
        labelList = ArrayList()
        val model = Model.getInstance()
        labelList.addAll(model.userModel.user.cameraLabels)
        var tempSelectedGroupList: ArrayList<CameraLabel> = ArrayList()

        tempSelectedGroupList = when {
            action == Constant.ACTION_EDIT -> {
                for (i in labelList.indices) {
                    if ((UtilsMethod.selectedFilter?.filter?.groupIds.toString())
                            .contains(labelList[i].labelId)
                    ) {
                        tempSelectedGroupList.add(labelList[i])
                    }
                }
                tempSelectedGroupList
            }
            action == Constant.ACTION_SIMPLE_FILTER -> {
                for (i in labelList.indices) {
                    if (
                        (UtilsMethod.applyFilter?.groupIds.toString()).contains(labelList[i].labelId)
                    ) {
                        tempSelectedGroupList.add(labelList[i])
                    }
                }
                tempSelectedGroupList
            }
            else -> {
                // returnFilteredGroupName("") refreshes labelList with every label; the selection
                // is then overwritten with an empty list. The early return skips the final
                // assignment below.
                UtilsMethod.selectedGroupListFilter = (returnFilteredGroupName(""))
                UtilsMethod.selectedGroupListFilter = (ArrayList())
                return
            }
        }
        UtilsMethod.selectedGroupListFilter = (tempSelectedGroupList)
    }

    /**
     * Returns true only when the user has two or more camera labels; a user with one label gets
     * false.
     */
    fun isOnlyOneGroupExist(): Boolean {
        val model = Model.getInstance()
        return model.userModel.user.cameraLabels.size > 1
    }

    /**
     * Collects the camera hashes, label ids and lowercased hardware events from the shared
     * selections, and passes the cloud-AI list as it is; attributes and track ids stay empty. It
     * sends an update for ACTION_EDIT, a create for ACTION_ADD, and no request for any other
     * action.
     */
    fun calculateAllValuesFromFilter(filterName: String) {
        loadingProgress.value = SingleEvent(true)
        val attributes = Attributes()
        val cameraIdList = ArrayList<String>()
        val groupIdList = ArrayList<String>()
        val trackIdList = ArrayList<String>()
        val eventList = ArrayList<String>()

        // Reads the shared selections as they stand, so the select methods or the UI must have
        // filled them before this runs.
        for (i in UtilsMethod.selectedCameraListFilter.indices) {
            cameraIdList.add(UtilsMethod.selectedCameraListFilter[i].cameraHash())
        }

        for (j in UtilsMethod.selectedGroupListFilter.indices) {
            groupIdList.add(UtilsMethod.selectedGroupListFilter[j].labelId)
        }

        for (k in UtilsMethod.selectedHardwareEvent.indices) {
            eventList.add(
                UtilsMethod.selectedHardwareEvent[k].lowercase()
            )
        }

        val filter = Filter(
            attributes,
            cameraIdList,
            eventList,
            groupIdList,
            UtilsMethod.selectedCloudAiList,
            trackIdList
        )
        // The filter id comes from UtilsMethod.selectedFilter; it becomes an empty string when
        // that filter is null.
        if (action == Constant.ACTION_EDIT) {
            updateFilter(
                FilterResponse(filter, null, filterName),
                UtilsMethod.selectedFilter?.id ?: ""
            )
        } else if (action == Constant.ACTION_ADD) {
            createFilter(FilterResponse(filter, null, filterName))
        }
    }

    /**
     * Takes the objects list of the source filter, or an empty list when it is null. The cast
     * assigns the same list instance rather than a copy, so changes to the selection also show in
     * the source filter. A list that is not an ArrayList throws ClassCastException.
     */
    fun returnSelectedCloudEventList() {
        when {
            action == Constant.ACTION_EDIT ->
                if (UtilsMethod.selectedFilter?.filter?.objects == null) {
                    UtilsMethod.selectedCloudAiList = (ArrayList())
                } else {
                    UtilsMethod.selectedCloudAiList = (
                        UtilsMethod.selectedFilter?.filter?.objects as ArrayList<com.fenvotor.android.controller.activity.filter.response.Object>
                    )
                }
            action == Constant.ACTION_SIMPLE_FILTER ->
                if (UtilsMethod.applyFilter?.objects == null) {
                    UtilsMethod.selectedCloudAiList = (ArrayList())
                } else {
                    UtilsMethod.selectedCloudAiList = (
                        UtilsMethod.applyFilter?.objects as ArrayList<com.fenvotor.android.controller.activity.filter.response.Object>
                    )
                }
            else ->
                UtilsMethod.selectedCloudAiList = (ArrayList())
        }
    }

    /**
     * Rebuilds hardwareEventList from the cached response, then keeps each event whose lowercase
     * form appears in the source filter's events text. Selected events keep their original casing,
     * and calculateAllValuesFromFilter lowercases them again before sending, which matches this
     * comparison.
     */
    fun selectedHardwareEvent() {
        hardwareEventList =
            CommonMethods.returnHardwareList(UtilsMethod.hardwareCloudAiResponse)
        var tempSelectedEventList: ArrayList<String> = ArrayList()
        tempSelectedEventList = when {
            action == Constant.ACTION_EDIT -> {
                for (i in hardwareEventList.indices) {
                    if (
                        (UtilsMethod.selectedFilter?.filter?.events.toString()).contains(
                            hardwareEventList[i].lowercase()
                        )
                    ) {
                        tempSelectedEventList.add(hardwareEventList[i])
                    }
                }
                tempSelectedEventList
            }
            action == Constant.ACTION_SIMPLE_FILTER -> {
                for (i in hardwareEventList.indices) {
                    if (
                        (UtilsMethod.applyFilter?.events.toString()).contains(
                            hardwareEventList[i].lowercase()
                        )
                    ) {
                        tempSelectedEventList.add(hardwareEventList[i])
                    }
                }
                tempSelectedEventList
            }
            else -> {
                tempSelectedEventList
            }
        }
        UtilsMethod.selectedHardwareEvent = (tempSelectedEventList)
    }

    /**
     * Refills cameraNameList with every camera in the model and logs each name. An empty search
     * returns the full list; otherwise the result keeps cameras whose name contains the text,
     * ignoring case, so "door" matches "Front Door".
     */
    fun returnSortedCameraListCameraList(searchText: String): ArrayList<Camera> {
        cameraNameList = ArrayList()


        val model = Model.getInstance()
        val localTempCameraList: List<Camera> = model.cameraModel.cameraList
        for (i in localTempCameraList.indices) {
            Log.e("cameraName=>", "" + localTempCameraList[i].name())
            cameraNameList.add(localTempCameraList[i])
        }
        if (searchText.isEmpty()) {
            return cameraNameList
        }

        val resultList: ArrayList<Camera> = ArrayList()
        for (cameras in localTempCameraList) {
            // Both sides are lowercased with Locale.ROOT, so matching does not change with the
            // device language.
            val name = cameras.name().lowercase(Locale.ROOT)
            val enterText = searchText.lowercase(Locale.ROOT)
            if (name.contains(enterText)) {
                resultList.add(cameras)
            }
        }
        cameraNameList = resultList
        return cameraNameList
    }

    /**
     * Resets labelList to all of the user's labels, then narrows it by a case-insensitive
     * substring match on labelName. The narrowed list stays in labelList, so later reads of the
     * field see the filtered result.
     */
    fun returnFilteredGroupName(searchText: String): ArrayList<CameraLabel> {
        labelList = ArrayList()
        val model = Model.getInstance()
        labelList.addAll(model.userModel.user.cameraLabels)
        if (searchText.isNotEmpty()) {
            val resultList: ArrayList<CameraLabel> = ArrayList()
            for (cameras in labelList) {
                val name = cameras.labelName.lowercase(Locale.ROOT)
                val enterText = searchText.lowercase(Locale.ROOT)
                if (name.contains(enterText)) {
                    resultList.add(cameras)
                }
            }
            labelList = resultList
        }
        return labelList
    }

    /**
     * Rebuilds hardwareEventList from the cached response. A search returns a new filtered list
     * and leaves hardwareEventList holding every event.
     */
    fun returnEventFilter(searchText: String): ArrayList<String> {
        hardwareEventList =
            CommonMethods.returnHardwareList(UtilsMethod.hardwareCloudAiResponse)
        Log.e("ssssss=>", "" + hardwareEventList.size)
        if (searchText.isNotEmpty()) {
            val resultList: ArrayList<String> = ArrayList()
            for (cameras in hardwareEventList) {
                val name = cameras.lowercase(Locale.ROOT)
                val enterText = searchText.lowercase(Locale.ROOT)
                if (name.contains(enterText)) {
                    resultList.add(cameras)
                }
            }
            return resultList
        }
        return hardwareEventList
    }

    /**
     * Builds a new list on each call in a fixed order, so a given index always refers to the same
     * sign.
     */
    fun returnSignArrayList(): ArrayList<String> {
        signArrayList = ArrayList()
        signArrayList.add("=")
        signArrayList.add(">")
        signArrayList.add("<")
        signArrayList.add("≥")
        signArrayList.add("≤")
        return signArrayList
    }

    /**
     * Assembles the same Filter as calculateAllValuesFromFilter from the shared selections, but
     * returns it without setting loading progress or making a request.
     */
    fun returnApplyFilter(): Filter {
        val attributes = Attributes()
        val cameraIdList = ArrayList<String>()
        val groupIdList = ArrayList<String>()
        val trackIdList = ArrayList<String>()
        val eventList = ArrayList<String>()

        for (i in UtilsMethod.selectedCameraListFilter.indices) {
            cameraIdList.add(UtilsMethod.selectedCameraListFilter[i].cameraHash())
        }

        for (j in UtilsMethod.selectedGroupListFilter.indices) {
            groupIdList.add(UtilsMethod.selectedGroupListFilter[j].labelId)
        }

        for (k in UtilsMethod.selectedHardwareEvent.indices) {
            eventList.add(
                UtilsMethod.selectedHardwareEvent[k].lowercase()
            )
        }

        return Filter(
            attributes,
            cameraIdList,
            eventList,
            groupIdList,
            UtilsMethod.selectedCloudAiList,
            trackIdList
        )
    }


    fun validateCreateFilterData(filterName: String) {
    }

}
