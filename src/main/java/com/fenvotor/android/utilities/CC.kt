package com.fenvotor.android.utilities

import android.view.View
import android.view.ViewGroup

class CC {
    companion object {
        /**
         * Removes a [View] from its parent, if it has one.
         */
        @JvmStatic
        fun View?.removeFromParent(): Boolean {
            // Returns false for a null receiver or a non-ViewGroup parent, so callers know nothing
            // was removed.
            if (this == null) return false
            if (parent !is ViewGroup) return false
            (parent as ViewGroup).removeView(this)
            return true
        }

    }
}
