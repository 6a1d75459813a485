/*
 * Plain holder for one settings row; as a non-data class, lists match it by reference.
 */
package com.fenvotor.android.adapter.settings

import org.json.JSONObject

class CCAdapterSetting(internal var type: CCDataSourceSettingType, var title: String?, var key: Any?, internal var value: Any?, internal var data: JSONObject?, var showValue: Boolean, internal var showCog: Boolean) {

}
