/*
 * Shows a password-strength meter made of five stacked bars and runs a server-side scoring request
 * for it. scorePassword cancels any pending CCPasswordStrengthTask and answers passwords that are
 * too short locally with MIN_PASSWORD_COUNT_RESULT. Otherwise it signals the listener and starts a
 * new task. The task hands its result back through processResult, which colors the bars, clears
 * task and notifies the listener. The bars are created only when initialize receives a null
 * configuration, and they are sized and reset on the first global layout pass.
 */
package com.fenvotor.android.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model

class CCPasswordStrength : CCView {
    var listener: CCPasswordStrengthListener? = null
    var task: CCPasswordStrengthTask? = null
    var meterViews = ArrayList<View>()
    val color_TooWeak = Color.argb(255, 255, 0, 0)
    val color_Weak = Color.argb(255, 255, 165, 0)
    val color_Average = Color.argb(255, 255, 255, 0)
    val color_Good = Color.argb(255, 255, 255, 0)
    val color_Strong = Color.argb(255, 0, 255, 0)
    var meterColors = HashMap<Int, Int>()
    /**
     * Last result shown by processResult; it starts as the minimum-length result.
     */
    var latestResult = MIN_PASSWORD_COUNT_RESULT

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun initializeViews() {
        meterColors[0] = color_TooWeak
        meterColors[1] = color_Weak
        meterColors[2] = color_Average
        meterColors[3] = color_Good
        meterColors[4] = color_Strong

        var view1 = View(context)
        skin(view1, Color.TRANSPARENT, 0f, getScreenDensity().toInt(), BorderColor())
        addView(view1)
        var view2 = View(context)
        skin(view2, Color.TRANSPARENT, 0f, getScreenDensity().toInt(), BorderColor())
        addView(view2)
        var view3 = View(context)
        skin(view3, Color.TRANSPARENT, 0f, getScreenDensity().toInt(), BorderColor())
        addView(view3)
        var view4 = View(context)
        skin(view4, Color.TRANSPARENT, 0f, getScreenDensity().toInt(), BorderColor())
        addView(view4)
        var view5 = View(context)
        skin(view5, Color.TRANSPARENT, 0f, getScreenDensity().toInt(), BorderColor())
        addView(view5)

        meterViews.add(view1)
        meterViews.add(view2)
        meterViews.add(view3)
        meterViews.add(view4)
        meterViews.add(view5)

        val observer = viewTreeObserver
        observer.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first so that sizing runs once, after the view
                    // has a real width and height.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    layoutSubviews()
                    processResult(MIN_PASSWORD_COUNT_RESULT, false)
                }
            })
    }

    override fun initialize(newConfig: Configuration?) {
        super.initialize(newConfig)
        if (newConfig == null) {
            initializeViews()
        }
    }

    override fun layoutRes(): Int {
        return R.layout.cc_password_strength
    }

    /**
     * Splits the height evenly among the bars and stacks them from the bottom up: index is bumped
     * before use, so with a height of 100 the first bar sits at y 80 and the fifth at y 0.
     */
    fun layoutSubviews() {
        val totalHeight = height.toFloat()
        val viewHeight = totalHeight / meterViews.size

        var index = 0
        for (view in meterViews) {
            index++
            view.x = 0f
            view.y = totalHeight - (viewHeight * index)
            view.layoutParams = ConstraintLayout.LayoutParams(width, viewHeight.toInt())
        }
    }

    fun processResult(result: CCPasswordStrengthResult, processAgain: Boolean) {
        latestResult = result
        var index = 0
        for (view in meterViews) {
            // Lights bars 0 through score in the score's color, so a score of 2 fills three bars
            // with meterColors[2] and leaves two transparent; the lookup expects a score from 0 to
            // 4, the only keys in the map.
            val color = if (index < result.score + 1) meterColors[result.score]!! else Color.TRANSPARENT
            skin(view, color, 0f, getScreenDensity().toInt(), BorderColor())
            index++
        }
        task = null

        // processAgain is false for locally produced results and true for results coming back from
        // the task.
        listener?.onProcessResult(result, processAgain)
    }

    fun scorePassword(password: String, userInputs: Array<String>?) {
        // only allow one process at a time, if one is already running cancel it
        if (task != null) {
            task?.cancel(true)
            task = null
        }

        // don't allow a score request less than the minimum password count
        if (password.length < MIN_PASSWORD_COUNT) {
            // A password shorter than 8 characters sends no request, and the listener gets
            // processAgain false.
            processResult(MIN_PASSWORD_COUNT_RESULT, false)
            return
        }

        listener?.onProcessStart()
        task = CCPasswordStrengthTask(this, password, userInputs)
    }

    companion object {
        val MIN_PASSWORD_COUNT = 8
        val MIN_PASSWORD_COUNT_RESULT = CCPasswordStrengthResult("", arrayOf(), 0, false, Model.getInstance().context.getString(R.string.minPasswordSizeNotMet))
    }
}
