/*
 * Base holder for settings rows. initialize stores the parent list, the setting and the delegate
 * in fields, then calls the onInitialize hook, which subclasses override to bind their views. The
 * base hook does nothing.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.view.View

import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.adapter.settings.CCAdapterSetting
import com.fenvotor.android.adapter.settings.CCAdapterSettings
import com.fenvotor.android.adapter.settings.CCAdapterSettingsDelegate

/**
 * Base view holder for cells in the settings screen.
 */
open class SettingsCellCell : CCRecyclerViewAdapter.CCRecyclerViewHolder {

    var setting: CCAdapterSetting? = null

    var parent: CCAdapterSettings? = null

    var delegate: CCAdapterSettingsDelegate? = null

    constructor(itemView: View) : super(itemView) {}

    fun initialize(parent: CCAdapterSettings?, setting: CCAdapterSetting?, delegate: CCAdapterSettingsDelegate?,
                   selected: Boolean) {
        this.parent = parent
        this.setting = setting
        this.delegate = delegate

        // The fields are assigned before the hook runs, so an override may read them as well as
        // its parameters.
        onInitialize(parent, setting, delegate, selected)
    }

    open fun onInitialize(parent: CCAdapterSettings?, setting: CCAdapterSetting?,
                          delegate: CCAdapterSettingsDelegate?, selected: Boolean) {

    }
}
