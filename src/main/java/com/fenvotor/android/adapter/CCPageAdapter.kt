/*
 * Drives a ViewPager from sectioned data and treats each row of section 0 as one page.
 * instantiateItem asks the subclass for a view holder, inflates its view, stores the holder in
 * viewHolders by position and returns the view itself as the page key; destroyItem undoes those
 * steps. onCreateView must run first, because it attaches the pager and installs the scroll
 * listener that moves currentPage and fires the disappear and appear callbacks. reloadSections
 * swaps the data, resets currentPage to -1 and rebuilds every page, and the first page gets its
 * appear callback when page 0 is built.
 */
package com.fenvotor.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.fenvotor.android.utilities.CCAssert
import com.fenvotor.android.view.CCViewPager

import java.lang.ref.WeakReference

abstract class CCPageAdapter: PagerAdapter(), CCAdapterInterface {

    /**
     * When this is null there is no data, and every count and lookup below reports 0 or null.
     */
    private var sections: CCAdapterSections? = CCAdapterSections()
    abstract fun viewHolderForRowAtIndexPath(viewPager: ViewPager?, indexPath: CCIndexPath): CCPageAdapterViewHolder?
    open fun startingPage(): Int { return 0 }

    /**
     * Index of the page treated as visible. After reloadSections it is -1, which means no page has
     * received viewDidAppear yet.
     */
    var currentPage: Int = 0
    protected var viewPager: WeakReference<CCViewPager>? = null
    /**
     * Live holders keyed by page position, which is also the row in section 0. Only pages the
     * ViewPager currently has instantiated are present.
     */
    protected var viewHolders = HashMap<Int,CCPageAdapterViewHolder>()

    private fun objectAtIndexPath(sections: CCAdapterSections?, indexPath: CCIndexPath?): Any? {
        // Returns null instead of throwing when the section or row is past the end, for example
        // row 5 in a section holding 5 objects.
        if(sections != null && indexPath != null && indexPath.section < sections.size) {
            val section = sections[indexPath.section]
            if(section != null && indexPath.row < section.objectCount()) {
                return section.objectAtIndex(indexPath.row)
            }
        }
        return null
    }

    override fun containsObject(obj: Any?): Boolean {
        val sectionCount = this.getSectionCount()

        if(sectionCount < 0) {
            return false
        }

        for(i in 0 until sectionCount) {
            if(this.sectionAtIndex(i)!!.containsObject(obj)) {
                return true
            }
        }

        return false
    }

    override fun deselectItem(obj: Any?, notify: Boolean) { }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

        // The page key is the view returned by instantiateItem, so it can be removed from the
        // container directly.
        container.removeView(`object` as View)

        val indexPath = CCIndexPath.indexPathForRow(position,0)

