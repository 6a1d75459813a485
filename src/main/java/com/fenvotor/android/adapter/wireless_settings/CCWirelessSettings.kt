/*
 * Builds a one-section settings list with fields for a network name, a password and an encryption
 * choice, and keeps their values in the settings map under the SSID, Password and Encryption keys.
 * Text fields report edits through onFieldValueChanged and read back through fieldValueForSetting,
 * so the map is the one store that the cells and the public properties share. Tapping the selector
 * row reaches didSelectItem, which opens a dialog list built from encryptionTypes. A click in that
 * list comes back through didClickSetting, which stores the chosen key under popupField and
 * reloads. didSelectEntry fills the fields from a picked network entry.
 */
package com.fenvotor.android.adapter.wireless_settings

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.adapter.CCAdapterSection
import com.fenvotor.android.adapter.CCAdapterSections
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.adapter.settings.CCAdapterSetting
import com.fenvotor.android.adapter.settings.CCAdapterSettings
import com.fenvotor.android.adapter.settings.CCAdapterSettingsDelegate
import com.fenvotor.android.adapter.settings.CCDataSourceSettingType
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.lib.R
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsCellSelector
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsCellTextField
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsField
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettingsFieldType
import com.fenvotor.android.obfuscation.viewholders.CCWirelessSettings_Field_Listener
import com.fenvotor.android.utilities.CCObjectUtil
import com.fenvotor.android.view.CCDialogTableView

/**
 * These are keys into the settings map and also the field keys. The three keys seeded in init must
 * match them, since every property getter unwraps the map value with !!.
 */
const val SSID = "SSID"
const val Password = "Password"

const val Encryption = "Encryption"

/**
 * These are keys into a field's data map: ValuesKey holds the selector's option list and HintKey
 * holds the hint string resource.
 */
const val ValuesKey = "Values"
const val HintKey = "Hint"



