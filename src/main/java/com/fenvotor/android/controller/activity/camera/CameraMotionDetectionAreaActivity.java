/*
 * Hosts the motion detection area editor fragment, built from the camera hash in the intent
 * extras, with save and close menu items. Save works through the fragment's public fields. It
 * copies the form of the selected area into that area and stores the edited list on the camera
 * settings. It then asks the camera model to send the list and shows a spinner until the
 * fragment's listener gets the reply. Close restarts camera settings with clear-top and single-top
 * flags, then backs out.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.utilities.CCUtils;

public class CameraMotionDetectionAreaActivity extends MainAppTemplateActivity {

	public static final String TAG = "CameraMotionDetectionAreaActivity";

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.save_close_actionbar, menu);

		CCUtils.INSTANCE.prepareMenuItem(this, getResources(),
				menu, R.id.action_save, R.string.SAVE_MENU_ICON_FA, R.string.MENU_SAVE_IMAGE_NAME);

		CCUtils.INSTANCE.prepareMenuItem(this, getResources(),
				menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		}

		if (itemId == R.id.action_save) {
			
			// get MD area fragment
			CameraMotionDetectionAreaFragment fragment = (CameraMotionDetectionAreaFragment) 
											getSupportFragmentManager().findFragmentById(android.R.id.content);
			
			// With no fragment or camera model, as when the fragment's setup failed, save does
			// nothing but still reports the item handled.
			if(fragment != null && fragment.cameraModel != null)  {
				// set the values for currentlly displayed editing area, in updated list
				if (fragment.editControlModel != null && fragment.viewLayout != null && fragment.editedAreas != null
						&& fragment.selectedIndex >= 0 && fragment.selectedIndex < fragment.editedAreas.size()) {
					// The form holds the selected area's latest edits, which reach the list only
					// when copied here; the bounds check skips this for an empty list.
					fragment.editControlModel.getValuesForSubviews(fragment.viewLayout, fragment.editedAreas.get(fragment.selectedIndex));
				}
				Camera camera = fragment.cameraModel.getCameraForHash(fragment.cameraHash);
				camera.getCameraSettings().setMDAreas(fragment.editedAreas);
				// update camera model with MD area values
				fragment.cameraModel.setMotionDetectionAreas(fragment.cameraHash, fragment.editedAreas);
		   	    // The spinner is hidden again in the fragment's onMotionDetectionAreasUpdated.
		   	    fragment.showRefreshSpinner(null, null);
			}
			return true;
		}

		if (itemId == R.id.action_close) {
			
			Intent mdAreaIntent =  new Intent(this, CameraSettingsActivity.class);
			// Clear-top with single-top brings an existing settings activity in the task to the
			// front and drops those above it, instead of stacking a new copy.
			mdAreaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mdAreaIntent);
			
			onBackPressed(); // this goes to parent fragment
			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CCAndroidLog.d(this, TAG,"onCreateView");
		super.onCreate(savedInstanceState);

		Bundle arguments = getIntent().getExtras();

		CameraMotionDetectionAreaFragment fragment = (CameraMotionDetectionAreaFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

		// Without extras no fragment is built and the content area stays empty.
		if (fragment == null && arguments != null) {
			// The hash is stored under the same resource key that initModels reads back.
			fragment = CameraMotionDetectionAreaFragment.newInstance(getResources().getString(R.string.key_camera_hash),
					getIntent().getExtras().getString(getResources().getString(R.string.key_camera_hash)));
		}

		if (savedInstanceState == null && fragment != null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}

		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
		}
	}


}
