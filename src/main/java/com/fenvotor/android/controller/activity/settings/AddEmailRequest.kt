/*
 * A plain data holder for a single, mutable email address.
 */
package com.fenvotor.android.controller.activity.settings

data class AddEmailRequest(
    var address: String
)
