package com.fenvotor.android.controller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCDialogSpinner;
import com.fenvotor.android.view.CCOKDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base fragment of the app. Spinners and alerts go to the hosting CCFragmentActivity; a fragment
 * hosted elsewhere, or detached, shows none. It also receives the results of the selectors it
 * opens with showSelector (the CCSelectorListener methods do nothing unless overridden).
 */
public class CCFragment extends Fragment implements CCSelectorActivity.CCSelectorListener {

    /**
     * The hosting CCFragmentActivity, or null when detached or hosted by another activity.
     */
    private CCFragmentActivity fragmentActivity() {
        FragmentActivity activity = getActivity();
        return (activity instanceof CCFragmentActivity) ? (CCFragmentActivity) activity : null;
    }

    public void showRefreshSpinner(String title, String description) {
        showRefreshSpinner(title, description, true);
    }

    public void showRefreshSpinner(String title, String description, boolean animate) {
        CCFragmentActivity activity = fragmentActivity();
        if (activity != null) {
            activity.showRefreshSpinner(title, description, animate);
        }
    }

    /**
     * A spinner the user can cancel: a tap on it hides it and calls onCancel. (Not an overload of
     * showRefreshSpinner, which callers pass null descriptions.)
     */
    public void showCancelableRefreshSpinner(String title, final DialogInterface.OnCancelListener onCancel) {
        showRefreshSpinner(title, (String) null);
        CCFragmentActivity activity = fragmentActivity();
        CCDialogSpinner spinner = activity != null ? CCDialogSpinner.findSpinnerIn((ViewGroup) activity.findViewById(android.R.id.content)) : null;
        if (spinner != null && spinner.contentView != null && onCancel != null) {
            spinner.contentView.setOnTouchListener(null);
            spinner.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRefreshSpinner(null, null);
                    onCancel.onCancel(null);
                }
            });
        }
    }

    public void hideRefreshSpinner(String title, String description) {
        hideRefreshSpinner(title, description, true);
    }

    public void hideRefreshSpinner(String title, String description, boolean animate) {
        CCFragmentActivity activity = fragmentActivity();
        if (activity != null) {
            activity.hideRefreshSpinner(title, description, animate);
        }
    }

    public void showAlert(String title, String message) {
        showAlert(title, message, null);
    }

    public void showAlert(String title, String message, View.OnClickListener okClickListener) {
        CCFragmentActivity activity = fragmentActivity();
        if (activity != null) {
            activity.showAlert(title, message, okClickListener);
        }
    }

    public void showDecisionAlert(String title, String message, CCOKDialog.CCTwoButtonDialogResult completion) {
        CCFragmentActivity activity = fragmentActivity();
        if (activity != null) {
            activity.showDecisionAlert(title, message, completion);
        }
    }

    public void showDecisionAlert(String title, String message, CCOKDialog.CCTwoButtonDialogResult completion, String cancelString, String okString) {
        CCFragmentActivity activity = fragmentActivity();
        if (activity != null) {
            activity.showDecisionAlert(title, message, completion, cancelString, okString);
        }
    }

    /**
     * Opens CCSelectorActivity on the items; this fragment gets the taps and, when the selector
     * closes, onComplete with all the items and params.
     */
    public void showSelector(String title, CCSelectorActivity.Items items, boolean multiSelect, HashMap<String, Object> params) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        CCSelectorActivity.CCSelectorListenerManager.getInstance().set(this, items, params);
        Intent intent = new Intent(activity, CCSelectorActivity.class);
        intent.putExtra(CCSelectorActivity.EXTRA_TITLE, title);
        intent.putExtra(CCSelectorActivity.EXTRA_MULTI_SELECT, multiSelect);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
    }

    @Override
    public void onComplete(ArrayList<CCSelectorActivity.Item> items, HashMap<String, Object> params) {
    }

    @Override
    public void didSelectItem(CCIndexPath indexPath, CCSelectorActivity.Adapter adapter) {
    }

    @Override
    public void didDeselectItem(CCIndexPath indexPath, CCSelectorActivity.Adapter adapter) {
    }
}
