@file:JvmName("CCKt")

package com.fenvotor.android.utilities

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.view.mosaic.CCMosaic

// MARK: - Delegated LazyKotlin Bindings

/** Binds a view lazily for Activity. */
fun <T : View?> Activity.bind(@IdRes viewId: Int) : Lazy<T> {
    // The lookup runs on first access, so the property can be declared before the layout is set.
    // It yields null if the id is absent.
    return lazy { findViewById<View>(viewId) as T }
}

/** Binds a view lazily for View. */
fun <T : View?> View.bind(@IdRes viewId: Int) : Lazy<T> {
    return lazy { findViewById<View>(viewId) as T }
}

/** Binds a view lazily for RecyclerView.ViewHolder. */
fun <T : View> RecyclerView.ViewHolder.bind(@IdRes viewId: Int) : Lazy<T> {
    // Unlike the other bindings this yields a non-null T, so the cast throws if the id is not in
    // itemView.
    return lazy { itemView.findViewById<View>(viewId) as T }
}

// MARK: - Rect Builder Functions

/** Calculates the center Point of a rect. */
fun Rect.center() : Point {
    val point = Point(0, 0)
    point.x = this.centerX()
    point.y = this.centerY()

    return point
}

/** Calculates the center Point of a view. */
fun View.center() : Point {
    return this.rect().center()
}

/** Calculates the center Point of a view. */
fun CCMosaic.ViewHolder.center() : Point {
    return this.itemView.center()
}

/** The plus operator. */
operator fun Point.plus(anotherPoint: Point) : Point {
    return Point(this.x + anotherPoint.x, this.y + anotherPoint.y)
}

/** The rect builder. */
fun View.rect() : Rect {
    // x and y include translation and are relative to the parent.
    val rleft = this.x.toInt()
    val rtop = this.y.toInt()
    var rwidth = this.width
    var rheight = this.height

    // Before layout the width is 0, so the layout params are used. MATCH_PARENT and WRAP_CONTENT
    // are negative and clamp to 0.
    if (rwidth == 0) {
        rwidth = this.layoutParams.width
        if (rwidth < 0) rwidth = 0
    }

    if (rheight == 0) {
        rheight = this.layoutParams.height
        if (rheight < 0) rheight = 0
    }

    return Rect(rleft, rtop, rwidth + rleft, rheight + rtop)
}

/** The rect builder. */
fun CCMosaic.ViewHolder.rect() : Rect {
    return this.itemView.rect()
}

// MARK: - View Functions

/**
 * Removes the View from the parent.
 */
fun View.removeFromParent() : Boolean {
    if (this.parent !is ViewGroup) return false
    (this.parent as ViewGroup).removeView(this)
    return true
}

/** Sets the center of a view. */
fun View.setCenter(point: Point) {
    // Uses the measured size, e.g. width 100 and center x 300 give x = 250.
    this.x = point.x - (this.width * 0.5f)
    this.y = point.y - (this.height * 0.5f)
}
