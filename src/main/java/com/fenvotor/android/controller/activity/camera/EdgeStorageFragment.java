/*
 * Runs the edge-storage settings screen for one camera. It lets the user pick SD card or NAS
 * storage, mount, unmount, format and test it, and edit each location's recording event (quality,
 * record mode, NAS device). onCreate looks up the camera and its type through the shared Model and
 * queues every supported location for a first status probe. Each status reply comes back through
 * onEdgeStorageResponse and updateViews, which record the location's connection state and pop the
 * next queued location; once the queue is empty, the screen settles on the location the user is
 * viewing. Edits live in the two FenvotorEvent fields and reach camera settings only in
 * onActionsComplete. NAS devices are listed, added and deleted through UserModel and
 * NasDeviceViewModel, and several methods cast getActivity() to EdgeStorageActivity, so the
 * fragment must be hosted there.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.controller.activity.StringSelectorActivity;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.nas.NasDeviceViewModel;
import com.fenvotor.android.data.user.nas.NasDeviceListResponseItem;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraControlOutputMapper;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.NasItem;
import com.fenvotor.android.model.camera.NasItemList;
import com.fenvotor.android.model.camera.field.CameraField;
import com.fenvotor.android.model.camera.field.CameraFieldOption;
import com.fenvotor.android.model.camera.field.CameraType;
import com.fenvotor.android.model.camera.field.Section;
import com.fenvotor.android.model.edgestorage.EdgeStorageCapabilities;
import com.fenvotor.android.model.edgestorage.EdgeStorageInitActions;
import com.fenvotor.android.model.media.FenvotorEvent;
import com.fenvotor.android.model.user.User;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.utilities.CCObjectUtil;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCEditTextArrayView;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.CCTextView;
import com.fenvotor.android.view.EditTextArrayObject;
import com.fenvotor.android.view.EditTextArrayObjectList;
import com.fenvotor.android.view.camera.CCFieldLabel;
import com.fenvotor.android.view.camera.CCFieldListSelectionLabel;
import com.fenvotor.android.view.camera.CCFieldListViewWrapper;
import com.fenvotor.android.view.camera.CCFieldSwitch;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces so the camera model, the user model, the string selector and
 * the control-modify flow can all report back to this one instance; each registration is made in a
 * different place, and the retained instance keeps its state across activity recreation.
 */
public class EdgeStorageFragment extends CCFragment implements CameraModel.EdgeStorageListener, UserModel.NasListUpdateListener, StringSelectorActivity.StringSelectorListener, ModifyCameraControlModel.ModifyCameraActionListener {

    // Debugging
    public static final String TAG = "EdgeStorageFragment";
    public final static boolean DEBUG_NAS = false;

    /**
     * Starts true in onCreate and drops to false at the first failed lookup; when false,
     * onCreateView returns no view and none of the view fields are ever assigned.
     */
    public boolean isCreated = false;
    /**
     * Set by the add and delete API callbacks just before the NAS list is refreshed, then read and
     * reset to 0 in onNasDeviceListUpdate, so the selector can show the matching success message
     * once.
     */
    public int nasAddDeleteStatus = 0;

    // Models
    public EditCameraControlModel editControlModel = null;
    public CameraModel cameraModel = null;
    public UserModel userModel = null;

    // Camera
    public String cameraHash = null;
    public Camera camera = null;
    public CameraType cameraType = null;

    // >>>> Layout items
    public CCButton formatButton = null;
    public CCButton mountButton = null;
    public CCTextView diskUsageLabel = null;
    public CCTextView diskStatusLabel = null;
    public ProgressBar diskUsageProgressBar = null;
    /**
     * Toggling this switch only changes the enabled flag of the in-memory event for the viewed
     * location; refreshTable sets its checked state from that same flag.
     */
    public CCFieldSwitch recordingSwitch = null;

    // Local Cache
    public boolean mounted = false;
    public boolean connected = false;
    public boolean probed = false;
    public boolean formatting = false;
    public boolean needsFormatting = false;

    /**
     * Sizes in gigabytes from the last status reply, clamped by updateDiskSpaceLabel so that used
     * and free never exceed capacity and none is negative.
     */
    public double usedGigabytes = 0;
    public double freeGigabytes = 0;
    public double capacityGigabytes = 0;
    /**
     * File system names from the "supportedFs" entry of a status reply; when null or empty, a tap
     * on the format button starts the format at once with a null format instead of offering a
     * chooser.
     */
    public ArrayList<String> supportedFileSystems = null;

    /**
     * 2^30 bytes per gigabyte, e.g. 32212254720 bytes / 1073741824 = 30.0.
     */
    public static final double BYTE_TO_GIGABYTE_DENOMINATOR = 1073741824;

    public NasDeviceViewModel nasDeviceViewModel = null;

    public CCButton sdCardButton = null;
    public CCButton nasButton = null;
    public CCButton nasTestButton = null;
    /**
     * Devices from the latest NAS device list reply; the device cell and the selector's click and
     * long-click handlers look names up in this list.
     */
    public ArrayList<NasDeviceListResponseItem> nasDevices = null;
    /**
     * Entry from the NasItemList path whose nasId matches the camera's "nas_id" setting; the test
     * button and the unmount-then-delete command take the hash and name from here.
     */
    public NasItem currentNasItem = null;
    /**
     * Read by onNasListUpdate to pick the success message it shows in the selector after an add or
     * remove.
     */
    public NasItem addedNasItem = null;
    public NasItem removedNasItem = null;
    /**
     * Device whose id matches the camera's "nas_id" setting, chosen in onNasDeviceListUpdate; the
     * device cell shows its name, and deleteNas unmounts first when it is the target.
     */
    public NasDeviceListResponseItem selectedNasDevice = null;
    /**
     * Held while a mounted NAS is being swapped for another, so that handleMountStatus mounts this
     * device as soon as the unmount reply arrives.
     */
    public NasDeviceListResponseItem switchingNasDevice = null;
    /**
     * Held from the mount request until refreshNasList writes its id into "nas_id"; cleared on any
     * failed reply outside the selector flow.
     */
    public NasDeviceListResponseItem mountingNasDevice = null;
    /**
     * At most one of these two is set while an add or delete runs from the selector;
     * onEdgeStorageFailedResponse checks them to decide whether the failure goes into the
     * selector's spinner.
     */
    public NasDeviceListResponseItem pendingAddNasDevice = null;
    public NasDeviceListResponseItem pendingDeleteNasDevice = null;

    public LinearLayout storageSettingsTable = null;

    /**
     * Per-location recording configuration edited in memory; created on demand in
     * executeEdgeStorageCommand with enabled set to true, rebuilt from camera settings when a
     * status reply says connected, and written back only in onActionsComplete.
     */
    public FenvotorEvent mSDEvent = null;
    public FenvotorEvent mNasEvent = null;

    public static final String NAS_CELL_TAG = "NAS_CELL_TAG";
    public static final String QUALITY_CELL_TAG = "QUALITY_CELL_TAG";
    public static final String RECORD_MODE_CELL_TAG = "RECORD_MODE_CELL_TAG";

    /**
     * Tag of the row whose selector was opened last; getStringSelectorOptionsMenu reads it to
     * choose the options menu.
     */
    public String selectedRowTag = null;

    /**
     * Set to true only in the "switchMount" branch of onEdgeStorageResponse and reset nowhere in
     * this class, so after the first switch showAlertFromMap keeps showing alerts even for replies
     * that report connected "false".
     */
    public Boolean switchedStorage = Boolean.FALSE;
    public Boolean shouldHideCell =  Boolean.FALSE;

    /**
     * Click handlers of the current table rows, keyed by cell tag; rebuilt by each refreshTable
     * and emptied on pause, so toggleMount can open the NAS chooser only while the table is built.
     */
    public HashMap<String, View.OnClickListener> rowClickListeners = new HashMap<String, View.OnClickListener>();

    /**
     * Location the user is viewing and that commands act on; compare currentLocation, which is the
     * location being probed at startup.
     */
    public FenvotorEvent.StorageLocation storageLocation = FenvotorEvent.StorageLocation.STORAGE_NONE;
    public StringSelectorActivity selectorActivity = null;

    /**
     * Locations still to probe; built once, while this is null, so a re-created retained instance
     * does not start probing again.
     */
    public Queue<FenvotorEvent.StorageLocation> pendingLocations = null;

    /**
     * Connection result for each location probed or viewed; a non-empty map is what enables the
     * host activity's buttons through setButtonStates.
     */
    public HashMap<FenvotorEvent.StorageLocation, Boolean> connectionStates =  new HashMap<FenvotorEvent.StorageLocation, Boolean>();

    /**
     * STORAGE_NONE means no probe is in flight, which makes updateViews apply a status reply to
     * the viewed location instead of just recording it.
     */
    public FenvotorEvent.StorageLocation currentLocation = FenvotorEvent.StorageLocation.STORAGE_NONE;

    // Methods

