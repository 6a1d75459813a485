/*
 * A row in a camera group list. Its three views are fetched through bind delegates. setup styles
 * the tag icon, the title and the chevron, and shows the group's name.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.view.View
import android.widget.TextView
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.adapter.camera_group.CameraGroupListItem
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.FontFitTextView
import com.joanzapata.iconify.widget.IconTextView

open class CameraGroupListItemCell : CCRecyclerViewAdapter.CCRecyclerViewHolder {

    /* Interface Builder IBIO Outlets */
    val chevron: IconTextView
        get() = this.chevronDelegate.value as IconTextView
    /**
     * Plain getters rather than lazy: each access reads the delegate and repeats the cast.
     */
    val groupicon: IconTextView
        get() = this.groupiconDelegate.value as IconTextView
    val title: FontFitTextView
        get() = this.titleDelegate.value as FontFitTextView

    /* Delegated to IBIO Outlets */
    private val titleDelegate = bind<View>(R.id.title)
    private val groupiconDelegate = bind<View>(R.id.groupicon)
    private val chevronDelegate = bind<View>(R.id.chevron)

    /* Initializer */
    constructor(itemView:View) :super(itemView)

    /* Public Interface */
    fun setup(item: CameraGroupListItem?) {
        // A null item leaves the views as they were, so a reused holder keeps its previous
        // contents.
        if(item != null) {
            CCView.resizeText(this@CameraGroupListItemCell.groupicon, 20)
            this@CameraGroupListItemCell.groupicon.setTextColor(CCView.BodyTextColor())
            // An Iconify icon token that IconTextView draws as the tag glyph.
            this@CameraGroupListItemCell.groupicon.setText("{fa-tag}", TextView.BufferType.NORMAL)

            // The name comes from item.data under "name"; a missing or non-String value shows a
            // null title.
            this@CameraGroupListItemCell.title.text = item.data["name"] as? String
            this@CameraGroupListItemCell.title.setTextColor(CCView.BodyTextColor())

            // Resize Text
            CCView.resizeText(this@CameraGroupListItemCell.title, 25)

            this@CameraGroupListItemCell.chevron.setTextColor(CCView.BodyTextColor())
            CCView.resizeText(this@CameraGroupListItemCell.chevron, 20)
        }
    }
}
