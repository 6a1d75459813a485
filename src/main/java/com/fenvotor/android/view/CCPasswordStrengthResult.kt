/*
 * Immutable scoring outcome passed from the task to the meter and its listener.
 */
package com.fenvotor.android.view

import com.fenvotor.android.data.DataResponse

class CCPasswordStrengthResult(val password:String, val userInputs: Array<String>?, val score: Int, val success: Boolean, val message: String): DataResponse() {
}
