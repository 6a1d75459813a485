package com.fenvotor.android.controller.activity.eventexplorer.adapter

/**
 * Row listener of ExplorerAdapter; its rows take no action on a tap.
 */
class ExplorerAdapterItemClickListener : RecyclerItemListener
