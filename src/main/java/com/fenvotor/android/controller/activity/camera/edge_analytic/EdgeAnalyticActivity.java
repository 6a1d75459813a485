/*
 * Hosts the edge-analytics screen. It creates an EdgeAnalyticFragment for the camera named in the
 * launching intent, puts it in the content area, and builds a custom action bar with a back button
 * and a save button. A save click is forwarded to whichever fragment is in the content area at
 * that moment. The enable and disable methods dim and lock the toolbar buttons, and disabling back
 * also clears navigationAllowed, which onBackPressed checks, so both the hardware back key and the
 * toolbar back stay blocked until enableBackButton runs. These methods find the buttons only after
 * onCreate has installed the custom view.
 */
package com.fenvotor.android.controller.activity.camera.edge_analytic;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.joanzapata.iconify.widget.IconTextView;

public class EdgeAnalyticActivity extends MainAppTemplateActivity {
	/**
	 * Gate read by onBackPressed; only disableBackButton and enableBackButton change it.
	 */
	public boolean navigationAllowed = true;

	 public static final String TAG = "EdgeAnalyticActivity";

	/**
	 * Disabled buttons are drawn at half alpha. Nothing changes when the action bar, its custom
	 * view or the button is absent.
	 */
	public void disableSaveButton() {
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			View actionBarView = actionBar.getCustomView();
			if(actionBarView != null) {
				// get right button
				TextView rightButton = (IconTextView)actionBarView.findViewById(R.id.right_button);
				if(rightButton != null) {
					// set right button state
					rightButton.setEnabled(false);
					rightButton.setAlpha(0.5F);
				}
			}
		}
	}
	
	public void enableSaveButton() {
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			View actionBarView = actionBar.getCustomView();
			if(actionBarView != null) {
				// get right button
				TextView rightButton = (IconTextView)actionBarView.findViewById(R.id.right_button);
				if(rightButton != null) {
					// set right button state
					rightButton.setEnabled(true);
					rightButton.setAlpha(1.0F);
				}
			}
		}
	}
	/**
	 * Clears navigationAllowed even when the button view can't be found, so back navigation is
	 * still blocked.
	 */
	public void disableBackButton() {
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			View actionBarView = actionBar.getCustomView();
			if(actionBarView != null) {
				// get left button
				TextView leftButton = (IconTextView)actionBarView.findViewById(R.id.back_button);
				if(leftButton != null) {
					// set left button state
					leftButton.setEnabled(false);
					leftButton.setAlpha(0.5F);
				}
			}
		}
		navigationAllowed = false;
	}
	
	public void enableBackButton() {
		ActionBar actionBar = this.getActionBar();
		if(actionBar != null) {
			View actionBarView = actionBar.getCustomView();
			if(actionBarView != null) {
				// get left button
				TextView leftButton = (IconTextView)actionBarView.findViewById(R.id.back_button);
				if(leftButton != null) {
					// set left button state
					leftButton.setEnabled(true);
					leftButton.setAlpha(1.0F);
				}
			}
		}
		navigationAllowed = true;
	}
	
	@Override
	public void onBackPressed() {
		// When navigation is blocked, the press is dropped entirely and the activity stays open.
		if(navigationAllowed) {
			super.onBackPressed();
			overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CCAndroidLog.d(this, TAG, "onCreateView");
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		
		// find fragment
		EdgeAnalyticFragment fragment = (EdgeAnalyticFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
		
		// create fragment if we should
		if (fragment == null && extras != null) {
			// get camera hash key from extra parameters
			Resources resources = this.getResources();
			// The key for the camera hash extra comes from a string resource, and both that key
			// and the hash read with it are passed to the fragment.
			String keyCameraHash = resources.getString(R.string.key_camera_hash);
			Intent intent = this.getIntent();
			if(intent != null) {
				Bundle bundle = intent.getExtras();
				if(bundle != null) {
					String cameraHash = bundle.getString(keyCameraHash);
					fragment = EdgeAnalyticFragment.newInstance(this, keyCameraHash, cameraHash);
				}
			}
		}
		
		// create screen
		if (savedInstanceState == null && fragment != null) {
			// This runs only on a fresh start. After recreation, the fragment manager has already
			// restored the fragment found above, so it is not added again.
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
		
		ActionBar actionBar = this.getActionBar();
		if (actionBar != null) {
			// turn on home button
			actionBar.setDisplayHomeAsUpEnabled(true);
			
			// Inflate the custom view
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.toolbar);
			
			// set title
			TextView actionBarTitle = (TextView) actionBar.getCustomView().findViewById(R.id.mytext);
			if (actionBarTitle != null) {
				actionBarTitle.setText(getResources().getString(R.string.Section_Label_analytics));
			}
			
			// back button navigates back
			actionBar.getCustomView().findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
			    	// Routes through onBackPressed, so the navigationAllowed gate and the exit
			    	// animation also apply to the toolbar back button.
			    	onBackPressed();
			    }
			});
			
			// Set the save button text
			final TextView saveIconTextView = (IconTextView) actionBar.getCustomView().findViewById(R.id.right_button);
			  if (saveIconTextView != null) {
				  saveIconTextView.setText(getResources().getString(R.string.SAVE_MENU_ICON_FA_CODE));
			  }
			
			// The fragment is looked up on each click instead of captured, so the save goes to
			// whichever fragment currently fills the content area; nothing happens if there is
			// none.
			actionBar.getCustomView().findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
					// get fragment
					EdgeAnalyticFragment edgeAnalyticFragment = (EdgeAnalyticFragment)getSupportFragmentManager().findFragmentById(android.R.id.content);
					if(edgeAnalyticFragment != null) {
						edgeAnalyticFragment.saveAnalytics();
					}
			    }
			});
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for every item, so no menu selection is consumed here.
		return false;
	}
}
