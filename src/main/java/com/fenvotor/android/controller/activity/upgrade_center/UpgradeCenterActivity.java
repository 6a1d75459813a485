/*
 * Hosts the upgrade center screen: it attaches the list fragment and drives its action bar, a
 * camera-label filter and the scan spinner. reloadLabels rebuilds cameraLabels, with a synthetic
 * all-cameras entry first and then the user's labels, each time the menu is created and on resume.
 * selectLabel keeps selectedLabel, the action-bar title and the fragment's data in step. The label
 * picker needs the camera-labels capability, and the manage-labels entry also needs an admin or
 * owner user. Scan state is read from the shared UpgradeCenterManager each time the menu is built
 * and on resume.
 */
package com.fenvotor.android.controller.activity.upgrade_center;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.controller.activity.MainAppBaseActivity;
import com.fenvotor.android.controller.activity.settings.CameraGroupListActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.CameraLabel;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCModalSearchView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Main Landing Activity for the Upgrade Center feature
 */
public class UpgradeCenterActivity extends MainAppBaseActivity {

    public static final String TAG = "UpgradeCenterActivity";
    //Fields
    public ArrayList<CameraLabel> cameraLabels = new ArrayList<>();
    /**
     * Null until selectLabel finds a match, and set back to null when selectLabel is given an
     * unknown name or null.
     */
    public CameraLabel selectedLabel = null;

    /**
     * Opens the page selector, or opens the camera group list when the user has no camera labels
     */
    private void showPageSelector() {
        // When labels are unsupported, nothing opens at all.
        boolean labelsSupported = labelsSupported();
        if (labelsSupported) {
            boolean hasLabels = false;
            List<CameraLabel> labels = getUserCameraLabels();
            // hasLabels checks the user's own label list, while the picker below is fed from
            // cameraLabels, which also holds the all-cameras entry.
            if (labels != null && labels.size() > 0) {
                hasLabels = true;
            }
            if (hasLabels == false) {
                openCameraGroupList();
            } else {
                ArrayList<String> labelNames = new ArrayList<>();
                for (CameraLabel cl : cameraLabels) {
                    labelNames.add(cl.getLabelName());
                }
                // The current selection becomes the picker title; reloadLabels selects all-cameras
                // whenever labels are supported and the old selection has gone.
                String title = selectedLabel.getLabelName();
                // The fourth argument turns on the manage-labels entry; the click handler below
                // checks both conditions again at click time.
                CCModalSearchView.Companion.show(this, labelNames, title, labelsSupported() && isAdmin(), new CCModalSearchView.CCModalSearchViewClickListener() {
                    @Override
                    public void onManageLabelsClicked() {
                        if (labelsSupported() && isAdmin()) {
                            openCameraGroupList();
                        }
                    }

                    @Override
                    public void onCustomClicked() {
                        // The custom choice maps back to the synthetic all-cameras label through
                        // its localized name.
                        selectLabel(findLabelByName(getString(R.string.filter_all_cameras)).getLabelName());
                    }

                    @Override
                    public void onItemClick(@NotNull String s) {
                        // Names are matched back to CameraLabel objects in selectLabel, so two
                        // labels with the same name both resolve to the first one.
                        selectLabel(s);
                    }
                });
            }

        }
    }


    /**
     * Rebuilds cameraLabels and changes the selection only when it has to.
     */
    public void reloadLabels(){
        cameraLabels = new ArrayList<>();
        String labelToSelect = null;
        boolean labelsSupported = labelsSupported();
        if (labelsSupported) {
            // The "-1" entry always goes first, so a lookup by the all-cameras name finds it
            // before any user label with the same name.
            cameraLabels.add(new CameraLabel(getString(R.string.filter_all_cameras), "-1"));
            List<CameraLabel> userLabels = getUserCameraLabels();
            if (userLabels != null) {
                cameraLabels.addAll(userLabels);
            }
            // Example: if "Garage" is still present after the reload, the method returns early
            // with no title change and no fragment refresh; if it was deleted, the selection falls
            // back to all-cameras.
            if (selectedLabel == null || findLabelByName(selectedLabel.getLabelName()) == null) {
                labelToSelect = findLabelByName(getString(R.string.filter_all_cameras)).getLabelName();
            } else {
                //Selected label still exists so keep it selected
                return;
            }
        } else {
            // selectLabel(null) always gets past its same-label check, so it resets the title,
            // hides the selector icon and refreshes the fragment.
            labelToSelect = null;
        }
        selectLabel(labelToSelect);
    }
    /*--------------------------------------------------
        Overridden Methods
    ---------------------------------------------------*/
    @Override
    public SideMenuCellType getSideMenuCellType() {
        return SideMenuCellType.SideMenuCellType_UpgradeCenter;
    }

