/*
 * Alert dialog with a title, a description, a divider line and a single button that hides the
 * dialog and then calls an optional click listener. The static show methods build the dialog with
 * the localised OK label and hand it to CCDialogFragment to display. initialize finds and styles
 * the child views, and set then fills them, so set needs initialize to have run first.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.lib.R;

public class CCOKDialog extends CCDialog {

    public interface CCTwoButtonDialogResult {
        // If confirmed is 'true' then the confirm button was pressed
        void onComplete(boolean confirmed);
    }

    //Variables
    public View.OnClickListener okClickListener;

    // Instance Variable
    public CCTextView titleView = null;
    public CCTextView descriptionView = null;
    public CCButton closeButton = null;


    /**
     * Builds the dialog with the label_alert_ok string as the button text and shows it through the
     * activity's support fragment manager.
     */
    public static void show(CCFragmentActivity from, String title, String description, View.OnClickListener okListener) {
        String buttonLabel = from.getString(R.string.label_alert_ok);
        CCOKDialog dialogView = new CCOKDialog(from, title, description, okListener, buttonLabel);
        CCDialogFragment.Companion.showAlert(from.getSupportFragmentManager(), dialogView);
    }

    /**
     * With no listener, pressing the button only hides the dialog.
     */
    public static void show(CCFragmentActivity from, String title, String description) {
        CCOKDialog.show(from, title, description, null);
    }

    // CONSTRUCTORS
    public CCOKDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CCOKDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * initialize must run before set, because set writes into the views that initialize looks up.
     */
    public CCOKDialog(Context context, String title, String description, View.OnClickListener okListener, String buttonLabel) {
        this(context, null);
        this.initialize(null);
        this.set(title, description, okListener, buttonLabel);
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);

        this.titleView = (CCTextView) this.findViewById(R.id.title);
        this.descriptionView = (CCTextView) this.findViewById(R.id.description);
        // The single button has the id indicator in the cc_ok_dialog layout.
        this.closeButton = (CCButton) this.findViewById(R.id.indicator);

        // Setup line
        View lineView = this.findViewById(R.id.line);

        CCView.resizeText(this.titleView, 20);
        CCView.resizeHeight(lineView, 4);
        this.titleView.setTextColor(BodyTextColor());
        this.descriptionView.setTextColor(BodyTextColor());
        CCView.resizeText(this.descriptionView, 16);

        lineView.setBackgroundColor(BorderColor());

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog hides before the listener runs, so the listener sees it already
                // hidden.
                CCOKDialog.this.hide();

                if (CCOKDialog.this.okClickListener != null) {
                    CCOKDialog.this.okClickListener.onClick(v);
                }
            }
        });

        // Skin
        CCView.skin(this.closeButton, BorderColor(), CornerRadius(), 0, 0);
        CCView.resizeText(this.closeButton, 16);
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_ok_dialog;
    }

    /**
     * A null okListener leaves the button only hiding the dialog.
     */
    public void set(String title, String description, View.OnClickListener okListener, String buttonLabel) {

        this.titleView.setText(title);
        this.descriptionView.setText(description);
        this.okClickListener = okListener;
        this.closeButton.setText(buttonLabel);

    }

}
