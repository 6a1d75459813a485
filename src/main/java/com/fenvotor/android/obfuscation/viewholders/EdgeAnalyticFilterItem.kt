/*
 * Pairs one analytic with the filter listener for its row. The constructor arguments are assigned
 * to nullable vars in init, and enabled starts as true.
 */
package com.fenvotor.android.obfuscation.viewholders

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager
import com.fenvotor.android.obfuscation.sliders.EdgeAnalyticFilter

class EdgeAnalyticFilterItem(analytic: EdgeAnalyticManager.EdgeAnalytic, listener: EdgeAnalyticFilter.EdgeAnalyticFilterListener?) {
    var analytic: EdgeAnalyticManager.EdgeAnalytic? = null
    var listener: EdgeAnalyticFilter.EdgeAnalyticFilterListener? = null

    var enabled = true

    init {
        this.analytic = analytic
        this.listener = listener
    }
}
