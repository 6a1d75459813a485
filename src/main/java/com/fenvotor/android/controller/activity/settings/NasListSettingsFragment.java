/*
 * Shows the user's NAS devices in a ListView bound to the adapter of the host
 * NasListSettingsActivity. Tapping a row opens a monospace info dialog with the name, host, share
 * and username. A long press asks for confirmation and then deletes the device through
 * NasDeviceViewModel. UserModel list callbacks and CameraModel edge-storage results both lead to
 * adapter updates, and the empty-state layout follows the adapter's row count. The fragment casts
 * getActivity() to NasListSettingsActivity, so it only works inside that activity.
 */
package com.fenvotor.android.controller.activity.settings;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppBaseFragment;
import com.fenvotor.android.controller.activity.adapter.StringSelectorArrayAdapter;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.nas.NasDeviceViewModel;
import com.fenvotor.android.data.user.nas.NasDeviceListResponseItem;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.NasItem;
import com.fenvotor.android.model.camera.NasItemList;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.EditTextArrayObjectList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists NAS devices and shows their details or a delete prompt. Listeners are registered in
 * onCreateView and onResume and removed in onPause.
 */
public class NasListSettingsFragment extends MainAppBaseFragment implements
        CameraModel.EdgeStorageListener, UserModel.NasListUpdateListener {

    /**
     * Tag used for this fragment's log lines.
     */
    public String listTag = "Nas List";
    public RelativeLayout noNasLayout = null;
    public Button noNasButton = null;

    public ListView nasListView = null;
    /**
     * cameraModel and userModel are null until onCreateView assigns them. onPause, onResume and
     * the delete paths rely on them being set.
     */
    public CameraModel cameraModel = null;
    public UserModel userModel = null;
    /**
     * Kept so its message view can be restyled after show().
     */
    public AlertDialog infoDialog = null;

    public NasListSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Resolves the row position against UserModel's device list, so the adapter rows must be in
     * that list's order. The device is deleted only when the user confirms the prompt.
     */
    private void deleteNasDevice(int index) {
        final NasDeviceListResponseItem deviceItem = userModel.getNasDeviceItemList().get(index);
        showDecisionAlert(getString(R.string.Edge_Storage_delete_nas_title),
                getResources().getString(R.string.Edge_Storage_delete_nas_description, deviceItem.getName()),
                new CCOKDialog.CCTwoButtonDialogResult() {
                    // Holds the item resolved when the prompt opened, so confirming deletes that
                    // device even if the list changes meanwhile.
                    private NasDeviceListResponseItem deviceItemReference = deviceItem;

                    @Override
                    public void onComplete(boolean ok) {
                        if (ok) {
                            if (deviceItemReference != null)
                                deleteNasDevice(deviceItemReference);
                        }
                    }
                });
    }

    /**
     * Sends the delete request, and only non-success codes go to processApiResponse. A null item
     * sends nothing.
     */
    private void deleteNasDevice(NasDeviceListResponseItem deviceItem) {
        if (deviceItem != null) {
            NasDeviceViewModel viewModel = new NasDeviceViewModel(userModel, cameraModel);
            viewModel.deleteNasDevice(deviceItem, new UtilsMethod.ApiResponseCode() {
                @Override
                public void apiResponse(@NonNull ResponseCode code) {
                    if (code != ResponseCode.SUCCESS) {
                        NasListSettingsFragment.this.model.processApiResponse(code);
                    }
                }
            });
        }
    }

    /**
     * Shows the empty-state layout when the adapter has no rows and hides it otherwise: a count of
     * 0 gives VISIBLE, a count of 3 gives GONE. The list view must already have its adapter.
     */
    private void modelDidUpdate() {
        this.noNasLayout.setVisibility(nasListView.getAdapter().getCount() < 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends a remove_nas command in the nas group through the camera model, with the item's JSON
     * and name. A null item sends nothing.
     */
    private void deleteNas(NasItem nasItem) {
        if (nasItem != null) {
            cameraModel.executeEdgeStorageCommand(null,
                    "nas",
                    "remove_nas",
                    null,
                    nasItem.toJSON().toString(),
                    false,
                    nasItem.name,
                    0);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NasListSettingsFragment.
     */
    public static NasListSettingsFragment newInstance() {
        NasListSettingsFragment fragment = new NasListSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers this fragment as a NAS listener on the shared user model and asks it to reload the
     * list. Nothing happens when that model is null.
     */
    private void refreshNasList()
    {
        Model model = Model.getInstance();
        UserModel userModel = model.getUserModel();
        if (userModel != null)
        {
            userModel.addNasListener(this);
            userModel.refreshNasList();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CCAndroidLog.d(getActivity(), listTag, "onCreateView");

        View view =
                inflater.inflate(R.layout.activity_nas_list_settings, container, false);

        // The adapter is shared with the activity, so updateAdapter calls on the activity appear
        // in this list.
        final NasListSettingsActivity activity = (NasListSettingsActivity) getActivity();
        final StringSelectorArrayAdapter adapter = activity.getAdapter();

        nasListView = view.findViewById(R.id.nas_list);

        nasListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NasListSettingsFragment fragment = NasListSettingsFragment.this;
                Model model = Model.getInstance();
                UserModel userModel = model.getUserModel();
                ArrayList<NasDeviceListResponseItem> nasList = userModel.getNasDeviceItemList();
                // The tapped position indexes UserModel's device list directly.
                NasDeviceListResponseItem item = nasList.get(position);

                // The format string gets four arguments in this order: name, host, share,
                // username. The password is not shown.
                String informationMessage = String.format(
                        fragment.getString(R.string.Edge_Storage_device_information_message),
                        item.getName(),
                        item.getHost(),
                        item.getShare(),
                        item.getUsername());

                fragment.infoDialog = new AlertDialog.Builder(fragment.getActivity())
                        .setTitle(fragment.getContext().getString(R.string.Edge_Storage_device_information_title))
                        .setMessage(informationMessage)
                        .setPositiveButton("Ok", null).show();

                // The message TextView exists only after show(), so the lookup and the monospace
                // change must follow it.
                TextView infoText = (TextView)fragment.infoDialog.findViewById(android.R.id.message);
                infoText.setTypeface(Typeface.MONOSPACE);
                fragment.infoDialog.setCanceledOnTouchOutside(false);
            }
        });

        nasListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                deleteNasDevice(position);
                // Returning true consumes the long press, so a normal click is not also delivered.
                return true;
            }
        });

        nasListView.setAdapter(adapter);
        noNasLayout = view.findViewById(R.id.no_nas_list_added_layout);
        noNasButton = view.findViewById(R.id.no_nas_list_button);
        // The button is optional in the layout, so it is wired only when found.
        if (noNasButton != null) {
            noNasButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NasListSettingsActivity activity = (NasListSettingsActivity) getActivity();
                    activity.showNasEditDialog(activity, new EditTextArrayObjectList());
                }
            });
        }

        // Runs after setAdapter and before the model fetches, so the empty state reflects the
        // adapter's current count.
        modelDidUpdate();

        Model model = Model.getInstance();
        cameraModel = model.getCameraModel();
        userModel = model.getUserModel();
        // Registers for edge-storage results and NAS list changes, then requests a fresh list. The
        // fragment is cast to NasListSettingsFragment elsewhere, so these models must exist before
        // the first callback.
        cameraModel.addEdgeStorageListener(this);
        userModel.addNasListener(this);
        userModel.refreshNasList();

        return view;
    }

    /**
     * Paired with onResume, so the models do not call back into this fragment while it is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // Remove listeners
        cameraModel.removeEdgeStorageListener(this);
        userModel.removeNasListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Add listeners again and refresh, since onPause removed them
        cameraModel.addEdgeStorageListener(this);
        userModel.addNasListener(this);
        userModel.refreshNasList();
    }

    @Override
    public void onModelReady(Bundle savedInstanceState) {
    }

    @Override
    public String getLogTag() {
        return null;
    }

    /**
     * Any successful edge-storage response triggers a full list reload, whatever command produced
     * it.
     */
    @Override
    public void onEdgeStorageResponse(ResponseCode responseCode, HashMap<String, Object> parameters,
            String responseString)
    {
        // refresh the NAS list
        refreshNasList();
    }

    /**
     * Starts from generic failure strings. When parameters contain alert_Title, both the title and
     * the message come from parameters instead, the message from alert_Description.
     */
    @Override
    public void onEdgeStorageFailedResponse(ResponseCode responseCode,
            HashMap<String, Object> parameters, String responseString) {
        String title = getResources().getString(R.string.Edge_Storage_operation_failed_title);
        String message = getResources().getString(R.string.Edge_Storage_operation_failed_message);

        if (parameters.containsKey("alert_Title")) {
            title = (String)parameters.get("alert_Title");
            message = (String)parameters.get("alert_Description");
        }
        showAlert(title, message);
    }

    /**
     * Converts the item list to strings for the shared adapter, then refreshes the empty state.
     */
    @Override
    public void onNasListUpdate(NasItemList nasItemList) {
        NasListSettingsActivity activity = (NasListSettingsActivity) getActivity();
        activity.updateAdapter(nasItemList.toStringList());
        Log.e(listTag,"list=>" + nasItemList.toStringList());
        modelDidUpdate();
    }

    @Override
    public void onNasDeviceListUpdate(ArrayList<NasDeviceListResponseItem> newList) {
        updateDeviceListUpdate(newList);
    }

    /**
     * Converts the device list to display strings through UserModel, replaces the adapter
     * contents, then refreshes the empty state.
     */
    private void updateDeviceListUpdate(ArrayList<NasDeviceListResponseItem> newList) {
        NasListSettingsActivity activity = (NasListSettingsActivity) getActivity();
        activity.updateAdapter(userModel.returnStringList(newList));
        Log.e(listTag,"listnew=>" + userModel.returnStringList(newList));
        modelDidUpdate();

    }
}
