/*
 * Backs the event explorer screens. It loads and deletes saved filters, requests media exports and
 * polls for their download links, and fetches feature flags, snapshots, animated images and media
 * types. Every remote call goes through authRepo and comes back as a ResultWrapper. Methods that
 * aren't suspend launch in GlobalScope and post results to LiveData wrapped in SingleEvent;
 * suspend methods return their values directly. filterList and the two selection fields are shared
 * by the filter methods, apiCount is shared across export polls, and the feature getters read the
 * global UtilsMethod.featureList. getUserID sets subuserID before it calls getFeatures, which the
 * Viewer path needs.
 */
package com.fenvotor.android.controller.activity.eventexplorer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenvotor.android.controller.activity.filter.response.FilterArrayResponse
import com.fenvotor.android.controller.activity.filter.response.FilterResponse
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.Constant
import com.fenvotor.android.controller.activity.util.SingleEvent
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.export.ExportListResponse
import com.fenvotor.android.model.export.ExportListResponseItem
import com.fenvotor.android.model.features.FeatureResponse
import com.fenvotor.android.model.features.FetauresResponseItem
import com.fenvotor.android.model.request.MediaDownloadRequest
import com.fenvotor.android.retrofit.AuthRepo
import com.fenvotor.android.retrofit.ResultWrapper
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every network request in this class goes through authRepo.
 */
class CommonViewModel(private  val authRepo: AuthRepo) : ViewModel() {

    /**
     * Receives the presigned URL once the export job matching the requested job id has one.
     */
    private val matchedJobIdData = MutableLiveData<SingleEvent<String>>()
    val matchedJobIdDataLiveData: LiveData<SingleEvent<String>>
        get() = matchedJobIdData

    /**
     * Carries string error codes; the export and download flows post only "NO_VIDEO_FOUND".
     */
    private val apiError = MutableLiveData<SingleEvent<String>>()
    val apiErrorMessage: LiveData<SingleEvent<String>>
        get() = apiError

    /**
     * Fed by both getMediaType and returnMediaType, so observers can't tell which one posted.
     */
    private val mediaType = MutableLiveData<SingleEvent<String>>()
    /**
     * The media type sent by downloadMediaTask; the init below sets it to "Recording", and any
     * other value adds an export duration to the request.
     */
    lateinit var type : String
    init {
        type = "Recording"
    }
    /**
     * Filter load and delete failures post here; HTTP 426 maps to UPGRADE_REQUIRED and every other
     * failure to FAILURE.
     */
    private val apiErrorResponse = MutableLiveData<SingleEvent<ResponseCode>>()
    val apiErrorMessageResponse: LiveData<SingleEvent<ResponseCode>>
        get() = apiErrorResponse

    private val createdFilterList = MutableLiveData<SingleEvent<FilterArrayResponse>>()
    val createdFilterListLiveData: LiveData<SingleEvent<FilterArrayResponse>>
        get() = createdFilterList

    /**
     * Set to true before filter requests and to false once they finish.
     */
    private val loadingProgress = MutableLiveData<SingleEvent<Boolean>>()
    val loadingProgressData: LiveData<SingleEvent<Boolean>>
        get() = loadingProgress

    private val featuresMutableData = MutableLiveData<SingleEvent<ArrayList<FetauresResponseItem>>>()
    val featuresLiveData: LiveData<SingleEvent<ArrayList<FetauresResponseItem>>>
        get() = featuresMutableData


    val mediaTypeLiveData: LiveData<SingleEvent<String>>
        get() = mediaType

    /**
     * Declared as ArrayList<FilterResponse> but always holds a FilterArrayResponse, because the
     * posting code casts it back to that type.
     */
    var filterList: ArrayList<FilterResponse> = FilterArrayResponse()
    /**
     * Counts export-list polls across repeated getExportList calls; it starts at 1 and is reset to
     * 1 when a URL arrives or the polls give up.
     */
    var apiCount = 1
    var selectedSortFilter: String = ""
    var createdFilterArrayList = ArrayList<FilterArrayResponse>()
    var subuserID: String = ""
    /**
     * A null id matches the "All Events" entry, whose id is also null.
     */
    var filterSelectedId : String? = null
    var filterSelectedPosition : Int = 0

