/*
 * Shows a CameraLabelDetailsFragment for the label id sent in the launching intent's extras, under
 * a key read from a string resource. onCreate adds the fragment only on a fresh start with a
 * non-empty id. The save action forwards to the fragment's saveCameraLabel, and the close action
 * starts CameraGroupListActivity and then leaves this screen the way back does.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

public class CameraLabelDetailsActivity extends MainAppTemplateActivity {
    public static final String TAG = "CameraLabelDetailsActivity";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the back handling, so this animation plays as the activity leaves.
        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d( this, TAG, "onCreateView" );
        super.onCreate( savedInstanceState );

        String       argName =   getResources( ).getString( R.string.key_camera_label_id );
        Bundle extras =  getIntent( ).getExtras( );
        // The launching intent must carry extras, since extras is used without a null check; the
        // id under that key may still be absent.
        String       labelId =   extras.getString( argName );

        FragmentManager manager = getSupportFragmentManager( );
        // After recreation the manager already holds the restored fragment, so a new one is made
        // only when none is attached.
        CameraLabelDetailsFragment fragment = (CameraLabelDetailsFragment) manager.findFragmentById( android.R.id.content );
        if( labelId != null && labelId.length( ) > 0 && fragment == null ) {
            fragment =  CameraLabelDetailsFragment.newInstance( argName, labelId );
        }

        // On a restore the manager re-attaches the fragment itself, so adding it here as well
        // would give two copies.
        if( savedInstanceState == null ) {
            if( fragment != null ) {
                manager.beginTransaction( ).add(android.R.id.content, fragment).commit( );
            }
        }

        ActionBar actionBar = getActionBar( );
        if( actionBar != null ) {
            // The up indicator gets its icon here but stays hidden.
            actionBar.setDisplayHomeAsUpEnabled( false );
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camera_label_details_actionbar, menu);

        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_save_camera_label, R.string.SAVE_MENU_ICON_FA, R.string.MENU_SAVE_IMAGE_NAME );
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME );

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Handle action bar item clicks here.
        int actionId = item.getItemId();

        // Home is handled like back, including the exit animation.
        if (actionId == android.R.id.home) {
            result = true;
            onBackPressed();
        } else if( actionId == R.id.action_save_camera_label ) {
            result = true;
            FragmentManager manager = getSupportFragmentManager( );
            CameraLabelDetailsFragment fragment = (CameraLabelDetailsFragment) manager.findFragmentById( android.R.id.content );
            // The details fragment is attached only when a non-empty label id was supplied.
            if( fragment != null ) {
                fragment.saveCameraLabel( );
            }
        } else if ( actionId == R.id.action_close ) {
            result = true;
            Intent intent = new Intent( this, CameraGroupListActivity.class );
            // With CLEAR_TOP and SINGLE_TOP, an existing CameraGroupListActivity in the task is
            // reused and the activities above it are finished, instead of a new instance being
            // made.
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            startActivity( intent );

            // Leaving through onBackPressed plays the same exit animation as back.
            onBackPressed( );
        }

        // Any other item id returns false without going through super.
        return result;
    }
}
