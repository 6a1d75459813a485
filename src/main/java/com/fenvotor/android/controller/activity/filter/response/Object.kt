/*
 * Holds one condition with an operator, a type and an Int argument, all required.
 */
package com.fenvotor.android.controller.activity.filter.response

data class Object(
    val argument: Int,
    val operator: String,
    val type: String
)
