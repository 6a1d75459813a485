/*
 * A mutable list of account feature items that behaves exactly like a plain ArrayList, since every
 * override only forwards to the superclass.
 */
package com.fenvotor.android.controller.activity.model.accountFeatures

class AccountFeaturesResponse : ArrayList<AccountFeaturesResponseItem>() {
    override val size: Int
        get() = super.size

    override fun contains(element: AccountFeaturesResponseItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: AccountFeaturesResponseItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: AccountFeaturesResponseItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: AccountFeaturesResponseItem): Boolean {
        return super.remove(element)
    }

    /**
     * removeAt takes an index, while remove above takes an item, so the two overloads never clash.
     */
    override fun removeAt(index: Int): AccountFeaturesResponseItem {
        return super.removeAt(index)
    }
}
