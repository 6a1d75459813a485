/*
 * One NAS device entry; equality and hashing use all five fields.
 */
package com.fenvotor.android.data.user.nas

data class NasDeviceListResponseItem(
        val host: String,
        val id: String,
        val name: String,
        val share: String,
        val username: String
)
