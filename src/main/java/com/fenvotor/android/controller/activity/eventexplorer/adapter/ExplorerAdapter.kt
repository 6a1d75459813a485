/*
 * Lists filter names in a RecyclerView, one ExplorerAdapterBinding row per string in filterList.
 * Each row is bound through ExplorerAdapterViewHolder with one shared click listener.
 */
package com.fenvotor.android.controller.activity.eventexplorer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.lib.databinding.ExplorerAdapterBinding

public class ExplorerAdapter(val filterList: List<String>) :
    RecyclerView.Adapter<ExplorerAdapterViewHolder>() {


    val onItemClickListener: RecyclerItemListener = ExplorerAdapterItemClickListener()


    override fun getItemCount(): Int {
        return filterList.size
    }

    override fun onBindViewHolder(holder: ExplorerAdapterViewHolder, position: Int) {
        holder.bind(filterList[position], onItemClickListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExplorerAdapterViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // The row takes its layout params from parent but is not attached, because RecyclerView
        // adds the row view itself.
        val userItem = ExplorerAdapterBinding.inflate(layoutInflater, parent, false)
        return ExplorerAdapterViewHolder(userItem)
    }
}
