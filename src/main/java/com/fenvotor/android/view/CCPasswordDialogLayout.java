/*
 * Builds a dialog view that asks for a password and reports the outcome through an
 * onRequestPasswordFinish callback. The static show creates the layout, fills its title,
 * description and callback with set, then hands it to CCDialogFragment as an alert. initialize
 * looks up the child views and keeps the OK button disabled and dimmed until the password field
 * holds text. It also wires the indicator button to hide the dialog and call back with false and
 * an empty value, and the OK button to hide it and call back with true and the typed text.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.lib.R;

import java.lang.ref.WeakReference;

public class CCPasswordDialogLayout extends CCDialog {
    public CCTextView titleView;
    public CCTextView descriptionView;
    public CCButton okButton;
    public CCEditText password;
    /**
     * Set by set and may stay null, in which case both buttons only hide the dialog.
     */
    public onRequestPasswordFinish callback;

    public CCPasswordDialogLayout(Context context)
    {
        this(context, null);

        // The one-argument constructor, which show uses, runs initialize itself after delegating,
        // so the child view fields are filled before set is called.
        initialize(null);
    }

    public CCPasswordDialogLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CCPasswordDialogLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public static void show(final CCFragmentActivity activity, String title, String description, onRequestPasswordFinish callback)
    {
        final CCPasswordDialogLayout layout = new CCPasswordDialogLayout(activity);
        layout.set(title, description, callback);

        CCDialogFragment.Companion.showAlert(activity.getSupportFragmentManager(), layout);
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);

        titleView = (CCTextView) findViewById(R.id.title);
        descriptionView = (CCTextView) findViewById(R.id.description);
        CCButton indicator = (CCButton) findViewById(R.id.indicator);
        okButton = (CCButton) findViewById(R.id.okButton);
        password = (CCEditText) findViewById(R.id.password);
        View line = findViewById(R.id.line);

        // Starts disabled at half opacity because the field is empty; the watcher below keeps both
        // in step with the text.
        okButton.setEnabled(false);
        okButton.setAlpha(0.5f);

        password.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Check field length
                if(password.getText() != null) {
                    // Enabled only for a non-empty value: typing one character enables it at alpha
                    // 1.0, and deleting the last character disables it again at 0.5.
                    okButton.setEnabled(password.getText().toString().length() > 0);
                }

                // Show / Hide Button
                okButton.setAlpha(okButton.isEnabled() ? 1.0f : 0.5f);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        titleView.setTextColor(CCView.BodyTextColor());
        descriptionView.setTextColor(CCView.BodyTextColor());
        line.setBackgroundColor(CCView.BorderColor());

        // The click handlers read the callback through a weak reference to this layout rather than
        // capturing the layout directly.
        final WeakReference<CCPasswordDialogLayout> dialogRef = new WeakReference<CCPasswordDialogLayout>(this);
        indicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Cancel path: the dialog hides first, then the callback gets false with an empty
                // value.
                hide();
                if(dialogRef.get() != null && dialogRef.get().callback != null) {
                    dialogRef.get().callback.onComplete(false, "");
                }
            }
        });

        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                hide();
                // The callback receives the text exactly as typed, with no trimming.
                if (dialogRef.get() != null && dialogRef.get().callback != null &&password.getText() != null) {
                    dialogRef.get().callback.onComplete(true, password.getText().toString());
                }
            }
        });
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_password_dialog;
    }

    // Public
    public void set(String title, String description, onRequestPasswordFinish callback)
    {
        // Looks the views up only when both are still null, such as on a layout built by a
        // constructor that did not run initialize.
        if(titleView == null && descriptionView == null) {
            titleView = (CCTextView) findViewById(R.id.title);
            descriptionView = (CCTextView) findViewById(R.id.description);
        }
        titleView.setText(title);
        descriptionView.setText(description);

        // An empty description hides its view with GONE so it takes no space in the dialog.
        if(descriptionView.getText().toString().length() <= 0) {
            descriptionView.setVisibility(View.GONE);
        }

        this.callback = callback;
    }

    public interface onRequestPasswordFinish
    {
        /**
         * okButton is true only when the OK button was pressed, and value then holds the entered
         * password; on the indicator path it is false with an empty value.
         */
        void onComplete(boolean okButton, String value);
    }
}
