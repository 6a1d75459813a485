/*
 * A list of edit-text entries, with helpers to recolor them all and to find one by tag.
 */
package com.fenvotor.android.view

class EditTextArrayObjectList : ArrayList<EditTextArrayObject>() {
    fun setColor(backgroundColorId: Int) {
        forEach { it.backgroundColorId = backgroundColorId }
    }

    fun getObjectWithTag(tag: String): EditTextArrayObject? {
        // Tag matching ignores case and returns the first match, or null when there is none.
        return find { it.tag.equals(tag, true) }
    }
}
