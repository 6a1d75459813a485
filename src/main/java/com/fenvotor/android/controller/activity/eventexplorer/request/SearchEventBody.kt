/*
 * A request body that filters by attributes and by lists of cameras, groups, events, objects and
 * types.
 */
package com.fenvotor.android.controller.activity.eventexplorer.request

data class SearchEventBody(
    val attributes: Attributes,
    val cameraIds: List<String>,
    val events: List<String>,
    val groupIds: List<String>,
    val objects: List<String>,
    val types: List<String>
)