    public static EdgeStorageFragment newInstance(String cameraHashKey, String cameraHash) {
        // The key passed in must equal the R.string.key_camera_hash string, because onCreate reads
        // the hash back with that key.
        EdgeStorageFragment f = new EdgeStorageFragment();

        Bundle args = new Bundle();
        args.putString(cameraHashKey, cameraHash);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        CCAndroidLog.d(getActivity(), TAG, "onCreate");

        // Retaining the instance keeps pendingLocations, connectionStates and both events across
        // activity recreation, which is why the probe queue below is built only while it is still
        // null.
        this.setRetainInstance(true);

        // Each lookup below runs only after the previous one succeeded; any failure just logs and
        // clears isCreated, leaving the later fields null.
        this.isCreated = true;

        Model model = Model.getInstance();

        if (model == null) {

            CCAndroidLog.d(getActivity(), TAG, "Null model");

            this.isCreated = false;

        } else {

            this.cameraModel = model.getCameraModel();
            this.userModel = model.getUserModel();

            if (this.cameraModel == null || this.userModel == null) {

                CCAndroidLog.d(getActivity(), TAG, "Null submodel(s)");

                this.isCreated = false;

            } else {

                // Camera
                this.camera = null;

                // getArguments() is expected to be the bundle set by newInstance; an empty or
                // missing hash leaves camera null and fails creation.
                this.cameraHash = getArguments().getString(getResources().getString(R.string.key_camera_hash));

                if (this.cameraHash != null && this.cameraHash.length() > 0) {
                    this.camera = this.cameraModel.getCameraForHash(this.cameraHash);
                }

                if (this.camera == null) {

                    CCAndroidLog.d(getActivity(), TAG, "Bad camera hash: " + this.cameraHash);

                    this.isCreated = false;

                } else {

                    // Edit model
                    this.editControlModel = model.getEditCameraControlModel();

                    if (this.editControlModel == null) {

                        CCAndroidLog.d(getActivity(), TAG, "Null control model");

                        this.isCreated = false;

                    } else {

                        // Camera types
                        if (!this.editControlModel.doesCameraTypeListExist()) {

                            CCAndroidLog.d(getActivity(), TAG, "No camera types");

                            this.isCreated = false;

                        } else {

                            // Layout
                            this.cameraType = this.editControlModel.getCameraTypeList(this.camera.getCameraSettings().getType());

                            // The first "edge_storage" section of this type must hold fields at
                            // positions 1, 2 and 3, because the quality, record-mode and device
                            // cells read them by index.
                            if (this.cameraType == null) {

                                CCAndroidLog.d(getActivity(), TAG, "Null xmlLayout");

                                this.isCreated = false;

                            } else {
                                this.probed = false;
                                // Built only on the fully successful path; NAS adds go through
                                // this instance, while onDeleteNas builds its own.
                                nasDeviceViewModel = new NasDeviceViewModel(Model.getInstance().getUserModel(), Model.getInstance().getCameraModel());
                            }
                        }
                    }
                }
            }
        }

        // Runs on every onCreate, even a failed one, but only while the queue is still null.
        // Example: a camera that supports both SD and NAS, with no connection states yet, starts
        // viewing SD with the queue [SD, NAS].
        if (pendingLocations == null) {

            if(this.camera != null) {
                EdgeStorageCapabilities storageCapabilities = this.camera.getEdgeStorageCapabilities();

                if (storageCapabilities != null) {

                    // SD wins when both locations are supported; NAS is viewed first only on
                    // cameras without SD support.
                    if (storageCapabilities.sdCardSupported) {

                        this.storageLocation = FenvotorEvent.StorageLocation.STORAGE_SD;
                    }
                    else if (storageCapabilities.nasSupported) {
                        this.storageLocation = FenvotorEvent.StorageLocation.STORAGE_NAS;
                    } else {

                        this.storageLocation = FenvotorEvent.StorageLocation.STORAGE_NONE;
                    }
                } else {

                    this.storageLocation = FenvotorEvent.StorageLocation.STORAGE_NONE;
                }

            } else {
                this.storageLocation = FenvotorEvent.StorageLocation.STORAGE_NONE;
            }

            LinkedList<FenvotorEvent.StorageLocation> list = new LinkedList<FenvotorEvent.StorageLocation>();

            if (this.camera != null) {

                EdgeStorageCapabilities storageCapabilities = this.camera.getEdgeStorageCapabilities();

                if (storageCapabilities != null) {

                    // Locations whose connection state is already recorded are not queued again.
                    if (!connectionStates.containsKey(FenvotorEvent.StorageLocation.STORAGE_SD) && storageCapabilities.sdCardSupported) {
                        list.add(FenvotorEvent.StorageLocation.STORAGE_SD);
                    }

                    if (!connectionStates.containsKey(FenvotorEvent.StorageLocation.STORAGE_NAS) && storageCapabilities.nasSupported) {
                        list.add(FenvotorEvent.StorageLocation.STORAGE_NAS);
                    }

                }
            }

            pendingLocations = list;
        }

        // The base class onCreate runs only after all lookups and the queue are set up.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        CCAndroidLog.d(getActivity(), TAG, "onCreateView");

        // Without a view, none of the button and label fields are assigned; the later methods that
        // use them assume creation succeeded.
        if (!this.isCreated) {

            return null;
        }

        View view = inflater.inflate(R.layout.activity_edge_storage, container, false);

        this.diskStatusLabel = view.findViewById(R.id.disk_status_label);
        this.diskUsageProgressBar = (ProgressBar) view.findViewById(R.id.redundant_disk_status_progress_bar);
        this.diskUsageLabel = view.findViewById(R.id.redundant_disk_usage_label);

        this.formatButton = view.findViewById(R.id.sd_card_format_button);

        if (this.formatButton != null) {

            this.formatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no file system list, the format starts at once; otherwise a
                    // single-choice dialog opens, and tapping an item both starts the format with
                    // that name and dismisses the dialog.
                    if (supportedFileSystems == null || supportedFileSystems.size() == 0) {
                        selectedFormat(null);
                    } else {
                        // Clears the refresh spinner before the chooser opens, but only if the
                        // camera model is not busy.
                        hideLoadingState();
                        final String[] options = new String[supportedFileSystems.size()];
                        for(int i = 0; i < supportedFileSystems.size(); i++) {
                            options[i] = supportedFileSystems.get(i);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.Edge_Storage_select_file_system_title))
                                .setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        selectedFormat(options[which]);
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    }
                }
            });
        }

        this.mountButton = view.findViewById(R.id.sd_card_unmount_button);

        if (this.mountButton != null) {

            // Placeholder text until updateMountButton sets "Mount" or "Unmount" from the first
            // status reply.
            this.mountButton.setText("Mount");
            this.mountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleMount();
                }
            });
        }

        this.sdCardButton = view.findViewById(R.id.sdcardButton);

        this.sdCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // fromCell true marks a user tap; switchStorage ignores a tap on the location
                // already viewed.
                switchStorage(FenvotorEvent.StorageLocation.STORAGE_SD, true, 0);
            }
        });

        this.nasButton = view.findViewById(R.id.nasButton);

        this.nasButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchStorage(FenvotorEvent.StorageLocation.STORAGE_NAS, true, 0);
            }
        });

        // SD starts selected; the check at the end of this method also selects NAS on cameras that
        // support only NAS.
        this.sdCardButton.setSelected(true);
        this.nasButton.setSelected(false);

        this.nasTestButton = view.findViewById(R.id.nas_test_button);
        this.nasTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The test command goes only to a resolved NAS entry; it runs for the current
                // storage type with the entry's hash and name and shows the loading spinner.
                if(currentNasItem != null) {
                    executeCommand(
                            EdgeStorageFragment.this,
                            cameraHash,
                            storageTypeStringOf(EdgeStorageFragment.this),
                            "test",
                            null,
                            currentNasItem.nasHash,
                            currentNasItem.name,
                            0,
                            true
                    );
                }
            }
        });

        this.recordingSwitch = (CCFieldSwitch) view.findViewById(R.id.edge_storage_recording_switch);

        if (this.recordingSwitch != null) {

            this.recordingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When SD is viewed but has no event yet, the flag lands on the NAS event if one
                // exists.
                if (EdgeStorageFragment.this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD && EdgeStorageFragment.this.mSDEvent != null) {
                    EdgeStorageFragment.this.mSDEvent.enabled = isChecked;
                } else if (EdgeStorageFragment.this.mNasEvent != null) {
                    EdgeStorageFragment.this.mNasEvent.enabled = isChecked;
                }
                }
            });
        }

        this.storageSettingsTable = (LinearLayout)view.findViewById(R.id.storage_settings_table);

        getActivity().setTitle(getResources().getString(R.string.title_camera_edge_storage));
        // Uses the storageLocation chosen in onCreate, so on a NAS-only camera the NAS controls
        // show; all action controls stay disabled until a status reply arrives.
        updateButtonVisibility();
        // A null map zeroes the usage figures, so the label reads 0 of 0 until the first status
        // reply.
        this.updateDiskSpaceLabel(null);

        this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_processing)));

        if(this.camera != null) {

            EdgeStorageCapabilities storageCapabilities = this.camera.getEdgeStorageCapabilities();

            if(storageCapabilities != null) {

                if(!storageCapabilities.sdCardSupported && storageCapabilities.nasSupported) {

                    this.nasButton.setSelected(true);
                }
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        CCAndroidLog.d(getActivity(), TAG, "onResume");
        super.onResume();

        if (this.cameraModel != null) {
            // The listener is added on each resume and removed only in onDestroy, as noted there.
            this.cameraModel.addEdgeStorageListener(this);
        }

        // Rebuilds the rows from the events kept in memory, which the retained instance holds
        // across recreation.
        refreshTable();
    }

    @Override
    public void onPause() {

        CCAndroidLog.d(getActivity(), TAG, "onPause");
        super.onPause();

       // The selector's spinner is cleared and its reference dropped, so a later NAS reply will
       // not write into a selector that is no longer showing.
       if (this.selectorActivity != null) {

           this.selectorActivity.setLoadingSpinnerVisibility(false, null, null);
           this.selectorActivity = null;
       }

       // Row handlers point at views that refreshTable rebuilds, so they are discarded here and
       // recreated on resume.
       this.rowClickListeners.clear();
    }

    /**
     * Edge storage replies keep coming while paused, since a NAS add or delete started from the
     * string selector reports back through them; they stop only once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.cameraModel != null) {
            this.cameraModel.removeEdgeStorageListener(this);
        }
    }

    /**
     * Skipped while the camera model is busy; otherwise it re-requests status for the viewed
     * location as a non-tap, which bypasses switchStorage's same-location guard.
     */
    public void refreshCurrentStorage() {

        if(!this.cameraModel.isBusy()) {
            this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_processing)));

            this.switchStorage(storageLocation, false, 0);
        }
    }


    @Override
    public void startQRCodeReader(Enums.CameraControlType cameraControlType, String s) {

    }

    @Override
    public void startActivityIntent(Class aClass, Bundle bundle) {

    }

    //region Edge Storage Listener Methods

    @Override
    public void onEdgeStorageResponse(ResponseCode responseCode, HashMap<String, Object> actionMetadata, String nasState) {

        // Chooses the handler from the reply metadata: "switchMount" falls through to
        // handleMountStatus; "umountFinishedNowDelete" alerts and deletes the selected NAS; a
        // reply without "requireRefresh" is a plain status reply and goes to updateViews; with
        // "requireRefresh", a mount or unmount state goes to handleMountStatus, a format state is
        // ignored, and any other state alerts and asks for status again. A null map is ignored.
        if (actionMetadata != null) {

            if(actionMetadata.containsKey("switchMount")) {

                switchedStorage = Boolean.TRUE;

            } else if (actionMetadata.containsKey("umountFinishedNowDelete")) {

                // This is the second step of deleting the mounted device: deleteNas first asked
                // for an unmount, and the delete runs once that finishes.
                showAlertFromMap(actionMetadata, true);
                onDeleteNas(selectedNasDevice);
                return;

            } else if(!actionMetadata.containsKey("requireRefresh")) {

                // Plain status replies end here and never reach handleMountStatus.
                showAlertFromMap(actionMetadata, true);
                updateViews(actionMetadata);
                return;

            } else {

                // nasState carries the command that led to this reply; only "mount" and "unmount"
                // fall through to handleMountStatus.
                boolean doMount = (  nasState != null &&
                                    (nasState.equals("mount") || nasState.equals("unmount"))
                );

                if(!doMount) {

                    // A format reply is dropped without a new status request; the status is
                    // refreshed later, not here.
                    boolean doFormat = (nasState != null && nasState.equals("format"));

                    if(!doFormat) {

                        showAlertFromMap(actionMetadata, true);
                        // commandCount 1 and isSync true are passed straight to cameraModel for
                        // this follow-up status request, and the spinner is shown if the model is
                        // busy.
                        executeEdgeStorageCommand(cameraHash, getStorageTypeString(), "status", null, null, null, 1, true, true);
                    }

                    return;
                }
            }

            // Reached for "switchMount" replies and for refresh replies after a mount or unmount.
            handleMountStatus(actionMetadata);
        }
    }

    @Override
    public void onEdgeStorageFailedResponse(ResponseCode responseCode, HashMap<String, Object> actionMetadata, String requestType) {

        // An open selector means the failure belongs to a NAS add or delete; the message goes into
        // the selector's spinner instead of an alert on this screen.
        if(this.selectorActivity != null) {

            String alert_title = getResources().getString(R.string.Edge_Storage_operation_failed_title);
            String alert_description = getResources().getString(R.string.Edge_Storage_operation_failed_message);

            // alert_Description is read only when alert_Title is present; otherwise the generic
            // failure strings are used.
            if(actionMetadata.containsKey("alert_Title")) {

                alert_title = (String)actionMetadata.get("alert_Title");
                alert_description = (String)actionMetadata.get("alert_Description");
            }

            // If neither add nor delete is pending, the selector is released without any message.
            if(this.pendingAddNasDevice != null) {

                this.selectorActivity.setLoadingSpinnerVisibility(false, alert_title, alert_description);

                pendingAddNasDevice = null;
            } else if(this.pendingDeleteNasDevice != null){

                this.selectorActivity.setLoadingSpinnerVisibility(false, alert_title, alert_description);

                pendingDeleteNasDevice = null;
            }
            // Released in every case, so later NAS replies do not reach it.
            this.selectorActivity = null;

        } else {
            // Any pending "nas_id" write from a mount is abandoned once a command fails.
            this.mountingNasDevice = null;

            if(requestType != null) {

                // A failed status request ends probing entirely: the queue and all connection
                // states are cleared, which disables the activity's buttons, and both events are
                // dropped, so the screen shows not connected.
                if(requestType.equals("status")) {

                    currentLocation = FenvotorEvent.StorageLocation.STORAGE_NONE;

                    // Clearing the queue also means nextStorageLocation finds nothing left to
                    // probe.
                    pendingLocations.clear();
                    connectionStates.clear();

                    notifyActivityStatus();

                    this.mSDEvent = null;
                    this.mNasEvent = null;

                    this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_format), getString(R.string.Edge_Storage_not_connected)));

                    showAlertFromMap(actionMetadata, true);

                } else if (!requestType.equals("format")) {

                    // A failed format keeps the current label and shows no alert; any other failed
                    // command marks the disk not connected.
                    this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_format), getString(R.string.Edge_Storage_not_connected)));

                    showAlertFromMap(actionMetadata, true);
                }

            } else {

                this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_format), getString(R.string.Edge_Storage_not_connected)));

                showAlertFromMap(actionMetadata, true);
            }

            // The table is rebuilt so the rows reflect the dropped events and the not-connected
            // state.
            this.refreshTable();
        }
    }

    @Override
    public void onNasDeviceListUpdate(final ArrayList<NasDeviceListResponseItem> nasDeviceListResponseItemList) {
        // Logs only the number of devices received.
        Log.e("onNasDeviceListUpdate=>", nasDeviceListResponseItemList.size()+"");
        // The listener is one-shot: it is removed on the first callback, and refreshNasList adds
        // it again before each request.
        if (this.userModel != null)
            this.userModel.removeNasListener(this);

        this.nasDevices = new ArrayList<>();
        this.nasDevices = nasDeviceListResponseItemList;
        this.selectedNasDevice = null;
        // "nas_id" in the camera settings names the mounted NAS; ids are compared ignoring case
        // and the first match wins, leaving selectedNasDevice null when none matches.
        String nasId = camera.getCameraSettings().getValueForKey("nas_id");

        for (final NasDeviceListResponseItem nasDevice : nasDevices) {
            if (nasDevice.getId().equalsIgnoreCase(nasId)) {
                selectedNasDevice = nasDevice;
                updateTestButtonNew();
                break;
            }
        }

        // The selector is updated only for an add or delete started from it; the whole name list
        // is replaced rather than edited one entry at a time.
        if (this.selectorActivity != null) {
            // 1001: a device was added, 1002: a device was deleted
            if(nasAddDeleteStatus == 1001){
                ArrayList<String> arrayList = new ArrayList<>();
                for (NasDeviceListResponseItem nasDevice : nasDeviceListResponseItemList) {
                    arrayList.add(nasDevice.getName());
                }

                this.selectorActivity.updateStringList(arrayList);
                this.selectorActivity.setLoadingSpinnerVisibility(false, "Nas", "Successfully added Device : ");
                nasAddDeleteStatus = 0;
            } else if(nasAddDeleteStatus == 1002){
                ArrayList<String> arrayList = new ArrayList<>();
                for (NasDeviceListResponseItem nasDevice : nasDeviceListResponseItemList) {
                    arrayList.add(nasDevice.getName());
                }

                this.selectorActivity.updateStringList(arrayList);
                this.selectorActivity.setLoadingSpinnerVisibility(false, "Nas", "Successfully removed Device : ");
                nasAddDeleteStatus = 0;
            }

        }
        // Released even when no add or delete was pending, so every later list update skips the
        // selector branch.
        this.selectorActivity = null;
        this.refreshTable();
    }

    @Override
    public void onNasListUpdate(NasItemList list) {
        // Same one-shot listener handling as onNasDeviceListUpdate, for the NasItemList reply.
        if (this.userModel != null)
            this.userModel.removeNasListener(this);

        // Reset first so that an empty list or no match leaves no stale entry for the test button.
        this.currentNasItem = null;

        String nasId = camera.getCameraSettings().getValueForKey("nas_id");

        for (final NasItem nasItem : list) {
            if(nasItem.nasId.equalsIgnoreCase(nasId)) {
                this.currentNasItem = nasItem;
                updateTestButton();
                break;
            }
        }

        // Unlike the device-list path, this one adds or removes a single name in the selector.
        if (this.selectorActivity != null) {
            if (this.addedNasItem != null) {

                this.selectorActivity.addString(this.addedNasItem.name);
                this.selectorActivity.setLoadingSpinnerVisibility(false, "Nas", "Successfully added Device : " + this.addedNasItem.name);

                this.addedNasItem = null;

            } else if (this.removedNasItem != null){

                this.selectorActivity.removeString(this.removedNasItem.name);
                this.selectorActivity.setLoadingSpinnerVisibility(false, "Nas", "Successfully removed Device : " + this.removedNasItem.name);

                this.removedNasItem = null;
            }
        }
        this.selectorActivity = null;

        this.refreshTable();
    }

    //endregion

    public void showAlertFromMap(HashMap<String, Object> actionMetadata, boolean hideLoading) {

        // Shows nothing unless the reply carries alert_Title. Example: {"alert_Title": "X",
        // "connected": "false"} shows no alert before a storage switch, but shows it once
        // switchedStorage is true.
        if(actionMetadata.containsKey("alert_Title")) {

            String title = (String)actionMetadata.get("alert_Title");

            String description = (String)actionMetadata.get("alert_Description");

            // Only the exact string "false" suppresses the alert; a missing "connected" key lets
            // it through.
            if(switchedStorage || (!actionMetadata.containsKey("connected") || !actionMetadata.get("connected").equals("false"))) {

                if(hideLoading) {
                    hideLoadingState();
                }

                showAlert(title, description,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }
                );
            }
        }
    }

    /**
     * Two modes: while a startup probe is in flight, a reply only records whether the probed
     * location is connected and moves to the next one; once probing is over, the reply updates
     * every control for the viewed location.
     */
    private void updateViews(HashMap<String, Object> actionMetadata) {

        if(this.currentLocation == FenvotorEvent.StorageLocation.STORAGE_NONE) {

            updateDeviceStateFromStatus(actionMetadata);

            if (this.connected) {

                if(this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS) {

                    // A fresh event is built from the stored camera setting each time the viewed
                    // location reports connected, replacing any earlier in-memory edits for it.
                    this.mNasEvent = new FenvotorEvent(
                        this.camera.getCameraSettings().getValueForKey(FenvotorEvent.StorageLocation.STORAGE_NAS.getAttributeKey()),
                            FenvotorEvent.StorageLocation.STORAGE_NAS
                    );
                } else {

                    this.mSDEvent = new FenvotorEvent(
                        this.camera.getCameraSettings().getValueForKey(FenvotorEvent.StorageLocation.STORAGE_SD.getAttributeKey()),
                            FenvotorEvent.StorageLocation.STORAGE_SD
                    );
                }
            }

            this.updateDeviceButtonsAndLabels(actionMetadata);

            this.refreshNasDevice();

            this.updateEdgeStorageRecordingSwitch();

            this.refreshTable();

            // This block runs only for replies on the viewed location that report not connected.
            if (!this.connected) {

                // Before any location has reported connected: a reply with no diskType closes the
                // screen; a non-SD disk type shows the reply's alert, and closing it leaves the
                // screen when NAS is unsupported; an SD_CARD type moves to NAS when NAS is
                // supported, otherwise it marks probing done and reports no device.
                if (!probed) {

                    // The reply must carry a String under "diskType" for the cast in the next
                    // check.
                    if (!actionMetadata.containsKey("diskType")) {

                        getActivity().onBackPressed();

                    } else if (!((String) actionMetadata.get("diskType")).equals("SD_CARD")) {

                        // The spinner is cleared before the alert, so the alert is not hidden
                        // behind it.
                        hideLoadingState();

                        if (actionMetadata.containsKey("alert_Title")) {

                            showAlert((String) actionMetadata.get("alert_Title"), (String) actionMetadata.get("alert_Description"),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if (!camera.getCameraSettings().edgeStorageCapabilities.nasSupported) {

                                                getActivity().onBackPressed();
                                            }
                                        }
                                    }
                            );
                        }
                    } else {

                        // The SD button is disabled so the user cannot go back to the empty card,
                        // and NAS is viewed as if tapped.
                        if (camera.getEdgeStorageCapabilities().nasSupported) {
                            this.sdCardButton.setEnabled(false);
                            this.switchStorage(FenvotorEvent.StorageLocation.STORAGE_NAS, true, 0);
                        } else {
                            this.probed = true;
                            showNoDeviceAlert();
                        }

                    }
                } else if (!connected) {

                    // After any location has reported connected, a disconnected reply only shows
                    // the no-device alert and leaves the screen open.
                    showNoDeviceAlert();
                }
            }

            // Runs after the alerts above; like every call to this method, it does nothing while
            // the camera model is busy.
            this.hideLoadingState();

        } else {
            // During probing only "connected" is read; the mount, format and usage fields of the
            // reply are ignored.
            this.connected = actionMetadata.containsKey("connected") && Boolean.parseBoolean((String)actionMetadata.get("connected"));

            // Stored under the probed location, not the viewed one.
            connectionStates.put(this.currentLocation, this.connected);

            this.notifyActivityStatus();

            // The next probe is requested right away, one location at a time.
            this.nextStorageLocation();
        }
    }

    /**
     * Pops the next probe. Example: with the queue [SD, NAS], the first call probes SD, the second
     * probes NAS, and the third finds the queue empty, sets currentLocation to NONE and requests
     * status for the viewed location, whose reply then takes the full path in updateViews.
     */
    public void nextStorageLocation() {
        FenvotorEvent.StorageLocation nextLocation = FenvotorEvent.StorageLocation.STORAGE_NONE;

        if (!pendingLocations.isEmpty()) {

            nextLocation = pendingLocations.remove();
        }

        currentLocation = nextLocation;

        // switchStorage is called as a non-tap, so it never changes storageLocation or the button
        // selection.
        if(currentLocation != FenvotorEvent.StorageLocation.STORAGE_NONE) {

            switchStorage(currentLocation, false, 0);

        } else if (!cameraModel.isBusy() && storageLocation != FenvotorEvent.StorageLocation.STORAGE_NONE) {

            // The final status request is skipped while the camera model is busy or when the
            // camera supports no storage.
            this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_processing)));

            switchStorage(storageLocation, false, 0);
        }
    }

    public void hideLoadingState() {

        // Does nothing while the camera model is busy, so the spinner stays up until the last
        // queued command finishes; the work is posted to the UI thread because replies may arrive
        // on another thread.
        if(!cameraModel.isBusy()) {

            CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
                @Override
                public void run() {
                    hideRefreshSpinner(getActivity().getString(R.string.label_complete), null);

                    // The host must be an EdgeStorageActivity, or this cast throws.
                    EdgeStorageActivity activity = (EdgeStorageActivity)getActivity();

                    activity.setRefreshIcon();
                    activity.setButtonStates(Boolean.TRUE, connectionStates.size() > 0);
                }
            });
        }
    }

    /**
     * Runs after a mount, unmount or NAS swap reply; mounted is inverted rather than read from the
     * reply.
     */
    public void handleMountStatus(HashMap<String, Object> actionMetadata) {

        this.showAlertFromMap(actionMetadata, false);

        // Example of a swap from mounted NAS A to B: mountNasDevice(B) sends "switchMountedNas";
        // its reply flips mounted to false and calls mountNasDevice(B) again, which now sends
        // "mount" with B's id; that reply flips mounted back to true and schedules a status
        // request.
        this.mounted = !this.mounted;

        // Cleared so the device cell stays empty until refreshNasList has written the new "nas_id"
        // and the list reply picks the device again.
        this.selectedNasDevice = null;

        if(this.switchingNasDevice != null) {

            this.mountNasDevice(this.switchingNasDevice);

        } else {
            // After a NAS unmount, the camera no longer has a NAS id, both in its settings and in
            // the pending edits.
            if(this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS && !this.mounted) {
                this.camera.getCameraSettings().updateWithAttribute("nas_id", null);
                this.editControlModel.setCameraValue("nas_id", null);
                this.selectedNasDevice = null;
            }

            // Request the status again after a delay
            CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
                @Override
                public void run() {
                    executeCommand(EdgeStorageFragment.this, cameraHash, storageTypeStringOf(EdgeStorageFragment.this), "status", null, null, null, 1, true);
                }
            }, 5000);
        }
    }

    /**
     * An unmounted NAS cannot be mounted without a device, so the tap opens the device chooser
     * through the NAS row's stored handler, if the table is built; every other case sends an
     * "init" mount or unmount command.
     */
    public void toggleMount() {

        if(this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS && !this.mounted) {

            if (this.rowClickListeners.containsKey(NAS_CELL_TAG)) {

                this.rowClickListeners.get(NAS_CELL_TAG).onClick(null);
            }
        } else {
            // The storage type string is also passed as the nasName argument.
            String nasState = this.mounted ? "unmount" : "mount";
            this.executeEdgeStorageCommand(cameraHash, (this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS ? "nas" : "sd"), "init", nasState, null, (this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS ? "nas" : "sd"), 0, true);
        }
    }

    public void mountNasDevice(NasDeviceListResponseItem nasdev) {

        // "switchMountedNas" first unmounts the current NAS and keeps the target in
        // switchingNasDevice; "mount" sends the target's id and hands the device to
        // mountingNasDevice so its id is stored once mounted.
        String nasState = this.mounted ? "switchMountedNas" : "mount";

        if(this.mounted) {

            this.executeEdgeStorageCommand(cameraHash, "nas", "init", nasState, null, nasdev.getName(), 0, true);
            this.switchingNasDevice = nasdev;
        } else {

            this.executeEdgeStorageCommand(cameraHash, "nas", "init", nasState, nasdev.getId(), nasdev.getName(), 0, true);
            this.switchingNasDevice = null;
            this.mountingNasDevice = nasdev;
        }
    }

    /**
     * The static helpers below only forward to instance methods of the given fragment; the
     * anonymous listeners call them with EdgeStorageFragment.this.
     */
    public static void showFieldOptions(final EdgeStorageFragment activity, final CCFieldListViewWrapper wrapper, final String tag, final HashMap<String, String> overrideIdentifiers) {

        activity.showOptions(wrapper, tag, overrideIdentifiers);
    }

    public static String storageTypeStringOf(EdgeStorageFragment activity) {
        return activity.getStorageTypeString();
    }
    /**
     * Forwards to the asynchronous overload with a null nasState.
     */
    public static void executeCommand(final EdgeStorageFragment activity, String cameraHash, String storageType, String command, String nasState, String nasHash, String nasName, int commandCount, boolean showLoading) {
        activity.executeEdgeStorageCommand(cameraHash, storageType, command, null, nasHash, nasName, commandCount, showLoading);
    }

    /**
     * True only when an event exists for the viewed location and no format is running, and, when
     * checkMounted is set, the disk is mounted. Example: SD viewed, mSDEvent present, not
     * formatting, unmounted: (false) is true so mount is enabled, (true) is false so format,
     * switch and test stay disabled.
     */
    public boolean isStorageAvailable(boolean checkMounted) {

        boolean ret = true;

        if(this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD) {

            ret = this.mSDEvent != null;

        } else if (this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS) {
            ret = this.mNasEvent != null;
        }

        // With STORAGE_NONE neither event is checked, so only the formatting and mounted flags
        // decide.
        ret = ret && !this.formatting;

        if(ret && checkMounted) {

            ret = this.mounted;
        }

        return ret;
    }

    /**
     * Sends a status request for the location. A tap on the location already viewed does nothing;
     * non-tap calls from probing and refreshes always send. A tap also commits the new location,
     * rebuilds the table and disables every action control until the reply re-enables them through
     * updateViews.
     */
    public void switchStorage(FenvotorEvent.StorageLocation location, boolean fromCell, int commandCount) {

        if(this.storageLocation != location || !fromCell) {

            switch (location) {
                case STORAGE_SD:

                    if (fromCell) {

                        this.sdCardButton.setSelected(true);
                        this.nasButton.setSelected(false);
                    }

                    this.executeEdgeStorageCommand(cameraHash, "sd", "status", null, null, null, commandCount, true);
                    break;

                case STORAGE_NAS:
                    if (fromCell) {

                        this.sdCardButton.setSelected(false);
                        this.nasButton.setSelected(true);
                    }

                    this.executeEdgeStorageCommand(cameraHash, "nas", "status", null, null, null, commandCount, true);
                    break;
                case STORAGE_NONE:
                    break;
            }

            // storageLocation changes only after the command is sent, which is safe because the
            // command uses the explicit "sd" or "nas" string.
            if (fromCell) {

                this.storageLocation = location;

                this.refreshTable();
                this.updateButtonVisibility();

                // Controls stay disabled until the status reply re-enables them through
                // updateDeviceButtonsAndLabels.
                this.formatButton.setEnabled(false);
                this.recordingSwitch.setEnabled(false);
                this.nasTestButton.setEnabled(false);
                this.mountButton.setEnabled(false);
            }
        }
    }

    /**
     * Maps the viewed location to the command's storage type, and returns null for STORAGE_NONE.
     */
    private String getStorageTypeString() {

        String ret = null;

        if(this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD) {

            ret = "sd";
        } else if(this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS) {

            ret = "nas";
        }

        return ret;
    }

    /**
     * Commands default to asynchronous; only the follow-up status request in onEdgeStorageResponse
     * passes isSync true.
     */
    private void executeEdgeStorageCommand(String cameraHash, String storageType, String command, String nasState, String nasHash, String nasName, int commandCount, boolean showLoading) {
           executeEdgeStorageCommand(cameraHash, storageType, command, nasState, nasHash, nasName, commandCount, showLoading, false);
    }

    private void executeEdgeStorageCommand(String cameraHash, String storageType, String command, String nasState, String nasHash, String nasName, int commandCount, boolean showLoading, boolean isSync) {

        // Creates the target location's event on first use, with enabled true, so later replies
        // and edits always have an object to change; any storage type other than "sd" is treated
        // as NAS.
        if (storageType.equals("sd")) {
            if (this.mSDEvent == null) {
                this.mSDEvent = new FenvotorEvent(this.camera.getCameraSettings().getValueForKey(FenvotorEvent.StorageLocation.STORAGE_SD.getAttributeKey()), FenvotorEvent.StorageLocation.STORAGE_SD);

                this.mSDEvent.enabled = true;
            }
        } else {
            if (this.mNasEvent == null) {
                this.mNasEvent = new FenvotorEvent(this.camera.getCameraSettings().getValueForKey(FenvotorEvent.StorageLocation.STORAGE_NAS.getAttributeKey()), FenvotorEvent.StorageLocation.STORAGE_NAS);

                this.mNasEvent.enabled = true;
            }
        }

        // The spinner is shown only when the model reports busy after the command is issued; it
        // turns the action bar's right button into a spinning refresh icon and disables the
        // activity's buttons until hideLoadingState runs.
        if (this.cameraModel != null) {

            this.cameraModel.executeEdgeStorageCommand(cameraHash, storageType, command, nasState, nasHash, isSync, nasName, commandCount);

            if(showLoading) {
                if (this.cameraModel.isBusy()) {

                    CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
                        @Override
                        public void run() {
                            showRefreshSpinner(getActivity().getString(R.string.label_loading), null, false);

                            EdgeStorageActivity activity = (EdgeStorageActivity)getActivity();

                            ActionBar actionbar = activity.getActionBar();

                            if (actionbar != null) {

                                View view = actionbar.getCustomView();

                                if (view != null) {

                                    IconTextView backButton = view.findViewById(R.id.right_button);

                                    if (backButton != null) {

                                        // Iconify markup that replaces the button's icon with a
                                        // spinning refresh icon.
                                        backButton.setText("{fa-refresh spin}", TextView.BufferType.NORMAL);
                                    }
                                }
                            }

                            activity.setButtonStates(false, false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onValidationFailed(Enums.CameraControlType cameraControlType, String s) {

    }

    /**
     * Save succeeded: controls are unlocked and each valid event is stored as JSON under
     * "nas_event" or "sd_event", in both the camera settings and the edit model, before the
     * success alert is shown.
     */
    @Override
    public void onActionsComplete(Enums.CameraControlType cameraControlType) {

        hideLoadingState();

        EdgeStorageActivity activity = (EdgeStorageActivity)getActivity();

        if (activity != null) {

            activity.enableControls();
        }

        // The camera is looked up again by hash rather than reusing the field, and nothing is
        // written when it can no longer be found.
        Camera camera = this.cameraModel.getCameraForHash(this.cameraHash);

        if(camera != null) {

            // Cameras whose quality depends on the cloud only skip quality checks, matching
            // refreshTable, which hides the quality row for them.
            boolean validateConfig = camera.getCameraSettings().edgeStorageCapabilities.qualityModeDependency != EdgeStorageCapabilities.QualityModeDependency.CLOUD_ONLY;

            // An event that fails validation is left out of the save without any message.
            if(this.mNasEvent != null && this.mNasEvent.isValidEvent(validateConfig)) {
                this.camera.getCameraSettings().updateWithAttribute("nas_event", this.mNasEvent.toJSON().toString());
                this.editControlModel.setCameraValue("nas_event", this.mNasEvent.toJSON().toString());
            }

            if(this.mSDEvent != null && this.mSDEvent.isValidEvent(validateConfig)) {
                this.camera.getCameraSettings().updateWithAttribute("sd_event", this.mSDEvent.toJSON().toString());
                this.editControlModel.setCameraValue("sd_event", this.mSDEvent.toJSON().toString());
            }
        }

        showAlert(
                getString(R.string.EdgeStorage_Save_Success_Title),
                getString(R.string.EdgeStorage_Save_Success_Description)
        );

        // The fragment stops listening for control actions once it has reported the result.
        Model.getInstance().getEditCameraControlModel().removeActionListener(this);
    }

    @Override
    public void onShowDialog(int i, int i1) {

    }

    @Override
    public void onActionStart(Enums.CameraControlType cameraControlType, String s) {

    }

    @Override
    public void onActionsFailed(Enums.CameraControlType cameraControlType, ResponseCode responseCode, String s, HashMap<String, Object> hashMap) {

        // Save failed: controls are unlocked and a generic failure alert is shown; the in-memory
        // events are kept, so the user's edits stay on screen.
        this.hideLoadingState();

        EdgeStorageActivity activity = (EdgeStorageActivity)getActivity();

        if (activity != null) {

            activity.enableControls();
        }

        showAlert(
            getString(R.string.EdgeStorage_Save_Failure_Title),
            getString(R.string.EdgeStorage_Save_Failure_Description)
        );

        Model.getInstance().getEditCameraControlModel().removeActionListener(this);
    }

    @Override
    public void onShowProgress(boolean showProgress, String message) {

    }

    @Override
    public void onActionsRequested(Enums.CameraControlType cameraControlType, ArrayList<String> arrayList, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onRefreshRequested(Enums.CameraControlType cameraControlType, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onTestActionSuccess(Enums.CameraControlType cameraControlType, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onTestActionFailed(Enums.CameraControlType cameraControlType, HashMap<String, Object> hashMap) {

    }

    public void showNoDeviceAlert() {

                        // Clears the spinner first, unless the camera model is busy.
                        this.hideLoadingState();

                        this.showAlert(getString(R.string.Edge_Storage_no_device_title), getString(R.string.Edge_Storage_no_device_description),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }
                        );
    }

    private void updateEdgeStorageRecordingSwitch() {

        // Format, recording and test need mounted storage, while mount or unmount only needs the
        // location's event and no running format.
        if(this.isStorageAvailable(true)) {
                        this.formatButton.setEnabled(true);
                        this.recordingSwitch.setEnabled(true);
                        this.nasTestButton.setEnabled(true);
        } else {

                        this.formatButton.setEnabled(false);
                        this.recordingSwitch.setEnabled(false);
                        this.nasTestButton.setEnabled(false);
        }

        if(this.isStorageAvailable(false)) {
                        this.mountButton.setEnabled(true);
        } else {
                        this.mountButton.setEnabled(false);
        }
    }

    private void refreshNasDevice() {
        // Only the NAS view shows device data, so the NAS list is not requested while SD is
        // viewed.
        if (this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS && this.userModel != null) {
            refreshNasList();
        }
    }

    public void selectedFormat(String format) {
        // Logs the chosen format, which is null when no file systems were reported.
        CCAndroidLog.d(this.getContext(), TAG, "selected Format: " + format);
        if (this.cameraModel != null && cameraHash != null) {
            // The format name is passed as both nasHash and nasName, and showLoading is false, so
            // no spinner appears.
            this.executeEdgeStorageCommand(cameraHash, getStorageTypeString(), "init", "format", format, format, 0, false);
            showAlert(getString(R.string.EdgeStorage_Format_Success_Title),
                    getString(R.string.EdgeStorage_Format_Success_Description));
            // Setting formatting before the update below makes isStorageAvailable false, which
            // disables every action control, and clearing connectionStates disables the activity's
            // buttons until a new status arrives.
            this.formatting = true;
            // Every location is treated as unprobed again after a format starts.
            connectionStates.clear();
            updateDeviceButtonsAndLabels(null);
            notifyActivityStatus();
        }
    }

    private void refreshNasList() {

        // After a mount, the device's id is written to "nas_id" in both the settings and the edit
        // model; after an unmount, "nas_id" is cleared; a mounted state with nothing pending
        // leaves it as it is.
        if(this.mountingNasDevice != null) {
            this.camera.getCameraSettings().updateWithAttribute("nas_id", this.mountingNasDevice.getId());
            this.editControlModel.setCameraValue("nas_id", this.mountingNasDevice.getId());

            this.mountingNasDevice = null;
        } else if(!this.mounted) {
            this.camera.getCameraSettings().updateWithAttribute("nas_id", null);
            this.editControlModel.setCameraValue("nas_id", null);
        }

        // The one-shot listener is registered before the request, so the list reply cannot arrive
        // before the fragment is listening.
        if(this.userModel != null) {
            this.userModel.addNasListener(this);
            this.userModel.refreshNasList();
        }
    }

    private void updateDeviceButtonsAndLabels(HashMap<String, Object> actionMetadata) {

        // Label and button updates run first; the enable rules below then override the enabled
        // state that updateFormatButton set.
        this.updateDiskStatusLabel();
        this.updateDiskSpaceLabel(actionMetadata);
        this.updateFormatButton(actionMetadata);
        updateTestButton();
        this.updateMountButton();


        // Same enable rules as updateEdgeStorageRecordingSwitch.
        if(this.isStorageAvailable(true)) {
            this.formatButton.setEnabled(true);
            this.recordingSwitch.setEnabled(true);
            this.nasTestButton.setEnabled(true);
        } else {
            this.formatButton.setEnabled(false);
            this.recordingSwitch.setEnabled(false);
            this.nasTestButton.setEnabled(false);
        }

        if(this.isStorageAvailable(false)) {
            this.mountButton.setEnabled(true);
        } else {
            this.mountButton.setEnabled(false);
        }
    }

    private void updateDeviceStateFromStatus(HashMap<String, Object> actionMetadata) {

        // Flags arrive as strings; a missing key means false, and only "true" in any letter case
        // counts as true, so "1" reads as false.
        this.mounted = actionMetadata.containsKey("mounted") && Boolean.parseBoolean((String)actionMetadata.get("mounted"));

        this.connected = actionMetadata.containsKey("connected") && Boolean.parseBoolean((String)actionMetadata.get("connected"));

        // Stored under the viewed location, which sets up the disconnected handling in
        // updateViews.
        connectionStates.put(this.storageLocation, this.connected);

        this.notifyActivityStatus();

        // probed stays true once any reply reports connected, which changes how later disconnected
        // replies are handled in updateViews.
        this.probed = this.probed || this.connected;

        this.formatting = actionMetadata.containsKey("formatting") && Boolean.parseBoolean((String)actionMetadata.get("formatting"));

        this.needsFormatting = actionMetadata.containsKey("needsFormatting") && Boolean.parseBoolean((String)actionMetadata.get("needsFormatting"));

        boolean configured = actionMetadata.containsKey("configured") && Boolean.parseBoolean((String)actionMetadata.get("configured"));
    }

    /**
     * Shows the test button only while NAS is selected and the camera supports the test command;
     * INVISIBLE keeps its place in the layout. It differs from updateTestButton only in checking
     * selectedNasDevice instead of currentNasItem.
     */
    private void updateTestButtonNew() {
        // Logic for enabling nas test button
        boolean testCommandSupported = this.camera.getCameraSettings().edgeStorageCapabilities.nasInitActions.testSupported;
        this.nasTestButton.setVisibility(this.nasButton.isSelected() && testCommandSupported?View.VISIBLE: View.INVISIBLE);

        if(this.nasTestButton.getVisibility() == View.VISIBLE) {
            this.nasTestButton.setEnabled(this.connected && this.mounted && this.selectedNasDevice != null && this.isStorageAvailable(false));
        }
    }

    /**
     * Test needs a connected, mounted disk with a matching NasItem and an existing event; the
     * enabled state is set only while the button is visible.
     */
    private void updateTestButton() {
        // Logic for enabling nas test button
        boolean testCommandSupported = this.camera.getCameraSettings().edgeStorageCapabilities.nasInitActions.testSupported;
        this.nasTestButton.setVisibility(this.nasButton.isSelected() && testCommandSupported?View.VISIBLE: View.INVISIBLE);

        if(this.nasTestButton.getVisibility() == View.VISIBLE) {
            this.nasTestButton.setEnabled(this.connected && this.mounted && this.currentNasItem != null && this.isStorageAvailable(false));
        }
    }

    private void updateDiskStatusLabel() {
        String statusString;

        // The first matching case wins: no disk, then unmounted, then formatting, then needs
        // formatting, then ready.
        if (!this.connected) {

            statusString = getResources().getString(R.string.Edge_Storage_no_disk);

        } else if (!this.mounted) {

            statusString = getResources().getString(R.string.Edge_Storage_unmounted);

        } else if (this.formatting) {
            statusString = getResources().getString(R.string.Edge_Storage_formatting);
        } else if (this.needsFormatting) {
            statusString = getResources().getString(R.string.Edge_Storage_needs_formatting);
        } else {
            statusString = getResources().getString(R.string.Edge_Storage_ready);
        }

        this.diskStatusLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_disk_status_format), statusString));
    }

    private void updateDiskSpaceLabel(HashMap<String, Object> actionMetadata) {
        double available = 0;

        // Byte counts arrive as decimal strings and are converted to gigabytes; a missing key
        // counts as 0, and without a mounted disk or a reply every value is 0.
        if (this.mounted && actionMetadata != null) {
            this.usedGigabytes = (actionMetadata.get("usedBytes") == null ? 0 : Double.valueOf((String)actionMetadata.get("usedBytes")) / BYTE_TO_GIGABYTE_DENOMINATOR);
            this.freeGigabytes = (actionMetadata.get("freeBytes") == null ? 0 : Double.valueOf((String)actionMetadata.get("freeBytes")) / BYTE_TO_GIGABYTE_DENOMINATOR);
            this.capacityGigabytes = (actionMetadata.get("capacityBytes") == null ? 0 : Double.valueOf((String)actionMetadata.get("capacityBytes")) / BYTE_TO_GIGABYTE_DENOMINATOR);

        } else {
            this.usedGigabytes = 0;
            this.freeGigabytes = 0;
            this.capacityGigabytes = 0;
        }
        // Clamping keeps used and free within 0 and capacity, e.g. a used value of 70 on a 64
        // gigabyte disk becomes 64.
        this.capacityGigabytes = Math.max(this.capacityGigabytes, 0);
        this.usedGigabytes = Math.min(this.capacityGigabytes, Math.max(this.usedGigabytes, 0));
        this.freeGigabytes = Math.min(this.capacityGigabytes, Math.max(this.freeGigabytes, 0));

        // Despite its name, this holds the used fraction. Example: 16 used of 64 gives 0.25, which
        // is 25 on a bar with a maximum of 100; a capacity of 0 gives 0, so there is no division
        // by zero.
        available = (this.capacityGigabytes > 0) ? (this.usedGigabytes/this.capacityGigabytes) : 0;

        if (this.diskUsageLabel != null) {
            this.diskUsageLabel.setText(String.format(getResources().getString(R.string.Edge_Storage_available_disk_space), (float)this.freeGigabytes, (float)this.capacityGigabytes));
        }

        if (this.diskUsageProgressBar != null) {
            int progress = (int)(available * this.diskUsageProgressBar.getMax());
            this.diskUsageProgressBar.setProgress(progress);
        }
    }

    private void updateFormatButton(HashMap<String, Object> actionMetadata) {
        EdgeStorageInitActions initActions;
        // Any location other than SD, including STORAGE_NONE, reads the NAS actions.
        if (this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD)
            initActions = this.camera.getCameraSettings().edgeStorageCapabilities.sdInitActions;
        else
            initActions = this.camera.getCameraSettings().edgeStorageCapabilities.nasInitActions;
        boolean setButtonEnabled = initActions.formatSupported;

        if (this.supportedFileSystems == null)
            this.supportedFileSystems = new ArrayList<String>();
        // A reply replaces the list with its "supportedFs" entry; a null map keeps the previous
        // list.
        if (actionMetadata != null)
            this.supportedFileSystems = CCObjectUtil.<ArrayList<String>>uncheckedCast(actionMetadata.get("supportedFs"));

        // INVISIBLE rather than GONE keeps the layout fixed when the camera cannot format.
        this.formatButton.setVisibility(setButtonEnabled ? View.VISIBLE : View.INVISIBLE);
        if (this.mounted) {
            this.formatButton.setEnabled(true);
        } else this.formatButton.setEnabled(false);

    }

    private void updateMountButton() {

        if(this.mountButton != null) {

            // The label shows the action a tap will take.
            String name = this.mounted ? "Unmount" : "Mount";

            this.mountButton.setText(name);
        }

        EdgeStorageInitActions initActions;

        if (this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD)
            initActions = this.camera.getCameraSettings().edgeStorageCapabilities.sdInitActions;
        else
            initActions = this.camera.getCameraSettings().edgeStorageCapabilities.nasInitActions;
        boolean setButtonEnabled = initActions.mountSupported;

        // The mount button is hidden when the viewed location has no mount action.
        this.mountButton.setVisibility(setButtonEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void notifyActivityStatus() {

        EdgeStorageActivity activity = (EdgeStorageActivity)getActivity();

        if (activity != null) {

            // Passes null for the first state and whether any location has a recorded connection
            // state for the second.
            activity.setButtonStates(null, connectionStates.size() > 0);
        }

    }

    public void updateButtonVisibility() {
        EdgeStorageInitActions initActions;
        // Uses the NAS actions for any location other than SD, including STORAGE_NONE.
        if (this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD)
            initActions = this.camera.getCameraSettings().edgeStorageCapabilities.sdInitActions;
        else
            initActions = this.camera.getCameraSettings().edgeStorageCapabilities.nasInitActions;
        // Missing init actions count as unsupported, which hides the action buttons and both
        // source buttons.
        boolean formatCommandSupported = initActions != null && initActions.formatSupported;
        boolean testCommandSupported = initActions != null && initActions.testSupported;
        boolean mountCommandSupported = initActions != null && initActions.mountSupported;

        // Logic for enabling nas test button
        this.nasTestButton.setVisibility((testCommandSupported && this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS)?View.VISIBLE: View.INVISIBLE);

        // Logic for enabling format button
        this.formatButton.setVisibility((formatCommandSupported)?View.VISIBLE: View.INVISIBLE);
        // Visibility follows capability, but every action starts disabled until a status reply
        // enables it.
        this.formatButton.setEnabled(false);

        // Logic for enabling mount button
        this.mountButton.setVisibility((mountCommandSupported)?View.VISIBLE: View.INVISIBLE);
        this.mountButton.setEnabled(false);

        // Logic for enabling recording button
        this.recordingSwitch.setEnabled(false);

        // Source buttons use GONE, so an unsupported source takes no space.
        this.sdCardButton.setVisibility((initActions != null && this.camera.getCameraSettings().edgeStorageCapabilities.sdCardSupported)?View.VISIBLE: View.GONE);
        this.nasButton.setVisibility((initActions != null && this.camera.getCameraSettings().edgeStorageCapabilities.nasSupported)?View.VISIBLE: View.GONE);
    }

    /**
     * Builds one settings row from a camera field: each checked identifier is matched
     * case-insensitively against the field's options, and the first match's index is selected. The
     * row's tap opens the selector only while the location's event exists and no format runs, and,
     * for dependent rows, only while the disk is mounted. Returns null when the field or table is
     * null.
     */
    private View createRow(LinearLayout cameraSettingsTable, final CameraField f, List<String> checkedOptions,
                           String modeDescription, final String tag, final boolean isDependentCell, final HashMap<String, String> overrideIdentifiers) {

        View row = null;

        if ( (f != null) && (cameraSettingsTable != null) ) {

            // Row
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.row_camera_settings_list_field, cameraSettingsTable, false);

            // Label
            CCFieldLabel label = (CCFieldLabel) row.findViewById(R.id.row_camera_settings_list_field_label);

            final CCFieldListSelectionLabel selectionLabel = (CCFieldListSelectionLabel) row.findViewById(R.id.row_camera_settings_list_field_selection_label);

            label.setText(f.getIdentifier());

            // Needs userModel, which is non-null whenever creation succeeded.
            User user = EdgeStorageFragment.this.userModel.getUser();

            final CCFieldListViewWrapper wrapper = selectionLabel.getWrapper();

            wrapper.setAttributes(f, null, new CameraControlOutputMapper(), user, false);

            // Select state
            List<Integer> selectedIndexes = new ArrayList<Integer>();

            // Identifiers that match no option are skipped without error.
            if(checkedOptions != null) {

                for(String identifier : checkedOptions) {

                    for (CameraFieldOption option : f.getOptions()) {

                        if (identifier.equalsIgnoreCase(option.getIdentifier())) {

                            selectedIndexes.add(f.getOptions().indexOf(option));
                            break;
                        }
                    }
                }
            }

            // Previous selections are cleared so only the matched indexes remain selected.
            wrapper.clearSelections();

            for(Integer index : selectedIndexes) {

                wrapper.setSelection(index, false);
            }

            // Without a description, the label keeps its default text.
            if (modeDescription != null) {

                selectionLabel.setText(modeDescription);
            }

            final View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (EdgeStorageFragment.this.isStorageAvailable(false) && (!isDependentCell || EdgeStorageFragment.this.mounted)) {

                        EdgeStorageFragment.showFieldOptions(EdgeStorageFragment.this, wrapper, tag, overrideIdentifiers);
                    }
                }
            };

            row.setOnClickListener(clickListener);
            // Stored by tag so toggleMount can open the NAS chooser without a real tap.
            rowClickListeners.put(tag, clickListener);
        }

        return row;
    }

    private View createStorageRecordModeCell(LinearLayout cameraSettingsTable, FenvotorEvent event) {
        // Field
        final CameraField field = ((Section) this.cameraType.getSectionsForType("edge_storage").get(0)).getFields().get(2);

        // Format
        List<String> checkedOptions = new ArrayList<String>();

        String valueAsString;

        // Continuous recording checks only its own option; otherwise the event's media triggers
        // are checked, and an empty trigger list gets "MOTION" added to the event itself.
        if (event != null) {
            valueAsString = event.record_mode.getString();

            if (valueAsString.equalsIgnoreCase(FenvotorEvent.RecordMode_ENUM.RECORD_MODE_CONTINUOUS.getString())) {

                checkedOptions.add(FenvotorEvent.RecordMode_ENUM.RECORD_MODE_CONTINUOUS.getString());
            } else {
                if (event.media_triggers.size() == 0) {
                    event.media_triggers.add("MOTION");
                }

                for (String media_trigger : event.media_triggers) {
                    checkedOptions.add(media_trigger);
                }
            }
        } else {
            valueAsString = null;
        }

        // When unmounted or without a value, the row shows not available and nothing is checked.
        if (valueAsString == null || valueAsString.length() <= 0 || !this.mounted) {
            valueAsString = getActivity().getString(R.string.Edge_Storage_NotAvailable);
            checkedOptions.clear();
        }

        // Replaces the option labels for MOTION and ALARM in the selector with the app's own
        // strings.
        HashMap<String, String> overrideIdentifiers = new HashMap<String, String>();
        overrideIdentifiers.put("MOTION", getActivity().getString(R.string.Field_Option_record_mode_MOTION));
        overrideIdentifiers.put("ALARM", getActivity().getString(R.string.Field_Option_record_mode_ALARM));

        return this.createRow(cameraSettingsTable, field, checkedOptions, valueAsString, RECORD_MODE_CELL_TAG, true, overrideIdentifiers);
    }

    private View createQualityCell(LinearLayout cameraSettingsTable, FenvotorEvent event){

        // Field
        final CameraField field = ((Section) this.cameraType.getSectionsForType("edge_storage").get(0)).getFields().get(1);
        // set all supported options
        List<HashMap<String, Object>> qualities = this.camera.getCameraSettings().getCameraQualities();
        // The field's options are replaced on every call by the camera's qualities, each built
        // from its "_value" and "_identifier" entries.
        ArrayList<CameraFieldOption> supportedQualities = new ArrayList<>();
        for(HashMap<String, Object> quality: qualities){
            CameraFieldOption fieldOption = new CameraFieldOption((String) quality.get("_value"), (String)quality.get("_identifier"));
            supportedQualities.add(fieldOption);
        }
        // Format
        List<String> checkedOptions = new ArrayList<String>();
        String valueAsString = null;

        if (event != null) {
            valueAsString = event.quality.getString();
            checkedOptions.add(valueAsString);
        }

        field.setOptions(supportedQualities);
        String identifier = "";
        // The event's quality string is matched against the options ignoring case, and the
        // option's own spelling is shown.
        for(CameraFieldOption fieldOption: field.getOptions()){
            if(fieldOption.getIdentifier().equalsIgnoreCase(valueAsString)){
                identifier = fieldOption.getIdentifier();
                break;
            }
        }
        // Unmatched or unmounted shows not available, though the event's quality stays checked.
        if (identifier == null || !(identifier.length() > 0) || !this.mounted) {
            valueAsString = getActivity().getString(R.string.Edge_Storage_NotAvailable);
        }else {
            valueAsString = identifier;
        }

        return this.createRow(cameraSettingsTable, field, checkedOptions, valueAsString, QUALITY_CELL_TAG, true, null);
    }

    private View createDeviceCell(LinearLayout cameraSettingsTable, ArrayList<NasDeviceListResponseItem> nasDeviceListResponseItemList, NasDeviceListResponseItem nasitem) {

        // Field
        final CameraField field = ((Section) this.cameraType.getSectionsForType("edge_storage").get(0)).getFields().get(3);

        // Each device name serves as both value and identifier of its option, so the selector
        // reports the name and onStringSelectorClick looks the device up by name.
        if (nasDeviceListResponseItemList != null) {

            ArrayList<CameraFieldOption> arrayList = new ArrayList<>();
            for(NasDeviceListResponseItem nasItem: nasDeviceListResponseItemList) {
                CameraFieldOption  cameraOpton = new CameraFieldOption(nasItem.getName(), nasItem.getName());
                arrayList.add(cameraOpton);
            }

            field.setOptions(arrayList);
        }

        String modeDescription = null;
        if(nasitem != null){
            modeDescription = nasitem.getName();
        }

        ArrayList<String> checkedOptions = new ArrayList<String>();

        if (modeDescription != null) {

            checkedOptions.add(modeDescription);
        }

        // With no selected device or an unmounted disk, the label invites a NAS choice when the
        // storage is usable and shows not available otherwise.
        if(modeDescription == null || !this.mounted) {

            modeDescription = this.getString(this.isStorageAvailable(false) ? R.string.Edge_Storage_SelectNAS : R.string.Edge_Storage_NotAvailable);
        }

        // Passed as non-dependent, so the chooser opens even while unmounted, which toggleMount
        // relies on to pick a device to mount.
        return this.createRow(cameraSettingsTable, field, checkedOptions, modeDescription, NAS_CELL_TAG, false, null);
    }

    private void showOptions(CCFieldListViewWrapper wrapper, String whichCell, HashMap<String, String> overrideIdentifiers) {

        this.selectedRowTag = whichCell;

        Intent intent = new Intent(getActivity(), StringSelectorActivity.class);

        // The selector gets this fragment as its listener and the row tag, which comes back as
        // selectionTag in the click callbacks.
        StringSelectorActivity.prepareIntent(getActivity(), intent, 5, wrapper, Boolean.FALSE, this, this.selectedRowTag, overrideIdentifiers);

        getActivity().startActivityForResult(intent, 1);
    }

    @Override
    public void onStringSelectorClick(String selectionTag, final int selectionIndex, String selectionIdentifier, boolean isChecked) {

        // Edits apply to the viewed location's event; with none, nothing changes.
        final FenvotorEvent event = this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS ? this.mNasEvent : this.mSDEvent;

        if ((event != null)) {

            // Quality: on cameras whose quality is shared across edge storage, and with both
            // events enabled, the other location gets the same quality and an alert explains this;
            // the table is rebuilt when the alert is closed, not here.
            if(selectionTag.equalsIgnoreCase(QUALITY_CELL_TAG)) {
                FenvotorEvent.Quality quality = FenvotorEvent.stringToCameraQualityEnum(selectionIdentifier);

                if (quality != null) {
                    event.quality = quality;
                }

                // Shared mode means both locations have events and both are enabled.
                boolean isSharedMode = this.mSDEvent != null && this.mNasEvent != null && this.mSDEvent.enabled && this.mNasEvent.enabled;

                if (this.camera.getCameraSettings().edgeStorageCapabilities.qualityModeDependency == EdgeStorageCapabilities.QualityModeDependency.EDGE_SHARED && isSharedMode) {

                    showAlert(getString(R.string.Edge_Storage_quality_setting_shared_title),
                                    getString(R.string.Edge_Storage_quality_setting_shared_message),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            requestTableRefresh(EdgeStorageFragment.this);
                                        }
                                    }
                            );

                    // The other location's event; it is null only when that location has no event.
                    FenvotorEvent mEvent = this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD ? this.mNasEvent : this.mSDEvent;

                    if (mEvent != null) {

                        mEvent.quality = event.quality;
                    }

                    // Returns before refreshTable, since the alert's handler rebuilds the table.
                    return;
                }

            } else if(selectionTag.equalsIgnoreCase(RECORD_MODE_CELL_TAG)) {

                FenvotorEvent.RecordMode_ENUM mode = FenvotorEvent.stringToRecordModeEnum(selectionIdentifier);

                if(mode != null) {

                    // Triggered mode adds or removes the tapped trigger, keeping the list free of
                    // duplicates; any other mode replaces the triggers and switches capture to
                    // video.
                    if(mode == FenvotorEvent.RecordMode_ENUM.RECORD_MODE_TRIGGERED) {

                        if(isChecked) {
                            if(!event.media_triggers.contains(selectionIdentifier)) {
                                event.media_triggers.add(selectionIdentifier);
                            }
                        } else if(event.media_triggers.contains(selectionIdentifier)) {

                            event.media_triggers.remove(selectionIdentifier);
                        }

                        event.record_mode = mode;

                    } else {

                        // A second continuous recording is refused when the other location already
                        // records continuously and the camera lacks multiCR support; the event is
                        // left unchanged.
                        boolean warningRequired;
                        if(this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD){
                            warningRequired = this.mNasEvent != null && this.mNasEvent.record_mode == FenvotorEvent.RecordMode_ENUM.RECORD_MODE_CONTINUOUS;
                        } else {
                            warningRequired = this.mSDEvent != null && this.mSDEvent.record_mode == FenvotorEvent.RecordMode_ENUM.RECORD_MODE_CONTINUOUS;
                        }

                        // Capability check applied after the other location's mode is read.
                        warningRequired = !this.camera.getCameraSettings().edgeStorageCapabilities.multiCRSupported && warningRequired;

                        if(warningRequired) {

                            showAlert(getResources().getString(R.string.Edge_Storage_multi_cr_not_supported_title),
                                            getResources().getString(R.string.Edge_Storage_multi_cr_not_supported_message),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    requestTableRefresh(EdgeStorageFragment.this);
                                                }
                                            }
                                    );
                            return;
                        }

                        // Clearing the triggers modifies the same list object the event already
                        // holds.
                        event.media_triggers.clear();
                        event.record_mode = mode;
                        event.capture_mode = FenvotorEvent.CaptureMode.CAPTURE_MODE_VIDEO;
                    }

                    // Shared edge storage mode, apply for other location
                    boolean isSharedMode = this.mSDEvent != null && this.mNasEvent != null && this.mSDEvent.enabled && this.mNasEvent.enabled;

                    // In shared mode, the other event takes the same record mode and the very same
                    // trigger list object, so later trigger edits on one show up in both.
                    if (isSharedMode) {

                        FenvotorEvent mEvent = this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD ? this.mNasEvent : this.mSDEvent;

                        // Only null-safe because shared mode requires both events.
                        mEvent.record_mode = event.record_mode;
                        mEvent.media_triggers = event.media_triggers;

                        // The change is already applied to both events; these alerts only explain
                        // the capability, and each one refreshes the table when closed.
                        if (this.camera.getCameraSettings().edgeStorageCapabilities.edgeStorageRecordMode == EdgeStorageCapabilities.EdgeStorageRecordMode.SHARED) {

                            showAlert(getResources().getString(R.string.Edge_Storage_independent_record_mode_not_supported_title),
                                            getResources().getString(R.string.Edge_Storage_independent_record_mode_not_supported_message),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    requestTableRefresh(EdgeStorageFragment.this);
                                                }
                                            }
                                    );
                            return;

                        } else if (this.camera.getCameraSettings().edgeStorageCapabilities.edgeStorageRecordMode == EdgeStorageCapabilities.EdgeStorageRecordMode.EXCLUSIVE) {

                            showAlert(getResources().getString(R.string.Edge_Storage_independent_record_mode_not_supported_title),
                                            getResources().getString(R.string.Edge_Storage_exculsive_record_mode_message),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    requestTableRefresh(EdgeStorageFragment.this);
                                                }
                                            }
                                    );
                            return;
                        }
                    }
                } else {
                    // An unknown record mode changes nothing and skips the refresh.
                    return;
                }

            } else if (selectionTag.equalsIgnoreCase(NAS_CELL_TAG)) {

                // NAS row: the tapped name is looked up in the current device list, and after
                // confirmation the device is mounted; a name not found does nothing.
                for (final NasDeviceListResponseItem nasDevice: this.nasDevices) {

                    if (nasDevice.getName().equalsIgnoreCase(selectionIdentifier)) {

                        // Mounting waits for the user's confirmation; a cancel changes nothing.
                        showDecisionAlert(
                                getString(R.string.Edge_Storage_mount_nas_device_title),
                                getResources().getString(R.string.Edge_Storage_mount_nas_device_description, nasDevice.getName())
                                ,
                                new CCOKDialog.CCTwoButtonDialogResult() {
                                    @Override
                                    public void onComplete(boolean okWasClicked) {

                                        if (okWasClicked) {

                                            mountNasDevice(nasDevice);
                                        }
                                    }
                                });

                        return;
                    }
                }

                // The table is not rebuilt here, because the mount replies rebuild it later.
                return;

            } else {
                return;
            }

            // Only quality and record-mode edits reach this refresh.
            this.refreshTable();
        }
    }

    @Override
    public Integer getStringSelectorOptionsMenu(StringSelectorActivity stringSelectorActivity) {
        // The NAS row's selector gets the menu with the add action; every other row gets the plain
        // menu.
        return ((this.selectedRowTag.equals(NAS_CELL_TAG)) ? R.menu.add_nas_menu : R.menu.simple_menu);
    }

    private EditTextArrayObjectList createTestAddNasData() {

        EditTextArrayObjectList items = new EditTextArrayObjectList();

        int color = Color.argb(255, 255, 255, 255);

        items.add(new EditTextArrayObject("Nas Name", "Test", "name", color));
        items.add(new EditTextArrayObject("Nas IP Address", "192.168.1.225", "host", color));
        items.add(new EditTextArrayObject(  "Share Name", "testshare", "share", color));
        items.add(new EditTextArrayObject("Nas User", "admin", "username", color));
        items.add(new EditTextArrayObject(  "Password", "PLACEHOLDER_PASSWORD", "password", color));

        return items;
    }

    @Override
    public void onStringSelectorMenuButtonClick(final StringSelectorActivity selectorActivity, int itemId) {

        // Starts from an empty list, so every field of the dialog is blank.
        if (itemId == R.id.action_add_nas) {

            EditTextArrayObjectList list = new EditTextArrayObjectList();

            this.showAddNasDialog(selectorActivity, list);
        }
    }

    @Override
    public void onStringSelectorLongClick(final StringSelectorActivity selectorActivity, String selectionTag, int selectionIndex, final String selectionIdentifier) {

        // A long press on a NAS name asks for confirmation before deleting that device; names not
        // in the list are ignored.
        if (selectionTag.equalsIgnoreCase(NAS_CELL_TAG)) {

            for (final NasDeviceListResponseItem nasDevice: this.nasDevices) {

                if (nasDevice.getName().equalsIgnoreCase(selectionIdentifier)) {

                    selectorActivity.showDecisionAlert(getResources().getString(R.string.Edge_Storage_delete_nas_title),
                             getResources().getString(R.string.Edge_Storage_delete_nas_description, nasDevice.getName()),
                            new CCOKDialog.CCTwoButtonDialogResult() {
                                @Override
                                public void onComplete(boolean okWasClicked) {
                                    if (okWasClicked) {
                                        requestNasDelete(EdgeStorageFragment.this, selectorActivity,nasDevice);
                                    }
                                }
                            }
                    );

                    return;
                }
            }
        }
    }


    public void showAddNasDialog(final StringSelectorActivity selectorActivity, final EditTextArrayObjectList items) {

        // Rebuilds the form in a fixed order: name, host, share, username, password. Objects
        // already present are reused, so text and highlights survive when the dialog is shown
        // again after a failed validation.
        EditTextArrayObjectList copy = new EditTextArrayObjectList();

        int color = Color.argb(255, 255, 255, 255);

        EditTextArrayObject item = items.getObjectWithTag("name");

        if(item != null) {

            copy.add(item);

        } else {

            item = new EditTextArrayObject("Nas Name", "", "name", color);

            copy.add(item);
        }

        item = items.getObjectWithTag("host");

        if(item != null) {

            copy.add(item);

        } else {

            item = new EditTextArrayObject("Nas IP Address", "", "host", color);

            copy.add(item);
        }

        item = items.getObjectWithTag("share");

        if(item != null) {

            copy.add(item);

        } else {

            item = new EditTextArrayObject("Share Name", "", "share", color);

            copy.add(item);
        }

        item = items.getObjectWithTag("username");

        if(item != null) {

            copy.add(item);

        } else {

            item = new EditTextArrayObject("Nas User", "", "username", color);

            copy.add(item);
        }

        item = items.getObjectWithTag("password");

        if(item != null) {

            copy.add(item);

        } else {

            item = new EditTextArrayObject(  "Password", "", "password", color);

            copy.add(item);
        }

        // The buttons are created here and passed to the dialog, which places them; the listeners
        // are attached afterward.
        final Button cancelButton = new CCButton(getContext());

        final Button okButton = new CCButton(getContext());

        final CCEditTextArrayView dialog = CCEditTextArrayView.Companion.show(selectorActivity, copy, cancelButton, okButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.hide();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes before validation; an invalid form is shown again as a new
                // dialog.
                dialog.hide(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                    }
                });

                // The selector passed in becomes the target for the spinner and the result
                // messages.
                EdgeStorageFragment.addNasFromValues(EdgeStorageFragment.this, selectorActivity, dialog.extractEditTextArrayObjects());
            }
        });
    }

    private void addNasDeviceWithEditTextArrayObjectList(EditTextArrayObjectList items) {

        // Sends the five form values as one JSON object; a JSON error only prints its stack trace,
        // which leaves the selector's spinner showing.
        JSONObject postData = new JSONObject();

        try {
            String name = items.getObjectWithTag("name").getTextValue();
            String host = items.getObjectWithTag("host").getTextValue();
            String share = items.getObjectWithTag("share").getTextValue();
            String username = items.getObjectWithTag("username").getTextValue();
            String password = items.getObjectWithTag("password").getTextValue();
            postData.put("name", name);
            postData.put("host", host);
            postData.put("share", share);
            postData.put("username", username);
            postData.put("password", password);
            // The password is left out of the log
            Log.e("addingNas=>", "name=" + name + ", host=" + host + ", share=" + share + ", username=" + username);
            // On success, the status code is set and the NAS list refreshed, so
            // onNasDeviceListUpdate reports the add; any other code is handed to the shared Model.
            nasDeviceViewModel.addNasDevice(postData, new UtilsMethod.ApiResponseCode() {
                @Override
                public void apiResponse(@NonNull ResponseCode statusCode) {
                    // This uses the selectorActivity field set by processAddNasWithValues.
                    selectorActivity.setLoadingSpinnerVisibility(false, null, null);
                    if(statusCode != ResponseCode.SUCCESS){
                        Model.getInstance().processApiResponse(statusCode);
                    } else{
                        nasAddDeleteStatus = 1001;
                        requestNasListRefresh(EdgeStorageFragment.this);
                    }
                }
            });

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public static void addNasFromValues(EdgeStorageFragment activity, StringSelectorActivity selectorActivity, EditTextArrayObjectList items) {

        activity.processAddNasWithValues(selectorActivity, items);
    }


    private void processAddNasWithValues(StringSelectorActivity selectorActivity, EditTextArrayObjectList items) {

        // normal resets every field; highlighted marks the fields that fail their check.
        int normal = Color.argb(255, 255, 255, 255);
        int highlighted = Color.argb(76, 200, 0, 0);

        String name = items.getObjectWithTag("name").getTextValue();
        String host = items.getObjectWithTag("host").getTextValue();
        String share = items.getObjectWithTag("share").getTextValue();
        String username = items.getObjectWithTag("username").getTextValue();
        String password = items.getObjectWithTag("password").getTextValue();

        // Colors are reset first so fields that are now valid lose their old highlight.
        items.setColor(normal);

        boolean invalid = false;

        if (name == null || name.length() < 1) {

            items.getObjectWithTag("name").setBackgroundColorId(highlighted);
            invalid = true;
        }

        // The host must be four dot-separated groups of 1 to 3 digits; a null match means the
        // pattern failed. Example: "10.0.0" fails.
        if (host == null || host.length() < 4 || CCUtils.INSTANCE.matchStringWithRegex(host, "^[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}$") == null) {

            items.getObjectWithTag("host").setBackgroundColorId(highlighted);
            invalid = true;
        }

        if (share == null || share.length() < 1) {

            items.getObjectWithTag("share").setBackgroundColorId(highlighted);
            invalid = true;
        }

        // Usernames need at least 4 characters, e.g. "adm" is rejected.
        if (username == null || username.length() < 4) {

            items.getObjectWithTag("username").setBackgroundColorId(highlighted);
            invalid = true;
        }

        if (password == null || password.length() < 1) {

            items.getObjectWithTag("password").setBackgroundColorId(highlighted);
            invalid = true;
        }

        // Every failing field is highlighted before the form is shown again, not just the first
        // one.
        if (invalid) {

            this.showAddNasDialog(selectorActivity, items);

        } else {

            // The selector is kept so the list refresh or a failure can clear its spinner and show
            // the result.
            this.selectorActivity = selectorActivity;

            selectorActivity.setLoadingSpinnerVisibility(true, null, null);

            this.addNasDeviceWithEditTextArrayObjectList(items);
        }
    }

    public static void requestNasListRefresh(final EdgeStorageFragment activity) {

        activity.refreshNasList();
    }

    public static void requestNasDelete(final EdgeStorageFragment activity, final StringSelectorActivity selectorActivity, NasDeviceListResponseItem nasitem) {

        activity.deleteNas(selectorActivity, nasitem);
    }

    private void deleteNas(final StringSelectorActivity selectorActivity, NasDeviceListResponseItem nasitem) {

        // The selector is kept so the delete result can be shown in it.
        this.selectorActivity = selectorActivity;

        this.selectorActivity.setLoadingSpinnerVisibility(true, null, null);

        this.pendingDeleteNasDevice = nasitem;

        // Deleting the device that is currently mounted unmounts it first; the
        // "umountFinishedNowDelete" reply in onEdgeStorageResponse then deletes selectedNasDevice.
        // Other devices are deleted at once.
        if (this.selectedNasDevice != null && nasitem.getId().equalsIgnoreCase(this.selectedNasDevice.getId())) {

            // The unmount command identifies the device by the hash and name of currentNasItem.
            this.executeEdgeStorageCommand(cameraHash, "nas", "init", "unmount_then_delete", this.currentNasItem.nasHash, this.currentNasItem.name, 0, true);

        } else {

            this.onDeleteNas(nasitem);
        }
    }

    private void onDeleteNas(NasDeviceListResponseItem nasitem){
        if (nasitem != null) {
            // A new view model is built for each delete, separate from the one used for adds.
            nasDeviceViewModel = new NasDeviceViewModel(userModel,cameraModel);
            nasDeviceViewModel.deleteNasDevice(nasitem, new UtilsMethod.ApiResponseCode() {
                @Override
                public void apiResponse(@NonNull ResponseCode statusCode) {
                    // A failure clears the selector's spinner if one is open and hands the code to
                    // the shared Model.
                    if(statusCode != ResponseCode.SUCCESS){
                        if (selectorActivity != null) {
                            selectorActivity.setLoadingSpinnerVisibility(false, null, null);
                        }
                        Model.getInstance().processApiResponse(statusCode);
                    } else{
                        // Success sets the status code and refreshes the list, so
                        // onNasDeviceListUpdate shows the removal in the selector.
                        nasAddDeleteStatus = 1002;
                        requestNasListRefresh(EdgeStorageFragment.this);
                    }
                }
            });
        }
    }

    public static void requestTableRefresh(final EdgeStorageFragment activity) {

        activity.refreshTable();
    }

    /**
     * Rebuilds the settings rows for the viewed location from the in-memory events, and syncs the
     * recording switch with that event's enabled flag.
     */
    private void refreshTable() {

        // Cleared before the rows are rebuilt, so handlers from the old rows do not remain in the
        // map.
        this.rowClickListeners.clear();

        if(this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD) {

            // With STORAGE_NONE the switch keeps its current state.
            this.recordingSwitch.setChecked((this.mSDEvent != null && this.mSDEvent.enabled));

        } else if (this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS) {

            this.recordingSwitch.setChecked((this.mNasEvent != null && this.mNasEvent.enabled));
        }

        if (this.editControlModel != null && this.storageSettingsTable != null) {

            this.storageSettingsTable.removeAllViews();

            FenvotorEvent event = this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_SD ? this.mSDEvent : this.mNasEvent;

            // The quality row is left out on cloud-only quality cameras; the record-mode row is
            // always added, and the device row only on NAS.
            boolean shouldAddCell = this.camera.getCameraSettings().edgeStorageCapabilities.qualityModeDependency != EdgeStorageCapabilities.QualityModeDependency.CLOUD_ONLY;

            if(shouldAddCell) {

                View cell = this.createQualityCell(this.storageSettingsTable, event);

                if(cell != null) {

                    this.storageSettingsTable.addView(cell);
                }
            }

            View cell = this.createStorageRecordModeCell(this.storageSettingsTable,  event);

            if(cell != null) {

                this.storageSettingsTable.addView(cell);
            }

            // The device row uses the latest list and the device matching "nas_id", either of
            // which may still be null.
            if(this.storageLocation == FenvotorEvent.StorageLocation.STORAGE_NAS) {

                cell = this.createDeviceCell(this.storageSettingsTable, nasDevices, this.selectedNasDevice);

                if(cell != null) {

                    this.storageSettingsTable.addView(cell);
                }
            }
        }
    }

    /**
     * Sets up the add-NAS menu item with the icon and image resources used for adding a camera.
     */
    @Override
    public void prepareMenuitems(@NonNull final Context context, @NonNull final Resources resources, @NonNull final Menu menu) {

        CCUtils.INSTANCE.prepareMenuItem(context, resources, menu, R.id.action_add_nas, R.string.APP_MENU_ADD_CAMERA_FA_ICON, R.string.APP_MENU_ADD_CAMERA_IMAGE_NAME);
    }
}
