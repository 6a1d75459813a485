/*
 * Holds NotificationEmailItem entries in an ArrayList. Each override below only forwards to
 * ArrayList, so the lookups and removals behave as they do in ArrayList.
 */
package com.fenvotor.android.controller.activity.settings

class NotificationEmailResponse: java.util.ArrayList<NotificationEmailItem>() {
    /**
     * Matching uses the data-class equality of NotificationEmailItem, so an item counts as equal
     * only when both address and id match.
     */
    override fun contains(element: NotificationEmailItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: NotificationEmailItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: NotificationEmailItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: NotificationEmailItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): NotificationEmailItem {
        return super.removeAt(index)
    }

}
