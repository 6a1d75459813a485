/*
 * Shows a camera's wireless settings and lets the user pick a scanned network and save it. On
 * resume it registers as the camera model's wireless listener, optionally reads the phone's
 * current SSID after a coarse-location permission check, then asks for the camera's current
 * settings or, when that is not configured, starts a scan straight away. The retrieve response
 * fills the settings adapter and triggers the scan, and the scan response fills the network list
 * and preselects the entry matching the adapter's SSID. Saving validates the input, sends the
 * settings, and on the response moves to the next add-camera step or goes back. The single state
 * field allows only one retrieve, scan or save at a time, and all behaviour is driven by the
 * shared companion setupObject.
 */
package com.fenvotor.android.controller.activity.camera.wireless

import android.Manifest
import android.app.ActionBar
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.adapter.wireless_settings.CCWirelessList
import com.fenvotor.android.adapter.wireless_settings.CCWirelessListEntry
import com.fenvotor.android.adapter.wireless_settings.CCWirelessListHeader
import com.fenvotor.android.adapter.wireless_settings.CCWirelessSettings
import com.fenvotor.android.controller.activity.MainAppTemplateActivity
import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity
import com.fenvotor.android.controller.activity.camera.CamerasActivity
import com.fenvotor.android.controller.activity.timeline.TimelineActivity
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Enums
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.CameraModel
import com.fenvotor.android.model.camera.field.Step
import com.fenvotor.android.model.camera.wireless.WirelessNetwork
import com.fenvotor.android.model.camera.wireless.WirelessNetworkList
import com.fenvotor.android.utilities.CCUtils
import com.fenvotor.android.utilities.bind
import com.joanzapata.iconify.widget.IconTextView
import java.util.Date

class WirelessSettingsActivity: MainAppTemplateActivity(), CameraModel.CameraModelWirelessListener {

    companion object {
        /**
         * Shared by every instance and read on each use rather than copied, so a caller changes it
         * before starting the screen; in this default, all three request types are NONE, so
         * onResume shows the spinner but sends nothing.
         */
        var setupObject = WirelessSettingsActivitySetup("", 0, false, "", "", null, null, null, false,
            WirelessSettingsType.NONE, WirelessSettingsType.NONE, WirelessSettingsType.NONE,
            WirelessSaveResponseAction.NONE, WirelessSaveType.NAV_SAVE_BUTTON)
    }

    // UI
    private val currentSettings: RecyclerView by bind(R.id.currentSettings)
    /**
     * This list and its parent are handed to CCWirelessList in loadUI, which drives the scan
     * results display from then on.
     */
    private val wirelessList: RecyclerView by bind(R.id.wirelessList)
    private val wirelessListParent: ConstraintLayout by bind(R.id.wirelessListParent)
    private val wirelessListHeader: CCWirelessListHeader by bind(R.id.wirelessListHeader)

    // Adapter
    private var adapter: CCWirelessSettings? = null

    // Data
    var wirelessDataSource: CCWirelessList? = null

    /**
     * Set just before the permission dialog is requested so that onRequestPermissionsResult can
     * measure how quickly a denial came back.
     */
    var permissionRequestStart: Date = Date()

    /**
     * NONE means idle; RETRIEVING, SCANNING or SAVING is set only when the matching request is
     * actually sent, and cleared by the responses, the scan-finished callback or onPause. isBusy
     * reads this to refuse overlapping requests.
     */
    private var state = WirelessSettingsScreenState.NONE
    /**
     * Matched in onRequestPermissionsResult to route a grant to onPermissionRetrieved.
     */
    private val PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1

    //------------------------------------------------------------------------------------------------
    // region Overrides
    //------------------------------------------------------------------------------------------------

    override val res: Int
        get() = R.layout.wireless_settings_activity

    /**
     * Reuses a shared toolbar layout: back pops with a slide transition, the close button jumps to
     * the topmost parent screen, and the badge, second right button and group selector are hidden.
     * The title comes from setupObject, and the activity's own title is blanked so only the custom
     * view shows text.
     */
    override fun loadActionBar(actionBar: ActionBar?) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            actionBar.setCustomView(R.layout.upgrade_center_toolbar)

