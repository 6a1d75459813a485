/*
 * Holds the signed-in user's account state in memory and keeps it in step with the server. Each
 * request runs off the main thread, either as an AsyncTask started here or through a view model
 * that is handed this instance. Results come back through a matching public process or handle
 * method, which switches on the ResponseCode. On success the result is written into user or one of
 * the cached lists, a loaded flag is set and the matching listener set is told; on AUTH_FAILURE or
 * UPGRADE_REQUIRED most handlers wipe the state with clear() and raise the owning Model's
 * authentication-failure listeners. A full refresh fetches the user record first and, only when
 * that succeeds, chains the timezone, email, label and NAS fetches.
 */
package com.fenvotor.android.model.user;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.settings.NotificationEmailItem;
import com.fenvotor.android.controller.activity.settings.NotificationEmailViewModel;
import com.fenvotor.android.controller.activity.viewmodel.UserGroupViewModel;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.nas.NasDeviceViewModel;
import com.fenvotor.android.data.user.AddCameraLabelDataResponse;
import com.fenvotor.android.data.user.AddCameraLabelDataTask;
import com.fenvotor.android.data.user.DeleteCameraLabelDataResponse;
import com.fenvotor.android.data.user.DeleteCameraLabelDataTask;
import com.fenvotor.android.data.user.EditUserProfileDataTask;
import com.fenvotor.android.data.user.GetCameraLabelsDataResponse;
import com.fenvotor.android.data.user.GetCameraLabelsDataTask;
import com.fenvotor.android.data.user.GetNasListDataResponse;
import com.fenvotor.android.data.user.GetNasListDataTask;
import com.fenvotor.android.data.user.GetUserDataResponse;
import com.fenvotor.android.data.user.GetUserDataTask;
import com.fenvotor.android.data.user.GetUserEmailsDataResponse;
import com.fenvotor.android.data.user.GetUserEmailsDataTask;
import com.fenvotor.android.data.user.ModifyUserDataResponse;
import com.fenvotor.android.data.user.ModifyUserDataTask;
import com.fenvotor.android.data.user.SetCameraLabelDataResponse;
import com.fenvotor.android.data.user.SetCameraLabelDataTask;
import com.fenvotor.android.data.user.UserProfileDataResponse;
import com.fenvotor.android.data.user.nas.NasDeviceListResponseItem;
import com.fenvotor.android.data.user.xml.GetTimezoneXMLDataResponse;
import com.fenvotor.android.data.user.xml.GetTimezoneXMLDataTask;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.CameraLabel;
import com.fenvotor.android.model.camera.CameraList;
import com.fenvotor.android.model.camera.NasItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Each helper started here is given this instance. The process and handle methods below are public
 * so that results can be passed back into the model from outside it.
 */
public class UserModel {

    public static final String TAG = "UserModel";

    /**
     * Owning model. The handlers use it to raise authentication-failure listeners, to reach the
     * camera model and to end its user-refreshing state. It must therefore be set through the
     * two-argument constructor before any response is processed.
     */
    public Model model = null;
    /**
     * Used for debug logging and for the Toast shown when a user modification fails; it stays null
     * with the no-argument constructor.
     */
    public Context context = null;

    /**
     * Replaced wholesale by updateModel(User) and by clear(). A caller holding a reference
     * obtained earlier from getUser() keeps the old object after a refresh or a reset.
     */
    public User user = new User();

    /**
     * Listener sets are HashSets, so adding the same listener twice registers it once and
     * notification order is unspecified. The invoke loops iterate the live set, so a listener must
     * not add or remove itself while being called, or the iterator throws
     * ConcurrentModificationException.
     */
    public HashSet<UserModelUpdateListener> listeners = new HashSet<UserModelUpdateListener>();

    public HashSet<UserModelErrorListener> errorListeners = new HashSet<UserModelErrorListener>();

    public HashSet<UserProfileUpdateListener> profileListeners = new HashSet<UserProfileUpdateListener>();
    /**
     * Told of every camera-label outcome, success or failure, together with the kind of change
     * and, for a successful add, edit or delete, the label concerned.
     */
    public HashSet<CameraLabelsUpdateListener> labelsListener = new HashSet<CameraLabelsUpdateListener>();
    /**
     * Each listener here receives both NAS callbacks, one per list type.
     */
    public HashSet<NasListUpdateListener> nasListListener = new HashSet<NasListUpdateListener>();
    /**
     * Carries the label add, delete, assign and list requests. Until initUserGroupViewModel is
     * called, those label methods only set their flags and send nothing.
     */
    public UserGroupViewModel userGroupViewModel;
    /**
     * A single callback, not a set: each call to addNewPermissionListener replaces the previous
     * one. It fires after every user record stored by updateModel(User).
     */
    public RefreshNewUserPermission refreshNewUserPermission;

