/*
 * Shows a list of CloudAiFilterOption items in a RecyclerView. The item count is the list size,
 * and each row is inflated from EventAdapterInnerBinding and wrapped in an
 * EventAdapterInnerViewHolder. On each bind, the row's item, the shared click listener and the
 * position are passed to the holder's bind.
 */
package com.fenvotor.android.controller.activity.eventexplorer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.lib.databinding.EventAdapterInnerBinding
import com.fenvotor.android.obfuscation.sliders.CloudAiFilterOption

class EventAdapterInner(
    val hardwareCloudEventList: List<CloudAiFilterOption>
) :
    RecyclerView.Adapter<EventAdapterInnerViewHolder>() {

    /**
     * One listener instance is created per adapter and handed to every row on each bind.
     */
    val onItemClickListener: RecyclerItemListener =
        EventAdapterInnerItemClickListener()

    override fun getItemCount(): Int {
        return hardwareCloudEventList.size
    }

    override fun onBindViewHolder(holder: EventAdapterInnerViewHolder, position: Int) {
        holder.bind(hardwareCloudEventList[position], onItemClickListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventAdapterInnerViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val userItem = EventAdapterInnerBinding.inflate(layoutInflater, parent, false)
        return EventAdapterInnerViewHolder(userItem)
    }
}
