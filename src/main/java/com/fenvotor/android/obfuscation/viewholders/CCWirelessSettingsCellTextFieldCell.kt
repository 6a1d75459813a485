/*
 * A text-entry row for the wireless settings list. The constructor styles the edit field once.
 * Each bind then reaches onInitialize through the base class's initialize, which loads the hint,
 * current value and input type from the field and attaches a watcher. The current value is read
 * through field.listener, while edits are reported through the cell's own listener, which
 * initialize set, so the two can be different objects.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.CCColor
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCEditText
import com.fenvotor.android.view.CCTextfieldDialog
import com.fenvotor.android.view.CCView

class CCWirelessSettingsCellTextFieldCell : CCWirelessSettings_Cell {

    /**
     * Resolved on first use by casting the view bound to R.id.textField; a view of any other type
     * throws ClassCastException here.
     */
    val textField:CCEditText by lazy {
        this@CCWirelessSettingsCellTextFieldCell.textFieldDelegate.value as CCEditText
    }
    /**
     * Declared after textField, which works because textField is lazy and is first read in the
     * constructor body, after this initializer has run.
     */
    private val textFieldDelegate = bind<View>(R.id.textField)

    /**
     * The base constructor runs first and styles the title, then this body forces the lazy
     * textField and styles it once for the holder's lifetime.
     */
    constructor(itemView:View)  :super(itemView) {

        // Setup Text
        this@CCWirelessSettingsCellTextFieldCell.textField.setTextColor(CCView.BodyTextColor())
        CCView.resizeText(this@CCWirelessSettingsCellTextFieldCell.textField,18)

        // Resize Height
        CCView.resizeHeight(this@CCWirelessSettingsCellTextFieldCell.textField,34)

        // Initialize skin
        CCView.skin(this@CCWirelessSettingsCellTextFieldCell.textField)
    }

    /* Override Interface */
    override fun onInitialize(field: CCWirelessSettingsField?) {
        if(field != null) {
            // A missing or non-String "Hint" entry in data gives a null hint.
            this@CCWirelessSettingsCellTextFieldCell.textField.setHint(field.data?.get("Hint") as? String)

            this@CCWirelessSettingsCellTextFieldCell.textField.setHintTextColor(
                CCColor.adjustAlpha(
                CCView.BodyTextColor(),
                0.5f
            ))

            // Loaded before the new watcher is attached, so filling the field does not report a
            // change for this field.
            this@CCWirelessSettingsCellTextFieldCell.textField.setText(field.listener?.fieldValueForSetting(field))

            // Only TEXTFIELD_PASSWORD gets the password type; every other type is set back to
            // default, so a reused cell does not keep a password mode.
            when (field.type) {
                CCWirelessSettingsFieldType.TEXTFIELD_PASSWORD -> {
                    this@CCWirelessSettingsCellTextFieldCell.textField.convertToType(
                        CCTextfieldDialog.TextFieldDialogType.TEXTFIELD_DIALOG_TYPE_PASSWORD
                    )
                }
                else -> {
                    this@CCWirelessSettingsCellTextFieldCell.textField.convertToType(
                        CCTextfieldDialog.TextFieldDialogType.TEXTFIELD_DIALOG_TYPE_DEFAULT)
                }
            }

            // Update Listener
            this@CCWirelessSettingsCellTextFieldCell.textField.clearTextChangeListeners()
            // The watcher captures this bind's field, and afterTextChanged sends the full current
            // text on every edit, one call per keystroke.
            this@CCWirelessSettingsCellTextFieldCell.textField.addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                    // field!! cannot fail here because this block runs only inside the field !=
                    // null check, and field is an unchanging parameter.
                    this@CCWirelessSettingsCellTextFieldCell.listener?.onFieldValueChanged(
                        field!!,
                        this@CCWirelessSettingsCellTextFieldCell.textField.text.toString()
                    )
                }

                // Only afterTextChanged does work; both per-character callbacks are left empty.
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {

                }
            })
        }
    }
}
