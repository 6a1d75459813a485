/*
 * Supplies a default page for a state page adapter: each page inflates one layout and shows its
 * row number in a text view, while the appear, disappear, unload and reload callbacks do nothing.
 */
package com.fenvotor.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.fenvotor.android.lib.R

class DefaultStatePageAdapterFragment: CCStatePageAdapterFragment() {
    override fun viewForRowAtIndexPath(
        inflater: LayoutInflater,
        parentContainer: ViewGroup?
    ): View? {
        // Passing false keeps the inflated view unattached; the container only supplies layout
        // parameters, and the caller returns the view to whoever adds it.
        val view: View? = inflater.inflate(
            R.layout.default_page_layout,
            parentContainer,
            false
        )
        return view
    }

    override fun viewDidLoad(
        pageAdapter: ViewPager?,
        view: View?,
        indexPath: CCIndexPath,
        optionalDataObject: Any?,
        configurationChanged: Boolean
    ) {
        // The view or the label may be null; the safe calls then skip the update instead of
        // throwing.
        val label: TextView? = view?.findViewById<TextView>(R.id.textView)
        // show the row number as text, not as a string resource id
        label?.setText(indexPath.row.toString())
    }

    /**
     * The text is set once at load, so nothing needs refreshing when the page appears.
     */
    override fun viewDidAppear(
        pageAdapter: ViewPager?,
        indexPath: CCIndexPath,
        optionalDataObject: Any?,
        initialCreation: Boolean
    ) {
    }

    override fun viewDidDisappear(
        pageAdapter: ViewPager?,
        indexPath: CCIndexPath,
        optionalDataObject: Any?
    ) {
    }

    override fun viewDidUnload(
        pageAdapter: ViewPager?,
        indexPath: CCIndexPath,
        optionalDataObject: Any?
    ) {
    }

    override fun reloadData(
        pageAdapter: ViewPager?,
        indexPath: CCIndexPath,
        optionalDataObject: Any?
    ) {
    }

}
