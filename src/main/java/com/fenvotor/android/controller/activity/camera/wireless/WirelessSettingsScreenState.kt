/*
 * Lists the four phases a wireless settings screen can be in.
 */
package com.fenvotor.android.controller.activity.camera.wireless

enum class WirelessSettingsScreenState {
    NONE,
    RETRIEVING,
    SCANNING,
    SAVING
}
