/*
 * A text field whose typed input is masked as a password, with the show/hide toggle labels set
 * before the parent's initialization runs. Validation and attribute handling come from
 * CCFieldTextField.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.field.CameraField;

public class CCFieldPasswordField extends CCFieldTextField {
    public CCFieldPasswordField(Context context) {
        super(context);
        // Combining the text class with the password variation makes the platform mask typed
        // characters. Each constructor sets it after super returns, so it overrides any input type
        // the parent constructor set.
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public CCFieldPasswordField(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public CCFieldPasswordField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        // Initialize the secure text entry toggle button for this view (e.g. show/hide password)
        setToggleSecureTextEntryButtonOff(R.string.EYE_FA);
        setToggleSecureTextEntryButtonOn(R.string.EYE_SLASH_FA);

        super.init(context, attrs);
    }

    @Override
    public void setAttributes(CameraField field) {
        super.setAttributes(field);
    }
}
