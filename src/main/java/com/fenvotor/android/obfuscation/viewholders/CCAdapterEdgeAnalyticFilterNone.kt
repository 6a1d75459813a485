/*
 * Adapter for the same filter rows in selection mode NONE, with no stored state. Each row's
 * checked look comes straight from the item's enabled flag. Selecting or deselecting a row flips
 * that flag, redraws and calls the item's listener.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.adapter.CCAdapterSections
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCRecyclerViewAdapter

public class CCAdapterEdgeAnalyticFilterNone(recyclerView: RecyclerView, items: List<EdgeAnalyticFilterItem>) :
CCRecyclerViewAdapter(recyclerView, CCRecyclerViewAdapter.SelectionMode.NONE, FilterCell)
{
    init
    {
        populate(items)
    }

    private fun populate(items: List<EdgeAnalyticFilterItem>)
    {
        val container = CCAdapterSections()
        val section = FilterItemSection(this, "Selector")

        for (item in items)
        {
            // Rows start in whatever state the items carry, unlike CCAdapterEdgeAnalyticFilter,
            // which reads a saved title list.
            section.addEntry(item, item.enabled)
        }

        container.add(CCAdapterSectionRecyclerContainer(section))

        reloadSections(container)
    }

    override fun didDeselectItem(data: Any?, indexPath: CCIndexPath?)
    {
        Log.e("didDeselectItem=>","")
        val item = data as EdgeAnalyticFilterItem
        item.enabled = false
        notifyDataSetChanged()
        item.listener?.onFilterUpdated()

    }

    override fun didSelectItem(data: Any?, indexPath: CCIndexPath?)
    {
        super.didSelectItem(data, indexPath)
        Log.e("didDeselectItem1=>","")
        val item = data as EdgeAnalyticFilterItem
        item.enabled = true
        notifyDataSetChanged()
        item.listener?.onFilterUpdated()
    }

    /**
     * Only sets the flags and redraws. Unlike a tap on a row, it calls no listener, so code that
     * reacts to filter changes is not told.
     */
    fun setCheck(checkAll: Boolean)
    {
        val section = getSectionForPosition(0) as FilterItemSection?
        for (entry in section!!.entries)
        {
            (entry as EdgeAnalyticFilterItem).enabled = checkAll
        }

        notifyDataSetChanged()
    }
}
