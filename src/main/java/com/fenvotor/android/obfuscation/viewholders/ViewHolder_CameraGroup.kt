package com.fenvotor.android.obfuscation.viewholders

import com.fenvotor.android.lib.R
import com.sectionedrecyclerviewadapter.CustomViewType

/**
 * View type for camera group list item cells.
 */
val CVTCameraGroupListItemCell = CustomViewType(
        CameraGroupListItemCell::class.java,
        R.layout.camera_group_list_item_cell)
