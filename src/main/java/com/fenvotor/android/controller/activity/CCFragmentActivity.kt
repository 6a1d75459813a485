package com.fenvotor.android.controller.activity

import android.app.ActionBar
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.fenvotor.android.CCAndroidLog
import com.fenvotor.android.FenvotorApplication
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCDialogSpinner
import com.fenvotor.android.view.CCOKDialog
import com.fenvotor.android.view.CCTextfieldDialog
import com.fenvotor.android.view.CCTwoButtonDialog
import com.fenvotor.android.view.CCView
import com.google.android.gms.analytics.GoogleAnalytics

open class CCFragmentActivity : FragmentActivity() {

    /**
     * This always holds the base class name, even in subclasses, unless a subclass reassigns it.
     */
    var TAG = CCFragmentActivity::class.java.simpleName

    /**
     * This is nullable because layouts without this id leave it null. loadUI then skips hiding it.
     */
    private val logo_image_small: View? by bind(R.id.logo_image_small)

    // This is called to add one subview in a fragment activity, leveraging
    // the viewGroup() method to get access to the content view
    fun addSubview(subview: View?) {
        // android.R.id.content holds the setContentView layout. Appending puts the subview last,
        // so it draws above that layout.
        viewGroup().addView(subview)
    }

    fun bringSubviewToFront(subview: View) {

        // Retrieve the parent
        val p = subview.parent
        // A subview with no parent, or with a non-ViewGroup parent, is left untouched.
        val viewGroup = if (p is ViewGroup) p else null

        // Make sure the parent is of the correct type
        if (viewGroup != null) {

            // Remove and re-add thereby bring subview to front
            viewGroup.removeView(subview)
            // addView without an index appends, so the view draws last, on top of its siblings.
            viewGroup.addView(subview)
        }

    }

    /**
     * Each flag records isChangingConfigurations at the outgoing event (pause or stop). The next
     * resume or start of this same instance receives it, and then it is reset to false.
     */
    var isChangingConfigurations_PauseResume: Boolean = false
    var isChangingConfigurations_StopStart: Boolean = false

    // Layout resource to inflate; 0 means no content view is set
    open val res: Int
        get() = 0

    /**
     * The cast throws ClassCastException if the content view is not a ViewGroup.
     */
    fun viewGroup(): ViewGroup {
        val vg = window.decorView
                .findViewById<View>(android.R.id.content) as ViewGroup
        return vg
    }

