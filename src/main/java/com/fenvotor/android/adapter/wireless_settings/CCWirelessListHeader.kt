/*
 * Header view above the wireless list, with a title, a Scan button and column labels for SSID,
 * encryption and quality. It inflates its layout resource and binds its child views by id.
 * Colours, text sizes and texts are applied in initialize only when it is called with a null
 * configuration, so a call with a configuration changes none of them. The Scan button passes
 * clicks on to the parent activity's sendScan.
 */
package com.fenvotor.android.adapter.wireless_settings

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import com.fenvotor.android.controller.activity.camera.wireless.WirelessSettingsActivity
import com.fenvotor.android.lib.R
import com.fenvotor.android.utilities.bind
import com.fenvotor.android.view.CCButton
import com.fenvotor.android.view.CCTextView
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.FontFitTextView

class CCWirelessListHeader : CCView {
    /**
     * Until the owner sets this, taps on Scan do nothing.
     */
    var parent: WirelessSettingsActivity? = null

    val titleText by bind<FontFitTextView>(R.id.titleText)
    val scanButton by bind<CCButton>(R.id.scanButton)
    val ssidText by bind<CCTextView>(R.id.ssidText)
    val encryptionText by bind<CCTextView>(R.id.encryptionText)
    val qualityText by bind<CCTextView>(R.id.qualityText)
    val line by bind<CCView>(R.id.line)
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    override fun layoutRes(): Int {
        return R.layout.wireless_list_header
    }
    override fun initialize(config: Configuration?) {
        super.initialize(config)
        // Everything below, including the click listener, is set up only on this
        // null-configuration path.
        if(config == null) {
            line.setBackgroundColor(CCView.BorderColor())
            CCView.resizeHeight(line, 2)

            titleText.text = getString(R.string.WirelessScreen_Scan_Header_Title)
            titleText.setTextColor(CCView.BorderColor())
            CCView.resizeText(titleText, 20)

            ssidText.text = getString(R.string.WirelessScreen_SSID_Title)
            encryptionText.text = getString(R.string.WirelessScreen_Encryption_Title)
            qualityText.text = getString(R.string.WirelessScreen_Quality_Title)
            ssidText.setTextColor(CCView.BodyTextColor())
            encryptionText.setTextColor(CCView.BodyTextColor())
            qualityText.setTextColor(CCView.BodyTextColor())
            CCView.resizeText(ssidText, 18)
            CCView.resizeText(encryptionText, 18)
            CCView.resizeText(qualityText, 18)

            CCView.skinButton(scanButton)
            CCView.resizeText(scanButton, 16)
            CCView.resizeView(scanButton, 75, 38)
            scanButton.text = getString(R.string.WirelessScreen_ScanButton_Title)
            // The listener reads parent at click time, so a parent set after initialize still
            // receives the scan request.
            scanButton.setOnClickListener {
                parent?.sendScan()
            }
        }
    }
}
