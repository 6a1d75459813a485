/*
 * Sets up one explorer row, whose bind only gives the nested cameraEventList a horizontal,
 * non-reversed LinearLayoutManager.
 */
package com.fenvotor.android.controller.activity.eventexplorer.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.lib.databinding.ExplorerAdapterBinding
import java.util.ArrayList

class ExplorerAdapterViewHolder(val itemBinding: ExplorerAdapterBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {
    fun bind(
        filterItem: String,
        recyclerItemListener: RecyclerItemListener,
        position: Int
    ) {
        itemBinding.cameraEventList.apply {
            // A new LinearLayoutManager is created on every bind, replacing any set by an earlier
            // bind of this recycled holder.
            layoutManager =
                LinearLayoutManager(itemBinding.cameraEventList.context, RecyclerView.HORIZONTAL, false)
        }
    }

    /**
     * Builds a new list on each call, holding ten fixed labels from "Event 01" through "Event 10"
     * in order.
     */
    fun returnEventList(): ArrayList<String> {
        val eventList = ArrayList<String>()
        eventList.add("Event 01")
        eventList.add("Event 02")
        eventList.add("Event 03")
        eventList.add("Event 04")
        eventList.add("Event 05")
        eventList.add("Event 06")
        eventList.add("Event 07")
        eventList.add("Event 08")
        eventList.add("Event 09")
        eventList.add("Event 10")
        return eventList
    }
}
