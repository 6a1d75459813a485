/*
 * Hosts the QR-code wireless settings screen for one camera. createFragment reuses the QR fragment
 * already attached at android.R.id.content, as after recreation, or builds a new one carrying the
 * camera hash from the intent extras. onCreate fills the action bar with a custom toolbar: a
 * title, a back button wired to onBackPressed and a hidden right button. onWindowFocusChanged
 * passes each focus change to the fragment, so it shows validation errors only while the window is
 * focused.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.android.lib.R;

public class EditCameraWirelessSettingsQRActivity extends CameraWirelessSettingsActivity {

    @Override
    public CameraWirelessSettingsFragment createFragment(Bundle savedInstanceState) {
        EditCameraWirelessSettingsQRFragment fragment = getOrCreateQRFragment();
        return fragment;
    }
    public EditCameraWirelessSettingsQRFragment getOrCreateQRFragment() {
        // Get params model from extras.
        String cameraHashKey = getResources().getString(R.string.key_camera_hash);
        Bundle extras = this.getIntent().getExtras();
        String paramJson = extras.getString(cameraHashKey);

        // Get or create a fragment for given params.
        EditCameraWirelessSettingsQRFragment fragment = (EditCameraWirelessSettingsQRFragment) getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        // A new fragment gets the hash under the same key_camera_hash string that
        // EditCameraWirelessSettingsFragment.loadCameraModel reads back from its arguments.
        if ((cameraHashKey.length() > 0) && (fragment == null)) {
            // Create the fragment when none is contained in the activity.
            fragment = EditCameraWirelessSettingsQRFragment.newInstance(cameraHashKey, paramJson);
        }

        return fragment;
    }

    @Override
    public  void                    onCreate(Bundle savedInstanceState)     {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // From here on only the custom view is shown in the action bar; its own back button
            // below gives the way back.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar);

            TextView textview = (TextView) actionBar.getCustomView().findViewById(R.id.mytext);
            if (textview != null)
                textview.setText(getResources().getString(R.string.wireless_settings));

            actionBar.getCustomView().findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            actionBar.getCustomView().findViewById(R.id.right_button).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown for this activity.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The fragment is updated first, so its allowErrorDialog already matches the new focus
        // when the platform handling in super runs.
        EditCameraWirelessSettingsQRFragment fragment = (EditCameraWirelessSettingsQRFragment)getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        if (fragment != null) {
            fragment.onWindowFocusChanged(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

}
