/*
 * Springs a view's horizontal and vertical scale together toward one target, with stiffness 1500
 * and damping ratio 0.5, so the scale overshoots before settling. Both animations start
 * immediately with the same initial velocity: 5 dp converted to pixels for the current display.
 */
package com.fenvotor.android.utilities

import android.util.TypedValue
import android.view.View

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import com.fenvotor.android.model.Model

object SpringUtil {

    /**
     * The completion callback is attached only to the X animation. It fires once when that
     * animation ends, whether it finished or was canceled.
     */
    fun doScale(view: View, scaleTo: Float, onComplete: SpringComplete?) {
        val scaleX = createSpringAnimation(view, SpringAnimation.SCALE_X, scaleTo, 1500f, 0.5f)
        val scaleY = createSpringAnimation(view, SpringAnimation.SCALE_Y, scaleTo, 1500f, 0.5f)

        scaleX.setStartVelocity(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            Model.getInstance().context.resources.displayMetrics
        ))
        scaleY.setStartVelocity(TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            Model.getInstance().context.resources.displayMetrics
        ))

        scaleX.start()
        scaleY.start()

        if (onComplete != null) {
            scaleX.addEndListener { animation, canceled, value, velocity -> onComplete.onComplete() }
        }
    }

    /**
     * Builds an unstarted animation whose spring drives the given view property toward
     * finalPosition.
     */
    private fun createSpringAnimation(view: View, property: DynamicAnimation.ViewProperty, finalPosition: Float, stiffness: Float, dampingRatio: Float): SpringAnimation {
        val animation = SpringAnimation(view, property)
        val spring = SpringForce(finalPosition)
        spring.setStiffness(stiffness)
        spring.setDampingRatio(dampingRatio)
        animation.setSpring(spring)
        return animation
    }

    /**
     * Callback for doScale, invoked from the scale-X end listener.
     */
    interface SpringComplete {
        fun onComplete()
    }
}
