package com.fenvotor.android.adapter

/**
 * Visited once for each page view holder that a CCPageAdapter holds.
 */
interface CCPageAdapterEnumerater {
    fun enumerate(indexPath: CCIndexPath, viewHolder: CCPageAdapterViewHolder)
}
