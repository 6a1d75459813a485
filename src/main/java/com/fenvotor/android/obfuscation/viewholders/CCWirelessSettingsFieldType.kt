package com.fenvotor.android.obfuscation.viewholders

/**
 * How a wireless settings field is edited: plain text, masked text, or chosen from a list.
 */
enum class CCWirelessSettingsFieldType {
    TEXTFIELD,
    TEXTFIELD_PASSWORD,
    SELECTOR
}
