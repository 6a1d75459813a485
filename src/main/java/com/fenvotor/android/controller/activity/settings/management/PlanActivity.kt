/*
 * Shows the signed-in user's plan: the current plan's retention comes from a view model, the Cloud
 * AI and Ultra HD add-ons from one request, and the camera limit from another. It also lets an
 * owner delete the account. onCreate builds everything through intiView, which starts the plan
 * request, registers its observer, binds the views, and then asks getUserId to start the add-on
 * and feature requests when a global user id is present. The delete button reuses getUserId with a
 * flag, so the same id check gates the confirmation dialog, deleteUser and finally logoutSuccess.
 * The progress spinner opened in getUserId is closed by the add-on callbacks, the feature failure
 * callback or getUserId's own early branches.
 */
package com.fenvotor.android.controller.activity.settings.management

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.MainAppTemplateActivity
import com.fenvotor.android.controller.activity.util.CommonMethods
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.controller.activity.viewmodel.UserPermissionViewModel
import com.fenvotor.android.controller.activity.welcome.LoginActivity
import com.fenvotor.android.controller.activity.welcome.WelcomeActivity
import com.fenvotor.android.data.IdentityManager
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.reseller.ResellerInfoModel

import java.util.ArrayList
import java.util.Locale

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every network result lands on this activity's fields and views, so each callback assumes
 * intiView has already bound the views it writes to.
 */
class PlanActivity : MainAppTemplateActivity() {

