/*
 * Shows the results of a wireless network scan as a list with one section and single selection,
 * and lays a spinner over the list's ConstraintLayout parent while a scan runs. onScanClicked
 * shows the spinner and empties the list. onScanFinished hides the spinner with a success or
 * failure label and reloads the section only when the scan succeeded and returned a list.
 * Selecting a row reports the entry to the parent activity and rebinds every row, so each cell
 * works out again whether it is the selected one.
 */
package com.fenvotor.android.adapter.wireless_settings

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.adapter.CCAdapterSections
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.camera.wireless.WirelessNetworkList
import com.fenvotor.android.obfuscation.viewholders.CCWirelessListEntryCell
import com.fenvotor.android.obfuscation.viewholders.CCWirelessListEntryCustomView
import com.fenvotor.android.view.CCDialogSpinner
import com.sectionedrecyclerviewadapter.CustomViewType

class CCWirelessList(recyclerView: RecyclerView, var recyclerViewParent: ConstraintLayout, var parent: WirelessSettingsActivity?): CCRecyclerViewAdapter(recyclerView, CCRecyclerViewAdapter.SelectionMode.SINGLE, CCWirelessListEntryCustomView) {
    /**
     * The single section has no header and no footer, and every row uses the same custom view
     * type.
     */
    class Section(adapter: CCRecyclerViewAdapter?): CCDataSourceSection_Title(adapter, null) {
        override fun shouldShowHeader(): Boolean { return false }
        override fun shouldShowFooter(): Boolean { return false }
        override fun getCustomViewTypeAtPosition(position: Int): CustomViewType {
            return CCWirelessListEntryCustomView
        }
        override fun makeCopy(): Section { return Section(weakReferenceAdapter.get()) }
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindItemViewHolder(holder, position)
            // This cast holds because load only ever adds a list of CCWirelessListEntry to the
            // section.
            val entry = entries[position] as CCWirelessListEntry
            val selectedText = (holder as? CCWirelessListEntryCell)
            var selected: CCIndexPath? = null
            var isSelected = false
            val objs = selectedObjects()
            if (objs != null && objs.size > 0) {
                // A row is selected only when the first selected object maps back to this row, so
                // with nothing selected every row binds as unselected. Only the row is compared,
                // not the section, which is enough because the list has one section.
                selected = weakReferenceAdapter.get()?.positionForItem(objs.first())
                if (selected != null && selected.row == position)
                    isSelected = true
            }
            // The safe cast means a holder of any other type gets no entry bound here.
            selectedText?.initialize(entry, isSelected)
        }
    }
    /**
     * Loading null at construction gives the adapter its one empty section before any scan has
     * run.
     */
    init {
        load(null)
    }

    /**
     * Each call replaces all sections with a fresh single section. Null leaves that section empty,
     * which is how starting a scan clears the old results.
     */
    private fun load(_entryList: List<CCWirelessListEntry>?) {
        val sections = CCAdapterSections()
        var section = CCWirelessList.Section(this)
        _entryList?.let {
            section.addEntries(_entryList)
        }
        sections.add(CCAdapterSectionRecyclerContainer(section))
        reloadSections(sections)
    }

    override fun didSelectItem(item: Any?, indexPath: CCIndexPath?) {
        // A selected item that is not a CCWirelessListEntry reaches the parent as null.
        parent?.didSelectEntry(item as? CCWirelessListEntry)
        // Every row in section 0 is updated, not just the old and new selections. This clears the
        // previous highlight without tracking which row held it.
        entriesForSection(0)?.let { entries ->
            for (entry in entries) {
                val _indexPath = positionForItem(entry)
                _indexPath?.let {
                    updateItemAtIndexPath(_indexPath)
                }
            }
        }
    }

    /**
     * Returns the first entry whose ssid matches, so duplicate SSIDs resolve to the earliest row.
     * It returns null when section 0 is absent or nothing matches.
     */
    fun getEntryWithSSID(ssid: String): CCWirelessListEntry? {
        entriesForSection(0)?.let { entries ->
            val filtered = entries.filterIsInstance<CCWirelessListEntry>()
            return filtered.firstOrNull { it.ssid == ssid }
        }
        return null
    }

    fun hideSpinner(text: String, complete: CCDialogSpinner.AnimationComplete) {
        val view = CCDialogSpinner.hideHUDAddedTo(recyclerViewParent, CCDialogSpinner.CCDialogSpinnerAnimationType.FADE, 0.5f, complete)
        // The result text is set on the fading spinner so it stays visible as the spinner goes. If
        // no spinner view comes back, the text is dropped.
        view?.labelText?.text = text
    }

    fun onScanClicked() {
        showSpinner()
        load(null)
    }
    fun onScanFinished(success: Boolean, wirelessList: WirelessNetworkList?, complete: CCDialogSpinner.AnimationComplete) {
        val text = getStringResource(if(success) R.string.spinner_text_success else R.string.spinner_text_failure)
        hideSpinner(text, complete)
        // A failed scan leaves the list as it is, which after onScanClicked means empty.
        if (success && wirelessList != null)
            load(wirelessList.wirelessListEntries)
    }
    fun showSpinner() {
        val text = getStringResource(R.string.WirelessScreen_ScanProcess_Title)
        showSpinner(text)
    }
    fun showSpinner(text: String) {
        val view = CCDialogSpinner.showHUDAddedTo(recyclerViewParent, CCDialogSpinner.CCDialogSpinnerAnimationType.FADE, null, false)
        // ConstraintSet connects views by id, so an id is generated when the spinner has none.
        if(view.id == View.NO_ID)
            view.id = View.generateViewId()
        view.layoutParams = ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT )
        // Cloning the parent first keeps the constraints of its other children. Pinning all four
        // edges to the parent with zero margin then stretches the spinner over the whole parent.
        val set = ConstraintSet()
        set.clone(recyclerViewParent)
        set.connect(view.id, ConstraintSet.TOP, recyclerViewParent.id, ConstraintSet.TOP, 0)
        set.connect(view.id, ConstraintSet.RIGHT, recyclerViewParent.id, ConstraintSet.RIGHT, 0)
        set.connect(view.id, ConstraintSet.BOTTOM, recyclerViewParent.id, ConstraintSet.BOTTOM, 0)
        set.connect(view.id, ConstraintSet.LEFT, recyclerViewParent.id, ConstraintSet.LEFT, 0)
        set.applyTo(recyclerViewParent)
        view.labelText.text = text
    }
}
