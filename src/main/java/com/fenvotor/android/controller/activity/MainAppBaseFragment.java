/*
 * Base class for main-app fragments that ties each one to the shared Model and its refresh state.
 * onCreate retains the fragment across configuration changes, takes the Model singleton, and calls
 * the subclass's onModelReady only when the model is non-null. A resumed fragment is registered as
 * an authentication-failure listener, and a failure asks a hosting MainAppBaseActivity to log out;
 * onPause removes the listener. The swipe-refresh spinner follows onRefreshStart and
 * onRefreshFinish and is restored on resume while the model is still refreshing, all gated by
 * shouldShowSwipeRefreshLayoutOnRefresh.
 */
package com.fenvotor.android.controller.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.model.Model;

public abstract class MainAppBaseFragment extends CCFragment implements Model.AuthenticationFailureListener {
    /**
     * Set to true before the model check so it already reads true inside onModelReady; it is reset
     * to false when the model is null.
     */
    public boolean modelLoaded = false;
    public Model model = null;
    /**
     * Null until a subclass assigns it; every spinner update in this class skips a null layout.
     */
    public SwipeRefreshLayout swipeRefreshLayout = null;
    public boolean refreshing = false;

    public abstract String getLogTag();

    public abstract void onModelReady(Bundle savedInstanceState);

    @Override
    public void onAuthenticationFailure() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A host that is not a MainAppBaseActivity ignores the failure.
            if (activity instanceof MainAppBaseActivity) {
                MainAppBaseActivity mainAppBaseActivity = (MainAppBaseActivity) activity;
                mainAppBaseActivity.authenticationFailureLogout();
            }
        }
    }

    /**
     * A subclass returns false to keep every refresh method here from touching the swipe layout's
     * spinner.
     */
    public boolean shouldShowSwipeRefreshLayoutOnRefresh() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), getLogTag(), "onCreate");

        setRetainInstance(true);

        modelLoaded = true;
        model = Model.getInstance();
        if (model != null) {
            onModelReady(savedInstanceState);
        } else {
            CCAndroidLog.d(getActivity(), getLogTag(), "Null model");
            modelLoaded = false;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        refreshing = false;
        // The spinner is cleared even while the model is still refreshing; onResume turns it back
        // on from model.isRefreshing().
        if (swipeRefreshLayout != null && shouldShowSwipeRefreshLayoutOnRefresh()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (model != null) {
            model.removeAuthenticationFailureListener(this);
        }

        if (getActivity() instanceof CCFragmentActivity) {
            CCFragmentActivity fragmentActivity = (CCFragmentActivity) getActivity();
            // The host's hideSpinnerOnPause decides whether its own refresh spinner is hidden when
            // this fragment pauses.
            if (fragmentActivity.hideSpinnerOnPause()) {
                fragmentActivity.hideRefreshSpinner(null, null, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (model != null) {
            if (swipeRefreshLayout != null && model.isRefreshing() && shouldShowSwipeRefreshLayoutOnRefresh()) {
                // Posted to the view's queue so that setRefreshing runs after the layout pass
                // instead of during onResume.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            }
            // Adding on every resume and removing on every pause means only a resumed fragment
            // reacts to authentication failures.
            model.addAuthenticationFailureListener(this);
        }
    }

    public void onRefreshStart() {
        refreshing = true;
        if (swipeRefreshLayout != null && shouldShowSwipeRefreshLayoutOnRefresh()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public void onRefreshFinish() {
        refreshing = false;
        if (swipeRefreshLayout != null && shouldShowSwipeRefreshLayoutOnRefresh()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Empty by default; subclasses override it.
     */
    public void onRefreshStateUpdated() {
    }
}
