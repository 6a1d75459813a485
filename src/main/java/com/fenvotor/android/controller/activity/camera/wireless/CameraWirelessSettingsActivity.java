/*
 * Abstract base activity that shows a wireless-settings fragment in the window's content
 * container. The fragment comes from the subclass's createFragment. Later callbacks find the
 * fragment again by android.R.id.content and forward work to it: activity results, the save action
 * and the stop event. Back, home and close all go through onBackPressed, so each exit plays the
 * same fade and push-right animation.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

public abstract class CameraWirelessSettingsActivity extends  MainAppTemplateActivity {
    public static final String TAG = "CameraWirelessSettingsActivity";
    public static final int WIRELESS_SETTINGS_ENCRYPT_TYPE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreateView");

        super.onCreate(savedInstanceState);

        CameraWirelessSettingsFragment fragment = createFragment(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the earlier fragment, and adding another would stack a duplicate.
        // createFragment is still called either way, and a null result leaves the content empty.
        if (savedInstanceState == null && fragment != null) {
            // Create the fragment instance if necessary
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }

        // Enable home UI (adds back arrow)
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Set right after finishing so the exit uses these animations rather than the default
        // ones.
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so a RESULT_OK from any request is passed on, and cancelled
        // results are dropped.
        if (resultCode == RESULT_OK) {
            // Relies on a CameraWirelessSettingsFragment occupying the content container; the cast
            // fails for any other fragment type.
            CameraWirelessSettingsFragment fragment = (CameraWirelessSettingsFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
            fragment.onActivityResult(data);
        }
    }

    public abstract CameraWirelessSettingsFragment createFragment(Bundle savedInstanceState);

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.camera_wireless_actionbar, menu);

        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_save_wireless, R.string.SAVE_MENU_ICON_FA, R.string.MENU_SAVE_IMAGE_NAME);
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close,  R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save_wireless) {
            CameraWirelessSettingsFragment fragment = (CameraWirelessSettingsFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
            fragment.saveSettings();
            return true;
        } else if (id == R.id.action_close) {
            // Route to the Timeline activity
            Intent main = new Intent(CameraWirelessSettingsActivity.this, TimelineActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing Timeline instance and pops the
            // activities above it instead of creating another.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(main);

            // Also finishes this screen with the same exit animation as the back button.
            CameraWirelessSettingsActivity.this.onBackPressed();
            return true;
        }
        // Returning false tells the framework the item was not handled here.
        return false;
    }

    @Override
    public void onStop() {
        CameraWirelessSettingsFragment fragment = (CameraWirelessSettingsFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The fragment is notified before the superclass stop handling runs.
        fragment.willStop();

        super.onStop();
    }
}
