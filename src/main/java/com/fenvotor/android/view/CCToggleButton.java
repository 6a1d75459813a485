/*
 * A button that loads an optional custom font from an asset named in resources. In reseller builds
 * that define an app theme, it swaps its background and text colors depending on whether it is
 * selected. Outside those builds it keeps its normal styling.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.utilities.CCUtils;

public class CCToggleButton extends AppCompatButton
{
    public CCToggleButton(Context context)
    {
        super(context);
        setDefaultFont();
    }

    public CCToggleButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setDefaultFont();
    }

    public CCToggleButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setDefaultFont();
    }

    private void setDefaultFont()
    {
        String assetFile = getContext().getResources().getString(R.string.APP_BUTTON_FONT_NAME_ASSET_FILE);
        // An empty asset-name string means no custom font is configured; a null result from
        // getFont also leaves the default typeface unchanged.
        if(assetFile.length() > 0)
        {
            Typeface tf = CCUtils.INSTANCE.getFont(getContext(), assetFile);
            if(tf != null) setTypeface(tf);
        }
    }

    @Override
    public void drawableStateChanged()
    {
        super.drawableStateChanged();
        boolean isReseller = getResources().getBoolean(R.bool.RESELLER_APP);
        // Recoloring applies only when the build is a reseller app and a theme is available;
        // otherwise the normal drawable-state styling stays in place.
        if(!isReseller || !ResellerInfoModel.hasAppTheme(getContext()))
        {
            return;
        }

        int[] drawableState = getDrawableState();
        boolean isPressed = false;

        for (int state : drawableState)
        {
            // Although the flag is named isPressed, only the selected state is checked, so a press
            // alone does not trigger the themed colors.
            if (state == android.R.attr.state_selected)
            {
                isPressed = true;
                break;
            }
        }

        if(isPressed)
        {
            setBackgroundColor(ResellerInfoModel.getAppTheme(getContext()));
            setTextColor(ContextCompat.getColor(getContext(), R.color.main_app_background_color));
        }
        else
        {
            setBackgroundColor(ContextCompat.getColor(getContext(),
            R.color.main_app_background_color));
            // When not selected the colors are inverted: the app background color fills the button
            // and the theme-compatible color is used for the text.
            setTextColor(ResellerInfoModel.getAppThemeCompatible(getContext()));
        }
    }
}