        // The holder is told it was unloaded by a normal page teardown (flag false) and is then
        // dropped, so a later instantiateItem builds a fresh one.
        viewHolders[position]?.viewDidUnload(viewPager?.get(), indexPath, objectAtIndexPath(indexPath), false)
        viewHolders.remove(position)
    }

    override fun didDeselectItem(obj: Any?, indexPath: CCIndexPath?) { }

    override fun didSelectFooter() { }

    override fun didSelectItem(obj: Any?, indexPath: CCIndexPath?) { }

    override fun entriesForSection(section: Int): List<Any?>? {

        if(this.getSections() != null && (this.getSections()?.size as Int) > section) {
            return this.getSections()!![section]!!.entries()
        }

        return null
    }

    fun enumerateIndexPathsAndViewsUsingBlock(enumerator: CCPageAdapterEnumerater) {
        for((key, value) in this.viewHolders) {
            enumerator.enumerate(CCIndexPath.indexPathForRow(key, 0), value)
        }
    }

    override fun getCount(): Int {
        return this.getRowCountForSection(0)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so reloadSections always rebuilds page views against the new data.
        return PagerAdapter.POSITION_NONE
    }

    override fun getRowCountForSection(section: Int): Int {

        if(this.getSections() != null && section < this.getSectionCount()) {
            val entries = this.getSections()!![section]!!.entries()
            if(entries != null) {
                return entries.size
            }
        }

        return 0
    }

    override fun getSectionCount(): Int {
        return if(this.getSections() != null) { this.getSections()!!.size } else { 0 }
    }

    override fun getSections(): CCAdapterSections? {
        return this.sections
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val indexPath = CCIndexPath.indexPathForRow(position, 0)

        var forceReload = false
        // If a holder is already stored for this position, it is unloaded with the flag set to
        // true, and the new holder's viewDidLoad receives the same true flag.
        if(viewHolders.containsKey(position)) {
            forceReload = true
            viewHolders[position]?.viewDidUnload(viewPager?.get(), indexPath, objectAtIndexPath(indexPath), forceReload)
        }

        var viewHolder = viewHolderForRowAtIndexPath(viewPager?.get(), indexPath)
        if(viewHolder == null) {
            viewHolder = DefaultViewHolder()
        }

        // Inflation uses the pager's context, so onCreateView must have set viewPager before any
        // page is built.
        val inflator = LayoutInflater.from(viewPager?.get()?.context)
        val itemView = viewHolder!!.viewForRowAtIndexPath(inflator, container)
        viewHolder.itemView = WeakReference(itemView)
        container.addView(itemView)

        viewHolders[position] = viewHolder

        val entry = objectAtIndexPath(indexPath)
        viewHolder.viewDidLoad(viewPager?.get(), indexPath, entry, forceReload)

        // Once reloadSections has set currentPage to -1, building page 0 calls onPageChange(0) so
        // that the first page receives viewDidAppear.
        if(this.currentPage < 0 && position == 0) {
            this.onPageChange(0)
        }

        // This returned view is the key that is later passed to isViewFromObject and destroyItem.
        return viewHolder!!.itemView!!.get()!!
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun objectAtIndexPath(indexPath: CCIndexPath?): Any? {
        return objectAtIndexPath(getSections(), indexPath)
    }

    fun onCreateView(b: CCViewPager?) {

        if(b != null) {
            this.viewPager = WeakReference(b)
            b.adapter = this
            // Existing listeners are cleared first so that attaching the adapter again does not
            // stack duplicate scroll listeners.
            b.clearOnPageChangeListeners()
            this.viewPager?.get()?.addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener(){

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    didScroll(b, position, positionOffset, positionOffsetPixels)
                    // An offset of 0 means the pager has settled exactly on position. For example,
                    // finishing a swipe from page 1 to page 2 reports position 2 with offset 0,
                    // which switches currentPage to 2.
                    if(position != currentPage && positionOffset == 0f) {
                        onPageChange(position)
                    }
                }
            })

            // Default page
            this.setPage(this.currentPage, false)
        }
    }

    open fun didScroll(viewPager: ViewPager?, position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

    fun onPageChange(pageIndex: Int) {

        // Nothing happens if the page is unchanged. Negative indices are skipped on either side,
        // so a move from -1 fires only viewDidAppear.
        if(this.currentPage != pageIndex) {

            if(this.currentPage >= 0) {
                val oldIndexPath = CCIndexPath.indexPathForRow(this.currentPage, 0)
                this.viewHolders[this.currentPage]?.viewDidDisappear(viewPager?.get(), oldIndexPath, objectAtIndexPath(oldIndexPath))
            }

            this.currentPage = pageIndex
            if(this.currentPage >= 0) {
                val newIndexPath = CCIndexPath.indexPathForRow(this.currentPage, 0)
                this.viewHolders[this.currentPage]?.viewDidAppear(viewPager?.get(), newIndexPath, objectAtIndexPath(newIndexPath))
            }
        }
    }

    override fun positionForItem(obj: Any?): CCIndexPath? {
        TODO("not implemented")
    }

    override fun reloadData() {
        // Only instantiated holders are refreshed, each with its current object. Pages that are
        // not instantiated get their data when they are built.
        this.enumerateIndexPathsAndViewsUsingBlock(object: CCPageAdapterEnumerater {

            override fun enumerate(indexPath: CCIndexPath, viewHolder: CCPageAdapterViewHolder) {
                viewHolder.reloadData(viewPager?.get(), indexPath, objectAtIndexPath(indexPath))
            }
        })
    }

    override fun reloadSections(sections: CCAdapterSections?) {
        this.setSections(sections)
        // Resetting to -1 lets onPageChange fire even when the new starting page has the same
        // index as the old one.
        this.currentPage = -1
        this.notifyDataSetChanged()

        // Make sure we have sections
        if(this.getSections() != null) {
            setPage(startingPage(), false)
        }
    }

    override fun sectionAtIndex(section: Int): CCAdapterSection? {
        return this.sectionAtIndex(section, false)
    }

    override fun sectionAtIndex(section: Int, copy: Boolean): CCAdapterSection? {

        var ccSection: CCAdapterSection? = null

        // Returns null for an out-of-range index instead of throwing.
        if (this.getSections() != null && section < this.getSectionCount()) {
            ccSection = this.getSections()!![section]
        }

        if(ccSection != null && copy) {
            // TODO - Copying a section is not implemented
            CCAssert.NEEDS_IMPLEMENTATION()
        }

        return ccSection
    }

    override fun selectItem(obj: Any?, notify: Boolean) { }

    fun setPage(pageIndex: Int, animated: Boolean) {
        // Does nothing if onCreateView has not run or the pager has already been garbage
        // collected.
        this.viewPager?.get()?.setCurrentItem(pageIndex, animated)
    }

    override fun setSections(sections: CCAdapterSections?) {
        this.sections = sections
    }

    override fun updateSections(sections: CCAdapterSections?): MutableMap<String, Any?>? {
        TODO("not implemented")
    }

    fun viewHolderAtIndex(pageIndex: Int): CCPageAdapterViewHolder? {
        // Null for pages that are not currently instantiated.
        return viewHolders[pageIndex]
    }

}
