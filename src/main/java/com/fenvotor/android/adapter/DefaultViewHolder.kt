/*
 * Supplies a placeholder page whose only content is its row number.
 */
package com.fenvotor.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.fenvotor.android.lib.R

/**
 * Fallback page of CCPageAdapter: the default layout labelled with the page's row.
 */
class DefaultViewHolder: CCPageAdapterViewHolder() {

    override fun viewForRowAtIndexPath(inflator: LayoutInflater, container: ViewGroup): View? {
        // Inflated with attachToRoot false, so the view is returned unattached to the container.
        return inflator.inflate(R.layout.default_page_layout, container, false)
    }

    override fun viewDidLoad(viewPager: ViewPager?, indexPath: CCIndexPath, entry: Any?, changingConfigurations: Boolean) {
        // Each step is null-checked, so a page whose weakly held view is gone is skipped; a page
        // at row 3 shows "3".
        this.itemView?.get()?.findViewById<TextView>(R.id.textView)?.text = indexPath.row.toString()
    }
}
