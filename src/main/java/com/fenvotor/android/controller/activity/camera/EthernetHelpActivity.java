/*
 * Hosts EthernetHelpFragment in the content view, with an up arrow and a close menu item. Close
 * asks the fragment to jump back to its parent screen and then backs out. Up only backs out. Every
 * option item is reported as handled.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

public class EthernetHelpActivity extends AddCameraBaseActivity
{
    public static final String TAG="EthernetHelpActivity";

    /**
     * Reuses an existing fragment. A new one is built from the intent extras and added only on a
     * fresh start.
     */
    @Override
    public void setupFragment(Bundle savedInstanceState)
    {
        EthernetHelpFragment fragment = (EthernetHelpFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if(fragment == null)
            fragment = EthernetHelpFragment.newInstance(getIntent().getExtras());

        if (savedInstanceState == null && fragment != null)
        {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }

        ActionBar actionBar = getActionBar();

        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        overridePendingTransition(R.anim.fadein, R.anim.push_down_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        CCAndroidLog.d(this, TAG, "onCreateOptionsMenu");

        //Prepare the menu
        CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        CCAndroidLog.d(this, TAG, "onOptionsItemSelected");

        // The superclass result is ignored, and this method returns true for every item.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if(id == R.id.action_close)
        {
            EthernetHelpFragment fragment = (EthernetHelpFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            // The parent activity is started with clear-top flags before onBackPressed finishes
            // this screen.
            fragment.clearStackToParent();

            onBackPressed();

            return true;
        }
        else if(id == android.R.id.home)
        {
            onBackPressed();

            return true;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
