package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.view.CCTextView;

/**
 * Shows the selected options of a list field (its wrapper) as one comma separated text; the
 * choice itself is made elsewhere.
 */
public class CCFieldListSelectionLabel extends CCTextView
{
    public CCFieldListViewWrapper wrapper;

    public CCFieldListSelectionLabel(Context context)
    {
        super(context);
    }

    public CCFieldListSelectionLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CCFieldListSelectionLabel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /** The wrapper set on the label, or else one of its own (the edge storage rows fill that one). */
    public CCFieldListViewWrapper getWrapper()
    {
        if (wrapper == null)
        {
            wrapper = new CCFieldListViewWrapper(getContext());
        }
        return wrapper;
    }

    public void setWrapper(CCFieldListViewWrapper wrapper)
    {
        this.wrapper = wrapper;
    }

    public void updateLabel()
    {
        String text = "";
        if (wrapper != null)
        {
            for (CameraFieldOption option : wrapper.getSelectedItems())
            {
                if (text.length() > 0)
                {
                    text += ", ";
                }
                text += CCFieldNameLocalizer.getOptionLabel(getContext(), wrapper.getName(), option.getValue(), option.getIdentifier());
            }
        }
        setText(text);
    }
}
