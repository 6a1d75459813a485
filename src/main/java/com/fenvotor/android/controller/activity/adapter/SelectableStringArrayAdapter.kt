/*
 * Turns a list of notification email items into rows that each show the item's address and a
 * checkbox, and keeps the checked rows as positions in selectedIndexList. getView builds a row or
 * reuses one. It stores a view holder in the row's tag and the row position in the checkbox tag,
 * so the one click listener set per row knows which position it toggles. Each toggle updates
 * selectedIndexList, redraws the list and calls the listener's reportSelection.
 * deleteSelectedString removes an item and renumbers the stored positions so they still match the
 * remaining rows.
 */
package com.fenvotor.android.controller.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView

import com.fenvotor.android.controller.activity.settings.NotificationEmailItem
import com.fenvotor.android.lib.R

class SelectableStringArrayAdapter(context: Context?, objects: List<NotificationEmailItem>?,
                                   private var useNext: Boolean, private var listener: SelectableStringArrayAdapterListener?)
    : ArrayAdapter<NotificationEmailItem>(context!!, R.layout.basic_text_check_list_item, objects!!) {

    /**
     * Single selected position, where -1 means none. getSelectedString reads it, and
     * clearSelectedString and deleteSelectedString both leave it at -1.
     */
    var selectedIndex = -1
    /**
     * Positions of the checked rows, kept in step with the adapter's item order by
     * deleteSelectedString.
     */
    var selectedIndexList = ArrayList<Int>()

    interface SelectableStringArrayAdapterListener {
        fun reportSelection()
    }

    fun clearSelectedString() {
        selectedIndex = -1
    }

    fun deleteSelectedString(position: Int) {
        selectedIndex = position
        if (position >= 0) {
            selectedIndexList.remove(position)
            // Positions after the removed row move up by one. For example, checked [1, 4] with row
            // 2 deleted becomes [1, 3].
            for (i in selectedIndexList.indices) {
                if (selectedIndexList[i] > position) selectedIndexList[i] -= 1
            }
            val item = getItem(position)
            remove(item)
        }
        selectedIndex = -1
    }

    /**
     * Returns null while selectedIndex is negative, which is its state after a clear or a delete.
     */
    fun getSelectedString(): String? {
        if (selectedIndex >= 0) {
            val item = getItem(selectedIndex)
            return item!!.address
        }
        return null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val bsh: BasicSelectableStringHolder
        val cv: View =
            if (convertView == null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                        as LayoutInflater
                inflater.inflate(R.layout.basic_text_check_list_item, parent, false).apply {
                    bsh = BasicSelectableStringHolder()
                    bsh.basicNext = findViewById(R.id.basic_next)

                    if (!useNext) bsh.basicNext?.visibility = View.GONE
                    bsh.basicText = findViewById<View>(R.id.basic_text_field) as TextView
                    bsh.basicCheckbox = findViewById<View>(R.id.basic_checkbox) as CheckBox
                    bsh.basicCheckbox!!.setOnClickListener {
                        val currentCheckBoxChecked = (it as CheckBox).isChecked
                        // The position is read from the tag at click time, because a reused row
                        // may now show a different position than when the listener was attached.
                        val rowPosition = it.tag as Int
                        bsh.basicCheckbox!!.run {
                            if (currentCheckBoxChecked) {
                                isChecked = true
                                selectedIndexList.add(rowPosition)
                            } else {
                                isChecked = false
                                // On a list of Int, remove(rowPosition) removes the value equal to
                                // rowPosition, not the entry at that index.
                                selectedIndexList.remove(rowPosition)
                            }
                        }
                        // Redraws so every visible row reads its checked state from
                        // selectedIndexList again.
                        this@SelectableStringArrayAdapter.notifyDataSetChanged()
                        listener?.reportSelection()
                    }
                    tag = bsh
                }
            } else {
                bsh = convertView.tag as BasicSelectableStringHolder
                convertView
            }
        bsh.basicText!!.text = getItem(position)!!.address
        // Set on every bind, including for reused rows, so the click listener sees this row's
        // current position.
        bsh.basicCheckbox!!.tag = position
        // A recycled row keeps its previous checkbox state, so the state is reset from the list on
        // each bind.
        bsh.basicCheckbox!!.isChecked = (selectedIndexList.contains(position))

        return (cv)
    }

    internal class BasicSelectableStringHolder {
        var basicNext: View? = null
        var basicText: TextView? = null
        var basicCheckbox: CheckBox? = null
    }

}
