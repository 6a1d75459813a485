/*
 * A serializable camera id and name, referenced by each search event item.
 */
package com.fenvotor.android.controller.activity.eventexplorer.model

import java.io.Serializable

data class CameraObject(
    val id: String,
    val name: String,
): Serializable
