/*
 * Shows selected hardware event names as rows of SelectedSelectionAdapterBinding, each bound
 * through SelectedCameraViewHolder.bindHardwareEvent with its string and position. The list is
 * held by reference and replaced as a whole through notifyAdapter.
 */
package com.fenvotor.android.controller.activity.filter.adpter.event

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemListener
import com.fenvotor.android.controller.activity.filter.adpter.SelectedCameraViewHolder
import com.fenvotor.android.lib.databinding.SelectedSelectionAdapterBinding

import java.util.ArrayList

class SelectedEventAdapter(
   var selectedEventName:ArrayList<String>,
) : RecyclerView.Adapter<SelectedCameraViewHolder>() {
    override fun getItemCount(): Int {
        return selectedEventName.size
    }

    /**
     * The new list is kept by reference, not copied. Later changes the caller makes to it show up
     * after the next notify call.
     */
    fun notifyAdapter(selectedHardwareEvent:ArrayList<String>){
        this.selectedEventName = selectedHardwareEvent
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: SelectedCameraViewHolder, position: Int) {
        val model = selectedEventName[position]
        holder.bindHardwareEvent(model, position)
    }

    /**
     * attachToParent is false because RecyclerView attaches the row itself. The parent is still
     * passed so the row's layout params are resolved against it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedCameraViewHolder {

        val bind =
            SelectedSelectionAdapterBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SelectedCameraViewHolder(bind)
    }

    val onItemClickListener = object : RecyclerItemListener {
        override fun onItemClicked(`object`: Any, position: Int) {
            selectedEventName.remove("Intrusion")
            notifyDataSetChanged()
        }
    }
}
