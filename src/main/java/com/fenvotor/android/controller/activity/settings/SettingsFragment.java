package com.fenvotor.android.controller.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppBaseFragment;
import com.fenvotor.android.controller.activity.settings.management.PlanActivity;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCSingleFingerSwipeRefreshLayout;

/**
 * Settings screen for the current user. It takes user model updates and errors only between
 * onResume and onPause, because that is where its listeners are added and removed.
 */
public class SettingsFragment extends MainAppBaseFragment implements UserModel.UserModelUpdateListener, UserModel.UserModelErrorListener {

    /* **************************************************************************************************
     * static members
     * **************************************************************************************************/
    public static final String TAG = "SettingsFragment";
    /**
     * All four row gates read the same refreshing flag, so every settings row ignores taps
     * together while it is true.
     */
    public static boolean isCameraLabelsBlocked(SettingsFragment fragment) {return fragment.refreshing; }
    public static boolean isEditProfileBlocked(SettingsFragment fragment) {return fragment.refreshing; }
    public static boolean isEditAccountBlocked(SettingsFragment fragment) {return fragment.refreshing; }
    public static boolean isNotificationEmailsBlocked(SettingsFragment fragment) {return fragment.refreshing; }
    /**
     * Static accessor used by the anonymous listeners below to reach the fragment's model.
     */
    public static Model getModel(SettingsFragment fragment) { return fragment.model; }

    /* **************************************************************************************************
     * members
     * **************************************************************************************************/
    public UserModel            userModel=null;

    /**
     * A switch field is left null when its row is not shown, so code that syncs it must null-check
     * it first.
     */
    public Switch               newslettersOptInSwitch=null;
    public Switch               storageBufferSwitch=null;