    @Override
    public boolean refreshOnForground() {
        return true;
    }

    /**
     * True only when the model, the user model and the user all exist and the camera-labels
     * capability equals "1"; any missing link gives false.
     */
    public boolean labelsSupported() {
        boolean labelsSupported = false;
        if (this.model != null) {
            UserModel userModel = this.model.getUserModel();
            if (userModel != null) {
                User user = userModel.getUser();
                if (user != null) {
                    labelsSupported = user.isCapabilityMet(getResources().getString(R.string.json_field_camera_labels_supported), "1");
                }
            }
        }
        return labelsSupported;
    }

    /**
     * Gets the current user's camera labels
     *
     * @return the user's camera labels, or null if there is no user
     */
    public List<CameraLabel> getUserCameraLabels() {
        List<CameraLabel> labels = null;
        if (this.model != null) {
            UserModel userModel = this.model.getUserModel();
            if (userModel != null) {
                User user = userModel.getUser();
                if (user != null) {
                    labels = user.getCameraLabels();
                }
            }
        }
        return labels;
    }

    /**
     * Overridden Activity life cycle method for creating the activity's VIEW and Fragment for the Landing Page
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this,
                TAG,
                "onCreateView");

        // Runs before super.onCreate, on every creation, including recreation.
        UpgradeCenterManager.getInstance().clearNew();

        //Parent
        super.onCreate(savedInstanceState);

        //Find the attached Upgrade Center fragment
        UpgradeCenterFragment fragment =
                (UpgradeCenterFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);

        //Create the fragment if it is not attached
        if (fragment == null) {
            fragment = UpgradeCenterFragment.newInstance();
        }

        //New Frag define, attach it.
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).commit();
        }
    }

    /**
     * Overriden Activity life cycle method for creating and modifying the activity's options (action bar) menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Pull out action bar
        ActionBar mainActionBar = getActionBar();
        if (mainActionBar != null) {
            //Hide the second right button
            View searchButton = mainActionBar.getCustomView().findViewById(R.id.right_button_2);
            searchButton.setVisibility(View.GONE);

            //Listen to Refresh
            final View view = mainActionBar.getCustomView().findViewById(R.id.right_button);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only starts a scan; the refresh icon changes to match the manager's state
                    // only the next time updateScanButton runs.
                    UpgradeCenterManager.getInstance().doScan();
                }
            });

            //Listen to Filter
            View groupSelectorContainer = mainActionBar.getCustomView().findViewById(R.id.groupSelectorContainer);
            groupSelectorContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openPageSelector(UpgradeCenterActivity.this);
                }
            });
        }
        //Set Label menu title
        reloadLabels();

        //Check state of scanning for Action Bar Spinner
        updateScanButton();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Static entry point that lets the filter click listener reach the private showPageSelector.
     */
    public static void openPageSelector(UpgradeCenterActivity activity) {
        activity.showPageSelector();
    }