class CCWirelessSettings(
        recyclerView: RecyclerView,
        var parent: WirelessSettingsActivity?,
        var encryptionTypes: Array<String>?) :
        CCRecyclerViewAdapter(recyclerView, CCWirelessSettingsCellTextField, CCWirelessSettingsCellSelector),
        CCWirelessSettings_Field_Listener, CCAdapterSettingsDelegate {
    
    /**
     * Replaced each time the selector dialog opens, so it only refers to the latest dialog's
     * adapter.
     */
    var datasource: CCAdapterSettings? = null
    
    /**
     * The field whose dialog was last opened; didClickSetting writes the chosen value under this
     * field's key.
     */
    var popupField: CCWirelessSettingsField? = null
    var settings: HashMap<String, String> = HashMap<String, String>()
    
    /**
     * All three keys are seeded before load() builds the cells, so the !!-unwrapping getters and
     * fieldValueForSetting find a value; encryption starts as "NONE".
     */
    init {
        settings.put(SSID, "")
        settings.put(Password, "")
        settings.put(Encryption, "NONE")

        load()
    }

    /**
     * Each option string becomes a read-only text setting, with the same string passed for all
     * three text arguments. A null array gives an empty list, and so an empty selector.
     */
    private fun convertToSettings(values: Array<String>?): List<CCAdapterSetting> {
        var settings = mutableListOf<CCAdapterSetting>()
        values?.forEach { setting ->
            settings.add(CCAdapterSetting(CCDataSourceSettingType.IMMUTABLE_TEXT, setting, setting, setting, null, false, false))
        }
        return settings
    }
    

    private fun createSection() : CCAdapterSection {
        var section =
                CCWirelessSettingsSectionHeader(this, parent)

        var data = HashMap<String, Any>()
        data.put(HintKey, getStringResource(R.string.WirelessScreen_SSID_Hint))
        section.addEntry(
                CCWirelessSettingsField(
                        CCWirelessSettingsFieldType.TEXTFIELD,
                        SSID,
                        getStringResource(R.string.WirelessScreen_SSID_Title),
                        data, this))
        
        data = HashMap<String, Any>()
        data.put(HintKey, getStringResource(R.string.WirelessScreen_Password_Hint))
        section.addEntry(
                CCWirelessSettingsField(
                        CCWirelessSettingsFieldType.TEXTFIELD_PASSWORD,
                        Password,
                        getStringResource(R.string.WirelessScreen_Password_Title),
                        data, this))

        data = HashMap<String, Any>()
        // This local shadows the constructor property. The "Values" literal equals ValuesKey,
        // which showListPopup reads back.
        val encryptionTypes = convertToSettings(encryptionTypes)
        data.put("Values", encryptionTypes)
        section.addEntry(
                CCWirelessSettingsField(
                        CCWirelessSettingsFieldType.SELECTOR,
                        Encryption,
                        getStringResource(R.string.WirelessScreen_Encryption_Title),
                        data, this))

        return CCAdapterSectionRecyclerContainer(section)
    }
    
    private fun load() {
        val sections = CCAdapterSections()
        sections.add(createSection())
        reloadSections(sections)
    }

    /**
     * JvmName keeps Java callers on getSSID and setSSID rather than the default getSsid and
     * setSsid.
     */
    @get:JvmName("getSSID")
    @set:JvmName("setSSID")
    var ssid: String
        get()        = settings[SSID]!!
        set(value: String) { settings.put(SSID, value) }

    var password: String
        get()        = settings[Password]!!
        set(value: String) { settings.put(Password, value) }

    var encryptionType: String
        get()        = settings[Encryption]!!
        set(value: String) { settings.put(Encryption, value) }


    /**
     * Stores the value under whatever key the field carries; a field without a key throws at !!.
     */
    override fun onFieldValueChanged(field: CCWirelessSettingsField, value: String) {
        settings.put(field.key!!, value)
    }
    
    /**
     * Throws if the field's key was never put in the map, so only the three seeded keys can be
     * read.
     */
    override fun fieldValueForSetting(field: CCWirelessSettingsField) : String {
        return settings[field.key]!!
    }

    /**
     * Returns at once without a field or data map. The current value is looked up through the
     * field's own listener and mapped to a row index. The dialog and its adapter are created only
     * when there is at least one option, but popupField is set either way.
     */
    fun showListPopup(field: CCWirelessSettingsField?) {
        if(field == null || field.data == null) {
            return
        }

        popupField = field
        val value = field.data?.get(ValuesKey)
        val values: MutableList<CCAdapterSetting> = CCObjectUtil.uncheckedCast(value)
        val currentFieldValue = field.listener?.fieldValueForSetting(field)
        val currentIndex = getCurrentIndexFromSettings(values, currentFieldValue)
        if(values.size > 0) {
            var tableView = CCDialogTableView.show(parent, true, true, true, false, field.title!!, null, null)
            datasource = CCAdapterSettings(tableView, values, null, null, currentIndex, this)
        }
    }

    override fun settingsDataDidChange(adapter: CCAdapterSettings?) {

    }

    override fun settingDidChange(adapter: CCAdapterSettings?, setting: CCAdapterSetting?) {

    }

    /**
     * Only selector rows react to a tap; all other field types are ignored here.
     */
    override fun didSelectItem(obj: Any?, indexPath: CCIndexPath?) {
        var field = obj as? CCWirelessSettingsField
        if(field != null) {
            when (field.type) {
                CCWirelessSettingsFieldType.SELECTOR -> showListPopup(field)
                else -> {

                }
            }
        }
    }

    /**
     * Returns the position of the first setting whose key equals currentSetting, or 0 when none
     * match or the list is empty. For example, keys [NONE, A, B] with "B" give 2, and with "C"
     * give 0.
     */
    fun getCurrentIndexFromSettings(settings:  List<CCAdapterSetting>, currentSetting: String?) : Int {
        var index = 0
        settings.forEach { setting ->
            if(setting.key == currentSetting) {
                return index
            }
            index++
        }
        return 0
    }

    /**
     * Writes the clicked option's key under the open field's key, then reloadData redraws the
     * selector cell with the new value.
     */
    override fun didClickSetting(adapter: CCAdapterSettings?, setting: CCAdapterSetting?) {
        onFieldValueChanged(popupField!!, setting!!.key as String)
        reloadData()
    }

    override fun didClickCogAtSetting(adapter: CCAdapterSettings?, setting: CCAdapterSetting?) {

    }

    /**
     * A null entry changes nothing. Otherwise a missing SSID becomes "" and a missing encryption
     * becomes "NONE", and the password is cleared only when resetPassword is true, all before a
     * single reload.
     */
    fun didSelectEntry(entry: CCWirelessListEntry?, resetPassword: Boolean) {
        if(entry != null) {
            ssid = entry.ssid ?: ""
            encryptionType = entry.encrypType ?: "NONE"
            if(resetPassword) {
                password = ""
            }
            reloadData()
        }
    }

}
