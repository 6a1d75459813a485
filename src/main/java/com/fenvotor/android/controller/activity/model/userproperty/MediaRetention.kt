/*
 * Pairs a retention duration with its key, both kept as strings.
 */
package com.fenvotor.android.controller.activity.model.userproperty

data class MediaRetention(
    val duration: String,
    val key: String
)
