package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * This class acts as a shell for the CameraSettingsFragment of one camera, whose hash comes in the
 * key_camera_hash extra.
 */
public class CameraSettingsActivity extends MainAppTemplateActivity {
    public static final String TAG = "CameraSettingsActivity";

    /**
     * Changed settings (the fragment's getExtraValues) are checked and saved with the "edit" action
     * first (a field that fails its check shows the fragment's alert and sends nothing); the
     * fragment comes back here through popToPreviousActivity once the edit is done.
     */
    @Override
    public void onBackPressed() {
        CameraSettingsBaseFragment fragment = (CameraSettingsBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        Map<String, Object> changes = fragment == null ? null : fragment.getExtraValues();
        if (changes != null && !changes.isEmpty() && !fragment.editControlModel.isProcessingActions()) {
            fragment.onActionsRequested(Enums.CameraControlType.EDIT, new ArrayList<>(Collections.singletonList("edit")), null);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
    }

    /**
     * Leaves the settings screen for the one that opened it, without saving again: after a save,
     * or after the failed save's alert.
     */
    public void popToPreviousActivity() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreateView");
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        CameraSettingsFragment fragment = (CameraSettingsFragment) fm.findFragmentById(android.R.id.content);
        if (fragment == null && getIntent().getExtras() != null) {
            String key = getResources().getString(R.string.key_camera_hash);
            fragment = CameraSettingsFragment.newInstance(key, getIntent().getExtras().getString(key));
        }

        // Added only on a fresh start; on recreation the restored fragment is already attached.
        if (savedInstanceState == null && fragment != null) {
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar);
            actionBar.getCustomView().findViewById(R.id.back_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    }
            );
            actionBar.getCustomView().findViewById(R.id.right_button).setVisibility(View.GONE);
        }
    }

    /**
     * The fragment opens its selectors through this activity (request code 1); their OK results
     * are handed back to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CameraSettingsBaseFragment fragment = (CameraSettingsBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (resultCode == RESULT_OK && data != null && fragment != null) {
            fragment.onActivityResult(data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.camera_settings_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == R.id.action_close) {
            // Close goes back to the timeline, clearing the screens above it.
            Intent intent = new Intent(this, TimelineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            onBackPressed();
            return true;
        }
        return false;
    }
}
