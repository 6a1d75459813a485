/*
 * Lets an admin or owner rename one camera label and choose which cameras carry it, then hands the
 * result to the user model. onCreate resolves the label from the fragment arguments and seeds the
 * selection from the camera model's per-label lists. modelDidUpdate then rebuilds the sorted
 * cameras, the display names and the selected positions that the list adapter shows. List position
 * 0 is a deselect-all entry, so list position p maps to cameras index p - 1. Model listeners are
 * registered in onResume and removed in onPause, and each model callback rebuilds through
 * modelDidUpdate before saveCameraLabel sends the edited name and chosen cameras.
 */
package com.fenvotor.android.controller.activity.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.adapter.StringSelectorArrayAdapter;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraLabel;
import com.fenvotor.android.model.camera.CameraList;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.List;

public class CameraLabelDetailsFragment extends CCFragment implements CameraModel.CameraModelUpdateListener, UserModel.CameraLabelsUpdateListener {

    public static final String TAG = "CameraLabelDetailsFragment";
    /**
     * Fed to an InputFilter.LengthFilter in onCreateView, which cuts off input so the label name
     * never goes past 50 characters.
     */
    public static final int LABEL_NAME_MAX_LENGTH = 50;
    /**
     * Each character here is rejected by getTextFilter, and a typed or pasted chunk containing any
     * of them is dropped whole.
     */
    public static final String DISALLOWED_NAME_CHARS = "<>\\\";`%$#^~/?";

    /**
     * Cleared in onCreate when the model, user model, camera model or label cannot be resolved;
     * while false, onCreateView returns no view.
     */
    public boolean isCreated = false;
    public CameraModel cameraModel = null;
    public UserModel userModel = null;
    public CameraLabel cameraLabel = null;

    public EditText labelName = null;
    public ListView camerasListView;
    public StringSelectorArrayAdapter adapter;
    /**
     * Sorted copy of the camera model's cameras; index i here is list position i + 1 because
     * position 0 is the deselect entry.
     */
    public CameraList cameras = new CameraList();
    /**
     * Cameras currently chosen for the label; their hashes are what saveCameraLabel sends.
     */
    public CameraList selectedCamerasList = new CameraList();
    /**
     * Adapter positions of the selected cameras, already offset by one, kept in step with
     * selectedCamerasList by modelDidUpdate and the click listener.
     */
    public List<Integer> selectedCameraIndexes = new ArrayList<>();
    /**
     * Display strings for the list: the deselect entry first, then one name per camera in cameras
     * order.
     */
    public List<String> cameraNames = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");

        // isCreated is only true when onCreate found the label, so cameraLabel is non-null from
        // here on.
        if (!isCreated) {
            return null;
        }

        // Users who are neither admin nor owner get no view at all.
        if (!Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType()) {
            return null;
        }

        View view = inflater.inflate(R.layout.activity_camera_label_details, container, false);
        TextChangeListener textChangeListener = new TextChangeListener();

        this.labelName = view.findViewById(R.id.camera_label_name);
        if (this.labelName != null) {
            this.labelName.clearComposingText();
            this.labelName.setHint(this.cameraLabel.getLabelName());
            this.labelName.setText(this.cameraLabel.getLabelName());
            this.labelName.addTextChangedListener(textChangeListener);
            InputFilter lenghtFilter = new InputFilter.LengthFilter(LABEL_NAME_MAX_LENGTH);
            // The character filter runs before the length filter, so rejected characters are
            // dropped before the 50-character limit is applied.
            labelName.setFilters(new InputFilter[]{getTextFilter(), lenghtFilter});
        }

        camerasListView = view.findViewById(R.id.cameras_list);
        if (camerasListView != null) {
            camerasListView.setOnItemClickListener(new ItemClickListener());
        }

