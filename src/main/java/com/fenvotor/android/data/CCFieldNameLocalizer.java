/*
 * Finds display strings for buttons, fields, options, sections, step titles and free text. Each
 * method builds a resource name from a fixed prefix and the given names, then looks it up by name
 * among the app's string resources. When a qualifier or fallback is given, most lookups fold it
 * into the name, so one field can have several localized variants. If the context is null or no
 * resource matches, a method returns the non-empty fallback when there is one, and otherwise the
 * original name.
 */
package com.fenvotor.android.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public class CCFieldNameLocalizer {

    public static String getButtonText(Context ctx, String buttonName) {
        return getButtonText(ctx, buttonName, null);
    }
    /**
     * Unlike the label lookups, the key never includes the fallback. For example, buttonName
     * "Save" looks up Button_Text_Save.
     */
    public static String getButtonText(Context ctx, String buttonName, String fallback) {
        if (ctx != null) {
            Resources res = ctx.getResources();
            String labelTag = "Button_Text_" + buttonName;
            // getIdentifier returns 0 when no resource has that name, which leads to the fallback
            // path.
            int stringRes = res.getIdentifier(labelTag, "string", ctx.getPackageName());
            if (stringRes != 0) {
                return res.getString(stringRes);
            }
        }
        // An empty fallback counts as none, so the raw button name is returned.
        if ((fallback != null) && (fallback.length() > 0)) {
            return fallback;
        } else {
            return buttonName;
        }
    }

    /**
     * Returns the descriptor string of the input fieldName
     */
    public static String getDescriptor(Context ctx, String fieldName) {
        return getDescriptor(ctx, fieldName, null);
    }

    /**
     * Returns the descriptor string for the input fieldName. If no descriptor is found
     * and fallbackString is neither null nor empty, the fallbackString is returned. Otherwise, the
     * original fieldName string is returned.
     *
     */
    public static String getDescriptor(Context ctx, String fieldName, String fallbackString) {
        if (ctx != null) {
            Resources res = ctx.getResources();
            String labelTag;
            if ((fallbackString == null) || (fallbackString.length() == 0)) {
                labelTag = "Field_Descriptor_" + fieldName;
            } else {
                // Spaces and hyphens become underscores. For example, fieldName "phone" with
                // fallback "Home Phone" looks up Field_Descriptor_phone_Home_Phone.
                labelTag = "Field_Descriptor_" + fieldName + "_" + fallbackString.replace(' ','_').replace('-','_');
            }
            int stringRes = res.getIdentifier(labelTag, "string", ctx.getPackageName());
            if (stringRes != 0) {
                return res.getString(stringRes);
            }
        }
        if ((fallbackString != null) && (fallbackString.length() > 0)) {
            return fallbackString;
        } else {
            return fieldName;
        }
    }

    public static String getLabel(Context ctx, String fieldName) {
        return getLabel(ctx, fieldName, null);
    }
    public static String getLabel(Context ctx, String fieldName, String fallback) {
        if (ctx != null) {
            Resources res = ctx.getResources();
            String labelTag = "Field_Label_";
            if ((fallback == null) || (fallback.length() == 0)) {
                labelTag = labelTag + fieldName;
            } else {
                // Only spaces are replaced here, while getDescriptor also replaces hyphens.
                labelTag = labelTag + fieldName + "_" + fallback.replace(' ','_');
            }
            int stringRes = res.getIdentifier(labelTag, "string", ctx.getPackageName());
            if (stringRes != 0) {
                return res.getString(stringRes);
            }
        }
        if ((fallback != null) && (fallback.length() > 0)) {
            return fallback;
        } else {
            return fieldName;
        }
    }

    public static String getLocalizationForString(Context ctx, String string) {
        if (ctx != null) {
            Resources res = ctx.getResources();
            // Each run of characters that are not ASCII letters or digits becomes one underscore.
            // For example, "Sign in now!" becomes "Sign_in_now_", so String_Sign_in_now_ is looked
            // up. The string must be non-null when ctx is non-null.
            String key = string.replaceAll("[^\\p{Alpha}\\p{Digit}]+", "_");
            String labelTag = "String_" + key;
            int stringRes = res.getIdentifier(labelTag, "string", ctx.getPackageName());
            if (stringRes != 0) {
                return res.getString(stringRes);
            }
        }
        return string;
    }

    public static String getOptionLabel(Context ctx, String fieldName, String option, String fallback) {
        if (ctx != null) {
            Resources res = ctx.getResources();
            // The option must be non-null when ctx is non-null.
            String optionTag = option.replace(' ','_').replace('-','_');
            String labelTag = "Field_Option_" + fieldName + "_" + optionTag;
            int stringRes = res.getIdentifier(labelTag, "string", ctx.getPackageName());
            if (stringRes != 0) {
                return res.getString(stringRes);
            }
        }
        // Unlike the other lookups, any non-null fallback wins here, even an empty one.
        return (fallback != null) ? fallback : option;
    }

    public static String getSectionLabel(Context ctx, String stepName, String sectionName) {
        if (ctx != null) {
            Resources res = ctx.getResources();
            String labelTag = "Section_Label_";

            // Logs the step and section names at error level on every call that has a context.
            Log.e("sectionType=>",stepName+"=>"+sectionName);

            if ((sectionName == null) || (sectionName.length() == 0)) {
                labelTag = labelTag + stepName;
            } else {
                // The section name is folded into the key with spaces as underscores, so "Contact
                // Info" on step "s1" looks up Section_Label_s1_Contact_Info.
                labelTag = labelTag + stepName + "_" + sectionName.replace(' ','_');
            }
            int stringRes = res.getIdentifier(labelTag, "string", ctx.getPackageName());

            if (stringRes != 0) {
                return res.getString(stringRes);
            }
        }
        if ((sectionName != null) && (sectionName.length() > 0)) {
            return sectionName;
        } else {
            return stepName;
        }
    }

    public static String getStepTitle(Context ctx, String stepName, String title) {
        if (ctx != null) {
            Resources res = ctx.getResources();
            String labelTag = "Step_Title_";
            if ((title == null) || (title.length() == 0)) {
                labelTag = labelTag + stepName;
            } else {
                // A non-empty title gives a title-specific key. With no resource found, the title
                // itself is shown, or the step name if the title is empty.
                labelTag = labelTag + stepName + "_" + title.replace(' ','_');
            }
            int stringRes = res.getIdentifier(labelTag, "string", ctx.getPackageName());
            if (stringRes != 0) {
                return res.getString(stringRes);
            }
        }
        if ((title != null) && (title.length() > 0)) {
            return title;
        } else {
            return stepName;
        }
    }

}
