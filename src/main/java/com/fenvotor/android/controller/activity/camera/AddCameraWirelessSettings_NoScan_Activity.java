/*
 * Replaces the fragment of the wireless settings activity with the no-scan variant through
 * createFragment, reusing an attached one or building it from the intent extras. Close clears the
 * fragment's stack to its parent and backs out; the up arrow just backs out.
 */
package com.fenvotor.android.controller.activity.camera;

import android.os.Bundle;
import android.view.MenuItem;

import com.fenvotor.android.controller.activity.camera.wireless.AddCameraWirelessSettingsActivity;
import com.fenvotor.android.controller.activity.camera.wireless.AddCameraWirelessSettings_NoScan_Fragment;
import com.fenvotor.android.controller.activity.camera.wireless.CameraWirelessSettingsFragment;
import com.fenvotor.android.lib.R;

public class AddCameraWirelessSettings_NoScan_Activity extends AddCameraWirelessSettingsActivity {

    @Override
    public CameraWirelessSettingsFragment createFragment(Bundle bundle) {
        return findNoScanFragment();
    }

    public AddCameraWirelessSettings_NoScan_Fragment findNoScanFragment() {

        AddCameraWirelessSettings_NoScan_Fragment noScanFragment = (AddCameraWirelessSettings_NoScan_Fragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (noScanFragment == null) {
            noScanFragment = AddCameraWirelessSettings_NoScan_Fragment.newInstance(getIntent().getExtras());
        }

        return noScanFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.action_close) {
            AddCameraWirelessSettings_NoScan_Fragment noScanFragment = (AddCameraWirelessSettings_NoScan_Fragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            noScanFragment.clearStackToParent(); // this fragment goes to the parent fragment
            onBackPressed();
            return true;
        }

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // The superclass handler is not called, so any other item is reported unhandled and left
        // to other handlers.
        return false;
    }
}
