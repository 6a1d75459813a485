package com.fenvotor.android.obfuscation.viewholders

import com.fenvotor.android.lib.R
import com.fenvotor.android.view.CCView
import com.sectionedrecyclerviewadapter.CustomViewType

/*
 * Recycler view rows for the settings pages
 *
 */

/**
 * View type for most cells in the settings screen.  View IBOutlets for support of title and cog.
 *
 *
 */
val CCAdapter_Settings_Cell_Text = CustomViewType(
        SettingsCellTextCell::class.java,
        R.layout.adapter_settings_cell_text)

/**
 * Slider rows. Both settings cell types size their text in pixels from TEXT_SIZE, which is 44
 * scaled by CCView.UIMULTIPLIER().
 */
val CCAdapter_Settings_Cell_Slider = CustomViewType(SettingsCellSliderCell::class.java, R.layout.adapter_settings_cell_slider)

// DYNAMIC Font Size
var TEXT_SIZE = 44 * CCView.UIMULTIPLIER()
