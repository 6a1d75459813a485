/*
 * Shows a camera's add-ons in a list and sends the user's choice back to the server when the
 * screen is left. Loading runs in a fixed chain. initView reads the camera hash and calls
 * loadAddOns, which fetches the camera's selected add-ons. getAddons then fetches the add-ons with
 * their provisioned counts, and only after that does setAdapter build the list. Clicks toggle
 * names in userSelectedAddOnsList, which updateUserAddons posts before finishing.
 * isSelectionLoaded is set only when the selection request returns a body, and it decides whether
 * leaving sends anything.
 */
package com.fenvotor.android.controller.activity.addons

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.ListView

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager
import com.fenvotor.android.controller.activity.MainAppTemplateActivity
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.lib.R
import com.google.gson.JsonArray
import com.google.gson.JsonParser

import com.fenvotor.android.retrofit.RetrofitClient

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists the add-ons for one camera and lets the user toggle them. The selection is sent to the
 * server when the screen is left, provided the current selection was loaded first.
 */
class ManageAddOns : MainAppTemplateActivity() {

    var userId:String = ""
    lateinit var addOnsAdapter: AddOnsAdapter
    private var listView: ListView?= null
    private var isAddOnsAvailable = false
    /**
     * Maps each add-on type to its provisioned count and is filled by getAddons. A click toggles
     * an add-on only when its count is above zero.
     */
    var addOnsMap = hashMapOf<String, Int>()
    lateinit var addOnList:ArrayList<String>
    var userSelectedAddOnsList = arrayListOf<String>()
    /**
     * Read from the intent extras in initView and empty when the extra is absent. It is sent as
     * the camera key in both the selection request and the update request.
     */
    var selectedCameraHash = ""
    private var isSelectionLoaded = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_add_ons)
       initView()

    }

    private fun getAddons() {
        val token = "Bearer " + IdentityManager.getAccessToken(this)
        val deviceId = IdentityManager.getDeviceId(this)

        var responseCall = RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getUserAddons(CommonMethods.globalUserId, deviceId, token)
        responseCall!!.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // On failure the adapter is never created; only the spinner is hidden.
                showProgress(false, "")
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val rawResponse =response.body()?.string()
                // Rebuilt on each response, so setAdapter gets an initialized list, which is empty
                // when the body is null.
                addOnList = ArrayList()
                if (rawResponse != null) {
                        var addonsObject = JSONArray(rawResponse)
                        Log.e("addonsObject=>", "" + addonsObject.toString())
                       for(i in 0 until  addonsObject.length()){
                           var addObject = addonsObject.getJSONObject(i)
                           val typeString = addObject.get("type")
                           val count = addObject.get("provisioned") as Int
                           // Checked before the customai filter, so a provisioned customai entry
                           // still marks add-ons as available even though it is not listed. For
                           // example, x with 0 and customai with 2 gives available true and the
                           // list [x].
                           if (count >0){
                               isAddOnsAvailable =true
                           }
                           if (!typeString.toString().equals("customai", true)){
                               addOnList.add(typeString.toString())
                               addOnsMap[typeString.toString()] = count
                           }
                       }

                }

                setAdapter()
                showProgress(false, "");

            }
        })

    }

    private fun loadAddOns() {
        val progressMessage = getString(R.string.please_wait)
        showProgress(true, progressMessage)
        // Without a user id nothing is requested and the spinner is hidden, which leaves the list
        // empty and isSelectionLoaded false.
        if (CommonMethods.globalUserId.isNullOrEmpty()){
            showProgress(false, "");
        } else {
            getUserSelectedAddOns()
        }
    }

    private fun getUserSelectedAddOns() {
        val token = "Bearer " + IdentityManager.getAccessToken(this)
        val deviceId = IdentityManager.getDeviceId(this)
        Log.e("aaa=>", "$selectedCameraHash=>$deviceId")
        userSelectedAddOnsList = arrayListOf()
        var responseCall = RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.getUserSelectedAddOns(selectedCameraHash,deviceId, token)
        responseCall!!.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // The add-on list still loads after a failed selection request, but
                // isSelectionLoaded stays false, so leaving sends no update.
                getAddons()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

                val rawResponse = response.body()?.string()
                    userSelectedAddOnsList = arrayListOf()
                if (rawResponse!=null) {
                        var addonsObject = JSONArray(rawResponse)
                        Log.e("addonsObject11=>", "" + addonsObject.toString())
                        for (i in 0 until addonsObject.length()) {
                            // Each element is stored by its string form.
                            val addObject = addonsObject.get(i).toString()
                            userSelectedAddOnsList.add(addObject)

                        }
                        isSelectionLoaded = true
                        getAddons()
                }
                    // A null body skips the parsing above and reaches getAddons here instead.
                    if (rawResponse.isNullOrEmpty()){
                    getAddons()

                }

            }
        })

    }

    private fun initView() {
        val bundle=intent.extras
        selectedCameraHash= bundle?.getString(resources.getString(R.string.key_camera_hash),"")?:""

        listView = findViewById(R.id.optionList)
        if (listView!=null){
            // Registered before any data arrives. It reads addOnList and addOnsMap at click time,
            // and both are set only once getAddons has answered.
            listView?.setOnItemClickListener { parent, view, position, id ->
                val addOnStatusCount = addOnsMap[addOnList[position]]
                if (addOnStatusCount!! > 0){
                if (userSelectedAddOnsList.toString().contains(addOnList[position])){
                    userSelectedAddOnsList.remove(addOnList[position])
                } else {
                    userSelectedAddOnsList.add(addOnList[position])
                }
                }
                addOnsAdapter.notifyAdapter(addOnList, userSelectedAddOnsList)
            }
        }
        val actionBar = actionBar
        if (actionBar!=null) actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        setTitle(" Add-Ons")
        loadAddOns()
    }

    private fun setAdapter() {
        // The adapter gets the same list and map objects that the click handler edits, and the
        // handler passes them again to notifyAdapter after each toggle.
        addOnsAdapter = AddOnsAdapter(this,addOnList,userSelectedAddOnsList,addOnsMap,isAddOnsAvailable)
        if (listView!=null) {
            listView?.adapter = addOnsAdapter
        }
    }
    private fun showProgress(show:Boolean, messsage:String){
        // Routes to the template's spinner methods. When showing, the message goes to
        // showRefreshSpinner under a fixed title.
        if (show) showRefreshSpinner("Loading...", messsage) else hideRefreshSpinner(messsage, null)
    }
    private fun updateUserAddons(){
        val progressMessage = getString(R.string.please_wait)
        showProgress(true, progressMessage)
        val token = "Bearer " + IdentityManager.getAccessToken(this)
        val deviceId = IdentityManager.getDeviceId(this)
        val filterJson = JSONObject()
        val filterJsonArray = JSONArray()

            Log.e("selected=>", userSelectedAddOnsList.toString())
        var filterObject = JsonArray()
             // The selection's text form, such as [a, b], is parsed by Gson into the JsonArray
             // that is sent as the request body.
             filterObject= JsonParser().parse(userSelectedAddOnsList.toString()) as JsonArray
        // Reset before the request, so it ends true only when the update returns 200 and some
        // selected name contains "ai" in any case.
        EdgeAnalyticManager.purchaseStatus = false
        RetrofitClient.getInstance(UtilsMethod.BASE_URL).myApi.updateUserAddons(selectedCameraHash,filterObject, deviceId, token)
            .enqueue(object :
                Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                   Log.e("updateResponse=>", "error")
                    showProgress(false, getString(R.string.please_wait))
                    // A failed update still closes the screen, and the selection is not sent
                    // again.
                    finish()
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    Log.e("updateResponse=>", "" + response.code())
                    if (response.code() == 200){
                        if (userSelectedAddOnsList.toString().lowercase().contains("ai")){
                            EdgeAnalyticManager.purchaseStatus = true
                        }
                    }
                    showProgress(false, "")
                    finish()
                }
            })
    }
    /**
     * Once the current selection has loaded, back sends the update, and finish runs in its
     * callback. Before that, the screen closes without sending anything.
     */
    override fun onBackPressed() {
        if (!isSelectionLoaded) {
            finish()
            return
        }
        updateUserAddons()
    }
    /**
     * Home goes through onBackPressed so it is handled the same way as back. Every item is reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        if (item.itemId==android.R.id.home){
            onBackPressed()
        }
        return true
    }
}
