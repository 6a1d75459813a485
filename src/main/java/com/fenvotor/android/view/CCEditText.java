/*
 * Text field that tries to apply the app font, selects all text on focus, uses the Done IME
 * action, and can show an icon at its end that switches password masking on and off. The icon
 * resource ids come from XML attributes, the public setters or convertToType. Each of these paths
 * ends in updateToggleButton, which shows the icon and installs a touch listener only when both
 * ids are set and the input type is exactly password, and otherwise removes both. Tapping the icon
 * swaps the transformation method and redraws the icon. Text watchers added after construction are
 * recorded so clearTextChangeListeners can detach them together.
 */
package com.fenvotor.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatEditText;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

import java.util.ArrayList;

public class CCEditText extends AppCompatEditText {

    /**
     * String resource ids for the two icon states; 0 means unset, and the icon appears only when
     * both are above 0.
     */
    public int toggleSecureTextEntryButtonOn = 0;
    public int toggleSecureTextEntryButtonOff = 0;


    /**
     * Static entry point to the private toggle: it flips masking and refreshes the icon, the same
     * as tapping the icon.
     */
    public static void activateSecureToggle(CCEditText editText) {
        editText.onToggleSecureTextButtonClick();
    }

    public CCEditText(Context context) {
        super(context);

        init(context, null);
    }

