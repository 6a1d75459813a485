/*
 * Lets an admin or owner user edit one schedule profile: its name, its list of entries, and two
 * camera selections, one for event recording and one for notifications. onCreate looks up the
 * profile in the shared Model by the hash in the fragment arguments, copies its entries into the
 * list the adapter shows, and seeds both camera selections, which a ScheduleViewModel usage
 * callback may later replace. onCreateView builds the screen only when onCreate succeeded, and the
 * camera rows open StringSelectorActivity with request codes 1 and 2, whose results are handled by
 * onActivityResult(int, Intent). Model listeners are added in onResume and removed in onPause, and
 * saveSchedule sends the name, both camera lists and each camera's schedule hash before finishing
 * the activity.
 */
package com.fenvotor.android.controller.activity.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.schedule.adapter.ScheduleEntryArrayAdapter;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.schedule.ScheduleViewModel;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraList;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.schedule.ScheduleEntry;
import com.fenvotor.android.model.schedule.ScheduleEntryList;
import com.fenvotor.android.model.schedule.ScheduleModel;
import com.fenvotor.android.model.schedule.ScheduleProfile;
import com.fenvotor.android.view.CCOKDialog;

import java.util.ArrayList;

/**
 * Acts as its own listener for several sources: the entry adapter calls reportSelection, list taps
 * open an entry, and the schedule and camera models report updates and errors. Each of these
 * callbacks reads and rewrites the same profile, entries and selection fields.
 */
