/*
 * A switch bound to a camera on/off field. setAttributes stores the field's on and off values and
 * sets the checked state from its default. getValueForState maps a checked state back to the
 * matching value. getDataMapForState returns the data map of the first matching "on" or "off"
 * option whose capabilities and requirements hold for the user and the current mapper values; it
 * reads field, so setAttributes must run first.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.fenvotor.android.model.camera.CameraControlOutputMapper;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.user.User;

import java.util.HashMap;
import java.util.List;

public class CCFieldSwitch extends Switch {

    public String name;
    public String onValue;
    public String offValue;

    public CameraField field;

    public CCFieldSwitch(Context context) {
        super(context);
    }

    public CCFieldSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCFieldSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Options are scanned in list order and the first match that passes its checks wins. Returns
     * null when the field has no options or no matching option passes.
     */
    public HashMap<String, Object> getDataMapForState(boolean state, CameraControlOutputMapper mapper, User user) {
        HashMap<String, Object> returnValue = null;

        List<CameraFieldOption> options = this.field.getOptions();
        if (options != null && options.size() > 0) {
            for (CameraFieldOption option : options) {
                // "on" is matched only for a checked state and "off" only for an unchecked one,
                // compared case-sensitively.
                if ((state && "on".equals(option.getValue()) || (state == false && "off".equals(option.getValue())))) {
                    if (optionMeetsRequirements(option, mapper, user)) {
                        returnValue = option.getDataMap();
                        break;
                    }
                }
            }
        }

        return returnValue;
    }

    public CameraField getField() {
        return field;
    }

    public String getName() {
        return name;
    }

    public String getValueForState(boolean state) {
        return state ? this.onValue : this.offValue;
    }

    public void setAttributes(CameraField field) {
        this.field = field;
        this.name = field.getName();
        this.onValue = field.getValue(true);
        this.offValue = field.getValue(false);

        // Only a default of exactly "on" starts checked; null or any other text leaves the switch
        // unchecked.
        boolean isChecked = "on".equals(field.getDefaultValue());
        this.setChecked(isChecked);
    }

    //Private
    private boolean optionMeetsRequirements(CameraFieldOption field, CameraControlOutputMapper mapper, User user) {
        // Uses the same rule as the list wrapper: capabilities against the user and requirements
        // against the mapper must both pass.
        return (ModifyCameraControlModel.areCapabilitiesMet(field.getCapabilities(), user) && ModifyCameraControlModel.areRequirementsMet(field.getRequirements(), mapper));
    }
}
