/*
 * Sets up the wireless setup info screen in setupFragment: it reuses a fragment already in
 * android.R.id.content or makes one from the intent's extras, adds it only on a fresh start, and
 * gives the action bar an up arrow with the ic_arrow_back_24 icon.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.app.ActionBar;
import android.os.Bundle;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.lib.R;

/**
 * Hosts AddCameraWirelessSetupInfoFragment and passes the intent extras to it as arguments.
 */
public class AddCameraWirelessSetupInfoActivity extends AddCameraBaseActivity
{
    public static final String TAG = "AddCameraWirelessSetupInfoActivity";

    @Override
    public void setupFragment(Bundle savedInstanceState)
    {
        // After recreation the restored fragment is found here, so the extras are read only when
        // there is none.
        AddCameraWirelessSetupInfoFragment fragment = (AddCameraWirelessSetupInfoFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (fragment == null)
            fragment = AddCameraWirelessSetupInfoFragment.newInstance(getIntent().getExtras());

        // Added only on first creation; after recreation the fragment manager reattaches it.
        if (savedInstanceState == null && fragment != null)
        {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

        ActionBar actionBar = getActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }
}
