/*
 * A list of feature entries that behaves as a plain ArrayList. Its overridden lookup and removal
 * methods each hand straight to the ArrayList implementation, so element matching follows the
 * entries' equals.
 */
package com.fenvotor.android.model.features

import java.util.ArrayList

class FeatureResponse : ArrayList<FetauresResponseItem>(){
    override fun contains(element: FetauresResponseItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: FetauresResponseItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: FetauresResponseItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: FetauresResponseItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): FetauresResponseItem {
        return super.removeAt(index)
    }
}
