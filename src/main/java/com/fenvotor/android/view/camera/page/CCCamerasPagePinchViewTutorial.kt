/*
 * A CCDialog filled from the pinch tutorial layout, whose title and OK button are tinted with the
 * dialog's border color, and whose OK button hides the dialog. show is the way in: it makes the
 * view, runs initialize on it with no configuration, and hands it to CCDialogFragment as an alert
 * on the activity's support fragment manager.
 */
package com.fenvotor.android.view.camera.page

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View

import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.lib.R
import com.fenvotor.android.view.CCButton
import com.fenvotor.android.view.CCDialog
import com.fenvotor.android.view.CCDialogFragment
import com.fenvotor.android.view.CCTextView

/**
 * Help dialog of the cameras page: how to pinch the cameras mosaic and change pages.
 */
class CCCamerasPagePinchViewTutorial : CCDialog {

    /**
     * Each shorter constructor fills in a default (no attributes, style 0) and ends in the
     * three-argument one.
     */
    constructor(context: Context) : this(context, null as AttributeSet?)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun layoutRes(): Int {
        return R.layout.cc_cameras_page_pinch_tutorial
    }

    override fun initialize(newConfiguration: Configuration?) {
        // The base setup runs before the title and button are looked up and styled.
        super.initialize(newConfiguration)
        findViewById<CCTextView>(R.id.title)?.setTextColor(BorderColor())
        val okButton = findViewById<CCButton>(R.id.indicator)
        skin(okButton, BorderColor(), CornerRadius(), 0, 0)
        // Both lookups are null-safe, so a layout without the title or the button still
        // initializes.
        okButton?.setOnClickListener { hide() }
    }

    companion object {
        @JvmStatic
        fun show(activity: CCFragmentActivity) {
            val view = CCCamerasPagePinchViewTutorial(activity)
            // Initialized here, with no configuration, before the fragment shows it.
            view.initialize(null)
            CCDialogFragment.showAlert(activity.supportFragmentManager, view)
        }
    }
}
