/*
 * Lists camera labels as checkbox rows for the filter screen, binding each CameraLabel through
 * GroupNameViewHolder against UtilsMethod's shared group selection.
 */
package com.fenvotor.android.controller.activity.filter.adpter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemListener
import com.fenvotor.android.lib.databinding.SingleListItemBinding
import com.fenvotor.android.model.camera.CameraLabel

class GroupNameAdapter(var labelList: ArrayList<CameraLabel>) : RecyclerView.Adapter<GroupNameViewHolder>() {

    val onItemClickListener: RecyclerItemListener = object : RecyclerItemListener {}

    override fun getItemCount(): Int {
        return labelList.size
    }

    /**
     * Takes the new list by reference and rebinds every row; call it after changing which labels
     * are shown, since the adapter holds no copy of its own.
     */
    fun notifyGroupAdapter(labelList: ArrayList<CameraLabel>) {
        this.labelList = labelList
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: GroupNameViewHolder, position: Int) {
        holder.bind(labelList[position], onItemClickListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupNameViewHolder {
        val binding =
            SingleListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return GroupNameViewHolder(binding)
    }

}
