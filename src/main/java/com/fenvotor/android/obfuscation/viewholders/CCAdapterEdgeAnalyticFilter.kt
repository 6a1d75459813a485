/*
 * Adapter for a one-section list of analytic filter rows. Each row's checked state is kept per
 * event type as a stored list of analytic titles. The constructor fills that list with every title
 * the first time an event type is seen, reloads it from storage and builds the rows from it. Taps
 * and setCheck add or remove titles, save the list and call the item's listener.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.adapter.CCAdapterSections
import com.fenvotor.android.adapter.CCIndexPath
import com.fenvotor.android.adapter.CCRecyclerViewAdapter

public class CCAdapterEdgeAnalyticFilter(recyclerView: RecyclerView, items: List<EdgeAnalyticFilterItem>, selectionMode: CCRecyclerViewAdapter.SelectionMode, eventTypes: String) :
    CCRecyclerViewAdapter(recyclerView, selectionMode, FilterCell)
{
    init {
        eventType=eventTypes
        // First time for this event type: select every analytic and store the selection
        if(!isContainsKeyInLocal()) {
            for (item in items) {
                // A null analytic or title is stored as the string "null", because toString on a
                // null receiver returns that.
                listOfSelectedEvents.add(item.analytic?.title().toString())
            }
            saveMap()
        }
        // Replaces the in-memory list with the stored one, so the rows show what was saved, either
        // just now or on an earlier visit.
        listOfSelectedEvents=getMap()
        populate(items)

    }

    private fun populate(items: List<EdgeAnalyticFilterItem>)
    {
        val container = CCAdapterSections()
        val section = FilterItemSection(this, "Selector")
        val selectedEvents: ArrayList<String> = arrayListOf()

        for (item in items) {
            var selected=true
            // An empty list checks every row. Otherwise a row is checked only if its title is
            // listed: with list [A] and items A and B, A is checked and B is not.
            if(listOfSelectedEvents.size>0){
                Log.e("selectedEvent=>", "${listOfSelectedEvents.toString()}=>${item.analytic?.title()}")
                selected=listOfSelectedEvents.contains(item.analytic?.title())
            }
            if(selected){
                // The !! throws for an item that has no analytic or no title.
                selectedEvents.add(item.analytic?.title()!!)
            }
            section.addEntry(item, selected)
        }

        saveMap()
        container.add(CCAdapterSectionRecyclerContainer(section))

        reloadSections(container)
    }

    fun intialCall(){
    }

    override fun didDeselectItem(data: Any?, indexPath: CCIndexPath?) {
        val item = data as EdgeAnalyticFilterItem
        item.enabled = false
        notifyDataSetChanged()
        listOfSelectedEvents.remove(item.analytic?.title()!!)
        Log.e("selectedEvent11=>", "${listOfSelectedEvents.toString()}=>${item.analytic?.title()}")
        saveMap()

        item.listener?.onFilterUpdated()

    }

    override fun didSelectItem(data: Any?, indexPath: CCIndexPath?) {
        super.didSelectItem(data, indexPath)
        val item = data as EdgeAnalyticFilterItem
        Log.e("selectedEvent1=>", "${listOfSelectedEvents.toString()}=>${item.analytic?.title()}")
        // Stops duplicates: selecting a title that is already stored changes nothing and calls no
        // listener.
        if(!listOfSelectedEvents.contains(item.analytic?.title()!!)) {
            item.enabled = true
            notifyDataSetChanged()
            listOfSelectedEvents.add(item.analytic?.title()!!)
            saveMap()
            item.listener?.onFilterUpdated()
        }
    }

    /**
     * Flips the enabled flags and redraws. Each row not yet in the wanted state is selected or
     * deselected as a tap on it would, so the stored selection is updated and saved and the
     * item's listener is told.
     */
    fun setCheck(checkAll: Boolean)
    {
        // Only the section at position 0 is handled, and the !! throws if there is none.
        val section = getSectionForPosition(0) as FilterItemSection?

        for (entry in section!!.entries) {
            (entry as EdgeAnalyticFilterItem).enabled = checkAll
            // Rows already in the wanted state are skipped, so a title is never added twice or
            // removed when it is absent.
            if (listOfSelectedEvents.contains(entry.analytic?.title()) != checkAll) {
                if (checkAll) selectItem(entry, true) else deselectItem(entry, true)
            }
        }
        notifyDataSetChanged()

    }

}
