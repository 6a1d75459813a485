/*
 * Holds the state behind a camera-settings list field: the full option list, the subset currently
 * offered, and which positions are selected. setAttributes copies the field's settings and then
 * calls recalculateSelectableOptions. That method rebuilds selectableOptions from options using
 * the filter, capability checks and an optional leading clear option, appends scheduleOptions, and
 * maps the old selection onto the new indexes. Selections are stored as indexes into
 * selectableOptions, so the getters and validators read through that list and need setAttributes
 * to have filled it. isValid and isValidMessage apply the same checks; one returns a flag and the
 * other a localized message.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.Log;

import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.CameraControlOutputMapper;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraCapability;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.utilities.CCUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CCFieldListViewWrapper {
    /**
     * Returned by getSelectedItemPosition when nothing is selected. It also matches the miss
     * result of List.indexOf, so it is compared with equals against boxed indexes.
     */
    public static final Integer INVALID_POSITION = -1;

    public Context context;

    public CameraField field;
    /**
     * Indexes into selectableOptions, not into options. The first entry is treated as the single
     * selection, and only recalculateSelectableOptions re-maps these indexes when the list
     * changes.
     */
    public List<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * Rebuilt on each recalculation and null until setAttributes has run, so methods that call
     * size() on it need that call first.
     */
    public List<CameraFieldOption> selectableOptions;
    public List<CameraFieldOption> options;
    /**
     * Appended after the filtered options without any filter or capability check.
     */
    public List<CameraFieldOption> scheduleOptions;
    public boolean required;

    public String defaultValue;
    public String name;
    public String identifier;

    // A "clear option" is an extra selectable option that clears the list's contents instead of
    // selecting any item. (Only applies to multi-select lists.)
    public boolean clearOptionRequired;
    public CameraFieldOption multiSelectClearOption;
    /**
     * Allowed option values read from the mapper. Null means no value filter is applied.
     */
    public String filterArray[];

    public CCFieldListViewWrapper(Context context){
        this.context = context;
    }

    public void clearSelections() {
        selectedPositions.clear();
    }

    public void deselectIndex(Integer index) {
        // Because the argument is an Integer, this resolves to List.remove(Object) and removes the
        // first stored position equal to index, not the entry at that slot. For example, positions
        // [3,1] with index 1 leave [3].
        this.selectedPositions.remove(index);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public CameraField getField() {
        return field;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfSelectableOptions() {
        return selectableOptions.size();
    }

    public CameraFieldOption getSelectableItem(Integer itemIndex) {
        return selectableOptions.get(itemIndex);
    }

    public List<CameraFieldOption> getSelectableOptions() {
        return selectableOptions;
    }

    public CameraFieldOption getSelectedItem() {
        // Uses only the first stored position. A position past the end of selectableOptions yields
        // null rather than throwing.
        if (selectedPositions.size() > 0) {
            Integer selectedIndex = selectedPositions.get(0);
            if (selectableOptions.size()>selectedIndex) {
                CameraFieldOption value = selectableOptions.get(selectedIndex);
                return value;
            }
        }
        return null;
    }

    /**
     * Gives the first stored position, which after setSelections may not be the lowest index.
     */
    public Integer getSelectedItemPosition() {
        return selectedPositions.size() > 0 ? selectedPositions.get(0) : INVALID_POSITION;
    }

    public List<CameraFieldOption> getSelectedItems() {
        List<CameraFieldOption> selectedItems = new ArrayList<CameraFieldOption>();

        // Positions past the end of selectableOptions are skipped silently, so the result can be
        // shorter than selectedPositions.
        for (Integer selection : selectedPositions) {
            if (selectableOptions.size()>selection) {
                selectedItems.add(selectableOptions.get(selection));
            }
        }

        return selectedItems;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public int getSelectionsCount() {
        return selectedPositions.size();
    }

    public String getStringValueForSelectedItems() {
        // Joins option values with commas in selection order: selected values "a" and "b" give
        // "a,b", and no selection gives an empty string.
        String stringValue = "";
        for (CameraFieldOption itemValue : getSelectedItems()) {
            if (stringValue.length() > 0) stringValue += ",";
            stringValue += itemValue.getValue();
        }

        return stringValue;
    }

    public boolean isAddedToSelectList(CameraFieldOption flieldOption, User user) {
        // An option with a null or empty capability list is always shown.
        boolean retValue=true;
        List<CameraCapability> options=flieldOption.getCapabilities();
        if (options!=null && !flieldOption.getCapabilities().isEmpty()) {
            retValue = false;
            // The last recognised capability decides whether the option is shown
            for (CameraCapability capability : flieldOption.getCapabilities()) {
                if ("media_retention".equals(capability.getName())) {
                    if (capability.getValue().length()>0) {
                        Log.e("mediaRetention=>",flieldOption.getIdentifier()+"=>"+user.getMediaRetention()+"=>"+capability.getValue()+"=>"+CCUtils.INSTANCE.getMediaRetention(capability.getValue()));
                        // With a non-empty value, the option shows only when the user's retention
                        // equals the value converted by CCUtils.getMediaRetention.
                        retValue = user.getMediaRetention()==CCUtils.INSTANCE.getMediaRetention(capability.getValue());
                    }else{

                        // With an empty value, the option is hidden for this one retention figure
                        // and shown for any other.
                        if (user.getMediaRetention()==14400000000l){
                            retValue = false;
                            Log.e("mediaRetention2=>",flieldOption.getIdentifier()+"=>"+user.getMediaRetention()+"=>"+capability.getValue()+"=>"+CCUtils.INSTANCE.getMediaRetention(capability.getValue()));
                        }else {
                            Log.e("mediaRetention1=>", 14400000 + "=>" +flieldOption.getIdentifier() + "=>" + user.getMediaRetention() + "=>" + capability.getValue() + "=>" + CCUtils.INSTANCE.getMediaRetention(capability.getValue()));
                            retValue = true;
                        }
                    }
                }else if ("app_version".equals(capability.getName())) {
                    retValue = true;
                } else if ("cr_supported".equals(capability.getName())) {
                    retValue = true;
                } else if ("cr_supported".equalsIgnoreCase(capability.getName())
                        && capability.getValue().equalsIgnoreCase("1")){
                    retValue = true;
                }
            }
        }

        return retValue;
    }
    public boolean isIndexSelected(Integer index) {
        return selectedPositions.contains(index);
    }

    public boolean isMdScheduleList() {
        return field.isMdScheduleList();
    }

    public boolean isMultiSelectList() {
        return field.isMultiSelectList();
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isValid() {
        // For example, a required field with no selection fails here, while a field that is not
        // required passes whatever is selected.
        if (required && (INVALID_POSITION.equals(getSelectedItemPosition()) || selectableOptions == null)) return false;

        // Past this point, a required field also needs its selected option to carry a non-empty
        // value, so a selected clear option (value "") fails.
        if (required && !INVALID_POSITION.equals(getSelectedItemPosition())) {
            if (getSelectedItemPosition() >= selectableOptions.size()) return false;
            CameraFieldOption selectedItem = getSelectedItem();
            if (selectedItem == null || selectedItem.getValue() == null || selectedItem.getValue().length() < 1) {
                return false;
            }
        }

        return true;
    }

    public String isValidMessage() {
        // Follows isValid rule for rule and returns null in the cases where isValid returns true.
        // Keep the two in step when changing a rule.
        String fieldName = CCFieldNameLocalizer.getDescriptor(context, name, identifier);

        if (required && (INVALID_POSITION.equals(getSelectedItemPosition()) || selectableOptions == null)) {
            return String.format(context.getResources().getString(R.string.cc_field_must_select_option), fieldName);
        }

        if (required && !INVALID_POSITION.equals(getSelectedItemPosition())) {
            if (getSelectedItemPosition() >= selectableOptions.size()) {
                return String.format(context.getResources().getString(R.string.cc_field_must_select_option), fieldName);
            }
            CameraFieldOption selectedItem = getSelectedItem();
            if (selectedItem == null || selectedItem.getValue() == null || selectedItem.getValue().length() < 1) {
                // A null selected item is shown as a pair of quotes; otherwise the option's
                // localized label is used.
                String selectedString = selectedItem == null ? "\"\"" : CCFieldNameLocalizer.getOptionLabel(context, name, selectedItem.getValue(), selectedItem.getIdentifier());
                return String.format(context.getResources().getString(R.string.cc_field_invalid_option), selectedString, fieldName);
            }
        }

        return null;
    }

    public boolean optionMeetsRequirements(CameraFieldOption field, CameraControlOutputMapper mapper, User user) {
        // Both checks must pass: capabilities against the user and requirements against the
        // current mapper values.
        return (ModifyCameraControlModel.areCapabilitiesMet(field.getCapabilities(), user) && ModifyCameraControlModel.areRequirementsMet(field.getRequirements(), mapper));
    }

    public void recalculateSelectableOptions(CameraControlOutputMapper mapper, User user) {
        // The following code recalculates the selectableOptions array
        List<CameraFieldOption> selectedOptions = getSelectedItems();

        if (field.getFilter() != null) {
            // The filter names a mapper key whose value is a comma-separated list of allowed
            // values; for example, "1,3" allows values "1" and "3". A missing value gives an empty
            // array, under which no option passes.
            String filterString = (String) mapper.getValueForKey(field.getFilter());
            if (filterString == null) {
                this.filterArray = new String[0];
            } else {
                this.filterArray = filterString.split(",");
            }
        }

        // Recalculate the content that this view should display
        selectableOptions = new ArrayList<CameraFieldOption>();
        List<String> allowedOptions = new ArrayList<String>();
        if (isMultiSelectList() && clearOptionRequired) {
            // An extra empty option signifies that nothing should be selected
            if (this.multiSelectClearOption == null) {
                // Created once and reused, so the same instance is found by indexOf when
                // reselecting after later recalculations.
                this.multiSelectClearOption = new CameraFieldOption("", context.getResources().getString(R.string.Field_Option_no_value));
            }
            selectableOptions.add(this.multiSelectClearOption);
            allowedOptions.add("");
        }
        if(identifier!=null){
            identifier.equals("Recording Mode");
        }
        for (CameraFieldOption option : options) {
            boolean requirementsMet = true;
            if (this.filterArray != null) {
                requirementsMet = false;
                for (String value : this.filterArray) {
                    // An option with an empty value passes whenever the filter has at least one
                    // entry.
                    if (option.getValue().length() == 0 || value.equals(option.getValue())) {
                        requirementsMet = true;
                        break;
                    }
                }
            }
            if (requirementsMet) {
                Log.e("foundData=>",option.getIdentifier()+"=>"+getFieldEnableDisableStatus(option.getDataMap())+"==>"+optionMeetsRequirements(option, mapper, user));
                // The enabled state is stored on the option itself and depends on the disabled
                // flag and requirements. Visibility is decided separately by capabilities below,
                // so a disabled option can still appear in the list.
                option.setEnabled(option.getDisabled() == null && optionMeetsRequirements(option, mapper, user));
                if (isAddedToSelectList(option, user)) {
                    selectableOptions.add(option);
                    allowedOptions.add(option.getIdentifier());
                }
            }
        }

        if (scheduleOptions != null) {
            selectableOptions.addAll(scheduleOptions);
        }

        // Reselect the any of the items that were previously selected
        selectedPositions.clear();
        for (CameraFieldOption currentlySelectedValue : selectedOptions) {
            // indexOf compares with equals. Options no longer present are dropped, and the rest
            // keep the old selection order; for example, old selection [B,D] where B was filtered
            // out leaves only D's new index.
            Integer indexOfValue = selectableOptions.indexOf(currentlySelectedValue);
            if (!INVALID_POSITION.equals(indexOfValue)) {
                selectedPositions.add(indexOfValue);
            }
        }
    }

    public void setAttributes(CameraField field, CameraControlOutputMapper mapper, User user) {
        // Single-field form: no schedule options, and a clear option is requested.
        setAttributes(field, null, mapper, user, true);
    }

    public void setAttributes(CameraField field, List<CameraFieldOption> scheduleOptions, CameraControlOutputMapper mapper, User user, boolean clearOptionRequired) {
        this.field = field;
        this.name = field.getName();
        this.defaultValue = field.getDefaultValue();
        this.required = field.isRequired();
        this.options = field.getOptions();
        this.identifier = field.getIdentifier();
        this.scheduleOptions = scheduleOptions;
        this.clearOptionRequired = clearOptionRequired;
        // Fields named event_triggers or containing "addon" never get a clear option, whatever the
        // caller passed.
        if(name!=null && (name.equals("event_triggers") || name.contains("addon"))){
            Log.e("addonStatus=>","enter");
            this.clearOptionRequired=false;
        }

        // Must come after the assignments above, since recalculation reads options,
        // scheduleOptions and clearOptionRequired.
        this.recalculateSelectableOptions(mapper, user);
    }


    public String setDefaultValue(String defaultValue) {
        // Stores the upper-cased value and returns it.
        return this.defaultValue = defaultValue.toUpperCase();
    }

    public boolean setSelection(Integer position) {
        return this.setSelection(position, true);
    }

    /**
     * Returns true if the selection is successful, false otherwise
     */
    public boolean setSelection(Integer position, boolean active) {
        // Don't allow this position to be selected if it doesn't exist in the list
        if (position >= selectableOptions.size() || position < 0) {
            return false;
        }

        // With active true, the position replaces all earlier selections. With active false it is
        // appended, so the same index can be stored twice.
        if (active) selectedPositions.clear();
        selectedPositions.add(position);

        return true;
    }

    /**
     * Returns true if selection is successful, false otherwise
     */
    public boolean setSelections(List<Integer> selections) {
        // A single-select list rejects null. A multi-select list given null or an empty list falls
        // back to selecting index 0.
        if (selections == null && !isMultiSelectList()) {
            return false;
        }

        // If the list of selections is empty and the list is multi-select, add the first item
        // This will make it so that at least one value is selected.
        if ((selections == null || selections.size() == 0) && isMultiSelectList()) {
            selections = new ArrayList<Integer>();
            selections.add(0);
        }

        if (selections == null) return false;

        // Select the requested options
        boolean selectionAddSuccessful = false;
        for (Integer selectionIndex : selections) {
            // The first call clears earlier selections because selectionAddSuccessful starts
            // false. Later indexes are appended, except index 0, which clears again. For a list
            // not named event_triggers, [2,0,3] ends as [0]; for event_triggers it ends as [0,3].
            selectionAddSuccessful = setSelection(selectionIndex, (selectionAddSuccessful == false || selectionIndex == 0));
            // An out-of-range index stops the loop and returns false, but selections already made
            // stay in place.
            if (!selectionAddSuccessful) {break;}
            if (selectionIndex == 0 && (name == null || !name.equals("event_triggers"))) {
                // If we selected the "0" item stop the selection
                // Event triggers is an exception to this rule
                break;
            }
        }

        // An empty list on a single-select field skips the loop, returns false and leaves the
        // selection untouched.
        return selectionAddSuccessful;
    }

    public void updateSelection(String value) {
        int currentPos=0;
        // Selects the first option whose value equals the given string. No match leaves the
        // selection as it was.
        for(CameraFieldOption option:selectableOptions){
            if(option.getValue().equals(value)){
                setSelection(currentPos, true);
                break;
            }
            currentPos++;
        }
    }

    private boolean getFieldEnableDisableStatus(HashMap<String, Object> valueData){
        if(valueData!=null){
            // String.valueOf turns a missing key into "null", so only a stored value whose text is
            // "enabled", in any letter case, returns true.
            String statusValue=String.valueOf(valueData.get("camera_status"));
            Log.e("statusValue=>",statusValue);
            if(statusValue.equalsIgnoreCase("ENABLED")){
                return true;
            }
        }
        return false;
    }
}