            //Back Button
            val backButton: IconTextView = actionBar.customView.findViewById<View>(R.id.back_button) as IconTextView
            backButton.setText(getString(R.string.fa_chevron_left), TextView.BufferType.NORMAL)
            backButton.setOnClickListener {
                onBackPressed()
            }

            // Badge Icon
            actionBar.customView.findViewById<TextView>(R.id.badgeIcon).visibility = View.GONE

            // Home Button
            val homeButton: IconTextView = actionBar.customView.findViewById<View>(R.id.right_button) as IconTextView
            homeButton.setText(getString(R.string.fa_close), TextView.BufferType.NORMAL)
            homeButton.setOnClickListener {
                popToTopmostParent()
            }

            val rightButton: IconTextView = actionBar.customView.findViewById<View>(R.id.right_button_2) as IconTextView
            rightButton.visibility = View.GONE

            // Title
            val titleView: TextView? = actionBar.customView.findViewById(R.id.title)
            titleView?.let { titleViewNotNull ->
                titleViewNotNull.text = setupObject.title
            }

            // Group selector icon
            val groupSelectorIcon: IconTextView = actionBar.customView.findViewById<View>(R.id.groupSelectorIcon) as IconTextView
            groupSelectorIcon.visibility = View.GONE
            title = ""
        }
    }

    override fun loadUI() {
        super.loadUI()
        // The encryption choices depend on the camera type in setupObject; responses and
        // permission results later write the SSID and encryption into this adapter.
        adapter = CCWirelessSettings(this.currentSettings, this, CCUtils.getEncryptionListForCameraType(setupObject.aCameraType))
        wirelessDataSource = CCWirelessList(this.wirelessList, this.wirelessListParent, this)
        // Gives the header a back-reference to this activity.
        wirelessListHeader.parent = this
    }

    override fun loadBundle(extras: Bundle?) {

    }

    override fun viewDidLoad() {

    }

    /**
     * The listener is registered before any request goes out, so no response can arrive
     * unobserved; the spinner is shown before either retrieve or scan starts.
     */
    override fun onResume() {
        super.onResume()
        Model.getInstance().cameraModel.addWirelessListener(this@WirelessSettingsActivity)
        wirelessDataSource?.showSpinner()

        handleSSIDPermission()

        // When the retrieve is sent, the state is RETRIEVING, so the scan is deferred until
        // onWirelessRetrieveResponse clears the state and calls sendScan itself.
        val sent = sendRetrieveSettings()
        if(!sent) {
            sendScan()
        }
    }

    /**
     * Unregisters and cancels every pending retrieve, scan and set, so no response reaches this
     * screen afterwards. A save that was in flight therefore ends its spinner here with the
     * failure text, and state returns to NONE so the next onResume starts idle.
     */
    override fun onPause() {
        super.onPause()
        // Reset state
        Model.getInstance().cameraModel.removeWirelessListener(this@WirelessSettingsActivity)
        Model.getInstance().cameraModel.cancelWirelessRetrieve()
        Model.getInstance().cameraModel.cancelWirelessScan()
        Model.getInstance().cameraModel.cancelWirelessSet()
        Model.getInstance().cameraModel.cancelHandler()
        if (state == WirelessSettingsScreenState.SAVING) {
            hideRefreshSpinner(this.getString(R.string.spinner_text_failure), null)
        }
        state = WirelessSettingsScreenState.NONE
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out)
    }

    /**
     * State is cleared first, otherwise the sendScan call at the end would be refused as busy; the
     * scan runs whether or not the retrieve succeeded, and only a successful, non-null result
     * overwrites the adapter's SSID and encryption text.
     */
    override fun onWirelessRetrieveResponse(responseCode: ResponseCode?, network: WirelessNetwork?) {
        this.state = WirelessSettingsScreenState.NONE

        if(responseCode == ResponseCode.SUCCESS && network != null) {
            val ssid = network.getSSID()
            val encryption = network.getEncryptType().toString()
            adapter?.ssid = ssid
            adapter?.encryptionType = encryption
            adapter?.reloadData()
        }
        sendScan()
    }

    /**
     * Reduces the response to a success flag plus the response code's label, which is shown only
     * on an edit failure.
     */
    override fun onWirelessSetResponse(responseCode: ResponseCode?) {
        onWirelessSaveResult(responseCode == ResponseCode.SUCCESS, responseCode?.getLabel(this))
    }

    override fun onWirelessScanResponse(responseCode: ResponseCode?, networkList: WirelessNetworkList?) {
        // Success needs SUCCESS, a non-null list and at least one network. State stays SCANNING
        // until CCWirelessList runs the trailing callback, so scans and saves remain blocked until
        // then.
        wirelessDataSource?.onScanFinished(responseCode == ResponseCode.SUCCESS && networkList != null && networkList.size > 0, networkList) {
            state = WirelessSettingsScreenState.NONE
        }

        // Select item from scan
        val selectedListEntry =  wirelessDataSource?.getEntryWithSSID(adapter!!.ssid)
        if (selectedListEntry != null) {
            wirelessDataSource?.selectItem(selectedListEntry, true)
        }
    }

    /**
     * Only the first grant result is checked; the request code matters only on a grant, while any
     * denial goes to the branch below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION -> {
                    onPermissionRetrieved()
                }
            }
        } else {
            // Denied: if the answer came right away, offer the app info page,
            // otherwise show an error message
            val currentDate = Date()
            val timeDiff = currentDate.time - permissionRequestStart.time

            // A denial that arrives in under 500 ms, for example 120 ms after requestPermissions,
            // gets a decision alert offering the app info page; one arriving after 3000 ms, after
            // the user had time to answer, gets a plain error alert instead.
            if (timeDiff < 500) {
                // Show permission modal
                val title = Model.getInstance().getContext().getString(R.string.permission_title)
                val description = Model.getInstance().getContext().getString(R.string.permission_description_source_location)
                showDecisionAlert(title, description) {result ->
                    if (result) {
                        showAppInfoPage()
                    }
                }
            } else {
                // Show error message
                val title = Model.getInstance().getContext().getString(R.string.permission_title)
                val description = Model.getInstance().getContext().getString(R.string.source_location_error_permission_issue)
                // The error alert is posted through CCUtils.runOnUIThread rather than shown
                // directly.
                CCUtils.runOnUIThread(object : CCUtils.RunOnThreadCallback {
                    override fun run() {
                        showAlert(title, description)
                    }
                })
            }
        }
    }

    // endregion

    //------------------------------------------------------------------------------------------------
    // region Public Methods
    fun didSelectEntry(entry: CCWirelessListEntry?) {
        // A null entry is ignored; otherwise the choice is forwarded to the settings adapter.
        entry?.let {
            adapter?.didSelectEntry(it, true)
        }
    }
    // endregion

    //------------------------------------------------------------------------------------------------
    // region Busy Checker
    fun isBusy(): Boolean {
        return state != WirelessSettingsScreenState.NONE
    }
    // endregion

    //------------------------------------------------------------------------------------------------
    // region Permission
    private fun handleSSIDPermission() {
        // Runs only when setup asks for the device's SSID. If the permission is already held, the
        // SSID is read immediately; otherwise it is read later from onRequestPermissionsResult
        // once granted.
        if(setupObject.obtainSSIDFromDevice) {
            val sent = sendPermission()
            if (!sent) {
                onPermissionRetrieved()
            }
        }
    }

    private fun onPermissionRetrieved() {
        // A null SSID leaves the adapter untouched.
        val ssid = CCUtils.getCurrentSsid(this)
        ssid?.let { ssidNotNull ->
            adapter?.ssid = ssidNotNull
            adapter?.reloadData()
        }
    }

    // Returns true if the permission had to be requested
    private fun sendPermission(): Boolean {
        // Returns true only when the permission dialog was requested, meaning the result arrives
        // asynchronously in onRequestPermissionsResult.
        var permissionRequested = true
        if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionRequestStart = Date()
            requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION)
            permissionRequested = true
        } else {
            permissionRequested = false
        }
        return permissionRequested
    }

    /**
     * Opens the system details page for this app's own package, where the user can change its
     * permissions.
     */
    private fun showAppInfoPage() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri: Uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    //------------------------------------------------------------------------------------------------
    // region Cloud Send Message
    private fun sendRetrieveSettings(): Boolean {
        var messageSent = true

        // CAMERA_SETTINGS sends the settings object, TOKEN sends the camera type and token; any
        // other type returns false without touching state, so onResume falls back to scanning.
        when(setupObject.retrieveType) {
            WirelessSettingsType.CAMERA_SETTINGS -> {
                state = WirelessSettingsScreenState.RETRIEVING
                Model.getInstance().cameraModel.retrieveWireless(setupObject.aCameraSettings)
            }
            WirelessSettingsType.TOKEN -> {
                state = WirelessSettingsScreenState.RETRIEVING
                Model.getInstance().cameraModel.retrieveWireless(setupObject.aCameraType, setupObject.aCameraToken)
            }
            else -> {
                messageSent = false
            }
        }
        return messageSent
    }

    /**
     * Silently does nothing while busy. When idle, the list is told a scan started even if
     * scanType matches neither case, in which case no request is sent and state stays NONE.
     */
    fun sendScan() {
        if(!isBusy()) {
            wirelessDataSource?.onScanClicked()

            when(setupObject.scanType) {
                WirelessSettingsType.CAMERA_SETTINGS -> {
                    state = WirelessSettingsScreenState.SCANNING
                    Model.getInstance().cameraModel.scanWireless(setupObject.aCameraSettings)
                }
                WirelessSettingsType.TOKEN -> {
                    state = WirelessSettingsScreenState.SCANNING
                    Model.getInstance().cameraModel.scanWireless(setupObject.aCameraType, setupObject.aCameraToken)
                }
                else -> {}
            }
        }
    }

    /**
     * Uses the same dispatch as retrieve and scan, addressing the camera either by its settings
     * object or by type and token, and is also refused while busy.
     */
    private fun sendSave(ssid: String?, password: String?, encryptionType: Enums.WirelessEncyptionType) {
        if(!isBusy()) {
            when(setupObject.saveType) {
                WirelessSettingsType.CAMERA_SETTINGS -> {
                    state = WirelessSettingsScreenState.SAVING
                    Model.getInstance().cameraModel.setWireless(setupObject.aCameraSettings, ssid, encryptionType, password)
                }
                WirelessSettingsType.TOKEN -> {
                    state = WirelessSettingsScreenState.SAVING
                    Model.getInstance().cameraModel.setWireless(setupObject.aCameraType, setupObject.aCameraToken, ssid, encryptionType, password)
                }
                else -> {}
            }
        }
    }

    /**
     * Validation stops at the first failing rule: an SSID empty after trimming fails first, then
     * one longer than 32 characters (a 33-character SSID fails), then a password length the chosen
     * encryption type rejects, with that type supplying its own error text.
     */
    fun nextClicked() {
        if(!isBusy()) {
            val ssid: String? = adapter?.ssid?.trim()
            val password: String? = adapter?.password
            val encryptionType = Enums.WirelessEncyptionType.getWirelessEncyptionType(adapter?.encryptionType)
            var success = true
            var errorTitle: String? = null
            var errorDescription: String? = null
            when {
                ssid.isNullOrEmpty() -> {
                    errorTitle = getResources().getString(R.string.label_camera_wireless_saving_failed_title)
                    errorDescription = getResources().getString(R.string.label_alert_camera_wireless_ssid_required)
                    success = false
                }
                ssid.length > 32 -> {
                    errorTitle = getResources().getString(R.string.label_camera_wireless_saving_failed_title)
                    errorDescription = getResources().getString(R.string.label_alert_camera_wireless_ssid_max_chars)
                    success = false
                }
                !encryptionType.isValidPasswordLength(password!!.length) -> {
                    errorTitle = getResources().getString(R.string.label_camera_wireless_saving_failed_title)
                    errorDescription = encryptionType.getPasswordLengthError(this)
                    success = false
                }
            }

            // The validation result is delivered through the fragment's result interface and
            // invoked immediately; on success the saving spinner is shown before the save is sent.
            val result = object: CameraWirelessSettingsFragment.WirelessSettingsValidateResult {
                override fun onResult(success: Boolean, errorTitle: String?, errorDescription: String?) {
                    if (success) {
                        showRefreshSpinner(getString(R.string.label_saving), null)
                        sendSave(ssid, password, encryptionType)
                    } else {
                        showAlert(errorTitle, errorDescription)
                    }
                }
            }
            result.onResult(success, errorTitle, errorDescription)
        }
    }

    /**
     * State is cleared first so later requests are accepted. On success, ADD continues to the next
     * step and EDIT goes back. On failure, ADD offers try-again or skip and continues to the next
     * step when the alert reports true, while EDIT shows the response label.
     */
    fun onWirelessSaveResult(success: Boolean, message: String?) {
        this.state = WirelessSettingsScreenState.NONE

        hideRefreshSpinner(if (success) this.getString(R.string.spinner_text_success) else this.getString(R.string.spinner_text_failure), null)
        if(success) {
            when(setupObject.saveResponseAction) {
                WirelessSaveResponseAction.ADD -> {
                    navigateToNextStep()
                }
                WirelessSaveResponseAction.EDIT -> {
                    onBackPressed()
                }
                else -> {}
            }
        } else {
            when(setupObject.saveResponseAction) {
                WirelessSaveResponseAction.ADD -> {
                    showDecisionAlert(this.getString(R.string.label_camera_wireless_saving_failed_title), this.getString(R.string.label_add_camera_wireless_saving_failed_on_next), {result ->
                        if (result) {
                            navigateToNextStep()
                        }
                    }, this.getString(R.string.label_alert_try_again), this.getString(R.string.Button_Text_skip_wifi_setup))
                }
                WirelessSaveResponseAction.EDIT -> {
                    showAlert(this.getString(R.string.label_camera_wireless_saving_failed_title), message)
                }
                else -> {}
            }
        }
    }

    /**
     * Asks the add-camera model for the step after the current one, given camera type and
     * auto-config. The intent carries step number, camera type, auto-config flag, last actions and
     * last output; a step that forbids going back first clears the stack to the topmost parent.
     * With no next step, the flow ends at the parent screen.
     */
    fun navigateToNextStep() {
        hideSoftKeyBoard()

        val step: Step? = Model.getInstance().addCameraControlModel.getNextStep(setupObject.aCameraType, setupObject.aStep, setupObject.isAutoConfig)
        // If no step, remove back stack, otherwise start next activity with correct step
        if (step != null) {
            val intent = Intent(this, AddCameraBaseActivity::class.java)
            intent.putExtra(resources.getString(R.string.add_camera_step_number), step.value.toInt())
            intent.putExtra(resources.getString(R.string.add_camera_camera_type), setupObject.aCameraType)
            intent.putExtra(resources.getString(R.string.add_camera_auto_config), setupObject.isAutoConfig)
            intent.putStringArrayListExtra(resources.getString(R.string.add_camera_last_actions), setupObject.lastActions)
            intent.putExtra(resources.getString(R.string.add_camera_last_output), setupObject.lastOutput)
            if (!step.doesAllowPrevious()) {
                popToTopmostParent()
            }
            startActivity(intent)
            overridePendingTransition(R.anim.push_up_in, R.anim.fadeout)
        } else {
            popToTopmostParent()
            overridePendingTransition(R.anim.fadein, R.anim.push_down_out)
        }
    }

    private fun hideSoftKeyBoard() {
        // HIDE THE SOFTKEYBOARD
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hiding is attempted only when some view currently holds focus, since its window token is
        // needed.
        if (this.currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(this.currentFocus?.getWindowToken(), 0)
        }
    }

    /**
     * Edit flows return to TimelineActivity and add flows to CamerasActivity; CLEAR_TOP with
     * SINGLE_TOP reuses an existing instance of that screen and finishes the activities above it.
     */
    fun popToTopmostParent() {
        val intent = if (setupObject.saveResponseAction == WirelessSaveResponseAction.EDIT)
            Intent(this@WirelessSettingsActivity, TimelineActivity::class.java)
        else
            Intent(this@WirelessSettingsActivity, CamerasActivity::class.java)

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    // endregion
}
