package com.fenvotor.android.view.sliders

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import com.fenvotor.android.controller.activity.CCFragment
import com.fenvotor.android.controller.activity.CCFragmentActivity
import com.fenvotor.android.utilities.CCUtils
import com.fenvotor.android.view.CCView
import java.util.ArrayDeque
import java.util.Hashtable

/**
 * SliderManager is a CCSliderView manager class that handles pushing/popping CCSliderViews
 * Each activity has its own stack of sliders. While a stack exists, a full screen touchable view
 * is shown behind the sliders; tapping it clears the stack.
 */
class SliderManager {

    /**
     * One shared manager, created lazily on first access.
     */
    companion object {
        @JvmStatic
        val instance: SliderManager by lazy { SliderManager() }
    }

    /**
     * Hashtable does not accept null keys, so lookups need a non-null activity. A deque stored
     * here always holds at least one slider.
     */
    val stacks = Hashtable<CCFragmentActivity?, ArrayDeque<CCSliderView>>()
    /**
     * A single field holds the backdrop; it is set when a stack is created and nulled when the
     * backdrop is removed.
     */
    var fullScreenTouchable: CCView? = null
    /**
     * While true, push returns null and pop does nothing. clear ignores it.
     */
    var busy = false

    /**
     * addFullScreenButton adds a full screen touchable button
     * This covers the screen behind the sliders; tapping it clears all sliders of the activity
     */
    private fun addFullScreenButton(activity: CCFragmentActivity?) {
        activity?.viewGroup()?.also { viewGroup ->
            fullScreenTouchable = CCView(activity)
            // Black at alpha 127 of 255, roughly half dimmed. The view alpha below fades over
            // this.
            fullScreenTouchable?.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, 127))

            when(viewGroup) {
                is ConstraintLayout -> {
                    val params = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                    fullScreenTouchable?.layoutParams = params
                }
                is FrameLayout -> {
                    val params = FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    fullScreenTouchable?.layoutParams = params
                }
                is RelativeLayout -> {
                    val params = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                    fullScreenTouchable?.layoutParams = params
                }
            }

            // Tapping the backdrop clears the whole stack with animation.
            fullScreenTouchable?.setOnClickListener {
                clear(activity, true)
            }

