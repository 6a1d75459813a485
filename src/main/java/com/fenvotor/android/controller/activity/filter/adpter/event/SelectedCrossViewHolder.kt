/*
 * Draws one selected cloud AI condition as text built from its type, a symbol for its operator and
 * its argument. For example, a type, an operator and an argument of 5 become "type sign 5". A tap
 * on the cross image is reported to the given listener with the item and its bind-time position.
 */
package com.fenvotor.android.controller.activity.filter.adpter.event

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.eventexplorer.adapter.RecyclerItemClick
import com.fenvotor.android.controller.activity.filter.response.Object
import com.fenvotor.android.controller.activity.util.UtilsMethod
import com.fenvotor.android.lib.databinding.SelectSelectionCrossBinding

import java.util.Locale

class SelectedCrossViewHolder(val itemBinding: SelectSelectionCrossBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {

    fun bind(
        cloudAiMetaData: Object,
        recyclerItemListener: RecyclerItemClick, position: Int

    ) {
        // Locale.ROOT keeps the lowercase form the same whatever the device language, before it is
        // mapped to a symbol.
        val operator = cloudAiMetaData.operator.lowercase(Locale.ROOT)
        val sign = UtilsMethod.returnSignSymbol(operator)
        itemBinding.eventName.text = cloudAiMetaData.type + " " + sign + " " + cloudAiMetaData.argument
        itemBinding.crossImage.setOnClickListener {
            recyclerItemListener.onItemClick(cloudAiMetaData, position)
        }
    }
}
