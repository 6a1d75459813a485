/*
 * Hosts one CameraSettingsSectionFragment in the content view. It builds the fragment from the
 * launching intent's camera hash, section key, identifier and depth extras. It reports RESULT_OK
 * whenever the user leaves, passes selector results to the fragment, and routes the toolbar back
 * button and the menu's home and close items through the same back handling.
 */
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

/**
 * This class acts as a shell for CameraSettingsSectionFragments
 */
public class CameraSettingsSectionActivity extends MainAppTemplateActivity {
    public static final String TAG = "CameraSettingsSectionActivity";

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        FragmentManager manager = getSupportFragmentManager();
        CameraSettingsBaseFragment cameraSettingsFragment =
                (CameraSettingsBaseFragment) manager.findFragmentById(android.R.id.content);

        // RESULT_OK with an empty intent is sent on every back press.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        // Set after super.onBackPressed so it applies to this activity's finishing transition.
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreateView");
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        CameraSettingsSectionFragment fragment =
                (CameraSettingsSectionFragment) fm.findFragmentById(android.R.id.content);
        // After recreation the fragment manager already holds the fragment, so a new one is built
        // only when none is found.
        if (fragment == null) {
            if (extras != null) {
                // The same resource strings serve as intent extra keys and as fragment argument
                // keys, so the fragment reads its arguments back under the same names.
                String key = getResources().getString(R.string.key_camera_hash);
                String hash = getIntent().getExtras().getString(key);

                String sectionKey = getResources().getString(R.string.key_edit_settings_section);
                String sectionValue = getIntent().getExtras().getString(sectionKey);

                String sectionIdentifierKey = getResources().getString(R.string.key_edit_settings_section_identifier);
                String sectionIdentifierValue = getIntent().getExtras().getString(sectionIdentifierKey);

                String sectionDepthKey = getResources().getString(R.string.key_edit_settings_section_depth);
                // getInt yields 0 when the depth extra is absent.
                int sectionDepthValue = getIntent().getExtras().getInt(sectionDepthKey);

                fragment = CameraSettingsSectionFragment.newInstance(key, hash, sectionKey, sectionValue,
                        sectionIdentifierKey, sectionIdentifierValue,
                        sectionDepthKey, sectionDepthValue);
            }
        }

        // Added only on first creation; on recreation the restored fragment is already attached.
        if (savedInstanceState == null) {
            if (fragment != null) {
                fm.beginTransaction().add(android.R.id.content, fragment).commit();
            }
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // setDisplayOptions replaces all display flags, so only the custom view is shown.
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
        // Results are forwarded only when OK and carrying data; the request code is not checked.
        if (resultCode == RESULT_OK && data != null && fragment != null) {
            fragment.onActivityResult(data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camera_settings_actionbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == R.id.action_close) {
            // Close brings an existing timeline activity to the top, clearing those above it, then
            // runs the back handling so this activity also finishes with RESULT_OK.
            Intent intent = new Intent(this, TimelineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            onBackPressed();
            return true;
        }
        return false;
    }
}
