/*
 * Shows the user's camera labels in a list and lets the user add new ones. The action bar's plus
 * button opens a text dialog, and a non-empty name is handed to the user model's addCameraLabel.
 * The activity registers as a camera-label listener in onCreate and unregisters in onDestroy. Each
 * successful update reloads the list, and a successful add also opens the new label's detail
 * screen. A failed add shows an error alert.
 */
package com.fenvotor.android.controller.activity.settings

import android.app.ActionBar
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.adapter.camera_group.CameraGroupList
import com.fenvotor.android.adapter.camera_group.CameraGroupListItem
import com.fenvotor.android.controller.activity.MainAppTemplateActivity
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.CameraLabel
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCTextfieldDialog
import com.joanzapata.iconify.widget.IconTextView

class CameraGroupListActivity: MainAppTemplateActivity(), UserModel.CameraLabelsUpdateListener {

    private val recyclerview: RecyclerView by bind(R.id.recyclerview)
    /**
     * Stays null until loadUI runs, so an update that arrives earlier reaches no list, because
     * every use is a safe call.
     */
    var adapter: CameraGroupList? = null

    override val res: Int
        get() = R.layout.activity_camera_group_list

    /**
     * No extras are read for this screen.
     */
    override fun loadBundle(extras: Bundle?) { }

    override fun loadActionBar(actionBar: ActionBar?) {
        // Without an action bar, none of the toolbar buttons exist, so the screen has no add or
        // back control.
        if(actionBar == null)
            return

        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        actionBar.setCustomView(R.layout.upgrade_center_toolbar)

        // This one variable is reused in turn for the back, right, second right and group selector
        // icons of the custom toolbar.
        var iconTextView = actionBar.customView.findViewById<IconTextView>(R.id.back_button)
        iconTextView.setText(getString(R.string.fa_chevron_left), TextView.BufferType.NORMAL)

        actionBar.customView.findViewById<TextView>(R.id.badgeIcon).visibility = View.GONE

        iconTextView.setOnClickListener {
            popScreen()
        }

        iconTextView = actionBar.customView.findViewById(R.id.right_button)
        iconTextView.setText(getString(R.string.fa_plus), TextView.BufferType.NORMAL)
        iconTextView.setOnClickListener {
            createGroupButtonPressed()
        }

        iconTextView = actionBar.customView.findViewById(R.id.right_button_2)
        iconTextView.visibility = View.GONE

        actionBar.customView.findViewById<TextView>(R.id.title)?.let {
            it.text = getString(R.string.action_manage_labels)
        }

        iconTextView = actionBar.customView.findViewById(R.id.groupSelectorIcon)
        iconTextView.visibility = View.GONE

        // The activity title is emptied because the heading text comes from the custom view's
        // title field.
        title = ""
    }

    override fun loadUI() {
        super.loadUI()
        adapter = CameraGroupList(recyclerview, this)
    }

    private fun createGroupButtonPressed() {
        val model = Model.getInstance().userModel
        // Adding is refused with no model, during a refresh, or before labels have loaded.
        if(model == null || model.isRefreshing || !model.isCameraLabelsLoaded)
            return

        val buttons = ArrayList<CCDialog.CCDialogButtonConfig>()
        buttons.add(CCDialog.CCDialogButtonConfig("ADD", getString(R.string.Add)))
        // The dialog has a single ADD button, and the callback receives whether it was confirmed
        // plus the typed text.
        showTextFieldDialog(getString(R.string.label_camera_labels_add_camera_label), getString(R.string.label_camera_labels_add_camera_label_message ), buttons, CCTextfieldDialog.TextFieldDialogType.TEXTFIELD_DIALOG_TYPE_DEFAULT, getString(R.string.addGroupHint)) { result, _, textFieldValue ->
            if(!result) return@showTextFieldDialog

            val groupName = textFieldValue
            // Only an empty string is rejected, so a name made of spaces still goes to
            // addCameraLabel.
            if(groupName.isNotEmpty())
                model.addCameraLabel(groupName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This registration is paired with removal in onDestroy, so the model holds this activity
        // only while it exists.
        Model.getInstance()?.userModel?.addCameraLabelsUpdateListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Model.getInstance()?.userModel?.removeCameraLabelsUpdateListener(this)
    }

    fun showCameraGroupListItem(listItem: CameraGroupListItem?) {
        // The item may be null and is passed through unchanged.
        CameraGroupDetailActivity.show(this, listItem)
    }

    private fun cameraLabelDidEdit(
        type: UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType?,
        label: CameraLabel?
    ) {
        // The list reloads for every successful update. For ADD, it reloads again, then finds the
        // row for the new label and opens its detail screen. If no row matches, nothing opens.
        adapter?.reloadData()
        if(type == UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD){
            adapter?.reloadData()
            val listItem = adapter?.getItemWithData(label)
            if(listItem != null){
                showCameraGroupListItem(listItem)
            }
        }
    }

    private fun cameraLabelEditFailed(type: UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType?) {
        // Only failed adds produce an alert, and failures of any other type are silent.
        if(type == UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD) {
            showAlert(
                getString(R.string.Error_Add_Title),
                getString(R.string.Error_Add_Description)
            )
        }
    }

    override fun onCameraLabelsUpdate(
        responseCode: ResponseCode?,
        type: UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType?,
        label: CameraLabel?
    ) {
        // Any code other than SUCCESS, including null, goes down the failure path.
        if(responseCode == ResponseCode.SUCCESS) {
            cameraLabelDidEdit(type, label)
        } else {
            cameraLabelEditFailed(type)
        }
    }


}
