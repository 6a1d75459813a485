/*
 * Backs a ViewPager with fragments, one page per entry of section 0, so page N shows row N. reload
 * stores the sections, notifies the pager and then binds the adapter to it. Binding installs a
 * scroll listener whose settled position drives onPageChange, which sends viewDidDisappear to the
 * old page and viewDidAppear to the new one. The pager is held weakly, and currentPage tracks the
 * shown page, with -1 meaning none yet. Fragment lookups are limited to currentPage and its two
 * neighbours, and subclasses supply each page's fragment through fragmentForRowAtIndexPath.
 */
package com.fenvotor.android.adapter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenvotor.android.utilities.CCAssert
import com.fenvotor.android.view.CCViewPager
import java.lang.ref.WeakReference

abstract class CCFragmentStatePageAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager), CCAdapterInterface {
    /**
     * Replaced as a whole by setSections and reloadSections. Only section 0 decides the page
     * count.
     */
    @JvmField
    var sections: CCAdapterSections? = CCAdapterSections()
    /**
     * Weak, so the adapter never keeps the pager alive. Every use checks get() for null and does
     * nothing if the pager is gone.
     */
    @JvmField
    var viewPager: WeakReference<CCViewPager?>? = null
    /**
     * Index of the page last reported as shown. It is -1 after doCreateView finds an empty pager,
     * and stays -1 until a scroll settles.
     */
    @JvmField
    var currentPage = 0

    /**
     * Bounds-checks both the section and the row and returns null instead of throwing. For
     * example, row 5 of a section holding 3 entries gives null.
     */
    private fun objectAtIndexPath(sections: CCAdapterSections?, indexPath: CCIndexPath?): Any? {
        if (sections != null && indexPath != null) {
            if (indexPath.section < sections.size) {
                val section = sections[indexPath.section]
                if (section != null) {
                    if (indexPath.row < section.objectCount()) {
                        return section.objectAtIndex(indexPath.row)
                    }
                }
            }
        }
        return null
    }

    override fun containsObject(`object`: Any?): Boolean {
        var containsObject = false
        val section_count: Int = sectionCount
        for (section_index in 0 until section_count) {
            val section: CCAdapterSection = sectionAtIndex(section_index)!!
            // Stops at the first section that holds the object by reference.
            if (section.containsObject(`object`)) {
                containsObject = true
                break
            }
        }
        return containsObject
    }

    /**
     * Reads row currentPage of section 0. A currentPage of -1, or one beyond the entries, yields
     * null.
     */
    fun currentPage(): Any? = if (currentPage < 0) {
        null
    } else objectAtIndexPath(CCIndexPath.indexPathForRow(currentPage, 0))

    fun currentPageIndex(): Int {
        return currentPage
    }

    override fun deselectItem(`object`: Any?, animated: Boolean) {

    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }

    override fun didDeselectItem(`object`: Any?, indexPath: CCIndexPath?) {

    }

