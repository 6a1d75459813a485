package com.fenvotor.android.controller.activity.eventexplorer.adapter

import android.view.View
import com.fenvotor.android.controller.activity.eventexplorer.model.SearchEventListItem

/**
 * Told about taps on an event row of the explorer list: its image (to play it) and its download
 * button (view is that button, to anchor a popup).
 */
interface EventExplorerInterface {
    fun eventImageClick(item: SearchEventListItem, position: Int)

    fun clickOnDownloadButton(item: SearchEventListItem?, position: Int, view: View)
}
