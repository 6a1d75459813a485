/*
 * Hosts the camera label list fragment in the activity's content area and routes action-bar and
 * refresh events to it. onCreate reuses a fragment already attached to android.R.id.content and
 * adds a new one only on first creation. The add and delete menu items and the three refresh
 * callbacks each look that fragment up again and call into it. The delete item's enabled state is
 * kept in enableDelete so it can be applied again whenever the menu is created.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.utilities.CCUtils;

/**
 * This activity allows a user to view all their labels
 */
public class CameraLabelsActivity extends MainAppTemplateActivity implements Model.RefreshListener {

    public static final String TAG = "CameraLabelsActivity";
    public MenuItem deleteCameraLabelMenuItem = null;


    /**
     * Last state set while the delete item existed; onCreateOptionsMenu applies it to a freshly
     * built menu.
     */
    public boolean enableDelete = false;

    /**
     * Calls made before the menu exists are dropped and leave enableDelete unchanged, so
     * enableDeleteItem(true) before onCreateOptionsMenu still leaves the item disabled when it
     * appears.
     */
    public void enableDeleteItem(Boolean enabled) {
        if (deleteCameraLabelMenuItem != null) {
            enableDelete = enabled;
            deleteCameraLabelMenuItem.setEnabled(enableDelete);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreate");
        super.onCreate(savedInstanceState);

        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the earlier fragment, which
        // is found here instead of building another.
        CameraLabelsFragment fragment = (CameraLabelsFragment) manager.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = CameraLabelsFragment.newInstance();
        }

        // Adding only when there is no saved state keeps a second fragment from being stacked over
        // the restored one.
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_labels_actionbar, menu);
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_add_camera_label,
                R.string.ADD_MENU_ICON_FA, R.string.MENU_ADD_CAMERA_LABELS_IMAGE_NAME);
        // The returned item is kept so enableDeleteItem can toggle it later.
        deleteCameraLabelMenuItem = CCUtils.INSTANCE.prepareMenuItem(this,
                getResources(), menu, R.id.action_delete_camera_label, R.string.DELETE_MENU_ICON_FA, R.string.MENU_DELETE_IMAGE_NAME,  getResources().getBoolean(R.bool.DELETE_MENU_ITEM_TINT_IMAGE));
        enableDeleteItem(enableDelete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in onCreate behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.action_add_camera_label) {
            FragmentManager manager = getSupportFragmentManager();
            CameraLabelsFragment fragment = (CameraLabelsFragment) manager.findFragmentById(android.R.id.content);
            // Adding and deleting labels are carried out by the hosted fragment, not by the
            // activity.
            fragment.addNewLabelClicked();
            return true;
        } else if (itemId == R.id.action_delete_camera_label) {
            FragmentManager manager = getSupportFragmentManager();
            CameraLabelsFragment fragment = (CameraLabelsFragment) manager.findFragmentById(android.R.id.content);
            fragment.deleteCameraLabelClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }



    @Override
    public void onRefreshFinish() {
        CameraLabelsFragment fragment = (CameraLabelsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.onRefreshFinish();
    }

    @Override
    public void onRefreshStart() {
        CameraLabelsFragment fragment = (CameraLabelsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.onRefreshStart();
    }

    @Override
    public void onRefreshStateUpdated(Model.SubModel subModel) {
        // Only user and camera refreshes concern labels, so other submodels are not passed to the
        // fragment.
        if ((subModel == Model.SubModel.USER || subModel == Model.SubModel.CAMERA)) {
            CameraLabelsFragment fragment = (CameraLabelsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            fragment.onRefreshStateUpdated();
        }
    }
}
