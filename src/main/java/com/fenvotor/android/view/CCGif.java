/*
 * Compound view that shows an image resource in an inner ImageView loaded through Glide, fitted to
 * the centre with a cross-fade. A resource id may be set before or after initialize: setGif(int)
 * stores it, and the load runs whenever the ImageView is known, so an id set early is loaded when
 * initialize finds the view.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.fenvotor.android.FenvotorApplication;
import com.fenvotor.android.lib.R;

public class CCGif extends CCView {

    /**
     * Instance Variable
     */
    public ImageView gifView = null;
    /**
     * Defaults to 0 until setGif(int) is called.
     */
    public int gifResId;

    // CONSTRUCTORS
    public CCGif(Context context) {
        this(context, null);
    }
    public CCGif(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CCGif(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_gif;
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);

        // The inner ImageView from the cc_gif layout; it must be found before any load can run.
        this.gifView = (ImageView) this.findViewById(R.id.gif_internal);

        this.setGif();
    }

    public void setGif(int gifResId){
        this.gifResId = gifResId;

        // Reloads at once if the view exists; otherwise the stored id waits for initialize.
        this.setGif();
    }

    private void setGif(){
        // Sets the view GIF image
        if(gifView != null){
            RequestOptions requestOptions = new RequestOptions();
            requestOptions = requestOptions.fitCenter();
            // Binding to the view ties the request to the hosting activity's or fragment's
            // lifecycle.
            Glide.with(this.gifView)
                    .load(this.gifResId)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(requestOptions)
                    .into(this.gifView);
        }
    }
}
