/*
 * Lists the current user's camera labels in a single recycler section, one cell per label, and
 * passes taps to the owning activity. reloadData builds a new section from the shared model each
 * time it runs, including once during construction. So the list matches the model only as of the
 * last reload. getItemWithData finds a listed item by comparing "id" values.
 */
package com.fenvotor.android.adapter.camera_group

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.adapter.CCAdapterSections
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.CameraLabel
import com.fenvotor.android.obfuscation.viewholders.CameraGroupListItemCell
import com.fenvotor.android.obfuscation.viewholders.CVTCameraGroupListItemCell
import com.sectionedrecyclerviewadapter.CustomViewType

class CameraGroupList(recyclerView: RecyclerView, parent: CameraGroupListActivity) :
    CCRecyclerViewAdapter(recyclerView, CVTCameraGroupListItemCell) {

    var parent = parent

    init {
        // Fills the list during construction from the model's labels as they are at that moment.
        reloadData()
    }
    private fun createSection(): CCAdapterSectionRecyclerContainer {
        val validSection = Section(this)

        // If the model, user model, user or label list is null, the section is returned empty
        // rather than failing.
        Model.getInstance()?.userModel?.user?.cameraLabels?.let { cameraLabels ->
            for (cameraGroup in cameraLabels) {
                validSection.addEntry(CameraGroupListItem(cameraGroup))
            }
        }

        return CCAdapterSectionRecyclerContainer(validSection)
    }


    override fun didSelectItem(obj: Any?, indexPath: CCIndexPath?) {
        // A tap on anything other than a CameraGroupListItem passes null to the activity.
        parent.showCameraGroupListItem(obj as? CameraGroupListItem)
    }

    class Section(parent: CCRecyclerViewAdapter?):
        CCDataSourceSection_Title(parent, null) {
        /**
         * Every position uses the one list-item cell type, whatever the position.
         */
        override fun getCustomViewTypeAtPosition(position: Int): CustomViewType {
            return CVTCameraGroupListItemCell
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindItemViewHolder(holder, position)

            // The cast relies on createSection adding only CameraGroupListItem entries.
            val item = entries[position] as CameraGroupListItem
            (holder as? CameraGroupListItemCell)?.setup(item)
        }

        override fun shouldShowFooter(): Boolean {
            return false
        }

        override fun shouldShowHeader(): Boolean {
            return false
        }

        override fun makeCopy(): Section {
            // The copy takes the adapter from the weak reference, which is null once that adapter
            // has been collected; entries are not carried over here.
            return Section(weakReferenceAdapter.get())
        }
    }

    fun getItemWithData(data: CameraLabel?) : CameraGroupListItem? {
        // Only section 0 is searched, and both "id" values are cast to String before comparing; a
        // null label or no match returns null.
        data?.let { data ->
            return entriesForSection(0)?.let { entries ->
                entries.firstOrNull {
                    it is CameraGroupListItem && it.data.get("id") as String == data.get("id") as String
                } as CameraGroupListItem?
            }
        }

        return null
    }

    /**
     * Replaces every section with one freshly built from the model.
     */
    override fun reloadData() {
        val newSections = CCAdapterSections()
        newSections.add(createSection())
        reloadSections(newSections)
    }

}
