/*
 * Hosts an MDAreasFragment in the whole content area and puts a custom action bar around it.
 * onCreate builds the fragment from the camera hash in the launching intent's extras and adds it
 * only on a fresh start. It then sets the toolbar title, a back button that goes through
 * onBackPressed, and a right-hand save button that finds the fragment again and asks it to save
 * its areas. onBackPressed adds an exit animation after the normal back handling.
 */
package com.fenvotor.android.controller.activity.camera.MDAreas;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.joanzapata.iconify.widget.IconTextView;

public class MDAreasActivity extends MainAppTemplateActivity  {
	
	public static final String TAG = "MDAreasActivity";

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false marks every menu item as unhandled here. Back navigation goes through
		// the toolbar's own back button, not through this method.
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CCAndroidLog.d(this,TAG, "onCreateView");
		
		super.onCreate(savedInstanceState);
        
        Bundle extras = getIntent().getExtras();
		
		// Checks the content container for a fragment already there, such as one the fragment
		// manager restored after recreation. A new fragment is built only when none exists.
		MDAreasFragment fragment = (MDAreasFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		
        if (fragment == null && extras != null) {
			String hashKey = getResources().getString(R.string.key_camera_hash);
			Intent intent = getIntent();			
			if (intent != null) {
				Bundle  extrasInner = intent.getExtras();
				if (extrasInner != null) {
					// The key used to read the hash is the same one passed to newInstance, so the
					// fragment can use it to find the value again.
					String cameraHash = extrasInner.getString(hashKey);
					fragment = MDAreasFragment.newInstance(this,hashKey,cameraHash);					
				}
			}
		}
        
        // When savedInstanceState is non-null, the fragment manager restores the fragment by
        // itself, and adding it again would stack a second copy in the container.
        if (savedInstanceState == null && fragment != null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content,fragment).commit();
        }
		
		ActionBar actionBar = getActionBar();
        if (actionBar != null) {
    		actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar);

			TextView myTextView = (TextView) actionBar.getCustomView().findViewById(R.id.mytext);
			if (myTextView != null) {
				myTextView.setText(getResources().getString(R.string.Step_Title_md_areas));
			}

            actionBar.getCustomView().findViewById(R.id.back_button)
            	.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
    	            	onBackPressed();
					}
				}
			);


            IconTextView icon_viewtext = (IconTextView) actionBar.getCustomView().findViewById(R.id.right_button);
            if (icon_viewtext != null) {
                icon_viewtext.setText(getResources().getString(R.string.SAVE_MENU_ICON_FA_CODE));
            }

            actionBar.getCustomView().findViewById(R.id.right_button)
					.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The fragment is looked up at click time rather
												// than captured in onCreate. This way the save goes
												// to whichever instance is in the container now.
												MDAreasFragment fragment = (MDAreasFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
												if (fragment != null) {
													fragment.saveMDAreas();
												}
											}
										}
					);
        }
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This runs after super.onBackPressed(), so the fade-in and push-right-out animations
		// apply to the transition that call starts.
		overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
	}
	
	
}
