/*
 * Immutable bundle of the values that set up a wireless settings screen: camera details (four of
 * them nullable), earlier actions and output, and the settings type for retrieve, scan and save.
 */
package com.fenvotor.android.controller.activity.camera.wireless

import com.fenvotor.android.model.camera.CameraSettings

data class WirelessSettingsActivitySetup(
    val title: String,
    val aStep: Int,
    val isAutoConfig: Boolean,
    val aCameraType: String,
    val aCameraToken: String?,
    val aCameraSettings: CameraSettings?,
    val lastActions: ArrayList<String>?,
    val lastOutput: HashMap<String, Any>?,
    val obtainSSIDFromDevice: Boolean,
    val retrieveType: WirelessSettingsType,
    val scanType: WirelessSettingsType,
    val saveType: WirelessSettingsType,
    val saveResponseAction: WirelessSaveResponseAction,
    val executeSaveType: WirelessSaveType
)
