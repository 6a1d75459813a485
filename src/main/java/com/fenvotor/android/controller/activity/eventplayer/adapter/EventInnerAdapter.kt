/*
 * Supplies a RecyclerView with cloud AI filter options for the event player: onCreateViewHolder
 * inflates one EventAdapterInnerBinding row per holder, and onBindViewHolder hands each option,
 * its position and one shared listener to EventAdapterInnerViewHolder.bind.
 */
package com.fenvotor.android.controller.activity.eventplayer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.EventAdapterInnerViewHolder
import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemListener
import com.fenvotor.android.lib.databinding.EventAdapterInnerBinding
import com.fenvotor.android.obfuscation.sliders.CloudAiFilterOption

/**
 * Adapter of all AI Cloud Filter Options in Event Player
 */
class EventInnerAdapter(val eventList: List<CloudAiFilterOption>) :
    RecyclerView.Adapter<EventAdapterInnerViewHolder>() {

    /**
     * Created once with the adapter, so every bound row receives the same listener object.
     */
    val onItemClickListener: RecyclerItemListener = object : RecyclerItemListener {}

    override fun getItemCount(): Int {
        return eventList.size
    }

    /*
    Binding the cloud AI Filter options with EventAdapterInnerViewHolder
     */
    override fun onBindViewHolder(holder: EventAdapterInnerViewHolder, position: Int) {
        holder.bind(eventList[position], onItemClickListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventAdapterInnerViewHolder {
        // Inflating against parent with attachToRoot false lets the row's layout params resolve
        // while leaving attachment to the RecyclerView.
        val binding = EventAdapterInnerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EventAdapterInnerViewHolder(binding)
    }
}
