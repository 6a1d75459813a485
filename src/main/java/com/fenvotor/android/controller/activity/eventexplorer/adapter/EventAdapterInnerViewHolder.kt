/*
 * Fills one event row. The title shows the capitalized label, with the event count in parentheses
 * when there is more than one event, and the card is tinted with the item's color string. Two bind
 * methods fill the same layout, one for CloudAiFilterOption items and one for EventOption items.
 */
package com.fenvotor.android.controller.activity.eventexplorer.adapter

import android.graphics.Color
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.controller.activity.eventplayer.EventOption
import com.fenvotor.android.lib.databinding.EventAdapterInnerBinding
import com.fenvotor.android.obfuscation.sliders.CloudAiFilterOption

class EventAdapterInnerViewHolder(val itemBinding: EventAdapterInnerBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {
    fun bind(
        eventItem: CloudAiFilterOption,
        recyclerItemListener: RecyclerItemListener,
        position: Int
    ) {

        Log.e("countEvent=>", "" + eventItem.eventCount)
        // Example: label "person" with eventCount 3 shows "Person(3)", while a count of 1 or less
        // shows just "Person".
        itemBinding.eventTittle.text =
            if (eventItem.eventCount > 1) eventItem.label.capitalize() + "(" + eventItem.eventCount.toString() + ")" else eventItem.label.capitalize()
        // Color.parseColor throws IllegalArgumentException when the color string is not a format
        // it recognizes, such as #RRGGBB.
        itemBinding.cardView.setCardBackgroundColor(Color.parseColor(eventItem.color))
    }


    fun bindPlayerEventAdapter(
        eventItem: EventOption, recyclerItemListener: RecyclerItemListener, position: Int
    ) {
        // A null label passes null to the TextView, which then shows an empty title.
        itemBinding.eventTittle.text = eventItem.label?.capitalize()
        itemBinding.cardView.setCardBackgroundColor(Color.parseColor(eventItem.color))
    }
}
