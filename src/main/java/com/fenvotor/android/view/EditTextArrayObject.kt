/*
 * Holds the hint, text, tag and background color id for one edit text field.
 */
package com.fenvotor.android.view

class EditTextArrayObject(var hintValue: String, var textValue: String, var tag: String, var backgroundColorId: Int)
