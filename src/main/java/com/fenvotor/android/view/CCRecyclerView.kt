package com.fenvotor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CCRecyclerView : RecyclerView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun convertDiptoPix(): Int {
        val scale = CCView.getScreenDensity()
        val width = 200  // set default width
        val amp = width * (CCView.UIMULTIPLIER() * scale)
        // Example: a multiplier of 1 at density 2.0 gives 400.5, rounded to 400 px.
        val pixels = (amp + 0.5f).toInt()       // Add 0.5 to avoid "float to int" loss
        return pixels
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // limit the height to at most 200dp outside of edit mode
        var newHeightSpec = heightSpec
        if (!isInEditMode) {
            // Replaces the parent's height constraint entirely, so an exact height from the parent
            // becomes an upper limit.
            newHeightSpec = View.MeasureSpec.makeMeasureSpec(convertDiptoPix(), View.MeasureSpec.AT_MOST)
        }
        super.onMeasure(widthSpec, newHeightSpec)
    }
}
