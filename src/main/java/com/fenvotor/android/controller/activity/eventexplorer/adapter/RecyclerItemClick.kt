package com.fenvotor.android.controller.activity.eventexplorer.adapter

/**
 * Listener for a tap on an item of a list, with the item and its position.
 */
interface RecyclerItemClick {
    fun onItemClick(item: Any, position: Int)
}
