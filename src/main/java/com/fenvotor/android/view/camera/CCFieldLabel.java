package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.view.CCTextView;

/**
 * Label of a camera field, localized from the field's name and identifier. It keeps the field so
 * the form can hide the label together with the field.
 */
public class CCFieldLabel extends CCTextView
{
    public CameraField field;

    public CCFieldLabel(Context context)
    {
        super(context);
    }

    public CCFieldLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CCFieldLabel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The Field_Label_ string for the name (and identifier); with useDescriptor, a field that has
     * no such label falls back to its Field_Descriptor_ string.
     */
    public static String localizedTextForFieldName(String name, String identifier, boolean useDescriptor)
    {
        Context context = Model.getInstance().getContext();
        String text = CCFieldNameLocalizer.getLabel(context, name, identifier);
        String unlocalized = (identifier != null && identifier.length() > 0) ? identifier : name;
        if (useDescriptor && unlocalized != null && unlocalized.equals(text))
        {
            text = CCFieldNameLocalizer.getDescriptor(context, name, identifier);
        }
        return text;
    }

    public void setFieldLabelText(String name)
    {
        setFieldLabelText(name, null, false);
    }

    public void setFieldLabelText(String name, String identifier)
    {
        setFieldLabelText(name, identifier, false);
    }

    public void setFieldLabelText(String name, String identifier, boolean useDescriptor)
    {
        setText(localizedTextForFieldName(name, identifier, useDescriptor));
    }

    public CameraField getField()
    {
        return field;
    }

    public void setField(CameraField field)
    {
        this.field = field;
    }
}
