/*
 * Lists the schedule profiles of a ScheduleModel and lets the user add a named profile, delete
 * selected profiles after confirmation, or open one in ScheduleProfileActivity. onModelReady must
 * run first to fetch scheduleModel and build the adapter over the local profileList. onCreateView
 * binds views only for a loaded model and an admin or owner user. onResume registers the fragment
 * as add, delete, error and update listener, and onPause removes it again. Model callbacks and
 * refresh updates all run modelDidUpdate, which recopies the profiles and switches between the
 * list and the empty-state layout.
 */
package com.fenvotor.android.controller.activity.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppBaseFragment;
import com.fenvotor.android.controller.activity.schedule.adapter.ScheduleProfileArrayAdapter;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.schedule.ScheduleModel;
import com.fenvotor.android.model.schedule.ScheduleProfile;
import com.fenvotor.android.model.schedule.ScheduleProfileList;
import com.fenvotor.android.view.CCOKDialog;

import java.util.ArrayList;

/**
 * Acts as both the adapter's selection listener and the model's listener, so it must stay
 * registered only while resumed.
 */
@SuppressWarnings("unchecked")
public class SchedulesFragment extends MainAppBaseFragment implements ScheduleProfileArrayAdapter.ScheduleProfileArrayAdapterListener, AdapterView.OnItemClickListener, ScheduleModel.ScheduleModelAddListener, ScheduleModel.ScheduleModelDeleteListener, ScheduleModel.ScheduleModelErrorListener, ScheduleModel.ScheduleModelUpdateListener {

	public Button noSchedulesAddScheduleButton = null;
	public RelativeLayout noSchedulesLayout = null;
	
	public ListView profileListView = null;
	public ScheduleProfileArrayAdapter adapter = null;
	/**
	 * Backing list handed to the adapter once. It is refilled in place with clear and addAll, so
	 * the adapter keeps the same list reference.
	 */
	public ScheduleProfileList profileList = new ScheduleProfileList();

	public ScheduleModel scheduleModel = null;

	public static final String TAG = "SettingsFragment";
	/**
	 * Character limit applied to the new-schedule name field through an InputFilter.LengthFilter.
	 */
	public static final int SCHEDULE_NAME_MAX_LENGTH = 20;

	/**
	 * Copies the static ScheduleModel.scheduleProfileList into profileList and redraws. With 0
	 * profiles the empty layout and its add button are shown and enabled while the list is hidden.
	 * With 3 profiles it is the reverse. The views are null-checked because onCreateView may
	 * return without binding them.
	 */
	private void modelDidUpdate() {
		CCAndroidLog.d(getActivity(), TAG, "modelDidUpdate");

		profileList.clear();
		profileList.addAll(ScheduleModel.scheduleProfileList);
		adapter.notifyDataSetChanged();

		if (profileList.size() > 0) {
			if (profileListView != null) {
				profileListView.setVisibility(View.VISIBLE);
				profileListView.setEnabled(true);
			}

			if (noSchedulesLayout != null) {
				noSchedulesLayout.setVisibility(View.GONE);
				noSchedulesAddScheduleButton.setEnabled(false);
			}
		} else {
			if (noSchedulesLayout != null) {
				noSchedulesLayout.setVisibility(View.VISIBLE);
				noSchedulesAddScheduleButton.setEnabled(true);
			}
			if (profileListView != null) {
				profileListView.setVisibility(View.GONE);
				profileListView.setEnabled(false);
			}
		}

		// The spinner stays up while a model change or schedule refresh is still pending, so a
		// later callback can hide it.
		if (!scheduleModel.isProcessingChange() && !model.isScheduleModelRefreshing()) {
			hideRefreshSpinner(getResources().getString(R.string.label_updating), null);
		}
	}

