/*
 * One feature's name, enabled flag and limit, each nullable with a default.
 */
package com.fenvotor.android.model.features

data class FetauresResponseItem(
    val enabled: Boolean? = false,
    val limit: Int? = 0,
    val name: String? = null
)
