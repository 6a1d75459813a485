/*
 * Base view holder for wireless settings rows. initialize stores the field and listener, shows the
 * field's title, then calls onInitialize so that a subclass can fill its own views.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.view.View
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCTextView
import com.fenvotor.android.view.CCView

open class CCWirelessSettings_Cell : CCRecyclerViewAdapter.CCRecyclerViewHolder {
    var listener:CCWirelessSettings_Field_Listener? = null
    var field:CCWirelessSettingsField? = null

    /**
     * The constructor reads this, so the cast from the view bound to R.id.title happens at
     * construction and throws there on a wrong view type.
     */
    val title: CCTextView by lazy {
        this@CCWirelessSettings_Cell.titleDelegate.value as CCTextView
    }
    private val titleDelegate = bind<View>(R.id.title)

    constructor(itemView:View)  :super(itemView) {
        // Setup title text
        this@CCWirelessSettings_Cell.title.setTextColor(CCView.BodyTextColor())
        CCView.resizeText(this@CCWirelessSettings_Cell.title, 17)
    }

    /* Public Interface */
    fun initialize(field: CCWirelessSettingsField?, listener: CCWirelessSettings_Field_Listener?) {
        // Both are stored before onInitialize runs, so subclasses can read this.listener from
        // inside their watchers.
        this.field = field
        this.listener = listener
        // A null field gives a null title text.
        this.title.text = field?.title

        this.onInitialize(field)
    }

    /* Override Interface */
    open fun onInitialize(field: CCWirelessSettingsField?) {

    }
}