	/**
	 * Attaches an empty argument bundle; nothing is read from it here.
	 */
	public static SchedulesFragment newInstance() {
		SchedulesFragment fragment = new SchedulesFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private void showConfirmation() {
		showDecisionAlert(getString(R.string.label_alert_confirm_schedule_delete_title), getString(R.string.label_alert_confirm_schedule_delete_message),
				new CCOKDialog.CCTwoButtonDialogResult() {

					@Override
					public void onComplete(boolean decision) {
						// On confirmation it shows the spinner, then walks the adapter's selected
						// list, taking each profile out of the selection and passing it to
						// scheduleModel.delete. Results come back through onScheduleDeleted or
						// onScheduleModelError.
						if (decision) {
							if (adapter.getSelectedProfileList() != null) {
								showRefreshSpinner(getResources().getString(R.string.label_updating), null);
								Log.e("selectedAdapter=>", "" + adapter.getSelectedProfileList().size());
								for (int i = 0; i < adapter.getSelectedProfileList().size(); i++) {
									ScheduleProfile getProfile = (ScheduleProfile) adapter.getSelectedProfileList().get(i);
									if (getProfile != null) {
										adapter.removeSelectedSelectedProfile(getProfile);
										scheduleModel.delete(getProfile);
									}
								}
							}
						}
					}
				});
	}

	// the logTag used by the base class
	@Override
	public String getLogTag() {
		return TAG;
	}

	@Override
	public void onModelReady(Bundle savedInstanceState) {
		// Assigns and tests in one step. A null model sets modelLoaded false, so onCreateView
		// returns no view.
		if ((scheduleModel = model.getScheduleModel()) != null) {
			profileList.clear();
			profileList.addAll(scheduleModel.getScheduleList());

			// The adapter receives profileList, this fragment as listener, and a new empty
			// selection list.
			adapter = new ScheduleProfileArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, profileList, SchedulesFragment.this, new ArrayList<ScheduleProfile>());
		} else {
			CCAndroidLog.d(getActivity(), TAG, "Null schedule model");
			modelLoaded = false;
		}
	}

