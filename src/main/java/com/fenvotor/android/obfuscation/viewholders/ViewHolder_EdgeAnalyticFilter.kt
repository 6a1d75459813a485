/*
 * Keeps the selected event filters in top-level variables and persists them in user defaults. The
 * key is the current camera hash followed by eventType, so each camera and event type pair has its
 * own list, and eventType must be set before these functions run. The file also declares the
 * filter cell view type.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.content.Context

import com.fenvotor.android.controller.activity.timeline.TimelineFragment
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.utilities.CCUserDefaults
import com.sectionedrecyclerviewadapter.CustomViewType

import java.util.ArrayList

var listOfSelectedEvents = ArrayList<String>()
var eventType = ""

fun saveMap() {
    CCUserDefaults.saveArrayList(listOfSelectedEvents, TimelineFragment.currentCameraHash + eventType)
}

fun isContainsKeyInLocal(): Boolean {
    val myPrefs = Model.getInstance().context.getSharedPreferences(TimelineFragment.currentCameraHash + eventType, Context.MODE_PRIVATE)
    myPrefs.edit()
    return myPrefs.contains(TimelineFragment.currentCameraHash + eventType)
}

fun getMap(): ArrayList<String> {
    // A missing stored list yields a new empty list instead of null.
    if (CCUserDefaults.getArrayList(TimelineFragment.currentCameraHash + eventType) == null) {
        return ArrayList()
    } else {
        return CCUserDefaults.getArrayList(TimelineFragment.currentCameraHash + eventType)!!
    }
}

/**
 * View type for edge analytic filter cells.
 */
val FilterCell = CustomViewType(
        EdgeAnalyticFilterCell::class.java,
        R.layout.edge_analytic_filter_cell)
