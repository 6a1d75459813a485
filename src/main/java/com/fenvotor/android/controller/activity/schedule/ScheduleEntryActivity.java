/*
 * Hosts the fragment that edits one entry of a schedule, chosen by a schedule hash and an entry
 * index passed as intent extras under keys read from string resources. Back navigation, by the
 * hardware key or the home arrow, first hands forceClosed to the fragment's onFinished, which
 * decides whether to save, and then finishes. The close menu item sets forceClosed before going
 * back, so that path returns to SchedulesActivity without saving.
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

public class ScheduleEntryActivity extends MainAppTemplateActivity {

    public static final String TAG = "ScheduleProfileActivity";
    /**
     * Set only by the close action. onBackPressed reads it, so once it is true the fragment drops
     * the edit instead of saving it.
     */
    public boolean forceClosed = false;

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        ScheduleEntryFragment fragment = (ScheduleEntryFragment) manager.findFragmentById(android.R.id.content);
        // The fragment can be absent when the hash extra was null or empty, because onCreate then
        // adds none.
        if (fragment != null) {
            fragment.onFinished(forceClosed);
        }
        // onFinished is called before super.onBackPressed, so the entry is stored before the
        // activity finishes.
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this,TAG,"onCreateView");
        super.onCreate(savedInstanceState);
        String scheduleHashKey = getResources().getString(R.string.key_schedule_hash);
        // getExtras() is used unchecked, so the launching intent must carry extras or this line
        // throws NullPointerException.
        String scheduleHash = getIntent().getExtras().getString(scheduleHashKey);
        String scheduleIndexKey = getResources().getString(R.string.key_schedule_index);
        // getInt yields 0 when the key is missing, which selects the first entry.
        int scheduleIndex = getIntent().getExtras().getInt(scheduleIndexKey);
        FragmentManager fragmentManager = getSupportFragmentManager();
        ScheduleEntryFragment scheduleEntryFragment = (ScheduleEntryFragment) fragmentManager.findFragmentById(android.R.id.content);
        // A fragment already in the container, as after recreation, is reused. A new one is built
        // only when none is found and a non-empty hash was given.
        if (scheduleHash != null && scheduleHash.length() > 0 && scheduleEntryFragment == null) {
            scheduleEntryFragment = ScheduleEntryFragment.newInstance(scheduleHashKey, scheduleHash, scheduleIndexKey, scheduleIndex);
        }
        // Adding only on a fresh start avoids a second copy, since the fragment manager restores
        // the existing one.
        if (savedInstanceState == null && scheduleEntryFragment != null) {
            fragmentManager.beginTransaction().add(android.R.id.content, scheduleEntryFragment).commit();
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_activity_menu, menu);
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(),  menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_close) {
            Intent intent = new Intent(this, SchedulesActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing SchedulesActivity forward and finishes
            // the activities above it, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // This must be set before onBackPressed, which reads it.
            forceClosed = true;
            onBackPressed();
            return true;
        }
        return false;
    }
}
