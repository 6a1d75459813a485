/*
 * Callbacks a settings row uses to load a field's value and report its edits.
 */
package com.fenvotor.android.obfuscation.viewholders

interface CCWirelessSettings_Field_Listener {
    fun fieldValueForSetting(field: CCWirelessSettingsField): String {
        return ""
    }
    fun onFieldValueChanged(field: CCWirelessSettingsField, value: String) {

    }
}
