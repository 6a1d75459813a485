/*
 * A named list type for event type items, with every ArrayList operation.
 */
package com.fenvotor.android.controller.activity.eventexplorer.model.eventmeta

class EventTypeData : ArrayList<EventTypeDataItem>()
