/*
 * Lists a plan's add-ons in a RecyclerView, one row each with its title and a "consumed /
 * available" usage line. Rows are inflated from plan_list_item and bound by position from the list
 * given to the constructor, which also sets the row count, so later changes to that list show only
 * once the adapter is notified.
 */
package com.fenvotor.android.controller.activity.settings.management

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.lib.R

/**
 * One row per add-on of the plan: its title and how many of the provisioned ones are in use
 * ("consumed / available").
 */
class PlanAdapter(private val planList: ArrayList<UserPlanObject>) :
    RecyclerView.Adapter<PlanAdapter.PlanViewHolder>() {

    class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The row layout must hold planTitleText and planUsageText; if either is missing, the !!
         * throws when the holder is created.
         */
        val titleText: TextView = itemView.findViewById<TextView>(R.id.planTitleText)!!
        val usageText: TextView = itemView.findViewById<TextView>(R.id.planUsageText)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies its layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.plan_list_item, parent, false)
        return PlanViewHolder(view)
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        val plan = planList[position]
        holder.titleText.text = plan.title
        // For example, consumed 3 and available 10 shows "3 / 10".
        holder.usageText.text = "${plan.consumed} / ${plan.available}"
    }

    override fun getItemCount(): Int = planList.size
}
