/*
 * Kinds of settings row: none, fixed text, a range, or a list.
 */
package com.fenvotor.android.adapter.settings

enum class CCDataSourceSettingType {
    NONE,
    IMMUTABLE_TEXT,
    RANGE,
    LIST
}
