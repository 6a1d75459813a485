/*
 * Provides debug-only logging, switched on per category. logTypes is filled once, when the object
 * is first used, from config.properties in the app assets through Model's context, so that context
 * must exist by then. Every LOG overload ends in the typed vararg form. That form formats the
 * message, prefixes the category name and writes it at error level.
 */
package com.fenvotor.android.utilities

import android.util.Log
import com.fenvotor.android.model.Model
import java.util.Properties

object CCLog {

    enum class CCLogType {
        CC_LOG_TYPE_NONE {
            override fun filterGroupName(): String {
                return "NONE"
            }
        },
        CC_LOG_TYPE_UPGRADE_CENTER {
            override fun filterGroupName(): String {
                return "UPGRADE_CENTER"
            }
        },
        CC_LOG_TYPE_ADD_CAMERA {
            override fun filterGroupName(): String {
                return "ADD_CAMERA"
            }
        },
        CCLOG_TYPE_GROUP {
            override fun filterGroupName(): String {
                return "GROUP"
            }
        };

        abstract fun filterGroupName(): String
    }

    @JvmField
    val logTypes: Array<CCLogType> = generateArray()

    private fun generateArray(): Array<CCLogType> {
        val list = ArrayList<CCLogType>()
        val properties = Properties()
        Model.getInstance().context.assets.open("config.properties").use { inputStream ->
            properties.load(inputStream)
        }

        // A log type is enabled by a "CCLOG_<group>" entry set to true
        for (value in CCLogType.values()) {
            // Example: "CCLOG_ADD_CAMERA=true" enables CC_LOG_TYPE_ADD_CAMERA; a missing key or
            // any value other than "true" leaves it off.
            val enabled = properties.getProperty("CCLOG_" + value.filterGroupName())?.toBoolean()
            if (enabled == true) list.add(value)
        }

        return list.toTypedArray()
    }

    fun LOG(logType: CCLogType, format: String) {
        LOG(logType, format, null)
    }

    fun LOG(logType: CCLogType, format: String, vararg args: Any?) {
        // Both the debug flag and the category's presence in logTypes are required; otherwise
        // nothing is formatted.
        if (CCUtils.IS_DEBUG() && logTypes.contains(logType)) {
            val group = logType.filterGroupName()
            // Example: format "%d cameras" with 3 under ADD_CAMERA logs "ADD_CAMERA: 3 cameras"
            // with tag "CCLog".
            val f = String.format(format, *args)
            val b = String.format("%s: %s", group, f)
            Log.e(CCLog::class.java.simpleName, b)
        }
    }

    fun LOG(format: String) {
        // Untyped messages use CC_LOG_TYPE_NONE, so they show only when CCLOG_NONE is true.
        LOG(CCLogType.CC_LOG_TYPE_NONE, format, null)
    }

    fun LOG(format: String, vararg args: Any?) {
        LOG(CCLogType.CC_LOG_TYPE_NONE, format, *args)
    }
}
