package com.fenvotor.android.model.request

import com.google.gson.annotations.SerializedName

/**
 * The body of an export request. The dates and type go out as "start", "end" and "type";
 * exportDuration (an ISO 8601 duration) is left out when null.
 */
data class MediaDownloadRequest(
    @SerializedName("start") val startDateTime : String,
    @SerializedName("end") val endDateTime : String,
    @SerializedName("type") val mediaType : String,
    val exportDuration : String? = null
)
