package com.fenvotor.android.view.sliders

import android.graphics.Point
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.utilities.CCUtils
import com.fenvotor.android.view.CCView

/**
 * CCSliderView is a base class that handles functionality for slider views
 * Slider views are UI components that slide up/down over the current screen that is being shown
 * For full functionality, these views are usually added to and managed in the SliderManager class
 */
open class CCSliderView(activity: CCFragmentActivity?, val frameHeight: Int, val data: HashMap<String, Any>) : CCView(activity) {

    /**
     * Initializes CCSliderView using CCFragmentActivity parameter, view frame height and data hashmap
     * Layout parameters matching the computed frame are set if the activity's view group is a constraint, frame, or relative layout
     * @param activity - activity this CCSliderView is added into. This is used for positioning and sizing of the view.
     * @param frameHeight - height of the CCSliderView
     * @param data - hashmap of key/values that can be used to update the CCSliderView's view
     */
    init {
        val viewGroup = activity?.viewGroup()
        // The anchor is always DEFAULT, so the frame sits against the bottom of the view group.
        // For example, a parent 1920 tall with frameHeight 600 gives top 1320 and bottom 1920.
        val rect = createFrame(viewGroup, this.frameHeight, SliderAnchorType.DEFAULT)

        // For any other view group type, or none at all, the existing layoutParams are left
        // unchanged.
        when (viewGroup) {
            is ConstraintLayout -> {
                val params = ConstraintLayout.LayoutParams(rect.width(), rect.height())
                params.leftMargin = rect.left
                params.topMargin = rect.top
                layoutParams = params
            }
            is FrameLayout -> {
                val params = FrameLayout.LayoutParams(rect.width(), rect.height())
                params.leftMargin = rect.left
                params.topMargin = rect.top
                layoutParams = params
            }
            is RelativeLayout -> {
                val params = RelativeLayout.LayoutParams(rect.width(), rect.height())
                params.leftMargin = rect.left
                params.topMargin = rect.top
                layoutParams = params
            }
        }

        this.initialize(null)
    }

    /**
     * Creates frame for CCSlideView in relation to a view group given the view's height and the anchor type
     * @param viewGroup - view group the CCSliderView will be added into
     * @param height - height of the CCSliderView
     * @param anchorType - anchor type of where the view be created in relation to the parent view
     */
    private fun createFrame(viewGroup: ViewGroup?, height: Int, anchorType: SliderAnchorType): Rect {
        var x = 0
        var y = 0
        var width = 0
        // This shadows the parameter so the no-view-group case can zero it.
        var height = height

        viewGroup?.also {
            x = it.x.toInt()
            width = it.width

            when(anchorType) {
                // Before the parent has been laid out, its width and height are 0, so a DEFAULT
                // frame gets a negative top, for example -600 for a frameHeight of 600.
                SliderAnchorType.TOP -> y = it.y.toInt()
                else -> y = it.height - height
            }
        } ?: run {
            // Without a view group the frame is empty
            height = 0
        }

        // Rect takes right and bottom rather than width and height, so rect.width() equals the
        // parent width and rect.height() equals height.
        return Rect(x, y, x + width, y + height)
    }

    /**
     * DEFAULT_ANIMATION_DUR represents that default animation duration for slide in and slide out animations
     */
    companion object {
        /**
         * Shared by the slide animations and by SliderManager's backdrop fades.
         */
        val DEFAULT_ANIMATION_DUR: Long = 500
    }

    /**
     * Animation duration is the default animation duration property represented as DEFAULT_ANIMATION_DUR
     */
    fun animationDuration(): Long {
        return DEFAULT_ANIMATION_DUR
    }

    /**
     * slideIn translates the view in to the screen
     * @param completion - completion callback method to be called one the slide in animation is complete
     */
    fun slideIn(completion: CCUtils.AnimationCallback?) {
        // Jumps to the (0, frameHeight) offset with no duration first, so the slide always starts
        // from the same point wherever an earlier animation left the view.
        CCUtils.translatePosition(this@CCSliderView, 0, Point(0, frameHeight), null)
        CCUtils.translatePosition(this@CCSliderView, animationDuration(), Point(0, 0), completion)
    }

    /**
     * slideOut translates the view out of the screen
     * @param completion - completion callback method to be called one the slide out animation is complete
     */
    fun slideOut(completion: CCUtils.AnimationCallback?) {
        // Resets to (0, 0) first, so the slide out always starts from the resting position.
        CCUtils.translatePosition(this, 0, Point(0, 0), null)
        CCUtils.translatePosition(this, animationDuration(), Point(0, frameHeight), completion)
    }

}
