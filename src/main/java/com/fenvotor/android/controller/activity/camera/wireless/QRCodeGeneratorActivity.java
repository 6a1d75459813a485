/*
 * Sets up the QR code screen in setupFragment: a fragment already in android.R.id.content is
 * reused, otherwise one is built from the intent's extras and added on a fresh start; the action
 * bar then gets an up arrow drawn with ic_arrow_back_24.
 */
package com.fenvotor.android.controller.activity.camera.wireless;

import android.app.ActionBar;
import android.os.Bundle;

import com.fenvotor.android.controller.activity.camera.AddCameraBaseActivity;
import com.fenvotor.android.lib.R;

/**
 * Hosts QRCodeGeneratorFragment and passes the intent extras to it as arguments.
 */
public class QRCodeGeneratorActivity extends AddCameraBaseActivity
{
    public static final String TAG = "QRCodeGeneratorActivity";

    @Override
    public void setupFragment(Bundle savedInstanceState)
    {
        // On recreation the restored fragment is found here and no new one is built from the
        // extras.
        QRCodeGeneratorFragment fragment = (QRCodeGeneratorFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (fragment == null)
            fragment = QRCodeGeneratorFragment.newInstance(getIntent().getExtras());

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
