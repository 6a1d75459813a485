/*
 * A list type of GroupResponseItem entries, so a whole collection of groups can be passed around
 * as one named type.
 */
package com.fenvotor.android.controller.activity.model.userGroup

/**
 * Each override below only calls the ArrayList version, so size, search and removal work exactly
 * as in a plain ArrayList.
 */
class GroupResponse : ArrayList<GroupResponseItem>() {
    override val size: Int
        get() = super.size

    override fun contains(element: GroupResponseItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: GroupResponseItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: GroupResponseItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: GroupResponseItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): GroupResponseItem {
        return super.removeAt(index)
    }
}
