package com.fenvotor.android.view

import android.widget.ArrayAdapter
import android.widget.ListView

import com.fenvotor.android.lib.R

/**
 * Lets Java callers omit forceSelected.
 */
@JvmOverloads
internal fun ListView.setSearchSelectWith(
    list: List<String>,
    selectedItem: String?,
    showCheckmark: Boolean,
    forceSelected: Boolean = false
): ArrayAdapter<String> {
    val adapter = SearchSelectAdapter(
        this.context,
        list,
        selectedItem,
        showCheckmark,
        forceSelected
    )
    this.adapter = adapter
    val position: Int = adapter.getPosition(selectedItem)
    // A selected item that is not in the list gives a negative position, so nothing is scrolled.
    if (position >= 0) {
        // Center the selected item vertically once the list has been laid out
        this.post {
            val height: Int = this.height
            val itemHeight: Int = this.context.resources.getDimension(R.dimen.cc_simple_list_item_height).toInt()
            // With a 600 px list and 48 px items the offset is 300 - 24 = 276, which puts the
            // item's centre at 300.
            this.setSelectionFromTop(
                position,
                height / 2 - itemHeight / 2
            )
        }
    }
    return adapter
}
