/*
 * Shows the user's camera labels as a list, switching to an empty-state panel with its own add
 * button when there are none, and lets the user add a label, open one or delete the selected one.
 * Label data is copied from the user model into labelsList and camerasByLabel, which the adapter
 * holds by reference, so modelDidUpdate refills those collections in place and then notifies the
 * adapter. onResume registers the fragment with the user and camera models and onPause unregisters
 * it; their callbacks and refresh-state changes all lead to modelDidUpdate. Add and delete show a
 * spinner and hand the change to the user model, whose result comes back through
 * onCameraLabelsUpdate.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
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

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppBaseFragment;
import com.fenvotor.android.controller.activity.settings.adapter.CameraLabelsArrayAdapter;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraLabel;
import com.fenvotor.android.model.camera.CameraList;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCOKDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CameraLabelsFragment extends MainAppBaseFragment
        implements CameraLabelsArrayAdapter.CameraLabelsArrayAdapterListener, AdapterView.OnItemClickListener, CameraModel.CameraModelUpdateListener,
        UserModel.CameraLabelsUpdateListener {

    public static final String TAG = "CameraLabelsFragment";

    /**
     * Applied as a length filter in the add dialog, so typed text stops at 50 characters.
     */
    public static final int LABEL_NAME_MAX_LENGTH = 50;

    public UserModel userModel;

    public RelativeLayout noCameraLabelsLayout = null;
    public Button noCameraLabelsAddLabelButton = null;
    public ListView labelListView = null;
    public CameraLabelsArrayAdapter adapter = null;
    /**
     * Both collections are handed to the adapter in onModelReady, so they must be cleared and
     * refilled, never reassigned, or the adapter would keep showing the old objects.
     */
    public List<CameraLabel> labelsList = new ArrayList<CameraLabel>();
    public HashMap<String, CameraList> camerasByLabel = new HashMap<String, CameraList>();

    /**
     * Returns without changing anything while a label change or either model refresh is running,
     * so the list is never rebuilt from half-updated data. View fields are null-checked because
     * this can run from onResume when onCreateView returned no view.
     */
    private void modelDidUpdate() {
        CCAndroidLog.d(getActivity(), TAG, "modelDidUpdate");

        if (userModel.isProcessingLabelChange() || model.isUserModelRefreshing() || model.isCameraModelRefreshing()) return;

        labelsList.clear();
        labelsList.addAll(userModel.getUser().getCameraLabels());

        camerasByLabel.clear();
        camerasByLabel.putAll(model.getCameraModel().getCamerasByLabel());


        // Runs after both collections are refilled because the adapter reads labels and the
        // per-label camera map together.
        adapter.notifyDataSetChanged();

        // One or more labels shows and enables the list and disables the empty-state button; zero
        // labels does the reverse, so hidden rows cannot be clicked.
        if (labelsList.size() > 0) {
            if (labelListView != null) {
                labelListView.setVisibility(View.VISIBLE);
                labelListView.setEnabled(true);
            }
            if (noCameraLabelsLayout != null) {
                noCameraLabelsLayout.setVisibility(View.GONE);
            }
            if (noCameraLabelsAddLabelButton != null) {
                noCameraLabelsAddLabelButton.setEnabled(false);
            }
        } else {
            if (noCameraLabelsLayout != null) {
                noCameraLabelsLayout.setVisibility(View.VISIBLE);
            }
            if (noCameraLabelsAddLabelButton != null) {
                noCameraLabelsAddLabelButton.setEnabled(true);
            }
            if (labelListView != null) {
                labelListView.setVisibility(View.GONE);
                labelListView.setEnabled(false);
            }
        }

        // The spinner is hidden only on this path; an early return above leaves it showing until a
        // later update gets through.
        hideRefreshSpinner(getResources().getString(R.string.label_updating), null);

    }


    public static CameraLabelsFragment newInstance() {
        CameraLabelsFragment fragment = new CameraLabelsFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * With no user model, modelLoaded is cleared so onCreateView returns no view, and adapter
     * stays null, which the null check in onResume relies on.
     */
    @Override
    public void onModelReady(Bundle savedInstanceState) {
        userModel = model.getUserModel();
        if (userModel == null) {
            CCAndroidLog.d(getActivity(), TAG, "Null schedule model");
            modelLoaded = false;
            return;
        }

        this.labelsList.clear();
        this.labelsList.addAll(userModel.getUser().getCameraLabels());

        // The adapter gets this fragment as its listener and the shared camerasByLabel map, which
        // stays empty until the first modelDidUpdate.
        this.adapter = new CameraLabelsArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, this.labelsList, this, this.camerasByLabel);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), TAG, "onCreateView");

        // Users who are not admin or owner type get no view at all.
        if (!modelLoaded || !Model.getInstance().getUserModel().getUser().isUSerAdminOrOwnerType()) {
            return null;
        }

        View view = inflater.inflate(R.layout.activity_camera_labels, container, false);


        this.labelListView = (ListView) view.findViewById(R.id.camera_labels_list);
        this.labelListView.setOnItemClickListener(this);
        labelListView.setAdapter(adapter);

        this.noCameraLabelsLayout = (RelativeLayout)view.findViewById(R.id.no_camera_labels_added_layout);
        this.noCameraLabelsAddLabelButton = (Button)view.findViewById(R.id.no_camera_labels_add_camera_label_button);
        if (this.noCameraLabelsAddLabelButton != null) {
            this.noCameraLabelsAddLabelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addNewLabelClicked();
                }
            });
        }

        getActivity().setTitle(" " + getResources().getString(R.string.camera_labels_title));

        // Fills the list at once; if a refresh is running it returns early and both the list and
        // empty panel keep their layout defaults.
        this.modelDidUpdate();

        return view;
    }

    @Override
    public void onResume() {
        CCAndroidLog.d(getActivity(), TAG, "onResume");
        super.onResume();

        // Listeners live only between onResume and onPause, so model callbacks never reach a
        // paused fragment. If a change is in flight the spinner waits for a callback; otherwise
        // the list is rebuilt now.
        if (model != null && userModel != null) {

            userModel.addCameraLabelsUpdateListener(this);
            model.getCameraModel().addUpdateListener(this);

            if (userModel.isProcessingLabelChange() || model.isUserModelRefreshing() || model.isCameraModelRefreshing()) {
                showRefreshSpinner(getResources().getString(R.string.label_updating), null);
            } else {
                this.modelDidUpdate();
            }
        }

        // Skipped when the model was not ready, since reportSelection reads the adapter's
        // selection.
        if (this.adapter != null) {
            this.reportSelection();
        }

    }


    @Override
    public void onPause() {
        CCAndroidLog.d(getActivity(), TAG, "onPause");
        super.onPause();

        if (model != null && userModel != null) {
            userModel.removeCameraLabelsUpdateListener(this);
            model.getCameraModel().removeUpdateListener(this);
        }

        hideRefreshSpinner(getResources().getString(R.string.label_updating), null);
    }

    /**
     * modelDidUpdate skips work while a refresh runs, so the end of a refresh must trigger the
     * rebuild here.
     */
    @Override
    public void onRefreshStateUpdated() {
        super.onRefreshStateUpdated();
        this.modelDidUpdate();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CameraLabelDetailsActivity.class);
        // The clicked position is mapped to its label through the adapter, and only the label id
        // is passed to the details screen.
        intent.putExtra(getResources().getString(R.string.key_camera_label_id), this.adapter.getCameraLabelAtPosition(position).getLabelId());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
    }

    @Override
    public void reportSelection() {
        CCAndroidLog.d(getActivity(), TAG, "reportSelection");
        // Pass the selection down to activity so it can enable and disable the delete button in the action bar
        ((CameraLabelsActivity) getActivity()).enableDeleteItem(this.adapter.getSelectedLabel() != null ? Boolean.valueOf(true) : Boolean.valueOf(false));
    }

    public void addNewLabelClicked() {

        CCAndroidLog.d(getActivity(), TAG, "Add new Label");

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());

        alert.setTitle(getResources().getString(R.string.label_camera_labels_add_camera_label));
        alert.setMessage(getResources().getString(R.string.label_camera_labels_add_camera_label_message));

        // The text is sent to addCameraLabel exactly as typed; no emptiness or duplicate check is
        // done here.
        final EditText input = new EditText(getActivity());
        input.setTextColor(ContextCompat.getColor(getContext(), R.color.main_app_text_field_text_color));
        int maxLength = LABEL_NAME_MAX_LENGTH;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        input.setFilters(FilterArray);
        alert.setView(input);

        alert.setPositiveButton(getResources().getString(R.string.label_camera_labels_add_camera_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Shown before the request; modelDidUpdate hides it once onCameraLabelsUpdate
                // reports back and no model is still busy.
                showRefreshSpinner(getResources().getString(R.string.label_updating), null);
                userModel.addCameraLabel(input.getText().toString());
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.label_alert_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Deletion always goes through a confirmation dialog first.
     */
    public void deleteCameraLabelClicked() {
        showConfirmation();
    }


    private void showConfirmation() {

        showDecisionAlert(getString(R.string.label_alert_confirm_camera_label_delete_title), getString(R.string.label_alert_confirm_camera_label_delete_message),
                new CCOKDialog.CCTwoButtonDialogResult() {
                    @Override
                    public void onComplete(boolean userConfirmed) {
                        // The selection is read when the user answers, not when the dialog opened.
                        // The row is removed from the adapter before the model call so it
                        // disappears at once; on failure onCameraLabelsUpdate rebuilds the list
                        // from the model, restoring it.
                        if (userConfirmed && adapter.getSelectedLabel() != null) {
                            showRefreshSpinner(getResources().getString(R.string.label_updating), null);
                            CameraLabel selectedCameraLabel = adapter.getSelectedLabel();
                            if (selectedCameraLabel != null) {
                                adapter.removeSelectedLabel();
                                userModel.removeCameraLabel(selectedCameraLabel);
                            }

                        }
                    }
                }
        );
    }


    public void onCameraModelUpdate() {
        this.modelDidUpdate();
    }


    /**
     * On a successful ADD the new label's details screen opens; on DELETE, reportSelection tells
     * the activity the selection is gone. Success and failure both rebuild the list, which also
     * hides the spinner.
     */
    @Override
    public void onCameraLabelsUpdate(ResponseCode responseCode, CameraLabelsUpdateType updateType, CameraLabel cameraLabel) {
        if (responseCode == ResponseCode.SUCCESS) {
            switch (updateType) {
                case ADD:
                    Intent intent = new Intent(getActivity(), CameraLabelDetailsActivity.class);
                    intent.putExtra(getResources().getString(R.string.key_camera_label_id), cameraLabel.getLabelId());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_up_in, R.anim.fadeout);
                    break;
                case DELETE:
                    this.reportSelection();
                    break;
            }
            this.modelDidUpdate();
        } else {
            // On failure the error toast is shown and the list is rebuilt from the model.
            Toast.makeText(getActivity(), responseCode.getLabel(getActivity()), Toast.LENGTH_LONG).show();
            this.modelDidUpdate();
        }
    }
}
