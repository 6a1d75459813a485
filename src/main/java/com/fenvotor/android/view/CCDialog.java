/*
 * Dialog content view with a themed border, rounded corners and background, plus buttons that run
 * a callback and close the dialog. Hiding goes through dialogFragment, which must be assigned
 * before hide or hide1 is called. Each CCDialogButton reaches its dialog through weakDialog, which
 * the code adding the button must set. A click then checks canDismiss, runs the callback with the
 * button's data and hides the dialog.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import com.fenvotor.android.CCAndroidLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CCDialog extends CCView {
    public CCDialogFragment dialogFragment = null;

    /**
     * Plain holder for a button's label and description text.
     */
    public static class CCDialogButtonConfig {
        public String label;
        public String description;

        public CCDialogButtonConfig(String label, String description) {
            this.label = label;
            this.description = description;
        }
    }

    @Override
    public void initialize(Configuration newConfig) {
        super.initialize(newConfig);

        setBorderColor(BorderColor());
        // Sizes scale with screen density and UIMULTIPLIER; for density 2 and multiplier 1 the
        // border is 6 px and the corner radius 20 px, truncated to int.
        setBorderWidth((int) (3 * getScreenDensity() * UIMULTIPLIER()));
        setCornerRadius((int) (10 *getScreenDensity() * UIMULTIPLIER()));
        setBackgroundColor(BGColor());
    }

    @Override
    public int layoutRes() {
        return 0;
    }

    /**
     * Gate for button clicks: when it returns false, a dialog button neither runs its callback nor
     * hides the dialog.
     */
    public boolean canDismiss() {
        return true;
    }

    public void hide() {
        hide(null);
    }

    public void hide(DialogInterface.OnDismissListener listener) {
        dialogFragment.hide(listener);
    }

    /**
     * Same as hide, but passes a click listener to the fragment's hide1.
     */
    public void hide1(DialogInterface.OnClickListener listener) {
        dialogFragment.hide1(listener);
    }

    public static interface OnCCDialogButtonClick {
        void onClick(HashMap<String, Object> data);
    }

    public static class CCDialogButton extends CCButton {
        public String buttonId;
        public HashMap<String, Object> data = new HashMap<>();
        public OnCCDialogButtonClick callback = null;
        public WeakReference<CCDialog> weakDialog;

        /**
         * Returns null if the button could not be constructed; an exception after construction is
         * logged and the partly set-up button is still returned.
         */
        public static CCDialogButton create(Context context, String buttonId, String title, OnCCDialogButtonClick callback) {
            CCDialogButton button = null;
            try{
                // Wrapping the context applies the shared button text style to the new button.
                ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, CCView.ButtonTextStyle());
                button = new CCDialogButton(contextWrapper);
                button.setGravity(Gravity.CENTER);
                button.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                CCView.skin(button, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);
                button.buttonId = buttonId;
                button.callback = callback;
                button.setText(title);
                CCView.resizeText(button, 16);

                // The click listener reaches the button only through a weak reference, so the
                // listener holds no strong link to it.
                final WeakReference buttonRef = new WeakReference<>(button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CCDialogButton button = (CCDialogButton)buttonRef.get();

                        if (button != null) {
                            if (button.weakDialog != null) {
                                CCDialog dialog = button.weakDialog.get();

                                if (dialog != null) {
                                    if (dialog.canDismiss()) {
                                        // callback must be non-null here; it runs before the
                                        // dialog starts hiding.
                                        button.callback.onClick(button.data);
                                        // An empty dismiss listener is passed instead of null.
                                        dialog.hide(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
            }catch (Exception ex){
                CCAndroidLog.DEBUG_LOG(ex.getMessage());
            }

            return button;
        }

        public CCDialogButton(Context context) {
            this(context, null);
        }

        public CCDialogButton(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public CCDialogButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }
    }

    public CCDialog(Context context) {
        this(context, null);
    }

    public CCDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
