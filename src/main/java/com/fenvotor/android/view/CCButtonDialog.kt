/*
 * Shows a modal dialog with a title, an optional description and a vertical stack of buttons,
 * built from the cc_button_dialog layout. Callers go through the public companion show, which
 * turns config objects into CCDialogButton instances and passes each one's label to the shared
 * callback. The convenience constructor stores the buttons and then runs initialize, which finds
 * the child views, applies skin colours and adds the buttons to the container. Button sizing waits
 * for the first global layout pass, because only then is the container width known.
 */
package com.fenvotor.android.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.lib.R
import java.lang.ref.WeakReference

class CCButtonDialog : CCDialog {
    override fun layoutRes(): Int {
        return R.layout.cc_button_dialog
    }

    /**
     * Read by setupButton on every initialize call; when null, no buttons are added and no layout
     * listener is registered.
     */
    var buttons: Array<CCDialogButton>? = null

    constructor(context: Context) : this(context, null as AttributeSet?)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(
        context: Context,
        aTitle: String,
        description: String,
        buttons: Array<CCDialogButton>?
    ) : super(context) {
        // Must be assigned before initialize(null), because setupButton reads this field.
        this.buttons = buttons
        initialize(null)
        title?.setText(aTitle)
        textView?.setText(description)
        // An empty description hides the text view with GONE, so the view takes no space.
        if (textView?.getText()?.length == 0)
            textView?.visibility = View.GONE
    }

    private var title: CCTextView? = null
    private var textView: CCTextView? = null

    private var buttonContainer: LinearLayout? = null

    // Stretches every button to the container width with a fixed height and vertical spacing.
    private fun layoutButtons() {
        val childCount = buttonContainer?.childCount ?: 0

        // With no children the range 0..-1 is empty. If the container is null, its width falls
        // back to 0.
        for (i in 0..childCount - 1) {
            val child = buttonContainer?.getChildAt(i)

            val width = buttonContainer?.width ?: 0
            val scale = getResources().displayMetrics.density
            // At density 2.0 the spacing is 10 px above and below each button, and the height is
            // 44 × 2 = 88 px.
            val BUTTON_SPACING = (5 * scale).toInt()
            val BUTTON_HEIGHT = (44 * scale).toInt()
            val param = LinearLayout.LayoutParams(width, BUTTON_HEIGHT)
            param.setMargins(0, BUTTON_SPACING, 0, BUTTON_SPACING)

            child?.layoutParams = param
        }
    }

    private fun setupButton(buttons: Array<CCDialogButton>?) {
        // Clears earlier children so that a repeated initialize does not add the same buttons
        // twice.
        buttonContainer?.removeAllViews()

        buttons?.let { buttons ->
            for (button in buttons) {
                // The button can reach its dialog through this reference without keeping the
                // dialog alive.
                button.weakDialog = WeakReference<CCDialog>(this)
                buttonContainer?.addView(button)
            }

            // The container width is only known after layout, so size the buttons then.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so the sizing runs once for each
                    // setupButton call.
                    viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    layoutButtons()
                }
            })
        }
    }

    /**
     * Views are looked up after the superclass initialization. setupButton runs last so the
     * buttons go into the container found here.
     */
    override fun initialize(newConfiguration: Configuration?) {
        super.initialize(newConfiguration)

        title = this.findViewById<CCTextView>(R.id.title)
        val line = this.findViewById<ConstraintLayout>(R.id.line)
        textView = this.findViewById<CCTextView>(R.id.description)
        buttonContainer = this.findViewById<LinearLayout>(R.id.buttonContainer)

        title?.setTextColor(CCView.BodyTextColor())
        textView?.setTextColor(CCView.BodyTextColor())
        line?.setBackgroundColor(CCView.BorderColor())

        CCView.skin(this)

        setupButton(buttons)
    }

    public interface CCButtonDialogComplete {
        /**
         * Receives the label of the button that was pressed.
         */
        fun onComplete(buttonId: String)
    }

    companion object {
        /**
         * Internal step: builds the dialog from ready-made buttons and hands it to
         * CCDialogFragment as an alert.
         */
        private fun show(
            activity: CCFragmentActivity,
            aTitle: String,
            description: String,
            buttons: Array<CCDialogButton>?
        ) {
            val dialog = CCButtonDialog(activity, aTitle, description, buttons)
            val supportFragmentManager = activity.supportFragmentManager
            CCDialogFragment.showAlert(supportFragmentManager, dialog)
        }

        fun show(
            activity: CCFragmentActivity, title: String, description: String,
            buttonConfigs: Array<Any?>?, callback: CCButtonDialogComplete
        ) {
            val tempButtons = ArrayList<CCDialogButton>()
            buttonConfigs?.let { buttonConfigs ->
                for (button in buttonConfigs) {
                    // Entries that are not CCDialogButtonConfig, including nulls, are skipped. A
                    // null array gives a dialog with no buttons.
                    if (button is CCDialog.CCDialogButtonConfig) {
                        tempButtons.add(CCDialogButton.create(activity, button.label, button.description) {
                            // The label serves as the button id, so two buttons with the same
                            // label cannot be told apart.
                            callback.onComplete(button.label)
                        })
                    }
                }
            }
            show(activity, title, description, tempButtons.toTypedArray())
        }
    }

}
