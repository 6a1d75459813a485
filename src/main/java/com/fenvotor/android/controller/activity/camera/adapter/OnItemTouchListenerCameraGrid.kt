/*
 * Feeds each touch through a ScaleGestureDetector and then a GestureDetector, whose callbacks set
 * the panning and pinching flags that keep the gestures apart: a pinch blocks taps and long
 * presses, and a pan blocks a pinch from starting. Once a long press starts a pan, both detectors
 * are bypassed and handlePan gets every event until ACTION_UP or ACTION_CANCEL. The RecyclerView
 * is held weakly, so once it is gone no cell is found and taps and long presses report nothing.
 */
package com.fenvotor.android.controller.activity.camera.adapter

import android.content.Context
import android.graphics.Point
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

/**
 * Touch handling of the camera grid: a tap reports the cell under the finger, a long press starts
 * a pan that reports the finger's travel until it lifts, and a two-finger pinch reports how far the
 * fingers spread (in dp, negative when closing) at each step. While disabled no new gesture starts;
 * a pan or pinch already under way still reports to its end.
 */
class OnItemTouchListenerCameraGrid(
    context: Context,
    private val recyclerView: WeakReference<RecyclerView>,
    private val listener: OnItemClickListener
) : RecyclerView.OnItemTouchListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onHandleLongPressPanBegin(beginPt: Point, view: View?, position: Int)
        fun onHandleLongPressPanChanged(translate: Point)
        fun onHandleLongPressPanEnded()
        fun onPinchBegin()
        fun onPinchChange(pinch: Float)
        fun onPinchEnd()
    }

    /**
     * Read only where a tap, long press or pinch would begin.
     */
    var isEnabled = true
        private set

    private var panning = false
    private var pinching = false
    /**
     * Screen (raw) coordinates where the pan began; the pan's travel is measured from these, not
     * from the view's own coordinates.
     */
    private var panStartX = 0f
    private var panStartY = 0f
    /**
     * Pixels per dp, used to turn the pinch's span change into dp.
     */
    private val density = context.resources.displayMetrics.density

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (isEnabled && !pinching) {
                val child = childUnder(e)
                if (child != null) {
                    // NO_POSITION when the list is gone or the child has no adapter position; then
                    // nothing is reported and false lets the event go on.
                    val position = recyclerView.get()?.getChildAdapterPosition(child) ?: RecyclerView.NO_POSITION
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemClick(child, position)
                        return true
                    }
                }
            }
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            if (!isEnabled || pinching) {
                return
            }
            val child = childUnder(e) ?: return
            val position = recyclerView.get()?.getChildAdapterPosition(child) ?: RecyclerView.NO_POSITION
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            panning = true
            panStartX = e.rawX
            panStartY = e.rawY
            // The begin point is in the grid's coordinates, while later changes are offsets from
            // the raw start: a press at raw (300, 500) moved to (340, 470) reports (40, -30).
            listener.onHandleLongPressPanBegin(Point(e.x.toInt(), e.y.toInt()), child, position)
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            if (!isEnabled || panning) {
                return false
            }
            pinching = true
            listener.onPinchBegin()
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Span change since the previous step, in dp: at density 2, spans of 400 px then 380
            // px report -10.
            listener.onPinchChange((detector.currentSpan - detector.previousSpan) / density)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            pinching = false
            listener.onPinchEnd()
        }
    })

    fun setEnable(enable: Boolean) {
        isEnabled = enable
    }

    private fun childUnder(e: MotionEvent): View? = recyclerView.get()?.findChildViewUnder(e.x, e.y)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // During a pan every event is intercepted and goes only to handlePan, so neither detector
        // nor the list's own scrolling sees it.
        if (panning) {
            handlePan(e)
            return true
        }
        scaleDetector.onTouchEvent(e)
        gestureDetector.onTouchEvent(e)
        // Intercepting once a pinch or pan has begun sends the rest of the gesture to onTouchEvent
        // below instead of the list.
        return pinching || panning
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (panning) {
            handlePan(e)
            return
        }
        // Scale detector first, so a pinching flag set by this event is already seen by the tap
        // and long-press checks.
        scaleDetector.onTouchEvent(e)
        gestureDetector.onTouchEvent(e)
    }

    private fun handlePan(e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE ->
                listener.onHandleLongPressPanChanged(Point((e.rawX - panStartX).toInt(), (e.rawY - panStartY).toInt()))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                panning = false
                listener.onHandleLongPressPanEnded()
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
