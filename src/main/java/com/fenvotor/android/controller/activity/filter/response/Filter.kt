/*
 * Groups filter criteria: five required lists, plus attributes that may be null.
 */
package com.fenvotor.android.controller.activity.filter.response

data class Filter(
    val attributes: Attributes? = null,
    val cameraIds: List<String>,
    val events: List<String>,
    val groupIds: List<String>,
    val objects: List<Object>,
    val types: List<String>
)
