package com.fenvotor.android.controller.activity.timeline;

import com.fenvotor.android.view.CCOKDialog;

/**
 * Deletes the media only when the dialog is confirmed; cancelling does nothing.
 */
public class TimelineFragment$31 implements CCOKDialog.CCTwoButtonDialogResult {
    @Override
    public void onComplete(boolean confirmed) {
        if (confirmed) {
            TimelineFragment.callOnMediaDelete(this.fragment);
        }

    }

    public final TimelineFragment fragment;

    public TimelineFragment$31(TimelineFragment fragment) {
        this.fragment = fragment;
    }

}
