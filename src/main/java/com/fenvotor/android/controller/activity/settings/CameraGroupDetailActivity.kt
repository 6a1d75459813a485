/*
 * Lets the user rename one camera group, change which cameras belong to it, or delete it. The
 * group's cameras are copied into a working list, which grows and shrinks as rows in a
 * multi-select list are checked and unchecked. Removed camera hashes are collected alongside it.
 * Leaving the screen through popScreen saves only when the name or the membership differs from the
 * model. A save or delete does not close the screen itself: the user model reports back through
 * onCameraLabelsUpdate, which is listened to only between onResume and onPause, and that callback
 * closes the screen.
 */
package com.fenvotor.android.controller.activity.settings

import android.app.ActionBar
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.adapter.camera_group.CameraGroupListItem
import com.fenvotor.android.controller.activity.CCSelectorActivity
import com.fenvotor.android.controller.activity.MainAppTemplateActivity
import com.fenvotor.android.controller.activity.viewmodel.UserGroupViewModel
import com.fenvotor.android.data.ResponseCode
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.CameraLabel
import com.fenvotor.android.model.camera.CameraList
import com.fenvotor.android.model.user.UserModel
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCEditText
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.FontFitTextView
import com.joanzapata.iconify.widget.IconTextView

import java.util.regex.Pattern

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts both as the user model's label-update listener and as the selector listener that receives
 * row check and uncheck events from the camera list.
 */
