package com.fenvotor.android.adapter.settings

/**
 * Told by a CCAdapterSettings list when its data or one setting changes, and when a row or its
 * cog is clicked.
 */
interface CCAdapterSettingsDelegate {
    fun settingsDataDidChange(adapter: CCAdapterSettings?)
    fun settingDidChange(adapter: CCAdapterSettings?, setting: CCAdapterSetting?)
    fun didClickSetting(adapter: CCAdapterSettings?, setting: CCAdapterSetting?)
    fun didClickCogAtSetting(adapter: CCAdapterSettings?, setting: CCAdapterSetting?)
}
