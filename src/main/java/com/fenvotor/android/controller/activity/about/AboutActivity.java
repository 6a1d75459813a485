/*
 * Builds the About screen on top of MainAppBaseActivity: the base onCreate runs first, then
 * activity_about is inflated into frame_container and its two labels are filled from resources and
 * build constants.
 */
package com.fenvotor.android.controller.activity.about;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvotor.android.BuildConfig;
import com.fenvotor.android.controller.activity.MainAppBaseActivity;
import com.fenvotor.android.lib.R;

/**
 * The drawer's About screen: the app's name and version in frame_container.
 */
public class AboutActivity extends MainAppBaseActivity
{
    public static final String TAG = "AboutActivity";

    @Override
    public MainAppBaseActivity.SideMenuCellType getSideMenuCellType()
    {
        return SideMenuCellType.SideMenuCellType_About;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Attached to frame_container (true), so the lookups below find its labels; version name
        // 2.1 with code 40 reads "2.1 (40)".
        getLayoutInflater().inflate(R.layout.activity_about, (ViewGroup) findViewById(R.id.frame_container), true);
        ((TextView) findViewById(R.id.about_app_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.about_version)).setText(BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
    }
}