    public void selectLabel(String label) {
        // Selecting the same name again does nothing, so it does not refresh the fragment; a null
        // label always passes this check.
        if (selectedLabel == null || !selectedLabel.getLabelName().equals(label)) {
            // An unknown name sets selectedLabel to null and takes the reset branch below.
            selectedLabel = findLabelByName(label);
            if (selectedLabel != null) {
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    TextView title = actionBar.getCustomView().findViewById(R.id.title);
                    title.setText(selectedLabel.getLabelName());
                    IconTextView icon = actionBar.getCustomView().findViewById(R.id.groupSelectorIcon);
                    icon.setVisibility(View.VISIBLE);
                }
            } else {
                //Reset Title
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    TextView title = actionBar.getCustomView().findViewById(R.id.title);
                    title.setText(R.string.title_upgrade_center);
                    IconTextView icon = actionBar.getCustomView().findViewById(R.id.groupSelectorIcon);
                    icon.setVisibility(View.GONE);
                }
            }

            //Refresh camera list
            UpgradeCenterFragment refreshFragment =
                    (UpgradeCenterFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
            if (refreshFragment != null) {
                refreshFragment.refreshAllData();
            }
        }
    }

    /**
     * Linear, case-sensitive search that returns the first match, or null when the name is null or
     * nothing matches.
     */
    public CameraLabel findLabelByName(String name) {
        if (name != null) {
            for (CameraLabel l : cameraLabels) {
                if (l.getLabelName().equals(name)) {
                    return l;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same null-safe chain as labelsSupported and gives false when any link is missing.
     */
    public boolean isAdmin() {
        boolean admin = false;
        if (this.model != null) {
            UserModel userModel = this.model.getUserModel();
            if (userModel != null) {
                User user = userModel.getUser();
                if (user != null) {
                    admin = user.isUSerAdminOrOwnerType();
                }
            }
        }
        return admin;
    }

    /**
     * Opens the camera group list within the Settings UI
     */
    public void openCameraGroupList() {
        // CLEAR_TOP together with SINGLE_TOP reuses a CameraGroupListActivity already in the task,
        // clearing the activities above it, instead of stacking another one.
        Intent cameraListIntent = new Intent(UpgradeCenterActivity.this, CameraGroupListActivity.class);
        cameraListIntent.putExtra(getResources().getString(R.string.key_parent_activity_id), getParentActivityId());
        cameraListIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(cameraListIntent);
        overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }

    /**
     * Manages the icon / spinner state for the camera refresh button within the Upgrade Center UI
     */
    private void doScanStart() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            IconTextView scanButton = actionBar.getCustomView().findViewById(R.id.right_button);
            if (scanButton != null) {
                // Iconify markup; the spin modifier animates the refresh icon while a scan runs.
                scanButton.setText("{fa-refresh spin}", TextView.BufferType.NORMAL);
            }
        }
    }

    /**
     * Manages the icon / spinner state for the camera refresh button within the Upgrade Center UI
     */
    private void doScanStop() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            IconTextView scanButton = actionBar.getCustomView().findViewById(R.id.right_button);
            if (scanButton != null) {
                scanButton.setText("{fa-refresh}", TextView.BufferType.NORMAL);
            }
        }
    }

    /**
     * Passes the end of a refresh on to the fragment
     */
    @Override
    public void onRefreshFinish() {
        super.onRefreshFinish();

        //Refresh data on fragment
        UpgradeCenterFragment refreshFragment = (UpgradeCenterFragment) getSupportFragmentManager().findFragmentById(
                R.id.frame_container);

        refreshFragment.onRefreshFinish();
    }

    /**
     * Passes the start of a refresh on to the fragment
     */
    @Override
    public void onRefreshStart() {
        super.onRefreshStart();

        //Refresh data on fragment
        UpgradeCenterFragment refreshFragment = (UpgradeCenterFragment) getSupportFragmentManager().findFragmentById(
                R.id.frame_container);

        refreshFragment.onRefreshStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scan state and labels are read again on every resume, so label changes made on the group
        // list screen show up on return.
        updateScanButton();
        reloadLabels();
    }

    public void updateScanButton() {
        // Reads only the manager's current flag; the icon does not follow later changes until this
        // runs again.
        boolean scanning = UpgradeCenterManager.getInstance().isScanning();
        if (scanning) {
            doScanStart();
        } else {
            doScanStop();
        }
    }
}