public class ScheduleProfileFragment extends CCFragment implements ScheduleEntryArrayAdapter.ScheduleEntryArrayAdapterListener,
        AdapterView.OnItemClickListener, ScheduleModel.ScheduleModelUpdateListener,
        ScheduleModel.ScheduleModelErrorListener, CameraModel.CameraModelUpdateListener {
    public static final String TAG = "ScheduleProfileFragment";
    public ListView scheduleListView;
    public ScheduleEntryArrayAdapter adapter;
    public Button addEntryButton;
    public Button deleteEntryButton;
    /**
     * Set to true at the start of onCreate and reset to false when the model, schedule model,
     * profile or camera model is missing. onCreateView returns no view unless it is still true.
     */
    public boolean isCreated = false;
    public CameraModel cameraModel = null;
    public ScheduleModel scheduleModel = null;
    public ScheduleProfile profile = null;
    public EditText profileName = null;
    /**
     * A separate list that the adapter displays. It is cleared and refilled from the profile's
     * entry list on every schedule model update or error.
     */
    public ScheduleEntryList entries = new ScheduleEntryList();
    public CameraList cameras = new CameraList();
    public View camerasRow = null;
    public View cameraRowNotification = null;
    public TextView camerasSelectedLabel = null;
    public TextView cameraNotificationSelectedLabel = null;
    /**
     * Holds the cameras picked for event recording. It stays null until onCreate seeds it, and the
     * label, selector and save code read it without a null check.
     */
    public ArrayList<Camera> selectedCamerasList = null;
    public ArrayList<Camera> selectedNotificationCamerasList = null;
    public ArrayList<Camera> deselectItem = null;
    /**
     * Enforced through an InputFilter.LengthFilter on the name field, so input that would push the
     * name past 20 characters is cut at the limit.
     */
    public static final int SCHEDULE_NAME_MAX_LENGTH = 20;
    /**
     * getTextFilter rejects any input chunk that contains one of these characters.
     */
    public static final String DISALLOWED_NAME_CHARS = "<>\\\";`%$#^~/?";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");
        View result = null;
        // When onCreate failed or the user is neither admin nor owner, result stays null and the
        // fragment shows no view.
        if ((this.isCreated) && Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType()) {
            result = inflater.inflate(R.layout.activity_schedule_profile, parent, false);

            TextChangeListener textChangeListener = new TextChangeListener();
            this.profileName = (EditText) result.findViewById(R.id.profile_name);
            this.profileName.clearComposingText();
            this.profileName.setText(this.profile.getScheduleName());
            this.profileName.addTextChangedListener(textChangeListener);
            // The filters are attached after the stored name has been set, so they only govern
            // later edits to the field.
            profileName.setFilters(new InputFilter[]{getTextFilter(), new InputFilter.LengthFilter(SCHEDULE_NAME_MAX_LENGTH)});

            this.scheduleListView = (ListView) result.findViewById(R.id.schedule_list);
            this.scheduleListView.setOnItemClickListener(this);
            // The adapter is built once in onCreate. Because the instance is retained, a recreated
            // view attaches to that same adapter and its selection.
            this.scheduleListView.setAdapter(this.adapter);

            this.addEntryButton = (Button) result.findViewById(R.id.profile_add_entry_button);
            this.addEntryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNewScheduleEntryClicked();
                }
            });

            this.deleteEntryButton = (Button) result.findViewById(R.id.profile_delete_entry_button);
            this.deleteEntryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelectedScheduleEntryClicked();
                }
            });

            this.camerasRow = result.findViewById(R.id.schedule_cameras_layout);
            this.cameraRowNotification = result.findViewById(R.id.schedule_cameras_layout_notification);

            this.camerasRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Show a string selector to pick which camera is associated with profile
                    if (ScheduleProfileFragment.this.cameras.size() > 0) {

                        // Position 0 of the selector is the deselect label, so camera i is listed
                        // at position i+1 and its selected index is shifted the same way. Example:
                        // with cameras [A, B, C] and B selected, names become [deselect, A, B, C]
                        // and selectedIndices becomes [2].
                        ArrayList<String> cameraNames = new ArrayList<String>();
                        ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
                        cameraNames.add(getResources().getString(R.string.label_schedule_deselect_cameras));
                        for (int i = 0; i < ScheduleProfileFragment.this.cameras.size(); i++) {
                            Camera camera = ScheduleProfileFragment.this.cameras.get(i);
                            cameraNames.add(camera.getCameraSettings().getName());
                            if (ScheduleProfileFragment.this.selectedCamerasList.contains(camera)) {
                                selectedIndices.add(i + 1);
                            }
                        }
                        Intent intent = new Intent(ScheduleProfileFragment.this.getActivity(), StringSelectorActivity.class);
                        StringSelectorActivity.prepareIntent(ScheduleProfileFragment.this.getActivity(), intent, 2, cameraNames, selectedIndices, Boolean.TRUE, getResources().getString(R.string.label_schedule_profile_cameras));
                        // The request starts on the host activity with code 1. onActivityResult
                        // treats any code other than 2 as the event-recording selection.
                        getActivity().startActivityForResult(intent, 1);
                    }
                }
            });

            this.cameraRowNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ScheduleProfileFragment.this.cameras.size() > 0) {
                        ArrayList<String> cameraNames = new ArrayList<String>();
                        ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
                        cameraNames.add(getResources().getString(R.string.label_schedule_deselect_cameras));
                        for (int i = 0; i < ScheduleProfileFragment.this.cameras.size(); i++) {
                            Camera camera = ScheduleProfileFragment.this.cameras.get(i);
                            cameraNames.add(camera.getCameraSettings().getName());
                            if (ScheduleProfileFragment.this.selectedNotificationCamerasList.contains(camera)) {
                                selectedIndices.add(i + 1);
                            }
                        }
                        Intent intent = new Intent(ScheduleProfileFragment.this.getActivity(), StringSelectorActivity.class);
                        StringSelectorActivity.prepareIntent(ScheduleProfileFragment.this.getActivity(), intent, 2, cameraNames, selectedIndices, Boolean.TRUE, getResources().getString(R.string.label_schedule_profile_cameras_notification));
                        // Code 2 is the value onActivityResult checks to route the result into the
                        // notification selection.
                        getActivity().startActivityForResult(intent, 2);
                    }
                }
            });

            this.camerasSelectedLabel = (TextView) result.findViewById(R.id.profile_cameras_selected_label);
            this.cameraNotificationSelectedLabel = (TextView) result.findViewById(R.id.profile_cameras_notification_selected_label);
            // Both labels are refreshed here because the selections may have been set in onCreate,
            // when the label views did not exist yet and the update methods returned early.
            updateCamerasLabel();
            updateCameraNotificationLabel();
            // Update the page title
            String fmt = " %s";
            getActivity().setTitle((String.format(fmt, getResources().getString(R.string.profile_title))));
        }

        return result;
    }

    // Rejects disallowed characters and leading whitespace in the profile name
    private InputFilter getTextFilter() {
        // Returning "" drops the whole inserted chunk, while returning null accepts it unchanged.
        // Example: pasting "ab#c" inserts nothing at all, not just the text without '#'.
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
                for (int j = start; j < end; j++) {
                    char ch = source.charAt(j);
                    // spanned is the field's current text, so whitespace is rejected only while
                    // the field is empty. Typing "a b" one character at a time is accepted, but
                    // pasting " ab" into an empty field is rejected entirely.
                    if (Character.isWhitespace(ch) && spanned.toString().isEmpty()) {
                        return "";
                    }
                    for (char c : DISALLOWED_NAME_CHARS.toCharArray()) {
                        if (ch == c) {
                            return "";
                        }
                    }
                }
                return null;
            }
        };
    }

    /**
     * Hiding the spinner also calls notifyDataSetChanged. That way the list shows entries that the
     * model callbacks refilled before they hid the spinner.
     */
    private void showSpinner(boolean showIt)
    {
        if(showIt) {
            this.showRefreshSpinner(this.getString(R.string.label_add_camera_processing), null);
        }
        else {
            this.hideRefreshSpinner(null, null);
            if(this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * The argument is stored under the given key, but onCreate reads the hash under
     * R.string.key_schedule_hash. Callers must therefore pass that string as key.
     */
    public static ScheduleProfileFragment newInstance(String key, String hash) {
        ScheduleProfileFragment fragment = new ScheduleProfileFragment();
        Bundle args = new Bundle();
        args.putString(key, hash);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cases are checked in order: exactly one camera shows its name, a count equal to the camera
     * count shows "all cameras", more than one shows the number, and anything else shows none.
     * Because the single case comes first, one selection among one camera shows the name. With no
     * cameras and an empty selection, the label reads "all cameras" (0 == 0).
     */
    private void updateCameraNotificationLabel() {
        if (ScheduleProfileFragment.this.cameraNotificationSelectedLabel == null)
            return;
        if (ScheduleProfileFragment.this.selectedNotificationCamerasList.size() == 1) {
            ScheduleProfileFragment.this.cameraNotificationSelectedLabel.setText(ScheduleProfileFragment.this.selectedNotificationCamerasList.get(0).getCameraSettings().getName());
        } else if (ScheduleProfileFragment.this.selectedNotificationCamerasList.size() == ScheduleProfileFragment.this.cameras.size()) {
            ScheduleProfileFragment.this.cameraNotificationSelectedLabel.setText(getResources().getString(R.string.filter_all_cameras));
        } else if (ScheduleProfileFragment.this.selectedNotificationCamerasList.size() > 1) {
            ScheduleProfileFragment.this.cameraNotificationSelectedLabel.setText(String.format(getResources().getString(R.string.label_number_selected), ScheduleProfileFragment.this.selectedNotificationCamerasList.size()));
        } else {
            ScheduleProfileFragment.this.cameraNotificationSelectedLabel.setText(getResources().getString(R.string.label_schedule_none_selected));
        }
    }

    private void updateCamerasLabel() {
        // The label is null before onCreateView has run, and the method returns early in that
        // case.
        if (ScheduleProfileFragment.this.camerasSelectedLabel == null)
            return;
        if (ScheduleProfileFragment.this.selectedCamerasList.size() == 1) {
            ScheduleProfileFragment.this.camerasSelectedLabel.setText(ScheduleProfileFragment.this.selectedCamerasList.get(0).getCameraSettings().getName());
        } else if (ScheduleProfileFragment.this.selectedCamerasList.size() == ScheduleProfileFragment.this.cameras.size()) {
            ScheduleProfileFragment.this.camerasSelectedLabel.setText(getResources().getString(R.string.filter_all_cameras));
        } else if (ScheduleProfileFragment.this.selectedCamerasList.size() > 1) {
            ScheduleProfileFragment.this.camerasSelectedLabel.setText(String.format(getResources().getString(R.string.label_number_selected), ScheduleProfileFragment.this.selectedCamerasList.size()));
        } else {
            ScheduleProfileFragment.this.camerasSelectedLabel.setText(getResources().getString(R.string.label_schedule_none_selected));
        }
    }

    /**
     * Sends the deletion to the schedule model, then removes the entry from the adapter and the
     * profile at once, without waiting for a reply. The spinner shown here is hidden later by a
     * model callback or by onPause.
     */
    public void deleteSelectedEntry() {
        ScheduleEntry entryToDelete = this.adapter.getSelectedEntry();
        if (entryToDelete != null) {
            showSpinner(true);
            this.scheduleModel.deleteEntry(entryToDelete, this.profile.getScheduleHash());
            this.adapter.removeSelectedEntry();
            this.profile.deleteEntry(entryToDelete);
            this.adapter.notifyDataSetChanged();
        }
    }

    public void addNewScheduleEntryClicked() {

        // Start the schedule entry activity
        Intent intent = new Intent(getActivity(), ScheduleEntryActivity.class);
        intent.putExtra(getResources().getString(R.string.key_schedule_hash), this.profile.getScheduleHash());
        // -1 goes in place of a position in the profile's entry list. onItemClick passes a real
        // index here.
        intent.putExtra(getResources().getString(R.string.key_schedule_index), -1);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }

    private void showConfirmation() {
        CCOKDialog.CCTwoButtonDialogResult onComplete = new CCOKDialog.CCTwoButtonDialogResult() {
            @Override
            public void onComplete(boolean b)
            {
                if(b) {
                    // After the delete, reportSelection re-reads the adapter's selection so the
                    // delete button's enabled state matches the list.
                    deleteSelectedEntry();
                    reportSelection();
                }
            }
        };
        this.showDecisionAlert(this.getString(R.string.label_alert_confirm_schedule_entry_delete_title), this.getString(R.string.label_alert_confirm_schedule_entry_delete_message), onComplete);
    }

    public void askForSave() {
        // Saves straight away when at least one of the two selections has a camera. Otherwise it
        // shows an alert and saves only if the callback reports true.
        if (isCameraSelectForNotificationOrEvent()) {
            saveSchedule();
        } else {
            UtilsMethod.Companion.showingCommonAlert(scheduleListView.getContext(),"", getContext().getString(R.string.selected_camera_info), new UtilsMethod.AlertDialogCallBack() {
                @Override
                public void onButtonClick(boolean buttonIndex) {
                    if (buttonIndex) {
                        saveSchedule();
                    }
                }
            });
        }
    }

    public void deleteSelectedScheduleEntryClicked() {
        showConfirmation();
    }

    public Boolean isCameraSelectForNotificationOrEvent() {
        // Returns false only when both the event and notification selections are empty.
        if (this.selectedCamerasList.size() == 0 && this.selectedNotificationCamerasList.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public void onActivityResult(int requestCode, Intent intent) {
        Log.e("requestCode =>", "" + requestCode);
        ArrayList<Integer> selectedList;
        // Request code 2 fills the notification list, and every other code fills the
        // event-recording list. In both cases the list is cleared first, so a result with no
        // extras or no list leaves the selection empty.
        if (requestCode == 2) {
            ScheduleProfileFragment.this.selectedNotificationCamerasList.clear();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                selectedList = extras.getIntegerArrayList(getResources().getString(R.string.key_string_selector_selected_list_response));
                if (selectedList != null) {
                    for (Integer integerValue : selectedList) {
                        // Returned indices are 1-based camera positions. 0, the deselect row, and
                        // out-of-range values are dropped. Example: the result [0, 2] with three
                        // cameras keeps only cameras.get(1).
                        if ((integerValue > 0) && (integerValue <= ScheduleProfileFragment.this.cameras.size())) {
                            ScheduleProfileFragment.this.selectedNotificationCamerasList.add(ScheduleProfileFragment.this.cameras.get(integerValue - 1));
                        }
                    }
                }
            }
            updateCameraNotificationLabel();
        } else {
            ScheduleProfileFragment.this.selectedCamerasList.clear();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                selectedList = extras.getIntegerArrayList(getResources().getString(R.string.key_string_selector_selected_list_response));
                if (selectedList != null) {
                    for (Integer integerValue : selectedList) {
                        if ((integerValue > 0) && (integerValue <= ScheduleProfileFragment.this.cameras.size())) {
                            ScheduleProfileFragment.this.selectedCamerasList.add(ScheduleProfileFragment.this.cameras.get(integerValue - 1));
                        }
                    }
                }
            }
            updateCamerasLabel();
        }
    }

    @Override
    public void onCameraModelUpdate() {
        // A camera model update replaces the camera list and maps both selections onto the new
        // camera objects by hash.
        this.cameras = this.cameraModel.getCameraList();
        this.selectedCamerasList = remapSelection(this.selectedCamerasList);
        this.selectedNotificationCamerasList = remapSelection(this.selectedNotificationCamerasList);
        updateCamerasLabel();
        updateCameraNotificationLabel();
        this.showSpinner(this.scheduleModel.isProcessingChange() || this.cameraModel.isProcessingChange());
    }

    /**
     * Matches cameras by cameraHash, because the new camera list holds different objects from the
     * old selection. The result follows the new list's order, cameras missing from the new list
     * are dropped, and a null selection stays null. Example: selection [B, X] against new [A, B',
     * C] gives [B'].
     */
    private ArrayList<Camera> remapSelection(ArrayList<Camera> selection) {
        if (selection == null) {
            return null;
        }
        ArrayList<String> hashes = new ArrayList<String>();
        for (Camera camera : selection) {
            hashes.add(camera.cameraHash());
        }
        ArrayList<Camera> result = new ArrayList<Camera>();
        for (Camera camera : this.cameras) {
            if (hashes.contains(camera.cameraHash())) {
                result.add(camera);
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        CCAndroidLog.d(getActivity(), TAG, "onCreate");
        // The retained instance keeps the adapter, profile and selections across configuration
        // changes, so this setup does not run again when the view is recreated.
        setRetainInstance(true);
        this.isCreated = true;

        // Get the model
        Model model = Model.getInstance();
        if (model != null) {
            this.cameraModel = model.getCameraModel();

            // Get the schedule model
            this.scheduleModel = model.getScheduleModel();
            if (this.scheduleModel != null) {

                // Get the profile
                String hash = getArguments().getString(getResources().getString(R.string.key_schedule_hash));
                this.profile = this.scheduleModel.getScheduleForHash(hash);
                if (profile != null) {
                    ScheduleViewModel scheduleViewModel = new ScheduleViewModel(scheduleModel);
                    // The callback stores both id lists on the profile and rebuilds both
                    // selections from them. If it runs after the seeding further down, it
                    // overrides the seed taken from the cameras' schedule hash settings.
                    scheduleViewModel.getScheduleUsageV1(profile, new ScheduleViewModel.UpdateSelectedCameraList() {
                        @Override
                        public void update(@NonNull ArrayList<String> selectCameraEvent, @NonNull ArrayList<String> selectCameraNotification) {
                            profile.setSelectedCameraIdsNotification(selectCameraNotification);
                            profile.setSelectedCameraIdsEventRecording(selectCameraEvent);
                            updateCamerasListWithPublicApi(profile.getSelectedCameraIdsEventRecording());
                            updateCamerasListForNotificationWithPublicApi(profile.getSelectedCameraIdsNotification());
                        }
                    });
                }

                // A missing profile marks the fragment as not created. onCreateView then builds no
                // view, and the rest of the setup is skipped.
                if (this.profile == null) {
                    CCAndroidLog.d(getActivity(), TAG, "Bad profile id: " + hash);
                    this.isCreated = false;
                } else {

                    // Get the camera model
                    if (this.cameraModel == null) {
                        CCAndroidLog.d(getActivity(), TAG, "Camera model does not exist");
                        this.isCreated = false;
                    } else {
                        this.cameras = this.cameraModel.getCameraList();
                    }

                    // Save the entries
                    this.entries.clear();
                    // The entries are copied into the fragment's own list. The adapter is bound to
                    // this list, not to the profile's list.
                    this.entries.addAll(this.profile.getEntryList());

                    // Setup the schedule entry adapter
                    this.adapter = new ScheduleEntryArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, this.entries, this);

                    // Setup the selected cameras
                    updateCamerasList();
                    updateCamerasListForNotification();
                }
            } else {
                CCAndroidLog.d(getActivity(), TAG, "Null camera model");
                this.isCreated = false;
            }
        } else {
            CCAndroidLog.d(getActivity(), TAG, "Null model");
            this.isCreated = false;
        }

        // super.onCreate runs only after all fields are set.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        CCAndroidLog.d(getActivity(), TAG, "onDestory");
        try {
            // Clears the adapter's selected entry before teardown. Any exception, such as a null
            // adapter after a failed onCreate, is ignored.
            this.adapter.clearSelectedEntry();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Start the schedule entry activity
        Intent intent = new Intent(getActivity(), ScheduleEntryActivity.class);
        intent.putExtra(getResources().getString(R.string.key_schedule_hash), this.profile.getScheduleHash());
        // The tapped adapter position is turned into its entry, and the index of that entry in the
        // profile's entry list is sent. indexOf gives -1 if the entry is not in that list.
        intent.putExtra(getResources().getString(R.string.key_schedule_index), this.profile.getEntryList().indexOf(this.adapter.getScheduleEntryAtPosition(position)));
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }

    @Override
    public void onPause() {

        CCAndroidLog.d(getActivity(), TAG, "onPause");
        super.onPause();

        // Remove the listener
        this.scheduleModel.removeUpdateListener(this);
        this.scheduleModel.removeErrorListener(this);
        this.cameraModel.removeUpdateListener(this);

        // Hide the spinner
        showSpinner(false);
    }

    @Override
    public void onResume() {

        CCAndroidLog.d(getActivity(), TAG, "onResume");
        super.onResume();

        // Set the listener
        this.scheduleModel.addUpdateListener(this);
        this.scheduleModel.addErrorListener(this);
        this.cameraModel.addUpdateListener(this);

        // Update the UI
        boolean scheduleModelState = this.scheduleModel.isProcessingChange();
        boolean cameraModelState = this.cameraModel.isProcessingChange();
        this.showSpinner(scheduleModelState || cameraModelState);
        // Brings the delete button in line with any selection the adapter kept while the fragment
        // was paused.
        this.reportSelection();
    }

    // ScheduleModelErrorListener implementation
    @Override
    public void onScheduleModelError(ResponseCode responseCode) {
        // Refresh the model state
        this.profile = this.scheduleModel.getScheduleForHash(getArguments().getString(getResources().getString(R.string.key_schedule_hash)));
        this.entries.clear();
        if (this.profile != null) {
            this.entries.addAll(this.profile.getEntryList());
        }
        this.showSpinner(false);

        // Show a toast if there is a failure
        if (responseCode == ResponseCode.SUCCESS) {
            return;
        }
        Toast.makeText(getActivity(), responseCode.getLabel(getActivity()), Toast.LENGTH_LONG).show();
    }

    // ScheduleModelUpdateListener implementation
    @Override
    public void onScheduleModelUpdate() {

        // Refresh the model state
        this.profile = this.scheduleModel.getScheduleForHash(getArguments().getString(getResources().getString(R.string.key_schedule_hash)));
        this.entries.clear();
        if (this.profile != null) {
            this.entries.addAll(this.profile.getEntryList());
        }
        // The spinner stays visible while either model still reports a change in progress.
        this.showSpinner(this.scheduleModel.isProcessingChange() || this.cameraModel.isProcessingChange());
    }

    // ReportSelection implementation
    @Override
    public void reportSelection() {
        CCAndroidLog.d(getActivity(), TAG, "reportSelection");
        if (this.adapter != null) {
            if (this.adapter.getSelectedEntry() != null) {
                if (this.deleteEntryButton != null) {
                    this.deleteEntryButton.setEnabled(true);
                }
            } else {
                if (this.deleteEntryButton != null) {
                    this.deleteEntryButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Attached to the name field in onCreateView. All three of its callbacks have empty bodies.
     */
    public class TextChangeListener implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }


    public void saveSchedule() {

        if (this.profileName != null) {
            String existingName = this.profileName.getText().toString();
            // A name edit is sent only when the text differs from the stored name. An empty
            // changed name shows a toast and returns before any camera update, so the activity
            // stays open.
            if (!existingName.equals(this.profile.getScheduleName())){
                if (this.profileName.getText().toString().isEmpty() || this.profileName.getText().toString() == null){
                    Toast.makeText(this.getActivity(), getString(R.string.schedule_error), Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    // Save new profile name
                    this.showSpinner(true);
                    this.scheduleModel.edit(this.profile, this.profileName.getText().toString());
                }
            }
        }


        ScheduleViewModel scheduleViewModel = new ScheduleViewModel(scheduleModel);
        // Sends both selections for this profile through a fresh ScheduleViewModel, then also
        // updates each camera's own schedule-hash setting below.
        scheduleViewModel.updateCameraList(profile.getScheduleHash(), selectedCamerasList, selectedNotificationCamerasList);
        CameraList updatedList = new CameraList();
        String hash = profile.getScheduleHash();
        for (Camera camera : this.cameras) {
            String cameraScheduleHashKey = getResources().getString(R.string.json_field_schedule_hash);
            String previousHash = camera.getCameraSettings().getValueForKey(cameraScheduleHashKey);
            // Selected cameras get this profile's hash, and unselected cameras that held it get
            // null. Any other camera is skipped and not sent. Example: A(hash=h), B(no hash),
            // C(other hash) with selection [B] results in B set to h, A set to null, C skipped,
            // and updatedList [A, B].
            if (this.selectedCamerasList.contains(camera)) {
                CCAndroidLog.d(getActivity(), TAG, "Camera set: " + camera.getCameraSettings().getName());
                camera.getCameraSettings().updateWithAttribute(cameraScheduleHashKey, hash);
            } else if ((previousHash != null) && (previousHash.equals(hash))) {
                CCAndroidLog.d(getActivity(), TAG, "Camera nulled: " + camera.getCameraSettings().getName());
                camera.getCameraSettings().updateWithAttribute(cameraScheduleHashKey, null);
            } else {
                continue;
            }
            updatedList.add(camera);
        }
        // updateCameras is called only when some camera changed. The activity then finishes
        // without waiting for either request to complete.
        if (!updatedList.isEmpty()) {
            showSpinner(true);
            this.cameraModel.updateCameras(updatedList);
        }
        getActivity().finish();

    }

    // Initialize selected camera list
    public void updateCamerasList() {
        Log.e("cameraList=>", "" + this.cameras.size());
        // This list is rebuilt from each camera's schedule_hash setting. Picks made in the
        // selector but not yet saved are discarded.
        this.selectedCamerasList = new ArrayList<Camera>();
        for (Camera camera : this.cameras) {
            // Uses the same schedule_hash setting that saveSchedule writes, so a saved selection
            // is read back the same way.
            String value = camera.getCameraSettings().getValueForKey(getResources().getString(R.string.json_field_schedule_hash));
            if ((value != null) && (value.equals(profile.getScheduleHash()))) {
                this.selectedCamerasList.add(camera);
            }
        }
        updateCamerasLabel();

    }

    public void updateCamerasListForNotification() {
        // Initialize selected camera list
        Log.e("cameraList=>", "" + this.cameras.size());
        // Seeds the notification selection by the same schedule-hash rule as the event list, so
        // both start out identical until the usage callback replaces them.
        this.selectedNotificationCamerasList = new ArrayList<Camera>();
        for (Camera camera : this.cameras) {
            String value = camera.getCameraSettings().getValueForKey(getResources().getString(R.string.json_field_schedule_hash));
            if ((value != null) && (value.equals(profile.getScheduleHash()))) {
                this.selectedNotificationCamerasList.add(camera);
            }
        }
        updateCameraNotificationLabel();
    }

    public void updateCamerasListForNotificationWithPublicApi(ArrayList<String> cameraId) {
        // Initialize selected camera list
        this.selectedNotificationCamerasList = new ArrayList<Camera>();
        for (Camera camera : this.cameras) {
            Log.e("profileData=>", "matched=>" + camera.cameraHash());
            camera.getCameraSettings().getValueForKey(getResources().getString(R.string.json_field_schedule_hash));
            // Matching uses the same element test as the event-recording list.
            if (cameraId.contains(camera.cameraHash())) {
                Log.e("profileData=>", "matched1");
                this.selectedNotificationCamerasList.add(camera);
            }
        }
        updateCameraNotificationLabel();
    }

    public void updateCamerasListWithPublicApi(ArrayList<String> cameraId) {
        // Initialize selected camera list
        this.selectedCamerasList = new ArrayList<Camera>();
        for (Camera camera : this.cameras) {
            Log.e("profileData=>", "matched=>" + camera.cameraHash());
            camera.getCameraSettings().getValueForKey(getResources().getString(R.string.json_field_schedule_hash));
            // A camera counts as selected when its hash equals one element of the id list.
            if (cameraId.contains(camera.cameraHash())) {
                Log.e("profileData=>", "matched1");
                this.selectedCamerasList.add(camera);
            }
        }
        updateCamerasLabel();

    }
}
