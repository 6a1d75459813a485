/*
 * Binds a settings row made of a title, a slider and a value label. onInitialize styles both
 * labels with the body color and TEXT_SIZE. It then sets up the slider from the setting's data as
 * either a numeric range or a list of choices, and shows the current value. While the user drags,
 * the label follows the slider; when the drag ends, the new value is written back into the
 * setting, the delegate is told and the parent reloads.
 */
package com.fenvotor.android.obfuscation.viewholders

import android.util.TypedValue
import android.view.View
import android.widget.SeekBar

import com.fenvotor.android.adapter.settings.CCAdapterSetting
import com.fenvotor.android.adapter.settings.CCAdapterSettings
import com.fenvotor.android.adapter.settings.CCAdapterSettingsDelegate
import com.fenvotor.android.adapter.settings.CCDataSourceSettingType
import com.fenvotor.android.lib.R
import com.fenvotor.android.view.CCView
import com.fenvotor.android.view.FontFitTextView
import com.fenvotor.android.view.camera.CCFieldSlider

/**
 * View holder for slider cells in the settings screen.
 */
class SettingsCellSliderCell(itemView: View): SettingsCellCell(itemView) {
    var title = itemView.findViewById(R.id.title) as FontFitTextView?
    var aSlider = itemView.findViewById(R.id.aSlider) as CCFieldSlider?
    var aSliderValue = itemView.findViewById(R.id.aSliderValue) as FontFitTextView?

    override fun onInitialize(parent: CCAdapterSettings?, setting: CCAdapterSetting?, delegate: CCAdapterSettingsDelegate?, selected: Boolean) {
        title?.text = setting?.title
        title?.setTextColor(CCView.BodyTextColor())
        title?.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE)

        aSliderValue?.setTextColor(CCView.BodyTextColor())
        aSliderValue?.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE)

        // Without a setting, the slider is left unconfigured and no listener is attached.
        if(setting != null) {

            var options = setting.data

            if (options != null) {
                when(setting.type) {
                    // RANGE takes its bounds from the min-value and max-value entries, then places
                    // the slider at the current value as text.
                    CCDataSourceSettingType.RANGE -> {
                        val min = options.getInt("min-value")
                        val max = options.getInt("max-value")
                        aSlider?.setMinMaxValue(min, max)
                        aSlider?.setValue(setting.value.toString())
                    }
                    // LIST reads the choices from the option entry and selects the one matching
                    // the current value's text.
                    CCDataSourceSettingType.LIST -> {
                        val choices = options.getJSONArray("option")
                        aSlider?.setOptions(choices, setting.value.toString())
                    }
                    else -> {}
                }

                // Update the value
                if (setting.value is Number) {
                    // Numbers and strings are shown as their text; any other value, including
                    // null, shows 0.
                    aSliderValue?.text = setting.value.toString()
                } else if ((setting.value is String)) {
                    aSliderValue?.text = setting.value.toString()
                } else {
                    aSliderValue?.text = "0"
                }
            }

            aSlider?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                    if (seekBar is CCFieldSlider) {
                        // Only changes made while the slider is pressed refresh the label, so
                        // moves made in code during binding leave it alone.
                        if (seekBar.isPressed) {
                            val str = seekBar.stringValue()
                            aSliderValue?.text = str
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The value keeps its type: a String stays text and an Int is parsed, so
                    // slider text 5 becomes 5. Other types are not written back, but the delegate
                    // is still notified.
                    var value = aSlider!!.stringValue()
                    if (setting.value is String) {
                        setting.value = String::class.java.cast(value)
                    } else if (setting.value is Int) {
                        setting.value = Integer.parseInt(value)
                    }
                    delegate?.settingDidChange(parent, setting)
                    parent?.reloadData()
                }

            })
        }
    }

    /**
     * Sets only the title text and color; it neither styles the value label nor touches the
     * slider.
     */
    fun setup(item: CCAdapterSetting?) {
        title?.setText(item?.title)
        title?.setTextColor(CCView.BodyTextColor())
    }
}
