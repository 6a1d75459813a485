/*
 * Base for one pager page. The adapter calls viewForRowAtIndexPath to build the view, stores it
 * weakly in itemView, and then delivers load, appear, disappear, reload and unload callbacks that
 * subclasses override as needed.
 */
package com.fenvotor.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.IdRes
import androidx.viewpager.widget.ViewPager

import java.lang.ref.WeakReference

open abstract class CCPageAdapterViewHolder {

    /**
     * Held weakly so the holder does not keep a removed page view alive. The adapter sets it right
     * after inflation.
     */
    var itemView: WeakReference<View?>? = null

    abstract fun viewForRowAtIndexPath(inflator: LayoutInflater, container: ViewGroup): View?
    open fun viewDidLoad(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?, changingConfigurations: Boolean) { }
    open fun viewDidUnload(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?, changingConfigurations: Boolean) { }
    open fun viewDidAppear(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?) { }
    open fun viewDidDisappear(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?) { }
    open fun reloadData(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?) { }

    fun <T: View> findViewById(@IdRes resource: Int): T {
        // The cast is unchecked, so the caller must choose a T that matches the view with that id.
        return this.itemView?.get()?.findViewById<View>(resource) as T
    }

    fun <T: View> itemView(): T {
        return this.itemView?.get() as T
    }
}
