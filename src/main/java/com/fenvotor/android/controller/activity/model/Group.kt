/*
 * Holds a group's nullable id, which defaults to zero, and its nullable name.
 */
package com.fenvotor.android.controller.activity.model

data class Group(
        var id: Int? = 0,
        var name: String? = null
)
