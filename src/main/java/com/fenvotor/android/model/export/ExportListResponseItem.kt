/*
 * One export entry; every field except fileSize is nullable and defaults to null, so callers may
 * omit any field but fileSize.
 */
package com.fenvotor.android.model.export

data class ExportListResponseItem(
    val cameraHash: String? = null,
    val end: String? = null,
    val expiry: String? = null,
    val fileSize: Int,
    val jobId: String? = null,
    val messageCode: String? = null,
    val presignedURL: String? = null,
    val start: String? = null,
    val status: String? = null,
    val type: String? = null,
)
