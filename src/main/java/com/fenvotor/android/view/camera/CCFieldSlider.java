package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Progress runs from 0 to maxValue minus minValue, and getValue adds minValue back. Discrete
 * sliders spread their options over 0 to 100.
 */
public class CCFieldSlider extends SeekBar {

    public String name;

    public int minValue;
    public int maxValue;

    public CameraField field;
    public List<CameraFieldOption> options = null;

    public CCFieldSlider(Context context) {
        super(context);
    }

    public CCFieldSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCFieldSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraField getField() {
        return field;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        // Example: with min 10 and max 50, progress 15 gives 25. The result is capped at maxValue.
        int calculatedValue = this.getProgress() + this.minValue;
        calculatedValue = calculatedValue > this.maxValue ? this.maxValue : calculatedValue;
        return calculatedValue;
    }

    public void setAttributes(CameraField field) {
        setAttributes(field, null);
    }

    public void setAttributes(CameraField field, String defaultValue) {
        this.field = field;
        this.name = field.getName();

        // Configure the min, max and default values of the slider
        if (field.getType().equals("slider")) {
            this.setMinMaxValue(field.getMinValue(), field.getMaxValue());
            if (defaultValue != null) {
                this.setValue(defaultValue);
            }
        } else if (field.getType().equals("slider_discrete")) {
            this.setMinMaxValue(0, 100);
            // The default becomes a progress position. An unmatched or null default gives null,
            // which sets progress 0.
            this.setValue(this.sliderValueForValue(defaultValue, field.getOptions()));
        }
    }

    // The min value of the this.options-configured slider is initially 0
    // In order to map back to the stringValue we need to adjust the progress value by some number,
    // so that the value that the user gets back from this.getValue() is found in this.options
    // This method calculates the proper mapping between the size of the list and the progress value.
    public void setOptions(JSONArray options, String defaultValue) {
        String value;
        this.setMinMaxValue(0, 100);

        List<CameraFieldOption> newOptions = new ArrayList<CameraFieldOption>();
        if (options != null) {
            try {
                for (int i = 0; i < options.length(); i ++) {
                    // Any JSON error stops parsing, and the options read before it are kept.
                    value = options.getJSONObject(i).get("value").toString();
                    newOptions.add(new CameraFieldOption(value, "jsonField"));
                }
            } catch (Exception e) { }
        }

        this.options = newOptions;

        // Set the default value of list
        this.setValue(this.sliderValueForValue(defaultValue, newOptions));
    }

    private String sliderValueForValue(String defaultValue, List<CameraFieldOption> options) {
        this.options = options;
        for (CameraFieldOption option : options) {
            if (option.getValue().equals(defaultValue)) {
                int foundIndex = options.indexOf(option);
                // Each option gets the top progress of its bucket of max / size. Example: with
                // max 100 and 4 options, index 2 gets progress 75 and index 3 gets 100.
                float sliderStep = (float) this.getMax() / options.size();
                int value = (int) Math.floor((foundIndex + 1) * (double) sliderStep);

                return String.valueOf(value);
            }
        }

        return null;
    }

    @Override
    public synchronized void setMax(int maxValue) {
        // Resets minValue to 0 so getValue equals progress. setMinMaxValue calls super.setMax
        // directly to keep its own minValue.
        this.minValue=0;
        this.maxValue = maxValue;
        super.setMax(maxValue);
    }


    public void setMinMaxValue(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        int differenceValue = maxValue - minValue;
        super.setMax(differenceValue);
    }

    public String stringValue() {
        int value = this.getValue();
        String stringValue = String.valueOf(value);
        if (this.options != null && !this.options.isEmpty()) {
            // Index = ceil(value / (max / size)) - 1, floored at 0 and capped at the last option.
            // Example: with 4 options, 74 gives ceil(2.96) - 1 = 2, and 0 gives 0.
            int index = this.options == null ? value : (int) Math.max(0, Math.ceil((double) value / (double) ((float) this.getMax() / (float) this.options.size())) - 1);
            index = this.options == null ? index : Math.min(index, this.options.size() - 1);
            stringValue = this.options == null ? null : this.options.get(index).getValue();
        }

        return stringValue;
    }

    /**
     * Null or non-numeric input puts the slider at progress 0. Numbers are shifted by minValue and
     * clamped to 0 to max.
     */
    public void setValue(String value) {
        if (value == null) {
            setProgress(0);
            return ;
        }
        try {
            Integer progressValue=Integer.parseInt(value) - this.minValue;
            progressValue = progressValue < 0 ? 0 : progressValue;
            progressValue = progressValue > this.getMax() ? this.getMax() : progressValue;
            setProgress(progressValue);
        } catch (NumberFormatException e) {
            setProgress(0);
            return ;
        }
    }
}
