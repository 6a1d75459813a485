/*
 * Binds one saved-filter row and handles its actions. Tapping the title highlights the row and
 * reports ACTION_Apply. Tapping the drop-down arrow, hidden on the first row, opens a popup whose
 * edit and delete entries report ACTION_EDIT or ACTION_DELETE and then close it. setBlackBg and
 * setNormalView switch between the selected look (black rounded background, white text and arrow)
 * and the normal look (no background, filter_text_color text and arrow).
 */
package com.fenvotor.android.controller.activity.eventexplorer.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenvotor.android.controller.activity.filter.response.FilterResponse
import com.fenvotor.android.controller.activity.util.Constant
import com.fenvotor.android.lib.R
import com.fenvotor.android.lib.databinding.FilterAdpterBinding

class FilterViewHolder(val itemBinding: FilterAdpterBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {

    /**
     * Holds the popup opened from the drop-down; it is null until the arrow is tapped and becomes
     * null again after an edit or delete.
     */
    var filterPopup: PopupWindow? = null

    var action: String? = null

    fun bind(
        filterItem: FilterResponse,
        filterItemListener: FilterItemListener,
        position: Int
    ) {
        // Holders are recycled, so the row is reset to the normal look before the new item's state
        // is applied.
        setNormalView()
        itemBinding.otherFilterTittle.text = filterItem.name?.capitalize()
        itemBinding.otherFilterTittle.visibility = View.VISIBLE
        // The first entry has no edit/delete drop-down
        if (position == 0) {
            itemBinding.filterDropDown.visibility = View.GONE
        } else {
            itemBinding.filterDropDown.visibility = View.VISIBLE
        }

        // selected is nullable, so only an explicit true highlights the row, while null or false
        // keeps the normal look.
        if (filterItem.selected == true) setBlackBg() else setNormalView()

        itemBinding.filterDropDown.setOnClickListener {
            // A new popup is built on each tap, replacing the reference to any earlier one.
            filterPopup =
                showAlertFilter(filterItem, filterItemListener)
            // Being both outside-touchable and focusable lets a tap outside the popup or the back
            // key dismiss it.
            filterPopup?.isOutsideTouchable = true
            filterPopup?.isFocusable = true
            filterPopup?.showAsDropDown(itemBinding.otherFilterTittle)
        }

        itemBinding.otherFilterTittle.setOnClickListener {
            // The highlight is shown at once, before the listener handles the Apply action for
            // this filter.
            setBlackBg()
            filterItemListener.onItemSelected(filterItem, Constant.ACTION_Apply)
        }


        // When the stored popup is dismissed, the row's background is cleared and the title goes
        // back to filter_text_color.
        filterPopup?.setOnDismissListener {
            itemBinding.root.setBackgroundDrawable(null)
            itemBinding.otherFilterTittle.setTextColor(
                itemBinding.otherFilterTittle.context.resources.getColor(
                    R.color.filter_text_color
                )
            )
        }

    }


    private fun dismissPopup() {
        // The popup is dismissed only while it is still showing, and the reference is then dropped
        // so the next tap builds a new one.
        filterPopup?.let {
            if (it.isShowing) it.dismiss()
            filterPopup = null
        }
    }

    private fun setBlackBg() {
        itemBinding.root.setBackgroundDrawable(
            itemBinding.root.context.resources.getDrawable(R.drawable.rounded_black)
        )

        itemBinding.otherFilterTittle.setTextColor(
            itemBinding.otherFilterTittle.context.resources.getColor(R.color.whiteColor)
        )

        // Stays null if the arrow drawable cannot be loaded, and the drop-down then shows no
        // image.
        var wrappedDrawable: Drawable? = null

        val drawable = AppCompatResources.getDrawable(
            itemBinding.otherFilterTittle.context, R.drawable.ic_down_drop_arrow_gray
        )

        if (drawable != null) {
            wrappedDrawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(
                wrappedDrawable,
                itemBinding.otherFilterTittle.context.resources.getColor(R.color.whiteColor)
            )
        }

        itemBinding.filterDropDown.setImageDrawable(wrappedDrawable)
    }

    private fun setNormalView() {
        itemBinding.root.setBackgroundDrawable(null)
        itemBinding.otherFilterTittle.setTextColor(
            itemBinding.otherFilterTittle.context.resources.getColor(R.color.filter_text_color)
        )

        var wrappedDrawable: Drawable? = null

        val drawable =
            AppCompatResources.getDrawable(
                itemBinding.otherFilterTittle.context,
                R.drawable.ic_down_drop_arrow_gray
            )
        if (drawable != null) wrappedDrawable = DrawableCompat.wrap(drawable)
        if (wrappedDrawable != null) {
            DrawableCompat.setTint(
                wrappedDrawable,
                itemBinding.otherFilterTittle.context.resources.getColor(R.color.filter_text_color)
            )
        }
        itemBinding.filterDropDown.setImageDrawable(wrappedDrawable)
    }

    private fun showAlertFilter(
        filterItem: FilterResponse,
        filterItemListener: FilterItemListener
    ): PopupWindow {
        val inflater =
            itemBinding.root.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent because the popup content has no parent view to take layout
        // params from.
        val view = inflater.inflate(R.layout.filter_action_layout, null)

        val editAction = view.findViewById<TextView>(R.id.editAction)
        val deleteACtion = view.findViewById<TextView>(R.id.deleteAction)

        editAction.setOnClickListener {
            filterItemListener.onItemSelected(filterItem, Constant.ACTION_EDIT)
            dismissPopup()
        }

        deleteACtion.setOnClickListener {

            filterItemListener.onItemSelected(filterItem, Constant.ACTION_DELETE)
            dismissPopup()
        }

        // Wrap-content sizing makes the popup only as large as its edit and delete entries need.
        return PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }
}
