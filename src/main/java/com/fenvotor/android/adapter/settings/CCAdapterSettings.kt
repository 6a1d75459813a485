/*
 * Shows settings in one recycler section, with a footer that expands or collapses extra settings.
 * Construction marks the setting at currentIndex as current and scrolls to it, and opened tracks
 * whether the extras are merged in. A footer tap adds the extras and sorts, or removes them, then
 * notifies the delegate. A setting tap notifies the delegate and may move the previously current
 * setting into the extras. It then takes the tapped setting out of the extras, sorts them and
 * reloads.
 */
package com.fenvotor.android.adapter.settings

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.adapter.ARSettingsUtils
import com.fenvotor.android.adapter.CCAdapterSection
import com.fenvotor.android.adapter.CCAdapterSections
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.obfuscation.viewholders.CCDataSourceSectionSettings
import com.fenvotor.android.obfuscation.viewholders.CCAdapter_Settings_Cell_Slider
import com.fenvotor.android.obfuscation.viewholders.CCAdapter_Settings_Cell_Text

class CCAdapterSettings(
    recyclerView: RecyclerView?,
    settings: MutableList<CCAdapterSetting>,
    moreSettings: MutableList<CCAdapterSetting>?,
    allowableMoreSettings: MutableList<CCAdapterSetting>?,
    currentIndex: Int,
    delegate: CCAdapterSettingsDelegate?
) : CCRecyclerViewAdapter(
    recyclerView,
    CCAdapter_Settings_Cell_Text,
    CCAdapter_Settings_Cell_Slider
) {

    /**
     * Settings allowed to join moreSettings once they stop being current; when null, no setting
     * moves.
     */
    private val allowableMoreSettings: MutableList<CCAdapterSetting>?
    val delegate: CCAdapterSettingsDelegate?
    var moreSettings: MutableList<CCAdapterSetting>?
    var currentSetting: CCAdapterSetting? = null

    var opened: Boolean

    init {
        opened = false
        this.delegate = delegate
        this.moreSettings = moreSettings
        this.allowableMoreSettings = allowableMoreSettings

        // currentIndex must be a valid index into settings, or this throws.
        currentSetting = settings[currentIndex]

        populate(settings)
        recyclerView?.scrollToPosition(currentIndex)
    }

    private fun createSection(settings: MutableList<CCAdapterSetting>): CCAdapterSection {
        // One settings section whose cells also receive the delegate.
        val section: CCAdapterSection = CCAdapterSectionRecyclerContainer(CCDataSourceSectionSettings(this, delegate))
        section.addEntries(settings)
        return section
    }

    private fun populate(settings: MutableList<CCAdapterSetting>) {
        val sectionList: CCAdapterSections = CCAdapterSections()
        sectionList.add(
            createSection(
                settings
            )
        )
        reloadSections(sectionList)
    }

    override fun didSelectFooter() {
        // The flag is flipped first so the branches below act on the new state.
        opened = !opened

        val newSections = CCAdapterSections()

        val info = sectionAtIndex(0, true)
        val moreSettings = moreSettings
        if (opened) {
            if (info != null) {
                info.addEntries(moreSettings)
                // The merged list is sorted as a whole, so the extras land in sort order among the
                // base settings rather than at the end.
                val arSettings: MutableList<CCAdapterSetting> = info.entries() as MutableList<CCAdapterSetting>
                val sorted: MutableList<CCAdapterSetting>? = ARSettingsUtils.sort(arSettings)
                // Cleared and refilled so the section holds exactly the sorted order.
                info.clearEntries()
                info.addEntries(sorted)
                newSections.add(info)
            }
        } else {
            if (info != null) {
                // Removal matches by reference, so only the same setting objects that were added
                // are taken out.
                info.removeEntries(moreSettings)
                newSections.add(info)
            }
        }

        // If section 0 was missing, this reloads with an empty section list.
        reloadSections(newSections)
        if (delegate != null) {
            delegate.settingsDataDidChange(this)
        }
    }

    override fun didSelectItem(obj: Any?, indexPath: CCIndexPath?) {
        // Stays null when moreSettings is null, which skips the extras update below.
        var earlierMoreSettings: MutableList<CCAdapterSetting>? = null
        if (delegate != null) {
            delegate.didClickSetting(this, obj as? CCAdapterSetting)
        }
        if (moreSettings != null) {
            // A copy, so moreSettings is replaced only at the end, after sorting.
            earlierMoreSettings = java.util.ArrayList<CCAdapterSetting>(moreSettings!!)
            // Example: A is current and allowed and not yet an extra, and B is tapped. A is added
            // to the copy, and while collapsed A is also removed from the section. Tapping A
            // itself skips this.
            if (allowableMoreSettings != null
                && currentSetting != null
                && allowableMoreSettings.contains(currentSetting)
                && !earlierMoreSettings.contains(currentSetting)
                && currentSetting != obj
            ) {
                earlierMoreSettings.add(currentSetting!!)
                if (!opened) {
                    val newSections = CCAdapterSections()
                    val info = sectionAtIndex(0, true)
                    if (info != null) {
                        info.removeEntry(currentSetting!!)
                        newSections.add(info)
                        reloadSections(newSections)
                    }
                }
            }
        }
        // A tap on anything that is not a setting leaves no current setting.
        currentSetting = obj as? CCAdapterSetting
        if (allowableMoreSettings != null && earlierMoreSettings != null) {
            val setting: CCAdapterSetting? = obj as? CCAdapterSetting
            if (setting != null && allowableMoreSettings.contains(setting)
                && earlierMoreSettings.contains(setting)
            ) {
                // The newly current setting is taken out of the extras.
                earlierMoreSettings.remove(setting)
            }
            moreSettings = ARSettingsUtils.sort(earlierMoreSettings)
        }
        // Refreshes the list after the current setting and extras change.
        reloadData()
    }
}
