/*
 * Shows a list of event name strings in a RecyclerView, one SingleListItemBinding row per string,
 * and passes each row the click listener given at construction. Callers replace the whole list
 * through notifyEventAdapter, which keeps the list it is given by reference and redraws every row.
 */
package com.fenvotor.android.controller.activity.filter.adpter.event

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemClick
import com.fenvotor.android.controller.activity.filter.adpter.CameraNameViewHolder
import com.fenvotor.android.lib.databinding.SingleListItemBinding

import java.util.ArrayList

class CloudAiEventAdapter(
    var eventName: ArrayList<String>,
    var listner: RecyclerItemClick,
) : RecyclerView.Adapter<CameraNameViewHolder>() {

    override fun getItemCount(): Int {
        return eventName.size
    }

    /**
     * No item-level diff is computed, so swapping the reference and calling notifyDataSetChanged
     * is what makes getItemCount and onBindViewHolder read the new list.
     */
    fun notifyEventAdapter(eventName: ArrayList<String>){
        this.eventName = eventName
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CameraNameViewHolder, position: Int) {
        val events = eventName[position]
        holder.bindCloudAiEvent(events, position,listner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraNameViewHolder {
        val binding = SingleListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CameraNameViewHolder(binding)
    }


}
