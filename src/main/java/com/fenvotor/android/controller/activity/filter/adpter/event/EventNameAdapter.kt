/*
 * Lists event name strings as SingleListItemBinding rows, binding each one through bindEventName
 * with only the string and its position, so no click listener reaches the rows. The list is held
 * by reference and replaced as a whole through notifyEventAdapter.
 */
package com.fenvotor.android.controller.activity.filter.adpter.event

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemListener
import com.fenvotor.android.controller.activity.filter.adpter.CameraNameViewHolder
import com.fenvotor.android.lib.databinding.SingleListItemBinding

import java.util.ArrayList

class EventNameAdapter(
    var eventName: ArrayList<String>,

    ) : RecyclerView.Adapter<CameraNameViewHolder>() {

    override fun getItemCount(): Int {
        return eventName.size
    }

    /**
     * Replacing the reference and then calling notifyDataSetChanged makes the next layout pass
     * rebind every row from the new list, so an empty list simply leaves no rows.
     */
    fun notifyEventAdapter(eventName: ArrayList<String>){
        this.eventName = eventName
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CameraNameViewHolder, position: Int) {
        val events = eventName[position]
        holder.bindEventName(events, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraNameViewHolder {
        val binding = SingleListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CameraNameViewHolder(binding)
    }

    val onItemClickListener = object : RecyclerItemListener {
        override fun onItemClicked(`object`: Any, position: Int) {
        }
    }
}
