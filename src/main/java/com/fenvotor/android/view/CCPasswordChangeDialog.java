/*
 * Dialog that asks for a new password twice and shows a row of buttons below the fields.
 * Password-type buttons, marked by BUTTON_TYPE_PASSWORD, stay disabled until both fields are
 * non-empty, and a watcher on each field copies both values into every such button's data map. The
 * show overload that takes configs builds one password button per config plus a final Cancel
 * button, and reports the button's label and the two values, or a cancel, through
 * OnRequestPasswordChangeFinish. Buttons are sized to the container width after the first layout
 * pass.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCObjectUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class CCPasswordChangeDialog extends CCDialog {

    // Memory
    public LinearLayout buttonContainer = null;
    public CCEditText password = null;
    public CCEditText password2 = null;
    public String aTitle;
    public String aDescription;
    /**
     * Buttons given to the constructor; initialize passes them to setupButton.
     */
    public List<CCDialogButton> buttons;

    public interface OnRequestPasswordChangeFinish {
        void onComplete(boolean action, String buttonLabel, String value, String value2);
    }

    /**
     * Button id that marks a button as submitting the passwords.
     */
    public static String BUTTON_TYPE_PASSWORD = "BUTTON_TYPE_PASSWORD";
    /**
     * Keys under which the watcher stores the two field values in each password button's data map,
     * and from which the click callback reads them back.
     */
    public static String PASSWORD_CHANGE_VALUE = "PASSWORD_CHANGE_VALUE";
    public static String PASSWORD_CONFIRM_CHANGE_VALUE = "PASSWORD_CONFIRM_CHANGE_VALUE";


    // CONSTRUCTORS
    public CCPasswordChangeDialog(Context context) {
        this(context, null);
    }
    public CCPasswordChangeDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CCPasswordChangeDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CCPasswordChangeDialog(Context context, String aTitle, String aDescription, List<CCDialogButton> buttons) {
        super(context);

        // Stored before initialize because initialize reads the title, description and buttons.
        this.aTitle = aTitle;
        this.aDescription = aDescription;
        this.buttons = buttons;

        this.initialize(null);
    }

    @Override
    public boolean canDismiss() {
        this.password.resignFirstResponder();
        this.password2.resignFirstResponder();

        return true;
    }

    @Override
    public int layoutRes() {
        return R.layout.cc_password_change_dialog;
    }

    @Override
    public void initialize(Configuration configuration) {
        super.initialize(configuration);

        // Views are looked up and styled only when there is no configuration; with one, only the
        // buttons are set up again, using the container found earlier.
        if(configuration == null) {

            CCTextView titleView = (CCTextView) this.findViewById(R.id.title);
            ConstraintLayout lineView = (ConstraintLayout) this.findViewById(R.id.line);
            CCTextView descriptionView = (CCTextView) this.findViewById(R.id.description);
            this.password = (CCEditText) this.findViewById(R.id.password);
            this.password2 = (CCEditText) this.findViewById(R.id.password2);
            this.buttonContainer = (LinearLayout) this.findViewById(R.id.buttonContainer);

            titleView.setTextColor(BodyTextColor());
            descriptionView.setTextColor(BodyTextColor());
            lineView.setBackgroundColor(BorderColor());
            CCView.skin(this.password);
            CCView.skin(this.password2);
            this.password.setTextColor(BodyTextColor());
            this.password2.setTextColor(BodyTextColor());

            Resources resources = this.getResources();
            this.password.setHint(resources.getString(R.string.password_change_dialog_hint_1));
            this.password2.setHint(resources.getString(R.string.password_change_dialog_hint_2));

            CCView.skin(this);

            this.setupEditText(this.password);
            this.setupEditText(this.password2);

            titleView.setText(this.aTitle);
            descriptionView.setText(this.aDescription);

            // Hide an empty description
            if(descriptionView.getText().length() <= 0){
                descriptionView.setVisibility(View.GONE);
            }
        }

        this.setupButton(this.buttons);
    }

    /**
     * Adds the same watcher logic to a field; since both fields get it, editing either one
     * refreshes every password button.
     */
    private void setupEditText(CCEditText editText){
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // A button is enabled only when both fields hold at least one character; with
                // "abc" and an empty second field it stays disabled.
                if (CCPasswordChangeDialog.this.password.getText() != null && CCPasswordChangeDialog.this.password2.getText() != null) {
                    boolean hasValue = CCPasswordChangeDialog.this.password.getText().length() > 0
                                        && CCPasswordChangeDialog.this.password2.getText().length() > 0;
                    int count = CCPasswordChangeDialog.this.buttonContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View view = CCPasswordChangeDialog.this.buttonContainer.getChildAt(i);
                        // Casts each child without checking; setupButton adds only CCDialogButton
                        // children.
                        CCDialogButton button = CCObjectUtil.uncheckedCast(view);
                        String buttonType = button.buttonId;
                        if (buttonType != null && buttonType.equals(CCPasswordChangeDialog.BUTTON_TYPE_PASSWORD)) {
                            // Both values are copied on every edit, so the data map always holds
                            // the latest text when the button is clicked.
                            button.data.put(CCPasswordChangeDialog.PASSWORD_CHANGE_VALUE, CCPasswordChangeDialog.this.password.getText().toString());
                            button.data.put(CCPasswordChangeDialog.PASSWORD_CONFIRM_CHANGE_VALUE, CCPasswordChangeDialog.this.password2.getText().toString());
                            button.setEnabled(hasValue);
                        }
                    }
                }
            }

        });
    }

    static public void show(@NonNull CCFragmentActivity from, String title, String description, List<CCDialogButton> buttons) {
        CCPasswordChangeDialog dialogView = new CCPasswordChangeDialog(from, title, description, buttons);
        CCDialogFragment.Companion.showAlert(from.getSupportFragmentManager(), dialogView);
    }

    /**
     * Each config becomes a password button whose click reports true, the config's label and the
     * two values read back from the button's data map.
     */
    public static void show(CCFragmentActivity from, String title, String description, List<CCDialogButtonConfig> buttons, final OnRequestPasswordChangeFinish finish) {
        List<CCDialogButton> buttonFinishedList = new ArrayList<>();
        for (final CCDialogButtonConfig config : buttons) {
            CCDialogButton button = CCDialogButton.create(from, BUTTON_TYPE_PASSWORD, config.description, new OnCCDialogButtonClick() {
                @Override
                public void onClick(HashMap<String, Object> date) {
                    finish.onComplete(true, config.label, (String)date.get(PASSWORD_CHANGE_VALUE), (String)date.get(PASSWORD_CONFIRM_CHANGE_VALUE));
                }
            });
            buttonFinishedList.add(button);
        }

        // Cancel has a null id, so the watcher never disables it; its click reports false with all
        // other values null.
        CCDialogButton cancel = CCDialogButton.create(from, null, from.getString(R.string.label_alert_cancel), new OnCCDialogButtonClick() {
            @Override
            public void onClick(HashMap<String, Object> date) {
                finish.onComplete(false, null, null, null);
            }
        });
        // Added last, so Cancel appears after the config buttons.
        buttonFinishedList.add(cancel);

        CCPasswordChangeDialog.show(from, title, description, buttonFinishedList);
    }

    /**
     * Static entry point to the private layoutButtons, for callers that need the sizes recomputed.
     */
    public static void relayoutButtons(CCPasswordChangeDialog dialog){
        dialog.layoutButtons();
    }

    public void setupButton(List<CCDialogButton> buttons){
        // Clears any earlier buttons so a repeated call does not add them twice.
        this.buttonContainer.removeAllViews();
        for(CCDialogButton button: buttons){
            // A weak reference gives each button its dialog without keeping the dialog reachable
            // through the button.
            button.weakDialog = new WeakReference<>(this);
            String buttonType = button.buttonId;
            if(buttonType != null && buttonType.equals(BUTTON_TYPE_PASSWORD)) {
                // Sets the starting enabled state by the same rule as the watcher; before the
                // fields exist, password buttons start disabled.
                button.setEnabled(this.password != null && this.password2 != null
                        && this.password.getText() != null && this.password2.getText() != null
                        && this.password.getText().length() > 0 && this.password2.getText().length() > 0);
            }
            this.buttonContainer.addView(button);
        }

        final CCPasswordChangeDialog dialog = this;
        this.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // The listener removes itself, so the buttons are sized only once, after the
                    // first layout, when the container has a real width.
                    dialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    dialog.layoutButtons();
                }
            }
        );
    }

    /**
     * Each button gets the full container width, a 44 dp height and 5 dp top and bottom margins;
     * at a density of 2.0 that is 88 px high with 10 px margins.
     */
    private void layoutButtons(){
        int buttonCount = this.buttonContainer.getChildCount();
        for(int i = 0; i < buttonCount; i++){
            View subView = this.buttonContainer.getChildAt(i);
            int cellWidth = this.buttonContainer.getWidth();
            float scale = getResources().getDisplayMetrics().density;
            int buttonMargin = (int) ((float) 5 * scale);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellWidth, (int) ((float)44 * scale));
            layoutParams.setMargins(0, buttonMargin, 0, buttonMargin);
            subView.setLayoutParams(layoutParams);
        }
    }
}
