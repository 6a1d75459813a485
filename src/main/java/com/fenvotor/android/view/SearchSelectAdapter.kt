/*
 * An ArrayAdapter of strings that fills each row of a list with its text and highlights the
 * selected entry. A row counts as selected when forceSelected is set or its string equals
 * selectedItem. Selected rows get the reseller theme color, or the default button color when no
 * theme exists. They also show a checkmark icon, but only if showCheckmark is set.
 */
package com.fenvotor.android.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.fenvotor.android.lib.R
import com.fenvotor.android.model.reseller.ResellerInfoModel
import com.fenvotor.android.utilities.CCColor
import com.joanzapata.iconify.widget.IconTextView

/**
 * The adapter keeps its own mutable copy of items, so later changes to the caller's list do not
 * reach it.
 */
class SearchSelectAdapter(
    context: Context,
    items: List<String>,
    val selectedItem: String?,
    val showCheckmark: Boolean,
    val forceSelected: Boolean
) : ArrayAdapter<String>(
    context, R.layout.cc_simple_list_item_and_image, items.toMutableList()
) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Get item
        val item = getItem(position)

        // Inflate the view or use the provided view if not null
        val row =
            convertView ?: LayoutInflater.from(context).inflate(
                R.layout.cc_simple_list_item_and_image, parent, false
            )

        // Grab the description (we always expect this to exist)
        val descriptionTextView = row.findViewById<TextView>(R.id.description)!!
        // With forceSelected every row is selected; otherwise only rows equal to selectedItem are,
        // and a null selectedItem matches no non-null item.
        val selected =
            forceSelected || getItem(position) == selectedItem
        descriptionTextView.setTextColor(
            if (selected) if (ResellerInfoModel.hasAppTheme(context)) ResellerInfoModel.getAppThemeCompatible(context) else CCColor.getColor(
                context, R.color.main_app_button_color_normal
            ) else CCColor.getColor(
                context, R.color.main_app_table_view_button_text_color_normal
            )
        )

        // Grab the checkmark view
        val checkMarkImageView = row.findViewById<IconTextView>(R.id.qrCodeImage)!!
        checkMarkImageView.setTextColor(ResellerInfoModel.getAppThemeCompatible(context))
        // Visibility is set on every call because convertView may be a recycled row still showing
        // an earlier checkmark; GONE also frees the icon's space.
        checkMarkImageView.visibility =
            if (if (showCheckmark) selected else false) View.VISIBLE else View.GONE
        descriptionTextView.text = item
        return row
    }
}
