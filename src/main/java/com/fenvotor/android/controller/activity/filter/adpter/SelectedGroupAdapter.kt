/*
 * Shows the chosen camera labels as text-only rows, reusing SelectedCameraViewHolder and its
 * SelectedSelectionAdapterBinding layout rather than a holder of its own.
 */
package com.fenvotor.android.controller.activity.filter.adpter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemListener
import com.fenvotor.android.lib.databinding.SelectedSelectionAdapterBinding
import com.fenvotor.android.model.camera.CameraLabel

class SelectedGroupAdapter(var labelList: ArrayList<CameraLabel>) : RecyclerView.Adapter<SelectedCameraViewHolder>() {
    val onItemClickListener: RecyclerItemListener = object : RecyclerItemListener {}

    override fun getItemCount(): Int {
        return labelList.size
    }

    override fun onBindViewHolder(holder: SelectedCameraViewHolder, position: Int) {
        // Calls bindGroup, not bind, so the row text is the capitalized label name.
        holder.bindGroup(labelList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedCameraViewHolder {
        // Same layout as SelectedCameraAdapter; attachToRoot stays false because RecyclerView adds
        // the row itself.
        val binding = SelectedSelectionAdapterBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SelectedCameraViewHolder(binding)
    }

}
