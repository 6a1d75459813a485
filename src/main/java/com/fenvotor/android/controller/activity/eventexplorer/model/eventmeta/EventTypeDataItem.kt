/*
 * One event type entry, whose count may be null and defaults to zero.
 */
package com.fenvotor.android.controller.activity.eventexplorer.model.eventmeta

data class EventTypeDataItem(
    val count: Int? = 0,
    val name: String,
    val startDate: String,
    val type: String
)
