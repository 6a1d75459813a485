package com.fenvotor.android.controller.activity.eventexplorer.adapter

/**
 * Row listener of EventAdapterInner; its event chips take no action on a tap.
 */
class EventAdapterInnerItemClickListener : RecyclerItemListener
