/*
 * Runs the first add-camera step by overriding setupFragment to host a step-one fragment built
 * from resources instead of the intent extras; unlike the base version, it leaves the action bar
 * untouched.
 */
package com.fenvotor.android.controller.activity.camera;

import android.os.Bundle;

public class AddCameraStepOneActivity extends AddCameraBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setupFragment(Bundle savedInstanceState) {

        AddCameraStepOneFragment fragment = (AddCameraStepOneFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (fragment == null) {
            fragment = AddCameraStepOneFragment.newInstance(getResources());
        }

        // Display the fragment as the main content.
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }


}
