/*
 * Shared styling toolkit and base container for the app's custom views. The static helpers pick
 * theme colors, using the reseller theme colour when one is set. They scale dp values by the
 * screen-size multiplier and display density, paint view backgrounds as rounded, bordered
 * GradientDrawables, resize layout params and clip bitmaps to rounded corners. As a
 * ConstraintLayout base, subclasses name a layout in layoutRes, which initialize inflates only on
 * the first pass. The four style fields, changed through their setters, are combined into a new
 * background drawable on every change.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.reseller.ResellerInfoModel;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.utilities.ColorUtilKt;

//--------------------------------------------------------------------------------------------------
public class CCView extends ConstraintLayout
{
    /**
     * These four fields are read together by updateBackgroundDrawable, so setting one through its
     * setter keeps the other three; at their default 0 the background is transparent with no
     * stroke and square corners.
     */
    public int cornerRadius;
    public int borderWidth;
    public int borderColor;
    public int backgroundColor;

    public CCView(Context context)
    {
        this(context, null);
    }

    public CCView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CCView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Reads through the Model singleton's context, so Model must already hold a context when any
     * of these static colour helpers run.
     */
    public static int BGColor()
    {
        return CCColor.getColor(Model.getInstance().getContext(), R.color.cameras_grid_view_item_background_color);
    }
    public static int ButtonTextStyle()
    {
        return R.style.standard_button_rounded;
    }

    public static float CornerRadius()
    {
        return CornerRadius(1.0f);
    }

    /**
     * 10 dp scaled by screen-size class and density, e.g. density 2.0 on a large screen with
     * multiplier 1 gives 1.25 * 20 * 1 = 25 px.
     */
    public static float CornerRadius(float sizeMultiplier)
    {
        return UIMULTIPLIER() * (getScreenDensity()*10.0f) * sizeMultiplier;
    }

    public static int BorderColor()
    {
        int color = CCColor.getColor(Model.getInstance().getContext(), R.color.app_theme_color);
        // A reseller theme colour, when present, replaces the resource colour entirely.
        if (ResellerInfoModel.isAppTheme(Model.getInstance().getContext())) {
            color = ResellerInfoModel.getAppTheme(Model.getInstance().getContext());
        }
        return color;
    }

    public static int BorderWidth()
    {
        // 3 dp scaled the same way and truncated, e.g. density 2.625 on a normal screen gives
        // 7.875, stored as 7 px.
        return (int)(UIMULTIPLIER() * (getScreenDensity()*3.0f));
    }

    public static int BodyTextColor()
    {
        return CCColor.getColor(Model.getInstance().getContext(), R.color.main_app_table_view_button_text_color_normal);
    }

    public static int OptionSelectColor() {
        int color = CCColor.getColor(Model.getInstance().getContext(), R.color.main_app_table_view_button_text_color_on);
        if (ResellerInfoModel.isAppTheme(Model.getInstance().getContext()))
        {
            // Under a reseller theme the selected colour is the theme darkened by 0.2, while the
            // unselected and disabled helpers below both lighten it by the same 0.2, so those two
            // return the same colour.
            color = ColorUtilKt.mixDarker(ResellerInfoModel.getAppTheme(Model.getInstance().getContext()), 0.2f);
        }

        return color;
    }
        public static int OptionUnSelectColor() {
            int color = CCColor.getColor(Model.getInstance().getContext(), R.color.main_app_table_view_button_text_color_normal);
            if (ResellerInfoModel.isAppTheme(Model.getInstance().getContext()))
            {
                color = ColorUtilKt.mixLighter(ResellerInfoModel.getAppTheme(Model.getInstance().getContext()), 0.2f);
            }

            return color;
    }

    public static int OptionDisabledColor() {
        int color = CCColor.getColor(Model.getInstance().getContext(), R.color.main_app_table_view_button_text_color_disabled);
        if (ResellerInfoModel.isAppTheme(Model.getInstance().getContext()))
        {
            color = ColorUtilKt.mixLighter(ResellerInfoModel.getAppTheme(Model.getInstance().getContext()), 0.2f);
        }

        return color;
    }
    //--------------------------------------------------------------------------------------------------
    public static float UIMULTIPLIER()
    {
        // Screen-size classes not matched by any case keep the neutral 1.0.
        float UIMULTIPLIER = 1.0f;
        switch (FenvotorApplication.get().screenSizeType())
        {
            case SCREENLAYOUT_SIZE_SMALL:
                UIMULTIPLIER = 0.75f;
                break;
            case SCREENLAYOUT_SIZE_NORMAL:
                UIMULTIPLIER = 1.0f;
                break;
            case SCREENLAYOUT_SIZE_LARGE:
                UIMULTIPLIER = 1.25f;
                break;
            case SCREENLAYOUT_SIZE_XLARGE:
                UIMULTIPLIER = 1.5f;
                break;
        }

        return UIMULTIPLIER;
    }

    //--------------------------------------------------------------------------------------------------
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int cornerDips) {
        // The cornerDips value is used directly as a pixel radius here, with no density scaling.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        // Create the rounded border bitmap
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so only the rounded shape becomes opaque.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the mask's opacity matters; its grey colour never reaches the output because SRC_IN
        // keeps source pixels.
        paint.setColor(color);
        canvas.drawRoundRect(rectF, cornerDips, cornerDips, paint);

        // SRC_IN keeps the source bitmap only where the rounded rectangle was drawn, cutting away
        // the corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    public static float getScreenDensity()
    {
        float scale = 1.0f;
        FenvotorApplication application = FenvotorApplication.get();
        // Before the application object exists, density falls back to 1.0 so the scaling helpers
        // still return the unscaled dp value.
        if (application != null)
        {
            scale = application.getScreenDensity();
        }
        return scale;
    }

     public static boolean isTablet() {
        return Model.getInstance().getContext().getResources().getBoolean(R.bool.isTablet);
    }

    //--------------------------------------------------------------------------------------------------
    //- METHODS - PUBLIC
    //--------------------------------------------------------------------------------------------------
    public String getString(int resource) {
        return getResources().getString(resource);
    }

    //--------------------------------------------------------------------------------------------------
    public static void skin(View view)
    {
        // Applies fill, rounded corners and theme border together.
        skin(view, true, true, true);
    }

    public static void skin(View view, boolean withColor, boolean withCorner, boolean withBorder)
    {
        if (view == null) {
            return;
        }

        // Each disabled flag turns its part off: transparent fill, 0 radius, or a 0-width
        // transparent stroke.
        int bg = (withColor ? BGColor() : Color.TRANSPARENT);
        float corner = (withCorner ? CornerRadius() : 0);
        int borderw = (withBorder ? BorderWidth() : 0);
        int borderc = (withBorder ? BorderColor() : Color.TRANSPARENT);

        skin(view, bg, corner, borderw, borderc);
    }
    public static void skinButton(Button b)
    {
        int bg = BorderColor();
        // Radius and stroke width are raw pixels, not scaled, and fill and stroke share one
        // colour, so the border blends into the fill.
        float corner = 10;
        int borderw = 10;
        int borderc = BorderColor();

        skin(b, bg, corner, borderw, borderc);
    }

    public static void skin(View view, int bg, float corner, int borderw, int borderc) {

        // Clears CCButton's shouldUseResellerTheme before its background is replaced with the
        // explicit colours passed here.
        if (view instanceof CCButton) {
            ((CCButton) view).shouldUseResellerTheme = false;
        }

        // A new drawable per call keeps views from sharing one mutable background.
        GradientDrawable gradientDrawable = new GradientDrawable();

        // Changes this drawbale to use a single color instead of a gradient
        gradientDrawable.setColor(bg);
        gradientDrawable.setCornerRadius(corner);
        gradientDrawable.setStroke(borderw, borderc);
        view.setBackground(gradientDrawable);
    }

    public static void resizeView(@Nullable View v, int widthDips, int heightDips)
    {
        if (v == null)
        {
            return;
        }

        // Example: 100 dp at density 3 on a small screen becomes 0.75 * 300 = 225 px.
        int scaledWidth = (int)(UIMULTIPLIER() * (getScreenDensity()*widthDips));
        int scaledHeight = (int)(UIMULTIPLIER() * (getScreenDensity()*heightDips));

        // Throws if the view has no layout params or they are not ConstraintLayout.LayoutParams,
        // so the view must sit in a ConstraintLayout.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)v.getLayoutParams();
        params.width = scaledWidth;
        params.height = scaledHeight;

        // Reassigning the params makes the view request a new layout with the changed size.
        v.setLayoutParams(params);
    }

    public static void resizeWidth(@Nullable View v, int widthDips)
    {
        if (v == null)
        {
            return;
        }

        int scaledWidth = (int)(UIMULTIPLIER() * (getScreenDensity()*widthDips));

        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)v.getLayoutParams();
        params.width = scaledWidth;

        v.setLayoutParams(params);
    }

    public static void resizeHeight(@Nullable View v, int heightDips)
    {
        if (v == null)
        {
            return;
        }

        int scaledHeight = (int)(UIMULTIPLIER() * (getScreenDensity()*heightDips));

        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams)v.getLayoutParams();
        params.height = scaledHeight;

        v.setLayoutParams(params);
    }

    public static void resizeText(@Nullable TextView text, int fontSIze) {
        // The dp size is converted to pixels and multiplied by the screen-size factor; setting it
        // in PX units keeps the system from scaling it again.
        float pixels = CCUtils.INSTANCE.convertDpToPixel(fontSIze, Model.getInstance().getContext());

        if (text != null)
        {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIMULTIPLIER() * pixels);
        }
    }


    /**
     * The bitmap takes its size from the layout params, so width and height must be positive pixel
     * values; MATCH_PARENT or WRAP_CONTENT are negative and make createBitmap throw.
     */
    public static Bitmap toBitmap(View view, int cornerDips)
    {
        // Define a bitmap with the size from the view's layout params
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);

        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);


        // Layout the view on the canvas
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        // The view draws at its current bounds into the bitmap; a view that was never laid out may
        // draw nothing.
        view.draw(canvas);

        // A positive radius masks the capture with a rounded rectangle in the same way as
        // getRoundedCornerBitmap; zero or negative returns the capture unmasked.
        if (cornerDips > 0)
        {

            Bitmap output = Bitmap.createBitmap(returnedBitmap.getWidth(), returnedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c2 = new Canvas(output);
            final int color = 0xff424242;
            Paint paint = new Paint();
            final Rect rect2 = new Rect(0, 0, returnedBitmap.getWidth(), returnedBitmap.getHeight());
            final RectF rectF = new RectF(rect2);

            // Create the rounded border bitmap
            paint.setAntiAlias(true);
            c2.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            c2.drawRoundRect(rectF, cornerDips, cornerDips, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c2.drawBitmap(returnedBitmap, rect2, rect2, paint);

            return output;
        }
        else
        {
            return returnedBitmap;
        }

    }

    //--------------------------------------------------------------------------------------------------
    public int layoutRes() {
        // 0 means no layout is inflated; subclasses return a layout resource to have initialize
        // inflate it into this view.
        return 0;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // A null configuration marks the first initialization, the only pass that inflates.
        this.initialize(null);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Passing the new configuration lets subclasses react to the change without inflating the
        // layout a second time.
        this.initialize(config);
    }

    public void initialize(@Nullable Configuration config) {
        // Inflate the layout only on first initialization, not on configuration changes
        if (config == null) {
            int layout = layoutRes();
            if (layout > 0) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated children are attached directly to this view.
                inflater.inflate(layout, this);
            }
        }

    }

    //region styleable
    public void setBorderColor(int color) {
        borderColor = color;
        updateBackgroundDrawable();
    }

    public void setBorderWidth(Integer width) {
        // Unboxing a null Integer here throws.
        borderWidth = width;
        updateBackgroundDrawable();
    }

    public void setCornerRadius(Integer radius) {
        cornerRadius = radius;
        updateBackgroundDrawable();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overrides the platform method so the colour is kept and combined with the current
        // corners and border instead of replacing the background outright.
        backgroundColor = color;
        updateBackgroundDrawable();
    }

    /**
     * Builds a new drawable from all four style fields each time, so the latest value of each one
     * shows.
     */
    private void updateBackgroundDrawable() {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setStroke(borderWidth, borderColor);
        setBackground(gradientDrawable);

    }
    //endregion
}
