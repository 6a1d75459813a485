package com.fenvotor.android.controller.activity.eventexplorer.adapter

/**
 * Listener for a tap on a row's item; rows that need no action use it as is.
 */
interface RecyclerItemListener {
    fun onItemClicked(`object`: Any, position: Int) {}
}
