/*
 * Builds AR video-quality setting rows from a capabilities JSON array, and rewrites saved settings
 * to match; only the array's first entry is read, for its "resolutions" map, "fields" list,
 * "default" key and "schema". A saved settings object names its resolution through "resolution"
 * width and height, joined into a key such as "1920x1080" that is looked up in that map. Per-field
 * "range" and "list" descriptors become CCAdapterSetting rows whose values are clamped into
 * bounds, and updateSaveData writes those values back into a copy of the saved JSON. Resolutions
 * are filtered by their "requirements" against caller data. getDefaultResolution and
 * updateSaveDataForRequirements fall back to the largest resolution that passes. The one piece of
 * shared state is saveDataTask, replaced by each doSave call.
 */
package com.fenvotor.android.adapter

import com.fenvotor.android.adapter.settings.CCAdapterSetting
import com.fenvotor.android.adapter.settings.CCDataSourceSettingType
import com.fenvotor.android.utilities.CCJSON
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

object ARSettingsUtils {
    const val AR_SETTINGS_VIDEO_QUALITY = "video_quality"

    const val AR_SETTINGS_DATA_SOURCE = "customQuality"

    const val AR_SETTINGS_VIDEO_QUALITY_CAPABILITY = "video_quality_capabilities"

    /**
     * Set only by doSave, which replaces any earlier task; nothing in this object reads it back.
     */
    @JvmField
    var saveDataTask: ARSettingsSaveDataTask? = null

    /**
     * Wraps one resolution entry as a read-only text row. The title is its "label" when that is a
     * String, or null otherwise. The resolution key is used as both key and value, and the
     * resolution JSON becomes the row data, which sort later reads "width" and "height" from.
     */
    private fun createOptionFieldFromResolution(
        key: String,
        resolution: JSONObject,
        showCog: Boolean
    ): CCAdapterSetting {
        return CCAdapterSetting(
            CCDataSourceSettingType.IMMUTABLE_TEXT,
            resolution["label"] as? String,
            key,
            key,
            resolution,
            false,
            showCog
        )
    }

