package com.fenvotor.android.controller.activity.eventexplorer.adapter

import com.fenvotor.android.controller.activity.filter.response.FilterResponse

/**
 * Told when a saved filter row is applied, edited or deleted; action is Constant.ACTION_Apply,
 * ACTION_EDIT or ACTION_DELETE.
 */
interface FilterItemListener {
    fun onItemSelected(filterItem: FilterResponse, action: String)
}
