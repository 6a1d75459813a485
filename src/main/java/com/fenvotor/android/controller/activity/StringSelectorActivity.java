/*
 * Shows a list of option strings for single or multi selection and returns the chosen positions to
 * the caller as an activity result. Callers first use a static prepareIntent overload, which packs
 * labels, enabled flags, selected positions, separator rows, title and tag into intent extras and
 * sets the static alts and listener fields. onCreate unpacks those extras, builds the adapter and
 * shifts incoming selections past separator rows. Item taps toggle selections and notify the
 * listener. onBackPressed maps display positions back to separator-free indexes, returns them, and
 * clears the static listener, so prepareIntent must run before each launch for callbacks to reach
 * the caller.
 */
package com.fenvotor.android.controller.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.adapter.StringSelectorArrayAdapter;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.controller.activity.schedule.SchedulesActivity;
import com.fenvotor.android.controller.activity.settings.SettingsActivity;
import com.fenvotor.android.controller.activity.timeline.TimelineActivity;
import com.fenvotor.android.data.CCFieldNameLocalizer;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.StringSelectorOptions;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.camera.CCFieldListViewWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class StringSelectorActivity extends MainAppTemplateActivity implements AdapterView.OnItemLongClickListener {

	public static final String TAG = "StringSelectorActivity";

	/**
	 * Set from secondaryNames on every call of the full prepareIntent overload, so shorter
	 * overloads reset it to null; static, so it is shared by all instances instead of travelling
	 * in the intent.
	 */
	static public HashMap<String, String> alts = null;

	/**
	 * Auto-selects the first item when none is selected and passes a null listener, so any
	 * listener left by an earlier caller is replaced with null.
	 */
	public static void prepareIntent(Context context, Intent intent, int parentActivityId, CCFieldListViewWrapper field) {
		prepareIntent(context, intent, parentActivityId, field, true, null, null, null);
	}

	public static void prepareIntent(Context context, Intent intent, int parentActivityId, CCFieldListViewWrapper field, Boolean autoSelectFirstIfNoneSelected, StringSelectorListener listener, String tag, HashMap<String, String> secondaryNames) {
		intent.putExtra(context.getResources().getString(R.string.key_string_selector_name), field.getName());
		ArrayList<String> stringList = new ArrayList<>();
		ArrayList<StringSelectorOptions> selectableList = new ArrayList<>();
		// Labels and enabled flags are built in the same order, so stringList and selectableList
		// stay index-aligned with the field's selectable options.
		for (CameraFieldOption option : field.getSelectableOptions()) {
			String optionLabel = CCFieldNameLocalizer.getOptionLabel(context, field.getName(), option.getValue(), option.getIdentifier());
			stringList.add(optionLabel);
			selectableList.add(new StringSelectorOptions(optionLabel, option.isEnabled()));
		}
        ArrayList<Integer> separatorIndexes = new ArrayList<>();
		// Inserts a schedules heading at display row 1 and marks it as a separator; both lists
		// must already hold at least one option, or inserting at index 1 throws
		// IndexOutOfBoundsException.
		if (field.isMdScheduleList()) {
            stringList.add(1, context.getResources().getString(R.string.title_schedules));
			separatorIndexes.add(1);
            selectableList.add(1, new StringSelectorOptions(context.getResources().getString(R.string.title_schedules), true));
		}

		prepareIntent(context, intent, parentActivityId, stringList, (ArrayList<Integer>) field.getSelectedPositions(), field.isMultiSelectList(), CCFieldNameLocalizer.getDescriptor(context, field.getName(), field.getIdentifier()), separatorIndexes, autoSelectFirstIfNoneSelected, tag, secondaryNames, selectableList);
		// The listener is assigned after the intent is filled, because the overload called above
		// does not touch it.
		StringSelectorActivity.listener = listener;
	}

	/**
	 * Passes no separators, tag or enabled flags, and leaves the static listener as it is.
	 */
	public static void prepareIntent(Context context, Intent intent, int parentActivityId, ArrayList<String> stringList, ArrayList<Integer> selectedList, Boolean isMultiselect, String title) {
		prepareIntent(context, intent, parentActivityId, stringList, selectedList, isMultiselect, title, null, true, null, null, null);
	}

	public static void prepareIntent(Context context, Intent intent, int parentActivityId, ArrayList<String> stringList, ArrayList<Integer> selectedList, Boolean isMultiselect, String title, ArrayList<Integer> separatorIndexList, Boolean autoSelectFirstIfNoneSelected, String tag, HashMap<String, String> secondaryNames, ArrayList<StringSelectorOptions> selectableList) {
		// Extras are only written for non-null arguments, so onCreate falls back to Bundle
		// defaults (null or false) for any that are missing.
		StringSelectorActivity.alts = secondaryNames;
		Resources res = context.getResources();
		if (stringList != null) {
			intent.putExtra(res.getString(R.string.key_string_selector_list), stringList);
		}
		if (selectableList != null) {
			intent.putParcelableArrayListExtra(res.getString(R.string.key_string_selector_list_), selectableList);
		}
		if (selectedList != null) {
			intent.putExtra(res.getString(R.string.key_string_selector_selected_list), selectedList);
		}
		if (isMultiselect != null) {
			intent.putExtra(res.getString(R.string.key_string_selector_is_multiselect), isMultiselect);
		}
		if (autoSelectFirstIfNoneSelected != null) {
			intent.putExtra(res.getString(R.string.key_string_selector_auto_select_if_no_selected), autoSelectFirstIfNoneSelected);
		}
		if (title != null) {
			intent.putExtra(res.getString(R.string.key_string_selector_title), title);
		}
		if (separatorIndexList != null) {
			intent.putExtra(res.getString(R.string.key_string_selector_separator_list), separatorIndexList);
		}
		if (tag != null) {
			intent.putExtra(res.getString(R.string.key_string_selector_tag), tag);
		}
		intent.putExtra(res.getString(R.string.key_parent_activity_id), parentActivityId);

	}

	/**
	 * Parent id -1 matches no case in clearStackToParent, so Close from such a launch only
	 * performs a normal back navigation.
	 */
	public static void prepareIntent(Context context, Intent intent, ArrayList<String> stringList, ArrayList<Integer> selectedList, Boolean isMultiselect, String title) {
		prepareIntent(context, intent, -1, stringList, selectedList, isMultiselect, title, null, true, null, null, null);
	}

	/**
	 * Callbacks for a caller that launched the selector: item clicks and long clicks, plus an
	 * optional custom options menu and its button handling.
	 */
	public interface StringSelectorListener {
		void onStringSelectorClick(String tag, int position, String option, boolean selected);
		void onStringSelectorLongClick(StringSelectorActivity activity, String tag, int position, String option);

		Integer getStringSelectorOptionsMenu(StringSelectorActivity activity);
		void prepareMenuitems(@NonNull Context context, @NonNull Resources res, @NonNull Menu menu);
		void onStringSelectorMenuButtonClick(StringSelectorActivity activity, int buttonResId);
	}

	/**
	 * Shared by all instances. It is set by prepareIntent and set to null in onBackPressed, so
	 * callbacks stop once the selector closes.
	 */
	public static StringSelectorListener listener = null;

	private StringSelectorActivity getActivity() {
		return this;
	}

	private int getDefaultOptionsMenu() {
		return R.menu.close_activity_menu;
	}

	/**
	 * optionsMenu is unboxed for this comparison, so it must not be null; onCreateOptionsMenu
	 * substitutes the default menu before calling.
	 */
	private boolean isDefaultOptionsMenu(Integer optionsMenu) {
		return (optionsMenu == getDefaultOptionsMenu());
	}

	// Views
	public ListView listView = null;
	/**
	 * Zero when no parent id was supplied; zero matches no case in clearStackToParent.
	 */
	public int parentActivityId = 0;

	// Data containers
	public ArrayList<String> stringList = null;
	public ArrayList<StringSelectorOptions> selectableList = null;
	public Boolean isMultiSelect = null;
	public StringSelectorArrayAdapter adapter = null;
	public ArrayList<Integer> separatorIndexes = null; // list of indexes which should be excluded from selections, which are returned
	public String name = null;
	public String tag = null;

    public Boolean closeOnSelect = false;

    /**
     * Handles a tap in this order: ignore disabled or separator rows, enforce the exclusive first
     * row in multi-select, toggle, notify the listener, then close when in single-select mode.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // selectableList is indexed by display position, so it must have one entry per
            // stringList row, including any separator row.
            if (selectableList != null) {
                Log.e("dataaa=>", selectableList.get(position).isEnable() + "=>" + selectableList.get(position).getName() + "==>" + stringList.toString());
                if (!selectableList.get(position).isEnable())
                    return;
            }
            if(adapter.isSeparatorIndex(position)) {
                return;
            }

            // In multi-select, row 0 excludes all others. With {2,3} selected, tapping 0 clears
            // both and then selects 0; tapping 3 while 0 is selected first deselects 0.
            if(isMultiSelect){
                if (position == 0) {
                    adapter.clearSelections();
                } else {
                    adapter.clearSelection(0);
                }
            }
            Boolean selected = adapter.toggleSelection(position);

            // If the toggle emptied the selection, row 0 is selected again. With only 2 selected,
            // tapping 2 leaves nothing selected, so 0 is set.
            if(isMultiSelect){
                if (adapter.getSelectedPositions().size() == 0) {
                    adapter.setSelection(0);
                }
            }

            if(listener != null) {
                listener.onStringSelectorClick(tag, position, adapter.getItem(position), selected);
            }

            // Only set in single-select mode; closing through onBackPressed delivers the result
            // right after the tap.
            if(closeOnSelect) {
                onBackPressed();
            }
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CCAndroidLog.d(this, TAG, "onCreate");
		super.onCreate(savedInstanceState);

		// Set the layout.
		setContentView(R.layout.layout_basic_list_view);

		// Without extras or a string list, the activity keeps an empty layout and adapter stays
		// null; onBackPressed then returns an empty selection list.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}
		name = extras.getString(getResources().getString(R.string.key_string_selector_name));
		stringList = extras.getStringArrayList(getResources().getString(R.string.key_string_selector_list));
        selectableList = extras.getParcelableArrayList(getResources().getString(R.string.key_string_selector_list_));
		if(stringList==null)
			return;
		// getBoolean yields false for missing keys, so an intent without these extras behaves as
		// single-select with no auto-select.
		isMultiSelect = extras.getBoolean(getResources().getString(R.string.key_string_selector_is_multiselect));
		Boolean autoSelectFirstIfNoneSelected = extras.getBoolean(getResources().getString(R.string.key_string_selector_auto_select_if_no_selected));
		tag = extras.getString(getResources().getString(R.string.key_string_selector_tag));
		if(selectableList != null){
			adapter = new StringSelectorArrayAdapter(getActivity(), stringList, isMultiSelect, autoSelectFirstIfNoneSelected, selectableList);
		} else {
			adapter = new StringSelectorArrayAdapter(getActivity(), stringList, isMultiSelect, autoSelectFirstIfNoneSelected);
		}

		listView = findViewById(R.id.basic_list_view);
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener(this);
		if (adapter != null) {
			listView.setAdapter(adapter);
			// The click listener is attached in a later main-thread message, not during onCreate.
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setOnItemClickListener(new ItemClickListener());
				}
			});
		}

		ArrayList<Integer> selectionList = extras.getIntegerArrayList(getResources().getString(R.string.key_string_selector_selected_list));
        separatorIndexes = extras.getIntegerArrayList(getResources().getString(R.string.key_string_selector_separator_list));


        // Separator rows are only given to the adapter here when a selection list was also passed.
        // Incoming indexes skip separators, and each separator at or below the running index
        // pushes it down one row. With separators [1,3], selection 2 becomes 3 after the first
        // separator and 4 after the second, while selection 0 stays 0.
        if (separatorIndexes != null && separatorIndexes.size() > 0 && selectionList != null) {
            adapter.setSeparatorIndexes(separatorIndexes);

            // adjust selections to indicate actual index
            ArrayList<Integer> actualSelectionList = new ArrayList<Integer>();
            for (Integer selectIndex : selectionList) {
                Integer actualIndex = selectIndex;
                for (Integer separatorIndex : separatorIndexes) {
                    if (separatorIndex <= actualIndex) {
                        actualIndex++;
                    }
                }
                actualSelectionList.add(actualIndex);
            }
            selectionList = actualSelectionList;
        }

        // A missing or empty selection list clears every selection rather than keeping the
        // adapter's initial state.
        if (selectionList != null && selectionList.size() > 0) {
            adapter.setSelections(selectionList);
        } else {
            adapter.clearSelections();
        }


		// Parent Activity to return to if this one is closed
		parentActivityId = extras.getInt(getResources().getString(R.string.key_parent_activity_id), 0);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
		}

		// title
		String title = extras.getString(getResources().getString(R.string.key_string_selector_title));
		if (title!= null && title.length() > 0) {
			setTitle(" " + title);
		}

		// Derived from the multi-select flag, so single-select screens close on the first accepted
		// tap.
		closeOnSelect = !isMultiSelect;
	}

	@Override
	public void onPause() {
		CCAndroidLog.d(this, TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		CCAndroidLog.d(this, TAG, "onResume");
		super.onResume();
	}

	/**
	 * Inflate the options menu, either the listener's or the default close menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CCAndroidLog.d(this, TAG, "onCreateOptionsMenu");

		MenuInflater menuInflater = getMenuInflater();

		// A listener can supply its own menu resource. A null from it, or no listener at all,
		// falls back to the close menu, whose single item is set up here; custom menus are
		// prepared by the listener.
		Integer optionsMenu = null;
		if (listener != null) {
			optionsMenu = listener.getStringSelectorOptionsMenu(this);
		}

		if (optionsMenu == null) {
			optionsMenu = getDefaultOptionsMenu();
		}

		menuInflater.inflate(optionsMenu, menu);

		if (isDefaultOptionsMenu(optionsMenu)) {
			CCUtils.INSTANCE.prepareMenuItem(this, getResources(), menu, R.id.action_close, R.string.CLOSE_VIEW_FA_ICON, R.string.MENU_CLOSE_IMAGE_NAME);
		} else {
			if (listener != null) {
				listener.prepareMenuitems(this, getResources(), menu);
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		CCAndroidLog.d(this, TAG, "onOptionsItemSelected");

		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		if (id == 16908332) {
			onBackPressed();
		}
		// Close first returns the result, then resets the task to the parent screen.
		if (id == R.id.action_close) {
			onBackPressed();
			clearStackToParent();
		} else {
			if (listener != null) {
				listener.onStringSelectorMenuButtonClick(this, id);
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Cleared before building the result so the static field no longer holds the caller's
		// listener once this screen closes.
		listener = null;
		ArrayList<Integer> actualSelectionList = new ArrayList<Integer>();
		if (adapter != null) {
			SparseBooleanArray checked = adapter.getSelectedPositions();
			int separatorCount = 0;
			// Converts display positions back to caller indexes by subtracting the separators seen
			// so far. With separators at 1 and 3, checked row 4 is reported as 4 - 2 = 2,
			// reversing the shift made in onCreate.
			for (int i = 0; i < stringList.size(); i++) {
				if (adapter.isSeparatorIndex(i)) {
					separatorCount++;
				} else {
					if (checked.get(i)) {
						actualSelectionList.add(i - separatorCount);
					}
				}
			}
		}

		Intent returnIntent = new Intent();
		returnIntent.putExtra(getResources().getString(R.string.key_string_selector_selected_list_response), actualSelectionList);
		if (name != null) {
			returnIntent.putExtra(getResources().getString(R.string.key_string_selector_name), name);
		}
		// Always reports RESULT_OK, even with an empty list, together with the field name when one
		// was given.
		setResult(RESULT_OK, returnIntent);
		super.onBackPressed();
		overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
	}

	/**
	 * Parent ids 1, 2, 3 and 5 each map to a screen that is restarted with SINGLE_TOP and
	 * CLEAR_TOP, which removes the activities above it. Any other id, including 0 and -1, falls
	 * back to a plain back navigation.
	 */
	public void clearStackToParent() {
		Intent intent = null;
		switch (parentActivityId) {
			case 1:
				intent = new Intent(getActivity(), CamerasActivity.class);
				break;
			case 2:
				intent = new Intent(getActivity(), SchedulesActivity.class);
				break;
			case 3:
				intent = new Intent(getActivity(), SettingsActivity.class);
				break;
			case 5:
				intent = new Intent(getActivity(), TimelineActivity.class);
				break;
		}
		if (intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
			return;
		}
	}

	/**
	 * The error alert appears only when hiding the spinner and at least one of the title or
	 * description is non-null.
	 */
	public void setLoadingSpinnerVisibility(boolean show, String errorTitle, String errorDescription) {
		if (show) {
			showRefreshSpinner(getString(R.string.label_updating), null, true);
		} else {
			hideRefreshSpinner(null, null, true);

			if (errorTitle != null || errorDescription != null) {
				showAlert(errorTitle,errorDescription);
			}
		}
	}

	/**
	 * With an adapter, the option goes straight to it. Otherwise it is appended to stringList and
	 * a new adapter is built, but that adapter is not set on listView here.
	 */
	public void addString(String option) {
		if (adapter != null) {
			adapter.add(option);
		} else {
			if(stringList== null)
				return;
			stringList.add(option);
			Boolean autoSelectFirstIfNoneSelected = getIntent().getExtras().getBoolean(getResources().getString(R.string.key_string_selector_auto_select_if_no_selected));
			adapter = new StringSelectorArrayAdapter(getActivity(), stringList, isMultiSelect, autoSelectFirstIfNoneSelected);
		}
	}

	/**
	 * Removes only the first matching string, then rebuilds the adapter the same way as addString.
	 */
	public void removeString(String option) {
		if (adapter != null) {
			adapter.remove(option);
		} else {
			if(stringList == null){
				return;
			}
			if(stringList.contains(option))
				stringList.remove(option);
			Boolean autoSelectFirstIfNoneSelected = getIntent().getExtras().getBoolean(getResources().getString(R.string.key_string_selector_auto_select_if_no_selected));
			adapter = new StringSelectorArrayAdapter(getActivity(), stringList, isMultiSelect, autoSelectFirstIfNoneSelected);
		}
	}

    /**
     * Returning true consumes the long press, so the normal item click does not also fire.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(listener != null) {
            listener.onStringSelectorLongClick(this, tag, position, adapter.getItem(position));
        }
        return true;
    }

	/**
	 * Keeps selectableList in step by one entry per call: a longer list appends its last string as
	 * enabled, otherwise the last flag is dropped. Going from 4 to 5 strings adds one flag; going
	 * from 5 to 4 removes one.
	 */
	public void updateStringList(ArrayList<String> stringListt) {
		this.stringList = stringListt;
		if (selectableList != null) {
			if(stringListt.size() > selectableList.size()){
				selectableList.add(new StringSelectorOptions(stringListt.get(stringListt.size()-1), true));
			} else {
				selectableList.remove(selectableList.size()-1);
			}
		}
		listView.setAdapter(adapter);
		// The rebuilt adapter receives no selections, and the stored separator rows are applied
		// again so they stay excluded from taps and results.
		Boolean autoSelectFirstIfNoneSelected = getIntent().getExtras().getBoolean(getResources().getString(R.string.key_string_selector_auto_select_if_no_selected));
		if(selectableList != null){
			adapter = new StringSelectorArrayAdapter(getActivity(), stringList, isMultiSelect, autoSelectFirstIfNoneSelected, selectableList);
		} else {
			adapter = new StringSelectorArrayAdapter(getActivity(), stringList, isMultiSelect, autoSelectFirstIfNoneSelected);
		}
		if (separatorIndexes != null && separatorIndexes.size() > 0) {
			adapter.setSeparatorIndexes(separatorIndexes);
		}
		listView.setAdapter(adapter);
	}
}
