/*
 * A text-input dialog with a title, an optional description, one edit field and a vertical stack
 * of buttons. The static show overloads turn each CCDialogButtonConfig into a button tagged
 * BUTTON_TYPE_DISABLE_IF_EMPTY and append a cancel button, and both report through
 * onTextfieldDialogFinish. The dialog is then handed to CCDialogFragment. A text watcher keeps the
 * tagged buttons enabled only while the trimmed input is non-empty and copies the current text
 * into each tagged button's data map, where the click handler reads it back. Button sizes are set
 * once, after the first layout pass.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCColor;
import com.fenvotor.android.utilities.CCObjectUtil;
import com.fenvotor.android.utilities.CCUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CCTextfieldDialog extends CCDialog
{
    public LinearLayout buttonContainer;
    public CCTextView title;
    public CCTextView textView;
    public CCEditText editText;

    /**
     * Marker stored as a button's buttonId; both setupButton and the text watcher match on it to
     * decide which buttons depend on the field having text.
     */
    public static String BUTTON_TYPE_DISABLE_IF_EMPTY = "BUTTON_TYPE_DISABLE_IF_EMPTY";
    /**
     * Key under which the watcher stores the field's text in a tagged button's data map, and which
     * the click handler in show reads back.
     */
    public static String TEXTFIELD_DIALOG_VALUE = "TEXTFIELD_DIALOG_VALUE";

    public enum TextFieldDialogType {
        TEXTFIELD_DIALOG_TYPE_DEFAULT,
        TEXTFIELD_DIALOG_TYPE_PASSWORD
    }

    public View line;
    public CCTextfieldDialog(Context context) {
        this(context, null);
    }

    public CCTextfieldDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCTextfieldDialog(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the child views, then applies the shared CCView colors and text sizes; the hint
     * color is the body color at half alpha.
     */
    @Override
    public void initialize(Configuration newConfig) {
        super.initialize(newConfig);
        title = (CCTextView)findViewById(R.id.title);
        textView = (CCTextView)findViewById(R.id.description);
        editText = (CCEditText)findViewById(R.id.editText);
        buttonContainer = (LinearLayout)findViewById(R.id.buttonContainer);
        line = findViewById(R.id.line);

        title.setTextColor(CCView.BodyTextColor());
        textView.setTextColor(CCView.BodyTextColor());

        line.setBackgroundColor(CCView.BorderColor());

        CCView.skin(editText);

        editText.setTextColor(CCView.BodyTextColor());
        editText.setHintTextColor(CCColor.adjustAlpha(CCView.BodyTextColor(), 0.5f));

        CCView.resizeHeight(line, 4);
        CCView.skin(this);
        CCView.resizeText(textView, 16);
        CCView.resizeText(editText, 20);
    }

    @Override
    public int layoutRes()
    {
        return R.layout.cc_textfield_dialog;
    }

    public static void show(CCFragmentActivity a, String title, String description, List<CCDialogButtonConfig> buttons, String defaultValue, TextFieldDialogType type, final onTextfieldDialogFinish finish) {
        show(a, title, description, buttons, defaultValue, type, "", finish);
    }

    /**
     * Each config becomes a tagged button whose click calls finish with true, the config's label
     * and the stored text; the cancel button comes last, has a null id so it is never disabled,
     * and calls finish with false and two nulls.
     */
    public static void show(CCFragmentActivity a, String title, String description,
                            List<CCDialogButtonConfig> buttons,
                            String defaultValue,
                            TextFieldDialogType type,
                            String hint,
                            final onTextfieldDialogFinish finish) {
        List<CCDialogButton> buttonConfigs = new ArrayList<>();
        for(final CCDialogButtonConfig config: buttons) {
            buttonConfigs.add(
                CCDialogButton.create(a,
                    BUTTON_TYPE_DISABLE_IF_EMPTY, config.description,
                    new CCDialog.OnCCDialogButtonClick() {
                        @Override public void onClick(HashMap<String, Object> data) {
                            finish.onComplete(true, config.label, (String)data.get(TEXTFIELD_DIALOG_VALUE));
                        }
                    })
            );
        }
        buttonConfigs.add(
            CCDialogButton.create(a, null, a.getString(R.string.label_alert_cancel),
                new CCDialog.OnCCDialogButtonClick() {
                    @Override public void onClick(HashMap<String, Object> data) {
                        finish.onComplete(false, null, null);
                    }
                })
        );
        show(a, title, description, buttonConfigs, defaultValue, type, hint);
    }

    public static void show(CCFragmentActivity a, String title, String description, List<CCDialogButtonConfig> buttons, String defaultValue, final onTextfieldDialogFinish finish) {
        show(a, title, description, buttons, defaultValue, TextFieldDialogType.TEXTFIELD_DIALOG_TYPE_DEFAULT, finish);
    }

    /**
     * Takes fully built buttons and only constructs and presents the dialog, so no finish callback
     * is wired here.
     */
    public static void show(CCFragmentActivity a, String title, String description, List<CCDialogButton> buttons, String defaultValue, TextFieldDialogType type, String hint) {
        CCTextfieldDialog textfieldDialog = new CCTextfieldDialog(a, title, description, buttons, defaultValue, type, hint);
        CCDialogFragment.Companion.showAlert(a.getSupportFragmentManager(), textfieldDialog);
    }

    /**
     * initialize must run before setupButton and the text setters, because it assigns the view
     * fields they use.
     */
    public CCTextfieldDialog(Context context, String title, String description,
                             List<CCDialogButton> buttons,
                             String defaultValue,
                             TextFieldDialogType type,
                             String hint) {
        super(context);
        initialize(null);

        setupButton(buttons);
        CCView.resizeText(this.title, 20);
        this.title.setText(title);
        textView.setText(description);

        // An empty or null description hides the description view, so the layout does not keep an
        // empty gap.
        if(textView.getText().length() <= 0) {
            textView.setVisibility(View.GONE);
        }

        // The default value is applied only in debug builds. It is set before the watcher is
        // attached, so it does not enable the tagged buttons or fill their data until the user
        // edits the text.
        if(CCUtils.INSTANCE.IS_DEBUG() && defaultValue != null) {
            editText.setText(defaultValue);
        }

        switch (type) {
            case TEXTFIELD_DIALOG_TYPE_PASSWORD:
                // Password mode uses a fixed hint resource and ignores the hint argument.
                editText.setHint(R.string.label_camera_wireless_ssid_password_placeholder);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setToggleSecureTextEntryButtonOff(R.string.EYE_FA);
                editText.setToggleSecureTextEntryButtonOn(R.string.EYE_SLASH_FA);
                break;

            case TEXTFIELD_DIALOG_TYPE_DEFAULT:
            default:
                editText.setHint(hint == null ? "" : hint);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                // A zero resource id for both toggle labels leaves the plain field without a
                // show/hide control.
                editText.setToggleSecureTextEntryButtonOn(0);
                editText.setToggleSecureTextEntryButtonOff(0);
                break;
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For example, input of three spaces trims to length 0 and disables the buttons,
                // but any stored value is the untrimmed text.
                boolean enabled = editText.getText().toString().trim() != null &&
                        editText.getText().toString().trim().length() > 0;
                int childCount = buttonContainer.getChildCount();
                for(int i = 0; i < childCount; i++) {
                    // Each child of buttonContainer is cast to CCDialogButton, so only
                    // CCDialogButton views may be added to it.
                    CCDialogButton dialogButton = (CCDialogButton)CCObjectUtil.uncheckedCast(buttonContainer.getChildAt(i));
                    if(dialogButton.buttonId != null && dialogButton.buttonId.equals(BUTTON_TYPE_DISABLE_IF_EMPTY)) {
                        dialogButton.setEnabled(enabled);
                        dialogButton.data.put(TEXTFIELD_DIALOG_VALUE, editText.getText().toString());
                    }
                }
            }
        });
    }

    public static void relayoutButtons(CCTextfieldDialog dialog) {
        dialog.layoutButtons();
    }

    /**
     * Gives each button the full container width, a height of 50 times UIMULTIPLIER times the
     * density, and 5 dp top and bottom margins. For example, density 2 and multiplier 1 give 100
     * px by container width, with 10 px margins.
     */
    private void layoutButtons()
    {
        int childCount = buttonContainer.getChildCount();

        for(int i = 0; i < childCount; i++)
        {
            View v = buttonContainer.getChildAt(i);

            // The container width is 0 until the view has been laid out, which is why this method
            // runs from a global layout listener.
            int containerWidth = buttonContainer.getWidth();
            float dpR = this.getResources().getDisplayMetrics().density;
            int height = (int)(50 * CCView.UIMULTIPLIER() * dpR);
            int mg = (int)(5 * dpR);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(containerWidth, height);
            params.setMargins(0, mg, 0, mg);

            v.setLayoutParams(params);
        }
    }

    public void setupButton(List<CCDialogButton> list) {
        for(final CCDialogButton button: list) {
            // The button holds the dialog only through a weak reference, so the button does not
            // keep the dialog alive.
            button.weakDialog = new WeakReference<CCDialog>(this);
            if(button.buttonId != null && button.buttonId.equals(BUTTON_TYPE_DISABLE_IF_EMPTY)) {
                // Tagged buttons start disabled because the field starts empty from the watcher's
                // point of view.
                button.setEnabled(false);
            }
            buttonContainer.addView(button);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself first, so the buttons are resized only after the
                // first layout pass and not on every later one.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                relayoutButtons(CCTextfieldDialog.this);
            }
        });
    }

    @Override
    public boolean canDismiss() {
        // The keyboard focus is released before the dialog agrees to close.
        editText.resignFirstResponder();
        return true;
    }

    public interface onTextfieldDialogFinish {
        void onComplete(boolean cancelled, String label, String response);
    }
}
