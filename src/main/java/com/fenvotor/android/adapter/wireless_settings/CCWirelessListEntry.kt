/*
 * Holds one scanned network's SSID, encryption type and quality, read from a map whose keys come
 * from string resources. A missing key, or a value of a different type, leaves that field null.
 */
package com.fenvotor.android.adapter.wireless_settings

import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model

data class CCWirelessListEntry (val ssid: String?, val encrypType: String?, val quality: Int?) {
    constructor(map: Map<String, Any?>): this(
        map[Model.getInstance().context.getString(R.string.json_field_camera_wireless_network_ssid)] as? String,
        map[Model.getInstance().context.getString(R.string.json_field_camera_wireless_network_encrypt_type)] as? String,
        map[Model.getInstance().context.getString(R.string.json_field_camera_wireless_network_quality)] as? Int
    )

    // Entries compare by identity.
    override fun equals(other: Any?): Boolean {
        return this === other
    }
}
