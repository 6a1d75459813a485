/*
 * Row view for one wireless network in a scan list. It shows the SSID, the encryption type and the
 * signal quality, either as one of five bar icons or, when there is no quality, as a text label.
 * The constructor scales the texts and the icon once and sets the label text. initialize then
 * colours every view by selection state and picks the icon from the quality, rounded up to a step
 * of 20.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.fenvotor.android.adapter.CCRecyclerViewAdapter
import com.fenvotor.android.adapter.wireless_settings.CCWirelessListEntry
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.FontFitTextView
import kotlin.math.ceil

public class CCWirelessListEntryCell : CCRecyclerViewAdapter.CCRecyclerViewHolder
{
    private val ssidText : FontFitTextView by bind(R.id.ssidText)
    private val encryptionText : FontFitTextView by bind(R.id.encryptionText)
    private val noQualityLabel : FontFitTextView by bind(R.id.noQualityLabel)
    private val qualityImage : ImageView by bind(R.id.qualityImage)

    constructor(itemView:View) : super(itemView)
    {
        CCView.resizeText(ssidText, 18)
        CCView.resizeText(encryptionText, 18)
        CCView.resizeText(noQualityLabel, 18)
        CCView.resizeView(qualityImage, 40, 40)

        noQualityLabel.text = getString(R.string.WirelessScreen_ScanQuality_None)
    }

    fun initialize(entry: CCWirelessListEntry?, isSelected: Boolean)
    {
        // A null entry leaves the row as it was last bound, so a recycled view keeps the previous
        // network's content.
        if (entry != null)
        {
            var color = CCView.OptionUnSelectColor()
            if(isSelected)
            {
                color = CCView.OptionSelectColor()
            }

            ssidText.setTextColor(color)
            encryptionText.setTextColor(color)
            noQualityLabel.setTextColor(color)
            // The icon is tinted with the same colour as the texts, so a selected row is
            // highlighted as a whole.
            qualityImage.setColorFilter(color)

            ssidText.text = entry.ssid
            encryptionText.text = entry.encrypType

            // Round the signal quality up to the next multiple of 20
            var quality = entry.quality
            if (quality != null)
            {
                val step = 20.0
                // For example, 33 gives ceil(1.65) = 2, so 40. A value of 40 stays 40, 1 becomes
                // 20, and 101 becomes 120, which falls into the top bucket.
                quality = (ceil(quality / step) * step).toInt()
            } else
            {
                // A missing quality is treated like zero, so the text label shows instead of an
                // icon.
                quality = 0
            }

            // Small negative values also end up here: -5 gives ceil(-0.25), which converts to 0.
            if (quality == 0)
            {
                qualityImage.visibility = View.GONE
                noQualityLabel.visibility = View.VISIBLE
            } else
            {
                var image: Drawable? = null
                if (quality > 0)
                {
                    var resource = 0
                    // After rounding, quality is a multiple of 20, so each branch up to 80 matches
                    // exactly one value and anything above 80 uses the full icon.
                    resource = if (quality <= 20)
                    {
                        R.drawable.wireless_quality_20
                    } else if (quality <= 40)
                    {
                        R.drawable.wireless_quality_40
                    } else if (quality <= 60)
                    {
                        R.drawable.wireless_quality_60
                    } else if (quality <= 80)
                    {
                        R.drawable.wireless_quality_80
                    } else
                    {
                        R.drawable.wireless_quality_100
                    }

                    image = ContextCompat.getDrawable(this.itemView.context, resource)
                }

                qualityImage.setImageDrawable(image)

                qualityImage.visibility = View.VISIBLE
                noQualityLabel.visibility = View.GONE
            }
        }
    }
}
