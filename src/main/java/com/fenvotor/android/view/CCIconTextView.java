/*
 * Text view that, in reseller builds with a stored app theme, sets its text colour to the
 * theme-compatible colour from ResellerInfoModel. The colour is applied again on every layout
 * pass, so the theme overrides any colour set elsewhere.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.reseller.ResellerInfoModel;

public class CCIconTextView extends TextView {

    public CCIconTextView(Context context) {
        super(context);
    }

    public CCIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        boolean isResellerApp = this.getContext().getResources().getBoolean(R.bool.RESELLER_APP);
        if(isResellerApp && ResellerInfoModel.hasAppTheme(this.getContext())){
            this.setTextColor(ResellerInfoModel.getAppThemeCompatible(this.getContext()));
        }
    }

}
