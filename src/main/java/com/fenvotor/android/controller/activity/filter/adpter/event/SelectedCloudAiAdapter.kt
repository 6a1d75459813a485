/*
 * Shows the chosen cloud AI conditions as removable rows, each an Object drawn by
 * SelectedCrossViewHolder. Every row gets this adapter's own onItemClickListener, so a tap on a
 * row's cross removes that entry and redraws the list. Because the list is held by reference, the
 * caller's list shrinks too.
 */
package com.fenvotor.android.controller.activity.filter.adpter.event

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemClick
import com.fenvotor.android.controller.activity.filter.response.Object
import com.fenvotor.android.lib.databinding.SelectSelectionCrossBinding

import java.util.ArrayList

class SelectedCloudAiAdapter(
    var selectedEventName: ArrayList<Object>,
) : RecyclerView.Adapter<SelectedCrossViewHolder>() {

    override fun getItemCount(): Int {
        return selectedEventName.size
    }

    override fun onBindViewHolder(holder: SelectedCrossViewHolder, position: Int) {
        val model = selectedEventName[position]
        holder.bind(model, onItemClickListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedCrossViewHolder {
        val binding = SelectSelectionCrossBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return SelectedCrossViewHolder(binding)
    }
   val onItemClickListener = object : RecyclerItemClick{

       override fun onItemClick(item: Any, position: Int) {

           // The element at the tapped position is removed by value. The full redraw that follows
           // rebinds every row, so the positions captured by each row's click handler match the
           // shortened list.
           selectedEventName.remove(selectedEventName[position])
           notifyDataSetChanged()
       }
   }

}
