/*
 * Shows the user's notification email entries in a selectable list, adds a new address through a
 * validated dialog, and removes the selected entries after a confirmation. onCreate copies the
 * user model's notificationEmailsWithPublic into notificationEmail, and the adapter is built over
 * that same list object. Model changes arrive through the update and error listeners, which are
 * registered in onResume and removed in onPause. Each callback refills the list, clears the
 * selection, refreshes the adapter and hides the spinner that was shown before the add or remove
 * request. reportSelection keeps the host activity's delete item in step with the current
 * selection.
 */
package com.fenvotor.android.controller.activity.settings

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.fenvotor.android.CCAndroidLog
import com.fenvotor.android.controller.activity.CCFragment
import com.fenvotor.android.controller.activity.adapter.SelectableStringArrayAdapter
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.user.UserModel

import kotlin.jvm.JvmStatic

class EditNotificationEmailsFragment : CCFragment(), UserModel.UserModelUpdateListener,
    UserModel.UserModelErrorListener, SelectableStringArrayAdapter.SelectableStringArrayAdapterListener {

    private var userModel: UserModel? = null
    private var emailsList: ListView? = null
    private var adapter: SelectableStringArrayAdapter? = null
    private var noEmailsSetLabel: TextView? = null
    /**
     * The starting single selection handed to the adapter in onCreateView; -1 is its initial
     * value.
     */
    private var emailSelectedindex = -1
    /**
     * Stays true only when both Model.getInstance() and its userModel exist; when it is false,
     * onCreateView returns null and no view is built.
     */
    private var isCreated = false
    private val emails: MutableList<String> = ArrayList()
    /**
     * Cleared and refilled in place, so the list object passed to the adapter's constructor is
     * always the same instance.
     */
    private val notificationEmail:MutableList<NotificationEmailItem> = ArrayList()

    private fun showConfirmation() {
        showDecisionAlert(
            getString(R.string.label_alert_confirm_notification_email_delete_title),
            getString(R.string.label_alert_confirm_notification_email_delete_message)
        ) { positiveChoice ->
            if (positiveChoice) {
                if (adapter != null) {
                    val selectedIndexList = adapter!!.selectedIndexList
                    if (selectedIndexList != null && !selectedIndexList.isEmpty()) {
                        showRefreshSpinner(getString(R.string.label_add_camera_processing), null)
                        // Each selected position indexes notificationEmail to find the entry whose
                        // id is sent for removal.
                        for (pos in adapter!!.selectedIndexList) {
                            // Only the last removal carries the full selection list.
                            if (adapter!!.selectedIndexList.indexOf(pos) == adapter!!.selectedIndexList.size - 1) {
                                // Only the position that sits last in the selection gets true
                                // together with the whole selection. For a selection of [2, 0],
                                // position 2 is sent with false and an empty list, and position 0
                                // is sent with true and [2, 0].
                                userModel!!.removeNotificationEmailsWithPublic(notificationEmail[pos].id, true, adapter!!.selectedIndexList)
                            } else {
                                userModel!!.removeNotificationEmailsWithPublic(notificationEmail[pos].id, false, ArrayList<Int>())
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        CCAndroidLog.d(activity, TAG, "onCreate")
        // Retain this fragment across configuration changes.
        retainInstance = true

        isCreated = true

        // Get references to the User Data model.
        val model = Model.getInstance()
        if (model != null) {
            userModel = model.userModel
            if (userModel != null) {
                returnEmailList()
            } else {
                CCAndroidLog.d(activity, TAG, "Null user model")
                isCreated = false
            }
        } else {
            CCAndroidLog.d(activity, TAG, "Null model")
            isCreated = false
        }

        // The retain flag and the model lookup are done before the superclass onCreate runs.
        super.onCreate(savedInstanceState)
    }

    fun returnEmailList() {
        notificationEmail.clear()
        // Copies the model's current entries, so this list mirrors the model only until the next
        // refill.
        notificationEmail.addAll(userModel!!.user.notificationEmailsWithPublic)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        CCAndroidLog.d(activity, TAG, "onCreateView")

        // The model was missing in onCreate, so no view is built and the later callbacks have no
        // adapter to use.
        if (!isCreated) {
            return null
        }

        val view = inflater.inflate(R.layout.layout_basic_list_view_spinner, container, false)

        emailsList = view.findViewById<View>(R.id.basic_list_view) as ListView

        adapter = SelectableStringArrayAdapter(requireContext(), notificationEmail, false, this)
        adapter!!.selectedIndex = emailSelectedindex

        noEmailsSetLabel = view.findViewById<View>(R.id.basic_list_view_text_view) as TextView
        noEmailsSetLabel?.text=requireContext().resources.getString(R.string.label_user_settings_notification_emails_none_set)

        // This must run after the adapter is created, because it calls reportSelection, which
        // dereferences the adapter.
        updateNoEmailsMessage()

        // Use the adapter for all the notification emails ListViews.
        if (adapter != null) {
            emailsList!!.setAdapter(adapter)
        }

        val activity = activity
        if (activity != null) {
            activity.setTitle(resources.getString(R.string.label_user_settings_notification_emails))
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        CCAndroidLog.d(activity, TAG, "onPause")
        super.onPause()

        // Removing the listeners here, paired with adding them in onResume, means model callbacks
        // only reach this fragment while it is resumed.
        userModel!!.removeErrorListener(this)
        userModel!!.removeUpdateListener(this)
    }

    override fun onResume() {
        CCAndroidLog.d(activity, TAG, "onResume")

        super.onResume()

        userModel!!.addErrorListener(this)
        userModel!!.addUpdateListener(this)

        // Restores the spinner from the model's state, so a change that is still in progress stays
        // visible after the fragment resumes.
        if (userModel!!.isProcessingChange) {
            showRefreshSpinner(getString(R.string.label_add_camera_processing), null)
        } else {
            hideRefreshSpinner(null, null)
        }

        reportSelection()
    }

    /* UserModelErrorListener implementation. */
    override fun onUserModelError(responseCode: ResponseCode) {
        // Force an update on any error
        onUserModelUpdate()
    }

    /* UserModelUpdateListener implementation. */
    override fun onUserModelUpdate() {
        // The list is refilled and the visibility is updated before the selection is cleared, so
        // the reportSelection inside updateNoEmailsMessage still sees the old selection.
        returnEmailList()
        updateNoEmailsMessage()

        adapter!!.selectedIndexList=ArrayList()
        adapter!!.notifyDataSetChanged()

        // This closes the spinner that was opened before an add or remove request. The error path
        // reaches this line too.
        hideRefreshSpinner(null, null)

    }

    /* SelectableStringArrayAdapterListener implementation. */
    override fun reportSelection() {
        CCAndroidLog.d(activity, TAG, "reportSelection")

        // Update activity components on which item is selected.
        val activity = activity as EditNotificationEmailsActivity
        // The host must be an EditNotificationEmailsActivity, or the cast above throws. The delete
        // item is enabled only when at least one row is selected.
        if (adapter!!.selectedIndexList != null && !adapter!!.selectedIndexList.isEmpty()) {
            activity.enableDeleteItem(true)
            Log.e("EditNotification","=>"+adapter!!.selectedIndexList+">=>"+ notificationEmail.size)
        } else {
            activity.enableDeleteItem(false)
        }
    }

    private fun updateNoEmailsMessage() {
        // An empty list hides the ListView and shows the label that says no emails are set.
        if (notificationEmail.size < 1) {
            noEmailsSetLabel?.visibility = View.VISIBLE
            emailsList?.visibility = View.GONE
        } else {
            noEmailsSetLabel?.visibility = View.GONE
            emailsList?.visibility = View.VISIBLE
        }
        reportSelection()
    }

    fun addNewNotificationEmailClicked() {
        CCAndroidLog.d(activity, TAG, "addNewNotificationEmailClicked")

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(resources.getString(R.string.label_user_settings_add_notification_email))
        builder.setMessage(resources.getString(R.string.label_user_settings_add_notification_email_message))

        // Set up the input
        val input = EditText(activity)

        // The length filter below caps typed input at EMAIL_ADDRESS_MAX_LENGTH characters, which
        // is 100.
        input.setTextColor(ContextCompat.getColor(requireContext(), R.color.main_app_text_field_text_color))
        // Set the maximum number of characters that the input will allow.
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(EMAIL_ADDRESS_MAX_LENGTH))

        builder.setView(input)

        // Set up the buttons
        builder.setPositiveButton(
            resources.getString(R.string.label_user_settings_add_notification_email)
        ) { dialog, which ->
            val emailAddress = input.text.toString()

            // An empty address, or one that fails Android's EMAIL_ADDRESS pattern, only shows a
            // toast and makes no model call.
            if (TextUtils.isEmpty(emailAddress) || !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                Toast.makeText(
                    activity,
                    resources.getString(R.string.error_email_not_valid),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                showRefreshSpinner(getString(R.string.label_add_camera_processing), null)

                // The spinner shown above stays up until the model reports back through
                // onUserModelUpdate or onUserModelError.
                userModel!!.addNotificationEmailWithPublic(emailAddress)
            }
        }
        builder.setNegativeButton(
            resources.getString(R.string.label_alert_cancel)
        ) { dialog, which ->
// Do nothing
        }

        builder.show()
    }

    fun deleteNotificationsEmailClicked() {
        showConfirmation()
    }

    companion object {
        const val EMAIL_ADDRESS_MAX_LENGTH= 100

        @JvmStatic
         fun newInstance(
        ): EditNotificationEmailsFragment = EditNotificationEmailsFragment().apply {
            // The fragment is created with an empty arguments bundle; it takes its data from the
            // model, not from arguments.
            arguments = Bundle()
        }
     const val TAG = "EditNotificationEmailsFragment"
    }
}
