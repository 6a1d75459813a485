package com.fenvotor.android.view.camera;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.view.CCEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * isTextValid and isValidMessage apply the same checks and must be kept in step.
 */
public class CCFieldTextField extends CCEditText {
    public CameraField field;
    public String defaultValue;
    public Integer minLength;
    public Integer maxLength;
    public Integer minValue;
    public Integer maxValue;
    public String regex;
    public String wifiRegexString;
    public boolean required;
    public String name;
    public String identifier;

    public CCFieldTextField(Context context) {
        super(context);
    }

    public CCFieldTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCFieldTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public CameraField getField() {
        return field;
    }

    public String getName() {
        return name;
    }

    public String getWifiRegexStr() {
        return wifiRegexString;
    }

    public boolean isQRField() {
        return this.field.getType().equals("qr_text");
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Checks run in order: emptiness, length, integer range, regex. minLength and maxLength are
     * unboxed here, so they must not be null. A zero length bound is not checked.
     */
    public boolean isTextValid() {
        String text = getText().toString();
        int stringSize = text.length();

        if (!required && stringSize == 0) return true;                                      // Not required and empty is valid

        if (required && stringSize < 1) return false;                                        // Required and empty is not valid

        if (minLength > 0 && stringSize < minLength) return false;                          // Text too short validation

        if (maxLength > 0 && stringSize > maxLength) return false;                          // Text too long validation

        // Min or max value validation (the text represents an integer)
        try {
            // Check the min value
            Integer integerValue = 0;
            // Text is parsed only when a value bound exists. Non-numeric text, or a number outside
            // int range, then fails validation.
            if (minValue != null || maxValue != null) {
                integerValue = Integer.parseInt(getText().toString());
            }
            if (minValue != null && integerValue < minValue) {
                return false;
            }
            // Check the max value
            if (maxValue != null && integerValue > maxValue) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }

        // Regex validation
        if (this.regex != null && this.regex.length() > 0) {
            Pattern p = Pattern.compile(this.regex);
            Matcher m = p.matcher(text);
            // find() accepts a match anywhere in the text, so the regex needs its own ^ and $
            // anchors to constrain the whole value.
            if (!m.find()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when valid, otherwise the message for the first failing check. Any unexpected
     * exception gives the generic invalid-input message.
     */
    public String isValidMessage() {
        String fieldName = "";
        try {
            fieldName = CCFieldNameLocalizer.getDescriptor(getContext(), this.name, identifier);
            String text = getText().toString();
            int stringSize = text.length();

            if (!required && stringSize == 0) return null;                                  // Not required and empty is valid

            if (required && stringSize < 1)
                return String.format(getContext().getResources().getString(R.string.cc_field_required_not_empty), fieldName);  // Check if required and empty

            if (this.minLength > 0 && maxLength.equals(minLength) && stringSize != minLength)
                return String.format(getContext().getResources().getString(R.string.cc_field_character_length_required), fieldName, minLength); // Check if maxLength == minLength. If maxLength and minLength are both 0, it's valid

            if (this.minLength > 0 && stringSize < minLength)
                return String.format(getContext().getResources().getString(R.string.cc_field_character_min_length), fieldName, minLength);  // Check if too short
            if (this.maxLength > 0 && stringSize > maxLength)
                return String.format(getContext().getResources().getString(R.string.cc_field_character_max_length), fieldName, maxLength);  // Check if too long

            // Text representation of an integer was too small
            try {
                if (minValue != null && Integer.parseInt(getText().toString()) < minValue)
                    return String.format(getContext().getResources().getString(R.string.cc_field_min_value_required), fieldName, minValue);
            } catch (NumberFormatException e) {
                // Non-numeric text reports the range message rather than a separate parse error.
                return String.format(getContext().getResources().getString(R.string.cc_field_min_value_required), fieldName, minValue);
            }

            // Text representation of an integer was too big
            try {
                if (maxValue != null && Integer.parseInt(getText().toString()) > maxValue)
                    return String.format(getContext().getResources().getString(R.string.cc_field_max_value_required), fieldName, maxValue);
            } catch (NumberFormatException e) {
                return String.format(getContext().getResources().getString(R.string.cc_field_max_value_required), fieldName, maxValue);
            }

            // Text didn't match the regex pattern
            if (this.regex != null && this.regex.length() > 0) {
                Pattern p = Pattern.compile(this.regex);
                Matcher m = p.matcher(getText());
                if (!m.find()) {
                    // If failed the regex validation, check for unsupported characters

                    Pattern un = Pattern.compile("\\^\\(\\?\\!\\^" + Pattern.quote(getText().toString()) + "\\$\\)");    // Unsupported pattern = ^(?!^" + textEdit.text + "$)
                    Matcher unM = un.matcher(this.regex);
                    if (unM.find()) {
                        // Error message for unsupported characters. Null value means there is no valid error message obtained for unsupported characters
                        // Validate if we have a unique error message for camera password
                        if(getResources().getString(R.string.json_field_camera_password).equals(this.name)) {
                            return getResources().getString(R.string.cc_field_unsupported_password_input);
                        }
                        // Validate if it is a password field other than camera password. ex: Wifi Password
                        else if (!(this instanceof CCFieldPasswordField)) {
                            return String.format(getResources().getString(R.string.cc_field_unsupported_text_input), getText(), fieldName);
                        }
                        //Continue to invalid input error message, if we have no valid error message for unsupported characters
                    }
                    return String.format(getResources().getString(R.string.cc_field_invalid_input), fieldName);
                }
            }

            return null;
        } catch (Exception e) {
            return String.format(getResources().getString(R.string.cc_field_invalid_input), fieldName);
        }
    }

    /**
     * Copies the field's constraints. maxLength must not be null because it is unboxed below.
     */
    public void setAttributes(CameraField field) {
        this.field = field;
        this.name = field.getName();
        this.defaultValue = field.getDefaultValue();
        this.regex = field.getRegex();
        this.wifiRegexString = field.getWifiRegexStr();
        this.minLength = field.getMinLength();
        this.maxLength = field.getMaxLength();
        this.minValue = field.getMinValue();
        this.maxValue = field.getMaxValue();
        this.required = field.isRequired();
        this.identifier = field.getIdentifier();

        // Set before the length filter is installed, so a default longer than maxLength is not
        // cut.
        this.setText(this.defaultValue);

        // Set the max length of the text field if one was provided
        if (this.maxLength > 0) {
            // Replaces any filters already on the view. Typed text cannot exceed maxLength.
            this.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.maxLength) });
        }
        this.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
}
