/*
 * Holds optional breed and gender values, both null unless given.
 */
package com.fenvotor.android.controller.activity.filter.response

data class Attributes(
    val breed: String? = null,
    val gender: String? = null
)
