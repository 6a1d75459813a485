/*
 * Section of a settings list whose entries are CCAdapterSetting objects. Each entry is bound to a
 * SettingsCellCell that is told whether it is the adapter's current setting. The row layout
 * follows the setting type and the header is hidden. A footer appears only when the owning adapter
 * is a CCAdapterSettings with moreSettings set, and its label follows the adapter's opened flag.
 * The adapter is reached through a weak reference, so the section does not keep it alive.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.adapter.settings.CCAdapterSetting
import com.fenvotor.android.adapter.settings.CCAdapterSettings
import com.fenvotor.android.adapter.settings.CCAdapterSettingsDelegate
import com.fenvotor.android.adapter.settings.CCDataSourceSettingType
import com.fenvotor.android.lib.R
import com.fenvotor.android.view.CCView
import com.sectionedrecyclerviewadapter.CustomViewType

public class CCDataSourceSectionSettings constructor(adapter:CCRecyclerViewAdapter, val delegate:CCAdapterSettingsDelegate?)
    :CCRecyclerViewAdapter.CCRecyclerViewAdapterSection(adapter, R.layout.section_header, R.layout.adapter_settings_footer)
{
    override fun getCustomViewTypeAtPosition(position: Int): CustomViewType?
    {
        val entry = this.entries[position]
        // Every entry must be a CCAdapterSetting, and any other entry makes this cast throw.
        val setting = entry as CCAdapterSetting
        return when (setting.type)
        {
            CCDataSourceSettingType.IMMUTABLE_TEXT -> CCAdapter_Settings_Cell_Text
            // LIST and RANGE share the slider cell. IMMUTABLE_TEXT and every other type get the
            // text cell.
            CCDataSourceSettingType.LIST, CCDataSourceSettingType.RANGE -> CCAdapter_Settings_Cell_Slider

            else -> CCAdapter_Settings_Cell_Text
        }
    }

    override fun shouldShowHeader(): Boolean = false

    override fun shouldShowFooter(): Boolean
    {
        // The as? cast gives null when the adapter has been collected or is another class, and
        // that hides the footer.
        val adapter = this.weakReferenceAdapter.get() as? CCAdapterSettings
        return adapter != null && adapter!!.moreSettings != null
    }

    override fun getFooterViewHolder(view: View?): RecyclerView.ViewHolder
    {
        return FooterViewHolderMore(view!!)
    }

    override fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder?)
    {
        super.onBindFooterViewHolder(holder)

        // Relies on getFooterViewHolder having built a FooterViewHolderMore.
        val vh = holder as FooterViewHolderMore
        val adapter = this.weakReferenceAdapter.get() as? CCAdapterSettings
        if (adapter != null)
        {
            vh.title?.let {
                // opened true shows the LessEntries string, and false shows MoreEntries.
                if (adapter!!.opened)
                {
                    it.setText(context.getString(R.string.LessEntries));
                } else
                {
                    it.text = context.getString(R.string.MoreEntries);
                }
            }

            vh.title?.setTextColor(CCView.OptionUnSelectColor());
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        super.onBindItemViewHolder(holder, position)

        // Unlike the footer code, this cast is strict. It throws if the adapter has been collected
        // or is not a CCAdapterSettings.
        val adapter= this.weakReferenceAdapter.get() as CCAdapterSettings
        val setting = this.entries[position] as CCAdapterSetting
        val cell = holder as SettingsCellCell
        // The last argument uses ==, that is equals, against the adapter's current setting to mark
        // that one row.
        cell.initialize(adapter, setting, this.delegate, adapter.currentSetting == setting)
    }

    override fun makeCopy():CCRecyclerViewAdapter.CCRecyclerViewAdapterSection
    {
        // Builds a new section over the same adapter and delegate. The !! throws if the adapter is
        // no longer reachable.
        return CCDataSourceSectionSettings(this.weakReferenceAdapter.get()!! as CCRecyclerViewAdapter, this.delegate)
    }
}
