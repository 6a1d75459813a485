/*
 * Hosts a SchedulesFragment in the frame container and connects the action bar's custom add and
 * delete icon buttons to it. Clicks and refresh events go to whatever fragment sits in that
 * container at the time. The delete button's enabled state is kept in enableDelete. The fragment
 * sets it through enableDeleteItem, and onCreateOptionsMenu reapplies it. Refresh-state changes
 * reach the fragment only for the user, schedule and camera submodels.
 */
package com.fenvotor.android.controller.activity.schedule;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppBaseActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.joanzapata.iconify.widget.IconTextView;

public class SchedulesActivity extends MainAppBaseActivity {

	/**
	 * Last requested delete-button state, kept so onCreateOptionsMenu can reapply it after setting
	 * up the icons. It starts false, so delete stays dimmed until a selection is reported.
	 */
	public boolean enableDelete = false;
	public static final String TAG = "ScheduleActivity";

	/**
	 * Enables the delete icon, or dims it to half opacity when disabled. enableDelete changes only
	 * when the action bar and icon both exist, so a call made earlier leaves the stored state
	 * untouched.
	 */
	public void enableDeleteItem(Boolean enable) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			IconTextView deleteItem = (IconTextView) actionBar.getCustomView().findViewById(R.id.right_button_2);
			if (deleteItem != null) {
				enableDelete = enable;
				deleteItem.setEnabled(enableDelete);
				deleteItem.setAlpha(enableDelete ? 1.0f : 0.5f);
			}
		}
	}

	@Override
	public SideMenuCellType getSideMenuCellType() {
		return SideMenuCellType.SideMenuCellType_Schedules; // which will be highlighted
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CCAndroidLog.d(this, TAG, "onCreateView");

		super.onCreate(savedInstanceState);

		// Reuses a fragment the fragment manager already holds in the container, such as one
		// restored after recreation, before creating a new one.
		SchedulesFragment fragment = (SchedulesFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container);
		if (fragment == null)
			fragment = SchedulesFragment.newInstance();

		// Adds only on first creation, because a restored fragment is already attached and adding
		// it again would stack a second copy.
		if (savedInstanceState == null && fragment != null) {
			getSupportFragmentManager().beginTransaction().add(R.id.frame_container, fragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			// The click handlers look up the current fragment when clicked instead of capturing
			// one from onCreate, so they follow fragment replacement.
			IconTextView addItem = (IconTextView) actionBar.getCustomView().findViewById(R.id.right_button);
			if (addItem != null) {
				addItem.setText("{fa-plus}", TextView.BufferType.NORMAL);
				addItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SchedulesFragment f = (SchedulesFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container);
						f.addNewProfileClicked();
					}
				});
			}

			IconTextView deleteItem = (IconTextView) actionBar.getCustomView().findViewById(R.id.right_button_2);
			if (deleteItem != null) {
				deleteItem.setText("{fa-trash}", TextView.BufferType.NORMAL);
				deleteItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SchedulesFragment f = (SchedulesFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container);
						f.deleteScheduleClicked();
					}
				});
			}

			IconTextView groupSelectorIcon = (IconTextView) actionBar.getCustomView().findViewById(R.id.groupSelectorIcon);
			// The group selector is not used on the schedules screen.
			groupSelectorIcon.setVisibility(View.GONE);

		}

		// Applies the stored delete state to the freshly configured icon, so a selection reported
		// before the menu was built is not lost.
		enableDeleteItem(enableDelete);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRefreshStart() {
		super.onRefreshStart();
		((SchedulesFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container)).onRefreshStart();
	}

	@Override
	public void onRefreshFinish() {
		super.onRefreshFinish();
		((SchedulesFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container)).onRefreshFinish();
	}

	@Override
	public void onRefreshStateUpdated(Model.SubModel subModel) {
		super.onRefreshStateUpdated(subModel);
		// Other submodels reach only the base class; these three make the fragment rebuild its
		// list.
		if (subModel == Model.SubModel.USER || subModel == Model.SubModel.SCHEDULE || subModel == Model.SubModel.CAMERA) {
			((SchedulesFragment)getSupportFragmentManager().findFragmentById(R.id.frame_container)).onRefreshStateUpdated();
		}
	}

}
