/*
 * A titled section of edge analytic filter rows. Each bind casts the entry to
 * EdgeAnalyticFilterItem and the holder to EdgeAnalyticFilterCell, then calls setup. Every
 * position reports the same view type.
 */
package com.fenvotor.android.obfuscation.viewholders

import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.sectionedrecyclerviewadapter.CustomViewType

class FilterItemSection: CCRecyclerViewAdapter.CCDataSourceSection_Title {

    constructor(adapter: CCRecyclerViewAdapter, title:String):super(adapter, title)

    /* Override Interface */
    override fun makeCopy(): CCRecyclerViewAdapter.CCRecyclerViewAdapterSection {
        // The copy reuses the same adapter and title; !! throws if the adapter in the weak
        // reference has already been collected.
        return FilterItemSection(weakReferenceAdapter.get()!!, title)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // The base bind runs first. An entry of any other type throws ClassCastException, and a
        // null holder skips setup through the nullable cast.
        super.onBindItemViewHolder(holder, position)

        // Get Item
        val item = this.entries[position] as EdgeAnalyticFilterItem

        // Configure EdgeAnalyticFilterCell
        (holder as EdgeAnalyticFilterCell?)?.setup(item)
    }

    /**
     * Every position reports FilterCell, so the section never mixes row layouts.
     */
    override fun getCustomViewTypeAtPosition(position: Int): CustomViewType {
        return FilterCell
    }
}
