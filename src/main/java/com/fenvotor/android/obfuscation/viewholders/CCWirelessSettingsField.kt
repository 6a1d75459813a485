/*
 * Describes one wireless settings row: its type, key, title, extra data and listener.
 */
package com.fenvotor.android.obfuscation.viewholders

data class CCWirelessSettingsField(
    var type:CCWirelessSettingsFieldType,
    var key:String?,
    var title:String?,
    var data:Map<String,Any>?,
    var listener:CCWirelessSettings_Field_Listener?)
