/*
 * Shows the details of one camera. It builds the item fragment from the intent's camera hash and
 * user-has-camera flag and attaches it to the content root. It also installs a custom toolbar with
 * a back button and a hidden right button. Menu selections and results from other activities are
 * not handled, and going back plays a fade and push-right transition.
 */
package com.fenvotor.android.controller.activity.upgrade_center;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.joanzapata.iconify.widget.IconTextView;

public class UpgradeCenterItemActivity extends MainAppTemplateActivity {

    public static final String TAG = "UpgradeCenterItemActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this,
                TAG,
                "onCreateView");
        super.onCreate(savedInstanceState);

        //Grab Bundle for camera info to be displayed in item page
        final Bundle bundle = this.getIntent().getExtras();

        //Find the attached item fragment
        UpgradeCenterItemFragment fragment =
                (UpgradeCenterItemFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        //Create the item fragment if it is not attached
        if (fragment == null && bundle != null) {
            final String CAM_HASH_KEY = getResources().getString(R.string.key_camera_hash);
            Intent intent = getIntent();
            if(intent!=null){
                Bundle returnIntent = intent.getExtras();
                if(returnIntent!=null){
                    // The resource key is passed along with its value, so the fragment receives
                    // the same key this activity used to read the hash.
                    fragment= UpgradeCenterItemFragment.newInstance(CAM_HASH_KEY,returnIntent.getString(CAM_HASH_KEY),returnIntent.getBoolean(getResources().getString(R.string.key_user_has_camera)));
                }
            }
        }

        //New Frag define, attach it.
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

        //Enable / Disable Back (Up) Navigation
        ActionBar mainActionBar = getActionBar();
        if (mainActionBar != null) {
            mainActionBar.setDisplayHomeAsUpEnabled(true);
            // The single-argument setDisplayOptions replaces the whole flag set, leaving only the
            // custom view shown; back navigation comes from the toolbar's own back_button.
            mainActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            mainActionBar.setCustomView(R.layout.toolbar);

            TextView title = mainActionBar.getCustomView().findViewById(R.id.mytext);
            if (title != null) {
                title.setText(getResources().getString(R.string.title_settings));
            }
            View backBtn = mainActionBar.getCustomView().findViewById(R.id.back_button);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through onBackPressed so the exit animation defined below plays.
                    onBackPressed();
                }
            });

            // hide the right button
            IconTextView rightBtn = mainActionBar.getCustomView().findViewById(R.id.right_button);
            if (rightBtn != null) {
                rightBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Does not call super, so no menu item, including home, is handled here.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed finishes the activity, so this transition applies to that
        // exit.
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
    }
}
