/*
 * Selects the data each retrieve, scan or save step works with.
 */
package com.fenvotor.android.controller.activity.camera.wireless

enum class WirelessSettingsType {
    TOKEN,
    CAMERA_SETTINGS,
    NONE
}
