/*
 * Holds a user's permission flags and groups: download, playback and ptz default to true, delete
 * defaults to false, and groups starts as an empty list.
 */
package com.fenvotor.android.controller.activity.model

data class UserPermissionResponse(
        var download: Boolean? = true,
        var groups: List<Group>? = ArrayList(),//empty
        var playback: Boolean? = true,
        var ptz: Boolean? = true,
        var type: String? = null,
        var userType: String? = null,
        var delete: Boolean? = false
)
