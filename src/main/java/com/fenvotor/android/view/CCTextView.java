package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

/**
 * TextView that uses the app's font when a font asset is named, chosen by the style set in XML.
 */
public class CCTextView extends AppCompatTextView {

    public CCTextView(Context context) {
        super(context);

        setDefaultFont();
    }

    public CCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultFont();
    }

    public CCTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setDefaultFont();
    }

    /**
     * Bold gives MEDIUM, italic gives THIN, anything else REGULAR. An empty name, or a font that
     * fails to load, keeps the current typeface.
     */
    private void setDefaultFont() {
        int appFontResId = R.string.APP_FONT_NAME_ASSET_FILE_REGULAR;
        Typeface existingFont = this.getTypeface();
        if (existingFont != null) {
            if (existingFont.isBold()) {
                appFontResId = R.string.APP_FONT_NAME_ASSET_FILE_MEDIUM;
            } else if (existingFont.isItalic()) {
                appFontResId = R.string.APP_FONT_NAME_ASSET_FILE_THIN;
            }
        }
        String appFontName = this.getContext().getResources().getString(appFontResId);
        if (appFontName.length() > 0) {
            Typeface appFont = CCUtils.INSTANCE.getFont(this.getContext(), appFontName);
            if (appFont != null) {
                this.setTypeface(appFont);
            }
        }
    }
}