    open fun didScroll(
        viewPager: ViewPager?,
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun didSelectFooter() {
    }

    override fun didSelectItem(object_: Any?, indexPath: CCIndexPath?) {
    }

    override fun entriesForSection(section: Int): List<Any>? {
        val sections = getSections()
        return if (sections != null && section < sections.size) {
            sections[section].entries()
        } else null
    }

    /**
     * Visits currentPage-1 through currentPage+1, clamped to [0, count). For example, currentPage
     * 0 with 5 pages visits pages 0 and 1. Null fragments are skipped.
     */
    fun enumerateIndexPathsAndViewsUsingBlock(enumerator: CCFragmentStatePageAdapterEnumerater) {
        val viewPager = viewPager
        val view_pager = viewPager?.get()
        if (view_pager != null) {
            val fragment_count = count
            for (fragment_index in maxOf(0, currentPage - 1) until minOf(fragment_count, currentPage + 2)) {
                val fragment = fragmentAtIndex(fragment_index)
                if (fragment != null) {
                    enumerator.enumerate(
                        CCIndexPath.indexPathForRow(fragment_index, 0),
                        fragment
                    )
                }
            }
        }
    }

    /**
     * Returns null outside the window around currentPage or when the pager is gone. Inside the
     * window, the base adapter returns the fragment it already holds for that position, or creates
     * one.
     */
    fun fragmentAtIndex(pageIndex: Int): CCStatePageAdapterFragment? {
        var page: CCStatePageAdapterFragment? = null
        val viewPager = viewPager
        val view_pager = viewPager?.get()
        if (view_pager != null) {
            // Only the current page and its neighbours are looked up
            if (pageIndex >= currentPage - 1 && pageIndex <= currentPage + 1) {
                // Goes through the override below, so the page's adapter reference and index path
                // are refreshed as well.
                val data = instantiateItem(view_pager, pageIndex)
                if (data is CCStatePageAdapterFragment) {
                    page = data
                }
            }
        }
        return page
    }

    abstract fun fragmentForRowAtIndexPath(
        viewPager: ViewPager?,
        indexPath: CCIndexPath
    ): CCStatePageAdapterFragment?

    override fun getCount(): Int {
        // Pages come from section 0 only; entries in other sections never get a page.
        return getRowCountForSection(0)
    }

    /**
     * The base adapter calls this when it has no fragment for a position. A null from the subclass
     * is replaced by a DefaultStatePageAdapterFragment, so the pager always receives a fragment.
     */
    override fun getItem(position: Int): Fragment {
        val indexPath = CCIndexPath.indexPathForRow(position, 0)
        val viewPager = viewPager
        val viewPagerObject = viewPager?.get()
        var data: Fragment? =
            fragmentForRowAtIndexPath(viewPagerObject, indexPath)
        if (data == null) {
            data = DefaultStatePageAdapterFragment()
        }
        return data
    }

    override fun getRowCountForSection(section: Int): Int {
        // Returns 0 when there is no sections list or the section index is out of range.
        return if (getSections() != null && section < sectionCount) {
            val entries: List<Any>? = getSections()!![section].entries()
            if (entries != null) entries.size else 0
        } else 0
    }

    override fun getSectionCount(): Int {
        return if (getSections() != null) getSections()!!.size else 0
    }

    override fun getSections(): CCAdapterSections? {
        return sections
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val indexPath = CCIndexPath.indexPathForRow(position, 0)
        val data = super.instantiateItem(container, position)
        // A fragment that is not a CCStatePageAdapterFragment throws ClassCastException here.
        val page: CCStatePageAdapterFragment = data as CCStatePageAdapterFragment
        // Rewritten on every call, so a fragment reused at a new position learns its current row.
        page.adapter = WeakReference(this)
        page.indexPath = indexPath
        return page
    }

    override fun objectAtIndexPath(indexPath: CCIndexPath?): Any? {
        return objectAtIndexPath(getSections(), indexPath)
    }

    /**
     * Does nothing when the index is unchanged. The old page is told it disappeared while
     * currentPage still points at it, because fragmentAtIndex only reaches currentPage±1. For
     * example, on a jump from 0 to 4, page 4 is looked up only after currentPage becomes 4.
     */
    fun onPageChange(pageIndex: Int) {
        if (currentPage != pageIndex) {
            var has_previous_view = false
            if (currentPage >= 0) {
                has_previous_view = true
                val indexPath = CCIndexPath.indexPathForRow(currentPage, 0)
                val viewPager = viewPager
                val view_pager = viewPager?.get()
                if (view_pager != null) {
                    val current_page =
                        fragmentAtIndex(currentPage)
                    current_page?.viewDidDisappear(view_pager, indexPath, objectAtIndexPath(indexPath))
                }
            }
            currentPage = pageIndex
            if (pageIndex >= 0) {
                val indexPath = CCIndexPath.indexPathForRow(pageIndex, 0)
                val viewPagerObject = viewPager
                val viewPager = viewPagerObject?.get()
                if (viewPager != null) {
                    val current_page: CCStatePageAdapterFragment? =
                        fragmentAtIndex(currentPage)
                    current_page?.viewDidAppear(
                        viewPager,
                        indexPath,
                        objectAtIndexPath(indexPath),
                        !has_previous_view
                    )
                }
            }
        }
    }

    override fun positionForItem(`object`: Any?): CCIndexPath? {
        TODO("not implemented")
    }

    /**
     * Sections are stored and the change is notified before the pager is bound, so the pager sees
     * the new count when it is bound.
     */
    fun reload(sections: CCAdapterSections?, viewPager: CCViewPager?) {
        reloadSections(sections)
        onCreateView(viewPager)
    }

    override fun reloadData() {
        // Refreshes only the pages in the three-page window; other pages are not touched.
        enumerateIndexPathsAndViewsUsingBlock(object : CCFragmentStatePageAdapterEnumerater {
            override fun enumerate(indexPath: CCIndexPath, fragment: CCStatePageAdapterFragment?) {
                if (fragment != null) {
                    val page = fragment
                    val viewPager = viewPager
                    page.reloadData(viewPager?.get(), indexPath, objectAtIndexPath(indexPath))
                }
            }
        })
    }

    override fun reloadSections(sections: CCAdapterSections?) {
        setSections(sections)
        // Makes the pager re-query the count and the item positions.
        notifyDataSetChanged()
    }

    override fun sectionAtIndex(index: Int): CCAdapterSection? {
        return sectionAtIndex(index, false)
    }

    override fun sectionAtIndex(index: Int, copy: Boolean): CCAdapterSection? {
        var section: CCAdapterSection? = null
        // Returns null when there is no sections list or the index is at or beyond sectionCount.
        if (getSections() != null && index < sectionCount) {
            section = getSections()?.get(index)
        }
        if (section != null && copy) {
            CCAssert.NEEDS_IMPLEMENTATION();
        }
        return section
    }

    override fun selectItem(`object`: Any?, animated: Boolean) {
    }

    /**
     * Only moves the pager. currentPage changes later, through the scroll listener.
     */
    fun setPage(pageIndex: Int, animated: Boolean) {
        val viewPager = viewPager
        if (viewPager != null) {
            val pager = viewPager.get()
            pager?.setCurrentItem(pageIndex, animated)
        }
    }

    override fun setSections(sections: CCAdapterSections?) {
        // Only stores the list; reloadSections also notifies the pager.
        this.sections = sections
    }

    /**
     * Open so a subclass can choose the first page doCreateView shows. By default it keeps
     * currentPage, which is -1 on an empty pager.
     */
    open fun startingPage(): Int {
        return currentPage
    }

    override fun updateSections(sections: CCAdapterSections?): MutableMap<String, Any>? {
        TODO("not implemented")
    }

    /**
     * This and the three hooks below look up the row's entry and pass it to the fragment, together
     * with the pager, which is null if it has been collected.
     */
    fun viewDidLoad(
        fragment: CCStatePageAdapterFragment,
        view: View?,
        indexPath: CCIndexPath,
        isConfigurationChanging: Boolean
    ) {
        val viewPager = viewPager
        fragment.viewDidLoad(
            viewPager?.get(),
            view,
            indexPath,
            objectAtIndexPath(indexPath),
            isConfigurationChanging
        )
    }

    fun viewDidPause(
        fragment: CCStatePageAdapterFragment,
        indexPath: CCIndexPath
    ) {
        val viewPager = viewPager
        fragment.viewDidPause(viewPager?.get(), indexPath, objectAtIndexPath(indexPath))
    }

    fun viewDidResume(
        fragment: CCStatePageAdapterFragment,
        indexPath: CCIndexPath
    ) {
        val viewPager = viewPager
        fragment.viewDidResume(viewPager?.get(), indexPath, objectAtIndexPath(indexPath))
    }

    fun viewDidUnload(
        fragment: CCStatePageAdapterFragment,
        indexPath: CCIndexPath
    ) {
        val viewPager = viewPager
        fragment.viewDidUnload(viewPager?.get(), indexPath, objectAtIndexPath(indexPath))
    }

    private fun doCreateView(viewPager1: CCViewPager?) {
        if (viewPager1 != null) {
            // An empty pager resets currentPage to -1, so the first settled scroll is reported as
            // a first appearance.
            if (viewPager1.childCount == 0) {
                currentPage = -1
            }
            viewPager = WeakReference<CCViewPager?>(viewPager1)
            viewPager1.adapter = this
            // Removes every page-change listener on the pager, so repeated reloads do not stack
            // listeners.
            viewPager1.clearOnPageChangeListeners()
            // When the pager already had pages, currentPage follows its current item after the
            // adapter is set.
            if (currentPage >= 0) {
                currentPage = viewPager1.currentItem
            }
            val viewPager = viewPager
            if (viewPager != null) {
                val view_pager = viewPager.get()
                if (view_pager != null) {
                    view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                        override fun onPageScrollStateChanged(state: Int) {}
                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                            didScroll(viewPager1, position, positionOffset, positionOffsetPixels)
                            // A scroll counts as settled only at offset exactly 0 on a different
                            // page. For example, a swipe from page 1 to page 2 calls
                            // onPageChange(2) once the offset returns to 0.
                            if (position != currentPage && positionOffset == 0.0f) {
                                onPageChange(position)
                            }
                        }

                        // Selection is ignored; page changes come only from onPageScrolled.
                        override fun onPageSelected(position: Int) {}
                    })
                }
            }
            // Jumps to startingPage without animation.
            setPage(startingPage(), false)
        }
    }

    private fun onCreateView(viewPager: CCViewPager?) {
        // A null pager leaves the adapter unbound and the state unchanged.
        if (viewPager != null) {
            doCreateView(viewPager)
        }
    }
}
