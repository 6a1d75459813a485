package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.view.CCTextView;

public class CCSectionLabel extends CCTextView
{
    public Section section;

    public CCSectionLabel(Context paramContext)
    {
        super(paramContext);
    }

    public CCSectionLabel(Context paramContext, AttributeSet paramAttributeSet)
    {
        super(paramContext, paramAttributeSet);
    }

    public CCSectionLabel(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }

    /**
     * Returns an empty label when the type is null so setText never gets null; otherwise
     * CCFieldNameLocalizer resolves the label from the type and the given identifier.
     */
    private String getLocalizedSectionName(String paramString, String paramString1)
    {
        if (paramString == null)
        {
            return "";
        }
        return CCFieldNameLocalizer.getSectionLabel(getContext(), paramString, paramString1);
    }

    public Section getSection()
    {
        return this.section;
    }

    public void setSection(Section section)
    {
        this.section = section;
        Log.e("tittle=>", section.getType() + "=>" + section.getIdentifier());
        // For "addons" sections the first field's identifier is the lookup key. An addons section
        // with no fields falls back to the section identifier, like every other section.
        if (section.getType().contains("addons"))
        {
            if (section.getFields().size() > 0)
            {
                setText(getLocalizedSectionName(section.getType(), ((CameraField) section.getFields().get(0)).getIdentifier()));
                return;
            }
            setText(getLocalizedSectionName(section.getType(), section.getIdentifier()));
            return;
        }
        setText(getLocalizedSectionName(section.getType(), section.getIdentifier()));
    }
}
