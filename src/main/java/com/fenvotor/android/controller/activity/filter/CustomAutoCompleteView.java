/*
 * Autocomplete text view whose filtering ignores what the user typed, so the suggestion list shown
 * is not narrowed by the input.
 */
package com.fenvotor.android.controller.activity.filter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView {


    public CustomAutoCompleteView(Context context) {
        super(context);
    }

    // this is how to disable AutoCompleteTextView filter
    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        // The key code still reaches the parent unchanged; only the text is replaced.
        String filterText = "";
        super.performFiltering(filterText, keyCode);
    }


    public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
