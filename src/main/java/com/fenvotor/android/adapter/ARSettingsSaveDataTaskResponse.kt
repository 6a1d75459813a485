/*
 * Response type for the settings save task; it adds nothing to DataResponse.
 */
package com.fenvotor.android.adapter

import com.fenvotor.android.data.DataResponse

class ARSettingsSaveDataTaskResponse : DataResponse() {}
