package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvotor.android.view.CCButton;

/**
 * Button that starts the QR code reader for one field; the form fills the field named by the key
 * with the code read.
 */
public class CCStartQRReaderButton extends CCButton {

    public String fieldKey;

    public CCStartQRReaderButton(Context context) {
        super(context);
    }

    public CCStartQRReaderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