    /**
     * Rebuilt from scratch on every add-on response before it is handed to a new adapter, so a
     * repeated response replaces rows instead of appending to them.
     */
    lateinit var planList: ArrayList<UserPlanObject>
    lateinit var planAdapter: PlanAdapter
    lateinit var playListView: RecyclerView
    lateinit var cameraLimitText: TextView
    lateinit var currentPlanText: TextView
    lateinit var deleteButton: Button
    /**
     * Stays 0 until a "cameras" entry arrives in the features response, and goes back to 0 when
     * that entry's limit is JSON null.
     */
    var cameraLimitNumber = 0
    lateinit var model: Model
    init {
        // Sets the tag field of the template parent class for this screen.
        TAG = "PlanActivity"
    }
    private var resellerModel: ResellerInfoModel? = null
    var userId: String = ""
    val userPermissionViewModel: UserPermissionViewModel by viewModel()
    /**
     * Filled only by setStaticPlan, which builds a fresh object on each call.
     */
    var planJsonObject: JSONObject? = null


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan)
        // All view binding and request setup happens here, after setContentView, because
        // findViewById needs the inflated layout.
        intiView()
    }

    private fun intiView() {
        val actionBar = actionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24)
        title = getString(R.string.plan_information_text)
        model = Model.getInstance()
        // The request and observer are set up before the text views are bound. This is still fine
        // because LiveData delivers to this owner only once it is started, which is after onCreate
        // returns and the views exist.
        callUserPlanApi()
        observerLiveData()
        playListView = findViewById(R.id.PlanList)
        cameraLimitText = findViewById(R.id.cameraLimitText)
        currentPlanText = findViewById(R.id.currentPlanText)
        deleteButton = findViewById(R.id.deleteAccountButton)
        // Must run after deleteButton is assigned, because it sets that view's visibility.
        handleDeleteButtonState()
        // Created here so logoutSuccess always has a model for removing the theme, even after a
        // delete.
        resellerModel = ResellerInfoModel()
        deleteButton.setOnClickListener {
            //Handle delete button behavior
            getUserId(true)
        }
        // Initial load: with clickStatus false, a present user id starts the add-on and feature
        // requests instead of opening the dialog.
        getUserId(false)
    }

    /**
     * Shows the spinner first, then picks one of three paths. If the id is present and the call
     * came from a click, it closes the spinner and asks for delete confirmation. If the id is
     * present without a click, it starts both requests and leaves the spinner for getAddons to
     * close. If the id is null or empty, it only closes the spinner.
     */
    private fun getUserId(clickStatus: Boolean) {
        showProgress(true, resources.getString(R.string.please_wait))
        if (CommonMethods.globalUserId != null && CommonMethods.globalUserId.isNotEmpty() && clickStatus) {
            showProgress(false, "")
            showingDeleteAlert()
        } else if (CommonMethods.globalUserId != null && CommonMethods.globalUserId.isNotEmpty()) {
            getAddons()
            getFeaturesList()
        } else {
            showProgress(false, "")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setCurrentPlan(planKey: String, planValues: String?) {
        if (planValues != null) {
            currentPlanText.text = ". $planValues Day"
        } else {
            currentPlanText.text = ". $planKey"
        }
    }

    private fun observerLiveData() {
        // Only content that contentIfNotHandled yields is applied; when it yields null, the
        // observer returns without touching the view.
        userPermissionViewModel.getUserPlanInfoLiveData().observe(this) { event ->
            val content = event.contentIfNotHandled ?: return@observe
            val jsonData = JSONObject(content)
            val nameKey: String = jsonData.getString("nameKey") ?: ""
            // getInt throws JSONException if the key is missing or not numeric, and nothing here
            // catches it.
            val mediaRetentionDays = jsonData.getInt("mediaRetentionDays")
            // Passes a non-null string, so this path always shows the day count and never the name
            // key.
            setCurrentPlan(nameKey, mediaRetentionDays.toString())
        }
    }

    private fun callUserPlanApi() {
        // The result arrives asynchronously through the LiveData that observerLiveData registers
        // on.
        userPermissionViewModel.getUserPlanInfo(model.userModel)
    }

    private fun handleDeleteButtonState() {
        // Only owner-type users see the button. For everyone else it is GONE, so the delete flow
        // cannot start from this screen.
        deleteButton.visibility = if (Model.getInstance().userModel.user.isUserOwnerType()) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }


    /**
     * Called only from the add-on callback, after planList has been assigned, so the lateinit list
     * is initialised by the time the adapter reads it.
     */
    private fun setAdapter() {
        planAdapter = PlanAdapter(planList)
        playListView.adapter = planAdapter
    }

    private fun getFeaturesList() {
        // The same bearer token, device id and global user id are sent on every request from this
        // screen.
        val accessToken = "Bearer " + IdentityManager.getAccessToken(this)
        val deviceId = IdentityManager.getDeviceId(this)
        val call = UtilsMethod.getInstance(UtilsMethod.BASE_URL)
            .getUserFeaturesList(CommonMethods.globalUserId, deviceId, accessToken)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                var responseInString: String? = null
                // body() is null for non-success responses, so the string stays null and neither
                // the loop nor the camera text runs.
                if (response?.body() != null) {
                    // A ResponseBody can be read only once, so the text is captured into a local
                    // before parsing.
                    responseInString = response.body()?.string()
                }

                if (responseInString != null) {
                    val addonsObject = JSONArray(responseInString)
                    //for cameras
                    for (i in 0 until addonsObject.length()) {
                        val featureObject = addonsObject.getJSONObject(i)
                        val name = featureObject.getString("name")
                        if (name == "cameras") {
                            // Checks for JSON null before getInt, so
                            // {"name":"cameras","limit":null} yields 0 and
                            // {"name":"cameras","limit":4} yields 4.
                            if (!featureObject.isNull("limit")) {
                                cameraLimitNumber = featureObject.getInt("limit")
                            } else {
                                cameraLimitNumber = 0
                            }
                            setCameraLimit()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Closes the spinner that getUserId opened. The success path leaves that job to
                // getAddons.
                showProgress(false, "")
            }
        })
    }

    private fun getAddons() {
        val accessToken = "Bearer " + IdentityManager.getAccessToken(this)
        val deviceId = IdentityManager.getDeviceId(this)
        val call = UtilsMethod.getInstance(UtilsMethod.BASE_URL)
            .getUserAddons(CommonMethods.globalUserId, deviceId, accessToken)

        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>, response: Response<ResponseBody>
            ) {
                var responseInString: String? = null
                if (response?.body() != null) {
                    responseInString = response.body()?.string()
                }
                // The list is replaced before parsing, so an empty, null or non-success body still
                // ends with an empty list and an empty RecyclerView.
                planList = ArrayList()
                if (responseInString != null) {
                    val addonsObject = JSONArray(responseInString)
                    Log.e("addonsObject=>", "$addonsObject==>$responseInString")
                    for (i in 0 until addonsObject.length()) {
                        val planObject = addonsObject.getJSONObject(i)
                        // get returns an Any, and == compares with equals, so only a string value
                        // of exactly "Ai" or "Uhd" matches. Every other type is skipped.
                        val planType = planObject.get("type")
                        if (planType == "Ai") {
                            val consumed = planObject.getInt("consumed")
                            val quantity = planObject.getInt("provisioned")
                            val plan: UserPlanObject =
                                UserPlanObject(
                                    "Cloud " + planType.toString().uppercase(Locale.getDefault()),
                                    consumed,
                                    quantity
                                )
                            planList.add(plan)
                        } else if (planType == "Uhd") {
                            val consumed = planObject.getInt("consumed")
                            val quantity = planObject.getInt("provisioned")
                            val plan: UserPlanObject =
                                UserPlanObject("Ultra HD", consumed, quantity)
                            planList.add(plan)
                        }
                    }
                }
                // The adapter is set and the spinner closed on every successful callback,
                // including those with no usable body.
                setAdapter()
                showProgress(false, "")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                showProgress(false, "")
            }
        })
    }

    private fun deleteUser() {
        val accessToken = "Bearer " + IdentityManager.getAccessToken(this)
        val deviceId = IdentityManager.getDeviceId(this)
        val call = UtilsMethod.getInstance(UtilsMethod.BASE_URL)
            .deleteUser(CommonMethods.globalUserId, deviceId, accessToken, "application/json")
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>, response: Response<ResponseBody?>
            ) {
                // The body is read and discarded, which consumes it. Only the status code decides
                // what happens next.
                response.body()?.string()
                // Only an exact 200 signs the user out. Any other code, or the failure callback,
                // leaves the user on this screen with no message.
                if (response.code() == 200) {
                    logoutSuccess(false)
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
            }
        })
    }

    private fun showingDeleteAlert() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(R.string.delete_account_text)
        alertDialog.setMessage(R.string.delete_account_alert_message)

        // Deletion starts only from this positive button. AlertDialog dismisses itself after a
        // button click, so no explicit dismiss is needed here.
        alertDialog.setPositiveButton(R.string.okay_text) { dialog, which ->
            deleteUser()
        }

        alertDialog.setNegativeButton(R.string.cancel_text) { dialog, which ->
            dialog.dismiss()
        }
        val alert = alertDialog.create()

        // Non-cancelable, so back presses and outside touches cannot close the dialog. The user
        // has to pick one of the two buttons.
        alert.setCancelable(false)
        alert.show()
    }

    fun logoutSuccess(showLogoutMessage: Boolean) {
        val intent: Intent
        // With sign-up supported the user goes to the welcome screen. Otherwise they go to login,
        // and only that path also removes the reseller theme, when the app is a reseller build.
        if (resources.getBoolean(R.bool.SIGNUP_SUPPORTED)) {
            intent = Intent(this, WelcomeActivity::class.java)
        } else {
            intent = Intent(this, LoginActivity::class.java)
            if (resources.getBoolean(R.bool.RESELLER_APP)) {
                resellerModel?.removeAppTheme(applicationContext)
            }
        }
        // The session and the shared model are cleared before the next screen starts, as the
        // drawer's sign-out does, so the next start cannot resume the deleted account.
        IdentityManager.clearAccessToken(this)
        UtilsMethod.clearFeatiresList()
        Model.getInstance().clear()
        // Tells the next screen whether to show a sign-out message. The delete path passes false.
        intent.putExtra(resources.getString(R.string.key_show_message), showLogoutMessage)
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task, this one
        // included, so back cannot return to the deleted account's screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    @SuppressLint("SetTextI18n")
    private fun setCameraLimit() {
        // A limit of 4 shows ". Camera Limit: 4", and a missing or null limit shows 0.
        cameraLimitText.text = ". Camera Limit: $cameraLimitNumber"
    }

    private fun showProgress(show: Boolean, messsage: String) {
        if (show) {
            // Always uses the fixed "Loading..." title, with the message as the second argument.
            showRefreshSpinner("Loading...", messsage)
        } else {
            // When hiding, the message goes to the parent's hide call together with a null second
            // argument.
            hideRefreshSpinner(messsage, null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The result of the parent call is ignored, and true is returned for every item, so the
        // item is treated as handled whatever it is.
        super.onOptionsItemSelected(item)
        val id = item.itemId
        if (id == android.R.id.home) {
            // The toolbar's up arrow behaves like the system back action.
            onBackPressed()
        }
        return true
    }

    /**
     * Builds a lookup from plan name keys to display labels. JSONObject.put replaces an existing
     * key, so a key written more than once keeps a single entry holding its last label.
     */
    fun setStaticPlan() {
        planJsonObject = JSONObject()
        planJsonObject?.put("LANG_CCPLANS_PLAN_FREE_PLAN", "Free Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_1", "1 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_7", "7 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_YEAR_7", "7 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_14", "14 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_YEAR_14", "14 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_30", "30 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_YEAR_30", "30 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_60", "60 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_YEAR_60", "60 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_90", "90 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_YEAR_90", "90 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_1_PLAN", "1 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_7_PLAN", "7 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_YEAR_7_PLAN", "7 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_14_PLAN", "14 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_YEAR_14_PLAN", "14 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_YEAR_30_PLAN", "30 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_30_PLAN", "30 Day")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_FREE", "Free")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_4HOUR", "Free plan - 4 hours retention")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_4HOUR_PLAN", "Free Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_FREE_PLAN", "Free Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_BASIC", "Basic")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_BASIC_PLAN", "Basic Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_STANDARD", "Standard")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_STANDARD_PLAN", "Standard Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_PREMIUM", "Premium")
        planJsonObject?.put("LANG_CCPLANS_PLAN_CC_PREMIUM_PLAN", "Premium Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_FC_FREE", "Free")
        planJsonObject?.put("LANG_CCPLANS_PLAN_FC_FREE_PLAN", "Free Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_FC_BASIC", "Basic")
        planJsonObject?.put("LANG_CCPLANS_PLAN_FC_BASIC_PLAN", "Basic Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_FC_STANDARD", "Standard")
        planJsonObject?.put("LANG_CCPLANS_PLAN_FC_STANDARD_PLAN", "Standard Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_FC_PREMIUM", "Premium")
        planJsonObject?.put("LANG_CCPLANS_PLAN_FC_PREMIUM_PLAN", "Premium Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HILLS_FREE", "Free")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HILLS_FREE_PLAN", "Free Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HILLS_BASIC", "Entry")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HILLS_BASIC_PLAN", "Entry Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HILLS_STANDARD", "Standard")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HILLS_STANDARD_PLAN", "Standard Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HILLS_PREMIUM", "Premium")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HILLS_PREMIUM_PLAN", "Premium Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_AMC_FREE", "Free")
        planJsonObject?.put("LANG_CCPLANS_PLAN_AMC_FREE_PLAN", "Free Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_AMC_BASIC", "Basic")
        planJsonObject?.put("LANG_CCPLANS_PLAN_AMC_BASIC_PLAN", "Basic Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_AMC_STANDARD", "Standard")
        planJsonObject?.put("LANG_CCPLANS_PLAN_AMC_STANDARD_PLAN", "Standard Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_AMC_PREMIUM", "Premium")
        planJsonObject?.put("LANG_CCPLANS_PLAN_AMC_PREMIUM_PLAN", "Premium Plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HCV_4HOUR", "4 hours retention")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HCV_4HOUR_PLAN", "4 hour plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_HCV_FREE_PLAN", "4 hour plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_SV_4HOUR", "4 hours retention")
        planJsonObject?.put("LANG_CCPLANS_PLAN_SV_FREE_PLAN", "4 hour plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_SV_4HOUR_PLAN", "4 hours retention")
        planJsonObject?.put("LANG_CCPLANS_PLAN_4HOUR", "4 Hours")
        planJsonObject?.put("LANG_CCPLANS_PLAN_4HOUR_PLAN", "4 Hour plan")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_PERSONAL_2", "2 Day (Personal)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_PERSONAL_7", "7 Day (Personal)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_PERSONAL_14", "14 Day (Personal)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_PERSONAL_30", "30 Day (Personal)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_2", "2 Day (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_7", "7 Day (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_14", "14 Day (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_30", "30 Day (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_60", "60 Day (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_90", "90 Day (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_180", "6 Month (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_360", "1 Year (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_720", "2 Year (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_ACTIVATION", "Activation Period")
        planJsonObject?.put("LANG_CCPLANS_PLAN_ACTIVATION_PLAN", "Activation Period")
        // Writes a key already set above with the same label, so the object's contents stay the
        // same.
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_7", "7 Day (Business)")
        planJsonObject?.put("LANG_CCPLANS_PLAN_RET_BUSINESS_7", "7 Day (Business)")
    }
}
