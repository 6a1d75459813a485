/*
 * Button that underlines its text by adding the underline flag to the existing paint flags in
 * every constructor, and opts out of the reseller theme by always returning false from
 * getShouldUseResellerTheme.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

public class CCLinkButton extends CCButton {

    public CCLinkButton(Context context) {
        super(context);
        this.setPaintFlags(this.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
    }

    public CCLinkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPaintFlags(this.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
    }

    public CCLinkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setPaintFlags(this.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public boolean getShouldUseResellerTheme(){
        return false;
    }

}