    /**
     * extras are loaded before loadResource and loadUI, so overrides of res and loadUI can use
     * values read from them. viewDidLoad runs after the content view and action bar exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (resources.getBoolean(R.bool.GOOGLE_ANALYTICS_ENABLED)) {
            // Get tracker.
            (application as FenvotorApplication).getTracker(FenvotorApplication.TrackerName.APP_TRACKER)
        }

        // Load bundle from extras
        loadBundle(getIntent().extras)

        // Load the XML Resource
        loadResource()

        // Reset UI from Resource File
        loadUI()

        // Load Action Bar
        loadActionBar(actionBar)

        // Call activity lifecycle
        viewDidLoad()

        // Allow for supported orientations to be set
        requestedOrientation = supportedInterfaceOrientations()
    }

    override fun onStart() {
        super.onStart()

        if (resources.getBoolean(R.bool.GOOGLE_ANALYTICS_ENABLED)) {
            // Start Google Analytics tracker.
            GoogleAnalytics.getInstance(this).reportActivityStart(this)
        }

        // This is false on a first start, and true only if this instance's last stop happened
        // during a configuration change.
        onStart(isChangingConfigurations_StopStart)

        isChangingConfigurations_StopStart = false
    }

    override fun onResume() {
        super.onResume()

        onResume(isChangingConfigurations_PauseResume)

        // clear the changes being holoding
        isChangingConfigurations_PauseResume = false
    }

    override fun onPause() {
        super.onPause()

        // This is true only when the activity is being torn down to be recreated for a
        // configuration change.
        isChangingConfigurations_PauseResume = isChangingConfigurations

        onPause(isChangingConfigurations_PauseResume)
    }

    override fun onStop() {
        super.onStop()

        if (resources.getBoolean(R.bool.GOOGLE_ANALYTICS_ENABLED)) {
            // Stop Google Analytics tracker.
            GoogleAnalytics.getInstance(this).reportActivityStop(this)
        }

        isChangingConfigurations_StopStart = isChangingConfigurations

        onStop(isChangingConfigurations_StopStart)
    }

    open fun onResume(isChangingConfigurations: Boolean) {

    }

    open fun onStart(isChangingConfigurations: Boolean) {

    }

    open fun onPause(isChangingConfigurations: Boolean) {

    }

    open fun onStop(isChangingConfigurations: Boolean) {

    }

    open fun hideSpinnerOnPause(): Boolean {
        return true
    }

    open fun refreshOnForground(): Boolean {
        return false
    }

    open fun viewDidLoad() {

    }

    /**
     * Tablets follow any orientation. Phones stay portrait but may flip upside down by sensor.
     */
    open fun supportedInterfaceOrientations(): Int {
        if (CCView.isTablet()) {
            return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        // Default to phone only portrait
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    /**
     * Starts the given activity, and provides a callback
     *
     * @param classtype is the className to start up
     * @param change    is a listener that will get called when the activity is changed
     */
    fun pushScreen(classtype: Class<*>, change: FenvotorApplication.onActivityChange?) {
        // The listener lives on the application singleton and replaces any earlier one, whether or
        // not it is null.
        FenvotorApplication.get().onActivityChange = change
        val i = Intent(this, classtype)

        // Fade Animation
        startActivity(i)
        // This must follow startActivity to apply to that transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.fadeout)

    }

    open fun popScreen() {

        // Calling super skips any onBackPressed override in subclasses and goes straight to
        // FragmentActivity's handling.
        super.onBackPressed()
        // Fade Animation
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out)
    }

    open fun loadBundle(extras: Bundle?) {

    }

    fun loadResource() {

        try {
            val res = this.res
            // A value of 0 (the default) or less sets no content view, so subclasses that build
            // views in code need no layout.
            if (res > 0) {
                // Set content view to resource view
                setContentView(res)
            }
        } catch (e: IllegalStateException) {
            // A failure to set the layout is only logged. onCreate continues with the remaining
            // hooks.
            CCAndroidLog.d(Model.getInstance().context, TAG, e.localizedMessage)
        }

    }

    open fun loadUI() {

        if (resources.getBoolean(R.bool.RESELLER_APP)) {
            // Fenvotor branding if appropriate
            logo_image_small?.visibility = View.GONE
        }

    }

    open fun loadActionBar(actionBar: ActionBar?) {

    }

    /**
     * This will show the textfield dialog
     *
     * @param title         this is the String title
     * @param description   this is the String message
     * @param buttonConfigs the button configurations
     * @param callback      this is the listener that will be delegated
     */
    fun showTextFieldDialog(title: String?,
                            description: String?,
                            buttonConfigs: List<out CCDialog.CCDialogButtonConfig>,
                            callback: CCTextfieldDialog.onTextfieldDialogFinish?) {

        showTextFieldDialog(title, description, buttonConfigs, CCTextfieldDialog.TextFieldDialogType.TEXTFIELD_DIALOG_TYPE_DEFAULT, callback)

    }

    /**
     * This will show the textfield dialog
     *
     * @param title         this is the String title
     * @param description   this is the String message
     * @param buttonConfigs the button configurations
     * @param type          this is the textfield dialog type
     * @param callback      this is the listener that will be delegated
     */
    fun showTextFieldDialog(title: String?,
                            description: String?,
                            buttonConfigs: List<out CCDialog.CCDialogButtonConfig>,
                            type: CCTextfieldDialog.TextFieldDialogType,
                            callback: CCTextfieldDialog.onTextfieldDialogFinish?) {

        // An empty placeholder is passed when none is given.
        showTextFieldDialog(title, description, buttonConfigs, type, "", callback)

    }

    /**
     * This will show the textfield dialog
     *
     * @param title         this is the String title
     * @param description   this is the String message
     * @param buttonConfigs the button configurations
     * @param type          this is the textfield dialog type
     * @param placeholder   text for the placeholder
     * @param callback      this is the listener that will be delegated
     */
    fun showTextFieldDialog(title: String?,
                            description: String?,
                            buttonConfigs: List<out CCDialog.CCDialogButtonConfig>,
                            type: CCTextfieldDialog.TextFieldDialogType,
                            placeholder: String?,
                            callback: CCTextfieldDialog.onTextfieldDialogFinish?) {

        CCTextfieldDialog.show(this, title, description, buttonConfigs, null, type, placeholder, callback)
    }


    /**
     * The default of -1 keeps the spinner up until hideRefreshSpinner is called.
     */
    @JvmOverloads fun showRefreshSpinner(title: String?, description: String?, animate: Boolean = true, duration: Float = -1f) {
        showRefreshSpinner(title, description, animate, duration, findViewById(android.R.id.content))
    }


    fun showRefreshSpinner(title: String?, description: String?, animate: Boolean, duration: Float, viewGroup: ViewGroup?) {
        val spinner = CCDialogSpinner.showHUDAddedTo(viewGroup, if (animate) CCDialogSpinner.CCDialogSpinnerAnimationType.FADE else CCDialogSpinner.CCDialogSpinnerAnimationType.NONE, null, true)

        // Setup info into the custom label
        spinner?.labelText?.text = title
        spinner?.detailsLabelText?.text = description

        // If duration < 0 there will be no delay and must manually hide the spinner
        if (duration >= 0) {

            // The spinner hides after duration seconds. For example, 2f shows it for about two
            // seconds, and 0f hides it at once.
            hideRefreshSpinner(null, null, animate, duration, viewGroup)
        }
    }

    @JvmOverloads fun hideRefreshSpinner(title: String?, description: String?, animate: Boolean = true, delayInSeconds: Float = 0f) {
        hideRefreshSpinner(title, description, animate, delayInSeconds, findViewById(android.R.id.content))
    }

    @JvmOverloads fun hideRefreshSpinner(title: String?, description: String?, animate: Boolean, delayInSeconds: Float, viewGroup: ViewGroup?) {
        val spinner = CCDialogSpinner.hideHUDAddedTo(viewGroup, if (animate) CCDialogSpinner.CCDialogSpinnerAnimationType.FADE else CCDialogSpinner.CCDialogSpinnerAnimationType.NONE, delayInSeconds)

        // Setup info into the custom label
        if (spinner != null) {

            // A null title or description keeps the current label text, unlike showRefreshSpinner,
            // which assigns null.
            if (spinner.labelText != null && title != null) {
                spinner.labelText?.text = title
            }

            if (spinner.detailsLabelText != null && description != null) {
                spinner.detailsLabelText?.text = description
            }
        }
    }

    /**
     * Same as showAlert(...) without an OK listener
     *
     * @param title       the title
     * @param description the message
     */
    fun showAlert(title: String?,
                  description: String?) {

        showAlert(title, description, null)
    }

    /**
     * This will show an alert
     *
     * @param title           the title
     * @param description     the message
     * @param okClickListener click on OK
     */
    fun showAlert(title: String?,
                  description: String?,
                  okClickListener: View.OnClickListener?) {

        // Show the dialog
        CCOKDialog.show(this, title, description, okClickListener)
    }

    /**
     * Same as showDecisionAlert(...)
     * Cancel and Ok buttons are set with default text
     *
     * @param title String
     * @param message String
     * @param completion result listener
     */
    fun showDecisionAlert(title: String?,
                          message: String?,
                          completion: CCOKDialog.CCTwoButtonDialogResult?) {

        showDecisionAlert(title, message, completion, getString(R.string.label_alert_cancel), getString(R.string.label_alert_ok))
    }

    /**
     * Same as showDecisionAlert(...)
     *
     * @param title String
     * @param message String
     * @param completion result listener
     * @param cancelString String
     * @param okString String
     */
    fun showDecisionAlert(title: String?,
                          message: String?,
                          completion: CCOKDialog.CCTwoButtonDialogResult?,
                          cancelString: String?,
                          okString: String?) {

        // No hint is shown in this overload.
        showDecisionAlert(title, message, null, completion, cancelString, okString)
    }

    /**
     * Same as showDecisionAlert(...) with hint text. Shows default cancel and ok buttons.
     *
     * @param title String
     * @param message String
     * @param hint String
     * @param completion result listener
     */
    fun showDecisionAlert(title: String?,
                          message: String?,
                          hint: String?,
                          completion: CCOKDialog.CCTwoButtonDialogResult?) {

        showDecisionAlert(title, message, hint, completion, getString(R.string.label_alert_cancel), getString(R.string.label_alert_ok))
    }

    /**
     * @title is some String for the title
     * @message is some String for the alert message
     * @completion delegate that is invoked if result is desired
     */
    fun showDecisionAlert(title: String?,
                          message: String?,
                          hint: String?,
                          completion: CCOKDialog.CCTwoButtonDialogResult?,
                          cancelString: String?,
                          okString: String?) {
        CCTwoButtonDialog.show(this, title, message, hint, completion, cancelString, okString)
    }

    /**
     * Remove subview from activity
     *
     * @param subview the subview to remove
     */
    fun removeSubview(subview: View?) {
        viewGroup().removeView(subview)
    }

    fun sendSubviewToBack(subview: View) {

        // Retrieve the parent
        val p = subview.parent
        val viewGroup = if (p is ViewGroup) p else null

        // Make sure the parent is of the correct type
        if (viewGroup != null) {

            // Remove and re-add at index 0 thereby send subview to back
            viewGroup.removeView(subview)
            // Index 0 draws first, beneath every sibling.
            viewGroup.addView(subview, 0)
        }
    }
}
