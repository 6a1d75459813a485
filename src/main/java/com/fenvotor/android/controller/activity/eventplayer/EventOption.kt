/*
 * A mutable holder for optional color, label and date strings, each null by default.
 */
package com.fenvotor.android.controller.activity.eventplayer

data class EventOption(
    var color:String? = null,
    var label:String? = null,
    var date:String? = null
)