    public CCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public CCEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    /**
     * Records watchers added through addTextChangedListener so clearTextChangeListeners can remove
     * them as a group.
     */
    public ArrayList<TextWatcher> mListeners = new ArrayList<>();

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // mListeners is still null while AppCompatEditText's constructor adds its own watcher
        if (watcher != null && mListeners != null && !mListeners.contains(watcher)) {
            mListeners.add(watcher);
        }
    }

    public void init(Context context, AttributeSet attrs){
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        // Makes the keyboard's action key read Done rather than Next.
        this.setImeOptions(EditorInfo.IME_ACTION_DONE);

        setDefaultFont();

        if(attrs != null) {
            // Reads the two icon ids from the CCEditText styleable; an attribute that is absent
            // leaves its field at 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CCEditText, 0, 0);
            try {
                if (a.hasValue(R.styleable.CCEditText_toggleSecureTextEntryButtonOn)) {
                    toggleSecureTextEntryButtonOn = a.getResourceId(R.styleable.CCEditText_toggleSecureTextEntryButtonOn, 0);
                }
                if (a.hasValue(R.styleable.CCEditText_toggleSecureTextEntryButtonOff)) {
                    toggleSecureTextEntryButtonOff = a.getResourceId(R.styleable.CCEditText_toggleSecureTextEntryButtonOff, 0);
                }
            } finally {
                // Recycled in finally so the TypedArray is returned even if reading an attribute
                // throws.
                a.recycle();
            }
        }

        // Both setters call updateToggleButton, so the icon state matches the attributes and the
        // current input type as soon as construction ends.
        setToggleSecureTextEntryButtonOff(toggleSecureTextEntryButtonOff);
        setToggleSecureTextEntryButtonOn(toggleSecureTextEntryButtonOn);
        setSelectAllOnFocus(true);
    }

    /**
     * Only watchers recorded in mListeners are removed; any watcher added while the superclass
     * constructor ran, before the list existed, stays attached.
     */
    public void clearTextChangeListeners(){
        for (TextWatcher watcher:mListeners) {
            super.removeTextChangedListener(watcher);
        }
        mListeners.clear();
    }

    /**
     * Each branch sets the input type before the icon ids, because updateToggleButton checks the
     * input type and would otherwise judge against the old one.
     */
    public void convertToType(CCTextfieldDialog.TextFieldDialogType type){
        switch (type){
            case TEXTFIELD_DIALOG_TYPE_DEFAULT:
                this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                // Zeroing both ids makes updateToggleButton drop the icon and the touch listener.
                this.setToggleSecureTextEntryButtonOn(0);
                this.setToggleSecureTextEntryButtonOff(0);
                break;
            case TEXTFIELD_DIALOG_TYPE_PASSWORD:
                this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // After the first setter the On id may still be 0, so that refresh clears the
                // icon; the second setter makes both ids positive and the icon appears.
                this.setToggleSecureTextEntryButtonOff(R.string.EYE_FA);
                this.setToggleSecureTextEntryButtonOn(R.string.EYE_SLASH_FA);
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setRightDrawable(Drawable drawable){
        // Set the drawable at the end (right) location
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
    }

    private boolean shouldShowSecureTextToggle(){
        // Exact equality, so any extra flag such as no-suggestions makes this false and hides the
        // toggle.
        boolean passwordType = this.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return passwordType;
    }

    private boolean secureTextEntryEnabled(){
        // Any non-null transformation counts as masked, not only a password transformation.
        return this.getTransformationMethod() != null;
    }

    private void onToggleSecureTextButtonClick(){
        // Toggle secure entry
        TransformationMethod transMethod = this.secureTextEntryEnabled() ? null : new PasswordTransformationMethod();
        this.setTransformationMethod(transMethod);

        updateToggleButton();
    }

    /**
     * Loads the icon string from the resource id and passes it to CCUtils with the hint colour
     * resource to build the drawable.
     */
    private Drawable getFADrawable(@StringRes int id){

        String icon = this.getContext().getResources().getString(id);
        Drawable d = CCUtils.INSTANCE.createAwesomeMenuIcon(this.getContext(), icon, R.color.hintcolor);

        return d;
    }

    private void updateToggleButton(){
        // Get Awesome icon drawable
        Drawable d = null;

        // Both ids must be set; with only one of them the icon is never shown.
        boolean enableTouch = (this.toggleSecureTextEntryButtonOn > 0 && this.toggleSecureTextEntryButtonOff > 0);

        if(enableTouch && shouldShowSecureTextToggle()) {
            // While the text is masked the Off icon is shown, and while it is visible the On icon
            // is shown.
            if(this.secureTextEntryEnabled()){
                d = this.getFADrawable(this.toggleSecureTextEntryButtonOff);
            }
            else {
                d = this.getFADrawable(this.toggleSecureTextEntryButtonOn);
            }

            // Set the drawable at the right location
            this.setRightDrawable(d);

            // Set a worker for the drawable click listener
            final CCEditText editText =  this;
            // Replaces any touch listener set on this view before.
            this.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // The tap counts when its x falls within the icon's width from the right
                        // edge; with a 600 px wide field and a 48 px icon, any x of 552 or more
                        // toggles.
                        int x = editText.getWidth();
                        Drawable[] drawables = editText.getCompoundDrawables();
                        // getCompoundDrawables returns left, top, right, bottom, so index 2 is the
                        // right slot.
                        if(drawables.length > 2) {
                            Drawable right = drawables[2];
                            if(right != null && event.getX() >= (x - right.getBounds().width())) {
                                // Handle click on the right drawable
                                onToggleSecureTextButtonClick();
                                // Returning true consumes the touch so the field does not also
                                // handle it.
                                v.performClick();
                                return true;
                            }
                        }
                    }
                    // Touches outside the icon fall through to the normal EditText handling.
                    return false;
                }
            });
        }
        else{
            // Clear the drawable and touch listener
            this.setRightDrawable(null);
            // Removing the listener stops taps at the right edge from toggling once the icon is
            // hidden.
            this.setOnTouchListener(null);
        }
    }

    /**
     * Picks the font by the current typeface: bold maps to the medium file, italic to the thin
     * file, and anything else to the regular file.
     */
    private void setDefaultFont(){
        int appFontResId = R.string.APP_FONT_NAME_ASSET_FILE_REGULAR;
        Typeface existingFont = this.getTypeface();
        if(existingFont != null) {
            if (existingFont.isBold()) {
                appFontResId = R.string.APP_FONT_NAME_ASSET_FILE_MEDIUM;
            } else if (existingFont.isItalic()) {
                appFontResId = R.string.APP_FONT_NAME_ASSET_FILE_THIN;
            }
        }
        String appFontName = this.getContext().getResources().getString(appFontResId);
        // An empty font name, or a font that CCUtils cannot load, leaves the existing typeface in
        // place.
        if(appFontName.length() > 0) {
            Typeface appFont = CCUtils.INSTANCE.getFont(this.getContext(), appFontName);
            if(appFont != null) {
                this.setTypeface(appFont);
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public boolean resignFirstResponder() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns the InputMethodManager's answer on whether the keyboard was actually hidden.
        boolean didHide = inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
        return didHide;
    }

    public void showKeyboard(){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput switches the keyboard's state, so a keyboard that is already showing may
        // be hidden instead.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // Getters and Setters
    public void setToggleSecureTextEntryButtonOff(int toggleSecureTextEntryButtonOff) {
        this.toggleSecureTextEntryButtonOff = toggleSecureTextEntryButtonOff;
        // Refreshes the icon right away, so setting the ids one at a time can briefly leave the
        // icon hidden.
        updateToggleButton();
    }

    public void setToggleSecureTextEntryButtonOn(int toggleSecureTextEntryButtonOn) {
        this.toggleSecureTextEntryButtonOn = toggleSecureTextEntryButtonOn;
        updateToggleButton();
    }
}
