/*
 * One group: a numeric id with its name, compared by value.
 */
package com.fenvotor.android.controller.activity.model.userGroup

data class GroupResponseItem(
    val id: Int,
    val name: String
)
