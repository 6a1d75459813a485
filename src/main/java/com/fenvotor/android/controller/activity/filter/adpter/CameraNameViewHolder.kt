/*
 * Fills one SingleListItemBinding row as a camera checkbox, a hardware-event checkbox, or a
 * clickable cloud AI event name. Checkbox modes write taps into shared UtilsMethod selections and
 * read them back on each bind, so the selection outlives the row.
 */
package com.fenvotor.android.controller.activity.filter.adpter

import android.view.View
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemClick
import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemListener
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.lib.databinding.SingleListItemBinding
import com.fenvotor.android.model.camera.Camera

/**
 * ViewHolder to set data for camera names, cloud AI events and hardware events
 */
class CameraNameViewHolder(val itemBinding: SingleListItemBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {

    fun bind(
        camera: Camera,
        recyclerItemListener: RecyclerItemListener,
        position: Int
    ) {
        // Restored on each bind because a recycled holder keeps the last row's checked state;
        // setting isChecked does not fire the click listener, so the selection is untouched here.
        itemBinding.checkBox.isChecked = UtilsMethod.selectedCameraListFilter.contains(camera)
        itemBinding.checkBox.text = camera.name()

        // Replaces the listener of the earlier row; the checkbox has already toggled when it runs,
        // so isChecked is the new state.
        itemBinding.checkBox.setOnClickListener {
            if ((it as CheckBox).isChecked) {
                UtilsMethod.selectedCameraListFilter.add(camera)
            } else {
                UtilsMethod.selectedCameraListFilter.remove(camera)
            }
        }
    }

    fun bindCloudAiEvent(
        eventName: String,
        position: Int,
        recyclerItemListener: RecyclerItemClick
    ) {
        itemBinding.checkBox.visibility = View.GONE
        itemBinding.cloudEventName.visibility = View.VISIBLE
        itemBinding.cloudEventName.text = eventName

        itemBinding.cloudEventName.setOnClickListener {
            recyclerItemListener.onItemClick(eventName, position)
        }
    }

    fun bindEventName(eventName: String, position: Int) {
        itemBinding.checkBox.isChecked = UtilsMethod.selectedHardwareEvent.contains(eventName)
        // Only the label is capitalized; the raw name is what gets stored, so tapping "motion"
        // shown as "Motion" adds "motion".
        itemBinding.checkBox.text = eventName.capitalize()

        itemBinding.checkBox.setOnClickListener {
            if ((it as CheckBox).isChecked) {
                UtilsMethod.selectedHardwareEvent.add(eventName)
            } else {
                UtilsMethod.selectedHardwareEvent.remove(eventName)
            }
        }
    }

}
