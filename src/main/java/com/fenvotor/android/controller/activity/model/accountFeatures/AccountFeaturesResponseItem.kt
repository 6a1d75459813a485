/*
 * One account feature entry, with all four fields non-null and required.
 */
package com.fenvotor.android.controller.activity.model.accountFeatures

data class AccountFeaturesResponseItem(
    val attributes: Attributes,
    val enabled: Boolean,
    val limit: Int,
    val name: String
)
