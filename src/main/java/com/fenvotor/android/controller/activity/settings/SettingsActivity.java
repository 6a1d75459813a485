/*
 * Hosts SettingsFragment in frame_container under the settings side-menu entry and relays the base
 * activity's refresh lifecycle to it. Start and finish are always forwarded, while state updates
 * go to the fragment only for the USER sub-model. Building the options menu also hides three
 * controls in the custom action bar.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppBaseActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;

public class SettingsActivity extends MainAppBaseActivity
{
    public static final String TAG = "SettingsActivity";

    @Override
    public MainAppBaseActivity.SideMenuCellType getSideMenuCellType()
    {
        return SideMenuCellType.SideMenuCellType_Settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        CCAndroidLog.d(this, TAG, "onCreateView");
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        SettingsFragment fragment =
                (SettingsFragment) fragmentManager.findFragmentById(R.id.frame_container);
        if (fragment == null) {
            fragment = SettingsFragment.newInstance();
        }
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it in the container.
        if ((savedInstanceState == null) && (fragment != null)) {
            // Add the fragment
            getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        ActionBar ab = getActionBar();
        if (ab != null) {
            // Hides both right-hand buttons and the group selector icon of the custom action bar
            // view before the base menu is built.
            ab.getCustomView().findViewById(R.id.right_button).setVisibility(View.GONE);
            ab.getCustomView().findViewById(R.id.right_button_2).setVisibility(View.GONE);
            ab.getCustomView().findViewById(R.id.groupSelectorIcon).setVisibility(View.GONE);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRefreshStart() {
        super.onRefreshStart();
        SettingsFragment fragment =
                (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The lookup by container id expects the fragment added in onCreate to be present.
        fragment.onRefreshStart();
    }

    @Override
    public void onRefreshStateUpdated(Model.SubModel subModel)
    {
        super.onRefreshStateUpdated(subModel);
        // Only user-model refreshes reach the fragment; other sub-models stop at the base class.
        if (subModel == Model.SubModel.USER)
        {
            SettingsFragment fragment =
                    (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
            fragment.onRefreshStateUpdated();
        }
    }

    @Override
    public void onRefreshFinish()
    {
        super.onRefreshFinish();
        SettingsFragment fragment =
                (SettingsFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
        fragment.onRefreshFinish();
    }
}
