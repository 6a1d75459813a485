/*
 * Hosts the add-camera variant of the wireless settings screen and adds a close action that
 * returns to the flow's parent screen through the fragment's clearStackToParent.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

public class AddCameraWirelessSettingsActivity extends CameraWirelessSettingsActivity {

    @Override
    public CameraWirelessSettingsFragment createFragment(Bundle savedInstanceState) {
        // Reuses the fragment already attached to the content container, as after recreation, and
        // builds a new one from the intent extras only when none is found.
        CameraWirelessSettingsFragment fragment = (CameraWirelessSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = AddCameraWirelessSettingsFragment.newInstance(getIntent().getExtras());
        }

        return fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_camera_wireless_actionbar, menu);

        CCUtils ccUtil = CCUtils.INSTANCE;
        Resources resources = getResources();
        ccUtil.prepareMenuItem(this, resources, menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (itemId == R.id.action_close) {
            AddCameraWirelessSettingsFragment fragment = (AddCameraWirelessSettingsFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            // Assumes the content fragment is an AddCameraWirelessSettingsFragment; the parent
            // screen is launched before this activity leaves through back.
            fragment.clearStackToParent();
            onBackPressed();
            return true;
        }

        // Unhandled items report false so other handlers can process them.
        return false;
    }

}