    /**
     * Returns as soon as the coroutine is launched, so callers can't await the result. On success
     * the received list itself becomes filterList, gets the "All Events" entry at index 0, and is
     * posted once the previous selection has been reapplied.
     */
    suspend fun getCreatedFilter() {
        loadingProgress.postValue(SingleEvent(true))
        GlobalScope.launch {
            val userId =  UtilsMethod.returnUserIdForFilter()
            val response = authRepo.createdFilterList(userId = userId)
            when (response) {
                is ResultWrapper.Success<*> -> {
                    loadingProgress.postValue(SingleEvent(false))
                    val data = response.value as FilterArrayResponse?
                    if(data != null) {
                        filterList = data
                        // This entry at index 0 is what returnSelectedFilterIdPosition falls back
                        // to when no id matches.
                        val filter = FilterResponse(null, null, "All Events", false)
                        filterList.add(0, filter)
                        returnSelectedFilterIdPosition()
                        createdFilterList.postValue(SingleEvent(data))
                    } else {
                        apiErrorResponse.postValue(SingleEvent(ResponseCode.FAILURE))
                    }

                }
                is ResultWrapper.GenericError -> {
                    loadingProgress.postValue(SingleEvent(false))
                    // For 426 the list isn't posted, only the upgrade code.
                    if(response.code == 426) {
                        apiErrorResponse.postValue(SingleEvent(ResponseCode.UPGRADE_REQUIRED))
                    } else {
                        apiErrorResponse.postValue(SingleEvent(ResponseCode.FAILURE))
                        // On failure, "All Events" is added to whatever list is already held,
                        // unless it is already there, before that list is posted.
                        val filter = FilterResponse(null, null, "All Events", false)
                        if (filterList.none { it.id == null }) filterList.add(0, filter)
                        createdFilterList.postValue(SingleEvent(filterList as FilterArrayResponse))
                    }
                }
                else -> {
                    loadingProgress.postValue(SingleEvent(false))
                    apiErrorResponse.postValue(SingleEvent(ResponseCode.FAILURE))
                    // Network and timeout failures post the held list the same way, so the screen
                    // still gets at least the "All Events" entry.
                    val filter = FilterResponse(null, null, "All Events", false)
                    if (filterList.none { it.id == null }) filterList.add(0, filter)
                    createdFilterList.postValue(SingleEvent(filterList as FilterArrayResponse))

                }
            }
        }
    }
    /**
     * Clears the selected flag on every entry, then marks the given filter and records its id and
     * index. indexOf gives -1 if it isn't in the list. A null argument leaves every entry
     * unselected and keeps the previous id and position.
     */
    fun setSelectedValueForFilterList(selectedFilter : FilterResponse?) {
       filterList.forEach{
            it.selected = false
            if (selectedFilter != null) {
                if (selectedFilter == selectedFilter) {
                    /*Selected Index Value*/
                    filterSelectedPosition = filterList.indexOf(selectedFilter)
                    filterSelectedId = selectedFilter.id
                    selectedFilter.selected = true
                } else {
                    selectedFilter.selected = false
                }

            }
        }
    }
    /**
     * Runs after the first init and the property initializers above it, in declaration order, so
     * filterList is replaced here and updateAuthToke runs before any request this class makes.
     */
    init {
        filterList = FilterArrayResponse()
        authRepo.updateAuthToke()
    }
    fun deleteFilter(filterResponse: FilterResponse) {
        // Uses value rather than postValue, so this must be called on the main thread.
        loadingProgress.value = SingleEvent(true)
        GlobalScope.launch {
            val userId =  UtilsMethod.returnUserIdForFilter()
            // A filter with a null id is sent with an empty id.
            val response = authRepo.deleteFilter(userId =  userId, filerId = filterResponse.id ?: "")
            when(response){
                is ResultWrapper.Success<*> -> {
                    filterList.remove(filterResponse)
                    // If the deleted filter was the selected one, its id no longer matches any
                    // entry and the selection falls back to index 0.
                    returnSelectedFilterIdPosition()
                    createdFilterList.postValue(SingleEvent(filterList as FilterArrayResponse))
                }

                is ResultWrapper.GenericError ->{
                    if(response.code == 426) {
                        apiErrorResponse.postValue(SingleEvent(ResponseCode.UPGRADE_REQUIRED))
                    } else {
                        apiErrorResponse.postValue(SingleEvent(ResponseCode.FAILURE))
                    }
                }

                else -> {
                    apiErrorResponse.postValue(SingleEvent(ResponseCode.FAILURE))
                }
            }
            // Runs after every branch, so the loading indicator is cleared whatever the outcome.
            loadingProgress.postValue(SingleEvent(false))
        }

    }
    /**
     * Marks each entry whose id equals filterSelectedId; a null filterSelectedId marks the "All
     * Events" entry. When nothing matches, index 0 is marked, so the list must not be empty.
     */
    private fun returnSelectedFilterIdPosition() {
        var filterStatus = false
        filterList.forEach{
                if(it.id == filterSelectedId){
                    it.selected = true
                    filterStatus = true
                }else{
                    it.selected = false
                }
        }
        if(!filterStatus) {
            filterList[0].selected = true
        }
    }
    /**
     * A null or empty job id posts NO_VIDEO_FOUND without any request. Otherwise it fetches the
     * camera's export list and acts only on entries whose jobId matches.
     */
    private fun getExportList(cameraId : String, jobId : String?) {
        if(jobId == null || jobId.isEmpty()) {
            apiError.postValue(SingleEvent("NO_VIDEO_FOUND"))
           return
       }
        GlobalScope.launch {
            val response = authRepo.getExportList(cameraId)
            when(response){
                is ResultWrapper.Success<*> -> {
                    val data = response.value as ExportListResponse?
                    if (data != null) {
                        data.forEach{
                            if(jobId == it.jobId){
                                val urlId = it.presignedURL
                                if (urlId == null || urlId.isEmpty()) {
                                    Log.e("ApiCountValue=>",apiCount.toString())
                                    // Export not ready yet: poll again after a delay, up to a retry limit
                                    if(apiCount <= 20) {
                                        // The retry runs on the main looper 3000 ms later and
                                        // re-enters this method. Because apiCount starts at 1,
                                        // retries are scheduled on counts 1 through 20. That gives
                                        // 20 retries over about a minute, and the empty result
                                        // after them posts NO_VIDEO_FOUND.
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            getExportList(cameraId, jobId)
                                        }, 3000)
                                        apiCount++
                                    } else {
                                        apiCount = 1
                                        apiError.postValue(SingleEvent(("NO_VIDEO_FOUND")))
                                    }
                                } else {
                                    apiCount = 1
                                    // Posts the URL for each matching entry that has one.
                                    matchedJobIdData.postValue(SingleEvent(it.presignedURL.toString()))
                                }
                            }
                        }
                    }
                }
                is ResultWrapper.GenericError -> {

                }
                ResultWrapper.NetworkError -> {
                }
                ResultWrapper.SocketTimeOutError -> {
                }
            }

        }
    }
    /**
     * Builds a time range, sends a download request, and hands the returned job id to
     * getExportList for polling.
     */
    fun downloadMediaTask(cameraId: String, startData : Long, endData: Long) {
        var startDate = startData
        var endDate = endData
        Log.e("downloadTimeDiff=>", "$startDate=>$endDate=>")

        // A zero-length range is widened by 4 units on each side, for example 100..100 becomes
        // 96..104.
        if(startDate == endDate) {
            startDate = startDate - 4
            endDate = endDate + 4
        }
        Log.e("downloadTimeDiff11=>", "$startDate=>$endDate=>")

        // After widening, this holds only for reversed input, which is swapped: 200..150 becomes
        // 150..200.
        if(startDate >= endDate) {
            val startValue = startDate
            val endValue = endDate
            startDate = endValue
            endDate = startValue
        }

        Log.e("downloadTimeDiff111=>", "$startDate=>$endDate=>")

        val isoStartTime = CommonMethods.returnISO8601Date(startDate)
        val isoEndTime = CommonMethods.returnISO8601Date(endDate)
        var downloadRequest : MediaDownloadRequest
        // "Recording" requests carry no exportDuration. Any other type adds "PT1M40S", an ISO 8601
        // duration of 100 seconds.
        if(type == "Recording") {
             downloadRequest = MediaDownloadRequest(
                startDateTime = isoStartTime,
                endDateTime = isoEndTime,
                mediaType = type
            )
        } else {


            downloadRequest = MediaDownloadRequest(
                startDateTime = isoStartTime,
                endDateTime = isoEndTime,
                mediaType = type,
                exportDuration = "PT1M40S"
            )
        }
        GlobalScope.launch {
            val response = authRepo.downloadMedia(cameraId, downloadRequest)
            when(response){
                is ResultWrapper.Success<*> -> {
                    // A missing job id becomes an empty string, which makes getExportList post
                    // NO_VIDEO_FOUND.
                    val data = response.value as ExportListResponseItem?
                    getExportList(cameraId, data?.jobId ?: "")
                }
                is ResultWrapper.GenericError -> {
                    // Any failure posts the same code as a missing export, so observers see one
                    // message for both.
                    apiError.postValue(SingleEvent("NO_VIDEO_FOUND"))
                }
                else -> {
                    apiError.postValue(SingleEvent("NO_VIDEO_FOUND"))
                }
            }

        }
    }

    /**
     * Parses the subuser flags from a JSON object with boolean keys "download" and "playback",
     * then posts the global featureList unchanged. getBoolean throws on a missing or non-boolean
     * key; the catch then prints the message and posts nothing. If only "playback" fails,
     * downloadStatus has already been updated.
     */
    private fun handleSubUserFeatureResponse(response: String?) {
        if(response == null || response.isEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(response)
            /*Download Status*/
            downloadStatus = jsonObject.getBoolean("download")
            /*Recording Status*/
            recordingStatus = jsonObject.getBoolean("playback")

            featuresMutableData.postValue(SingleEvent(UtilsMethod.featureList))
        } catch (x: Exception) {
            println(x.message + "")
        }
    }

    /**
     * Subusers whose type name equals "Viewer", ignoring case, fetch per-subuser flags with
     * subuserID, so getUserID should have run first. Other users get the cached global list if it
     * has entries, and fetch it otherwise.
     */
    fun getFeatures() {
        val userRole = Model.getInstance().userModel.user.subuserType.name
        if(userRole.equals("Viewer", true)) {
            GlobalScope.launch {
                val response =  authRepo.getSubUserFeatures(userId = CommonMethods.globalUserId, subUserId = subuserID)
                when(response){
                    is ResultWrapper.Success<*> -> {
                        // A null body becomes an empty string, which the handler ignores.
                        val resp = response.value as ResponseBody?
                        handleSubUserFeatureResponse(resp?.string() ?: "")
                    }
                    is ResultWrapper.GenericError -> {
                    }
                    ResultWrapper.NetworkError -> {
                    }
                    ResultWrapper.SocketTimeOutError -> {
                    }
                }

            }
        } else {
            if(UtilsMethod.featureList != null && UtilsMethod.featureList.isNotEmpty()) {
                featuresMutableData.postValue(SingleEvent(UtilsMethod.featureList))
            } else {
                GlobalScope.launch {
                    val response =  authRepo.getFeatures(userId = CommonMethods.globalUserId)
                    when(response){
                        is ResultWrapper.Success<*> -> {
                            val resp = response.value as FeatureResponse?
                            UtilsMethod.featureList = ArrayList()
                            resp?.let {
                                UtilsMethod.featureList = it
                                featuresMutableData.postValue(SingleEvent(it))
                            }
                        }
                        is ResultWrapper.GenericError -> {
                        }
                        ResultWrapper.NetworkError -> {
                        }
                        ResultWrapper.SocketTimeOutError -> {
                        }
                    }

                }
            }
        }
    }

     /**
      * Set by handleSubUserFeatureResponse and overwritten by returnDownloadStatus.
      */
     var downloadStatus = false
    /**
     * Resets the flag, then takes the enabled value of the first feature named "mediaDownload",
     * ignoring case; a null enabled or no match gives false. It reads only featureList, so a value
     * set from the subuser response is replaced.
     */
    fun returnDownloadStatus(): Boolean {
         downloadStatus = false
        UtilsMethod.featureList.forEach{
            if(it.name.equals("mediaDownload", true)) {
                downloadStatus = it.enabled ?: false
                return downloadStatus
            }
        }
        return downloadStatus
    }
    /*Recording Status*/
    var recordingStatus = false
    /**
     * Works like returnDownloadStatus, but for the "continuousRecording" feature, and it
     * overwrites recordingStatus.
     */
    fun returnRecordingStatus(): Boolean {
        recordingStatus = false
        UtilsMethod.featureList.forEach{
            if(it.name.equals("continuousRecording", true)) {
                recordingStatus = it.enabled ?: false
                return recordingStatus
            }
        }
        return recordingStatus
    }

    /**
     * Matches "aiCameras" exactly, with case counting, unlike the analytics check below; no match
     * or a null enabled gives false.
     */
    fun returnCloudAiStatus(): Boolean = UtilsMethod.featureList.firstOrNull { it.name == "aiCameras" }?.enabled ?: false

    fun returnAnalyticsRecordingStatus(): Boolean = UtilsMethod.featureList.firstOrNull { it.name.equals("analyticsRecording", true) }?.enabled ?: false
    
    /**
     * Matches "groups" exactly, with case counting.
     */
    fun returnGroupAccessStatus(): Boolean = UtilsMethod.featureList.firstOrNull { it.name == "groups" }?.enabled ?: false


    /**
     * Runs in the caller's coroutine. Bounding boxes come from cloudAiObject through
     * CommonMethods. Returns the decoded image, or null on a failed request or null body.
     * BitmapFactory also returns null when the bytes don't decode as an image.
     */
    suspend fun getCameraSnapShot(cameraId : String, startTime: String, cloudAiObject: String) : Bitmap ?
    {
        val boxArray = ArrayList<Any>()
        val boundingBoxArray = CommonMethods.returnBoundingBoxArray(cloudAiObject)
        val response = authRepo.getCameraSnapShot(cameraId, startTime, boundingBoxArray)
        when(response){
            is ResultWrapper.Success<*> -> {
                val data = response.value as ResponseBody?
                if(data != null) {
                    // The whole response stream is decoded on the calling thread.
                    val originalBitmap = BitmapFactory.decodeStream(data.byteStream())
                    return originalBitmap
                }

            }
            is ResultWrapper.GenericError -> {
                val error = response.error?.error_des ?: ""
                Log.e("error=>", error)
            }
            ResultWrapper.NetworkError -> {
            }
            ResultWrapper.SocketTimeOutError -> {
            }
        }

        return null
    }

    /**
     * Requests an animated image for the time range at the given width, with a fixed value of 10
     * and the bounding boxes, and decodes the body like getCameraSnapShot. It returns null when
     * nothing can be decoded.
     */
    suspend fun animateImage(cameraId : String, startTime : String , endTime: String, cloudAiObject: String, width :  Int , mediaType : String) : Bitmap ?
    {
        val boxArray = ArrayList<Any>()
        val boundingBoxArray = CommonMethods.returnBoundingBoxArray(cloudAiObject)
        if(mediaType.equals("Image", true)) {
        }

        val response = authRepo.animateCourselImage(cameraId, startTime, endTime, 10, width, boundingBoxArray)
        when(response){
            is ResultWrapper.Success<*> -> {
                val data = response.value as ResponseBody?
                if(data != null) {
                    val originalBitmap = BitmapFactory.decodeStream(data.byteStream())
                    return originalBitmap
                }
                return null
            }
            is ResultWrapper.GenericError -> {
                val error = response.error
                val errorDes = error?.error_des ?: ""
                Log.e("error=>", errorDes)
            }
            ResultWrapper.NetworkError -> {
            }
            ResultWrapper.SocketTimeOutError -> {
            }
        }
        return null
    }

    /**
     * Posts the "mediaType" string of the first element of the returned JSON array. An empty
     * array, a parse error or a failed request posts nothing.
     */
    fun getMediaType(startTime: String, endTime : String, cameraId: String)
    {
        GlobalScope.launch {
            val response =  authRepo.getMediaTypes(startTime,endTime, cameraId )
            when(response){
                is ResultWrapper.Success<*> -> {
                    // An unchecked cast; the value is read as a nullable ResponseBody.
                    val data = response as ResultWrapper.Success<ResponseBody?>
                    val response = data.value as ResponseBody?
                    val responseString = response?.string()
                    try
                    {
                        val jsonArray = JSONArray(responseString)
                        if(jsonArray.length() > 0) {
                            val jsonObject = jsonArray.getJSONObject(0)
                            val value = jsonObject.getString("mediaType")
                            Log.e("mediaType=>", "value=>$value=>$startTime=>$endTime" )
                            mediaType.postValue(SingleEvent(value))
                        }
                    }
                    catch (e : Exception) {
                        Log.e("mediaType=>", "exception=>${e.message}" )
                    }

                }
                is ResultWrapper.GenericError -> {
                }
                ResultWrapper.NetworkError -> {


                }
                ResultWrapper.SocketTimeOutError -> {
                }
            }

        }
    }

    /**
     * Posts "Image" only when the two dates are equal strings and recordMode is exactly
     * "triggered". Any other mode or unequal dates give "Video".
     */
    fun returnMediaType(startDate: String, endDate: String, recordMode: String) {
        var mediaType = "Video"
        if(startDate == endDate) {
            if(recordMode == "triggered") {
                mediaType = "Image"
            }
        }
        // The this. qualifier is needed because the local mediaType shadows the LiveData field.
        this.mediaType.postValue(SingleEvent(mediaType))
    }
    
    /**
     * Looks up the first cached camera whose cameraHash equals the id, or null if none does.
     */
    fun returnCamera(cameraId: String): Camera? {
        return Model.getInstance().cameraModel.cameraList.firstOrNull { it.cameraHash() == cameraId }
    }
    
    /**
     * Returns a new bitmap from a JPEG round trip at quality 50, so the result loses detail and
     * any alpha channel. Nothing here suspends, so it runs on the caller's thread.
     */
    suspend fun returnCompressBitmap(originalBitmap: Bitmap) : Bitmap {
        val baos = ByteArrayOutputStream()
        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)
        val imageInByte: ByteArray = baos.toByteArray()
        return BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.size)
    }

    /**
     * Parses the response the same way as getMediaType but returns the value. It returns an empty
     * string for an empty array, a parse error or a failed request.
     */
    suspend fun getMediaTypeWithReturn(startTime: String, endTime : String, cameraId: String) : String {
        val response =  authRepo.getMediaTypes(startTime,endTime, cameraId )
        when(response){
            is ResultWrapper.Success<*> -> {
                val data = response as ResultWrapper.Success<ResponseBody?>
                val response = data.value as ResponseBody?
                val responseString = response?.string()
                try
                {
                    val jsonArray = JSONArray(responseString)
                    if(jsonArray.length() > 0) {
                        val jsonObject = jsonArray.getJSONObject(0)
                        val value = jsonObject.getString("mediaType")
                        return  value
                    }
                }
                catch (e : Exception) {
                    Log.e("mediaType=>", "exception=>${e.message}" )
                }

            }
            is ResultWrapper.GenericError -> {

            }
            ResultWrapper.NetworkError -> {

            }
            ResultWrapper.SocketTimeOutError -> {
            }
        }
        return ""
    }

    /**
     * Reads the user UUID and user id from the JSON body.
     */
    fun getUserID() {
        GlobalScope.launch {
            val response = authRepo.fetchUserId()
            when (response) {
                is ResultWrapper.Success<*> ->{

                    val data = response.value as ResponseBody?
                    val responseString = data?.string()
                    try {
                        val jsonObject = JSONObject(responseString)
                        val userUuid = jsonObject.getString(Constant.USERUIID_KEY)
                        // A literal "null" string, in any case, leaves the previously stored UUID
                        // in place.
                        if (userUuid != null && !userUuid.equals("null", true)) {
                            CommonMethods.userUuid = userUuid
                        }
                        // getString throws if a key is missing; the empty catch then skips
                        // everything after it, including getFeatures.
                        val userId = jsonObject.getString("userId")
                        CommonMethods.userId = userId
                        // subuserID must be set before getFeatures, because the Viewer path sends
                        // it.
                        subuserID = userId
                        getFeatures()
                        Log.e("userId11=>", CommonMethods.userId.toString())

                    } catch (e: Exception) {
                    }
                }
                is ResultWrapper.GenericError -> {

                }
                ResultWrapper.NetworkError -> {

                }
                ResultWrapper.SocketTimeOutError -> {
                }
            }


        }
    }

}
