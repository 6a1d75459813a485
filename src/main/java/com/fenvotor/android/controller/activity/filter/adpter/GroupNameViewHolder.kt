/*
 * Binds one camera label to a checkbox row, keeping its checked state in step with
 * UtilsMethod.selectedGroupListFilter.
 */
package com.fenvotor.android.controller.activity.filter.adpter

import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemListener
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.lib.databinding.SingleListItemBinding
import com.fenvotor.android.model.camera.CameraLabel

/**
 * ViewHolder to set data for GroupNameAdapter
 */
class GroupNameViewHolder(val itemBinding: SingleListItemBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {
    fun bind(
        cameraLabel: CameraLabel,
        recyclerItemListener: RecyclerItemListener,
        position: Int
    ) {

        // Read back on each bind so a recycled row shows this label's state rather than its last
        // one; contains and remove both rely on CameraLabel's equality.
        itemBinding.checkBox.isChecked = UtilsMethod.selectedGroupListFilter.contains(cameraLabel)
        itemBinding.checkBox.text = cameraLabel.labelName

        // Runs after the checkbox toggles, so isChecked already holds the state the user chose.
        itemBinding.checkBox.setOnClickListener {
            if ((it as CheckBox).isChecked) {
                UtilsMethod.selectedGroupListFilter.add(cameraLabel)
            } else {
                UtilsMethod.selectedGroupListFilter.remove(cameraLabel)
            }
        }

    }
}
