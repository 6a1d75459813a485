/*
 * Backs the event explorer screen. It holds the chosen time window, filter, sort value and paging
 * cursor, runs a paged event search and posts results, errors and loading state as single-use
 * LiveData events. calculateStartTime, selectedCustomDate, applyFilter and
 * applyFilterWithApplyValue each reset the cursor XnextPage and then call getCameraEvents.
 * startTime and endTime are shared fields whose unit changes: setStartEndDate scales them to
 * milliseconds, and getCameraEvents scales them back to seconds before building ISO dates. A
 * separate request downloads a cloud AI image with bounding boxes and posts the decoded Bitmap.
 */
package com.fenvotor.android.controller.activity.eventexplorer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.fenvotor.android.controller.activity.eventexplorer.model.BoundingBoxModel
import com.fenvotor.android.controller.activity.eventexplorer.model.SearchEventList
import com.fenvotor.android.controller.activity.eventexplorer.model.SearchEventListItem
import com.fenvotor.android.controller.activity.eventexplorer.request.SearchEventBody
import com.fenvotor.android.controller.activity.filter.response.Attributes
import com.fenvotor.android.controller.activity.filter.response.Filter
import com.fenvotor.android.controller.activity.filter.response.FilterResponse
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.SingleEvent
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.data.cloudaievent.CloudAiResponse
import com.fenvotor.android.model.Model
import com.fenvotor.android.retrofit.RetrofitClient
import com.fenvotor.android.retrofit.AuthRepo
import com.google.gson.Gson

import java.io.IOException
import java.util.ArrayList
import java.util.Calendar

