/*
 * A row in the edge analytic filter list. The constructor looks up its views once with
 * findViewById. setup fills the square with the analytic's colour and marks the row selected when
 * the analytic's title is in the saved events from getMap(). It dims the row when the event is
 * unsupported and the purchase status is false.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.mixDarker
import com.fenvotor.android.view.CCView
import com.joanzapata.iconify.widget.IconTextView

class EdgeAnalyticFilterCell :  CCRecyclerViewAdapter.CCRecyclerViewHolder{

    var title: TextView?
    var square: CCView?
    var chevron: IconTextView?
    var mainLayout: ConstraintLayout?


    constructor(itemView:View) :super(itemView) {
        // Nullable casts let a missing id give null, which the ?. calls in setup then skip; a view
        // of the wrong type still throws.
        square = itemView.findViewById(R.id.square) as CCView?
        title = itemView.findViewById(R.id.labelText) as TextView?
        chevron = itemView.findViewById(R.id.chevron) as IconTextView?
        mainLayout = itemView.findViewById(R.id.mainLayout) as ConstraintLayout?
    }

    fun setup(item: EdgeAnalyticFilterItem?) {
        title?.setText(item?.analytic?.title())
        title?.setTextColor(CCView.BodyTextColor())
        var color = item?.analytic?.color()
        // A missing item, analytic or colour falls back to 0, so the calls below always get a
        // non-null Int.
        if (color == null) { color = 0 }

        square?.setBackgroundColor(color)
        square?.setBorderColor(mixDarker(color, 0.6f))
        square?.setBorderWidth(6)
        square?.setCornerRadius(30)

        val savedEventsData = getMap()
        Log.e("savedEventsData=>", "" + savedEventsData.toString())

        // With a null item or analytic this checks for a null title.
        var isEnabled = savedEventsData.contains(item?.analytic?.title())
        var isSupportedEvent = item?.analytic?.getisSupported()
        Log.e("isEnabled=>", "" + isSupportedEvent.toString() +"=>" + item?.analytic?.title()+"=>"+isEnabled.toString())


        // Both branches give the chevron the select colour; they differ only in chevron visibility
        // and title colour.
        if (isEnabled) {
            chevron?.visibility = View.VISIBLE
            title?.setTextColor(CCView.OptionSelectColor())
            chevron?.setTextColor(CCView.OptionSelectColor())
        } else {
            chevron?.visibility = View.INVISIBLE
            title?.setTextColor(CCView.OptionUnSelectColor())
            chevron?.setTextColor(CCView.OptionSelectColor())
        }

        // Runs after the selection branch and overrides it: an enabled but unsupported event still
        // shows hidden and greyed. Matches only the string "0" and a status that is exactly false.
        if(isSupportedEvent == "0" && EdgeAnalyticManager.purchaseStatus == false) {
            chevron?.visibility = View.INVISIBLE
            title?.setTextColor(CCView.OptionUnSelectColor())
            mainLayout?.setAlpha(0.5f)
        }


    }
}
