/*
 * Wraps one camera label as a list entry; equality is by identity, so two items wrapping the same
 * label stay distinct.
 */
package com.fenvotor.android.adapter.camera_group

import com.fenvotor.android.model.camera.CameraLabel

data class CameraGroupListItem(val data: CameraLabel)
{
    override fun equals(other: Any?): Boolean {
        return this === other
    }

    override fun hashCode(): Int {
        return data.hashCode()
    }

    override fun toString(): String {
        return "CameraGroupListItem(data=$data)"
    }
}
