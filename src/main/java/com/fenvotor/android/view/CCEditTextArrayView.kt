/*
 * Builds a dialog that adds one single-line EditText for each EditTextArrayObject to a
 * LinearLayout inside the root ConstraintLayout, then appends the cancel and OK buttons the caller
 * passes in. The caller owns those buttons and sets their click handlers; this class only skins
 * them, labels them and places them. The usual order is show, then, from a button handler,
 * extractEditTextArrayObjects, which reads the fields back in the order they were added.
 */
package com.fenvotor.android.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.CCColor

class CCEditTextArrayView : CCDialog {

    var editTextArrayObjects: EditTextArrayObjectList? = null
    var cancelButton: Button? = null
    var okButton: Button? = null

    constructor(context: Context)
            : this(context, null)

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * Stores the list and both buttons before initialize, which reads them to build the rows.
     */
    constructor(activity: CCFragmentActivity, editTextArrayObjects: EditTextArrayObjectList, cancelButton: Button, okButton: Button) : super(activity) {
        this.editTextArrayObjects = editTextArrayObjects
        this.cancelButton = cancelButton
        this.okButton = okButton
        this.initialize(null)
    }

    override fun layoutRes(): Int {
        return R.layout.cc_edit_text_array_view
    }

    override fun initialize(newConfiguration: Configuration?) {
        super.initialize(newConfiguration)

        // Rows are built only on the first call, with a null configuration; a configuration-change
        // call would otherwise add a second set of fields and buttons.
        if (newConfiguration == null) {
            // If the root's first child is not a ConstraintLayout, or it has no LinearLayout with
            // that id, nothing is added and the dialog stays empty.
            val constraintLayout = this.getChildAt(0) as? ConstraintLayout
            if (constraintLayout != null) {
                val linearLayout = constraintLayout.findViewById<View>(R.id.linearlayout) as? LinearLayout
                if (linearLayout != null) {
                    if (editTextArrayObjects != null) {
                        for (obj: EditTextArrayObject in editTextArrayObjects!!) {
                            val editText = EditText(context)
                            editText.hint = obj.hintValue
                            // The hint uses the body text colour at 30% alpha, so it reads fainter
                            // than the entered text.
                            editText.setHintTextColor(CCColor.adjustAlpha(CCView.BodyTextColor(), 0.3F))
                            editText.setText(obj.textValue)
                            editText.setTextColor(CCView.BodyTextColor())
                            // extractEditTextArrayObjects casts this tag back with as String, so
                            // each tag needs to be a String.
                            editText.tag = obj.tag
                            editText.background = ColorDrawable(obj.backgroundColorId)
                            editText.setSingleLine(true)
                            editText.invalidate()
                            linearLayout.addView(editText)
                        }
                    }
                    CCView.skin(cancelButton)
                    CCView.skin(okButton)
                    cancelButton?.setTextColor(CCView.BodyTextColor())
                    okButton?.setTextColor(CCView.BodyTextColor())
                    cancelButton?.setText(R.string.label_alert_cancel)
                    okButton?.setText(R.string.label_alert_ok)
                    // The buttons go after every EditText, so they sit at the bottom; extraction
                    // skips them because they are not EditText views.
                    linearLayout.addView(cancelButton)
                    linearLayout.addView(okButton)
                }
            }
        }
    }

    /**
     * Walks the LinearLayout's children in order and keeps only EditText views. For example, two
     * fields holding "a" and "" give a list of two objects with textValue "a" and "", in the same
     * order as the input list.
     */
    fun extractEditTextArrayObjects(): EditTextArrayObjectList {
        val list = EditTextArrayObjectList()
        val constraintLayout = this.getChildAt(0) as? ConstraintLayout
        if (constraintLayout != null) {
            val linearLayout = constraintLayout.findViewById<View>(R.id.linearlayout) as? LinearLayout
            if (linearLayout != null) {
                val n = linearLayout.childCount
                for (i in 0 until n) {
                    val view = linearLayout.getChildAt(i) as? EditText
                    if (view != null) {
                        val hintValue = view.hint.toString()
                        val textValue = view.text.toString()
                        val tag = view.tag as String
                        val obj = EditTextArrayObject(
                            hintValue,
                            textValue,
                            tag,
                            0
                        )
                        list.add(obj)
                    }
                }
            }
        }
        return list
    }

    companion object
    {
        // Returns the view so the caller can later call extractEditTextArrayObjects on it, for
        // example from the OK button's handler.
        fun show(activity: CCFragmentActivity, editTextArrayObjects: EditTextArrayObjectList, cancelButton: Button, okButton: Button) : CCEditTextArrayView
        {
            val view = CCEditTextArrayView(activity, editTextArrayObjects, cancelButton, okButton)
            val fragmentManager = activity.supportFragmentManager
            CCDialogFragment.showAlert(fragmentManager, view)
            return view
        }
    }
}
