/*
 * Holds one instance of each sub-model (user, camera, schedule, add/edit camera XML, media) and
 * coordinates a refresh cycle across them. refresh() starts the user and camera refreshes and sets
 * per-model flags. The clear...Refreshing methods drop a flag, notify RefreshListeners, and report
 * a finish once isRefreshing() is false. Clearing the user flag while other work is still running
 * chains further work: a schedule refresh and camera XML imports for admin or owner users, plus an
 * analytics XML task. The class also runs logout and handles its result, fans authentication
 * failures out to listeners, and fetches filter colour lists and add-on purchase status. A shared
 * instance is kept in a static field set by init.
 */
package com.fenvotor.android.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.edge_analytic_manager.EdgeAnalyticManager;
import com.fenvotor.android.controller.activity.eventexplorer.CloudAiFilterColor;
import com.fenvotor.android.controller.activity.eventexplorer.HardwareFilterColor;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.UtilsMethod;
import com.fenvotor.android.data.IdentityManager;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.data.camera.GetSupportedXMLDataTask;
import com.fenvotor.android.data.camera.xml.GetAnalyticXMLDataTask;
import com.fenvotor.android.data.user.LogoutTask;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.AddCameraControlModel;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.media.MediaModel;
import com.fenvotor.android.model.schedule.ScheduleModel;
import com.fenvotor.android.model.user.UserModel;
import com.fenvotor.android.retrofit.RetrofitClient;
import com.fenvotor.android.utilities.CCWeakReferenceArrayList;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Model {
    // Log
    public static final String TAG = "Model";
    public Context context = null;
    /**
     * Set only by init(); getInstance() returns null until init has run, and each init call
     * replaces it.
     */
    public static Model instance;

    public UserModel userModel = null;
    public CameraModel cameraModel = null;
    public ScheduleModel scheduleModel = null;
    public MediaModel mediaModel = null;
    public AddCameraControlModel addCameraControlModel = null;
    public EditCameraControlModel editCameraControlModel = null;

    public GetAnalyticXMLDataTask getAnalyticXMLDataTask = null;

    /**
     * Filled through addAuthenticationFailureListener and walked by
     * invokeAuthenticationFailureListeners, which casts every entry to
     * AuthenticationFailureListener.
     */
    public CCWeakReferenceArrayList listeners = new CCWeakReferenceArrayList();
    public CCWeakReferenceArrayList refreshListeners = new CCWeakReferenceArrayList();

    /**
     * These flags, together with a busy analytics task, make up isRefreshing(); each one is set
     * when its refresh starts and dropped by the matching clear method.
     */
    public boolean userModelRefreshing = false;
    public boolean cameraModelRefreshing = false;
    public boolean scheduleModelRefreshing = false;
    public boolean addCameraControlModelRefreshing = false;
    public boolean editCameraControlModelRefreshing = false;

    /**
     * Incremented on every refreshCameras() call and used only in its log line.
     */
    public int count = 0;
    /**
     * Stored by logout() and called by processLogoutApiResponse without a null check, so logout
     * must run before a logout response is processed.
     */
    public LogoutCallBack logoutCallBack;

    /**
     * Leaves context and all sub-models null, so clear(), refresh() and the clear methods would
     * throw NullPointerException on an instance built this way.
     */
    public Model() {
    }

    public Model(Context context) {
        this();
        this.context = context;
        initModels(context);
    }

    private void initModels(Context context) {
        userModel = new UserModel(this, context);
        cameraModel = new CameraModel(this, context);
        scheduleModel = new ScheduleModel(this, context);
        // The schedule model is handed the user model only after both exist, which is why
        // userModel is built first.
        scheduleModel.setUserModel(userModel);

        addCameraControlModel = new AddCameraControlModel(this, context);
        editCameraControlModel = new EditCameraControlModel(this, context);

        mediaModel = new MediaModel(this, context);
    }

    public static Model init(Context context) {
        instance = new Model(context);
        return instance;
    }

    public static Model getInstance() {
        return instance;
    }

    /**
     * Cancelling and nulling the analytics task also removes it from isRefreshing(); the
     * refreshing flags themselves are left as they are.
     */
    public void clear() {
        CCAndroidLog.d(context, TAG, "Clearing model");
        userModel.clear();
        cameraModel.clear();
        scheduleModel.clear();
        addCameraControlModel.clear();
        editCameraControlModel.clear();
        if (getAnalyticXMLDataTask != null) {
            getAnalyticXMLDataTask.cancel(true);
            getAnalyticXMLDataTask = null;
        }
        EdgeAnalyticManager.getInstance().clear();
        mediaModel.clear();
    }

    public Context getContext() {
        return context;
    }

    // Getters
    public UserModel getUserModel() {
        return userModel;
    }

    public CameraModel getCameraModel() {
        return cameraModel;
    }

    public ScheduleModel getScheduleModel() {
        return scheduleModel;
    }

    public AddCameraControlModel getAddCameraControlModel() {
        return addCameraControlModel;
    }

    public EditCameraControlModel getEditCameraControlModel() {
        return editCameraControlModel;
    }

    public MediaModel getMediaModel() {
        return mediaModel;
    }


    // Sub model Listener
    public static interface AuthenticationFailureListener {
        public void onAuthenticationFailure();
    }

    public interface LogoutCallBack {
        void onSuccess();

        void onFailed();
    }

    public void addAuthenticationFailureListener(AuthenticationFailureListener listener) {
        listeners.add(listener);
    }

    public void removeAuthenticationFailureListener(AuthenticationFailureListener listener) {
        listeners.remove(listener);
    }

    /**
     * Every registered object is cast to AuthenticationFailureListener, so registering any other
     * type would throw ClassCastException here.
     */
    public void invokeAuthenticationFailureListeners() {
        listeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object object, int number) {
                AuthenticationFailureListener listener = (AuthenticationFailureListener) object;
                listener.onAuthenticationFailure();
                return true;
            }
        });

    }


    // RefreshListener
    public enum SubModel {
        USER,
        CAMERA,
        SCHEDULE,
        ADD_CAMERA_XML,
        EDIT_CAMERA_XML,
        MEDIA,
        UNKNOWN
    }

    public static interface RefreshListener {
        public void onRefreshStart();

        public void onRefreshStateUpdated(SubModel subModel);

        public void onRefreshFinish();

    }

    public void addRefreshListener(RefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    /**
     * False from construction until the first reportRefreshFinish; reportRefreshStart sets it back
     * to false for each new cycle.
     */
    public boolean refreshCompleted = false;

    private void reportRefreshFinish() {
        refreshCompleted = true;

        refreshListeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object object, int number) {
                RefreshListener listener = (RefreshListener) object;
                listener.onRefreshFinish();
                return true;
            }
        });
    }

    public boolean hasRefreshCompleted() {
        return refreshCompleted;
    }

    private void reportRefreshStart() {
        refreshCompleted = false;

        refreshListeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object object, int number) {
                RefreshListener listener = (RefreshListener) object;
                listener.onRefreshStart();
                return true;
            }
        });
    }

    /**
     * Fired for every clear...Refreshing call, whether or not the whole cycle has finished, so
     * listeners can track sub-models one by one.
     */
    private void reportRefreshStateUpdated(final SubModel subModel) {
        refreshListeners.enumerateObjectsUsingBlock(new CCWeakReferenceArrayList.enumerateBlock() {
            @Override
            public boolean enumerate(Object object, int number) {
                RefreshListener listener = (RefreshListener) object;
                listener.onRefreshStateUpdated(subModel);
                return true;
            }
        });
    }

    // Model Refreshing
    public boolean isUserModelRefreshing() {
        return userModelRefreshing;
    }

    public boolean isEditCameraXMLRefreshing() {
        return editCameraControlModelRefreshing;
    }

    public boolean isAddCameraXMLRefreshing() {
        return addCameraControlModelRefreshing;
    }

    public boolean isCameraModelRefreshing() {
        return cameraModelRefreshing;
    }

    public boolean isScheduleModelRefreshing() {
        return scheduleModelRefreshing;
    }

    /**
     * For example, with only cameraModelRefreshing true this returns true; once that flag is
     * cleared and no analytics task exists, it returns false and the clear method reports the
     * finish.
     */
    public boolean isRefreshing() {
        return userModelRefreshing || addCameraControlModelRefreshing || editCameraControlModelRefreshing || cameraModelRefreshing || scheduleModelRefreshing || (getAnalyticXMLDataTask != null && getAnalyticXMLDataTask.busy());
    }

    // Model Clear Refreshing
    public void clearUserModelRefreshing() {
        userModelRefreshing = false;

        reportRefreshStateUpdated(SubModel.USER);

        if (!isRefreshing()) {
            reportRefreshFinish();
        } else {
            if (userModel.getUser().isUSerAdminOrOwnerType()) {
                // The guard keeps a schedule refresh already started by refreshSchedules from
                // being started a second time.
                if (!scheduleModelRefreshing) {
                    scheduleModelRefreshing = true;
                    scheduleModel.refresh();
                    Log.e("clearUserModelRefresh=>", "3");
                }
            }

            // Any earlier analytics task is cancelled first, so only one task is tracked and its
            // later response is the one that clears the field.
            if (getAnalyticXMLDataTask != null) {
                getAnalyticXMLDataTask.cancel(true);
                getAnalyticXMLDataTask = null;
            }
            getAnalyticXMLDataTask = new GetAnalyticXMLDataTask(this);
            // Plain execute uses AsyncTask's default serial executor.
            getAnalyticXMLDataTask.execute((Void[]) null);

            // Check if user type is admin or owner
            if (userModel.getUser().isUSerAdminOrOwnerType()) {
                // Ask for add and edit xml
                addCameraControlModel.importCameraXML();
                editCameraControlModel.importCameraXML();
            } else {
                // No camera XML import for other user types, so these are not refreshing
                addCameraControlModelRefreshing = false;
                editCameraControlModelRefreshing = false;
            }
        }
    }

    public void clearCameraModelRefreshing() {
        cameraModelRefreshing = false;

        reportRefreshStateUpdated(SubModel.CAMERA);
        if (!isRefreshing()) {
            reportRefreshFinish();
        }
    }

    public void clearScheduleModelRefreshing() {
        scheduleModelRefreshing = false;
        reportRefreshStateUpdated(SubModel.SCHEDULE);
        if (!isRefreshing()) {
            reportRefreshFinish();
        }
    }

    /**
     * Any type other than ADD, null included, is treated as EDIT.
     */
    public void clearModifyCameraControlModelRefreshing(Enums.CameraControlType cameraControlType) {
        SubModel subModel;
        if (cameraControlType == Enums.CameraControlType.ADD) {
            subModel = SubModel.ADD_CAMERA_XML;
            addCameraControlModelRefreshing = false;
        } else {
            subModel = SubModel.EDIT_CAMERA_XML;
            editCameraControlModelRefreshing = false;
        }
        reportRefreshStateUpdated(subModel);
        if (!isRefreshing()) {
            reportRefreshFinish();
        }
    }

    public void onGetSupportedXMLDataResponse(GetSupportedXMLDataTask task, GetSupportedXMLDataTask.GetSupportedXMLDataResponse error) {
        // Responses from other GetSupportedXMLDataTask kinds are ignored here.
        if (task instanceof GetAnalyticXMLDataTask) {
            // A failed read keeps the analytics data already loaded.
            if (error.getResponseCode() != ResponseCode.REFRESH_FAILURE) {
                EdgeAnalyticManager.getInstance().updateCameraAnalyticsSuccess(error.getXMLData());
            }
            // Nulling the field lets isRefreshing() stop counting the task, so a finish can be
            // reported even when every flag was already clear.
            getAnalyticXMLDataTask = null;
            if (!isRefreshing()) {
                reportRefreshFinish();
            }
        }
    }


    /**
     * Each guard stops a second refresh of a model that is still in progress. The camera branch
     * also raises the add and edit XML flags, which are cleared later by
     * clearModifyCameraControlModelRefreshing for admin or owner users, or by
     * clearUserModelRefreshing for other users. reportRefreshStart is sent even when nothing new
     * was started, and it resets refreshCompleted.
     */
    public void refresh() {
        if (!userModelRefreshing) {
            userModelRefreshing = true;
            userModel.refresh();
        }

        if (!cameraModelRefreshing) {
            cameraModelRefreshing = true;
            addCameraControlModelRefreshing = true;
            editCameraControlModelRefreshing = true;
            cameraModel.refresh();
        }

        reportRefreshStart();
    }

    /**
     * Unlike refresh(), this sets the flag and calls cameraModel.refresh() with no guard, so a
     * second camera refresh can start while one is running.
     */
    public void refreshCameras() {
        count++;
        Log.e("ApiCalling=>", count + "");
        cameraModelRefreshing = true;
        cameraModel.refresh();

        reportRefreshStart();
    }

    public void refreshSchedules() {
        scheduleModelRefreshing = true;
        scheduleModel.refresh();
        reportRefreshStart();
    }

    /**
     * The task runs on the thread pool executor rather than the serial one, so it is not queued
     * behind other AsyncTasks such as the analytics task.
     */
    public void logout(LogoutCallBack logoutCallBack) {
        this.logoutCallBack = logoutCallBack;
        Void[] voids = null;
        LogoutTask logoutTask = new LogoutTask(Model.this);
        logoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, voids);
    }

    /**
     * A null static list means the filters were never requested. An empty list is assigned before
     * the request is sent, so later calls do not start another request. The URL comes from filling
     * the host-name resource into the GET_CLOUD_FILTER format string.
     */
    public void callCloudAiColor() {

        if (CommonMethods.cloudAiFilterOptions == null) {
            CommonMethods.cloudAiFilterOptions = new ArrayList<>();
            CloudAiFilterColor cloudAiFilterColor = new CloudAiFilterColor();
            Log.e("eventColor=>", String.format(context.getString(R.string.GET_CLOUD_FILTER), context.getString(R.string.api_url_host_name)));
            cloudAiFilterColor.execute(String.format(context.getString(R.string.GET_CLOUD_FILTER), context.getString(R.string.api_url_host_name)));
        }
    }

    public void callHardwareColor() {
        // Runs if either list is null and then replaces both with empty lists, so any cloud filter
        // options already stored are discarded as well.
        if (CommonMethods.hardwareFilterOption == null || CommonMethods.cloudAiFilterOptions == null) {
            CommonMethods.hardwareFilterOption = new ArrayList<>();
            CommonMethods.cloudAiFilterOptions = new ArrayList<>();
            HardwareFilterColor hardwareFilterColor = new HardwareFilterColor();

            hardwareFilterColor.execute(String.format(context.getString(R.string.GET_EVENT_NAME_COLOR), context.getString(R.string.api_url_host_name)));
        }
    }

    /**
     * Purchase status is reset to false at once and set true only inside the asynchronous
     * callback, so a caller reading EdgeAnalyticManager.purchaseStatus right after this call sees
     * false. The token is sent as "Bearer " plus the stored access token.
     */
    public void getUserSelectedAddonsForCamera(String cameraId, Context context1) {
        String token = "Bearer " + IdentityManager.getAccessToken(context1);
        String deviceId= IdentityManager.getDeviceId(context1);

        Log.e("sendingRequest=>", token + "=>" + deviceId + cameraId);
        EdgeAnalyticManager.purchaseStatus = false;

        Call<ResponseBody> call = RetrofitClient
                .getInstance(UtilsMethod.Companion.getBASE_URL())
                .getMyApi()
                .getUserSelectedAddOns(cameraId, deviceId, token);


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response1) {
                try {

                    // Starts as a single space and keeps that value when the response has no body;
                    // parsing happens only when the status code is 200.
                    String response = " ";
                    // Error responses carry no body
                    if (response1.body() != null)
                        response = response1.body().string();
                    if (response != null) {
                        if (response1.code()==200) {
                            Log.e("addonsReponseCode=>", "" + response);

                            // The body must be a JSON array of strings. For example, ["AI","x"]
                            // sets the status to true because "AI" matches "ai" ignoring case,
                            // while [] or ["x"] leave it false.
                            JSONArray jsnobject = new JSONArray(response);
                            for (int i = 0; i < jsnobject.length(); i++) {
                                if (jsnobject.getString(i).equalsIgnoreCase("ai"))
                                    EdgeAnalyticManager.purchaseStatus = true;
                            }


                        }

                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    Log.e("addonsReponse=>", e.getMessage().toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged, so purchase status keeps the false set before
                // the call.
                Log.e("addonsReponse=>", "error");
            }
        });

    }


    /**
     * AUTH_FAILURE and UPGRADE_REQUIRED both notify the authentication-failure listeners; any
     * other code, SUCCESS included, shows a generic toast using the stored context.
     */
    public void processApiResponse(ResponseCode responseCode) {
        switch (responseCode) {
            case AUTH_FAILURE:
            case UPGRADE_REQUIRED:
                invokeAuthenticationFailureListeners();
                break;
            default:
                Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * On SUCCESS, all sub-model state is cleared, the media model's camera list is dropped and the
     * camera model is told about the logout before onSuccess runs. Any other code calls onFailed
     * and leaves the state untouched.
     */
    public void processLogoutApiResponse(ResponseCode responseCode) {
        switch (responseCode) {
            case SUCCESS:
                clear();
                mediaModel.cameraList = null;
                cameraModel.logOutOccured();
                logoutCallBack.onSuccess();
                break;
            default:
                logoutCallBack.onFailed();
                break;

        }

    }
}
