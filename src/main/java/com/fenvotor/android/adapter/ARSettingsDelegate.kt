package com.fenvotor.android.adapter

/**
 * Told once whether saving the camera's advanced (AR) settings succeeded.
 */
interface ARSettingsDelegate {
    fun onARSettingsSaveSuccess()
    fun onARSettingsSaveFailure()
}
