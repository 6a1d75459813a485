/*
 * A CCOKDialog variant that adds a second button and an optional hint line with an icon. Both
 * buttons report through one CCTwoButtonDialogResult: the button set up by the parent's set passes
 * false, and this class's okButton passes true after hiding the dialog. The static show builds the
 * dialog, fills it through set and presents it with CCDialogFragment.
 */
package com.fenvotor.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCColor;
import com.joanzapata.iconify.widget.IconTextView;

public class CCTwoButtonDialog extends CCOKDialog
{
    public IconTextView hintIcon;
    public CCTextView hint;

    public CCButton okButton;
    /**
     * Stored by set and read when okButton is clicked, so it can be replaced by calling set again.
     */
    public CCOKDialog.CCTwoButtonDialogResult completion;

    @Override
    public int layoutRes()
    {
        return R.layout.cc_two_button_dialog;
    }

    public CCTwoButtonDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCTwoButtonDialog(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize(Configuration newConfig)
    {
        super.initialize(newConfig);

        okButton = (CCButton)findViewById(R.id.okButton);
        View v = findViewById(R.id.percentRelativeLayout);
        CCView.resizeHeight(v, 50);

        // The listener hides the dialog before invoking the callback; a null completion still
        // hides it.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if(null == completion) return;
                completion.onComplete(true);
            }
        });

        CCView.resizeText(okButton, 16);

        CCView.skin(okButton, CCView.BorderColor(), CCView.CornerRadius(), 0, 0);

        hintIcon = (IconTextView)findViewById(R.id.hintIcon);
        hint = (CCTextView)findViewById(R.id.hint);

        // The hint icon and hint text share the body color at 80% alpha.
        int hc = CCColor.adjustAlpha(CCView.BodyTextColor(), 0.8f);

        hintIcon.setTextColor(hc);
        hint.setTextColor(hc);
    }

    /**
     * initialize must run before set, because set writes to okButton and to the hint views that
     * initialize looks up.
     */
    public CCTwoButtonDialog(Context context, String title, String description, String hint, final CCOKDialog.CCTwoButtonDialogResult completion, String okText, String cancelText)
    {
        this(context, null);
        initialize(null);
        set(title, description, hint, completion, okText, cancelText);
    }

    public void set(String title, String description, String hint, final CCOKDialog.CCTwoButtonDialogResult completion, String okText, String cancelText) {
        // The parent's button is labeled okText and reports false.
        super.set(title, description, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(null == completion) return;
                completion.onComplete(false);
            }
        }, okText);
        // okButton shows cancelText even though its click reports true.
        okButton.setText(cancelText);
        // Only a null hint hides the hint row; an empty string keeps it visible with no text.
        if(hint != null) {
            hintIcon.setVisibility(View.VISIBLE);
            this.hint.setVisibility(View.VISIBLE);
            this.hint.setText(hint);
        }else {
            hintIcon.setVisibility(View.GONE);
            this.hint.setVisibility(View.GONE);
        }
        this.completion = completion;
    }

    public static void show(CCFragmentActivity a, String title, String description, String hint, final CCOKDialog.CCTwoButtonDialogResult completion, String okText, String cancelText)
    {
        CCTwoButtonDialog cwt = new CCTwoButtonDialog(a, title, description, hint, completion, okText, cancelText);
        CCDialogFragment.Companion.showAlert(a.getSupportFragmentManager(), cwt);
    }
}
