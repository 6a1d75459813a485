/*
 * Shows a section's localized title. setSection stores the section and sets the text from
 * CCFieldNameLocalizer.getSectionLabel, keyed by the section type and one identifier; for types
 * containing "addons" that identifier comes from the first field when there is one.
 */
package com.fenvotor.android.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.view.CCTextView;

public class CCSectionLabel extends CCTextView
{
    /**
     * Assigning this field directly leaves the text unchanged; only setSection updates it.
     */
    public Section section;

    public CCSectionLabel(Context context)
    {
        super(context);
    }

    public CCSectionLabel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CCSectionLabel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null type gives an empty label and skips the localizer.
     */
    private String getLocalizedSectionName(String type, String identifier)
    {
        if (type == null)
        {
            return "";
        }
        return CCFieldNameLocalizer.getSectionLabel(getContext(), type, identifier);
    }

    public Section getSection()
    {
        return this.section;
    }

    public void setSection(Section section)
    {
        this.section = section;
        Log.e("tittle=>", section.getType() + "=>" + section.getIdentifier());
        // The section and its type must be non-null here, since both are dereferenced. E.g. type
        // "x_addons" with fields [a, b] is labelled using a's identifier; with no fields it uses
        // the section's own identifier.
        if (section.getType().contains("addons"))
        {
            if (section.getFields().size() > 0)
            {
                setText(getLocalizedSectionName(section.getType(), section.getFields().get(0).getIdentifier()));
                return;
            }
            setText(getLocalizedSectionName(section.getType(), section.getIdentifier()));
            return;
        }
        setText(getLocalizedSectionName(section.getType(), section.getIdentifier()));
    }
}
