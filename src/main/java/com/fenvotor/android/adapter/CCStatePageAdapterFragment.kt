/*
 * Base fragment for one page of a fragment state pager adapter, which it holds weakly together
 * with its index path. Its lifecycle callbacks forward to that adapter: view creation is reported
 * as a load, destroy as an unload, and pause and resume in between. isChangingConfigurations
 * carries the configuration-change flag recorded at pause into the next view creation, so the
 * adapter can tell a rebuild from a first load.
 */
package com.fenvotor.android.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.fenvotor.android.controller.activity.CCFragment

import java.lang.ref.WeakReference

abstract class CCStatePageAdapterFragment: CCFragment() {

    /**
     * Held weakly so a retained fragment does not keep the adapter alive. Every forward is skipped
     * once the adapter is gone.
     */
    var adapter: WeakReference<CCFragmentStatePageAdapter>? = null
    var indexPath: CCIndexPath = CCIndexPath.indexPathForRow(0, 0)
    var isChangingConfigurations: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, along with its adapter and indexPath, across activity recreation,
        // so the flag set in onPause is still present when the view is rebuilt.
        this.retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val itemView = this.viewForRowAtIndexPath(inflater, container)
        this.adapter?.get()?.viewDidLoad(this, itemView, this.indexPath, isChangingConfigurations)
        return itemView
    }

    override fun onDestroy() {
        super.onDestroy()
        this.adapter?.get()?.viewDidUnload(this, this.indexPath)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Set when the activity pauses for a configuration change, so a view recreated before
        // the next resume is reported as a configuration change.
        isChangingConfigurations = this.activity?.isChangingConfigurations == true
        this.adapter?.get()?.viewDidPause(this, this.indexPath)
    }

    override fun onResume() {
        super.onResume()
        // Cleared once the page is visible again, so a later view creation is reported as a normal
        // load.
        isChangingConfigurations = false
        this.adapter?.get()?.viewDidResume(this, this.indexPath)
    }

    abstract fun viewForRowAtIndexPath(inflater: LayoutInflater, container: ViewGroup?): View?

    open fun viewDidLoad(viewPager: ViewPager?, itemView: View?, indexPath: CCIndexPath, entry: Any?, changingConfigurations: Boolean) { }
    open fun viewDidUnload(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?) { }
    open fun viewDidPause(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?) { }
    open fun viewDidResume(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?) { }
    open fun viewDidAppear(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?, changingConfigurations: Boolean) { }
    open fun viewDidDisappear(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?) { }
    open fun reloadData(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?) { }

    fun pageObject(): Any? {
        // Returns null when the adapter reference has been cleared.
        return this.adapter?.get()?.objectAtIndexPath(this.indexPath)
    }
}
