/*
 * A list of search event items; every override below forwards to ArrayList, so behavior matches a
 * plain ArrayList.
 */
package com.fenvotor.android.controller.activity.eventexplorer.model

class SearchEventList : ArrayList<SearchEventListItem>(){
    override val size: Int
    get() = super.size

    override fun contains(element: SearchEventListItem): Boolean {
        return super.contains(element)
    }

    /**
     * Removes the first item equal to the given one, compared by data class field equality.
     */
    override fun remove(element: SearchEventListItem): Boolean {
        return super.remove(element)
    }

    override fun indexOf(element: SearchEventListItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: SearchEventListItem): Int {
        return super.lastIndexOf(element)
    }
}
