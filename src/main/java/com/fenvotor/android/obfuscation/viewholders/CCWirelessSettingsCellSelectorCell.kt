/*
 * Wireless settings row that shows a field's current value next to a chevron, asking the field's
 * listener for that value. The constructor sets the colour and size of both views once.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.view.View
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCTextView
import com.fenvotor.android.view.CCView
import com.joanzapata.iconify.widget.IconTextView

public class CCWirelessSettingsCellSelectorCell : CCWirelessSettings_Cell
{
    private val aValue : CCTextView by bind(R.id.aValue)
    private val chevron : IconTextView by bind(R.id.chevron)

    constructor(itemView:View) : super(itemView)
    {
        aValue.setTextColor(CCView.BodyTextColor())
        CCView.resizeText(aValue, 18)
        CCView.resizeHeight(aValue, 34)

        CCView.resizeText(chevron, 16)
        chevron.setTextColor(CCView.BodyTextColor())
    }

    override fun onInitialize(field: CCWirelessSettingsField?)
    {
        // A null field leaves the last shown value. A field with no listener sets a null text,
        // which shows nothing.
        if(field != null) {
            aValue.text = field.listener?.fieldValueForSetting(field)
        }
    }
}
