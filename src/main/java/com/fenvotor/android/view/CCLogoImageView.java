/*
 * Image view that, in reseller builds, shows the stored reseller logo scaled down to fit the
 * MAX_LOGO_WIDTH by MAX_LOGO_HEIGHT box, and sets its background to the stored app theme colour.
 * Both are applied again on every layout pass.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.reseller.ResellerInfoModel;

public class CCLogoImageView extends ImageView {

    public CCLogoImageView(Context context) {
        super(context);
    }

    public CCLogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCLogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when no logo is stored; otherwise returns the logo scaled to fit the limits
     * with its aspect ratio kept, or the original bitmap when it already fits.
     */
    private Bitmap getAppLogo(){
        Bitmap appLogo = ResellerInfoModel.getLogoBitmap(this.getContext());
        if(appLogo != null){
            float w = appLogo.getWidth();
            float h = appLogo.getHeight();

            float maxLogoWidth = this.getContext().getResources().getDimension(R.dimen.MAX_LOGO_WIDTH);
            float maxLogoHeight = this.getContext().getResources().getDimension(R.dimen.MAX_LOGO_HEIGHT);
            // Fits the height first, then the width if still too wide; with limits 200 by 100 and
            // a 400 by 150 logo, the height ratio 1.5 gives 266.7 by 100, which is too wide, so
            // the width ratio 2 gives 200 by 75.
            if(h > maxLogoHeight){
                float hRatio = h / maxLogoHeight;
                float hNew = h / hRatio;
                float wNew = w / hRatio;
                if(wNew > maxLogoWidth){
                    float wRatio = w / maxLogoWidth;
                    wNew = w / wRatio;
                    hNew = h / wRatio;
                }
                h = hNew;
                w = wNew;
            }
            else if(w > maxLogoWidth){
                float wRatio = w / maxLogoWidth;
                float wNew = w / wRatio;
                float hNew = h / wRatio;
                if(hNew > maxLogoHeight) {
                    float hRatio = h / maxLogoHeight;
                    hNew = h / hRatio;
                    wNew = w / hRatio;
                }
                h = hNew;
                w = wNew;
            }
            else {
                // A logo within both limits gets zero sizes, so the check below skips scaling and
                // the original is returned.
                h = 0;
                w = 0;
            }
            if(w > 0 && h > 0){
                // Sizes are truncated to whole pixels, and filtering is off.
                appLogo = Bitmap.createScaledBitmap(appLogo, (int) w, (int) h, false);
            }
        }
        return appLogo;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        boolean isResellerApp = this.getContext().getResources().getBoolean(R.bool.RESELLER_APP);
        if(isResellerApp){
            // The logo is fetched here for the check and again inside getAppLogo, and it is
            // rescaled on every layout.
            boolean hasLogo = ResellerInfoModel.getLogoBitmap(this.getContext()) != null;
            if(hasLogo){
                this.setImageBitmap(this.getAppLogo());
            }

            boolean hasAppTheme = ResellerInfoModel.hasAppTheme(this.getContext());
            if(hasAppTheme){
                this.setBackgroundColor(ResellerInfoModel.getAppTheme(this.getContext()));
            }
        }
    }

}
