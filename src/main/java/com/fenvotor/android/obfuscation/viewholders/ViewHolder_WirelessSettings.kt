/*
 * Declares three view types, each pairing a wireless settings or wireless list holder class with
 * the layout it inflates.
 */
package com.fenvotor.android.obfuscation.viewholders

import com.fenvotor.android.lib.R
import com.sectionedrecyclerviewadapter.CustomViewType

/**
 * View types for the wireless settings cells and wireless list entries.
 */
val CCWirelessSettingsCellTextField = CustomViewType(CCWirelessSettingsCellTextFieldCell::class.java, R.layout.ccwirelesssettings_cell_textfield)

val CCWirelessSettingsCellSelector = CustomViewType(CCWirelessSettingsCellSelectorCell::class.java, R.layout.ccwirelesssettings_cell_selector)

val CCWirelessListEntryCustomView = CustomViewType(CCWirelessListEntryCell::class.java, R.layout.wireless_list_entry)
