/*
 * Binds the common settings row: a title, an optional value label and a cog button. Title and cog
 * share one color, chosen by whether the row is selected. The cog shows only for a selected row
 * whose setting allows it, and it forwards clicks to the delegate. The value label appears only
 * when the setting asks for it.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.fenvotor.android.adapter.settings.CCAdapterSetting
import com.fenvotor.android.adapter.settings.CCAdapterSettings
import com.fenvotor.android.adapter.settings.CCAdapterSettingsDelegate
import com.fenvotor.android.lib.R
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.FontFitTextView
import com.joanzapata.iconify.widget.IconButton

/**
 * View type for most cells in the settings screen.  View IBOutlets for support of title and cog.
 *
 */
class SettingsCellTextCell : SettingsCellCell {
    var title = itemView.findViewById(R.id.title) as FontFitTextView?
    var value = itemView.findViewById(R.id.value) as FontFitTextView?
    var cog = itemView.findViewById(R.id.cog) as IconButton?

    constructor(itemView: View) : super(itemView) {}

    override fun onInitialize(parent: CCAdapterSettings?, setting: CCAdapterSetting?, delegate: CCAdapterSettingsDelegate?, selected: Boolean) {
        val color: Int = if (selected) {
            CCView.OptionSelectColor()
        } else {
            CCView.OptionUnSelectColor()
        }

        title?.text = setting?.title
        title?.setTextColor(color)

        // The 'Cog' button forwards clicks to the delegate
        cog?.setText(itemView.context.getString(R.string.APP_COG_BUTTON), TextView.BufferType.NORMAL)
        cog?.setTextColor(color)
        cog?.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE)

        // The setting must be non-null here; with showCog true but selected false, the cog is
        // still hidden.
        val cogHidden = !(setting!!.showCog && selected)
        cog?.visibility = if (cogHidden) View.GONE else View.VISIBLE

        cog?.setOnClickListener {
            delegate?.didClickCogAtSetting(parent, setting)
        }

        // Value
        if (setting.showValue) {
            value?.visibility = View.VISIBLE
            // Only string values are shown; any other value type leaves the label empty.
            value?.text = if (setting.value is String) setting.value as String else null
            value?.setTextColor(CCView.BodyTextColor())
            value?.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE)
        } else {
            value?.visibility = View.GONE
        }
    }
}