class CameraGroupDetailActivity : MainAppTemplateActivity(),
    UserModel.CameraLabelsUpdateListener, CCSelectorActivity.CCSelectorListener {

    companion object {
        /**
         * Does nothing unless both arguments are present. loadUI builds the screen only when item
         * is set, and this callback is the only place in this file that sets it.
         */
        fun show(parent: CameraGroupListActivity?, item: CameraGroupListItem?) {
            if (parent != null && item != null) {
                parent.pushScreen(CameraGroupDetailActivity::class.java) { activity ->
                    (activity as CameraGroupDetailActivity).item = item
                }
            }
        }
    }

    /**
     * Created in loadUI and null before it, so setSelected and updateWithFilterText change nothing
     * until then.
     */
    private var adapter: CCSelectorActivity.Adapter? = null

    /**
     * The group being edited; its data supplies the label id and the current name used by every
     * comparison and save.
     */
    var item: CameraGroupListItem? = null

    private val cameraNameLabel: FontFitTextView by bind(R.id.cameraNameLabel)
    private val cameraNameTextField: CCEditText by bind(R.id.cameraNameTextField)
    private val line: View by bind(R.id.line)

    val userGroupViewModel: UserGroupViewModel by viewModel()

    private val searchbar: EditText by bind(R.id.searchbar)
    private val selecttogglebutton: IconTextView by bind(R.id.selecttogglebutton)
    private val recyclerview: RecyclerView by bind(R.id.recyclerview)

    /**
     * Working copy of the group's cameras, edited by row selection and compared with the model in
     * camerasChanged. While it is null, createItems returns no rows, the select handlers do
     * nothing and doSave closes without saving.
     */
    private var camerasForGroup: CameraList? = null

    /**
     * Runs on a successful edit or delete; any other or null type is ignored and the screen stays
     * open.
     */
    private fun cameraLabelDidEdit(type: UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType?) {
        when (type) {
            UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT -> {
                // Calls the base popScreen, not this class's override, so closing does not run
                // needToSave and start a second save.
                super.popScreen()
                CCRecyclerViewAdapter.selections.clear()
            }

            UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE -> {
                super.popScreen()
                CCRecyclerViewAdapter.selections.clear()
            }

            else -> {
            }
        }

    }

    /**
     * Shows an error alert whose OK button closes the screen and clears the shared selections,
     * mirroring the success path.
     */
    private fun cameraLabelEditFailed(type: UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType?) {
        val title: String?
        val message: String?
        val ok: View.OnClickListener

        when (type) {
            UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT -> {
                title = getString(R.string.sEditErrorTitle)
                message = getString(R.string.sEditLabelErrorMessage)
                ok = View.OnClickListener {
                    super.popScreen()
                    CCRecyclerViewAdapter.selections.clear()
                }
            }

            UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE -> {
                title = getString(R.string.sDeleteErrorTitle)
                message = getString(R.string.sDeleteLabelErrorMessage)
                ok = View.OnClickListener {
                    super.popScreen()
                    CCRecyclerViewAdapter.selections.clear()
                }
            }

            else -> {
                // An unknown or null type shows no alert and leaves the screen open.
                return
            }
        }

        showAlert(title, message, ok)
    }

    /**
     * Looks up the model's cameras-by-label map under the item's label id and copies that entry
     * into a new CameraList. The result is empty if the map, item, id or entry is missing. Because
     * it is a fresh list, editing it never changes the model's map.
     */
    private fun getCamerasForGroup(): CameraList {
        val cameras = CameraList()
        var cameraLabel = Model.getInstance()?.cameraModel?.camerasByLabel
        Log.e("cameraLabel1=>",cameraLabel.toString())
        if (cameraLabel != null) {

            item?.let {
                it.data?.labelId?.let { labelId ->

                    val itemList = cameraLabel[labelId]
                    Log.e("cameraLabel2=>",itemList.toString())

                    if (itemList != null) {
                        cameras.addAll(itemList)
                    }


                }
            }

        }

        return cameras
    }

    /**
     * Forwards each rename result from the view model's live data to the user model as its
     * contentIfNotHandled value.
     */
    private fun observeViewModel() {
            userGroupViewModel.getUpdateCameraLabelLiveData().observe(this) {
                Model.getInstance()?.userModel?.priv_updateCameraLabel(it.contentIfNotHandled)
            }
    }

    /**
     * Sets the toggle's checkbox icon from the selected flag. Only when updateData is true does it
     * also select or clear every row in the adapter, so loadUI can set the initial icon without
     * touching the rows.
     */
    private fun setSelected(selected: Boolean, updateData: Boolean) {

        selecttogglebutton.isSelected = selected
        selecttogglebutton.setText(if (selecttogglebutton.isSelected) "{fa-check-square-o}" else "{fa-square-o}", TextView.BufferType.NORMAL)
        if (updateData) {
            adapter?.setAllSelected(selected)
        }
    }

    // hashes of cameras taken out of the group, sent along on save
    val deSelectCameraHashes:MutableList<String> = mutableListOf()

    /**
     * Rebuilds the group's list from the model each call and compares it with the working copy
     * using !=, so CameraList equality decides whether membership counts as changed.
     */
    fun camerasChanged(): Boolean {

        var arrayList = getCamerasForGroup()
        if (camerasForGroup != arrayList) {
            return true
        }

        return false
    }

    /**
     * Builds one row per camera in the model, each flagged with whether the camera is in the
     * working copy. Rows are limited to names that match the filter.
     */
    fun createItems(filter: String?): CCSelectorActivity.Items {

        val cameraItems = CCSelectorActivity.Items()
        var cameraList = Model.getInstance()?.cameraModel?.cameraList

        if (cameraList != null) {
            // Copies the model's list before sorting, so sortCameras reorders only this copy.
            var cameras = CameraList()
            cameras!!.clear()
            cameras.addAll(cameraList!!)
            cameras!!.sortCameras()
            if (camerasForGroup != null) {
                cameras!!.forEach {
                    var name = it.name()
                    // Always non-null here, because camerasForGroup was checked just above; it is
                    // true exactly when the working copy contains this camera.
                    var value: Boolean? = camerasForGroup?.let { camera ->
                        camera.contains(it)
                    }
                    if (value != null) {
                        // A non-empty filter is quoted and matched case-insensitively anywhere in
                        // the name, so "door" keeps "Front Door" and "a.b" matches only the
                        // literal text "a.b". A null or empty filter keeps every camera.
                        var item =
                            if ((filter != null) && (filter.length > 0)) if (Pattern.compile(
                                    Pattern.quote(filter), Pattern.CASE_INSENSITIVE
                                ).matcher(name).find()
                            ) CameraGroupDetailCameraItem(value, it) else null else CameraGroupDetailCameraItem(
                                value, it
                            )
                        if (item != null) {
                            cameraItems.add(item)
                        }
                    }
                }
            }
        }
        return cameraItems
    }

    /**
     * Asks for confirmation before removing the label; the outcome arrives as a DELETE update in
     * onCameraLabelsUpdate.
     */
    fun deleteButtonPressed() {

        showDecisionAlert(getString(R.string.sAlertDeleteCameraLabel), getString(R.string.sAlertCameraLabelWillBeDeleted)) {
            if (it) {
                Model.getInstance()?.userModel?.removeCameraLabel(item?.data)
            }
        }
    }

    /**
     * Drops the camera behind an unchecked row from the working copy. Rows that are not camera
     * rows, and cameras not in the copy, are ignored.
     */
    override fun didDeselectItem(indexPath: CCIndexPath?, adapter: CCSelectorActivity.Adapter?) {
        if (camerasForGroup != null) {
            var item = adapter?.objectAtIndexPath(indexPath)?.let {
                if (it is CameraGroupDetailCameraItem) {
                    it
                } else {
                    null
                }
            }
            if ((item != null) && (item.camera != null)) {
                if (camerasForGroup!!.contains(item.camera)) {
                    camerasForGroup?.remove(item.camera)

                    // Recorded only when the camera was in the working copy, so it is not recorded
                    // twice in a row. A camera added in this session and then unchecked is
                    // recorded too.
                    deSelectCameraHashes.add(item.camera.cameraHash())
                    Log.e("deSelectCameraHashes=>" , deSelectCameraHashes.toString())
                }
            }
        }
    }

    /**
     * Adds the camera behind a checked row to the working copy if it is not already there.
     */
    override fun didSelectItem(indexPath: CCIndexPath?, adapter: CCSelectorActivity.Adapter?) {

        if (camerasForGroup != null) {
            var item = adapter?.objectAtIndexPath(indexPath)?.let {
                if (it is CameraGroupDetailCameraItem) {
                    it
                } else {
                    null
                }
            }
            if ((item != null) && (item.camera != null)) {
                if (!camerasForGroup!!.contains(item.camera)) {
                    camerasForGroup?.add(item.camera)
                }
                // Re-checking a camera cancels its pending removal, so a camera that is unchecked
                // and then checked again is not sent as deselected.
                deSelectCameraHashes.remove(item.camera.cameraHash())
            }
        }
    }

    /**
     * Requires a user model, a working copy and an item; otherwise it just closes the screen. It
     * does not close the screen on success, because that is left to onCameraLabelsUpdate.
     */
    fun doSave() {

        val userModel = Model.getInstance()?.userModel
        if ((userModel != null) && (camerasForGroup != null) && (item != null)) {

            var data = item!!.data

            val text = cameraNameTextField.text
            if ((text != null) && (text.length > 0)) {

                // An empty name field, or one equal to the current name, sends no rename, and the
                // original label data is saved.
                if (text.toString() != data.labelName) {
                    data = CameraLabel(
                        cameraNameTextField.text.toString(),
                        data.labelId
                    )

                    // Sends the rename through the view model; its result comes back through the
                    // observer set up in observeViewModel.
                    userGroupViewModel.updateCameraLabel(data.labelName, data.labelId!!.toInt())
                }
            }

            // Converts the working copy into the full list of member hashes; for example, a group
            // of 3 cameras yields 3 hashes, whatever changed.
            var newList: MutableList<String> = mutableListOf()

            for (i in camerasForGroup!!) {
                newList.add(i.cameraHash())
            }

            // Sends the label, possibly renamed, along with all member hashes, the removed hashes,
            // the full camera list and the working copy.
            userModel.updateCameraLabelWithPublicApi(
                data,
                newList,
                deSelectCameraHashes,
                Model.getInstance()?.cameraModel?.cameraList,
                camerasForGroup
            )


        } else {
            super.popScreen()
        }
    }

    override val res: Int
        get() = R.layout.activity_camera_group_detail

    /**
     * Builds the custom toolbar. Back goes through this class's popScreen, so it may save first;
     * the trash icon starts deletion. The badge, second right button and group selector are
     * hidden, and the default title is emptied so only the custom title shows.
     */
    override fun loadActionBar(actionBar: ActionBar?) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
            actionBar.setCustomView(R.layout.upgrade_center_toolbar)

            val leftButton = actionBar.customView.findViewById<IconTextView>(R.id.back_button)
            leftButton.setText(getString(R.string.fa_chevron_left), TextView.BufferType.NORMAL)
            val badge = actionBar.customView.findViewById<TextView>(R.id.badgeIcon)
            badge.visibility = View.GONE
            leftButton.setOnClickListener { popScreen() }

            val rightButton = actionBar.customView.findViewById<IconTextView>(R.id.right_button)
            rightButton.setText(getString(R.string.fa_trash_o), TextView.BufferType.NORMAL)
            rightButton.setOnClickListener { deleteButtonPressed() }

            val rightButton2 = actionBar.customView.findViewById<IconTextView>(R.id.right_button_2)
            rightButton2.visibility = View.GONE

            val title = actionBar.customView.findViewById<TextView>(R.id.title)
            if (title != null) {
                title.text = getString(R.string.camera_label_details_title)
            }

            val groupSelectorIcon = actionBar.customView.findViewById<IconTextView>(R.id.groupSelectorIcon)
            groupSelectorIcon.visibility = View.GONE

            super.setTitle("")
        }
    }

    override fun loadBundle(extras: Bundle?) {

    }

    /**
     * Builds the screen only when item is set, and registers the view model observer first.
     */
    override fun loadUI() {
        super.loadUI()
        observeViewModel()

        item?.let {

            cameraNameLabel.text = getString(R.string.groupNameTitle)
            cameraNameLabel.setTextColor(CCView.BodyTextColor())
            CCView.resizeText(cameraNameLabel, 20)

            cameraNameTextField.setText(it.data.labelName)
            cameraNameTextField.setTextColor(CCView.BodyTextColor())
            CCView.resizeText(cameraNameTextField, 20)
            cameraNameTextField.hint = getString(R.string.groupScreenGroupNameHint)
            cameraNameTextField.imeOptions = EditorInfo.IME_ACTION_DONE
            cameraNameTextField.setSingleLine(true)
            CCView.skin(cameraNameTextField)

            CCView.resizeHeight(line, 4)
            line.setBackgroundColor(CCView.BorderColor())

            searchbar.hint = getString(R.string.groupScreenSearchHint)
            CCView.resizeHeight(searchbar, 44)
            CCView.resizeView(selecttogglebutton, 44, 44)

            selecttogglebutton.setTextColor(CCView.BodyTextColor())
            CCView.skin(searchbar)
            CCView.skin(selecttogglebutton)
            CCView.resizeText(selecttogglebutton, 25)
            CCView.resizeText(searchbar, 20)
            CCView.skin(recyclerview)

            // Starts with the toggle unchecked without clearing any row selection.
            setSelected(false, false)
            selecttogglebutton.setOnClickListener {
                setSelected(!selecttogglebutton.isSelected, true)
            }
            // The working copy must be filled before createItems runs; while it is null,
            // createItems returns no rows.
            camerasForGroup = getCamerasForGroup()
            CCSelectorActivity.CCSelectorListenerManager.getInstance().set(this, createItems(null), null)
            adapter = CCSelectorActivity.Adapter(recyclerview, CCRecyclerViewAdapter.SelectionMode.MULTI)

            // Rebuilds the rows on each keystroke. The flags come from the working copy, so
            // choices made under an earlier filter persist.
            searchbar.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    updateWithFilterText(s.toString())
                }

                override fun afterTextChanged(s: Editable) {}
            })
            searchbar.imeOptions = EditorInfo.IME_ACTION_DONE
        }
    }

    /**
     * True only for a non-empty name that differs from the item's current name, matching the rule
     * doSave uses to send a rename.
     */
    fun nameChanged(): Boolean {
        val text = cameraNameTextField.text
        if (text != null) {
            if (text.length > 0) {
                if (text.toString() != item!!.data.labelName) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Routes the user model's result by its response code. Only SUCCESS takes the success path;
     * any other code, including null, shows the error alert for that type.
     */
    override fun onCameraLabelsUpdate(
        responseCode: ResponseCode?,
        type: UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType?,
        label: CameraLabel?
    ) {

        if (responseCode == ResponseCode.SUCCESS) {
            cameraLabelDidEdit(type)
        } else {
            cameraLabelEditFailed(type)
        }
    }

    override fun onComplete(items: ArrayList<CCSelectorActivity.Item?>?,
                            extraData: java.util.HashMap<String?, Any?>?,
    ) {
    }

    /**
     * Stops listening for label updates while paused; onResume adds the listener back, so results
     * are handled only while the screen is resumed.
     */
    override fun onPause(isChangingConfigurations: Boolean) {
        super.onPause(isChangingConfigurations)
        Model.getInstance()?.userModel?.removeCameraLabelsUpdateListener(this)
    }

    override fun onResume(isChangingConfigurations: Boolean) {
        super.onResume(isChangingConfigurations)
        Model.getInstance()?.userModel?.addCameraLabelsUpdateListener(this)
    }

    /**
     * Saves instead of closing when anything changed, and the screen closes later from the update
     * callback. Otherwise it closes at once and clears the selections shared across adapters, so
     * the next list does not inherit them.
     */
    override fun popScreen() {
        if (needToSave()) {
            doSave()
        } else {
            super.popScreen()
            CCRecyclerViewAdapter.selections.clear()
        }
    }

    private fun needToSave(): Boolean {
        return (nameChanged() || camerasChanged())
    }

    /**
     * Rebuilds the rows from the model with the given filter and hands them to the adapter.
     */
    fun updateWithFilterText(filter: String?) {
        adapter?.populateWithItems(createItems(filter))
    }
}