import okhttp3.Headers
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventExplorelViewModel(
    val authRepo: AuthRepo
) : ViewModel() {
    val TAG= "EventExplorel=>"
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    private val filterItemPrivate = MutableLiveData<SingleEvent<String>>()
    /**
     * Each private MutableLiveData below is exposed only through a LiveData getter, and every
     * value is wrapped in a SingleEvent. They are set with .value, which LiveData requires on the
     * main thread; Retrofit's Android callbacks run there.
     */
    private val searchEventResultLieData = MutableLiveData<SingleEvent<ArrayList<SearchEventListItem>>>()
    private val downloadImage = MutableLiveData<SingleEvent<Bitmap>>()
    private val apiError = MutableLiveData<SingleEvent<String>>()
    private val apiErrorResponse = MutableLiveData<SingleEvent<ResponseCode>>()
    private val loadingProgress = MutableLiveData<SingleEvent<Boolean>>()

    var filterList= ArrayList<String>()
    var filterActionStr:String?=null
    /**
     * Assigned by returnSelectedFilter or applyFilterWithApplyValue; getCameraEvents reads it, so
     * one of those must run before the first search.
     */
    lateinit var selectedFilter : Filter
    lateinit var searchEventBody: SearchEventBody
    var selectedSortValue:String?=null
    /**
     * Epoch value whose unit depends on the last call: milliseconds after selectedCustomDate or
     * setStartEndDate, seconds after getCameraEvents. A value of 0 means no window type matched in
     * calculateStartTime.
     */
    var startTime:Long =0
    var endTime:Long =0
    var accessToken:String?=null
    /**
     * Paging cursor taken from the X-NextOffset response header. An empty string means the first
     * page.
     */
    var XnextPage=""
    lateinit var jsonObject:JSONObject
    var cameraListWithEvent= ArrayList<String>()
    /**
     * When true, calculateStartTime searches with the shared UtilsMethod.applyFilter instead of
     * the item selected in the passed list.
     */
    var simpleFilterApply=false
    var isLoading = false
    var isLastPage = false
    var PAGE_START = 0
        private set
    var currentPage: Int = PAGE_START
    val TOTAL_PAGES=3



    /**
     * Gives a Filter with default Attributes and only empty lists, so the request still carries a
     * filter object when nothing is selected.
     */
    private fun returnEmptyFilter(): Filter {
        val attribute        = Attributes()
        val points           = ArrayList<String>()
        val eventCategories  = ArrayList<String>()
        val soundEventTypes  = ArrayList<String>()
        val sevenSegments    = ArrayList<com.fenvotor.android.controller.activity.filter.response.Object>()
        val IVA              = ArrayList<String>()

        return Filter(attribute,points,eventCategories,soundEventTypes,sevenSegments,IVA)
    }

    /**
     * Starts from the empty filter, then takes the filter of each selected item in order. If
     * several are selected, the last one with a non-null filter wins. A selected item whose filter
     * is null leaves the earlier value in place.
     */
    private fun returnSelectedFilter(filterList:ArrayList<FilterResponse>){
        selectedFilter= returnEmptyFilter()
        for(oneFilter in filterList){
            val index= filterList.indexOf(oneFilter)
            if(oneFilter.selected==true)
                oneFilter.filter?.let { selectedFilter=it }
        }
    }


    // Timestamps of 10 digits or fewer are in seconds; turn them into milliseconds
    private fun setStartEndDate(){
        // Only startTime's digit count is checked, and endTime is scaled along with it. For
        // example, 1700000000 becomes 1700000000000.
        if(startTime.toString().length<=10){
            startTime=startTime *1000
            endTime = endTime *1000
        }
    }

     /**
      * Scales the window to milliseconds and clears the cursor so the search starts at the first
      * page. It then picks the filter, shows loading and searches.
      */
     fun applyFilter(filterList:ArrayList<FilterResponse>){
         setStartEndDate()
         XnextPage=""
         returnSelectedFilter(filterList)
         loadingProgress.value = SingleEvent(true)
         getCameraEvents()

    }

    /**
     * Uses UtilsMethod.applyFilter when it is non-null, otherwise the empty filter, then restarts
     * paging and searches.
     */
    fun applyFilterWithApplyValue(){
        selectedFilter= returnEmptyFilter()
        setStartEndDate()
        XnextPage=""
        val applyFilter=UtilsMethod.applyFilter
        if(applyFilter!=null)
            selectedFilter=applyFilter
        loadingProgress.value = SingleEvent(true)
        getCameraEvents()
    }

    /**
     * The type picks the window: 15 is the last 15 minutes to now, 60 the last hour to now, 1460
     * today's midnight to now, and 2880 the two CommonMethods yesterday bounds. Any other value
     * leaves both times at 0. Only the simpleFilterApply branch runs setStartEndDate. The other
     * branch passes the helper values to getCameraEvents unchanged.
     */
    fun calculateStartTime(type:Int,filterList:ArrayList<FilterResponse>){
        startTime=0
        endTime=0
        when(type){
            15->{
                startTime=CommonMethods.returnMinus15()
                endTime=CommonMethods.returnCurrentTime()
            }
            60->{
                startTime=CommonMethods.returnMinus1Hour()
                endTime=CommonMethods.returnCurrentTime()
            }
            1460->{
                startTime=CommonMethods.returnToday12Am()
                endTime=CommonMethods.returnCurrentTime()
            }
            2880->{
                startTime=CommonMethods.returnYesterday12Am()
                endTime=CommonMethods.returnYesterday12PM()
            }
        }
        if(simpleFilterApply){
            applyFilterWithApplyValue()
        }else{
            XnextPage=""
            returnSelectedFilter(filterList)
            loadingProgress.value = SingleEvent(true)
            getCameraEvents()
        }

    }

    /**
     * A cloudAi value of "{}" sends an empty bounding-box list; any other value is parsed by
     * CommonMethods. The local startTime and XnextPage shadow the fields, so this request always
     * sends an empty cursor and leaves the search paging state alone.
     */
    fun downloadCloudImageAi(searchEventListItem: SearchEventListItem){
        var boundingBoxModelList= ArrayList<BoundingBoxModel>()

        if(searchEventListItem.cloudAi=="{}"){
            boundingBoxModelList= ArrayList<BoundingBoxModel>();
        }else{
            boundingBoxModelList= CommonMethods.returnBoundingBoxArray(searchEventListItem.cloudAi);
        }

        val cloudAiResponse=CloudAiResponse()
        val startTime=searchEventListItem.start
        val XnextPage=""
        RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getCloudAiImageWithBoundingBox(searchEventListItem.camera?.id,startTime,XnextPage,accessToken,boundingBoxModelList).enqueue(object :
            Callback<ResponseBody> {
            // Posts an empty-string error so observers can show a generic failure.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("Error=>",""+t.message)
                apiError.value=SingleEvent("")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                // Any code other than 200 is passed to Model's authentication-failure listeners
                // and posts no image. BitmapFactory returns null for a stream it cannot decode, so
                // the event may carry null.
                if(response.code().equals(200)) {
                    val body:ResponseBody ?= response.body()
                    val image = BitmapFactory.decodeStream(body?.byteStream())
                    downloadImage.value=SingleEvent(image)
                }else{
                    Model.getInstance().invokeAuthenticationFailureListeners()
                }
            }
        })
    }

    /**
     * Stores the action for callers to read later, then emits the tapped item.
     */
    public fun filterOnClick(filterItem:String,action:String?){
        filterActionStr=action
        filterItemPrivate.value = SingleEvent(filterItem)
    }

    public fun getApiErrorMessage(): LiveData<SingleEvent<String>> {
        return apiError
    }

    public fun getApiErrorMessageResponse(): LiveData<SingleEvent<ResponseCode>> {
        return apiErrorResponse
    }

    /**
     * Builds one search request from the current window, sort value, filter and cursor with a page
     * size of 20. The response's X-NextOffset header becomes the cursor for the next call.
     */
    fun getCameraEvents() {
        // The search API takes seconds; turn milliseconds back into seconds
        if (startTime.toString().length > 10) {
            startTime= startTime/1000
            endTime = endTime/1000
        }
        // Both dates are made from the values in seconds produced by the check above.
        val isoDate= CommonMethods.returnISO8601Date(startTime)
        val isoDate1= CommonMethods.returnISO8601Date(endTime)
        // An empty cursor gives 0, which selects an endpoint without an offset. A cursor of "40"
        // gives 40.
        var cursorValue=0
        if(XnextPage.isNotEmpty()){
            cursorValue= Integer.parseInt(XnextPage);
        }
        Log.d(TAG, "selectedDateTime: "+isoDate+"     "+isoDate1+"=>"+startTime+"=>"+endTime)

        // Two facts pick one of four endpoints: whether a sort value is set and whether the cursor
        // is above 0. For example, no sort and XnextPage "20" calls getSearchEvent with offset 20.
        // "PT0S" is an ISO 8601 zero duration.
        val call = if(!selectedSortValue.isNullOrEmpty()){
                        if(cursorValue>0)
                            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getSearchEventWithSortFilter(
                                CommonMethods.globalUserId,
                                isoDate,
                                isoDate1,
                                "PT0S",
                                selectedSortValue,
                                selectedFilter, accessToken,20,cursorValue
                            )
                        else
                            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getSearchEventWithSortFilterWithoutOffset(
                                CommonMethods.globalUserId,
                                isoDate,
                                isoDate1,
                                "PT0S",
                                selectedSortValue,
                                selectedFilter, accessToken,20
                            )
                    }else{
                        if(cursorValue>0)
                            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getSearchEvent(
                                CommonMethods.globalUserId,
                                isoDate,
                                isoDate1,
                                "PT0S",
                                selectedFilter, accessToken,20,cursorValue
                            )
                        else
                            RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getSearchEventWithoutOffset(
                                CommonMethods.globalUserId,
                                isoDate,
                                isoDate1,
                                "PT0S",
                                selectedFilter, accessToken,20
                            )
                    }

        call.enqueue(object : Callback<ResponseBody> {
            // Hides the loading indicator before reporting the generic error.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("cameraCapability=>","error=>")
                loadingProgress.value = SingleEvent(false)
                apiError.value=SingleEvent("")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // Only a 200 response emits anything here; other codes emit no event.
                    if(response.code().equals(200)) {
                        val responseStr = response.body()!!.string()

                        // CommonMethods reshapes the raw body into JSON that Gson then maps onto
                        // SearchEventList.
                        val res=CommonMethods.parseEventExplorerResponse(responseStr)
                        val gson = Gson()
                        val searchEventList = gson.fromJson(res.toString(), SearchEventList::class.java)

                        val headers:Headers=response.headers()
                        // A missing header clears the cursor, so the next call starts again at the
                        // first page.
                        val headerValue=headers.get("X-NextOffset")
                        Log.e("headerResponse=>",headerValue ?: "")
                        if(headerValue!=null)
                            XnextPage=headerValue
                        else
                            XnextPage=""

                        // An empty or null result is sent on the error channel as "no_data" rather
                        // than as an empty list.
                        if(searchEventList==null||searchEventList.isEmpty()){
                                apiError.value=SingleEvent("no_data")
                        }else{
                            searchEventResultLieData.value=SingleEvent(searchEventList)
                        }
                        Log.e("responseEvent=>",responseStr)

                    }
                } catch (e: IOException) {
                    Log.e("responseEvent=>","exception=>"+e.message)
                    e.printStackTrace()
                } catch (e: JSONException) {
                    Log.e("responseEvent=>","exception=>"+e.message)
                    e.printStackTrace()
                }


            }
        })
    }

    public fun getFilterItemLiveData(): LiveData<SingleEvent<String>>{
        return filterItemPrivate
    }
    public fun getSearchEventResult(): LiveData<SingleEvent<ArrayList<SearchEventListItem>>> {
        return searchEventResultLieData;
    }

    /**
     * Builds a body from CommonMethods.cameraIdList with default attributes and empty lists. It
     * also stores the body in searchEventBody before returning it.
     */
    public fun returnSearchEventBody(): SearchEventBody{
        val attributes=com.fenvotor.android.controller.activity.eventexplorer.request.Attributes()
        val selectedCameraIds= CommonMethods.cameraIdList
        val deviceIds=ArrayList<String>()
        val eventCategories=ArrayList<String>()
        val sevenSegments=ArrayList<String>()
        val soundEventTypes=ArrayList<String>()
        searchEventBody= SearchEventBody(attributes,selectedCameraIds,deviceIds,eventCategories,sevenSegments,soundEventTypes)
        return searchEventBody
    }

    public fun getDownloadImageData(): LiveData<SingleEvent<Bitmap>>{
        return downloadImage
    }

    public fun getLoadingProgressData(): LiveData<SingleEvent<Boolean>> {
        return loadingProgress
    }

    /**
     * Calendar gives milliseconds (13 digits), so getCameraEvents divides both values by 1000
     * before the search.
     */
    public fun selectedCustomDate(startDate:Calendar, endDate:Calendar){
        startTime=startDate.timeInMillis
        endTime=endDate.timeInMillis
        XnextPage=""
        loadingProgress.value = SingleEvent(true)
        getCameraEvents()
    }

}