	/**
	 * Opens a dialog with a length-limited text field. The positive button shows the spinner and
	 * asks the model to add a profile with the typed name, and the outcome arrives in
	 * onScheduleModelAdd.
	 */
	public void addNewProfileClicked() {

		CCAndroidLog.d(getActivity(), TAG, "Add new Schedule");
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(getResources().getString(R.string.label_schedules_add_profile));
		alert.setMessage(getResources().getString(R.string.label_schedules_add_profile_message));
		// Set an EditText view to get user input
		final EditText editText = new EditText(getActivity());
		editText.setTextColor(ContextCompat.getColor(getContext(), R.color.main_app_text_field_text_color));
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(SCHEDULE_NAME_MAX_LENGTH) });
		alert.setView(editText);

		alert.setPositiveButton(getResources().getString(R.string.label_schedules_add_profile), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showRefreshSpinner(getResources().getString(R.string.label_updating), null);
				scheduleModel.add(editText.getText().toString());
			}
		});

		alert.setNegativeButton(getResources().getString(R.string.label_alert_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	public void deleteScheduleClicked() {
		showConfirmation();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		CCAndroidLog.d(getActivity(), TAG, "onCreateView");

		// Any other case returns null and leaves every view field null, which is why
		// modelDidUpdate checks them.
		if (modelLoaded && Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType()) {
			View rootView = inflater.inflate(R.layout.activity_schedules, container, false);

			profileListView = (ListView) rootView.findViewById(R.id.profile_list);

			profileListView.setOnItemClickListener(this);
			profileListView.setAdapter(adapter);

			noSchedulesLayout = (RelativeLayout) rootView.findViewById(R.id.no_schedules_added_layout);
			noSchedulesAddScheduleButton = (Button) rootView.findViewById(R.id.no_schedules_add_schedule_button);
			if (null != noSchedulesAddScheduleButton) {
				noSchedulesAddScheduleButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addNewProfileClicked();
					}
				});
			}

			// set our activity (tab) title to us
			getActivity().setTitle(" " + getResources().getString(R.string.schedules_title));

			swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

			// set refresh listener
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						CCAndroidLog.d(getContext(), TAG, "Refresh Called");
						// A pull-to-refresh reloads the whole model. Schedule changes return
						// through the activity's onRefreshStateUpdated.
						model.refresh();
					}
				});
			}

			return rootView;
		} else {
			return null;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while the base class reports a refresh in progress.
		if (refreshing)
			return;
		Intent addTimeAction = new Intent(getActivity(), ScheduleProfileActivity.class);
		// The schedule hash travels under a key read from a string resource, so the receiving
		// activity must use the same resource.
		addTimeAction.putExtra(getResources().getString(R.string.key_schedule_hash), adapter.getScheduleAtPosition(position).getScheduleHash());
		startActivity(addTimeAction);
		getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
	}

	@Override
	public void onPause() {
		CCAndroidLog.d(getActivity(), TAG, "onPause");

		super.onPause();
		// Unregistering here pairs with the registrations in onResume, so no model callbacks touch
		// the views while paused.
		if (scheduleModel != null) {
			scheduleModel.removeAddListener(this);
			scheduleModel.removeDeleteListener(this);
			scheduleModel.removeErrorListener(this);
			scheduleModel.removeUpdateListener(this);
		}

		hideRefreshSpinner(getResources().getString(R.string.label_updating), null);
	}

	@Override
	public void onRefreshStateUpdated() {
		super.onRefreshStateUpdated();
		modelDidUpdate();
	}

	@Override
	public void onResume() {
		CCAndroidLog.d(getActivity(), TAG, "onResume");

		super.onResume();
		if (scheduleModel == null)
			return;

		scheduleModel.addAddListener(this);
		scheduleModel.addDeleteListener(this);
		scheduleModel.addErrorListener(this);
		scheduleModel.addUpdateListener(this);

		// An idle model is shown at once. Otherwise the spinner waits for the next callback to
		// redraw.
		if (!scheduleModel.isProcessingChange() && !model.isScheduleModelRefreshing()) {
			modelDidUpdate();
		} else {
			showRefreshSpinner(getResources().getString(R.string.label_updating), null);
		}

		// Brings the activity's delete button in line with the adapter's current selection.
		reportSelection();
	}

	@Override
	public void onScheduleDeleted() {
		// Deleted profiles may have been selected, so the delete button is updated before the list
		// is rebuilt.
		reportSelection();
		modelDidUpdate();
	}

	@Override
	public void onScheduleModelAdd(ResponseCode responseCode) {
		modelDidUpdate();
		if (responseCode == ResponseCode.SUCCESS) {
			Intent addTimeAction = new Intent(getActivity(), ScheduleProfileActivity.class);
			// Runs after modelDidUpdate has refreshed the list and opens the profile at the last
			// adapter position.
			addTimeAction.putExtra(getResources().getString(R.string.key_schedule_hash), adapter.getScheduleAtPosition(adapter.getCount() - 1).getScheduleHash());
			startActivity(addTimeAction);
			getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
		} else {
			Toast.makeText(getActivity(), responseCode.getLabel(getActivity()), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onScheduleModelError(ResponseCode responseCode) {
		modelDidUpdate();
		// A success code produces no message; only failures are shown as a toast with the code's
		// label.
		if (responseCode == ResponseCode.SUCCESS) {

		} else {
			Toast.makeText(getActivity(), responseCode.getLabel(getActivity()), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onScheduleModelUpdate() {
		modelDidUpdate();
	}

	@Override
	public void reportSelection() {
		CCAndroidLog.d(getActivity(), TAG, "reportSelection");

		((SchedulesActivity) getActivity()).enableDeleteItem(adapter.getSelectedProfileList().size() > 0 ? true : false);
	}
}
