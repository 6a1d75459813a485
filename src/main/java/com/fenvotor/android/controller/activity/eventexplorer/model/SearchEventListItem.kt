/*
 * A serializable search event record; start and end stay mutable, while camera and image default
 * to null.
 */
package com.fenvotor.android.controller.activity.eventexplorer.model

import java.io.Serializable

data class SearchEventListItem(
    val cloudAi: String,
    var end: String,
    val recordMode: String,
    var start: String,
    val types: String,
    val camera: CameraObject? = null,
    val cameraEventImage:String? =null
): Serializable
