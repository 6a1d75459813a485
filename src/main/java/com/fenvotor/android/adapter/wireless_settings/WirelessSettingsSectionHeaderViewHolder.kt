/*
 * Holds the header row's divider, title and next button, each resolved by id from itemView through
 * the bind delegate. CCWirelessSettingsSectionHeader styles and wires them when it binds the
 * header.
 */
package com.fenvotor.android.adapter.wireless_settings

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCButton
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.FontFitTextView

class WirelessSettingsSectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val line: CCView by bind(R.id.line)
    val titleText: FontFitTextView by bind(R.id.titleText)
    
    val nextButton: CCButton by bind(R.id.nextButton)
}