    /**
     * Handles of running tasks; a non-null value marks a request in flight. The starting methods
     * cancel and drop the previous task before creating a new one, and clear() cancels all of
     * them.
     */
    public GetUserDataTask getUserDataTask = null;
    public GetUserEmailsDataTask getUserEmailsDataTask = null;
    public GetTimezoneXMLDataTask getTimezoneXMLDataTask = null;
    public ModifyUserDataTask modifyUserDataTask = null;
    public GetCameraLabelsDataTask getCameraLabelsDataTask = null;
    public GetNasListDataTask getNasListDataTask = null;
    public AddCameraLabelDataTask addCameraLabelDataTask = null;
    public SetCameraLabelDataTask setCameraLabelDataTask = null;
    public DeleteCameraLabelDataTask deleteCameraLabelDataTask = null;
    public EditUserProfileDataTask editUserProfileDataTask = null;
    /**
     * Filled in place by updateModelTimezones rather than reassigned, so the list object returned
     * by getTimezones stays the same one across reloads.
     */
    public List<CCTimezone> timezones = new ArrayList<CCTimezone>();
    public NasItemList nasList = new NasItemList();
    /**
     * Also refilled in place, by updateNasDeviceList, and handed out as the live list by
     * getNasDeviceItemList.
     */
    public ArrayList<NasDeviceListResponseItem> nasDeviceList = new ArrayList<>();

    /**
     * isEditing covers requests sent through modifyUser; isLabelEditing covers camera-label add,
     * delete and edit. Each is set true when a request starts and false when its response is
     * processed.
     */
    public boolean isEditing = false;
    public boolean isLabelEditing = false;
    /**
     * A single flag shared by all fetches. Every refresh method sets it; it is cleared by the
     * email and label response handlers, by the failure branches of the user, timezone and NAS
     * handlers, by clearUserModelRefresh and by clear().
     */
    public boolean isRefreshing = false;
    /**
     * True once a user record is held, set by updateModel(User) or setIsLoadedTrue and reset by
     * clear().
     */
    public boolean isLoaded = false;
    public boolean isUserEmailsLoaded = false;
    public boolean isUserAccountLoaded = false;
    public boolean isCameraLabelsLoaded = false;
    public boolean isTimezoneXMLLoaded = false;
    public boolean isNasListLoaded = false;

    public boolean schedulingEnable = false;

    public UserModel() {

    }

    public UserModel(Model model, Context context) {

        // Runs the field initialisers first, so the listener sets and lists exist before model and
        // context are stored.
        this();

        this.model = model;
        this.context = context;
    }

    public Context getContext() {

        return this.context;
    }

    /**
     * Must be called before any label operation, because each label method skips its request while
     * this is null.
     */
    public void initUserGroupViewModel(UserGroupViewModel userGroupViewModel) {

        this.userGroupViewModel = userGroupViewModel;
    }

    public void addProfileUpdateListener(final UserProfileUpdateListener listener) {

        this.profileListeners.add(listener);
    }

    public void removeProfileUpdateListener(final UserProfileUpdateListener listener) {

        this.profileListeners.remove(listener);
    }

    public void addCameraLabelsUpdateListener(final CameraLabelsUpdateListener listener) {

        this.labelsListener.add(listener);
    }

    public void removeCameraLabelsUpdateListener(final CameraLabelsUpdateListener listener) {

        this.labelsListener.remove(listener);
    }

    public void addUpdateListener(final UserModelUpdateListener listener) {
        this.listeners.add(listener);
    }

    public void addNasListener(final NasListUpdateListener listener) {

        if (!this.nasListListener.contains(listener))
            this.nasListListener.add(listener);
    }

    /**
     * Replaces rather than adds, so only one permission callback is held at a time.
     */
    public void addNewPermissionListener(RefreshNewUserPermission refreshNewUserPermission) {

        this.refreshNewUserPermission = refreshNewUserPermission;
    }

    public void removeNasListener(final NasListUpdateListener listener) {

        if (this.nasListListener.contains(listener))
            this.nasListListener.remove(listener);
    }

    public void removeUpdateListener(final UserModelUpdateListener listener) {

        this.listeners.remove(listener);
    }

    public void addErrorListener(final UserModelErrorListener listener) {

        this.errorListeners.add(listener);
    }

    public void removeErrorListener(final UserModelErrorListener listener) {

        this.errorListeners.remove(listener);
    }

    //region Add Camera Label
    /////////////////////////////////////// Add Camera Label ///////////////////////////////////////

