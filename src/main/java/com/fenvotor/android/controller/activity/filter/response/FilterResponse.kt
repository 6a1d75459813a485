/*
 * Wraps a Filter with an id and name; `selected` starts false and can change.
 */
package com.fenvotor.android.controller.activity.filter.response

data class FilterResponse(
    var filter: Filter? = null,
    val id: String? = null,
    val name: String? = null,
    var selected: Boolean? = false
)
