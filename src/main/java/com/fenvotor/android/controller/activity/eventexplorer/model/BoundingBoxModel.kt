/*
 * Holds a box's position and size as four double values.
 */
package com.fenvotor.android.controller.activity.eventexplorer.model

data class BoundingBoxModel(
    val height: Double,
    val left: Double,
    val top: Double,
    val width: Double,
)
