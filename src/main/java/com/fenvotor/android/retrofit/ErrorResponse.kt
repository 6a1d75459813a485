/*
 * Parsed error body holding a description and a map of causes, empty by default.
 */
package com.fenvotor.android.retrofit

data class ErrorResponse(
    val error_des: String?,
    val causes: Map<String, String> = emptyMap()
)
