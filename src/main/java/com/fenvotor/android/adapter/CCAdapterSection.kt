/*
 * Holds one section's rows as a mutable list of untyped objects. Adapters add, remove and count
 * entries here, and read a row by its index within the section.
 */
package com.fenvotor.android.adapter

import com.fenvotor.android.utilities.CCObjectUtil

open class CCAdapterSection internal constructor() {

    @JvmField
    val entries: ArrayList<Any> = ArrayList<Any>()

    open fun <T> addEntries(entries: List<T>?) {
        if (entries != null) {
            this.entries.addAll(CCObjectUtil.uncheckedCast(entries))
        }
    }

    open fun addEntry(entry: Any) {
        entries.add(entry)
    }

    open fun clearEntries() {
        entries.clear()
    }

    open fun containsObject(`object`: Any?): Boolean {
        for (i in entries) {
            // Compares by reference (===), so an equal but distinct object is not found.
            if (i === `object`) {
                return true
            }
        }
        return false
    }

    open fun entries(): List<Any>? {
        // Returns the live list, not a copy, so changes the caller makes through it show up in the
        // section.
        return entries
    }

    open operator fun get(objectIndex: Int): Any? {
        // An out-of-range index throws IndexOutOfBoundsException; it does not return null.
        return entries[objectIndex]
    }

    open fun objectAtIndex(objectIndex: Int): Any? {
        return entries[objectIndex]
    }

    open fun objectCount(): Int {
        return entries.size
    }

    open fun <T> removeEntries(entries: List<T>?) {
        if (entries != null) {
            // removeAll and remove match by equals, unlike containsObject, which matches by
            // reference.
            this.entries.removeAll(CCObjectUtil.uncheckedCast(entries))
        }
    }

    open fun removeEntry(entry: Any) {
        entries.remove(entry)
    }


}
