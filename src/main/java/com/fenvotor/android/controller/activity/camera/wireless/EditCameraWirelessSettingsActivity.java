/*
 * Builds the edit version of the wireless settings activity, whose fragment is made from the
 * camera hash passed in the launching intent's extras.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvotor.android.lib.R;

public class EditCameraWirelessSettingsActivity extends CameraWirelessSettingsActivity
{
    @Override
    public CameraWirelessSettingsFragment createFragment(Bundle savedInstanceState) {
        Resources res = getResources();
        String cameraHashKey = res.getString(R.string.key_camera_hash);
        String hash = getIntent().getExtras().getString(cameraHashKey);

        CameraWirelessSettingsFragment fragment = (CameraWirelessSettingsFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Reuses a fragment already in the content container. Otherwise, it creates one from the
        // key name and hash when the key resource is non-empty.
        if (cameraHashKey.length() > 0 && fragment == null) {
            fragment = EditCameraWirelessSettingsFragment.newInstance(cameraHashKey, hash);
        }

        return fragment;
    }
}
