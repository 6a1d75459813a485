package com.fenvotor.android.model.request

/**
 * equals, hashCode and copy cover only start, end and type, because the secondary constructor
 * drops its fourth argument.
 */
data class MediaDownloadRequest(
    val start : String,
    val end : String,
    val type : String
) {
    // outputDuration is accepted but not stored.
    constructor(start : String, end : String, type : String, outputDuration : Any? = null) : this(start, end, type)
}
