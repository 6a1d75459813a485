/*
 * An immutable pair of an email address and its id, compared by value across both fields.
 */
package com.fenvotor.android.controller.activity.settings

data class NotificationEmailItem (
     val address:String,
     val id:String
        )
