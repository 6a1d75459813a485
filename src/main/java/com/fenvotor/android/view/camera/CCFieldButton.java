package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.model.camera.field.CameraButton;
import com.fenvotor.android.model.camera.field.CameraButtonAction;
import com.fenvotor.android.view.CCButton;

import java.util.List;

/**
 * Button of a camera form step; it keeps its CameraButton, whose actions run when it is clicked.
 */
public class CCFieldButton extends CCButton {

    public CameraButton buttonField;

    public CCFieldButton(Context context) {
        super(context);
    }

    public CCFieldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCFieldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The text is the Button_Text_ string for the button's name, else its identifier, else the
     * name.
     */
    public void setAttributes(CameraButton button) {
        this.buttonField = button;
        setText(CCFieldNameLocalizer.getButtonText(getContext(), button.getName(), button.getIdentifier()));
    }

    public CameraButton getButtonField() {
        return buttonField;
    }

    public List<CameraButtonAction> getActions() {
        return buttonField != null ? buttonField.getActions() : null;
    }
}
