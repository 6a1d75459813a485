package com.fenvotor.android.view.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.CCView;

/**
 * Shows a QR code bitmap passed in through the static setImage. The image is read once in
 * initialize, so setting it later does not update a view that already exists.
 */
public class QRCodeGeneratorViewRelativeLayout extends CCView
{
    public ImageView imageView;
    public RelativeLayout helpLine;
    public CCTextView textView;

    /**
     * Static, so every instance shares one bitmap, held until it is replaced.
     */
    public static Bitmap staticBitmap;

    public QRCodeGeneratorViewRelativeLayout(Context paramContext)
    {
        this(paramContext, null);
    }

    public QRCodeGeneratorViewRelativeLayout(Context paramContext, AttributeSet paramAttributeSet)
    {
        this(paramContext, paramAttributeSet, 0);
    }

    public QRCodeGeneratorViewRelativeLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
    {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public static void setImage(Bitmap paramBitmap)
    {
        staticBitmap = paramBitmap;
    }

    public void initialize(Configuration paramConfiguration)
    {
        super.initialize(paramConfiguration);
        // The views are looked up in the layoutRes layout, which must contain these ids. helpLine
        // is tinted with the border color.
        this.imageView = ((ImageView)findViewById(R.id.qrCodeImage));
        this.textView = ((CCTextView)findViewById(R.id.description));
        this.helpLine = ((RelativeLayout)findViewById(R.id.helpLine));
        this.helpLine.setBackgroundColor(BorderColor());
        this.imageView.setImageBitmap(staticBitmap);
    }

    public int layoutRes()
    {
        return R.layout.qr_code_generator_view;
    }
}
