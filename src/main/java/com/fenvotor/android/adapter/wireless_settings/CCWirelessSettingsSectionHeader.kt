/*
 * Defines the single section of the wireless settings list: a header with a title, a divider line
 * and a next or save button, followed by one row per CCWirelessSettingsField. Each row's view type
 * is chosen from its field's type, and binding a row hands the field and the owning
 * CCWirelessSettings adapter to the cell. The adapter is held through a weak reference, so copies
 * and bound cells receive null once it is gone. The button label follows the shared setupObject's
 * save type, and a click goes to the parent activity's nextClicked.
 */
package com.fenvotor.android.adapter.wireless_settings

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSaveType
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.lib.R
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsCellSelector
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsCellTextField
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsField
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsFieldType
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettings_Cell
import com.fenvotor.android.view.CCView
import com.sectionedrecyclerviewadapter.CustomViewType

/**
 * A footer layout is passed in, but shouldShowFooter returns false, so the footer is never shown.
 */
class CCWirelessSettingsSectionHeader(adapter: CCRecyclerViewAdapter?, var parent: WirelessSettingsActivity?) : CCRecyclerViewAdapter.CCRecyclerViewAdapterSection(adapter, R.layout.cc_wireless_settings_sectionheader_view, R.layout.section_footer) {
    override fun getTag(): String? {
        return "CCWirelessSettingsSectionHeader"
    }

    /**
     * The copy shares the same parent and whatever adapter the weak reference still holds, which
     * may be null.
     */
    override fun makeCopy(): CCRecyclerViewAdapter.CCRecyclerViewAdapterSection {
        return CCWirelessSettingsSectionHeader(weakReferenceAdapter.get(), parent)
    }

    /**
     * Non-field entries and unknown types fall back to the text-field cell. Both text field types
     * share that cell, and only SELECTOR uses the selector cell.
     */
    override fun getCustomViewTypeAtPosition(position: Int): CustomViewType {
        var type = CCWirelessSettingsCellTextField
        val obj = entries[position]
        val field = obj as? CCWirelessSettingsField
        if(field != null) {
            when (field.type) {
                CCWirelessSettingsFieldType.TEXTFIELD, CCWirelessSettingsFieldType.TEXTFIELD_PASSWORD -> {
                    type = CCWirelessSettingsCellTextField
                }

                CCWirelessSettingsFieldType.SELECTOR -> {
                    type = CCWirelessSettingsCellSelector
                }

                else -> {
                }
            }
        }
        return type
    }

    override fun shouldShowHeader(): Boolean {
        return true
    }

    override fun shouldShowFooter(): Boolean {
        return false
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return WirelessSettingsSectionHeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        super.onBindHeaderViewHolder(holder)

        // Holders of any other type get only the base binding.
        val headerViewHolder = holder as? WirelessSettingsSectionHeaderViewHolder
        if(headerViewHolder != null) {

            headerViewHolder.line.setBackgroundColor(CCView.BorderColor())
            CCView.resizeHeight(headerViewHolder.line, 2)

            headerViewHolder.titleText.text = getStringResource(R.string.WirelessScreen_Settings_Title)
            headerViewHolder.titleText.setTextColor(CCView.BorderColor())
            CCView.resizeText(headerViewHolder.titleText, 20)

            CCView.resizeView(headerViewHolder.nextButton, 75, 38)
            CCView.skinButton(headerViewHolder.nextButton)

            // Set next button title
            when (WirelessSettingsActivity.setupObject.executeSaveType) {
                // Only NEXT_BUTTON shows the next label; every other save type shows the save
                // label.
                WirelessSaveType.NEXT_BUTTON -> {
                    headerViewHolder.nextButton.text = getStringResource(R.string.label_add_camera_next)
                }

                else -> {
                    headerViewHolder.nextButton.text = getStringResource(R.string.save)
                }
            }

            CCView.resizeText(headerViewHolder.nextButton, 16)

            // With no parent activity the click does nothing.
            headerViewHolder.nextButton.setOnClickListener { v ->
                parent?.nextClicked()
            }
        }
    }
    override fun getFooterViewHolder(view: View): RecyclerView.ViewHolder {
        return CCRecyclerViewAdapter.FooterViewHolder(view)
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        super.onBindItemViewHolder(viewHolder, position)

        val obj = entries[position]
        var field = obj as? CCWirelessSettingsField
        if(field != null) {
            var cell = viewHolder as? CCWirelessSettings_Cell
            if(cell != null) {
                // This is null if the adapter was collected or is not a CCWirelessSettings, and
                // the cell receives it as is.
                var adapter = weakReferenceAdapter.get() as? CCWirelessSettings
                cell.initialize(field, adapter)
            }
        }
    }

}
