/*
 * Shows saved filters as FilterAdpterBinding rows. Each FilterResponse is bound with the
 * FilterItemListener given at construction, so the row's apply, edit and delete actions reach the
 * caller. filterList is a var so that notifyAdapter can swap it.
 */
package com.fenvotor.android.controller.activity.eventexplorer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.controller.activity.filter.response.FilterResponse
import com.fenvotor.android.lib.databinding.FilterAdpterBinding
import java.util.ArrayList

public class FilterAdapter(
    var filterList: List<FilterResponse>,
    val filterItemListener: FilterItemListener
) :
    RecyclerView.Adapter<FilterViewHolder>() {


    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * Replaces the whole list by reference and calls notifyDataSetChanged, so every visible row is
     * rebound from the new list.
     */
    fun notifyAdapter(list: ArrayList<FilterResponse>) {
        filterList = list

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        holder.bind(filterList[position], filterItemListener, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val userItem = FilterAdpterBinding.inflate(layoutInflater, parent, false)
        return FilterViewHolder(userItem)
    }
}
