/*
 * Hosts EditUserProfileFragment in the content area, shows an up arrow, and routes action bar
 * items: save goes to the fragment, while up and close leave the screen. Timezone picker results
 * arriving at this activity are passed on to the fragment.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

public class EditUserProfileActivity extends MainAppTemplateActivity {

    public static final String TAG = EditUserProfileActivity.class.getSimpleName();
    /**
     * Only results with this request code are forwarded to the fragment.
     */
    public static final int TIMEZONE_SELECT_REQUEST_CODE = 1; // The request code

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreateView");

        super.onCreate(savedInstanceState);

        // A new fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one.
        EditUserProfileFragment fragment = (EditUserProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = EditUserProfileFragment.newInstance();
        }

        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

        // getActionBar can return null under themes without a framework action bar, so the up
        // arrow is set only when one exists.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_close_actionbar, menu);

        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_save,
                R.string.SAVE_MENU_ICON_FA, R.string.MENU_SAVE_IMAGE_NAME);
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close,
                R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // The up arrow behaves exactly like back, including the exit animation.
        if (itemId == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else if (itemId == R.id.action_save) {
            EditUserProfileFragment fragment = (EditUserProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            fragment.saveProfile();
            return true;
        } else if (itemId == R.id.action_close) {
            // Brings an existing SettingsActivity forward and clears screens above it, then
            // finishes this one.
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            this.onBackPressed();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results, and unknown request codes, are dropped without reaching the
        // fragment.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TIMEZONE_SELECT_REQUEST_CODE:
                    // The cast assumes the content container holds an EditUserProfileFragment; the
                    // fragment receives only the request code and data.
                    EditUserProfileFragment fragment = (EditUserProfileFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
                    fragment.onActivityResult(requestCode, data);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

}