        // Built from cameraNames and selectedCameraIndexes, which modelDidUpdate has already
        // filled during onCreate.
        this.adapter = new StringSelectorArrayAdapter(getActivity(), cameraNames, true, true);
        adapter.setSelections(selectedCameraIndexes);
        camerasListView.setAdapter(adapter);
        getActivity().setTitle(" " + getResources().getString(R.string.camera_label_details_title));
        return view;
    }

    /**
     * The returned filter gives back an empty string to reject the whole incoming chunk, or null
     * to accept it unchanged.
     */
    private InputFilter getTextFilter() {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                for (int index = i; index < i1; index++) {
                    char nameChar = charSequence.charAt(index);
                    // Whitespace is refused only while the field is empty, so a name cannot start
                    // with a space; typing " " into an empty field inserts nothing, and pasting "a
                    // b" into an empty field is rejected whole because its space is reached while
                    // the field is still empty.
                    if (Character.isWhitespace(nameChar) &&
                            spanned.toString().isEmpty()) {
                        return "";
                    } else {
                        // One disallowed character anywhere in the chunk rejects it, so pasting
                        // "cam/1" inserts nothing.
                        for (int j = 0; j < DISALLOWED_NAME_CHARS.toCharArray().length; j++) {
                            char nameChar1 = DISALLOWED_NAME_CHARS.toCharArray()[j];
                            if (nameChar == nameChar1) {
                                return "";
                            }
                        }
                    }
                }

                // No character matched a rule, so the chunk is accepted as typed.
                return null;
            }
        };

        return filter;
    }

    /**
     * The single argument is stored under key. onCreate reads the label id under
     * R.string.key_camera_label_id, so callers must pass that key.
     */
    public static CameraLabelDetailsFragment newInstance(String key, String value) {
        CameraLabelDetailsFragment fragment = new CameraLabelDetailsFragment();
        Bundle args = new Bundle();
        args.putString(key, value);
        fragment.setArguments(args);
        return fragment;
    }

    private void showSpinner(boolean show) {
        if (show) {
            showRefreshSpinner(getString(R.string.label_loading), null);
        } else {
            hideRefreshSpinner(null, null);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the list data from the camera model while keeping selectedCamerasList as the record
     * of which cameras are chosen. For example, sorted cameras [A, B, C] with B selected give
     * cameraNames [deselect, A, B, C] and selectedCameraIndexes [2].
     */
    public void modelDidUpdate() {
        this.cameras.clear();
        this.cameras.addAll(this.cameraModel.getCameraList());
        this.cameras.sortCameras();
        cameraNames.clear();
        selectedCameraIndexes.clear();
        cameraNames.add(getResources().getString(R.string.label_schedule_deselect_cameras));
        boolean processingChange = false;
        for (int i = 0; i < cameras.size(); i++) {
            Camera camera = cameras.get(i);
            cameraNames.add(camera.getCameraSettings().getName());
            if (selectedCamerasList.contains(camera)) {
                // position 0 is the "deselect cameras" entry
                selectedCameraIndexes.add(i + 1);
            }
        }

        // The adapter is still null when this runs from onCreate, before onCreateView has built
        // it.
        if (adapter != null) {
            adapter.setSelections(selectedCameraIndexes);
        }

        // The spinner stays up while either model reports a change in progress.
        processingChange = this.cameraModel.isProcessingChange() || this.userModel.isProcessingLabelChange();

        showSpinner(processingChange);
    }

    @Override
    public void onCameraLabelsUpdate(ResponseCode responseCode, UserModel.CameraLabelsUpdateListener.CameraLabelsUpdateType updateType,
                                     CameraLabel cameraLabel) {
        // Updates for other labels are ignored; a failed response still rebuilds the list before
        // the error toast is shown.
        if (cameraLabel != null && this.cameraLabel != null && cameraLabel.getLabelId().equals(this.cameraLabel.getLabelId())) {
            modelDidUpdate();
            if (responseCode != ResponseCode.SUCCESS) {
                Toast.makeText(getActivity(), responseCode.getLabel(getActivity()), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCameraModelUpdate() {
        modelDidUpdate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreate");
        // A retained instance is not created again on configuration changes, so cameraLabel and
        // the current selection carry over.
        setRetainInstance(true);

        isCreated = true;
        Model model = Model.getInstance();

        if (model != null) {
            this.cameraModel = model.getCameraModel();
            this.userModel = model.getUserModel();

            if (userModel != null) {
                String labelId = getArguments().getString(getResources().getString(R.string.key_camera_label_id));
                cameraLabel = userModel.getUser().getCameraLabelById(labelId);

                if (cameraLabel == null) {
                    CCAndroidLog.d(getActivity(), TAG, "Bad label id: " + labelId);
                    isCreated = false;
                } else {

                    if (this.cameraModel == null) {
                        CCAndroidLog.d(getActivity(), TAG, "Camera model does not exist");
                        isCreated = false;
                    } else {
                        // A label with no entry here keeps the empty initial selection.
                        CameraList labelCameras = this.cameraModel.getCamerasByLabel().get(labelId);
                        if (labelCameras != null) {
                            selectedCamerasList = labelCameras;
                        }
                        // Fills cameras, names and selected positions before onCreateView builds
                        // the adapter from them.
                        modelDidUpdate();
                    }
                }
            } else {
                CCAndroidLog.d(getActivity(), TAG, "Null camera model");
                isCreated = false;
            }
        } else {
            CCAndroidLog.d(getActivity(), TAG, "Null model");
            isCreated = false;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        CCAndroidLog.d(getActivity(), TAG, "onDestory");
        if (adapter != null) {
            adapter.clearSelections();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        CCAndroidLog.d(getActivity(), TAG, "onPause");

        super.onPause();

        // Unregistering here pairs with the registration in onResume, so model callbacks arrive
        // only while the fragment is resumed.
        if (this.cameraModel != null) {
            this.cameraModel.removeUpdateListener(this);
        }
        if (this.userModel != null) {
            this.userModel.removeCameraLabelsUpdateListener(this);
        }

        showSpinner(false);
    }

    @Override
    public void onResume() {
        CCAndroidLog.d(getActivity(), TAG, "onResume");
        super.onResume();

        if (this.cameraModel != null) {
            this.cameraModel.addUpdateListener(this);
        }
        if (this.userModel != null) {
            this.userModel.addCameraLabelsUpdateListener(this);
        }

        // Shows the spinner again if either model started a change while the fragment was paused.
        if (this.cameraModel != null && this.userModel != null) {
            showSpinner((this.cameraModel.isProcessingChange()) || (this.userModel.isProcessingLabelChange()));
        }
    }

    public void saveCameraLabel() {
        showSpinner(true);
        CameraLabel cameraLabel = this.cameraLabel;
        // A new CameraLabel with the same id is built only when the typed name differs; otherwise
        // the stored label object is passed on.
        if ((labelName != null) && !labelName.getText().toString().equals(this.cameraLabel.getLabelName())) {
            cameraLabel = new CameraLabel(labelName.getText().toString(), this.cameraLabel.getLabelId());
        }

        ArrayList<String> camerasToRemove = new ArrayList<>();
        ArrayList<String> camerasToAdd = new ArrayList<>();
        // Each selected camera's hash goes into the add list.
        for (Camera camera : selectedCamerasList) {
            camerasToAdd.add(camera.getCameraSettings().getHash());
        }

        userModel.updateCameraLabel(cameraLabel, camerasToAdd, camerasToRemove);
        // The activity closes as soon as the request is issued, without waiting for the model's
        // callback.
        getActivity().finish();
    }

    public class TextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position 0, the deselect entry, clears every selection; a click on any camera row
            // first unchecks position 0.
            if (position <= 0) {
                adapter.clearSelections();
                selectedCameraIndexes.clear();
                selectedCamerasList.clear();
            } else {
                adapter.clearSelection(0);
            }

            if (position > 0) {
                // toggleSelection reports whether the row became selected; the row's camera is
                // cameras.get(position - 1), so position 3 is the third sorted camera.
                boolean added = adapter.toggleSelection(position);
                if (!added) {
                    for (int index = 0; index < selectedCameraIndexes.size(); index++) {
                        // The Integer is unboxed here, so values are compared rather than
                        // references.
                        if (selectedCameraIndexes.get(index) == position) {
                            // Removal is by index, the loop counter, not by the position value.
                            selectedCameraIndexes.remove(index);
                            break;
                        }
                    }

                    selectedCamerasList.remove(cameras.get(position - 1));
                } else {
                    selectedCameraIndexes.add(position);
                    selectedCamerasList.add(cameras.get(position - 1));
                }
            }

            // When nothing is left selected, the deselect entry is checked again, so a click never
            // leaves the list with no checked row.
            if (adapter.getSelectedPositions().size() == 0) {
                adapter.setSelection(0);
            }
        }
    }


}
