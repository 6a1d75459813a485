package com.fenvotor.android.view

/**
 * Told when a CCPasswordStrength check starts and what it scored.
 */
interface CCPasswordStrengthListener {
    fun onProcessStart()
    fun onProcessResult(result: CCPasswordStrengthResult, performanceResult: Boolean)
}
