/*
 * Button that applies a font named in a string resource when it is constructed, can repaint its
 * background in a reseller theme color whenever its drawable state changes, and dims itself to
 * half opacity while disabled.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.utilities.CCUtils;

public class CCButton extends Button {

    /**
     * Set to false to keep the standard background even in reseller builds.
     */
    public boolean shouldUseResellerTheme = true;

    public boolean getShouldUseResellerTheme() {
        return this.shouldUseResellerTheme;
    }

    private void setDefaultFont() {
        String fontFile = this.getContext().getResources().getString(R.string.APP_BUTTON_FONT_NAME_ASSET_FILE);

        // An empty resource value keeps the default typeface, and a null result from getFont is
        // also skipped.
        if (fontFile.length() > 0) {
            Typeface font = CCUtils.INSTANCE.getFont(getContext(), fontFile);

            if (font != null) {
                this.setTypeface(font);
            }
        }
    }

    public CCButton(Context context) {
        super(context);

        setDefaultFont();
    }

    public CCButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultFont();
    }

    public CCButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setDefaultFont();
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        // Runs after each state change, such as press or enable, so the theme color replaces
        // whatever background that state would otherwise show.
        if (getShouldUseResellerTheme() && getResources().getBoolean(R.bool.RESELLER_APP)) {
            if (ResellerInfoModel.hasAppTheme(this.getContext())) {
                this.setBackgroundColor(ResellerInfoModel.getAppTheme(this.getContext()));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // Disabled buttons are drawn at 50% opacity.
        float alpha = enabled ? 1.0f : 0.5f;
        setAlpha(alpha);
    }
}
