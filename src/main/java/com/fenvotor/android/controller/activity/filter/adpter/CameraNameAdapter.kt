/*
 * Lists cameras as checkbox rows for the filter screen, binding each Camera through
 * CameraNameViewHolder, whose checked state lives in UtilsMethod's shared camera selection.
 */
package com.fenvotor.android.controller.activity.filter.adpter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemListener
import com.fenvotor.android.lib.databinding.SingleListItemBinding
import com.fenvotor.android.model.camera.Camera

class CameraNameAdapter(var filterList: ArrayList<Camera>) : RecyclerView.Adapter<CameraNameViewHolder>() {

    val onItemClickListener: RecyclerItemListener = object : RecyclerItemListener {}

    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * Swaps in the given list by reference and redraws every row, since no per-item change is
     * reported; later edits to that list show only after another notify.
     */
    fun notifiyDataSetChanged(filterList: ArrayList<Camera>) {
        this.filterList = filterList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CameraNameViewHolder, position: Int) {
        holder.bind(filterList[position], onItemClickListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraNameViewHolder {
        val binding =
            SingleListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CameraNameViewHolder(binding)
    }
}