    /* **************************************************************************************************
     * inner classes
     * **************************************************************************************************/
    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        public int field_id=-1;
        public CheckedChangeListener(int id) { field_id=id; }

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // Only the storage buffer switch is handled. A listener built with any other id does
            // nothing.
            if (field_id == R.id.storage_buffer_switch) {
                // The spinner is shown before the request is sent. modelDidUpdate hides it once
                // the user model is neither processing a change nor refreshing.
                showRefreshSpinner(null, null);
                // Checked means CIRCULAR and unchecked means CAPPED. This must stay the inverse of
                // the mapping in modelDidUpdate, where only CAPPED shows as unchecked.
                userModel.updateStorageBuffer(isChecked ? Enums.StorageBuffer.CIRCULAR : Enums.StorageBuffer.CAPPED);
            }
        }
    }


    /* **************************************************************************************************
     * internal methods
     * **************************************************************************************************/
    // =============================================================================================
    // Name: modelDidUpdate
    // Desc: we got an update from the model, either the user data loaded, or the user data updated
    // =============================================================================================
    private void modelDidUpdate() {
        CCAndroidLog.d(getActivity(), TAG, "modelDidUpdate");
        User user;

        // The switch is synced only after both the user data and the timezone XML have loaded.
        // Before that, only the spinner check below runs.
        if(userModel.isUserDataLoaded() && userModel.isTimezoneXMLLoaded()) {                          // only process user data if it has been loaded or we have received a user update
            user = userModel.getUser();                                                                // get the user from the user model (which keeps the user updated as information comes down);
            if (user != null) {
                if (storageBufferSwitch != null)
                    storageBufferSwitch.setChecked( user.getStorageBuffer() == Enums.StorageBuffer.CAPPED ? false : true );
            }
        }

        // The spinner stays up while either a change or a refresh is still pending, so a reply to
        // one request cannot hide it early.
        if (!userModel.isProcessingChange() && !userModel.isRefreshing())
            hideRefreshSpinner(null, null);
    }


    /* **************************************************************************************************
     * public methods
     * **************************************************************************************************/
    public static SettingsFragment newInstance() {
        // The arguments bundle is empty. It is set so the fragment always has a non-null arguments
        // bundle.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // =============================================================================================
    // Name: getLogTag
    // Desc: get the tag for the activity to use when logging
    // =============================================================================================
    @Override
    public String getLogTag() {
        return TAG;
    }

    // =============================================================================================
    // Name: onModelReady (Callback which gets executed when model is ready to use)
    // Desc: executes when model is ready to use
    // =============================================================================================
    @Override
    public void onModelReady(Bundle savedInstanceState) {
        // With no user model, modelLoaded becomes false, and onCreateView then returns no view.
        if((userModel=model.getUserModel())==null) {
            CCAndroidLog.d(getActivity(), TAG, "Null user model");
            modelLoaded = false;
            return;
        }
    }

    // =============================================================================================
    // Name: onCreateView
    // Desc: Called when view is first created
    // =============================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");
        final View cameraLabelsDescriptorRow;
        final View cameraLabelsRow;


        if (!modelLoaded) {
            return null;
        } // don't draw view if we have no model information
        final User user=model.getUserModel().getUser(); // get the user from the user model (which keeps the user updated as information comes down);

        View view = inflater.inflate(R.layout.activity_settings, container, false);

        cameraLabelsRow = view.findViewById(R.id.camera_labels_row);
        // Camera labels are offered only to admin or owner users whose capability
        // "camera_labels_supported" equals "1". Everyone else gets both label rows removed.
        if (!user.isUSerAdminOrOwnerType() || !user.isCapabilityMet("camera_labels_supported", "1")) {
            // The rows are removed in a posted runnable, so the removal happens after onCreateView
            // has returned the view.
            cameraLabelsDescriptorRow = view.findViewById(R.id.camera_labels_descriptor_row);
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) cameraLabelsDescriptorRow.getParent()).removeView(cameraLabelsDescriptorRow);
                    ((ViewGroup) cameraLabelsRow.getParent()).removeView(cameraLabelsRow);
                }
            });
        } else {
            // create listeners for the camera labels
            cameraLabelsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap is dropped silently while refreshing, or until both the camera labels
                    // and the camera data have loaded. The user has to tap again later.
                    if (isCameraLabelsBlocked(SettingsFragment.this))
                        return;
                    CameraModel cameraModel = getModel(SettingsFragment.this).getCameraModel();
                    UserModel userModel = SettingsFragment.this.userModel;
                    if ((userModel == null) || !userModel.isCameraLabelsLoaded()) // wait for the user model to have labels loaded (after all, this view shows the labels)
                        return;
                    if ((cameraModel == null) || !cameraModel.isCameraDataLoaded()) // wait for the camera model to have camera data loaded (after all, this view uses the camera data)
                        return;
                    Intent actIntent = new Intent(getActivity(), CameraGroupListActivity.class);
                    startActivity(actIntent);
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
                }
            });
        }

        // media recycle (only available to admins and shown only if the media recycle preference is true)
        storageBufferSwitch=(Switch)view.findViewById(R.id.storage_buffer_switch);
        if (storageBufferSwitch != null) {
            // Storage buffer (media recycle) is offered only to admin or owner users whose media
            // recycle preference is true.
            if (!user.isUSerAdminOrOwnerType() || !user.getMediaRecycle()) {
                final View storageBufferRow = view.findViewById(R.id.storage_buffer_row);
                final View storageBufferDescriptorRow = view.findViewById(R.id.storage_buffer_descriptor_row);
                (new Handler()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) storageBufferRow.getParent()).removeView(storageBufferRow);
                        ((ViewGroup) storageBufferDescriptorRow.getParent()).removeView(storageBufferDescriptorRow);
                    }
                });
                // The field is nulled so that modelDidUpdate skips a switch whose row is about to
                // be removed.
                storageBufferSwitch=null;
            } else {
                // create listener for the storage buffer switch
                storageBufferSwitch.setOnCheckedChangeListener(new CheckedChangeListener(R.id.storage_buffer_switch));
            }
        }

        // create listeners for the settings screens
        view.findViewById(R.id.edit_user_profile_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditProfileBlocked(SettingsFragment.this))
                    return;
                Intent actIntent = new Intent(getActivity(), EditUserProfileActivity.class);
                startActivity(actIntent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
            }
        });
        view.findViewById(R.id.edit_account_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditAccountBlocked(SettingsFragment.this))
                    return;
                Intent actIntent = new Intent(getActivity(), PlanActivity.class);
                startActivity(actIntent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
            }
        });
        view.findViewById(R.id.notification_emails_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNotificationEmailsBlocked(SettingsFragment.this))
                    return;
                Intent actIntent = new Intent(getActivity(), EditNotificationEmailsActivity.class);
                startActivity(actIntent);
                getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
            }
        });

        getActivity().setTitle(" " + getResources().getString(R.string.settings_title));

        // create this here because otherwise, when any activity is made over this one, and we return, the swipeRefreshLayout variable is still a ref to the old, removed version of the swipeRefreshLayout that was created and is no longer drawn.
        swipeRefreshLayout = (CCSingleFingerSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout!=null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    CCAndroidLog.d(getContext(),TAG,"Refresh Called");
                    // A pull refreshes the whole model, not only the user model. The spinner is
                    // cleared through onRefreshStateUpdated and modelDidUpdate.
                    SettingsFragment.getModel(SettingsFragment.this).refresh();
                }
            });
        }
        return view;
    }

    // =============================================================================================
    // Name: onPause, onResume
    // =============================================================================================
    @Override
    public void onPause() {
        CCAndroidLog.d(getActivity(), TAG, "onPause");

        super.onPause();
        // This undoes the registration in onResume, so model callbacks never reach a paused
        // fragment.
        userModel.removeErrorListener(this);
        userModel.removeUpdateListener(this);
    }

    @Override
    public void onRefreshStateUpdated() {
        super.onRefreshStateUpdated();
        // A change in refresh state reuses the full update path, so the spinner rule is applied in
        // one place.
        modelDidUpdate();
    }

    @Override
    public void onResume() {
        CCAndroidLog.d(getActivity(), TAG, "onResume");

        super.onResume();
        userModel.addErrorListener(this);
        userModel.addUpdateListener(this);

        // If a refresh is already running on resume, only the spinner is shown. The sync happens
        // when the refresh reports back.
        if (userModel.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        else
            modelDidUpdate();
    }

    // =============================================================================================
    // Name: onUserModelError
    // Desc: refresh the view and show the error, if any
    // =============================================================================================
    @Override
    public void onUserModelError(ResponseCode response) {
        modelDidUpdate();
        // The error listener can also report SUCCESS. In that case the view is refreshed but no
        // toast is shown.
        if (response!= ResponseCode.SUCCESS) {
            Toast.makeText(getActivity(), response.getLabel(getActivity()), Toast.LENGTH_LONG).show();
        }
    }

    // =============================================================================================
    // Name: onUserModelUpdate
    // Desc: handle user model updates
    // =============================================================================================
    @Override
    public void onUserModelUpdate() {
        modelDidUpdate();
    }

}
