/*
 * Shows the chosen cameras as text-only rows, inflating SelectedSelectionAdapterBinding and
 * filling each through SelectedCameraViewHolder.bind, which prints the capitalized camera name.
 */
package com.fenvotor.android.controller.activity.filter.adpter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemListener
import com.fenvotor.android.lib.databinding.SelectedSelectionAdapterBinding
import com.fenvotor.android.model.camera.Camera

class SelectedCameraAdapter(var selectedCameraList: ArrayList<Camera>) : RecyclerView.Adapter<SelectedCameraViewHolder>() {

    val onItemClickListener: RecyclerItemListener = object : RecyclerItemListener {}

    /**
     * No method here swaps the list or notifies, so a caller that changes it must notify the
     * adapter itself.
     */
    override fun getItemCount(): Int {
        return selectedCameraList.size
    }

    override fun onBindViewHolder(holder: SelectedCameraViewHolder, position: Int) {
        // Binding passes only the camera and position; these rows carry no click handling.
        holder.bind(selectedCameraList[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedCameraViewHolder {
        val binding = SelectedSelectionAdapterBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SelectedCameraViewHolder(binding)
    }

}
