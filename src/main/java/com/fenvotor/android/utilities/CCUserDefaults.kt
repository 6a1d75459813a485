/*
 * Reads and writes typed values in SharedPreferences. getObjectForKey and setObjectForKey use
 * SHARED_PREFERENCES_FILE unless a file name is given. Both send writes through setValueForPrefs,
 * which picks the editor method from the value's runtime type. The string-list and key-existence
 * helpers instead open a preferences file named after the key itself, so they only see entries
 * written that way, such as by saveArrayList. A read that misses writes its default back, so the
 * first read also creates the entry.
 */
package com.fenvotor.android.utilities

import android.content.Context
import android.content.SharedPreferences

import com.fenvotor.android.CCAndroidLog
import com.fenvotor.android.model.Model
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Utility for key/values used via SharedPreferences.
 */
object CCUserDefaults {

    const val SHARED_PREFERENCES_FILE = "SHARED_PREFERENCES_FILE"

    /**
     * Types other than these leave the editor untouched, yet the commit still runs, and a null
     * value deletes the key. commit writes synchronously, unlike the apply used in saveArrayList.
     */
    private fun setValueForPrefs(key: String, value: Any?, sharedPrefs: SharedPreferences) {
        val editor = sharedPrefs.edit()

        if (value is Boolean) {
            editor.putBoolean(key, value)
        } else if (value is Float) {
            editor.putFloat(key, value)
        } else if (value is Int) {
            editor.putInt(key, value)
        } else if (value is Long) {
            editor.putLong(key, value)
        } else if (value is String) {
            editor.putString(key, value)
        } else if (value is Set<*>) {
            // The set is passed on as a string set, as putStringSet requires.
            editor.putStringSet(key, CCObjectUtil.uncheckedCast(value))
        } else if (value == null) {
            editor.remove(key)
        }

        editor.commit()
    }

    /**
     * When nothing is stored, the empty default string reaches Gson, which returns null for empty
     * input.
     */
    fun getArrayList(key: String?): ArrayList<String>? {
        val sharedPrefs = Model.getInstance().context.getSharedPreferences(key, Context.MODE_PRIVATE)
        val gson = Gson()
        val json: String = sharedPrefs.getString(key, "")!!
        val type = object : TypeToken<ArrayList<String>>() {}.getType()
        return gson.fromJson<ArrayList<String>>(json, type)
    }

    /**
     * The default is typed Any so that setValueForPrefs can store it; T is whatever type the
     * caller asks for.
     */
    fun <T> getObjectForKey(key: String, defaultValue: Any): T {
        return getObjectForKey(SHARED_PREFERENCES_FILE, key, defaultValue)
    }

    fun <T> getObjectForKey(
        filename: String,
        key: String,
        defaultValue: Any?
    ): T {
        val sharedPrefs = Model.getInstance().context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        // getAll returns the value with whatever type it was stored as, so one lookup serves every
        // supported type.
        val obj = sharedPrefs.getAll()[key]
        var result = obj
        if (obj == null) {
            // A null default is returned as null without anything being written.
            if (defaultValue != null) {
                val message = String.format(
                    "COULD NOT FIND SAVE FOR KEY [%s], creating save with default value [%s]",
                    key,
                    defaultValue
                )
                CCAndroidLog.DEBUG_LOG(message)
                // Persisting the default means later reads return this stored value, even if the
                // default passed in changes.
                setValueForPrefs(key, defaultValue, sharedPrefs)
            }

            result = defaultValue
        }
        // The cast is unchecked, so asking for a type other than the stored one fails only where
        // the caller uses the value.
        return CCObjectUtil.uncheckedCast(result)
    }
    /**
     * Stores the list as one JSON string under key, in a preferences file also named key, which
     * getArrayList and isKeyExistInLocal read back. apply writes asynchronously.
     */
    fun saveArrayList(list: ArrayList<String>?, key: String?) {
        val sharedPrefs = Model.getInstance().context.getSharedPreferences(key, Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        val gson = Gson()
        val json: String = gson.toJson(list)
        editor.putString(key, json)
        editor.apply()
    }
    /**
     * The file name and the key are both the camera hash followed by the event type; for example,
     * "abc" and "motion" give "abcmotion".
     */
    fun isContainsKeyInLocal(cameraHash:String,eventType:String): Boolean {
        val newcameraHash=cameraHash+eventType
        val sharedPrefs = Model.getInstance().context.getSharedPreferences(newcameraHash, Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()

        if (sharedPrefs.contains(newcameraHash)) {
            return true
        }
        return false
    }
    /**
     * Returns true only if an entry with this key exists in the file of the same name.
     */
    fun isKeyExistInLocal(key:String): Boolean {
        val sharedPrefs = Model.getInstance().context.getSharedPreferences(key, Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()

        if (sharedPrefs.contains(key)) {
            return true
        }
        return false
    }
    fun setObjectForKey(key: String, value: Any) {
        setObjectForKey(SHARED_PREFERENCES_FILE, key, value)
    }

    /**
     * A null value removes the key from the given file.
     */
    fun setObjectForKey(
        filename: String,
        key: String,
        value: Any?
    ) {
        val sharedPrefs = Model.getInstance().context.getSharedPreferences(filename, Context.MODE_PRIVATE)
        setValueForPrefs(key, value, sharedPrefs)
    }
}
