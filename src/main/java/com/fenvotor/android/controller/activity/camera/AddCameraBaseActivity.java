/*
 * Hosts an add-camera step fragment in the activity's content area and adds a close menu item.
 * Both close and the up arrow lead to a back press with a fade and push-down transition. onCreate
 * calls setupFragment, which subclasses override to supply their own step fragment. Close first
 * asks the current fragment to clear its stack back to the parent.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

public class AddCameraBaseActivity extends MainAppTemplateActivity {

    public static final String TAG = "AddCameraBaseActivity";

    public void setupFragment(Bundle savedInstanceState) {

        // Reuses a fragment already attached to the content view, as after recreation, and builds
        // one from the intent extras only when none is found.
        AddCameraBaseFragment fragment = (AddCameraBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if (fragment == null) {
            fragment = AddCameraBaseFragment.newInstance(getIntent().getExtras());
        }

        // Adding only without saved state avoids a second copy, since the fragment manager
        // restores the earlier fragment itself.
        if (savedInstanceState == null && fragment != null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupFragment(savedInstanceState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        CCAndroidLog.d(this, TAG,"onCreateOptionsMenu");

        MenuInflater inflater = getMenuInflater();
        
        inflater.inflate(R.menu.close_activity_menu, menu);

        CCUtils.INSTANCE.prepareMenuItem(this, getResources(),
                menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }
    
  

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        CCAndroidLog.d(this, TAG,"onOptionsItemSelected");
        
        // The superclass result is ignored; this method reports every item as handled.
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();

        if (itemId == R.id.action_close) {
            AddCameraBaseFragment addCameraBaseFragment = (AddCameraBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            // The content fragment is cast and used with no null check, so close relies on the
            // fragment added in setupFragment still being there.
            addCameraBaseFragment.clearStackToParent();
            // this goes to parent activity
            onBackPressed();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }


}