            // Starts transparent and fades to 1 over the default duration.
            fullScreenTouchable?.alpha = 0.0f
            viewGroup.addView(fullScreenTouchable)
            CCUtils.animateAlpha(fullScreenTouchable!!, CCSliderView.DEFAULT_ANIMATION_DUR, 1.0f, null)
        }
    }

    /**
     * removeFullScreenButton removes a full screen touchable button
     * This happens when there are no more active CCSliderViews
     */
    private fun removeFullScreenButton(activity: CCFragmentActivity?, animate: Boolean) {
        if (animate) {
            // Does nothing when no backdrop exists. With animate set, the view stays in place
            // until the fade finishes.
            val touchable = fullScreenTouchable ?: return
            CCUtils.animateAlpha(touchable, CCSliderView.DEFAULT_ANIMATION_DUR, 0.0f, object : CCUtils.AnimationCallback {
                override fun onFinish() {
                    activity?.viewGroup()?.removeView(touchable)
                    if (fullScreenTouchable === touchable) {
                        fullScreenTouchable = null
                    }
                }
            })
        } else {
            activity?.viewGroup()?.removeView(fullScreenTouchable)
            fullScreenTouchable = null
        }
    }

    /**
     * clear removes all sliders shown in the fragment's activity
     * @param fragment - fragment whose activity's sliders are removed
     * @param animate - flag to animate the changes
     */
    fun clear(fragment: CCFragment?, animate: Boolean) {
        // The non-null cast throws if the fragment has no activity or it is not a
        // CCFragmentActivity.
        clear(fragment?.activity as CCFragmentActivity, animate)
    }

    /**
     * clear removes all sliders shown in the activity
     * @param activity - activity whose sliders are removed
     * @param animate - flag to animate the changes
     */
    fun clear(activity: CCFragmentActivity?, animate: Boolean) {
        // The backdrop is removed even when the activity has no stack.
        removeFullScreenButton(activity, animate)
        stacks[activity]?.also { slider ->
            if (animate) {
                // Only the top slider animates out; the rest are removed silently once it
                // finishes.
                val view = slider.peek()
                if (view != null) {
                    busy = true
                    view.slideOut(object : CCUtils.AnimationCallback {
                        override fun onFinish() {
                            while (slider.peek() != null) {
                                val removed = slider.pop()
                                activity?.viewGroup()?.removeView(removed)
                            }

                            busy = false
                        }
                    })
                }
            } else {
                while (slider.peek() != null) {
                    val removed = slider.pop()
                    activity?.viewGroup()?.removeView(removed)
                }
            }

            // Removed at once, so contains() is false while the slide out still runs. The callback
            // keeps its own reference to the deque.
            stacks.remove(activity)
        }
    }

    /**
     * contains check whether there are sliders being shown in the passed in fragment
     * @param fragment - fragment to check whether sliders are currently showing
     * @return showing - flag indicating whether there are sliders being shown in the passed in fragment
     */
    fun contains(fragment: CCFragment?): Boolean {
        // Same cast precondition as clear(fragment).
        return stacks.containsKey(fragment?.activity as CCFragmentActivity)
    }

    /**
     * contains check whether there are sliders being shown in the passed in activity
     * @param activity - activity to check whether sliders are currently showing
     * @return showing - flag indicating whether there are sliders being shown in the passed in activity
     */
    fun contains(activity: CCFragmentActivity?): Boolean {
        return stacks.containsKey(activity)
    }

    /**
     * pop removes a view from the top of the screen stack
     * If there's another view underneath it in the stack, that view slides in again.
     * @param fragment - fragment whose activity's top slider is removed
     * @param animate - flag to animate the changes
     */
    fun pop(fragment: CCFragment?, animate: Boolean) {
        pop(fragment?.activity as CCFragmentActivity, animate)
    }

    /**
     * pop removes a view from the top of the activity's stack
     * If there's another view underneath it in the stack, that view slides in again.
     * @param activity - activity whose top slider is removed
     * @param animate - flag to animate the changes
     */
    fun pop(activity: CCFragmentActivity?, animate: Boolean) {
        if (!busy) {
            stacks[activity]?.also { slider ->
                val view = slider.pop()

                // Emptying the stack always fades the backdrop, whatever animate says.
                if (slider.peek() == null) {
                    stacks.remove(activity)
                    removeFullScreenButton(activity, true)
                }

                if (animate) {
                    // Stays set until the slide out, and any following slide in of the slider
                    // beneath, finish.
                    busy = true
                    view?.also {
                        view.slideOut(object : CCUtils.AnimationCallback {
                            override fun onFinish() {
                                activity?.viewGroup()?.removeView(view)

                                slider.peek()?.also { slideView ->
                                    if (slideView.parent == null) {
                                        activity?.viewGroup()?.addView(slideView)
                                    }
                                    slideView.slideIn(object : CCUtils.AnimationCallback {
                                        override fun onFinish() {
                                            busy = false
                                        }
                                    })
                                } ?: run {
                                    busy = false
                                }
                            }
                        })
                    }
                } else {
                    // Without animation, the slider beneath is not slid in again.
                    activity?.viewGroup()?.removeView(view)
                }
            }
        }
    }

    /**
     * push inserts a view on the top of the stack
     * @param fragment - fragment for the view to be pushed into
     * @param frameHeight - height of the view to be pushed
     * @param classType - CCSliderView class to be instantiated
     * @param data - hashmap of key/values passed to the new view
     * @param animate - flag to animate the changes
     * @return CCSliderView - CCSliderView that is created, or null while another change is animating. This could be a subclass of CCSliderView
     */
    fun push(fragment: CCFragment?, frameHeight: Int, classType: Class<out CCSliderView>, data: HashMap<String, Any>, animate: Boolean): Any? {
        // Same cast precondition as clear(fragment).
        return push(fragment?.activity as CCFragmentActivity, frameHeight, classType, data, animate)
    }

    /**
     * push inserts a view on the top of the stack
     * @param activity - activity for the view to be pushed into
     * @param frameHeight - height of the view to be pushed
     * @param classType - CCSliderView class to be instantiated
     * @param data - hashmap of key/values passed to the new view
     * @param animate - flag to animate the changes
     * @return CCSliderView - CCSliderView that is created, or null while another change is animating. This could be a subclass of CCSliderView
     */
    fun push(activity: CCFragmentActivity?, frameHeight: Int, classType: Class<out CCSliderView>, data: HashMap<String, Any>, animate: Boolean): Any? {
        return push(activity, frameHeight, classType, data, animate, null)
    }

    private fun push(activity: CCFragmentActivity?, frameHeight: Int, classType: Class<out CCSliderView>, data: HashMap<String, Any>, animate: Boolean, aSlider: CCSliderView?): Any? {
        var slider: CCSliderView? = null

        if (!busy) {
            // Subclasses need a public (CCFragmentActivity, Int, HashMap) constructor, otherwise
            // getConstructor throws. Integer.TYPE matches Kotlin's primitive Int.
            val constructor = classType.getConstructor(CCFragmentActivity::class.java, Integer.TYPE, HashMap::class.java)
            // On the second pass the slider built on the first pass is reused, not rebuilt.
            slider = aSlider ?: constructor.newInstance(activity, frameHeight, data)

            var sliders = stacks[activity]

            if (sliders == null) {
                sliders = ArrayDeque()
                stacks[activity] = sliders
                // Added before the first slider, so the sliders are drawn above the backdrop.
                addFullScreenButton(activity)
            }

            if (animate) {
                busy = true
                val peekedView = sliders.peek()

                // When a slider is showing, it slides out first. The second pass gets aSlider set,
                // which sends it straight to the push branch.
                if (aSlider == null && peekedView != null) {
                    // Slide the current view out first, then push the new one
                    peekedView.slideOut(object : CCUtils.AnimationCallback {
                        override fun onFinish() {
                            activity?.viewGroup()?.removeView(peekedView)
                            // Cleared before recursing, because a busy call returns null without
                            // pushing.
                            busy = false
                            slider = push(activity, frameHeight, classType, data, animate, slider) as? CCSliderView
                        }
                    })
                } else {
                    sliders.push(slider!!)
                    activity?.viewGroup()?.addView(slider)
                    slider?.slideIn(object : CCUtils.AnimationCallback {
                        override fun onFinish() {
                            busy = false
                        }
                    })
                }
            } else {
                sliders.push(slider!!)
                activity?.viewGroup()?.addView(slider)
            }
        }

        // Returned at once, even when the slider only joins the view group after an earlier slide
        // out. It is null only while busy.
        return slider
    }
}
