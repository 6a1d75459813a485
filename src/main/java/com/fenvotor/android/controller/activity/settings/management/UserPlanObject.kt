/*
 * Holds one plan item's title with its consumed and available amounts.
 */
package com.fenvotor.android.controller.activity.settings.management

data class UserPlanObject(val title: String, val consumed: Int, val available: Int)
