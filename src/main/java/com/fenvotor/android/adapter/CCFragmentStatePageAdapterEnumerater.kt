package com.fenvotor.android.adapter

/**
 * Visited once for each page fragment that a CCFragmentStatePageAdapter finds in its pager.
 */
interface CCFragmentStatePageAdapterEnumerater {
    fun enumerate(indexPath: CCIndexPath, fragment: CCStatePageAdapterFragment?)
}
