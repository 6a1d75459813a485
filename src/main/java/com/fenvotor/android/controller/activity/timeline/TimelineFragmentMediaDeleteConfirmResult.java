/*
 * Receives the answer from a two-button confirmation dialog. Media is deleted through the fragment
 * only when the user confirmed, and a refusal does nothing.
 */
package com.fenvotor.android.controller.activity.timeline;

import com.fenvotor.android.view.CCOKDialog;

public class TimelineFragmentMediaDeleteConfirmResult implements CCOKDialog.CCTwoButtonDialogResult {
    @Override
    public void onComplete(boolean confirmed) {
        if (confirmed) {
            TimelineFragment.callOnMediaDelete(this.fragment);
        }

    }

    public final TimelineFragment fragment;

    public TimelineFragmentMediaDeleteConfirmResult(TimelineFragment fragment) {
        this.fragment = fragment;
    }

}
