/*
 * Shows a QR code image with a description and a help line. setImage stores the bitmap in a static
 * field shared by every instance. initialize looks up the views from the qr_code_generator_view
 * layout, colours the help line with BorderColor(), and shows the stored bitmap. setImage must
 * therefore come before initialize; a later call does not update views that are already
 * initialized.
 */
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

public class QRCodeGeneratorViewRelativeLayout extends CCView
{
    public ImageView imageView;
    public RelativeLayout helpLine;
    public CCTextView textView;

    /**
     * Shared by all instances; null until setImage is called.
     */
    public static Bitmap staticBitmap;

    /**
     * The shorter constructors chain to the three-argument one with null attributes and style 0.
     */
    public QRCodeGeneratorViewRelativeLayout(Context context)
    {
        this(context, null);
    }

    public QRCodeGeneratorViewRelativeLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public QRCodeGeneratorViewRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public static void setImage(Bitmap bitmap)
    {
        staticBitmap = bitmap;
    }

    /**
     * The ids qrCodeImage, description and helpLine must exist in the layout; helpLine is
     * dereferenced at once.
     */
    public void initialize(Configuration config)
    {
        super.initialize(config);
        this.imageView = findViewById(R.id.qrCodeImage);
        this.textView = findViewById(R.id.description);
        this.helpLine = findViewById(R.id.helpLine);
        this.helpLine.setBackgroundColor(BorderColor());
        this.imageView.setImageBitmap(staticBitmap);
    }

    /**
     * Layout resource whose views initialize looks up by id.
     */
    public int layoutRes()
    {
        return R.layout.qr_code_generator_view;
    }
}