    /**
     * Returns a RANGE or LIST row only when the value and a "type" string are both found and the
     * type is "range" or "list". The early returns inside the chained lambdas leave the whole
     * method. Any other type, or a value that cannot be worked out, reaches the final null. Data
     * and title are never null here, since generateFieldData always returns an object and the
     * title is the key itself.
     */
    private fun createSettingsForField(
        fieldKey: String,
        fieldDic: JSONObject,
        currentSettings: JSONObject?,
        usingSchema: Boolean
    ): CCAdapterSetting? {
        generateFieldValue(fieldKey, fieldDic, currentSettings, usingSchema)?.also { fieldValue ->
            generateFieldData(fieldDic)?.also { fieldData ->
                generateFieldTitleFromKey(fieldKey)?.also { fieldTitle ->
                    CCJSON.getString(fieldDic, "type")?.also { fieldType ->
                        when(fieldType) {
                            "range" -> {
                                return CCAdapterSetting(
                                    type = CCDataSourceSettingType.RANGE,
                                    title = fieldTitle,
                                    key = fieldKey,
                                    value = fieldValue,
                                    data = fieldData,
                                    showValue = true,
                                    showCog = false
                                )
                            }
                            "list" -> {
                                return CCAdapterSetting(
                                    type = CCDataSourceSettingType.LIST,
                                    title = fieldTitle,
                                    key = fieldKey,
                                    value = fieldValue,
                                    data = fieldData,
                                    showValue = true,
                                    showCog = false
                                )
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * For "range" this gives {"min-value": min, "max-value": max}, but only when both bounds are
     * Int. For "list" it gives {"option": [{"value": v}, ...]} in the list's order. Any other
     * type, or a failed lookup, leaves the returned object empty rather than null.
     */
    private fun generateFieldData(fieldDic: JSONObject): JSONObject {
        val fieldData = JSONObject()
        CCJSON.getString(fieldDic, "type")?.also { fieldType ->
            when (fieldType) {
                "range" -> {
                    CCJSON.getJSONObject(fieldDic, "range")?.also { rangeDic ->
                        (rangeDic["min"] as? Int)?.also { rangeMin ->
                            (rangeDic["max"] as? Int)?.also { rangeMax ->
                                fieldData.put("min-value", rangeMin)
                                fieldData.put("max-value", rangeMax)
                            }
                        }
                    }
                }
                "list" -> {
                    CCJSON.getJSONObject(fieldDic, "list")?.also { listDic ->
                        listDic.getJSONArray("values")?.also { fieldValues ->
                            val fieldOptions = JSONArray()
                            // Each entry is read with getInt, so list options always carry int
                            // values even if the JSON stores them as other numeric types.
                            for (index in 0 until fieldValues.length()) {
                                val valueDic = JSONObject()
                                valueDic.put("value", fieldValues.getInt(index))

                                fieldOptions.put(valueDic)
                            }

                            fieldData.put("option", fieldOptions)
                        }
                    }
                }
            }
        }

        return fieldData
    }

    /**
     * Returns the key unchanged, so a row's title equals its field key and is never null.
     */
    private fun generateFieldTitleFromKey(fieldKey: String): String? {
        return fieldKey
    }

    /**
     * A range field takes its value from a saved value, then an in-bounds "default", then (max -
     * min) / 2. The saved value is used only when usingSchema is false. The result is then
     * clamped. For example, with min 10 and max 30 the fallback is 10. With min 20 and max 30 the
     * fallback 5 is raised to 20 by coerceIn. A list field uses the saved value, or a "default"
     * found in the list, or the element at index length / 2. That result is clamped between the
     * first and last elements. With values [1, 2, 4, 8, 16] the fallback is 4. A saved 3 stays 3,
     * because clamping checks only the bounds and not membership.
     */
    private fun generateFieldValue(
        fieldKey: String,
        fieldDic: JSONObject,
        currentSettings: JSONObject?,
        usingSchema: Boolean
    ): Any? {
        CCJSON.getString(fieldDic, "type")?.also { fieldType ->
            when (fieldType) {
                "range" -> {
                    CCJSON.getJSONObject(fieldDic, "range")?.also { rangeDic ->
                        (rangeDic["min"] as? Int).also { rangeMin ->
                            (rangeDic["max"] as? Int).also { rangeMax ->
                                if (rangeMin != null && rangeMax != null) {
                                    val fieldValue = if (usingSchema) {
                                        // When reading from the schema, saved settings are ignored
                                        // and only the field's own default can set the value.
                                        CCJSON.getInt(fieldDic, "default")?.let { fieldValue ->
                                            if (fieldValue < rangeMin || fieldValue > rangeMax) {
                                                (rangeMax - rangeMin) / 2
                                            } else {
                                                fieldValue
                                            }
                                        } ?: (rangeMax - rangeMin) / 2
                                    } else {
                                        // A saved value skips the default check here. Only the
                                        // coerceIn below limits it, so a saved 50 with max 30
                                        // becomes 30.
                                        CCJSON.getInt(currentSettings, fieldKey) ?: CCJSON.getInt(fieldDic, "default")?.let { fieldValue ->
                                            if (fieldValue < rangeMin || fieldValue > rangeMax) {
                                                (rangeMax - rangeMin) / 2
                                            } else {
                                                fieldValue
                                            }
                                        } ?: (rangeMax - rangeMin) / 2
                                    }

                                    return fieldValue.coerceIn(rangeMin, rangeMax)
                                }
                            }
                        }
                    }
                }
                "list" -> {
                    CCJSON.getJSONObject(fieldDic, "list")?.also { listDic ->
                        listDic.getJSONArray("values")?.also { fieldValues ->
                            val currentValue = if (usingSchema) null else CCJSON.getInt(currentSettings, fieldKey)
                            // A default missing from the list is treated as absent, and falls to
                            // the middle element just as a missing default does.
                            val defaultValue = CCJSON.getInt(fieldDic, "default")?.let { fieldValue ->
                                if (!CCJSON.containsInt(fieldValues, fieldValue)) {
                                    fieldValues[fieldValues.length() / 2] as Int
                                } else {
                                    fieldValue
                                }
                            } ?: fieldValues[fieldValues.length() / 2] as Int
                            (currentValue ?: defaultValue).also { proposedValue ->
                                return proposedValue.coerceIn(
                                    fieldValues[0] as Int,
                                    fieldValues[fieldValues.length() - 1] as Int
                                )
                            }
                        }
                    }
                }
            }
        }

        return null
    }

    /**
     * Looks only in the first capability entry. Returns null when the array is empty, or when it
     * has no "resolutions" object or no entry under videoQualityKey.
     */
    private fun getResolution(
        arCapabilities: JSONArray,
        videoQualityKey: String
    ): JSONObject? {
        if (arCapabilities.length() > 0) {
            CCJSON.getJSONObject(arCapabilities, 0)?.also { capabilityDic ->
                CCJSON.getJSONObject(capabilityDic, "resolutions")?.also { resolutions ->
                    CCJSON.getJSONObject(resolutions, videoQualityKey)?.also { resolution ->
                        return resolution
                    }
                }
            }
        }
        return null
    }

    /**
     * Joins the saved "resolution" width and height into a key, e.g. 1280 and 720 give "1280x720".
     * Returns null unless both are Int.
     */
    private fun getResolutionKey(settings: JSONObject?): String? {
        CCJSON.getJSONObject(settings, "resolution")?.also { resolution ->
            (resolution["width"] as? Int).also { width ->
                (resolution["height"] as? Int).also { height ->
                    if (width != null && height != null) {
                        return "${width}x${height}"
                    }
                }
            }
        }

        return null
    }

    /**
     * Builds one row per name in the first capability's "fields" array, in that array's order. A
     * name is skipped when the chosen resolution has no object under it, or when
     * createSettingsForField gives null. An unknown resolution key yields an empty list.
     */
    private fun getResolutionSettings(
        arCapabilities: JSONArray,
        videoQualityKey: String,
        arSettings: JSONObject?,
        usingSchema: Boolean
    ): MutableList<CCAdapterSetting> {
        val fieldSettings = mutableListOf<CCAdapterSetting>()

        getResolution(arCapabilities, videoQualityKey)?.also { videoQuality ->
            CCJSON.getJSONObject(arCapabilities, 0)?.also { videoQualityCapabilities ->
                CCJSON.getJSONArray(videoQualityCapabilities, "fields")?.also { fields ->
                    for (i in 0 until fields.length()) {
                        CCJSON.getString(fields, i)?.also { field ->
                            CCJSON.getJSONObject(videoQuality, field)?.also { fieldDic ->
                                createSettingsForField(field, fieldDic, arSettings, usingSchema)?.also {
                                    fieldSettings.add(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        return fieldSettings
    }

    /**
     * Every requirement whose value is an array must be met. requirementsData must contain that
     * key, and its value must equal one of the array's entries. For example, {"mode": ["a", "b"]}
     * passes for data {"mode": "b"} and fails when "mode" is absent from the data. Requirement
     * values that are not arrays are skipped, and a resolution with no "requirements" object
     * always passes.
     */
    private fun meetsRequirements(resolution: JSONObject, requirementsData: HashMap<String, Any?>): Boolean {
        CCJSON.getJSONObject(resolution, "requirements")?.also { requirements ->
            for (requirementKey in requirements.keys()) {
                CCJSON.getJSONArray(requirements, requirementKey)
                    ?.apply {
                        if (requirementsData.containsKey(requirementKey)) {
                            var matchedRequirement = false
                            for (i in 0 until this.length()) {
                                // Kotlin == calls equals, so the types must match as well as the
                                // numbers; an Int 1 does not equal a Long 1.
                                if (requirementsData[requirementKey] == CCJSON.get(this, i)) {
                                    matchedRequirement = true
                                    break
                                }
                            }

                            if (!matchedRequirement) {
                                return false
                            }
                        } else {
                            return false
                        }
                    }
            }
            return true
        }

        return true
    }

    /**
     * Returns false when the settings name no resolution, or one missing from the capabilities.
     * Only a resolution that is found is checked against requirementsData.
     */
    private fun saveDataMeetsRequirements(
        arCapabilities: JSONArray,
        currentSettings: JSONObject?,
        requirementsData: HashMap<String, Any?>
    ): Boolean {
        getResolutionKey(currentSettings)?.also { videoQualityKey ->
            getResolution(arCapabilities, videoQualityKey)?.also { videoQuality ->
                return meetsRequirements(videoQuality, requirementsData)
            }
        }

        return false
    }

    /**
     * With null settings the result is an empty object. Otherwise the result is a copy moved to
     * the target resolution's width and height. Its field values are then replaced by the ones
     * computed for that resolution. The field rows are built from the pre-switch settings, so
     * saved field values carry over, clamped into the new resolution's bounds.
     */
    private fun switchResolution(
        currentSettings: JSONObject?,
        arCapabilities: JSONArray,
        resolutionKey: String,
        usingSchema: Boolean
    ): JSONObject {
        var updatedSettings = currentSettings?.let { JSONObject(it.toString()) } ?: JSONObject()
        currentSettings?.also { currentSettingsDic ->
            updatedSettings = updateResolution(
                currentSettingsDic,
                arCapabilities,
                resolutionKey
            )
            updatedSettings = updateSaveData(
                updatedSettings,
                getResolutionSettings(
                    arCapabilities,
                    resolutionKey,
                    currentSettingsDic,
                    usingSchema
                )
            )
        }

        return updatedSettings
    }

    /**
     * Works on a copy made by a toString round trip, so the caller's object is left unchanged.
     * Only width and height inside an existing "resolution" object are overwritten. If there is no
     * such object, or the target resolution lacks Int width or height, the copy is returned as is.
     */
    private fun updateResolution(
        currentSettings: JSONObject?,
        videoQualityCapabilitiesArray: JSONArray,
        resolutionKey: String
    ): JSONObject {
        var updatedSettings = JSONObject(currentSettings.toString())
        getResolution(videoQualityCapabilitiesArray, resolutionKey)?.also { resolutionDic ->
            CCJSON.getInt(resolutionDic, "width")?.also { width ->
                CCJSON.getInt(resolutionDic, "height")?.also { height ->
                    CCJSON.getJSONObject(updatedSettings, "resolution")?.also { resolution ->
                        resolution.put("width", width)
                        resolution.put("height", height)
                        updatedSettings.put("resolution", resolution)
                    }
                }
            }
        }

        return updatedSettings
    }

    /**
     * The returned list starts with currentSetting. Every other row with a String key and a title
     * containing "(" is added, and titles must be non-null. The list is then sorted largest first,
     * and currentIndex receives currentSetting's new position. Rows whose key is not a String are
     * never added.
     */
    fun createDefaultSettings(
        settings: List<CCAdapterSetting>,
        currentSetting: CCAdapterSetting,
        currentIndex: AtomicInteger
    ): MutableList<CCAdapterSetting> {
        var defaultSettings: MutableList<CCAdapterSetting> = mutableListOf(currentSetting)

        for (setting in settings) {
            (currentSetting.key as? String)?.also { currentSettingKey ->
                    (setting.key as? String)?.also { settingKey ->
                        if (currentSettingKey != settingKey && setting.title!!.contains("(")) {
                            defaultSettings.add(setting)
                        }
                    }
            }
        }

        sort(defaultSettings)?.also {
            defaultSettings = it.toMutableList()
            currentIndex.set(defaultSettings.indexOf(currentSetting))
        }

        return defaultSettings
    }

    /**
     * Complements createDefaultSettings. It collects rows whose titles lack "(" and whose key
     * differs from currentSetting's. With a null currentSetting, every row with a String key is
     * compared against null and so passes. The sorted list is returned, or null instead of an
     * empty list.
     */
    fun createMoreSettings(
        settings: List<CCAdapterSetting>,
        currentSetting: CCAdapterSetting?
    ): MutableList<CCAdapterSetting>? {
        var moreSettings : MutableList<CCAdapterSetting>? = mutableListOf()

        for (setting in settings) {
            if (currentSetting?.key as? String != setting.key as? String && !setting.title!!.contains("(")) {
                moreSettings?.add(setting)
            }
        }

        sort(moreSettings)?.also {
            moreSettings = it.toMutableList()
        }

        moreSettings?.also {
            if (it.size > 0) {
                moreSettings = it.toMutableList()
            } else {
                moreSettings = null
            }
        }

        return moreSettings
    }

    /**
     * Stores a task built from the arguments, so a later call replaces the task held from an
     * earlier one.
     */
    fun doSave(
        cameraHash: String,
        currentSettings: JSONObject?,
        delegate: ARSettingsDelegate
    ) {
        saveDataTask = ARSettingsSaveDataTask(
            cameraHash,
            currentSettings,
            delegate
        )
    }

    /**
     * The base is the saved settings, or the first capability's "schema" when none are saved. That
     * base is switched to the "default" resolution key and kept if it meets the requirements.
     * Otherwise it is switched to the first option that passes, which is the largest after
     * sorting. The result is null when the array is empty, when there is no "default" string, or
     * when no option passes.
     */
    fun getDefaultResolution(
        currentSettings: JSONObject?,
        arCapabilities: JSONArray,
        requirementsData: HashMap<String, Any?>
    ): JSONObject? {
        var updatedSettings: JSONObject? = null
        if (arCapabilities.length() > 0) {
            CCJSON.getJSONObject(arCapabilities, 0)?.also { capabilityDic ->
                CCJSON.getString(capabilityDic, "default")?.also { defaultResolutionKey ->
                    val schema = CCJSON.getJSONObject(capabilityDic, "schema")
                    // Without saved settings, start from the capability schema
                    val baseSettings = currentSettings ?: schema
                    // The identity check is true only when the base came from the schema,
                    // including when both the saved settings and the schema are null. In that case
                    // switchResolution returns an empty object with no resolution, which fails the
                    // requirement check.
                    val usingSchema = baseSettings === schema
                    val tempSettings = switchResolution(
                        baseSettings,
                        arCapabilities,
                        defaultResolutionKey,
                        usingSchema
                    )
                    updatedSettings = if (saveDataMeetsRequirements(arCapabilities, tempSettings, requirementsData)) {
                        tempSettings
                    } else {
                        // Null settings and a null index are passed because only the filtered,
                        // sorted order is needed here; it[0] is the widest resolution that passes.
                        getResolutionOptionSettings(arCapabilities, null, null, requirementsData).let {
                            if (it.size > 0) {
                                switchResolution(baseSettings, arCapabilities, it[0].key as String, usingSchema)
                            } else null
                        }
                    }
                }
            }
        }
        return updatedSettings
    }

    /**
     * Makes one row per resolution that passes meetsRequirements. The cog is shown when that
     * resolution has at least one field row, which is computed with saved values preferred. The
     * rows are returned largest first. currentIndex is reset to 0, then set to the sorted position
     * of the row matching the saved resolution, if one matched.
     */
    fun getResolutionOptionSettings(
        arCapabilities: JSONArray,
        arSettings: JSONObject?,
        currentIndex: AtomicInteger?,
        requirementsData: HashMap<String, Any?>
    ): MutableList<CCAdapterSetting> {
        var resolutionOptionSettings: MutableList<CCAdapterSetting> = mutableListOf()
        currentIndex?.set(0)
        if (arCapabilities.length() > 0) {
            var currentSetting: CCAdapterSetting? = null
            val capabilityDic = CCJSON.getJSONObject(arCapabilities, 0)
            val currentKey = getResolutionKey(arSettings)
            CCJSON.getJSONObject(capabilityDic, "resolutions")?.also { resolutions ->
                for (resolutionKey in resolutions.keys()) {
                    CCJSON.getJSONObject(resolutions, resolutionKey as String)?.also { resolution ->
                        if (meetsRequirements(resolution, requirementsData)) {
                            val setting = createOptionFieldFromResolution(
                                resolutionKey,
                                resolution,
                                getResolutionSettings(arCapabilities, resolutionKey, arSettings, false).size > 0
                            )
                            resolutionOptionSettings.add(setting)
                            // The match is by substring on the key, and a later match replaces an
                            // earlier one. When currentKey is null the test compares against
                            // "null", and the index is left at 0 by the check below.
                            if (setting.key.toString().contains(currentKey.toString())) {
                                currentSetting = setting
                            }
                        }
                    }
                }

                sort(resolutionOptionSettings)?.also {
                    resolutionOptionSettings = it.toMutableList()
                    if (currentKey != null && currentSetting != null) {
                        val index = resolutionOptionSettings.indexOf(currentSetting)
                        currentIndex?.set(index)
                    }
                }
            }
        }

        return resolutionOptionSettings
    }

    /**
     * The public form always prefers saved field values over schema defaults.
     */
    fun getResolutionSettings(
        arCapabilities: JSONArray,
        videoQualityKey: String,
        arSettings: JSONObject?
    ) = getResolutionSettings(
        arCapabilities,
        videoQualityKey,
        arSettings,
        false
    )

    /**
     * Sorts by data width, then height, ascending, and reverses the result. So 640x480, 1920x1080
     * and 1280x720 come out as 1920x1080, 1280x720, 640x480. Every row's data must hold Int
     * "width" and "height". A null list gives null, and the input list is left unchanged.
     */
    fun sort(list: MutableList<CCAdapterSetting>?): MutableList<CCAdapterSetting>? {
        var sorted: MutableList<CCAdapterSetting>? = null
        list?.let {
            it.sortedWith(
                compareBy<CCAdapterSetting> {
                    it.data?.get("width") as Int
                }.thenBy {
                    it.data?.get("height") as Int
                }
            )?.also {
                sorted = it.reversed().toMutableList()
            }
        }

        return sorted
    }

    /**
     * The public form switches using saved field values, never the schema.
     */
    fun switchResolution(
        currentSettings: JSONObject?,
        arCapabilities: JSONArray,
        resolutionKey: String
    ) = switchResolution(
        currentSettings,
        arCapabilities,
        resolutionKey,
        false
    )

    /**
     * Copies the settings and overwrites only keys already present, so rows for new keys are
     * dropped. For example, {"fps": 30} with rows fps=24 and bitrate=5 gives {"fps": 24}. Null
     * settings give an empty object.
     */
    fun updateSaveData(currentSettings: JSONObject?, settings: MutableList<CCAdapterSetting>): JSONObject {
        var updatedSettings : JSONObject? = null
        currentSettings?.also { settingsDic ->
            updatedSettings = JSONObject(settingsDic.toString())
            for (setting in settings) {
                if (updatedSettings!!.has(setting.key as String)) {
                    updatedSettings!!.put(setting.key as String, setting.value)
                }
            }
        }
        updatedSettings?.also {
            return it
        }
        return JSONObject()
    }

    /**
     * Returns a copy of the saved settings when their resolution passes. Otherwise it returns the
     * default-resolution result. If that result is null, the copy is returned even though it fails
     * the requirements. Null saved settings produce an empty object, or the default built from the
     * schema.
     */
    fun updateSaveDataForRequirements(
        currentSettings: JSONObject?,
        arCapabilities: JSONArray,
        requirementsData: HashMap<String, Any?>
    ): JSONObject {
        var updatedSettings: JSONObject = currentSettings?.let { JSONObject(it.toString()) } ?: JSONObject()

        // Fall back to the default resolution when the saved one does not meet the requirements
        if (!saveDataMeetsRequirements(arCapabilities, currentSettings, requirementsData)) {
            getDefaultResolution(currentSettings, arCapabilities, requirementsData)?.also {
                updatedSettings = it
            }
        }

        return updatedSettings
    }
}
