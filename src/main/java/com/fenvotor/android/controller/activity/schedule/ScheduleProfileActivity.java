/*
 * Hosts the fragment for the schedule whose hash arrives as an intent extra, and routes action-bar
 * commands and activity results to it. Results from the two camera request codes reach the
 * fragment only with RESULT_OK. Save is delegated to the fragment's askForSave. Close returns to
 * SchedulesActivity. Unlike the entry screen, back navigation here notifies the fragment of
 * nothing.
 */
package com.fenvotor.android.controller.activity.schedule;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

public class ScheduleProfileActivity extends MainAppTemplateActivity {

    /**
     * These request codes are matched in onActivityResult; results for any other code are ignored.
     */
    public static final int SCHEDULE_CAMERAS_NOTIFICATION_REQUEST_CODE = 2;
    public static final int SCHEDULE_CAMERAS_REQUEST_CODE = 1;
    public static final String TAG = "ScheduleProfileActivity";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && (requestCode == SCHEDULE_CAMERAS_REQUEST_CODE || requestCode == SCHEDULE_CAMERAS_NOTIFICATION_REQUEST_CODE)) {
            // The fragment is looked up in the content container on each call, so the instance
            // present after recreation is the one that receives the result.
            ScheduleProfileFragment fragment = (ScheduleProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            fragment.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade-in and push-down animations replace the default exit transition.
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this,TAG,"onCreateView");
        super.onCreate(savedInstanceState);
        String scheduleHashKey = getResources().getString(R.string.key_schedule_hash);
        // getExtras() is used unchecked, so the launching intent must carry extras.
        String scheduleHash = getIntent().getExtras().getString(scheduleHashKey);
        FragmentManager fragmentManager = getSupportFragmentManager();
        ScheduleProfileFragment scheduleProfileFragment = (ScheduleProfileFragment) fragmentManager.findFragmentById(android.R.id.content);
        // A fragment already in the container is reused; a new one is built only for a non-empty
        // hash.
        if (scheduleHash != null && scheduleHash.length() > 0 && scheduleProfileFragment == null) {
            scheduleProfileFragment = ScheduleProfileFragment.newInstance(scheduleHashKey, scheduleHash);
        }
        // Adding only when there is no saved state avoids duplicating the fragment the manager
        // restores.
        if (savedInstanceState == null && scheduleProfileFragment != null) {
            fragmentManager.beginTransaction().add(android.R.id.content, scheduleProfileFragment).commit();
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_profile_actionbar, menu);
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_save_schedule, R.string.SAVE_MENU_ICON_FA, R.string.MENU_SAVE_IMAGE_NAME);
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_save_schedule) {
            // The save path expects a ScheduleProfileFragment in the content container; it is
            // looked up here each time.
            ScheduleProfileFragment fragment = (ScheduleProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            fragment.askForSave();
            return true;
        } else if (id == R.id.action_close) {
            // The flags bring an existing SchedulesActivity forward and clear the activities above
            // it. Unlike save, this path calls nothing on the fragment before leaving.
            Intent intent = new Intent(this, SchedulesActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            onBackPressed();
            return true;
        }
        // Unhandled items return false so other handlers may process them.
        return false;
    }
}