    public void addCameraLabel(String label) {

        // Marks a label edit as pending before delegating, so isProcessingLabelChange reports true
        // straight away. The group view model receives this instance along with the label; if no
        // view model has been set, no request is made.
        this.isLabelEditing = true;

        if (userGroupViewModel != null) {
            userGroupViewModel.addGroup(label, this);
        }
    }

    /**
     * Clears the task handle and the label-edit flag first, so isProcessingLabelChange already
     * reports false when the listeners run. Success adds the returned label to the user and
     * reports ADD with that label. Any code other than success, auth failure or upgrade-required
     * is reported to the label listeners as ADD with a null label.
     */
    public void processAddCameraLabelDataResponse(AddCameraLabelDataResponse addCameraLabelDataResponse) {

        this.addCameraLabelDataTask = null;
        this.isLabelEditing = false;

        ResponseCode responseCode = addCameraLabelDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                this.priv_addCameraLabel(addCameraLabelDataResponse.getCameraLabel());
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                // clear() runs before the authentication listeners, so they see an empty user and
                // no tasks in flight.
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                this.invokeCameraLabelsUpdateListener(responseCode, CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD, null);
                break;
            }
        }
    }

    //endregion

    //region Delete Camera Labels
    /////////////////////////////////////// Delete Camera Labels ///////////////////////////////////////

    public void removeCameraLabel(CameraLabel cameraLabel) {
        // The label is logged through its string form before delegating. The deletion is applied
        // to user only when processDeleteCameraLabelDataResponse sees SUCCESS.
        this.isLabelEditing = true;

        CCAndroidLog.d(context, TAG, "Deleting CameraLabel: " + cameraLabel);

        if (userGroupViewModel != null) {
            userGroupViewModel.deleteGroup(cameraLabel, this);
        }
    }

    /**
     * Same pattern as adding: the flag is reset first, then on success the returned label is
     * removed from the user and reported as DELETE with that label; other non-auth codes are
     * reported as DELETE with a null label.
     */
    public void processDeleteCameraLabelDataResponse(DeleteCameraLabelDataResponse deleteCameraLabelDataResponse) {

        this.deleteCameraLabelDataTask = null;
        this.isLabelEditing = false;

        ResponseCode responseCode = deleteCameraLabelDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                this.priv_removeCameraLabel(deleteCameraLabelDataResponse.getCameraLabel());
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                this.invokeCameraLabelsUpdateListener(responseCode, CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE, null);
                break;
            }
        }
    }

    //endregion

    //region Edit Camera Labels
    /////////////////////////////////////// Edit Camera Labels ///////////////////////////////////////

    public void updateCameraLabel(CameraLabel cameraLabel, List<String> public_ids, List<String> cameras_assigned_ids) {
        this.isLabelEditing = true;
    }

    /**
     * Passes the label, its public ids, the assigned camera ids and the two camera lists, for
     * cameras to assign and to remove, to the group view model together with this instance.
     */
    public void updateCameraLabelWithPublicApi(CameraLabel cameraLabel, List<String> public_ids, List<String> cameras_assigned_ids, CameraList cameraAssignToIds, CameraList cameraRemoveTOIds) {
        this.isLabelEditing = true;
        if (userGroupViewModel != null) {
            userGroupViewModel.assignsCameraToGroup(cameraLabel, public_ids, cameras_assigned_ids, this, cameraAssignToIds, cameraRemoveTOIds);
        }
    }

    /**
     * On success the user's copy of the label is replaced and EDIT is reported with the new label.
     * Only after those listeners have run are the cameras retagged, so a label listener that reads
     * camera data still sees the old assignment.
     */
    public void processSetCameraLabelDataResponse(SetCameraLabelDataResponse setCameraLabelDataResponse) {

        this.setCameraLabelDataTask = null;
        this.isLabelEditing = false;

        ResponseCode responseCode = setCameraLabelDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                this.priv_updateCameraLabel(setCameraLabelDataResponse.getCameraLabel());
                // Camera hashes are optional; without them only the label itself changes and the
                // camera model is left alone.
                if (setCameraLabelDataResponse.getCameraHashes() != null) {
                    // Each camera matching a hash is tagged with the edited label's id through the
                    // camera model.
                    this.model.getCameraModel().updateCamerasByHashWithLabel(setCameraLabelDataResponse.getCameraHashes(), setCameraLabelDataResponse.getCameraLabel().getLabelId());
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
                this.invokeCameraLabelsUpdateListener(responseCode, CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT, null);
                break;
            }
        }
    }

    //endregion

    //region Processing
    /////////////////////////////////////// Processing ///////////////////////////////////////

    public boolean isProcessingChange() {
        return this.isEditing;
    }

    public boolean isProcessingLabelChange() {
        return this.isLabelEditing;
    }

    /**
     * Profile edits have no flag of their own; a live task handle is the signal. It is cleared in
     * handleEditUserProfileResponse and in clear().
     */
    public boolean isProcessingProfileChange() {
        return this.editUserProfileDataTask != null;
    }

    public boolean isUserDataLoaded() {
        return this.isLoaded;
    }

    public boolean isUserAccountLoaded() {
        return this.isUserAccountLoaded;
    }

    public boolean isUserEmailsLoaded() {
        return this.isUserEmailsLoaded;
    }

    public boolean isCameraLabelsLoaded() {
        return this.isCameraLabelsLoaded;
    }

    public boolean isTimezoneXMLLoaded() {
        return this.isTimezoneXMLLoaded;
    }

    public boolean isRefreshing() {
        return this.isRefreshing;
    }

    //endregion

    //region User Data
    /////////////////////////////////////// User Data ///////////////////////////////////////

    public User getUser() {

        return this.user;
    }

    /**
     * Marks the user as loaded without replacing user and without notifying any listener.
     */
    public void setIsLoadedTrue() {

        this.isLoaded = true;
    }

    /**
     * Replaces the user and marks it loaded, then runs the permission callback before the update
     * listeners, so that callback always runs first.
     */
    private void updateModel(User user) {

        this.user = user;
        this.isLoaded = true;
        if (refreshNewUserPermission != null) {
            refreshNewUserPermission.refreshUserPermission();
        }

        this.invokeUpdateListeners();
    }

    /**
     * Writes the plain email strings onto the current user object and notifies update listeners.
     * After clear(), the emails land on the fresh empty User.
     */
    public void updateModelEmails(List<String> userEmails) {

        this.user.setNotifcationEmails(userEmails);
        this.isUserEmailsLoaded = true;

        this.invokeUpdateListeners();
    }

    /**
     * Variant for NotificationEmailItem entries. It likewise sets the emails-loaded flag and
     * notifies the update listeners.
     */
    public void updateModelEmailsWithPublicApi(List<NotificationEmailItem> userEmails) {

        this.user.setNotifcationEmailsWithPublicApi(userEmails);
        this.isUserEmailsLoaded = true;

        this.invokeUpdateListeners();
    }

    /**
     * Clears and then copies into the existing list. Passing this.timezones itself would empty it
     * before the copy, leaving it empty.
     */
    private void updateModelTimezones(List<CCTimezone> timezones) {

        this.timezones.clear();
        this.timezones.addAll(timezones);
        this.isTimezoneXMLLoaded = true;

        this.invokeUpdateListeners();
    }

    /**
     * Stores the full label list and reports it as UPDATE with SUCCESS and a null label. That
     * combination marks a complete reload, as opposed to a single add, edit or delete.
     */
    private void updateCameraLabels(List<CameraLabel> cameraLabels) {
        Log.e("UserGroupViewModel2=>", cameraLabels.size() + "");

        this.user.setCameraLabels(cameraLabels);
        this.isCameraLabelsLoaded = true;

        this.invokeCameraLabelsUpdateListener(ResponseCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.UPDATE, null);
    }

    /**
     * Copies into the existing nasList, then notifies with the argument that was passed in rather
     * than the stored copy.
     */
    private void updateNasList(NasItemList nasItems) {

        this.nasList.clear();
        this.nasList.addAll(nasItems);
        this.isNasListLoaded = true;

        this.invokeNasUpdateListeners(nasItems);
    }

    /**
     * Maps each device to its name, keeping order. For example, devices named A and B give [A, B],
     * and an empty list gives an empty list; a null argument throws when the loop starts.
     */
    public ArrayList<String> returnStringList(ArrayList<NasDeviceListResponseItem> nasdeviceList) {
        ArrayList<String> items = new ArrayList<>();
        for (NasDeviceListResponseItem items1 : nasdeviceList) {
            items.add(items1.getName());
        }
        return items;
    }

    /**
     * Refills nasDeviceList in place and sets the NAS loaded flag. Listeners receive the passed
     * list, not the stored one.
     */
    private void updateNasDeviceList(ArrayList<NasDeviceListResponseItem> nasList) {

        this.nasDeviceList.clear();
        this.nasDeviceList.addAll(nasList);
        this.isNasListLoaded = true;

        this.invokeNasDeviceUpdateListeners(nasList);
    }

    //endregion

    //region Refresh
    /////////////////////////////////////// Refresh ///////////////////////////////////////

    public void refresh() {

        // Sets the refresh flag, then cancels and drops any user fetch still running before
        // starting a new one. The new task runs on the shared thread pool rather than AsyncTask's
        // default serial executor, so it can run alongside the other fetches.
        this.isRefreshing = true;

        if (this.getUserDataTask != null) {
            this.getUserDataTask.cancel(true);
            this.getUserDataTask = null;
        }

        this.getUserDataTask = new GetUserDataTask(this);
        this.getUserDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void refreshUserEmails() {

        // A new NotificationEmailViewModel is built on each call and given this instance;
        // getUserEmailsDataTask is not assigned on this path.
        this.isRefreshing = true;
        NotificationEmailViewModel notificationEmailViewModel = new NotificationEmailViewModel(this);
        notificationEmailViewModel.getNotificationEmails();
    }

    public void refreshTimezoneXML() {

        this.isRefreshing = true;

        if (this.getTimezoneXMLDataTask != null) {
            this.getTimezoneXMLDataTask.cancel(true);
            this.getTimezoneXMLDataTask = null;
        }

        this.getTimezoneXMLDataTask = new GetTimezoneXMLDataTask(this);
        this.getTimezoneXMLDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }

    public void refreshCameraLabels() {
        this.isRefreshing = true;

        if (userGroupViewModel != null) {
            // The label list is requested through the group view model, which receives this
            // instance.
            this.userGroupViewModel.getGroupList(this);
        }
    }

    public void refreshNasList() {
        this.isRefreshing = true;

        // Builds a NasDeviceViewModel from this model with a null second argument, then asks it
        // for the device list.
        new NasDeviceViewModel(this, null).getNasDeviceList();
    }


    /**
     * On success it stores the user, then chains four follow-up loads in order: timezones,
     * notification emails, camera labels and NAS devices. isRefreshing is left set on success, and
     * each follow-up sets it again. On any other code the flag is cleared here and the Model is
     * told that the user refresh has ended.
     */
    public void processGetUserDataResponse(GetUserDataResponse getUserDataResponse) {

        this.getUserDataTask = null;

        ResponseCode responseCode = getUserDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                // Must run before the follow-up loads, so user already holds the new record when
                // their results are written onto it.
                this.updateModel(getUserDataResponse.getUser());

                this.refreshTimezoneXML();
                this.refreshUserEmails();
                this.refreshCameraLabels();
                this.refreshNasList();
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                this.isRefreshing = false;
                this.model.clearUserModelRefreshing();
                break;
            }
            default: {
                this.invokeErrorListeners(responseCode);
                this.isRefreshing = false;
                this.model.clearUserModelRefreshing();
                break;
            }
        }
    }

    /**
     * Unlike the user handler, it ends the refresh state after the switch on every outcome. The
     * flag is shared, so this ends the refresh state for the whole model even if other fetches
     * from the same refresh are still running.
     */
    public void processGetUserEmailsDataResponse(GetUserEmailsDataResponse getUserEmailsDataResponse) {

        this.getUserEmailsDataTask = null;

        ResponseCode responseCode = getUserEmailsDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                this.updateModelEmails(getUserEmailsDataResponse.getUserEmails());
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                this.invokeErrorListeners(responseCode);
                break;
            }
        }

        this.isRefreshing = false;
        this.model.clearUserModelRefreshing();
    }

    /**
     * A successful reload goes through updateCameraLabels. Other non-auth codes are reported as
     * UPDATE with that code and a null label rather than to the error listeners. The refresh state
     * ends after the switch on every outcome.
     */
    public void processGetCameraLabelsDataResponse(GetCameraLabelsDataResponse getCameraLabelsDataResponse) {

        this.getCameraLabelsDataTask = null;

        ResponseCode responseCode = getCameraLabelsDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                this.updateCameraLabels(getCameraLabelsDataResponse.getCameraLabels());
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                this.invokeCameraLabelsUpdateListener(responseCode, CameraLabelsUpdateListener.CameraLabelsUpdateType.UPDATE, null);
                break;
            }
        }

        this.isRefreshing = false;
        this.model.clearUserModelRefreshing();
    }

    /**
     * On success the timezones are stored and the refresh state is left as it is; only the failure
     * branches end it here.
     */
    public void processGetTimezonesResponse(GetTimezoneXMLDataResponse getTimezoneXMLDataResponse) {

        this.getTimezoneXMLDataTask = null;

        ResponseCode responseCode = getTimezoneXMLDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                this.updateModelTimezones(getTimezoneXMLDataResponse.getTimezones());
                this.isTimezoneXMLLoaded = true;
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                this.isRefreshing = false;
                this.model.clearUserModelRefreshing();
                break;
            }
            default: {
                this.invokeErrorListeners(responseCode);
                this.isRefreshing = false;
                this.model.clearUserModelRefreshing();
                break;
            }
        }
    }

    /**
     * On success the device list replaces the cached one and the NAS listeners are told; only the
     * failure branches end the refresh state.
     */
    public void processGetNasListDataResponse(GetNasListDataResponse getNasListDataResponse) {

        this.getNasListDataTask = null;
        ResponseCode responseCode = getNasListDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                this.updateNasDeviceList(getNasListDataResponse.getNasDeviceList());
                this.isNasListLoaded = true;
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.clear();
                this.model.invokeAuthenticationFailureListeners();
                this.isRefreshing = false;
                this.model.clearUserModelRefreshing();
                break;
            }
            default: {
                this.invokeErrorListeners(responseCode);
                this.isRefreshing = false;
                this.model.clearUserModelRefreshing();
                break;
            }
        }
    }

    //endregion

    //region Modify User
    /////////////////////////////////////// Modify User ///////////////////////////////////////

    public void updateTimezone(String timezone) {

        // Each setter below turns its value into a string and goes through modifyUser. The user
        // object changes only after the server reports success, in updateModel(type, value).
        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_TimezoneEdit, timezone);
    }

    public void updateStorageBuffer(Enums.StorageBuffer storageBuffer) {

        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_AutoRecycleEdit, storageBuffer.toString());
    }

    public void updateNewsletterOptIn(boolean optin) {

        // Sent as "1" or "0"; updateModel(type, value) turns it back into a boolean by comparing
        // it with "1", so true becomes "1" and then true again.
        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_NewsletterEdit, optin ? "1" : "0");
    }

    public void updateGlobalMotionDetection(Enums.Status motionDetection) {

        // Sent through the status's string form and read back with Enums.Status.getStatus on
        // success.
        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_GlobalMotionDetectionEdit, motionDetection.toString());
    }

    public void addNotificationEmail(String email) {

        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_NotificationEmailAdd, email);
    }

    /**
     * Public-API path: a new NotificationEmailViewModel handles the request, so neither isEditing
     * nor modifyUserDataTask is touched.
     */
    public void addNotificationEmailWithPublic(String email) {

        NotificationEmailViewModel notificationEmailViewModel = new NotificationEmailViewModel(this);
        notificationEmailViewModel.addNewEmail(email);
    }

    public void removeNotificationEmail(String email) {

        this.modifyUser(ModifyUserDataTask.UserModificationType.UserModificationType_NotificationEmailRemove, email);
    }

    /**
     * Hands the email, its primary marker and the id list to a new NotificationEmailViewModel;
     * this path bypasses modifyUser.
     */
    public void removeNotificationEmailsWithPublic(String email, boolean isPrimary, ArrayList<Integer> emails) {

        NotificationEmailViewModel notificationEmailViewModel = new NotificationEmailViewModel(this);
        notificationEmailViewModel.deleteEmail(email, isPrimary, emails);
    }

    /*********************************** Args Modification **********************************/

    private void modifyUser(ModifyUserDataTask.UserModificationType modification, String value) {

        // Only one modification is tracked at a time. A second call cancels and replaces the
        // first, so after two quick edits modifyUserDataTask refers to the later one.
        this.isEditing = true;
        CCAndroidLog.d(this.context, TAG, "Modifying UserModel: " + modification + ":" + value);

        if (this.modifyUserDataTask != null) {
            this.modifyUserDataTask.cancel(true);
            this.modifyUserDataTask = null;
        }

        this.modifyUserDataTask = new ModifyUserDataTask(this, modification, value);
        this.modifyUserDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }

    /**
     * On success the confirmed type and value are applied to the user. Auth and upgrade failures
     * only raise the authentication listeners, without calling clear(). Any other code shows its
     * label as a long Toast, then notifies the error listeners, then the update listeners, which
     * see the user unchanged.
     */
    public void processModifyUserDataResponse(ModifyUserDataResponse modifyUserDataResponse) {

        this.isEditing = false;

        ResponseCode responseCode = modifyUserDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                this.updateModel(modifyUserDataResponse.getModificationType(), modifyUserDataResponse.getModificationValue());
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.model.invokeAuthenticationFailureListeners();
                break;
            }
            default: {
                Toast.makeText(this.context, responseCode.getLabel(this.context), Toast.LENGTH_LONG).show();
                this.invokeErrorListeners(responseCode);
                this.invokeUpdateListeners();
                break;
            }
        }
    }

    /**
     * Applies the edited label to the user before notifying, so the EDIT listeners read the new
     * state.
     */
    public void priv_updateCameraLabel(CameraLabel cameraLabel) {

        this.user.updateCameraLabel(cameraLabel);
        this.invokeCameraLabelsUpdateListener(ResponseCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.EDIT, cameraLabel);
    }

    private void priv_addCameraLabel(CameraLabel cameraLabel) {

        this.user.addCameraLabel(cameraLabel);
        this.invokeCameraLabelsUpdateListener(ResponseCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.ADD, cameraLabel);
    }

    private void priv_removeCameraLabel(CameraLabel cameraLabel) {

        this.user.removeCameraLabel(cameraLabel);
        this.invokeCameraLabelsUpdateListener(ResponseCode.SUCCESS, CameraLabelsUpdateListener.CameraLabelsUpdateType.DELETE, cameraLabel);
    }

    /**
     * Converts the string back into the user's field: storage buffer and status go through their
     * enum lookups, and the newsletter flag is true only for "1". A type with no case leaves the
     * user unchanged, yet the update listeners are still called. A null value would throw in the
     * newsletter case.
     */
    private void updateModel(ModifyUserDataTask.UserModificationType modification, String value) {

        switch (modification) {
            case UserModificationType_AutoRecycleEdit: {
                this.user.setStorageBuffer(Enums.StorageBuffer.getStorageBuffer(value));
                break;
            }
            case UserModificationType_TimezoneEdit: {
                this.user.setTimezone(value);
                break;
            }
            case UserModificationType_GlobalMotionDetectionEdit: {
                this.user.setSystemStatus(Enums.Status.getStatus(value));
                break;
            }
            case UserModificationType_NotificationEmailAdd: {
                this.user.addNotificationEmail(value);
                break;
            }
            case UserModificationType_NotificationEmailRemove: {
                this.user.removeNotificationEmail(value);
                break;
            }
            case UserModificationType_NewsletterEdit: {
                this.user.setEmailOptIn(value.equals("1"));
                break;
            }
        }

        this.invokeUpdateListeners();
    }

    //endregion

    //region Edit User Profile
    /////////////////////////////////////// Edit User Profile ///////////////////////////////////////

    public void editUserProfile(HashMap<String, Object> args) {


        // A running profile edit is cancelled first and args is passed on to the new task. No
        // editing flag is set here; isProcessingProfileChange reads the task field instead.
        if (this.editUserProfileDataTask != null) {
            this.editUserProfileDataTask.cancel(true);
            this.editUserProfileDataTask = null;
        }

        this.editUserProfileDataTask = new EditUserProfileDataTask(this, args);
        this.editUserProfileDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }

    /**
     * On success the response's request map is written into the user through updateUserValues. An
     * auth or upgrade failure returns early, so the profile listeners are not told; every other
     * code, success included, reaches them.
     */
    public void handleEditUserProfileResponse(UserProfileDataResponse userProfileDataResponse) {

        this.editUserProfileDataTask = null;

        ResponseCode responseCode = userProfileDataResponse.getResponseCode();
        switch (responseCode) {
            case SUCCESS: {
                this.user.updateUserValues(userProfileDataResponse.getRequestMap());
                break;
            }
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED: {
                this.model.invokeAuthenticationFailureListeners();
                return;
            }
            default: {
                break;
            }
        }

        this.invokeUserProfileUpdateListeners(responseCode);
    }

    //endregion

    public void clearUserModelRefresh() {

        // Ends the refresh state here and in the Model in a single call, matching what the
        // response handlers do.
        this.isRefreshing = false;
        this.model.clearUserModelRefreshing();
    }

    public void clear() {

        // Cancels and drops every task handle, then replaces user and resets the editing,
        // refreshing and loaded flags. isLabelEditing, isTimezoneXMLLoaded, isNasListLoaded, the
        // timezone and NAS lists and all listener sets keep their values.
        if (this.getUserDataTask != null) {
            this.getUserDataTask.cancel(true);
            this.getUserDataTask = null;
        }

        if (this.getTimezoneXMLDataTask != null) {
            this.getTimezoneXMLDataTask.cancel(true);
            this.getTimezoneXMLDataTask = null;
        }

        if (this.getUserEmailsDataTask != null) {
            this.getUserEmailsDataTask.cancel(true);
            this.getUserEmailsDataTask = null;
        }

        if (this.modifyUserDataTask != null) {
            this.modifyUserDataTask.cancel(true);
            this.modifyUserDataTask = null;
        }

        if (this.getCameraLabelsDataTask != null) {
            this.getCameraLabelsDataTask.cancel(true);
            this.getCameraLabelsDataTask = null;
        }

        if (this.addCameraLabelDataTask != null) {
            this.addCameraLabelDataTask.cancel(true);
            this.addCameraLabelDataTask = null;
        }

        if (this.setCameraLabelDataTask != null) {
            this.setCameraLabelDataTask.cancel(true);
            this.setCameraLabelDataTask = null;
        }

        if (this.deleteCameraLabelDataTask != null) {
            this.deleteCameraLabelDataTask.cancel(true);
            this.deleteCameraLabelDataTask = null;
        }

        if (this.editUserProfileDataTask != null) {
            this.editUserProfileDataTask.cancel(true);
            this.editUserProfileDataTask = null;
        }

        if (this.getNasListDataTask != null) {
            this.getNasListDataTask.cancel(true);
            this.getNasListDataTask = null;
        }
        this.user = new User();
        this.isEditing = false;
        this.isRefreshing = false;
        this.isLoaded = false;
        this.isUserEmailsLoaded = false;
        this.isUserAccountLoaded = false;
        this.isCameraLabelsLoaded = false;
    }

    //region Listener Invoking
    /////////////////////////////////////// Listener Invoking ///////////////////////////////////////

    public void invokeUpdateListeners() {

        // Callbacks run synchronously on the calling thread, in unspecified HashSet order.
        for (final UserModelUpdateListener listener : this.listeners) {
            listener.onUserModelUpdate();
        }
    }

    public void invokeErrorListeners(ResponseCode responseCode) {

        for (final UserModelErrorListener listener : this.errorListeners) {
            listener.onUserModelError(responseCode);
        }
    }

    public void invokeUserProfileUpdateListeners(ResponseCode responseCode) {

        for (final UserProfileUpdateListener listener : this.profileListeners) {
            listener.onUserProfileUpdate(responseCode);
        }
    }

    /**
     * cameraLabel is null for failures and for full-list UPDATE reloads, and holds the affected
     * label for a successful ADD, EDIT or DELETE.
     */
    public void invokeCameraLabelsUpdateListener(ResponseCode responseCode, CameraLabelsUpdateListener.CameraLabelsUpdateType updateType, CameraLabel cameraLabel) {

        for (final CameraLabelsUpdateListener listener : this.labelsListener) {
            listener.onCameraLabelsUpdate(responseCode, updateType, cameraLabel);
        }
    }

    /**
     * Within this class only updateNasList calls this; NAS device responses use
     * invokeNasDeviceUpdateListeners instead.
     */
    public void invokeNasUpdateListeners(NasItemList nasItemList) {

        for (final NasListUpdateListener listener : this.nasListListener) {
            listener.onNasListUpdate(nasItemList);
        }
    }

    public void invokeNasDeviceUpdateListeners(ArrayList<NasDeviceListResponseItem> nasItemList) {

        for (final NasListUpdateListener listener : this.nasListListener) {
            listener.onNasDeviceListUpdate(nasItemList);
        }
    }

    //endregion

    //region List

    public List<CCTimezone> getTimezones() {

        // Returns the live list, not a copy. Changes made by a caller alter the model's list, and
        // later reloads replace its contents under the caller.
        return this.timezones;
    }

    public NasItemList getNasItemList() {

        return this.nasList;
    }

    public ArrayList<NasDeviceListResponseItem> getNasDeviceItemList() {

        return this.nasDeviceList;
    }

    /**
     * Linear search on each timezone's value field, returning the first match. It returns null
     * when nothing matches or the list is still empty, for example before the timezone XML has
     * loaded. The argument must not be null, since equals is called on it.
     */
    public CCTimezone getTimezoneForValue(@NonNull String value) {

        for (final CCTimezone timezone : this.timezones) {
            if (value.equals(timezone.value)) {
                return timezone;
            }
        }

        return null;
    }

    //endregion

    // region Listener Interfaces
    /////////////////////////////////////// Listener Interfaces ///////////////////////////////////////

    public interface UserModelUpdateListener {

        /**
         * Fired after any change to the user record, its emails or the timezone list, and also
         * after a failed user modification.
         */
        void onUserModelUpdate();
    }

    /**
     * Run after each user record stored by updateModel(User), before the update listeners.
     */
    public interface RefreshNewUserPermission {
        void refreshUserPermission();
    }

    /**
     * Receives the codes of failed user, email, timezone, NAS and modification requests; label and
     * profile failures go to their own listeners instead.
     */
    public interface UserModelErrorListener {

        void onUserModelError(ResponseCode responseCode);
    }

    /**
     * Receives every outcome of a profile edit except auth and upgrade failures, SUCCESS included.
     */
    public interface UserProfileUpdateListener {

        void onUserProfileUpdate(ResponseCode responseCode);
    }

    public interface CameraLabelsUpdateListener {

        /**
         * ADD, EDIT and DELETE mark single-label changes; UPDATE marks a reload of the whole label
         * list.
         */
        enum CameraLabelsUpdateType {
            ADD,
            EDIT,
            UPDATE,
            DELETE
        }

        void onCameraLabelsUpdate(ResponseCode responseCode, CameraLabelsUpdateType updateType, CameraLabel cameraLabel);
    }

    /**
     * Implementers must handle both callbacks: one carries a NasItemList, the other the device
     * list from the NAS device response.
     */
    public interface NasListUpdateListener {

        void onNasListUpdate(NasItemList nasItemList);

        void onNasDeviceListUpdate(ArrayList<NasDeviceListResponseItem> nasDeviceList);
    }

    //endregion
}
