/*
 * Shows a CCDialog as the content of a full-screen dialog, and uses ConstraintSet to lay out an
 * optional blurred backdrop, round back and close buttons and a progress spinner around it.
 * onCreateDialog gets its root from createFullScreenLayout, which calls addBlur, then
 * addCustomView, then the button helpers. Views added later draw on top, so the blur sits under
 * the custom view and the buttons sit above it. showAlert adds the fragment through a transaction,
 * and hide dismisses it. The shared companion list gains the instance in onCreateDialog and loses
 * it in onDestroyView, and the spinner overloads without a layout argument rely on fullScreenView
 * having been set there.
 */
package com.fenvotor.android.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.CCColor
import com.fenvotor.android.utilities.removeFromParent
import com.joanzapata.iconify.widget.IconButton
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

/**
 * Full-screen dialog that hosts a CCDialog, optionally over a blurred backdrop with round close
 * and back buttons. Each live instance is kept in a static stack so grabTop can reach it.
 * The defaults give the no-argument constructor with which the fragment manager recreates the
 * dialog after the process was killed; it has no custom view then, so a tap closes it.
 */
class CCDialogFragment(

    private val customView: CCDialog? = null,
    private var windowAnimationRes: Int = R.style.DialogAnimation,
    var clickable: Boolean = true,
    var blur: Boolean = false,
    var showCloseButton: Boolean = false,
    var showBackButton: Boolean = false,

) : DialogFragment() {

    /**
     * Null until the first onCreateDialog, then kept across dialog recreations. The spinner
     * overloads that take no layout dereference it with !!, so they may only be called after
     * onCreateDialog has run.
     */
    private var fullScreenView: ConstraintLayout? = null
    companion object {
        /**
         * Fraction of BUTTON_SIZE by which each round button is shifted past the custom view's
         * corner. With a 132 px button, each shift is 132 * 0.25 = 33 px.
         */
        const val BUTTON_OFFSET = 0.25f
        /**
         * Computed once, when the companion is first initialised: 44 dp scaled by
         * CCView.UIMULTIPLIER(). With density 3 and a multiplier of 1, 44 * 3 * 1 = 132 px, and
         * toInt truncates any fraction.
         */
        val BUTTON_SIZE = (44 * CCView.getScreenDensity() * CCView.UIMULTIPLIER()).toInt()
        /**
         * Applied on all four sides of the custom view. With density 2.625, 32 * 2.625 = 84 px.
         */
        val CUSTOM_VIEW_MARGIN = (32 * CCView.getScreenDensity()).toInt()
        /**
         * Shared by every instance and kept in onCreateDialog order. A retained fragment whose
         * dialog is rebuilt is removed in onDestroyView and appended again in the next
         * onCreateDialog, which moves it to the end.
         */
        private var myStaticArray: ArrayList<CCDialogFragment> = ArrayList<CCDialogFragment>()

        // Returns the most recently created dialog fragment, or null if none is showing
        fun grabTop(): CCDialogFragment? {
            val top: CCDialogFragment?
            if (myStaticArray.size > 0) {
                top = myStaticArray.last()
            } else {
                top = null
            }
            return top
        }

        /**
         * All four flags are false, so a tap on the backdrop does not close the dialog, and no
         * blur or buttons are added.
         */
        fun showAlert(fragmentManager: FragmentManager, view:CCDialog) {
            showAlert(fragmentManager, view, false, false, false, false)
        }
        fun showAlert(fragmentManager: FragmentManager, view:CCDialog, clickable: Boolean, blur: Boolean, showCloseButton: Boolean, showBackButton: Boolean) {
            // The window animation is always the default style here; only the direct constructor
            // can pass another value.
            val fragment = CCDialogFragment(view, R.style.DialogAnimation, clickable, blur, showCloseButton, showBackButton)
            val transaction = fragmentManager.beginTransaction()
            // The fragment is added with a null tag, so it cannot be found by tag; grabTop is the
            // way to reach it afterwards.
            transaction.add(fragment, null)
            // The commit goes ahead even after the activity has saved its state, so the add is not
            // part of that saved state.
            transaction.commitAllowingStateLoss()
        }
    }

    init {
        // Runs at construction, before any dialog exists, and links the custom view back to this
        // fragment.
        customView?.dialogFragment = this
    }

    /**
     * The listener replaces the dialog's current dismiss listener. When no dialog exists yet, or
     * it is already gone, the listener is dropped and dismiss still runs.
     */
    fun hide(onDismissListener: DialogInterface.OnDismissListener?) {
        if (onDismissListener != null && dialog != null) {
            requireDialog().setOnDismissListener(onDismissListener)
        }
        dismiss()
    }

    /**
     * The backdrop, back button and close button click handlers all call this overload.
     */
    fun hide() {
        hide(null)
    }

    fun hide1(listener: DialogInterface.OnClickListener?) {
        dismiss()
    }

    private fun createFullScreenLayout(): ConstraintLayout {
        var fullScreenView = this.fullScreenView
        // With retainInstance the fragment and its cached layout outlive the old dialog. A layout
        // built for another activity (its blur bound to that activity's root) is built anew for
        // this one; the custom view, built by the caller, moves over from the old layout.
        if (fullScreenView == null || fullScreenView.context !== requireContext()) {
            customView?.removeFromParent()
            fullScreenView = ConstraintLayout(requireContext())
            // An id is needed because every ConstraintSet.connect below names this layout as the
            // parent by its id.
            fullScreenView.id = View.generateViewId()
            fullScreenView.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            fullScreenView.clipChildren = false
            fullScreenView.clipToPadding = false
            // The tap handler belongs to the backdrop layout itself, so a child that handles a tap
            // on its own keeps that tap from reaching it.
            if (clickable) {
                fullScreenView.setOnClickListener {
                    hide()
                }
            }
            if (blur) {
                // Blur is added before the custom view so that it is drawn beneath it.
                addBlur(fullScreenView)
            }
            customView?.let {
                addCustomView(fullScreenView, customView)
                if (showCloseButton) {
                    // The buttons are constrained to the custom view's edges by its id. When the
                    // custom view is not a ConstraintLayout, the helper receives null and adds
                    // nothing.
                    addCloseButton(if (it is ConstraintLayout) it else null, fullScreenView)
                }
                if (showBackButton) {
                    addBackButton(if (it is ConstraintLayout) it else null, fullScreenView)
                }
            }
        } else {
            // The cached layout of this same activity is detached before it becomes content of the
            // new dialog.
            fullScreenView.removeFromParent()
        }

        return fullScreenView
    }

    /**
     * Connecting both top and bottom while the height is wrap_content centres the view vertically
     * between the 32 dp margins, at the default bias.
     */
    private fun addCustomView(constraintLayout: ConstraintLayout, customView: View) {
        // ConstraintSet works only with ids. An id that is already set is kept, so any reference
        // the caller holds to it stays valid.
        if (customView.id == View.NO_ID) {
            customView.id = View.generateViewId()
        }

        customView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        constraintLayout.addView(customView)
        // The clone must come after addView so that the set includes the new child; applyTo then
        // writes the constraints back to the layout.
        val set = ConstraintSet()
        set.clone(constraintLayout)
        set.connect(customView.id,
            ConstraintSet.TOP,
            constraintLayout.id, ConstraintSet.TOP,
            CUSTOM_VIEW_MARGIN)
        set.connect(customView.id,
            ConstraintSet.RIGHT,
            constraintLayout.id,
            ConstraintSet.RIGHT,
            CUSTOM_VIEW_MARGIN)
        set.connect(customView.id,
            ConstraintSet.BOTTOM,
            constraintLayout.id,
            ConstraintSet.BOTTOM,
            CUSTOM_VIEW_MARGIN)
        set.connect(customView.id,
            ConstraintSet.LEFT,
            constraintLayout.id,
            ConstraintSet.LEFT,
            CUSTOM_VIEW_MARGIN)
        set.applyTo(constraintLayout)
    }

    /**
     * Takes its frames from the root view of the hosting activity.
     */
    private fun addBlur(constraintLayout: ConstraintLayout?) {
        if (constraintLayout != null) {
            val blurView = BlurView(requireContext())
            blurView.id = View.generateViewId()
            blurView.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            // For any activity that is not a CCFragmentActivity the cast yields null, and the !!
            // on the next line then throws.
            val activity = activity as? CCFragmentActivity
            val rootView =  activity!!.viewGroup().rootView as ViewGroup
            // Used as the frame clear drawable, so the areas behind the captured views are painted
            // with the activity's window background before blurring.
            val windowBackground: Drawable =requireActivity().window.decorView.background

            // The blur reads from the activity's root view rather than from the dialog window,
            // which is why a layout built for one activity cannot be reused for another.
            blurView
                .setupWith(rootView)
                    .setFrameClearDrawable(windowBackground)
                    .setBlurAlgorithm(RenderScriptBlur(requireContext()))
                    .setBlurRadius(20f)
                    .setOverlayColor(CCColor.adjustAlpha(Color.BLACK, 0.75f))
                    .setHasFixedTransformationMatrix(false)

            // Pinned with zero margins to all four edges, so it covers the whole dialog area
            // behind the later children.
            constraintLayout.addView(blurView)

            val set = ConstraintSet()
            set.clone(constraintLayout)
            set.connect(blurView.id,
                ConstraintSet.TOP,
                constraintLayout.id,
                ConstraintSet.TOP,
                0)
            set.connect(blurView.id,
                ConstraintSet.RIGHT,
                constraintLayout.id,
                ConstraintSet.RIGHT, 0)
            set.connect(blurView.id,
                ConstraintSet.BOTTOM,
                constraintLayout.id,
                ConstraintSet.BOTTOM,
                0)
            set.connect(blurView.id,
                ConstraintSet.LEFT,
                constraintLayout.id,
                ConstraintSet.LEFT,
                0)
            set.applyTo(constraintLayout)
        }
    }

    /**
     * Anchors the button to the custom view's top-left corner, then moves it left and up by a
     * quarter of its size so it straddles the corner. With a 132 px button it moves -33 px on both
     * axes.
     */
    private fun addBackButton(customConstraignLayout: ConstraintLayout?, constraintLayout: ConstraintLayout?) {
        if (customConstraignLayout != null && constraintLayout != null) {
            val button = IconButton(customConstraignLayout.context)
            button.setOnClickListener {
                hide()
            }
            // The text is sized at 80% of the button: 132 * 0.8 = 105.6 px.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (BUTTON_SIZE * 0.8).toFloat())
            // resources is only available while the fragment is attached, which holds during
            // onCreateDialog.
            button.setText(resources.getString(R.string.APP_BACK_BUTTON), TextView.BufferType.NORMAL)
            button.setTextColor(CCView.BorderColor())
            button.id = View.generateViewId()
            button.layoutParams = ConstraintLayout.LayoutParams(
                BUTTON_SIZE,
                BUTTON_SIZE
            )
            button.translationX =
                -BUTTON_SIZE * BUTTON_OFFSET
            button.translationY =
                -BUTTON_SIZE * BUTTON_OFFSET
            constraintLayout.addView(button)
            val set = ConstraintSet()
            set.clone(constraintLayout)
            set.connect(button.id,
                ConstraintSet.TOP,
                customConstraignLayout.id,
                ConstraintSet.TOP,
                0)
            set.connect(button.id,
                ConstraintSet.LEFT,
                customConstraignLayout.id,
                ConstraintSet.LEFT,
                0)
            set.applyTo(constraintLayout)
            // A corner radius of half the button size turns the square button into a circle.
            CCView.skin(button,
                CCView.BGColor(),
                (BUTTON_SIZE * 0.5f),
                CCView.BorderWidth(),
                CCView.BorderColor())
        }
    }

    /**
     * Mirrors addBackButton at the top-right corner: translationX is positive, so with a 132 px
     * button it moves +33 px right and -33 px up.
     */
    private fun addCloseButton(customConstraignLayout: ConstraintLayout?, constraintLayout: ConstraintLayout?) {
        if (customConstraignLayout != null && constraintLayout != null) {
            val button = IconButton(customConstraignLayout.context)
            button.setOnClickListener {
                hide()
            }
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (BUTTON_SIZE * 0.8).toFloat())
            button.setText(resources.getString(R.string.APP_CLOSE_BUTTON), TextView.BufferType.NORMAL)
            button.setTextColor(CCView.BorderColor())
            button.id = View.generateViewId()
            button.layoutParams = ConstraintLayout.LayoutParams(
                BUTTON_SIZE,
                BUTTON_SIZE
            )
            button.translationX =
                BUTTON_SIZE * BUTTON_OFFSET
            button.translationY =
                -BUTTON_SIZE * BUTTON_OFFSET
            constraintLayout.addView(button)
            val set = ConstraintSet()
            set.clone(constraintLayout)
            set.connect(button.id,
                ConstraintSet.TOP,
                customConstraignLayout.id,
                ConstraintSet.TOP,
                0)
            set.connect(button.id,
                ConstraintSet.RIGHT,
                customConstraignLayout.id,
                ConstraintSet.RIGHT,
                0)
            set.applyTo(constraintLayout)
            CCView.skin(button,
                CCView.BGColor(),
                (BUTTON_SIZE * 0.5f),
                CCView.BorderWidth(),
                CCView.BorderColor())
        }
    }

    override fun onDestroyView() {
        if (dialog != null && retainInstance) {
            // With a retained instance, clearing the dismiss message stops the dialog's teardown
            // during a configuration change from delivering a dismiss callback to the fragment, so
            // the fragment survives to build a new dialog.
            requireDialog().setDismissMessage(null)
        }
        super.onDestroyView()
        // Detaching the cached layout lets the next onCreateDialog of the same activity set it as
        // content again, since a view can have only one parent.
        fullScreenView?.removeFromParent()
       // Keeps grabTop from returning a fragment whose view is gone. If the fragment is retained,
       // onCreateDialog adds it back.
       myStaticArray.remove(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both the Dialog and the layout below need the activity as their context.
        if (activity == null) {
            throw IllegalStateException("Activity cannot be null")
        }
        // Makes the fragment survive configuration changes. This is what makes rebuilding
        // fullScreenView for the new activity and clearing the dismiss message necessary.
        retainInstance = true
        val dialog = Dialog(requireActivity())

        // Make sure we do not have a title bar...
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        fullScreenView = createFullScreenLayout()
        fullScreenView?.let {
            dialog.setContentView(it)
        }

        // A transparent window background means only the layout's own drawing shows, whether that
        // is blur or nothing behind the custom view.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Dialog windows wrap their content by default, so this stretches the window to fill the
        // screen.
        dialog.window!!.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
        // A negative value skips the call and keeps the window's default animations.
        if( windowAnimationRes >= 0){
            dialog.window!!.setWindowAnimations(windowAnimationRes)
        }
        // Runs on every dialog creation, including a rebuild after a configuration change.
        myStaticArray.add(this)
        return dialog
    }

    /**
     * The defaults are a fade, no delay, and fullScreenView as the host layout.
     */
    fun hideRefreshSpinner(title: String?, description: String?) {
        hideRefreshSpinner(title, description, true)
    }

    fun hideRefreshSpinner(title: String?, description: String?, animate: Boolean) {
        hideRefreshSpinner(title, description, animate, 0f)
    }

    fun hideRefreshSpinner(title: String?, description: String?, animate: Boolean, delayInSeconds: Float) {
        hideRefreshSpinner(title, description, animate, delayInSeconds, fullScreenView!!)
    }

    fun hideRefreshSpinner(title: String?, description: String?, animate: Boolean, delayInSeconds: Float, constraintLayout: ConstraintLayout) {
        hideRefreshSpinner(title, description, animate, delayInSeconds, constraintLayout, null)
    }

    fun hideRefreshSpinner(title: String?, description: String?, animate: Boolean, delayInSeconds: Float, animationComplete: CCDialogSpinner.AnimationComplete?) {
        hideRefreshSpinner(title, description, animate, delayInSeconds, fullScreenView!!, animationComplete)
    }

    /**
     * The fade type is chosen when animate is true, and no animation otherwise.
     */
    fun hideRefreshSpinner(title: String?, description: String?, animate: Boolean, delayInSeconds: Float, constraintLayout: ConstraintLayout, animationComplete: CCDialogSpinner.AnimationComplete?) {

        val spinner = CCDialogSpinner.hideHUDAddedTo(constraintLayout, if (animate) {
            CCDialogSpinner.CCDialogSpinnerAnimationType.FADE
        } else {
            CCDialogSpinner.CCDialogSpinnerAnimationType.NONE
        }, delayInSeconds, animationComplete)

        val titleLabel = spinner?.labelText
        // A label changes only when both it and the new text are non-null. Passing null keeps the
        // current text, and a missing spinner changes nothing.
        if (titleLabel != null && title != null) {
            titleLabel.text = title
        }

        val detailsLabel = spinner?.detailsLabelText
        if (detailsLabel != null && description != null) {
            detailsLabel.text = description
        }
    }

    /**
     * The default duration of -1 keeps the spinner up until hideRefreshSpinner is called.
     */
    fun showRefreshSpinner(title: String?,
                           description: String?) {
        showRefreshSpinner(title, description, true)
    }

    fun showRefreshSpinner(title: String?,
                           description: String?,
                           animate: Boolean) {
        // -1 makes the duration check at the end of the four-argument overload's chain fail, so no
        // automatic hide is scheduled.
        showRefreshSpinner(title, description, animate, -1f)
    }
    fun showRefreshSpinner(title: String?,
                           description: String?,
                           animate: Boolean,
                           duration: Float) {
        showRefreshSpinner(title, description, animate, duration, fullScreenView!!)
    }
    fun showRefreshSpinner(title: String?,
                           description: String?,
                           animate: Boolean,
                           duration: Float,
                           constraintLayout: ConstraintLayout) {

        //retrieve the spinner - make sure for the containing layout parameters and layout constraintsets are set up correctly...
        val spinner = CCDialogSpinner.showHUDAddedTo(constraintLayout,
            if (animate) {
                CCDialogSpinner.CCDialogSpinnerAnimationType.FADE
            } else {
                CCDialogSpinner.CCDialogSpinnerAnimationType.NONE
            },
            null, true)
        if (spinner != null) {

            // ConstraintSet refers to the spinner by its id, so an id is generated if none is set.
            if (spinner.id == View.NO_ID) {
                spinner.id = View.generateViewId()
            }

            // Full-size layout params plus zero-margin connections to all four edges make the
            // spinner cover the whole host layout.
            spinner.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            constraintLayout.let {
                val set = ConstraintSet()
                set.clone(it)
                set.connect(spinner.id,
                    ConstraintSet.TOP,
                    it.id,
                    ConstraintSet.TOP,
                    0)
                set.connect(spinner.id,
                    ConstraintSet.RIGHT,
                    it.id,
                    ConstraintSet.RIGHT,
                    0)
                set.connect(spinner.id,
                    ConstraintSet.BOTTOM,
                    it.id,
                    ConstraintSet.BOTTOM,
                    0)
                set.connect(spinner.id,
                    ConstraintSet.LEFT,
                    it.id, ConstraintSet.LEFT,
                    0)
                set.applyTo(it)
            }

            // Unlike hideRefreshSpinner, a null title or description is assigned here too, which
            // empties the label.
            spinner.labelText?.let { titleLabel ->
                titleLabel.text = title
            }

            spinner.detailsLabelText?.let { detailsLabel ->
                detailsLabel.text = description
            }
        }

        // Any non-negative duration is passed on as the hide delay with null texts, so the labels
        // stay as set. For example, duration 2f with animate true fades the spinner out after that
        // delay, and 0f hides it with no delay.
        if (duration >= 0) {
            hideRefreshSpinner(null, null, animate, duration, constraintLayout)
        }
    }

}
