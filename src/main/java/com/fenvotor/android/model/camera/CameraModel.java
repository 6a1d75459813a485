/*
 * Keeps the app's list of cameras and an index of them by label, and sends every camera request,
 * either as an AsyncTask built with this model or as a Retrofit call. Each process...Response
 * method takes the result of its matching task. It frees that task's field, handles AUTH_FAILURE
 * and usually UPGRADE_REQUIRED by clearing data and telling the shared Model, and then notifies
 * one of the listener sets. Most operations keep one task field: starting a new request cancels
 * the pending one, while PTZ and set-home requests are refused until the previous one is released.
 * Edge storage commands set in-progress flags before the task runs, and those flags decide how the
 * reply is reported. The add-camera path fires several Retrofit requests that write into the same
 * Camera object, and appends it to cameraList after a fixed delay.
 */
package com.fenvotor.android.model.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.controller.activity.camera.AddCameraBaseFragment;
import com.fenvotor.android.controller.activity.timeline.TimelineStateManager;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.Constant;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.AddCameraFromScan;
import com.fenvotor.android.data.camera.DeleteAllMediaCameraDataResponse;
import com.fenvotor.android.data.camera.DeleteAllMediaCameraDataTask;
import com.fenvotor.android.data.camera.DeleteCameraDataResponse;
import com.fenvotor.android.data.camera.DeleteCameraDataTask;
import com.fenvotor.android.data.camera.EdgeStorageDataResponse;
import com.fenvotor.android.data.camera.EdgeStorageDataTask;
import com.fenvotor.android.data.camera.GetCameraDataResponse;
import com.fenvotor.android.data.camera.GetCameraDataTask;
import com.fenvotor.android.data.camera.ModifyCameraDataResponse;
import com.fenvotor.android.data.camera.ModifyCameraDataTask;
import com.fenvotor.android.data.camera.PTZDataResponse;
import com.fenvotor.android.data.camera.PTZDataTask;
import com.fenvotor.android.data.camera.RetrieveIPAddressDataResponse;
import com.fenvotor.android.data.camera.RetrieveIPAddressDataTask;
import com.fenvotor.android.data.camera.SetCameraDataResponse;
import com.fenvotor.android.data.camera.SetCameraDataTask;
import com.fenvotor.android.data.camera.SetMotionDetectionAreasDataResponse;
import com.fenvotor.android.data.camera.SetMotionDetectionAreasDataTask;
import com.fenvotor.android.data.camera.SetPTZHomeTask;
import com.fenvotor.android.data.camera.SetPTZHomeTaskResponse;
import com.fenvotor.android.data.camera.StartCameraResponse;
import com.fenvotor.android.data.camera.StartCameraTask;
import com.fenvotor.android.data.camera.UpdateCamerasDataResponse;
import com.fenvotor.android.data.camera.UpdateCamerasDataTask;
import com.fenvotor.android.data.camera.wireless.ListCameraWirelessDataResponse;
import com.fenvotor.android.data.camera.wireless.ListCameraWirelessDataTask;
import com.fenvotor.android.data.camera.wireless.RetrieveCameraWirelessDataResponse;
import com.fenvotor.android.data.camera.wireless.RetrieveCameraWirelessDataTask;
import com.fenvotor.android.data.camera.wireless.ScanCameraWirelessDataTask;
import com.fenvotor.android.data.camera.wireless.SetCameraWirelessDataResponse;
import com.fenvotor.android.data.camera.wireless.SetCameraWirelessDataTask;
import com.fenvotor.android.data.schedule.ScheduleViewModel;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.wireless.WirelessNetwork;
import com.fenvotor.android.model.camera.wireless.WirelessNetworkList;
import com.fenvotor.android.model.media.FenvotorEvent;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.fenvotor.android.utilities.CCLog;
import com.fenvotor.android.utilities.CCUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraModel {
    public static final String TAG = "CameraModel";

    // Valid actions
    public static final String[] validActions = new String[] {"add", "edit", "test", "testDefaultCredentials", "skip", "register", "connected", "reconfig", "obtainIPAddress", "doActivationCheck"};
    /**
     * Scans validActions with a case-sensitive equals and stops at the first hit. "Edit" or a null
     * action returns false, because equals(null) is false for every entry.
     */
    public static boolean isValidCameraAction(String action)
    {
        boolean isValid = false;

        for (String validAction : CameraModel.validActions)
        {
            if (validAction.equals(action))
            {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

    /**
     * Shared application model. It is used to report authentication failures, to refresh cameras,
     * to clear the refreshing state and to reach the media model. It stays null when the
     * no-argument constructor is used.
     */
    public Model model = null;
    /**
     * Source of resources, toasts, the package name and IdentityManager tokens. Most request and
     * response methods dereference it, so it must be set before they run.
     */
    public Context context = null;
    // event attribute for sd and nas
    public JSONObject sdEvent = new JSONObject();

    /**
     * Holds the NAS recording event from the last NAS reply of any camera, as sdEvent does for SD
     * replies. Each getCameraRecordingWithNas reply overwrites it, so with several cameras it
     * reflects whichever reply arrived last, not a particular camera.
     */
    public JSONObject nasEvent = new JSONObject();

    /**
     * The live camera list. updateModel(CameraList) replaces this reference outright, so callers
     * that kept the previous object from getCameraList stop seeing changes.
     */
    public CameraList cameraList = new CameraList();
    /**
     * Label-to-cameras index. It is rebuilt from cameraList only when invokeUpdateListeners runs,
     * so direct edits to cameraList leave it stale until the next notification.
     */
    public HashMap<String, CameraList> camerasByLabel = new HashMap<String, CameraList>();
    /**
     * Text formatted into edge storage alert descriptions. executeEdgeStorageCommand upper-cases
     * it for mount and unmount commands before any alert uses it.
     */
    public String alertString;
    public GetCameraDataTask        getCameraDataTask        = null;
    public SetCameraDataTask        setCameraDataTask        = null;
    public StartCameraTask          startCameraTask          = null;
    public DeleteCameraDataTask     deleteCameraDataTask     = null;
    public ModifyCameraDataTask     modifyCameraDataTask     = null;
    public TimelineStateManager.OnCameraStartListener cameraStartListener = null;
    /**
     * Retry window for a failed modify action, either 60 or 0 seconds. While the time since
     * modifyCameraDataTaskStartTime is under this many seconds, a failure re-runs the action
     * instead of reporting it.
     */
    public long                     modifyCameraDataTaskRetryTimeoutIntervalInSeconds = 0;
    /**
     * Wall-clock millis of the first attempt of a modify action. Retries pass
     * deactivateCodeEnforced=false and leave it untouched, so the window is measured from the
     * first attempt, not from each retry.
     */
    public long                     modifyCameraDataTaskStartTime = 0;
    public DeleteAllMediaCameraDataTask deleteAllMediaCameraDataTask = null;
    /**
     * Add-from-scan tasks. clear and cancelActionExecution cancel every entry and then empty the
     * list.
     */
    public ArrayList<AddCameraFromScan> addCameraFromScans   = new ArrayList<AddCameraFromScan>();
    public UpdateCamerasDataTask    updateCamerasDataTask    = null;
    public ListCameraWirelessDataTask      listWirelessDataTask    = null;
    public RetrieveCameraWirelessDataTask   retrieveWirelessDataTask    = null;
    public ScanCameraWirelessDataTask       scanWirelessDataTask    = null;
    public SetCameraWirelessDataTask        setWirelessDataTask     = null;
	public EdgeStorageDataTask edgeStorageDataTask = null;
	public SetMotionDetectionAreasDataTask setMDAreaTask = null;
	public RetrieveIPAddressDataTask retrieveIPAddressDataTask = null;
	/**
	 * One slot per PTZ direction. A non-null slot means a request in that direction is pending,
	 * and ptzCamera refuses another until processPTZTaskResponse or stopSendPTZTasks nulls it.
	 */
	public PTZDataTask sendPTZTaskUp = null;
	public PTZDataTask sendPTZTaskDown = null;
	public PTZDataTask sendPTZTaskLeft = null;
	public PTZDataTask sendPTZTaskRight = null;
	public PTZDataTask sendPTZTaskIn = null;
	public PTZDataTask sendPTZTaskOut = null;
	public PTZDataTask sendPTZTaskHome = null;
	/**
	 * Single slot for a set-home request. setPTZHome refuses to start while it is non-null.
	 */
	public SetPTZHomeTask setPTZHomeTask = null;

    /**
     * Each listener set is a HashSet, so a listener appears at most once by equals/hashCode, and
     * callbacks run in no defined order.
     */
    public HashSet<CameraModelUpdateListener>   listeners           = new HashSet<CameraModelUpdateListener>();
    public HashSet<CameraModelActionListener>   addActionListeners  = new HashSet<CameraModelActionListener>();
    public HashSet<CameraModelActionListener>   editActionListeners = new HashSet<CameraModelActionListener>();
    public HashSet<CameraModelErrorListener>    errorListeners      = new HashSet<CameraModelErrorListener>();
    public HashSet<CameraStartListener>         startListeners      = new HashSet<CameraStartListener>();
    public HashSet<CameraModelDeleteListener>   deleteListeners     = new HashSet<CameraModelDeleteListener>();
    public HashSet<CameraDeleteAllMediaListener>   deleteAllMediaListeners     = new HashSet<CameraDeleteAllMediaListener>();
    public HashSet<CameraModelSendPTZListener> sendPTZListeners     = new HashSet<CameraModelSendPTZListener>();
    public HashSet<CameraModelWirelessListener> wirelessListeners = new HashSet<CameraModelWirelessListener>();
    public HashSet<CameraModelMotionDetectionAreaListener> mdAreaListeners = new HashSet<CameraModelMotionDetectionAreaListener>();
    public HashSet<EdgeStorageListener> edgeStorageListeners = new HashSet<EdgeStorageListener>();
    public HashSet<RetrieveCameraIPListener> retrieveCameraIPListeners = new HashSet<RetrieveCameraIPListener>();
    /**
     * The map passed to the last "edit" action. processModifyCameraDataResponse applies it to the
     * cached camera on success and sets it to null after every response. Because it is the
     * caller's map, the schedule_hash key added later is visible to the caller.
     */
    public HashMap<String, Object> editOutputMap;

    /**
     * Set true once a full camera list has arrived through updateModel(CameraList); clear resets
     * it.
     */
    public boolean isLoaded         = false;
    /**
     * isDeleting and isEditing feed isProcessingChange. Each is set when a delete, edit or bulk
     * update starts and reset in the matching response handler.
     */
    public boolean isDeleting       = false;
    public boolean isEditing        = false;
    public boolean isWirelessRetrieve = false;
    /**
     * Edge storage in-progress flags. executeEdgeStorageCommand sets one (or, on a retry, more) of
     * them, processEdgeStorageResponse chooses its reply from them, and clearFlags resets all ten.
     */
    public boolean isQueryStatus = false;
    public boolean isFormattingSDCard = false;
    public boolean isSwitchingMountedNas = false;
    public boolean isUnmountingThenDeleting = false;
    public boolean isMountingDevice = false;
    public boolean isUnMountingDevice = false;
    public boolean isTestInProgress = false;
    public boolean addNasDeviceInProgess = false;
    public boolean removeNasDeviceInProgess = false;
    public boolean isTogglingRedundantStorage = false;
    /**
     * When true, a successful edge storage status or operation is reported without alert title and
     * description entries.
     */
    public boolean silent = false;

    /**
     * Number of wireless list replies since the last successful scan. When it reaches 5, an empty
     * list is reported instead of polling again.
     */
    public Integer wirelessListCallCount = 0;
    /**
     * Handler that holds the next delayed wireless list fetch. cancelHandler removes its pending
     * messages and drops it.
     */
    public CameraModel.GetWirelessListHandler handler = null;

    /**
     * Leaves model and context null, so only code that reads neither field works on an instance
     * built this way.
     */
    public CameraModel() {
        super();
    }

    /**
     * Usual constructor: binds the shared model and the Android context that later requests and
     * toasts use.
     */
    public CameraModel(Model model, Context context) {
        this();

        this.model = model;
        this.context = context;
    }

    /**
     * Cancels the listed tasks with interrupt and drops their references, then empties the camera
     * data and resets the load, edit, delete and wireless flags. Wireless, PTZ, set-home, edge
     * storage and IP lookup tasks are left as they are, and no listener is notified.
     */
    public void clear()
    {
        // Cancel async tasks
        if (modifyCameraDataTask != null)
        {
            modifyCameraDataTask.cancel(true);
            modifyCameraDataTask = null;
        }
        // Each add-from-scan task is cancelled before the list is emptied, so no pending task is
        // left without a reference.
        for (AddCameraFromScan asyncTask:addCameraFromScans)
        {
            asyncTask.cancel(true);
        }
        addCameraFromScans.clear();
        if (getCameraDataTask != null)
        {
            getCameraDataTask.cancel(true);
            getCameraDataTask = null;
        }

        if (setCameraDataTask != null)
        {
            setCameraDataTask.cancel(true);
            setCameraDataTask = null;
        }

        if (startCameraTask != null)
        {
            startCameraTask.cancel(true);
            startCameraTask = null;
        }

        if (deleteCameraDataTask != null)
        {
            deleteCameraDataTask.cancel(true);
            deleteCameraDataTask = null;
        }

        if (deleteAllMediaCameraDataTask != null)
        {
            deleteAllMediaCameraDataTask.cancel(true);
            deleteAllMediaCameraDataTask = null;
        }

        if (updateCamerasDataTask != null)
        {
            updateCamerasDataTask.cancel(true);
            updateCamerasDataTask = null;
        }

		if (setMDAreaTask != null)
		{
			setMDAreaTask.cancel(true);
			setMDAreaTask = null;
		}

        // Clear data
        cameraList.clear();
        // The index is emptied without notifying listeners. cameraList.clear() on the line before
        // empties the same list object that getCameraList handed out.
        camerasByLabel.clear();
        isLoaded = false;
        isDeleting = false;
        isEditing = false;
        isWirelessRetrieve = false;
    }

    /**
     * Stops a pending modify action and every add-from-scan task, leaving camera data,
     * editOutputMap and the flags unchanged.
     */
    public void cancelActionExecution()
    {
        if (modifyCameraDataTask != null)
        {
            modifyCameraDataTask.cancel(true);
            modifyCameraDataTask = null;
        }
        for (AddCameraFromScan asyncTask:addCameraFromScans)
        {
            asyncTask.cancel(true);
        }
        addCameraFromScans.clear();
    }

    /**
     * Rebuilds the index from scratch in cameraList order. A camera with several labels appears in
     * several lists, and one with no labels appears in none. For example, X labelled [front] and Y
     * labelled [front, back] give front -> [X, Y] and back -> [Y].
     */
    private void updateCamerasByLabel()
    {
        camerasByLabel.clear();
        for (Camera camera: cameraList)
        {
            for (String cameraLabel: camera.getCameraSettings().getCameraLabels())
            {
                // A label's list is created the first time that label is seen, so only labels
                // carried by at least one camera appear as keys.
                if (camerasByLabel.get(cameraLabel) == null)
                {
                    camerasByLabel.put(cameraLabel, new CameraList());
                }
                camerasByLabel.get(cameraLabel).add(camera);
            }
        }
    }

    /**
     * Makes the label membership match cameraHashes in memory only. A camera whose hash is listed
     * gains the label, and one whose hash is not listed loses it. For example, with label "garage"
     * and hashes [h1], camera h1 with [] becomes [garage], and camera h2 with [garage, x] becomes
     * [x].
     */
    public void updateCamerasByHashWithLabel(List<String> cameraHashes, String label)
    {
        for (Camera camera: cameraList)
        {
            CameraSettings cameraSettings = camera.getCameraSettings();
            ArrayList<String> cameraLabels = cameraSettings.getCameraLabels();
            if (cameraHashes.contains(cameraSettings.getHash()) && !cameraLabels.contains(label))
            {
                cameraLabels.add(label);
            }
            else if (!cameraHashes.contains(cameraSettings.getHash()) && cameraLabels.contains(label))
            {
                cameraLabels.remove(label);
            }
            // Writes the labels back into the settings attributes as a comma-joined string for
            // every camera, changed or not, so the attribute stays in step with the label list.
            cameraSettings.attributes.put(context.getResources().getString(R.string.json_field_camera_labels), CCUtils.INSTANCE.implode(",", cameraLabels));
        }
        // Rebuilds camerasByLabel from the new label lists before listeners run.
        invokeUpdateListeners();
    }

    /**
     * Takes a freshly fetched list as the whole model. It asks UpgradeCenterManager to scan, marks
     * the data as loaded, and then notifies listeners, who see the new list and a rebuilt label
     * index.
     */
    private void updateModel(CameraList cameraList) {
        this.cameraList = cameraList;

        // Invoke listeners
        UpgradeCenterManager.getInstance().doScan();
        isLoaded = true;
        invokeUpdateListeners();
    }

    /**
     * Matches the camera by settings hash, and the first match gets the new settings and listeners
     * are notified. If no hash matches, a full refresh is started instead, so the camera appears
     * once the fetch returns. Every camera already in the list needs a non-null hash here.
     */
    public void updateModel(Camera camera) {
        CameraSettings cameraSettings = camera.getCameraSettings();
        Log.e("updateCamera=>", "step111");
        for (Camera existingCamera: cameraList)
        {
            if (existingCamera.getCameraSettings().getHash().equals(cameraSettings.getHash()))
            {
                Log.e("updateCamera=>", "step122");
                // Swaps only the settings on the existing Camera object, so code holding that
                // object sees the change without a new lookup.
                existingCamera.setCameraSettings(cameraSettings);
                invokeUpdateListeners();
                return;
            }
        }
        CCAndroidLog.d(this.context, TAG, "Couldn't find camera in list: " + cameraSettings.getHash());
        refresh();
    }

    // Get list of the cameras in the model
    public CameraList getCameraList() {
        // Returns the live list, not a copy. Changes made by the caller change the model directly
        // and do not update camerasByLabel or notify anyone.
        return this.cameraList;
    }

    /**
     * Replaces the camera with the same cameraHash by removing it and appending the new object,
     * which moves it to the end. For [A, B, C] and B': at i=1 the list becomes [A, C, B']; at i=2
     * B' matches itself and is removed and re-added; the result is [A, C, B']. No listener is
     * notified.
     */
    public void updateCameraList(Camera camera){
        for (int i=0; i<cameraList.size(); i++){
            if (camera.cameraHash().equals(cameraList.get(i).cameraHash())) {
                cameraList.remove(i);
                cameraList.add(camera);
            }
        }
    }
    // Get list of the cameras in the model with specific label
    public HashMap<String, CameraList> getCamerasByLabel() {
        // Copies the map, but each value is the same CameraList the model holds, so sortCameras
        // below reorders the model's own lists.
        HashMap<String, CameraList> result = new HashMap<String, CameraList>(camerasByLabel);

        // Re-sort camera lists
        for (HashMap.Entry<String, CameraList> entry: result.entrySet())
        {
            entry.getValue().sortCameras();
        }

        return result;
    }

    public boolean isCameraDataLoaded() {
        return isLoaded;
    }

    /**
     * True from the start of edit, updateCameras or delete until the matching response handler
     * resets its flag.
     */
    public boolean isProcessingChange() {
        return (isEditing || isDeleting);
    }

    public boolean isWirelessRetrieving() {
        return isWirelessRetrieve;
    }

    /**
     * Adds a model update listener. A listener already in the set is not added again.
     */
    public void addUpdateListener(CameraModelUpdateListener l) {
        // Only add if it isn't already in the listeners hashset
        if (!this.listeners.contains(l)) {
            this.listeners.add(l);
        }
    }
    public void removeUpdateListener(CameraModelUpdateListener l) {
        if (this.listeners.contains(l)) {
            this.listeners.remove(l);
        }
    }
    /**
     * The label index is rebuilt first so listeners read a current camerasByLabel. The live set is
     * iterated, so a listener must not add or remove update listeners from inside its callback.
     */
    private void invokeUpdateListeners() {
        updateCamerasByLabel();
        for (CameraModelUpdateListener listener : this.listeners) {
            listener.onCameraModelUpdate();
        }
    }

    /**
     * Adds the listener to the ADD or EDIT set, chosen by type. Any other control type is ignored.
     */
    public void addCameraModelActionListener(Enums.CameraControlType type, CameraModelActionListener l) {
        if (type == Enums.CameraControlType.ADD && !this.addActionListeners.contains(l)) {
            this.addActionListeners.add(l);
        } else if (type == Enums.CameraControlType.EDIT && !this.editActionListeners.contains(l)) {
            this.editActionListeners.add(l);
        }
    }
    public void removeCameraModelActionListener(Enums.CameraControlType type, CameraModelActionListener l) {
        if (type == Enums.CameraControlType.ADD && this.addActionListeners.contains(l)) {
            this.addActionListeners.remove(l);
        } else if (type == Enums.CameraControlType.EDIT && this.editActionListeners.contains(l)) {
            this.editActionListeners.remove(l);
        }
    }
    /**
     * Notifies only the set for the given type, and ADD results are also logged. Other control
     * types reach no listener. For ADD, resultsMap must be non-null because it is converted to
     * text for the log.
     */
    private void invokeActionsSuccessListeners(Enums.CameraControlType type, String action, HashMap<String, Object> resultsMap) {
        if (type == Enums.CameraControlType.ADD) {
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_ADD_CAMERA, "addCameraSuccess : %s", resultsMap.toString());
            for (CameraModelActionListener listener : this.addActionListeners) {
                listener.onActionSuccess(type, action, resultsMap);
            }
        } else if (type == Enums.CameraControlType.EDIT) {
            for (CameraModelActionListener listener : this.editActionListeners) {
                listener.onActionSuccess(type, action, resultsMap);
            }
        }
    }
    /**
     * Same routing as the success path. For ADD, dataMap must be non-null because its text form is
     * logged before the listeners run.
     */
    private void invokeActionsFailedListeners(Enums.CameraControlType type, ResponseCode responseCode, String action, HashMap<String, Object> dataMap) {
        if (type == Enums.CameraControlType.ADD) {
            CCLog.INSTANCE.LOG(CCLog.CCLogType.CC_LOG_TYPE_ADD_CAMERA, "addCameraFailure : %s", dataMap.toString());
            for (CameraModelActionListener listener : this.addActionListeners) {
                listener.onActionFailed(type, responseCode, action, dataMap);
            }
        } else if (type == Enums.CameraControlType.EDIT) {
            for (CameraModelActionListener listener : this.editActionListeners) {
                listener.onActionFailed(type, responseCode, action, dataMap);
            }
        }
    }

    /**
     * Fills a new camera's settings from several concurrent requests: capability, token, motion
     * detection areas, SD, NAS, cloud recording mode and the event schedule. It also links the
     * camera to a schedule when scheduleHash is non-null. After 2000 ms the camera is appended and
     * callBack runs. Replies that arrive later still update the same Camera object, but nothing
     * waits for them.
     */
    public void addCameraToCameraList(String scheduleHash, Camera camera, AddCameraBaseFragment.AddCameraCallBack callBack){

        ScheduleViewModel scheduleViewModel = new ScheduleViewModel(Model.getInstance().getScheduleModel());

        Log.e("CameraModel", " =>Schedule_hash "+scheduleHash);
        if(scheduleHash != null){
            // This local list holds only the new camera and is used only for the schedule link.
            // The delayed append further down adds to the field, not to this list.
            ArrayList<Camera> cameraList = new ArrayList<>();
            cameraList.add(camera);
            ArrayList<Camera> cameraListHash = new ArrayList<>();
            // The second list passed to the schedule is empty, so only the new camera is linked to
            // scheduleHash.
            scheduleViewModel.updateCameraList(scheduleHash, cameraList, cameraListHash);

        }
        getCameraCapability(camera);
        getCameraToken(camera);
        getMdAreas(camera);
        // SD and NAS replies are stored on this camera (and in the model-wide sdEvent and
        // nasEvent). The three requests run concurrently; handleCameraRecordMode keeps whatever
        // SD and NAS events the camera holds when the cloud reply arrives.
        getCameraRecordingWithSd(camera);
        getCameraRecordingWithNas(camera);
        getCameraRecordModel(camera);
        scheduleViewModel.getEventScheduleForCamera(camera);

        final int timerDelay = 2000;
        // A Handler made with no arguments posts to the Looper of the calling thread, so this
        // method must run on a thread that has one.
        final Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Appends to whatever list the cameraList field holds when the delay ends. This
                // does not rebuild camerasByLabel or notify update listeners.
                cameraList.add(camera);
                callBack.onRetrieveCameraProperty();
            }
        }, timerDelay);

    }


    /**
     * Adds a listener for wireless retrieve, scan and set results. A listener already in the set
     * is not added again.
     */
    public void addWirelessListener(CameraModelWirelessListener l)
    {
        // Only add if it isn't already in the listeners hashset
        if (!wirelessListeners.contains(l))
        {
            wirelessListeners.add(l);
        }
    }

    public void removeWirelessListener(CameraModelWirelessListener l)
    {
        if (wirelessListeners.contains(l))
        {
            wirelessListeners.remove(l);
        }
    }

    /**
     * Adds a start listener, which is called from processStartCameraResponse for every
     * non-authentication result.
     */
    public void addStartListener(CameraStartListener l) {
        // Only add if it isn't already in the listeners hashset
        if (!this.startListeners.contains(l)) {
            this.startListeners.add(l);
        }
    }
    public void removeStartListener(CameraStartListener l) {
        if (this.startListeners.contains(l)) {
            this.startListeners.remove(l);
        }
    }
    /**
     * Called with the camera and code of a start response. The live set is iterated.
     */
    private void invokeStartListeners(Camera camera, ResponseCode responseCode) {
        for (CameraStartListener listener : this.startListeners) {
            listener.onCameraStart(camera, responseCode);
        }
    }

    /**
     * Delete listeners are called once per delete response. Their set is copied before iteration,
     * so they may remove themselves.
     */
    public void addDeleteListener(CameraModelDeleteListener l) {
        // Only add if it isn't already in the listeners hashset
        if (!this.deleteListeners.contains(l)) {
            this.deleteListeners.add(l);
        }
    }
    public void removeDeleteListener(CameraModelDeleteListener l) {
        if (this.deleteListeners.contains(l)) {
            this.deleteListeners.remove(l);
        }
    }
    private void invokeDeleteListeners(ResponseCode responseCode) {
        for (CameraModelDeleteListener listener : new ArrayList<>(this.deleteListeners)) { // a listener removes itself when called
            listener.onCameraDeleted(responseCode);
        }
    }

    public void addCameraDeleteAllMediaListener(CameraDeleteAllMediaListener l) {
        // Only add if it isn't already in the listeners hashset
        if (!this.deleteAllMediaListeners.contains(l)) {
            this.deleteAllMediaListeners.add(l);
        }
    }
    public void removeCameraDeleteAllMediaListener(CameraDeleteAllMediaListener l) {
        if (this.deleteAllMediaListeners.contains(l)) {
            this.deleteAllMediaListeners.remove(l);
        }
    }
    /**
     * Reports the camera hash with the result. This runs after media for that hash has already
     * been dropped locally.
     */
    private void invokeDeleteAllMediaListeners(ResponseCode responseCode, String cameraHash) {
        for (CameraDeleteAllMediaListener listener : this.deleteAllMediaListeners) {
            listener.onCameraDeleteAllMedia(responseCode, cameraHash);
        }
    }

    public void addSendPTZListener(CameraModelSendPTZListener l) {
        // Only add if it isn't already in the listeners hashset
        if (!this.sendPTZListeners.contains(l)) {
            this.sendPTZListeners.add(l);
        }
    }
    public void removeSendPTZListener(CameraModelSendPTZListener l) {
        if (this.sendPTZListeners.contains(l)) {
            this.sendPTZListeners.remove(l);
        }
    }
	/**
	 * PTZ move results and set-home results share one listener set. Each reply reaches every PTZ
	 * listener through the matching callback.
	 */
	private void invokeSendPTZTaskListeners(ResponseCode responseCode, Enums.PTZDirection ptzDirection, String cameraHash) {
		for (CameraModelSendPTZListener listener : this.sendPTZListeners) {
			listener.onSendPTZResponse(responseCode, ptzDirection, cameraHash);
		}
	}
	private void invokeSetPTZHomeTaskListeners(ResponseCode responseCode, String cameraHash) {
		for (CameraModelSendPTZListener listener : this.sendPTZListeners) {
			listener.onSetPTZHomeResponse(responseCode, cameraHash);
		}
	}

	public void addEdgeStorageListener(EdgeStorageListener l) {
		if (!this.edgeStorageListeners.contains(l)) {
			this.edgeStorageListeners.add(l);
		}
	}
	public void removeEdgeStorageListener(EdgeStorageListener l) {
		if (this.edgeStorageListeners.contains(l)) {
			this.edgeStorageListeners.remove(l);
		}
	}
	/**
	 * Flags are cleared before listeners run, so isBusy is already false inside the callbacks and
	 * a listener can start the next edge storage command at once.
	 */
	private void invokeEdgeStorageListeners(ResponseCode responseCode, HashMap<String, Object> dataMap, String command) {
		this.clearFlags();
		for (EdgeStorageListener listener : this.edgeStorageListeners) {
			listener.onEdgeStorageResponse(responseCode, dataMap, command);
		}
	}
	/**
	 * Clears the flags first, as on success, then reports the failure map and the command that was
	 * attempted.
	 */
	private void invokeEdgeStorageFailedListeners(ResponseCode responseCode, HashMap<String, Object> dataMap, String command) {
		this.clearFlags();
		for (EdgeStorageListener listener : this.edgeStorageListeners) {
			listener.onEdgeStorageFailedResponse(responseCode, dataMap, command);
		}
	}
	/**
	 * camera may be null when the hash of the reply is not in cameraList.
	 */
	private void invokeMotionDetectionAreaListeners(ResponseCode responseCode, Camera camera)
	{
		for (CameraModelMotionDetectionAreaListener listener : this.mdAreaListeners) {
			listener.onMotionDetectionAreasUpdated(responseCode, camera);
		}
	}

	/**
	 * Adds a listener for response codes that are not otherwise handled during a fetch, an edit or
	 * a bulk update.
	 */
	public void addErrorListener(CameraModelErrorListener l) {
        // Only add if it isn't already in the listeners hashset
        if (!this.errorListeners.contains(l)) {
            this.errorListeners.add(l);
        }
    }
    public void removeErrorListener(CameraModelErrorListener l) {
        if (this.errorListeners.contains(l)) {
            this.errorListeners.remove(l);
        }
    }
    /**
     * Receives only the code. The specific operation has to be inferred from which request the
     * caller started.
     */
    private void invokeErrorListeners(ResponseCode responseCode) {
        for (CameraModelErrorListener listener : this.errorListeners) {
            listener.onCameraModelError(responseCode);
        }
    }

	/**
	 * Adds a listener for IP lookup results, which are reported with the camera name passed to the
	 * response handler.
	 */
	public void addRetrieveCameraIPListener(RetrieveCameraIPListener l) {
		if (!this.retrieveCameraIPListeners.contains(l)) {
			this.retrieveCameraIPListeners.add(l);
		}
	}
	public void removeRetrieveCameraIPListener(RetrieveCameraIPListener l) {
		if (this.retrieveCameraIPListeners.contains(l)) {
			this.retrieveCameraIPListeners.remove(l);
		}
	}
	/**
	 * Success carries the local IP read from the reply's data map.
	 */
	private void invokeRetrieveCameraIPListeners(ResponseCode responseCode, String localIP, String cameraName) {
		for (RetrieveCameraIPListener listener : this.retrieveCameraIPListeners) {
			listener.onRetrieveIPResponse(responseCode, localIP, cameraName);
		}
	}
	private void invokeRetrieveCameraIPFailedListeners(ResponseCode responseCode, String cameraName) {
		for (RetrieveCameraIPListener listener : this.retrieveCameraIPListeners) {
			listener.onRetrieveIPFailedResponse(responseCode, cameraName);
		}
	}

	/**
	 * Adds a listener for motion detection area results. A listener already in the set is not
	 * added again.
	 */
	public void addMotionDetectionAreaListener(CameraModelMotionDetectionAreaListener l)
	{
		// Only add if it isn't already in the listeners hashset
		if (!this.mdAreaListeners.contains(l))
		{
			this.mdAreaListeners.add(l);
		}
	}
	public void removeMotionDetectionAreaListener(CameraModelMotionDetectionAreaListener l)
	{
		if (this.mdAreaListeners.contains(l))
		{
			this.mdAreaListeners.remove(l);
		}
	}

    /**
     * Cancels any pending fetch so only the latest reply updates the model. A new fetch starts
     * only when a user id is known. With an empty id, nothing runs and
     * processGetCameraDataResponse does not clear the model's refreshing state.
     */
    public void refresh() {
        if(getCameraDataTask!=null){
            getCameraDataTask.cancel(true);
            getCameraDataTask = null;
        }
        if (!(CommonMethods.globalUserId.isEmpty())) {

            Log.e("ApiCall1=>", 1+"");
            getCameraDataTask = new GetCameraDataTask(this);
            getCameraDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Stores the single timeline listener that start() calls. It must be set before start() is
     * used.
     */
    public void setCameraStartListener(TimelineStateManager.OnCameraStartListener cameraStartListener){
        this.cameraStartListener = cameraStartListener;
    }

    /**
     * Sends no request and treats the start as immediately successful. It first notifies the
     * timeline listener, then builds a SUCCESS response and runs the normal response path, so
     * start listeners receive the camera with SUCCESS.
     */
    public void start(Camera cam) {
        CCAndroidLog.d(getContext(), TAG, "Start camera");

        StartCameraResponse response = new StartCameraResponse(cam);
        response.setResponseCode(ResponseCode.SUCCESS);
        cameraStartListener.onCameraStart();
        processStartCameraResponse(response);
    }

    /**
     * Cancels a pending start task, if any. Start listeners are not notified.
     */
    public void cancelStart() {
        CCAndroidLog.d(getContext(), TAG, "Cancel start camera");

        if (this.startCameraTask != null) {
            this.startCameraTask.cancel(true);
            this.startCameraTask = null;
        }
    }

    /**
     * Fetches image settings for one camera with the bearer token and device id. Only an HTTP 200
     * reply is parsed and applied. Other codes, network failures and parse errors are only logged,
     * leaving the settings unchanged.
     */
    public void getImageProperty(Camera camera){
        final Camera cameraProperty = camera;
        String bearer = "Bearer " + IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);

        String camera_hash = camera.getCameraSettings().getHash();
        retrofit2.Call<ResponseBody> api = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraImageProperty(camera_hash,deviceId,bearer);
        api.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().string();
                        JSONObject jObject = new JSONObject(json);
                        handleCameraImageProperty(jObject, cameraProperty);
                    }
                }catch (IOException | JSONException e){
                    Log.e("cameraCapability=>","exception=>"+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e("cameraCapability=>","error=>"+"");
            }
        });
    }

    /**
     * Both branches store the onScreenDisplay value, so the OSD flag mirrors the reply, and then
     * the whole reply is kept as the image parameters. A reply missing the key throws before
     * either is stored, and the exception is swallowed.
     */
    public void handleCameraImageProperty(JSONObject jObject, Camera cameraProperty){

        try {
            if(jObject.getBoolean("onScreenDisplay")){
                cameraProperty.getCameraSettings().set_camera_osd(jObject.getBoolean("onScreenDisplay"));
            }else {
                cameraProperty.getCameraSettings().set_camera_osd(jObject.getBoolean("onScreenDisplay"));
            }
            cameraProperty.getCameraSettings().setImageApiParameter(jObject);
        }catch (Exception e){

        }
    }

    /**
     * Loads motion detection areas, which the reply sends as a JSON array. An empty array is
     * skipped, so areas already on the camera stay. Non-200 replies and failures are only logged.
     */
    public void getMdAreas(Camera camera){
        final Camera cameraProperty = camera;
        String bearer = "Bearer " + IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);

        String camera_hash = camera.getCameraSettings().getHash();
        retrofit2.Call<ResponseBody> api = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getMdAreas(camera_hash,deviceId,bearer);
        api.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().string();
                        JSONArray jArray = new JSONArray(json);
                        if(jArray.length()>0){
                            handleMdAreasOf(CameraModel.this, jArray, cameraProperty);
                        }
                    }

                    }catch (IOException | JSONException e){
                    Log.e("cameraCapability=>","exception=>"+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e("cameraCapability=>","error=>"+"");
            }
        });
    }

    /**
     * Hands the raw array to the settings, which convert it into their own area list.
     */
    private void handleMdAreas(JSONArray jArray, Camera cameraProperty) {
        cameraProperty.getCameraSettings().setMDAreaFromApiResponse(jArray);
    }

    /**
     * Cancels a pending set-home request and frees its slot, so setPTZHome accepts the next
     * request.
     */
    public void stopSetPTZHome() {
		if (this.setPTZHomeTask != null)
		{
			this.setPTZHomeTask.cancel(true);
			this.setPTZHomeTask = null;
		}
	}

    /**
     * Fetches the capability object for one camera. On HTTP 200, handleCameraCapabilityObject
     * merges it into the camera's settings. Other codes and failures leave the settings unchanged.
     */
    public void getCameraCapability(Camera camera){
        final Camera cameraProperty = camera;
        String bearer = "Bearer " + IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);

        String camera_hash = camera.getCameraSettings().getHash();
        retrofit2.Call<ResponseBody> api = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraCapability(camera_hash,deviceId,bearer);
        api.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().string();
                        JSONObject jObject = new JSONObject(json);

                        handleCameraCapabilityObject(jObject,cameraProperty);
                    }
                }catch (IOException | JSONException e){
                    Log.e("cameraCapability=>","exception=>"+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e("cameraCapability=>","error=>"+"");
            }
        });
    }

    /**
     * Fetches connection details for one camera. On HTTP 200, handleCameraTokenProperty stores the
     * token, username and full connection info.
     */
    public void getCameraToken(Camera camera){
        final Camera cameraProperty = camera;
        String bearer = "Bearer " + IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);

        String camera_hash = camera.getCameraSettings().getHash();
        retrofit2.Call<ResponseBody> api = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraToken(camera_hash,deviceId,bearer);
        api.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().string();
                        JSONObject jObject = new JSONObject(json);
                        handleCameraTokenProperty(jObject, cameraProperty);

                    }
                }catch (IOException | JSONException e){
                    Log.e("cameraCapability=>","exception=>"+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e("cameraCapability=>","error=>"+"");
            }
        });
    }

    /**
     * MDA support and the position flag are reset to false before the reply is read, so a
     * capability that is no longer reported does not stay true. autoSetup must be present: if it
     * is missing, the exception stops the analytics and cloud event updates, while the resets
     * already done remain.
     */
    public void handleCameraCapabilityObject(JSONObject jObject, Camera cameraProperty){
        try {
            cameraProperty.getCameraSettings().setMdaSupport(false);
            JSONObject cameraCapability = cameraProperty.getCameraSettings().getCapabilities();
            if(cameraCapability== null){
                cameraCapability = new JSONObject();
            }
            // Builds the capability object from the existing one, or an empty one when none is
            // stored, together with the new reply. Analytics are written into that object further
            // down.
            cameraCapability = cameraProperty.getCameraSettings().getOldCapabilityObject(cameraCapability, jObject, cameraProperty.getCameraSettings());
            cameraProperty.getCameraSettings().set_camera_position_supported(false);
            if(jObject.has("image")) {
                JSONObject jObjectImage = jObject.getJSONObject("image");
                // The fisheye flag of the image section becomes the position-supported flag.
                // Without an image section the flag stays false.
                cameraProperty.getCameraSettings().set_camera_position_supported(jObjectImage.getBoolean("fisheye"));
            }
            boolean autoConfig  = jObject.getBoolean("autoSetup");
            cameraProperty.getCameraSettings().set_auto_config(autoConfig);
            cameraProperty.getCameraSettings().setAnalyticInCapabilityObject(cameraCapability);
            cameraProperty.setCameraSettings(cameraProperty.getCameraSettings());

            // The cloud event starts from the one already stored, if any, so only capture_mode is
            // changed. Without a recording section the stored cloud event is left as it is.
            if (jObject.has("recording")){
                JSONObject cameraEvent = new JSONObject();
                if(cameraProperty.getCameraSettings().getAttributes().containsKey("cloud_event")){
                    FenvotorEvent ccEvent = new FenvotorEvent((String) cameraProperty.getCameraSettings().getAttributes().get("cloud_event"));
                    cameraEvent = ccEvent.toJSON();
                }

                JSONObject jObjectRecAttribute = jObject.getJSONObject("recording");
                if (jObjectRecAttribute.has("captureFormats")){
                    JSONArray captureFormats = jObjectRecAttribute.getJSONArray("captureFormats");
                    // Only the first capture format is used. For example, ["jpeg", "video"] gives
                    // "JPEG", ["unknown"] gives "VIDEO", and an empty array leaves capture_mode
                    // unchanged.
                    if (captureFormats.length() > 0) {
                        String captureMode = captureFormats.getString(0);
                        if (captureMode.equalsIgnoreCase("UNKNOWN")) {
                            captureMode =  "VIDEO";
                        }
                        captureMode = captureMode.toUpperCase();
                        cameraEvent.put("capture_mode", captureMode);
                    }
                }
                cameraProperty.getCameraSettings().set_cloud_event(cameraEvent);
            }

        }catch (Exception e){
            Log.e("attributes=>","error"+e.getMessage());
        }
    }

    /**
     * Requests the cloud recording settings, selected by the "cloud" storage argument. The SD and
     * NAS variants below use the same endpoint with "sd" and "nas".
     */
    public void getCameraRecordModel(Camera camera){
        final Camera cameraProperty = camera;
        String bearer = "Bearer " + IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);

        String camera_hash = camera.getCameraSettings().getHash();
        retrofit2.Call<ResponseBody> api = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraRecordModel(camera_hash, "cloud",deviceId,bearer);
        api.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().string();
                        JSONObject jObject = new JSONObject(json);
                        handleCameraRecordMode(jObject, cameraProperty);
                    }
                }catch (IOException | JSONException e){
                    Log.e("cameraCapability=>","exception=>"+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e("cameraCapability=>","error=>"+"");
            }
        });
    }

    /**
     * Stores the converted SD reply both on this camera and in the model-wide sdEvent. Non-200
     * replies and failures change neither.
     */
    public void getCameraRecordingWithSd(Camera camera){
        String bearer = "Bearer " + IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);

        String camera_hash = camera.getCameraSettings().getHash();

        retrofit2.Call<ResponseBody> api = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraRecordModel(camera_hash, "sd",deviceId,bearer);
        api.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().string();
                        JSONObject sdObject = new JSONObject(json);
                        sdEvent = CommonMethods.sdEvent(sdObject);
                        camera.getCameraSettings().setSdEvent(sdEvent);
                        Log.e("storageObject=>","sd=>"+ sdObject);
                    }
                }catch (IOException | JSONException e){
                    Log.e("storageObject=>","exception=>"+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e("storageObject=>","error=>"+"");
            }
        });
    }

    /**
     * Stores the converted NAS reply both on this camera and in the model-wide nasEvent. Non-200
     * replies and failures change neither.
     */
    public void getCameraRecordingWithNas(Camera camera){
        String bearer = "Bearer " + IdentityManager.getAccessToken(context);
        String deviceId = IdentityManager.getDeviceId(context);

        String camera_hash = camera.getCameraSettings().getHash();

        retrofit2.Call<ResponseBody> api = RetrofitClient.getInstance(UtilsMethod.Companion.getBASE_URL()).getMyApi().getCameraRecordModel(camera_hash, "nas",deviceId,bearer);
        api.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                try {
                    if (response.code() == 200) {
                        String json = response.body().string();
                        JSONObject nasObject = new JSONObject(json);
                        Log.e("storageObject=>","nas=>"+nasObject.toString());
                        nasEvent = CommonMethods.nasEvent(nasObject);
                        camera.getCameraSettings().setNasEvent(nasEvent);
                    }

                }catch (IOException | JSONException e){
                    Log.e("storageObject=>","exception=>"+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                Log.e("storageObject=>","error=>"+"");
            }
        });
    }

    /**
     * A missing or JSON-null token is stored as an empty string, and a missing username as null.
     * The full reply is also kept as connection info. Any exception is swallowed, and fields
     * already set stay set.
     */
    public void handleCameraTokenProperty(JSONObject jObject, Camera cameraProperty){
        try {
            String cameraToken = "";
            if(jObject.has("token") && !jObject.isNull("token")){
                cameraToken  = jObject.getString("token");
            }
            cameraProperty.getCameraSettings().set_camera_token(cameraToken);

            String cameraUserName  = null;
            if(jObject.has("username") && !jObject.isNull("username")){
                cameraUserName = jObject.getString("username");
            }

            cameraProperty.getCameraSettings().set_camera_user(cameraUserName);
            cameraProperty.getCameraSettings().setConnectionInfo(jObject);

        }catch (Exception e){

        }
    }

    /**
     * recordMode and recordEnabled are required. If either is missing, the exception is logged and
     * no recording setting is stored. The cloud recording is built on top of the stored cloud
     * event, with the record mode upper-cased and the storage location fixed to CLOUD.
     */
    public void handleCameraRecordMode(JSONObject jObject, Camera cameraProperty){
        try {
            String recordMode  = jObject.getString("recordMode");
            Boolean recordEnabled = jObject.getBoolean("recordEnabled");
            JSONObject ccRecording = new JSONObject();
            if(cameraProperty.getCameraSettings().getAttributes().containsKey("cloud_event")){

                FenvotorEvent ccEvent = new FenvotorEvent((String) cameraProperty.getCameraSettings().getAttributes().get("cloud_event"));
                ccRecording = ccEvent.toJSON();
            }
            ccRecording.put("record_mode",recordMode.toUpperCase());
            ccRecording.put("enabled",recordEnabled);
            ccRecording.put("storage_location","CLOUD");

            // Video quality is replaced only when the reply has a non-null quality object.
            // Otherwise the previous quality stays.
            if(jObject.has("quality") && !jObject.isNull("quality")){
                JSONObject video_quality = jObject.getJSONObject("quality");
                cameraProperty.getCameraSettings().set_video_quality(video_quality);
            }
            // Event names are upper-cased into media_triggers, so ["motion", "audio"] becomes
            // ["MOTION", "AUDIO"]. Without events, any media_triggers taken from the stored cloud
            // event are kept.
            if(jObject.has("events") && !jObject.isNull("events")){
                JSONArray events = jObject.getJSONArray("events");
                JSONArray jArrayEvents = new JSONArray();
                for (int j=0; j< events.length(); j++) {
                    String event = events.get(j).toString();
                    jArrayEvents.put(event.toUpperCase());
                }
                ccRecording.put("media_triggers",jArrayEvents);
            }
            JSONObject sdRecording = cameraProperty.getCameraSettings().getStoredEvent(Constant.KEY_SD_EVENT);
            JSONObject nasRecording = cameraProperty.getCameraSettings().getStoredEvent(Constant.KEY_NAS_EVENT);
            Log.e("storgeData=>","sd=>"+ sdRecording.toString() + "\n nas=>"+ nasRecording.toString());
            // Stores the upper-cased mode together with the cloud, SD and NAS recording objects in
            // one call, so all three change together.
            cameraProperty.getCameraSettings().set_camera_record_mode(recordMode.toUpperCase(), ccRecording, sdRecording, nasRecording);
            cameraProperty.getCameraSettings().getCapabilities();
            cameraProperty.getCameraSettings().canZoom();
            cameraProperty.getCameraSettings().canPanTilt();

        }catch (Exception e){
            Log.e("capabilityObject=>","exception=>"+e.getMessage());
        }
    }

    /**
     * Returns the first camera whose hash equals cameraHash and skips cameras with a null hash. A
     * null or unknown hash gives null.
     */
    @Nullable
    public Camera getCameraForHash(String cameraHash) {

        for (Camera camera: cameraList)
        {
            if (camera.getCameraSettings().getHash()!=null && camera.getCameraSettings().getHash().equals(cameraHash))
            {
                return camera;
            }
        }

        return null;
    }

    /**
     * Marks the model as editing and replaces any pending edit request.
     * processSetCameraDataResponse clears the flag and applies the result.
     */
    public void edit(Camera cam, CameraSettings cameraSettings) {
        CCAndroidLog.d(getContext(), TAG, "Edit");

        this.isEditing = true;

        if (this.setCameraDataTask != null) {
            this.setCameraDataTask.cancel(true);
            this.setCameraDataTask = null;
        }
        this.setCameraDataTask = new SetCameraDataTask(this, cam, cameraSettings);
        this.setCameraDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * The camera is removed from the local list before the server answers, but camerasByLabel
     * keeps it until the next notification. The response handler refreshes from the server for
     * every code except authentication failures, so a failed delete shows the camera again after
     * that refresh.
     */
    public void delete(Camera cam, boolean saveMedia) {
        CCAndroidLog.d(getContext(), TAG, "Delete");

        this.isDeleting = true;
        cameraList.remove(cam);

        if (this.deleteCameraDataTask != null) {
            this.deleteCameraDataTask.cancel(true);
            this.deleteCameraDataTask = null;
        }
        this.deleteCameraDataTask = new DeleteCameraDataTask(this, cam, saveMedia);
        this.deleteCameraDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Replaces any pending delete-all-media request for a camera. Local media is dropped when the
     * response arrives.
     */
    public void deleteAllMedia(Camera cam) {
        CCAndroidLog.d(getContext(), TAG, "Delete All Media");

        if (this.deleteAllMediaCameraDataTask != null) {
            this.deleteAllMediaCameraDataTask.cancel(true);
            this.deleteAllMediaCameraDataTask = null;
        }
        this.deleteAllMediaCameraDataTask = new DeleteAllMediaCameraDataTask(this, cam);
        this.deleteAllMediaCameraDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Sends the given list as a bulk update and marks the model as editing. The parameter shadows
     * the field, so the model's own list is not replaced here.
     */
    public void updateCameras(CameraList cameraList) {
        CCAndroidLog.d(getContext(), TAG, "Update Cameras");

        this.isEditing = true;

        if (this.updateCamerasDataTask != null) {
            this.updateCamerasDataTask.cancel(true);
            this.updateCamerasDataTask = null;
        }
        this.updateCamerasDataTask = new UpdateCamerasDataTask(this, cameraList);
        this.updateCamerasDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true only when a new request was started. It returns false for a null hash or
     * direction, for a direction that is already busy, and for any direction without a case. For
     * example, two UP presses before the first reply give true and then false.
     */
    public boolean ptzCamera(String cameraHash, Enums.PTZDirection ptzDirection) {
		boolean result = false;

		if (ptzDirection != null && cameraHash != null) {
			switch (ptzDirection) {
				case UP: {
					if (this.sendPTZTaskUp == null) {
						this.sendPTZTaskUp = new PTZDataTask(this, cameraHash, ptzDirection);
						this.sendPTZTaskUp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						result = true;
					}
					break;
				}
				case DOWN: {
					if (this.sendPTZTaskDown == null) {
						this.sendPTZTaskDown = new PTZDataTask(this, cameraHash, ptzDirection);
						this.sendPTZTaskDown.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						result = true;
					}
					break;
				}
				case LEFT: {
					if (this.sendPTZTaskLeft == null) {
						this.sendPTZTaskLeft = new PTZDataTask(this, cameraHash, ptzDirection);
						this.sendPTZTaskLeft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						result = true;
					}
					break;
				}
				case RIGHT: {
					if (this.sendPTZTaskRight == null) {
						this.sendPTZTaskRight = new PTZDataTask(this, cameraHash, ptzDirection);
						this.sendPTZTaskRight.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						result = true;
					}
					break;
				}
				case HOME: {
					if (this.sendPTZTaskHome == null) {
						this.sendPTZTaskHome = new PTZDataTask(this, cameraHash, ptzDirection);
						this.sendPTZTaskHome.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						result = true;
					}
					// A busy task starts nothing
					break;
				}
				case IN: {
					if (this.sendPTZTaskIn == null) {
						this.sendPTZTaskIn = new PTZDataTask(this, cameraHash, ptzDirection);
						this.sendPTZTaskIn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						result = true;
					}
					// A busy task starts nothing
					break;
				}
				case OUT: {
					if (this.sendPTZTaskOut == null) {
						this.sendPTZTaskOut = new PTZDataTask(this, cameraHash, ptzDirection);
						this.sendPTZTaskOut.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
						result = true;
					}
					break;
				}
				default: {
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Cancels and frees all seven direction slots, so the next ptzCamera call in any direction
	 * starts a request. No PTZ listener is notified.
	 */
	public void stopSendPTZTasks() {
		if (this.sendPTZTaskDown != null)
		{
			this.sendPTZTaskDown.cancel(true);
			this.sendPTZTaskDown = null;
		}
		if (this.sendPTZTaskLeft != null)
		{
			this.sendPTZTaskLeft.cancel(true);
			this.sendPTZTaskLeft = null;
		}
		if (this.sendPTZTaskRight != null)
		{
			this.sendPTZTaskRight.cancel(true);
			this.sendPTZTaskRight = null;
		}
		if (this.sendPTZTaskUp != null)
		{
			this.sendPTZTaskUp.cancel(true);
			this.sendPTZTaskUp= null;
		}
		if (this.sendPTZTaskIn != null)
		{
			this.sendPTZTaskIn.cancel(true);
			this.sendPTZTaskIn= null;
		}
		if (this.sendPTZTaskOut != null)
		{
			this.sendPTZTaskOut.cancel(true);
			this.sendPTZTaskOut= null;
		}
		if (this.sendPTZTaskHome != null)
		{
			this.sendPTZTaskHome.cancel(true);
			this.sendPTZTaskHome = null;
		}
	}

	/**
	 * Starts a set-home request only when none is pending and reports whether it did. Unlike
	 * ptzCamera, it does not check the hash for null.
	 */
	public boolean setPTZHome(String cameraHash) {
		boolean result = false;

		if (this.setPTZHomeTask == null) {
			this.setPTZHomeTask = new SetPTZHomeTask(this, cameraHash);
			this.setPTZHomeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			result = true;
		}

		return result;
	}

    /**
     * Enforced form: the retry window is timed from this call.
     */
    public void executeAction(Enums.CameraControlType type, String action, HashMap<String, Object> dataMap) {
        executeAction(type, action, dataMap, true);
    }

    /**
     * Replaces any pending modify action, then adjusts the caller's map in place. "add" forces the
     * protocol to RTSP, and "edit" keeps a reference to the map for the success path. dataMap must
     * be non-null, and camera_token and WifiRegexStr must be strings when present.
     */
    public void executeAction(Enums.CameraControlType type, String action, HashMap<String, Object> dataMap, boolean deactivateCodeEnforced) {
        CCAndroidLog.d(getContext(), TAG, "Executing " + action + " action");

        if (this.modifyCameraDataTask != null) {
            this.modifyCameraDataTask.cancel(true);
            this.modifyCameraDataTask = null;
        }
        if ("edit".equals(action))
        {
            this.editOutputMap = dataMap;
        }

        if ("add".equals(action))
        { // HardCode RTSP for adding camera
            dataMap.put("protocol","RTSP");
        }
        // The window is reset on every call, retries included, so each retry recomputes it from
        // the map it receives.
        this.modifyCameraDataTaskRetryTimeoutIntervalInSeconds = 0;
        String camera_token = (String)dataMap.get("camera_token");
        String wifiRegexStr = (String)dataMap.get("WifiRegexStr");
        // A "connected" action whose token matches the regex anywhere gets a 60-second retry
        // window. For example, the pattern "^AB" with the token "AB12" matches and gives 60, and
        // "XAB" does not and gives 0.
        if ("connected".equals(action)&&camera_token!=null&&wifiRegexStr!=null)
        {
            Pattern pattern = Pattern.compile(wifiRegexStr);
            Matcher matcher = pattern.matcher(camera_token);
            this.modifyCameraDataTaskRetryTimeoutIntervalInSeconds = matcher.find()?60:0;
        }
        // Retries pass false here, so the start time stays at the first attempt and the window
        // runs out on schedule.
        if (deactivateCodeEnforced)
        {
            this.modifyCameraDataTaskStartTime=System.currentTimeMillis();
        }
        this.modifyCameraDataTask = new ModifyCameraDataTask(this, type, action, dataMap);
        this.modifyCameraDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Started only through getWirelessListFromHandler, when a delayed handler message fires. The
     * settings-based and token-based forms match the two kinds of objects the handler receives.
     */
    private void getWirelessList(CameraSettings selectedCamera) {
        cancelWirelessList();
        this.listWirelessDataTask = new ListCameraWirelessDataTask(this, selectedCamera);
        this.listWirelessDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
    private void getWirelessList(String cameraType, String cameraToken)
    {
        cancelWirelessList();
        this.listWirelessDataTask = new ListCameraWirelessDataTask(this, cameraType, cameraToken);
        this.listWirelessDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    /**
     * Cancels a pending list request, if any, without touching the handler or
     * wirelessListCallCount.
     */
    private void cancelWirelessList()
    {
        if (this.listWirelessDataTask != null)
        {
            this.listWirelessDataTask.cancel(true);
            this.listWirelessDataTask = null;
        }
    }

    /**
     * Removes pending message 1, the only kind this class posts to the handler, and so stops the
     * scan-then-poll loop before its next fetch.
     */
    public void cancelHandler()
    {
        if (this.handler != null)
        {
            this.handler.removeMessages(1);
            this.handler = null;
        }
    }


    /**
     * Replaces any pending wireless retrieve request. The result reaches wireless listeners
     * through onWirelessRetrieveResponse.
     */
    public void retrieveWireless(CameraSettings selectedCamera) {
        CCAndroidLog.d(getContext(), TAG, "Retrieve Wireless");

        cancelWirelessRetrieve();

        this.retrieveWirelessDataTask = new RetrieveCameraWirelessDataTask(this, selectedCamera);
        this.retrieveWirelessDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
    public void retrieveWireless(String cameraType, String cameraToken) {
        CCAndroidLog.d(getContext(), TAG, "Retrieve Wireless");

        cancelWirelessRetrieve();

        this.retrieveWirelessDataTask = new RetrieveCameraWirelessDataTask(this, cameraType, cameraToken);
        this.retrieveWirelessDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
    public void cancelWirelessRetrieve()
    {
        if (this.retrieveWirelessDataTask != null)
        {
            this.retrieveWirelessDataTask.cancel(true);
            this.retrieveWirelessDataTask = null;
        }
    }

    /**
     * Starting a scan also cancels any list request. A list fetch already queued on the handler
     * still fires unless cancelHandler is called.
     */
    public void scanWireless(CameraSettings selectedCamera) {
        CCAndroidLog.d(getContext(), TAG, "Scan Wireless");

        cancelWirelessScan();

        this.scanWirelessDataTask = new ScanCameraWirelessDataTask(this, selectedCamera);
        this.scanWirelessDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
    public void scanWireless(String cameraType, String cameraToken) {
        CCAndroidLog.d(getContext(), TAG, "Scan Wireless");

        cancelWirelessScan();

        this.scanWirelessDataTask = new ScanCameraWirelessDataTask(this, cameraType, cameraToken);
        this.scanWirelessDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
    /**
     * Also cancels the list task, because scan and list polling form one operation from the
     * listeners' point of view.
     */
    public void cancelWirelessScan()
    {
        if (this.scanWirelessDataTask != null)
        {
            this.scanWirelessDataTask.cancel(true);
            this.scanWirelessDataTask = null;
        }
        cancelWirelessList();
    }

    /**
     * Replaces any pending wireless set request. Listeners get only the response code through
     * onWirelessSetResponse.
     */
    public void setWireless(CameraSettings selectedCamera, String ssid, Enums.WirelessEncyptionType encryptionType, String password) {
        CCAndroidLog.d(getContext(), TAG, "Set Wireless");

        cancelWirelessSet();

        this.setWirelessDataTask = new SetCameraWirelessDataTask(this, selectedCamera, ssid, encryptionType, password);
        this.setWirelessDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public void setWireless(String cameraType, String cameraToken, String ssid, Enums.WirelessEncyptionType encryptionType, String password) {
        CCAndroidLog.d(getContext(), TAG, "Set Wireless");

        cancelWirelessSet();

        this.setWirelessDataTask = new SetCameraWirelessDataTask(this, cameraType, cameraToken, ssid, encryptionType, password);
        this.setWirelessDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public void cancelWirelessSet()
    {
        if (this.setWirelessDataTask != null)
        {
            this.setWirelessDataTask.cancel(true);
            this.setWirelessDataTask = null;
        }
    }

    /**
     * Cleans up only the upgrade manager. Camera data and pending tasks are left to clear().
     */
    public void logOutOccured() {
        UpgradeCenterManager.getInstance().cleanup();
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * The task field is nulled first, so a later refresh does not cancel a task that has already
     * finished. In every case the model's refreshing state is cleared at the end.
     */
    public void processGetCameraDataResponse(GetCameraDataResponse getCameraDataResponse) {
        this.getCameraDataTask = null;

        ResponseCode responseCode = getCameraDataResponse.getResponseCode();

        switch (responseCode) {
            case SUCCESS: {
                CameraList groupList = getCameraDataResponse.getCameraList();
                updateModel(groupList);
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                // Empties the list without cancelling tasks, rebuilding the index or notifying
                // update listeners.
                this.cameraList.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                invokeErrorListeners(responseCode);
                break;
            }
        }

        this.model.clearCameraModelRefreshing();
    }

    /**
     * A config warning is shown only when the message names an existing string resource.
     * getIdentifier returns 0 for an unknown name, and then nothing is shown. After that, the
     * response code decides how the returned camera is applied.
     */
    public void processSetCameraDataResponse(SetCameraDataResponse setCameraDataResponse) {
        this.setCameraDataTask = null;
        this.isEditing = false;

        ResponseCode responseCode = setCameraDataResponse.getResponseCode();
        if(setCameraDataResponse.getType()!=null && setCameraDataResponse.getMessage()!=null){

            if(setCameraDataResponse.getType().equals(context.getResources().getString(R.string.response_type_config_warning))){
                if(context != null){
                    @SuppressLint({"DiscouragedApi", "LocalSuppress"})
                        int resourceId = context.getResources().getIdentifier(setCameraDataResponse.getMessage(),
                                            "string",  context.getPackageName());

                    if(resourceId != 0){
                        Toast.makeText(context, context.getResources().getString(resourceId),Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        Camera camera = setCameraDataResponse.getCamera();
        switch (responseCode) {
            case SUCCESS: {
                updateModel(camera);
                break;
            }
            case AUTH_FAILURE: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            // The camera's capture mode is forced to IMAGE. When a camera was returned, listeners
            // are notified twice, once by updateModel and once directly.
            case CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED:
            {
                if (camera != null)
                {
                    camera.getCameraSettings().updateWithAttribute(context.getResources().getString(R.string.json_field_camera_capture_mode), "IMAGE");
                    updateModel(camera);
                }
                Toast.makeText(context, responseCode.getLabel(context), Toast.LENGTH_LONG).show();
                invokeUpdateListeners();
                break;
            }
            default: {
                // Applies whatever settings the server returned, so the cached camera matches the
                // server even after a failure. Listeners get both an error and an update.
                if (camera != null){
                    camera.getCameraSettings().updateSettingsFromMap(setCameraDataResponse.getResponseData());
                    updateModel(camera);
                }
                Toast.makeText(context, responseCode.getLabel(context), Toast.LENGTH_LONG).show();
                invokeErrorListeners(responseCode);
                invokeUpdateListeners();
                break;
            }
        }
    }

    /**
     * Handles the end of executeAction: on success it applies a stored edit and notifies the
     * listeners, on failure it retries inside the window or reports the failure. The action map
     * and the retry window come from executeAction.
     */
    public void processModifyCameraDataResponse(ModifyCameraDataResponse modifyCameraDataResponse) {
        ResponseCode responseCode = modifyCameraDataResponse.getResponseCode();

        CCAndroidLog.d(this.context, TAG, "processModifyCameraDataResponse : " + responseCode.toString());

        switch (responseCode) {
            case SUCCESS: {
                if ("edit".equals(modifyCameraDataResponse.getAction())&&editOutputMap != null)
                {
                    // Applies the edit to the cached camera straight away, so its settings show
                    // the change before the follow-up refresh arrives.
                    String hash = (String)editOutputMap.get(this.context.getResources().getString(R.string.json_field_camera_hash));
                    // Guarantees updateSettingsFromMap receives a schedule_hash key, empty when the edit
                    // supplied none.
                    if (!editOutputMap.containsKey("schedule_hash"))
                    {
                        editOutputMap.put("schedule_hash","");
                    }
                    Camera camera = getCameraForHash(hash);
                    if (camera!=null)
                    {
                        camera.getCameraSettings().updateSettingsFromMap(this.editOutputMap);
                        CommonMethods.globalCameraSetting = camera.getCameraSettings();
                    }
                }
                // Success listeners are called only when the reply carries data.
                if (modifyCameraDataResponse.getData()!=null)
                {
                    invokeActionsSuccessListeners(modifyCameraDataResponse.getCameraControlType(), modifyCameraDataResponse.getAction(), modifyCameraDataResponse.getData());
                }
                // These actions change the stored cameras, so a full refresh follows. Other
                // successful actions, such as "test", leave the list alone.
                if ("add".equals(modifyCameraDataResponse.getAction())||"edit".equals(modifyCameraDataResponse.getAction())||"remove".equals(modifyCameraDataResponse.getAction())||"skip".equals(modifyCameraDataResponse.getAction()))
                {
                    // Refresh the cameras if we are complete
                    this.model.refreshCameras();
                }
                break;
            }
            case CAPTURE_MODE_FIRMWARE_UPGRADE_REQUIRED: {
                Toast.makeText(this.context, responseCode.getLabel(this.context), Toast.LENGTH_LONG).show();
                break;
            }
            default: {
                // Retry while the retry window has not yet elapsed
                if(modifyCameraDataTaskRetryTimeoutIntervalInSeconds>0
                        && (System.currentTimeMillis()-modifyCameraDataTaskStartTime)/1000<modifyCameraDataTaskRetryTimeoutIntervalInSeconds)
                {
                    executeAction(modifyCameraDataResponse.getCameraControlType(), modifyCameraDataResponse.getAction(), modifyCameraDataResponse.getOutput(),false);
                    break;
                }

                this.invokeActionsFailedListeners(modifyCameraDataResponse.getCameraControlType(),responseCode, modifyCameraDataResponse.getAction(),modifyCameraDataResponse.getData());
                break;
            }
        }
        // Cleared after every response, success or not, so a later edit cannot reuse an earlier
        // map.
        editOutputMap = null;
    }

    /**
     * Frees the start task field. Authentication problems empty the list without notifying start
     * listeners. Every other code, failures included, reaches the start listeners.
     */
    public void processStartCameraResponse(StartCameraResponse startCameraResponse) {
        this.startCameraTask = null;
        ResponseCode responseCode = startCameraResponse.getResponseCode();

        switch (responseCode) {
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.cameraList.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                CCAndroidLog.d(getContext(), TAG, "InvokeStartListeners");
                invokeStartListeners(startCameraResponse.getCamera(), responseCode);
                break;
            }
        }
    }

    /**
     * isDeleting is reset before anything else, so isProcessingChange is already false when
     * listeners run. Delete listeners are notified last, after either the refresh is requested or
     * the data is cleared.
     */
    public void processDeleteCameraDataResponse(DeleteCameraDataResponse deleteCameraDataResponse) {
        ResponseCode responseCode = deleteCameraDataResponse.getResponseCode();

        this.isDeleting = false;

        switch (responseCode) {
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                // Refresh camera list
                this.model.refreshCameras();
                break;
            }
        }

        invokeDeleteListeners(responseCode);
    }

    /**
     * Local media for the camera is dropped and listeners are notified for every response code,
     * failures and authentication errors included.
     */
    public void processDeleteAllMediaCameraDataResponse(DeleteAllMediaCameraDataResponse deleteAllMediaCameraDataResponse) {
        ResponseCode responseCode = deleteAllMediaCameraDataResponse.getResponseCode();

        switch (responseCode) {
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
        }

        this.model.getMediaModel().deleteMediaForCamera(deleteAllMediaCameraDataResponse.getCameraHash());

        invokeDeleteAllMediaListeners(responseCode, deleteAllMediaCameraDataResponse.getCameraHash());
    }

    /**
     * Authentication problems return early, after clear(), so update listeners are not called.
     * Success and other errors both end with an update notification.
     */
    public void processUpdateCamerasDataResponse(UpdateCamerasDataResponse updateCamerasDataResponse) {
        this.updateCamerasDataTask = null;
        this.isEditing = false;

        ResponseCode responseCode = updateCamerasDataResponse.getResponseCode();

        switch (responseCode) {
            case SUCCESS: {
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                return;
            }
            default: {
                Toast.makeText(this.context, responseCode.getLabel(this.context), Toast.LENGTH_LONG).show();
                invokeErrorListeners(responseCode);
                break;
            }
        }

        invokeUpdateListeners();
    }

    /**
     * A successful scan only starts the job on the camera. Networks are fetched one second later
     * by a list request, carrying the scan's response object, which the handler uses to choose the
     * settings or token form. Other codes report an empty list at once.
     */
    public void processScanCameraWirelessDataResponse(ListCameraWirelessDataResponse scanCameraWirelessDataResponse) {
        cancelWirelessScan();

        ResponseCode responseCode = scanCameraWirelessDataResponse.getResponseCode();

        switch (responseCode) {
            case SUCCESS: {
                wirelessListCallCount = 0;
                handler = new GetWirelessListHandler();
                Message message = new Message();
                message.what = 1;
                message.obj = scanCameraWirelessDataResponse.getResponseObject();
                handler.sendMessageDelayed(message,1000);

                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                WirelessNetworkList wirelessNetworkList = new WirelessNetworkList();
                invokeWirelessScanListeners(responseCode, wirelessNetworkList);
                break;
            }
        }
    }

    /**
     * Polls until networks appear or five list replies have arrived. For example: scan OK, then
     * list 1 empty, then 2, 3 and 4 empty one second apart, then list 5 empty is reported as an
     * empty list. A reply with any network is reported at once.
     */
    public void processListCameraWirelessDataResponse(ListCameraWirelessDataResponse listCameraWirelessDataResponse) {
        wirelessListCallCount ++;
        cancelWirelessList();

        ResponseCode responseCode = listCameraWirelessDataResponse.getResponseCode();

        switch (responseCode) {
            case SUCCESS: {
                WirelessNetworkList networkList = listCameraWirelessDataResponse.getNetworkList();
                if (networkList.size()>0 || wirelessListCallCount >= 5)
                {
                    invokeWirelessScanListeners(responseCode, networkList);
                }
                else
                {
                    handler = new GetWirelessListHandler();
                    Message message = new Message();
                    message.what = 1;
                    message.obj = listCameraWirelessDataResponse.getResponseObject();
                    handler.sendMessageDelayed(message,1000);
                }
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                invokeWirelessScanListeners(responseCode, listCameraWirelessDataResponse.getNetworkList());
                break;
            }
        }
    }
    /**
     * Static, with no reference to a model: it looks up the current camera model from Model when
     * the message fires. A no-argument Handler binds to the Looper of the creating thread. Objects
     * of any other type are ignored.
     */
    public static class GetWirelessListHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Fetch wifi list
            Object object = msg.obj;
            if (object instanceof CameraSettings) {

                CameraSettings cameraSetting = (CameraSettings) object;
                CameraModel.getWirelessListFromHandler(Model.getInstance().getCameraModel(), cameraSetting);
            }
            else if(object instanceof ListCameraWirelessDataResponse.GetWirelessListTokenObject){
                 ListCameraWirelessDataResponse.GetWirelessListTokenObject tokenObject = (ListCameraWirelessDataResponse.GetWirelessListTokenObject)object;
                CameraModel.getWirelessListFromHandler(Model.getInstance().getCameraModel(), tokenObject.cameraType, tokenObject.cameraToken);
            }

        }
    }
    /**
     * On failure, listeners get a placeholder network built with null values and 0 instead of
     * null. Authentication problems clear the model and do not notify wireless listeners.
     */
    public void processRetrieveCameraWirelessDataResponse(RetrieveCameraWirelessDataResponse retrieveCameraWirelessDataResponse) {
        cancelWirelessRetrieve();

        ResponseCode responseCode = retrieveCameraWirelessDataResponse.getResponseCode();

        switch (responseCode) {
            case SUCCESS: {
                WirelessNetwork network = retrieveCameraWirelessDataResponse.getNetwork();
                invokeWirelessRetrieveListeners(responseCode, network);
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                WirelessNetwork network = new WirelessNetwork(null, null, 0);
                invokeWirelessRetrieveListeners(responseCode, network);
                break;
            }
        }
    }

    private void invokeWirelessRetrieveListeners(ResponseCode responseCode, WirelessNetwork network) {
        for (CameraModelWirelessListener listener : this.wirelessListeners) {
            listener.onWirelessRetrieveResponse(responseCode, network);
        }
    }

    private void invokeWirelessScanListeners(ResponseCode responseCode, WirelessNetworkList networkList) {
        for (CameraModelWirelessListener listener : this.wirelessListeners) {
            listener.onWirelessScanResponse(responseCode, networkList);
        }
    }

    private void invokeWirelessSetListeners(ResponseCode responseCode) {
        for (CameraModelWirelessListener listener : this.wirelessListeners) {
            listener.onWirelessSetResponse(responseCode);
        }
    }

    /**
     * Wireless listeners hear every code, including authentication failures after the model has
     * been cleared.
     */
    public void processSetCameraWirelessDataResponse(SetCameraWirelessDataResponse setCameraWirelessDataResponse) {
        cancelWirelessSet();

        ResponseCode responseCode = setCameraWirelessDataResponse.getResponseCode();

        switch (responseCode) {
            case SUCCESS: {
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                break;
            }
        }

        invokeWirelessSetListeners(responseCode);
    }

	/**
	 * Sets one in-progress flag from command, or for "init" from diskType. That flag decides how
	 * processEdgeStorageResponse reports the result, and it stays set until an edge storage
	 * listener is invoked or the command is cancelled. Only one edge storage task runs; a new call
	 * cancels the previous one.
	 */
	public void executeEdgeStorageCommand(String cameraHash, String location, String command, String diskType, String diskLabel, boolean silent, String alertString, int retryCount) {
		CCAndroidLog.d(getContext(), TAG, "edgeStorageCommand");
		// The task normally receives diskType as its action. The two compound init types send
		// "unmount" and keep their own flag, so the success reply can start the next step.
		String action = diskType;
		this.silent = silent;
		this.alertString = alertString;

		// Cancelling clears the old flags before new ones are set, so only the current command's
		// flag is active.
		if (this.edgeStorageDataTask != null) {
			this.edgeStorageDataTask.cancel(true);
			this.edgeStorageDataTask = null;
			this.clearFlags();
		}

		// A command with no case sets no flag. Its successful reply then matches no branch in
		// processEdgeStorageResponse, and no listener hears it.
		switch(command) {
			case "config":
			case "delete":
				this.isTogglingRedundantStorage = true;
				break;

			case "init":
				// "switchMountedNas" and "format" are matched case-sensitively and the others
				// ignore case. An init command needs a non-null diskType.
				if(diskType.equals("switchMountedNas")) {
					isSwitchingMountedNas = true;
					action = "unmount";
				} else if (diskType.equalsIgnoreCase("unmount_then_delete")) {
					isUnmountingThenDeleting = true;
					action = "unmount";
				} else if (diskType.equalsIgnoreCase("mount")) {
					if(this.alertString!=null){
						this.alertString = this.alertString.toUpperCase();
					}
					isMountingDevice = true;
				} else if (diskType.equalsIgnoreCase("unmount")) {
					if(this.alertString!=null){
						this.alertString = this.alertString.toUpperCase();
					}
					isUnMountingDevice = true;
				}
				else if(diskType.equals("format"))
				{
					isFormattingSDCard = true;
				}
				break;

			case "status":
				isQueryStatus = true;
				break;

			case "add_nas":
				addNasDeviceInProgess = true;
				break;

			case "remove_nas":
				removeNasDeviceInProgess = true;
				break;

			case "test":
				isTestInProgress = true;
				break;
		}

		this.edgeStorageDataTask = new EdgeStorageDataTask(this, cameraHash, location, command, action, diskLabel, retryCount);
		this.edgeStorageDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * On success, the reply is chosen from the flags in this order: status query, NAS switch,
	 * unmount-then-delete, then the other operations. Failures are retried while retryCount is
	 * above 0, except NAS_IN_USE, which is reported at once.
	 */
	public void processEdgeStorageResponse(EdgeStorageDataResponse edgeStorageDataResponse, HashMap<String, Object> resultsDataMap, EdgeStorageDataTask.EdgeStorageDataTaskParams params) {
		this.edgeStorageDataTask = null;
		ResponseCode responseCode = edgeStorageDataResponse.getResponseCode();

		switch (responseCode) {
			case SUCCESS: {
				if (this.isQueryStatus) {
					if (!this.silent) {
						// For a status query that is not silent, a reply without diskType gets a
						// "not found" alert and one with connected set to "false" gets a "no
						// device" alert. The connected value must be a String.
						if (resultsDataMap.containsKey("diskType") == false) {
							resultsDataMap.put("alert_Title", this.context.getResources().getString(R.string.Edge_Storage_not_found_title));
							resultsDataMap.put("alert_Description", this.context.getResources().getString(R.string.Edge_Storage_not_found_message));
						} else if (resultsDataMap.containsKey("connected") == true && Boolean.parseBoolean((String) resultsDataMap.get("connected")) == false) {
							resultsDataMap.put("alert_Title", this.context.getResources().getString(R.string.Edge_Storage_no_device_title));
							resultsDataMap.put("alert_Description", this.context.getResources().getString(R.string.Edge_Storage_no_device_description));
						}
					}
					invokeEdgeStorageListeners(responseCode, resultsDataMap, null);
				} else if (this.isSwitchingMountedNas) {
					HashMap<String, Object> successMap = new HashMap<String, Object>();
					successMap.put("switchMount", "true");
					invokeEdgeStorageListeners(responseCode, successMap, null);
				} else if (this.isUnmountingThenDeleting) {
					HashMap<String, Object> successMap = new HashMap<String, Object>();
					successMap.put("umountFinishedNowDelete", "true");
					invokeEdgeStorageListeners(responseCode, successMap, null);
				} else if (this.isFormattingSDCard || this.isMountingDevice || this.isUnMountingDevice || this.isTogglingRedundantStorage || this.addNasDeviceInProgess || this.removeNasDeviceInProgess || this.isTestInProgress) {
					HashMap<String, Object> successMap = new HashMap<String, Object>();
					if (!this.silent) {
						if (this.isFormattingSDCard) {
							// formatting completed successfully
							successMap.put("alert_Title", this.context.getResources().getString(R.string.Edge_Storage_format_success_title));
							successMap.put("alert_Description", this.context.getResources().getString(R.string.Edge_Storage_format_success_description, this.alertString));
						}else if (this.isTestInProgress) {
							// testing config completed successfully
							successMap.put("alert_Title", this.context.getResources().getString(R.string.Edge_Storage_test_pass_title));
							successMap.put("alert_Description", this.context.getResources().getString(R.string.Edge_Storage_test_pass_description, this.alertString));
						} else if (this.isMountingDevice) {
							// device mounted successfully
							successMap.put("alert_Title", this.context.getResources().getString(R.string.Edge_Storage_mount_success_title));
							successMap.put("alert_Description", this.context.getResources().getString(R.string.Edge_Storage_mount_success_description, this.alertString));
						} else if (this.isUnMountingDevice) {
							// device un-mounted successfully
							successMap.put("alert_Title", this.context.getResources().getString(R.string.Edge_Storage_unmount_success_title));
							successMap.put("alert_Description", this.context.getResources().getString(R.string.Edge_Storage_unmount_success_description, this.alertString));
						}
					}
					// requireRefresh is always set on this path. The returned command is "format",
					// "mount" or "unmount" for those flags and null for the other operations.
					successMap.put("requireRefresh", "true");
					String commandToProcess = null;
					if (isFormattingSDCard) {
						commandToProcess = "format";
					} else if (isMountingDevice) {
						commandToProcess = "mount";
					} else if (isUnMountingDevice) {
						commandToProcess = "unmount";
					}
					invokeEdgeStorageListeners(responseCode, successMap, commandToProcess);
				}

				break;

			}
			case NAS_IN_USE: {
				HashMap<String, Object> failedMessageMap = new HashMap<String, Object>();
				failedMessageMap.put("alert_Title", this.context.getResources().getString(R.string.Edge_Storage_delete_nas_title));
				failedMessageMap.put("alert_Description", this.context.getResources().getString(R.string.Edge_Storage_delete_nas_in_use, this.alertString));
				invokeEdgeStorageFailedListeners(responseCode, failedMessageMap, params.command);
				break;
			}
			default: {
				// Retries with retryCount - 1, so a first call with 2 allows three attempts in
				// all. The task field was already nulled, so the retry does not clear the earlier
				// flags, and the flags it sets are added to them. The task's action is passed as
				// the disk type, so a NAS switch is retried as a plain "unmount".
				if (params.retryCount>0)
				{
					this.executeEdgeStorageCommand(params.cameraHash,params.location,params.command,params.action,params.data,this.silent,this.alertString,params.retryCount-1);
				}
				else
				{
					// After the last attempt, a failed test gets its own alert and every other
					// command gets a generic failure alert.
					HashMap<String, Object> failedMessageMap = new HashMap<String, Object>();
					if (this.isTestInProgress) {
						failedMessageMap.put("alert_Title", this.context.getResources().getString(R.string.Edge_Storage_test_fail_title));
						failedMessageMap.put("alert_Description", this.context.getResources().getString(R.string.Edge_Storage_test_fail_description, this.alertString));
					}else {
						failedMessageMap.put("alert_Title", this.context.getResources().getString(R.string.Edge_Storage_operation_failed_title));
						failedMessageMap.put("alert_Description", this.context.getResources().getString(R.string.Edge_Storage_operation_failed_message));
					}
					invokeEdgeStorageFailedListeners(responseCode, failedMessageMap, params.command);
				}
				break;
			}
		}
	}

	/**
	 * Flags are reset only when a task was pending. If no task is pending, the flags stay as they
	 * are.
	 */
	public void cancelEdgeStorageCommand()
	{
		if (this.edgeStorageDataTask != null)
		{
			this.edgeStorageDataTask.cancel(true);
			this.edgeStorageDataTask = null;
			this.clearFlags();
		}
	}

	/**
	 * Replaces any pending area update. The areas are stored on the cached camera only when the
	 * server reports success.
	 */
	public void setMotionDetectionAreas(String cameraHash, ArrayList<MotionDetectionArea> motionDetectionAreas)
	{
		CCAndroidLog.d(this.context, TAG, "setMotionDetectionAreas");
		if (this.setMDAreaTask != null) {
			this.setMDAreaTask.cancel(true);
			this.setMDAreaTask = null;
		}
		this.setMDAreaTask = new SetMotionDetectionAreasDataTask(this, cameraHash, motionDetectionAreas);
		this.setMDAreaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    /**
     * Areas are stored only on success and only when the camera is still in the list. Listeners
     * get the code and that camera, which is null after clear() or for an unknown hash.
     */
    public void processSetMotionDetectionAreasDataResponse(SetMotionDetectionAreasDataResponse setMotionDetectionAreasDataResponse){
        this.setMDAreaTask = null;

        ResponseCode responseCode = setMotionDetectionAreasDataResponse.getResponseCode();
        switch (responseCode) {
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                break;
            }
        }

        Camera camera = getCameraForHash(setMotionDetectionAreasDataResponse.getCameraHash());
        if (setMotionDetectionAreasDataResponse.getResponseCode() == ResponseCode.SUCCESS && camera != null) {
            camera.getCameraSettings().setMDAreas(setMotionDetectionAreasDataResponse.getMotionDetectionAreas());
        }

        invokeMotionDetectionAreaListeners(setMotionDetectionAreasDataResponse.getResponseCode(), camera);
    }

    /**
     * Replaces any pending IP lookup. The token and camera type identify the camera to look up.
     */
    public void executeRetrieveCameraIPCommand(String token, String cameraType) {
        CCAndroidLog.d(getContext(), TAG, "executeRetrieveCameraIPCommand");

        if (this.retrieveIPAddressDataTask != null) {
            this.retrieveIPAddressDataTask.cancel(true);
            this.retrieveIPAddressDataTask = null;
        }

        this.retrieveIPAddressDataTask = new RetrieveIPAddressDataTask(this, token,cameraType);
        this.retrieveIPAddressDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * A successful reply must carry localIpAddress in the data map, because its text form is read
     * without a null check. Every other code, authentication failures included, goes to the failed
     * listeners without clearing the model.
     */
    public void processRetrieveCameraIPResponse(RetrieveIPAddressDataResponse retrieveIPAddressDataResponse, HashMap<String, Object> addedOutputData, String cameraName) {
		ResponseCode responseCode = retrieveIPAddressDataResponse.getResponseCode();

        switch (responseCode) {
            case SUCCESS: {

                String localIP = addedOutputData.get("localIpAddress").toString();
                invokeRetrieveCameraIPListeners(responseCode, localIP, cameraName);
                break;
            }
            default: {

                invokeRetrieveCameraIPFailedListeners(responseCode, cameraName);
                break;
            }
        }

	}

	/**
	 * Releases the task slot for UP, DOWN, LEFT, RIGHT, IN, OUT or HOME, so ptzCamera will accept the next
	 * request in that direction.
	 */
	public void processPTZTaskResponse(PTZDataResponse ptzDataResponse) {
		// Frees only the slot of the direction in the reply, so other directions that are still
		// pending stay blocked.
		switch (ptzDataResponse.getPTZDirection()) {
			case UP: {
				if (this.sendPTZTaskUp != null) {
					this.sendPTZTaskUp.cancel(true);
					this.sendPTZTaskUp = null;
				}
				break;
			}
			case DOWN: {
				if (this.sendPTZTaskDown != null) {
					this.sendPTZTaskDown.cancel(true);
					this.sendPTZTaskDown = null;
				}
				break;
			}
			case LEFT: {
				if (this.sendPTZTaskLeft != null) {
					this.sendPTZTaskLeft.cancel(true);
					this.sendPTZTaskLeft = null;
				}
				break;
			}
			case RIGHT: {
				if (this.sendPTZTaskRight != null) {
					this.sendPTZTaskRight.cancel(true);
					this.sendPTZTaskRight = null;
				}
				break;
			}
			case HOME: {
				if (this.sendPTZTaskHome != null) {
					this.sendPTZTaskHome.cancel(true);
					this.sendPTZTaskHome = null;
				}
				break;
			}
			case IN: {
				if (this.sendPTZTaskIn != null) {
					this.sendPTZTaskIn.cancel(true);
					this.sendPTZTaskIn = null;
				}
				break;
			}
			case OUT: {
				if (this.sendPTZTaskOut != null) {
					this.sendPTZTaskOut.cancel(true);
					this.sendPTZTaskOut = null;
				}
				break;
			}
		}

		// The slot is freed before the code is checked, so even after an authentication failure
		// the next ptzCamera call in that direction is accepted.
		ResponseCode responseCode = ptzDataResponse.getResponseCode();

		switch (responseCode) {
			case SUCCESS: {
				break;
			}
			case AUTH_FAILURE:
			case UPGRADE_REQUIRED: {
				this.clear();
				this.model.invokeAuthenticationFailureListeners();
				break;
			}
			default: {
				break;
			}
		}

		// PTZ listeners hear every code with the direction and hash of the reply.
		invokeSendPTZTaskListeners(responseCode, ptzDataResponse.getPTZDirection(), ptzDataResponse.getCameraHash());
	}
	/**
	 * Frees the set-home slot, handles authentication failure like the other handlers, and reports
	 * the result to the PTZ listeners.
	 */
	public void processSetPTZHomeTaskResponse(SetPTZHomeTaskResponse setPTZHomeTaskResponse) {
		if (this.setPTZHomeTask != null) {
			this.setPTZHomeTask.cancel(true);
			this.setPTZHomeTask = null;
		}

		ResponseCode responseCode = setPTZHomeTaskResponse.getResponseCode();

		switch (responseCode) {
			case SUCCESS: {
				break;
			}
			case AUTH_FAILURE:
			case UPGRADE_REQUIRED: {
				this.clear();
				this.model.invokeAuthenticationFailureListeners();
				break;
			}
			default: {
				break;
			}
		}

		invokeSetPTZHomeTaskListeners(responseCode, setPTZHomeTaskResponse.getCameraHash());
	}

    /**
     * Resets the ten edge storage in-progress flags. silent and alertString keep their values
     * until the next command sets them.
     */
    private void clearFlags()
    {
        this.isQueryStatus = false;
        this.isFormattingSDCard = false;
        this.isSwitchingMountedNas = false;
        this.isUnmountingThenDeleting = false;
        this.isTogglingRedundantStorage = false;
		this.addNasDeviceInProgess = false;
		this.removeNasDeviceInProgess = false;
		this.isTestInProgress = false;
		this.isMountingDevice = false;
		this.isUnMountingDevice = false;
    }

    /**
     * True from executeEdgeStorageCommand until the response reaches an edge storage listener or
     * the command is cancelled.
     */
    public boolean isBusy()
    {
        // Checks the same ten flags that clearFlags resets.
        return (isQueryStatus == true || isFormattingSDCard == true || isSwitchingMountedNas == true || isUnmountingThenDeleting== true || isTogglingRedundantStorage == true || addNasDeviceInProgess == true || removeNasDeviceInProgess == true || isTestInProgress == true || isMountingDevice == true || isUnMountingDevice ==true);
    }

    /**
     * Static entry points that let the static handler reach the private list fetch on the model it
     * looks up.
     */
    public static void getWirelessListFromHandler(CameraModel cameraModel, CameraSettings selectedCamera)
    {
        cameraModel.getWirelessList(selectedCamera);
    }

    public static void getWirelessListFromHandler(CameraModel cameraModel, String cameraType, String cameraToken)
    {
        cameraModel.getWirelessList(cameraType, cameraToken);
    }

    /**
     * Lets the Retrofit callback in getMdAreas hand its array to the private area handler.
     */
    public static void handleMdAreasOf(CameraModel cameraModel, JSONArray jArray, Camera cameraProperty)
    {
        cameraModel.handleMdAreas(jArray,cameraProperty);
    }

    /**
     * Implemented by screens driving PTZ. Both moves and set-home replies arrive here with the
     * camera hash.
     */
    public static interface CameraModelSendPTZListener {
		void onSendPTZResponse(ResponseCode responseCode, Enums.PTZDirection ptzDirection, String cameraHash);
		void onSetPTZHomeResponse(ResponseCode responseCode, String cameraHash);
    }

    public static interface CameraDeleteAllMediaListener {
        void onCameraDeleteAllMedia(ResponseCode responseCode, String hash);
    }

    public static interface CameraModelUpdateListener {
        void onCameraModelUpdate();
    }

    /**
     * Registered separately for ADD and EDIT, and called only for actions of that type.
     */
    public static interface CameraModelActionListener {
        void onActionSuccess(Enums.CameraControlType cameraControlType, String action, HashMap<String, Object> resultsMap);
        void onActionFailed(Enums.CameraControlType cameraControlType, ResponseCode responseCode, String action, HashMap<String, Object> dataMap);
    }

    public static interface CameraModelErrorListener {
        void onCameraModelError(ResponseCode responseCode);
    }

    public static interface CameraStartListener {
        void onCameraStart(Camera camera, ResponseCode responseCode);
    }

    public static interface CameraModelDeleteListener {
        void onCameraDeleted(ResponseCode responseCode);
    }

    /**
     * Scan results arrive only after the list polling ends, with networks, after the fifth empty
     * reply, or at once on an error code.
     */
    public static interface CameraModelWirelessListener {
        void onWirelessRetrieveResponse(ResponseCode responseCode, WirelessNetwork network);
        void onWirelessSetResponse(ResponseCode responseCode);
        void onWirelessScanResponse(ResponseCode responseCode, WirelessNetworkList networkList);

    }

	/**
	 * On success, command is "format", "mount", "unmount" or null. On failure it is the command
	 * that was attempted.
	 */
	public static interface EdgeStorageListener {
		void onEdgeStorageResponse(ResponseCode responseCode, HashMap<String, Object> resultsDataMap, String command);
		void onEdgeStorageFailedResponse(ResponseCode responseCode, HashMap<String, Object> failedDataMap, String command);
	}

	public static interface CameraModelMotionDetectionAreaListener
	{
		void onMotionDetectionAreasUpdated(ResponseCode responseCode, Camera camera);
	}

	/**
	 * Failure carries no IP, only the camera name passed to the response handler.
	 */
	public static interface RetrieveCameraIPListener
	{
		void onRetrieveIPResponse(ResponseCode responseCode, String localIP, String cameraName);
		void onRetrieveIPFailedResponse(ResponseCode responseCode, String cameraName);
	}
}
