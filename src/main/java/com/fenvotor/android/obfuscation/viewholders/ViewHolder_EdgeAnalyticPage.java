/*
 * Defines the RecyclerView row holders for an edge analytic settings page: an action button, a
 * slider, a list selector and a toggle. Each row is bound through setup, which stores the field,
 * its parent field, the page index and a weak reference to the owning fragment, then calls the
 * row's own onSetup. Rows read their current value from the EdgeAnalyticManager singleton and
 * write user changes back to it, keyed by field, parent field and page index. Whether a row is
 * enabled comes from the fragment's fieldEnabled check, and some changes ask the fragment to
 * refreshUI.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.adapter.edge_analytics.CCAdapter_EdgeAnalyticPage;
import com.fenvotor.android.controller.activity.CCSelectorActivity;
import com.fenvotor.android.controller.activity.camera.edge_analytic.EdgeAnalyticFragment;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCJSON;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldSlider;
import com.fenvotor.android.view.camera.CCFieldSwitch;
import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ViewHolder_EdgeAnalyticPage {

    /**
     * Base for every row holder; the four fields below are set only by setup, so onSetup,
     * isEnabled and the subclass helpers may only run after setup has been called.
     */
    public static abstract class EdgeAnalyticPageView_Cell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {
        public int pageIndex;
        public EdgeAnalyticManager.EdgeAnalyticField field;
        public EdgeAnalyticManager.EdgeAnalyticField parentField;
        /**
         * Held weakly, so this holder does not keep the fragment reachable; get() can return null,
         * and each use here checks for that except the fragment handed to onSetup.
         */
        public WeakReference<EdgeAnalyticFragment> parent;

        public EdgeAnalyticPageView_Cell(View view) {
            super(view);
        }

        /**
         * The context comes from the Model singleton, not from the item view.
         */
        public Context getContext() {
            return Model.getInstance().getContext();
        }

        abstract public void onSetup(EdgeAnalyticManager.EdgeAnalyticField field, EdgeAnalyticManager.EdgeAnalyticField parentField, int pageIndex, EdgeAnalyticFragment parent);

        /**
         * Reports disabled when the fragment is gone. It dereferences this.parent directly, so
         * setup must have run first.
         */
        public boolean isEnabled() {
            EdgeAnalyticFragment parent = this.parent.get();
            if (parent != null) {
                boolean enabled = parent.fieldEnabled(this.field);
                return enabled;
            }
            return false;
        }

        /**
         * State is stored before onSetup is called so that isEnabled and the helpers see the new
         * field and index. The fragment passed to onSetup is read once here and may already be
         * null.
         */
        public void setup(EdgeAnalyticManager.EdgeAnalyticField field, EdgeAnalyticManager.EdgeAnalyticField parentField, int pageIndex, WeakReference<EdgeAnalyticFragment> parent) {
            this.parent = parent;
            this.field = field;
            this.parentField = parentField;
            this.pageIndex = pageIndex;
            EdgeAnalyticFragment _self = parent.get();
            this.onSetup(field, parentField, pageIndex, _self);
        }
    }

    /**
     * Row whose button either resets a region or adds or removes one, chosen by the field key;
     * parentField is expected to be an area field or null.
     */
    public static class EdgeAnalyticPageView_Cell_Button extends EdgeAnalyticPageView_Cell {
        public Button button;

        public EdgeAnalyticPageView_Cell_Button(View view) {
            super(view);
            button = view.findViewById(R.id.button);
            CCView.skin(button);
        }

        @Override
        public void onSetup(final EdgeAnalyticManager.EdgeAnalyticField field, final EdgeAnalyticManager.EdgeAnalyticField parentField, final int pageIndex, final EdgeAnalyticFragment parent) {
            // Disabled rows are drawn at half opacity, and the same rule is used by the other
            // rows.
            final boolean enabled = this.isEnabled();
            button.setEnabled(enabled);
            button.setAlpha(enabled ? 1.0f : 0.5f);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With reset_region the saved data of zone pageIndex is cleared. With
                    // add_remove_region the zone's enabled flag flips. Any other key changes
                    // nothing but still refreshes.
                    if (field.key().equals("reset_region")) {
                        // The cast requires parentField to be an area field; a null parent skips
                        // the action.
                        EdgeAnalyticManager.EdgeAnalyticField_Area parentFieldArea = (EdgeAnalyticManager.EdgeAnalyticField_Area) parentField;
                        if (parentFieldArea != null) {
                            parentFieldArea.resetSaveDataAtZoneIndex(pageIndex);
                        }
                    } else if (field.key().equals("add_remove_region")) {
                        EdgeAnalyticManager.EdgeAnalyticField_Area parentFieldArea = (EdgeAnalyticManager.EdgeAnalyticField_Area) parentField;
                        if (parentFieldArea != null) {
                            if (parentFieldArea.zoneIsEnabledAtIndex(pageIndex)) {
                                parentFieldArea.enableZoneAtIndex(pageIndex, false);
                            } else {
                                parentFieldArea.enableZoneAtIndex(pageIndex, true);
                            }
                        }
                    }
                    // The refresh runs after every click, whatever the key.
                    parent.refreshUI();
                }
            });

            // Update the button appearance based on the field.
            if (field.key().equals("reset_region")) {
                CCView.skin(button, Color.RED, 20 * CCView.UIMULTIPLIER(), 0, 0);
                button.setText(getContext().getString(R.string.EdgeAnalyticPage_Button_Title_Reset));
            } else if (field.key().equals("add_remove_region")) {
                EdgeAnalyticManager.EdgeAnalyticField_Area parentFieldArea = (EdgeAnalyticManager.EdgeAnalyticField_Area) parentField;
                // Without an area parent the method returns before the text colour is set, so the
                // button keeps the skin from the constructor.
                if (parentFieldArea == null) {
                    return;
                }

                // The label names the action the next click performs: an enabled zone shows Delete
                // in red, and a disabled zone shows Add in the border colour.
                if (parentFieldArea.zoneIsEnabledAtIndex(pageIndex)) {
                    CCView.skin(button, Color.RED, 20 * CCView.UIMULTIPLIER(), 0, 0);
                    button.setText(getContext().getString(R.string.EdgeAnalyticPage_Button_Title_Delete));
                } else {
                    CCView.skin(button, CCView.BorderColor(), 20 * CCView.UIMULTIPLIER(), 0, 0);
                    button.setText(getContext().getString(R.string.EdgeAnalyticPage_Button_Title_Add));
                }
            } else {
                // Unknown keys keep the constructor's default skin and text colour.
                return;
            }
            button.setTextColor(Color.WHITE);
        }
    }

    /**
     * Row for a RANGE field that shows a title, a slider and a label with the current value.
     */
    public static class EdgeAnalyticPageView_Cell_Slider extends EdgeAnalyticPageView_Cell {

        public CCFieldLabel title;
        public CCFieldLabel sliderValue;
        public CCFieldSlider slider;

        public EdgeAnalyticPageView_Cell_Slider(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            sliderValue = view.findViewById(R.id.sliderValue);
            slider = view.findViewById(R.id.slider);
        }

        @Override
        public void onSetup(final EdgeAnalyticManager.EdgeAnalyticField field, final EdgeAnalyticManager.EdgeAnalyticField parentField, final int pageIndex, final EdgeAnalyticFragment parent) {
            final boolean enabled = this.isEnabled();
            title.setText(field.title());
            title.setTextColor(CCView.BodyTextColor());
            title.setEnabled(enabled);
            title.setAlpha(enabled ? 1.0f : 0.5f);
            slider.setEnabled(enabled);

            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only changes made while the slider is pressed are saved. setValue during
                    // binding leaves isPressed false, so rebinding never writes back. The fromUser
                    // flag is not used.
                    if (seekBar instanceof CCFieldSlider) {
                        CCFieldSlider slider = (CCFieldSlider) seekBar;
                        if (slider.isPressed()) {
                            String sliderVal = slider.stringValue();
                            sliderValue.setText(sliderVal);
                            // The value is saved in the slider's string form, not as a number.
                            EdgeAnalyticManager.getInstance().setSavedValueForField(field, sliderVal, parentField, pageIndex);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // For field types other than RANGE the slider is left unconfigured and sliderVal stays
            // null, so String.valueOf makes the label read "null".
            Object sliderVal = null;
            switch (field.fieldType()) {
                case RANGE:
                    // The bounds come from the field's XML attributes; the cast requires
                    // xmlValueForKey to return an Integer.
                    int min = (int) field.xmlValueForKey("min-value");
                    int max = (int) field.xmlValueForKey("max-value");
                    slider.setMinMaxValue(min, max);
                    sliderVal = EdgeAnalyticManager.getInstance().getSavedValueForField(field, parentField, pageIndex);
                    // Whatever type the saved value has, it reaches the slider as a string.
                    slider.setValue(String.valueOf(sliderVal));
                    break;

                default:
                    break;
            }
            sliderValue.setEnabled(enabled);
            sliderValue.setText(String.valueOf(sliderVal));
        }
    }

    /**
     * Row that opens the fragment's selector for a list field, built from the saved selections.
     */
    public static class EdgeAnalyticPageView_Cell_Selector extends EdgeAnalyticPageView_Cell {

        public CCFieldLabel title;
        public IconTextView chevron;

        public EdgeAnalyticPageView_Cell_Selector(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            chevron = view.findViewById(R.id.chevron);
        }

        @Override
        public void onSetup(EdgeAnalyticManager.EdgeAnalyticField field, EdgeAnalyticManager.EdgeAnalyticField parentField, int pageIndex, EdgeAnalyticFragment parent) {
            final boolean enabled = this.isEnabled();
            title.setText(field.title());
            title.setTextColor(CCView.BodyTextColor());
            title.setEnabled(enabled);
            title.setAlpha(enabled ? 1.0f : 0.5f);
            chevron.setAlpha(enabled ? 1.0f : 0.5f);

            // The listener is cleared when the row is disabled, so a recycled holder does not keep
            // a listener from an earlier binding.
            if (enabled) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enabled) {
                            selectorClicked();
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }

        /**
         * Builds one item for each option of the list field. An option is selected only when the
         * saved JSON object has a true value under its key; a missing key means unselected. Both
         * casts require a list field and a JSONObject saved value.
         */
        public CCSelectorActivity.Items selectorItems() {
            JSONObject savedValue = (JSONObject) EdgeAnalyticManager.getInstance().getSavedValueForField(field, parentField, pageIndex);
            CCSelectorActivity.Items result = new CCSelectorActivity.Items();
            for (EdgeAnalyticManager.EdgeAnalyticField option : ((EdgeAnalyticManager.EdgeAnalyticField_List) this.field).options()) {
                boolean selected = false;
                if (savedValue.has(option.key())) {
                    selected = CCJSON.getBool(savedValue, option.key());
                }
                CCAdapter_EdgeAnalyticPage.EdgeAnalyticSelectorItem element = new CCAdapter_EdgeAnalyticPage.EdgeAnalyticSelectorItem(selected, option, this.field, parentField, pageIndex);
                result.add(element);
            }
            return result;
        }

        public String selectorTitle() {
            return field.title();
        }

        /**
         * Only LIST_MULTI_SELECT allows several choices; every other type opens a single-choice
         * selector.
         */
        public boolean selectorMultiSelect() {
            return field.fieldType() == EdgeAnalyticManager.EdgeAnalyticFieldType.LIST_MULTI_SELECT;
        }

        /**
         * Does nothing once the fragment is gone; the last argument to showSelector is always null
         * here.
         */
        public void selectorClicked() {
            EdgeAnalyticFragment fragment = this.parent.get();
            if (fragment != null) {
                fragment.showSelector(selectorTitle(), selectorItems(), selectorMultiSelect(), null);
            }
        }
    }

    /**
     * Row for a CHECKBOX field shown as a switch.
     */
    public static class EdgeAnalyticPageView_Cell_Toggle extends EdgeAnalyticPageView_Cell {

        public CCFieldLabel title;
        public CCFieldSwitch aToggle;

        public EdgeAnalyticPageView_Cell_Toggle(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            aToggle = view.findViewById(R.id.toggle);
        }

        @Override
        public void onSetup(final EdgeAnalyticManager.EdgeAnalyticField field, final EdgeAnalyticManager.EdgeAnalyticField parentField, final int pageIndex, final EdgeAnalyticFragment parent) {
            final boolean enabled = this.isEnabled();
            title.setText(field.title());
            title.setTextColor(CCView.BodyTextColor());
            title.setEnabled(enabled);
            title.setAlpha(enabled ? 1.0f : 0.5f);
            aToggle.setEnabled(enabled);
            aToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // As with the slider, only pressed changes are saved, so setChecked during
                    // binding does not write back even though the listener is already attached.
                    if (buttonView.isPressed()) {
                        EdgeAnalyticManager.getInstance().setSavedValueForField(field, isChecked, parentField, pageIndex);
                        // A refresh follows only for fields where isEnabledField is true; other
                        // toggles save without redrawing.
                        if (field.isEnabledField()) {
                            parent.refreshUI();
                        }
                    }
                }
            });

            // The default false is never applied for types other than CHECKBOX, since the switch
            // is then left as it was. A saved String such as an API flag is converted first; any
            // other type must be a Boolean for the cast below.
            Object toggleValue = false;
            switch (field.fieldType()) {
                case CHECKBOX:
                    toggleValue = EdgeAnalyticManager.getInstance().getSavedValueForField(field, parentField, pageIndex);
                    if (toggleValue instanceof String) {
                        toggleValue = CCUtils.INSTANCE.apiStringToBoolean((String) toggleValue);
                    }
                    aToggle.setChecked((boolean) toggleValue);
                    break;

                default:
                    break;
            }
        }
    }
}
