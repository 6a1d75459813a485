/*
 * Empty reply type for AutoStartTask; it adds nothing to DataResponse.
 */
package com.fenvotor.android.data.camera

import com.fenvotor.android.data.DataResponse

class AutoStartTaskResult : DataResponse()
