/*
 * Base for a camera scanner that runs a discovery task and per-camera info tasks on AsyncTask's
 * thread pool and reports to a weakly held delegate. runScan resets all state before starting
 * discovery. getInfoForCameras starts one info task per camera, keyed by MAC in a shared map that
 * each task clears in onPostExecute. Both entry points cast this to HTUDPBroadcastScanner, so only
 * that subclass can use them.
 */
package com.fenvotor.android.data.camera.udp;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.fenvotor.android.data.camera.udp.hanwhatechwin.HTUDPBroadcastScanner;
import com.fenvotor.android.data.camera.udp.hanwhatechwin.HTUDPBroadcastScannerDiscoverDataTask;
import com.fenvotor.android.data.camera.udp.hanwhatechwin.HTUDPBroadcastScannerGetCameraInfoDataTask;
import com.fenvotor.android.model.camera.info.CameraInfo;
import com.fenvotor.android.utilities.CCWeakReference;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class UDPBroadcastScanner {
    /**
     * Sent when no complete username and password pair is found in getInfoForCameras.
     */
    public static String defaultUsername = "admin";
    public static String defaultPassword = "admin";

    public enum UDPBroadcastScanMode { SCAN, GET_CAPS }
    public UDPBroadcastDiscoverDataTask discoverDataTask = null;
    /**
     * Holds at most one task per MAC; an entry is removed when its task reports, when it is
     * replaced, or by cancelAllConnections.
     */
    public HashMap<String,UDPBroadcastGetCameraInfoDataTask> getCameraInfoDataRefTaskMap = new HashMap<>();
    public CCWeakReference<UDPBroadcastScannerDelegate> delegateRef = null;

    public String getDefaultPassword() {
        return defaultPassword;
    }

    public interface UDPBroadcastScannerDelegate {
        void handleUDPBroadcastDiscoverResponse(@NonNull UDPBroadcastDiscoverDataResponse response);
        void handleUDPBroadcastGetCameraInfoResponse(@NonNull UDPBroadcastGetCameraInfoDataResponse response);
        void handleUDPBroadcastScannerProgress(@NonNull UDPBroadcastScanMode mode, Integer percentComplete);
    }

    /**
     * cancelAllConnections clears delegateRef, so the new delegate must be set after that call, as
     * done here.
     */
    public void runScan(UDPBroadcastScannerDelegate delegate) {
        cancelAllConnections();
        delegateRef = new CCWeakReference<>(delegate);
        HTUDPBroadcastScanner scanner = (HTUDPBroadcastScanner) this;
        discoverDataTask = new HTUDPBroadcastScannerDiscoverDataTask(scanner, scanner);
        discoverDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    public void getInfoForCameras(@NonNull ArrayList<CameraInfo> cameraInfoList) {
        getInfoForCameras(cameraInfoList, null, null);
    }

    public void getInfoForCameras(@NonNull ArrayList<CameraInfo> cameraInfoList, @NonNull String overrideUsername, @NonNull String overridePassword) {
        for (CameraInfo cameraInfo : cameraInfoList) {
            String mac = cameraInfo.mac;
            // Cancel any task already running for this camera
            UDPBroadcastGetCameraInfoDataTask existingTask = getCameraInfoDataRefTaskMap.get(mac);
            if (existingTask != null) {
                existingTask.cancel(true);
                getCameraInfoDataRefTaskMap.remove(mac);
            }
            // Cleared so the camera shows no result until the new task reports.
            cameraInfo.responseCode = null;
            HTUDPBroadcastScanner scanner = (HTUDPBroadcastScanner) this;
            UDPBroadcastGetCameraInfoDataTask task = new HTUDPBroadcastScannerGetCameraInfoDataTask(scanner, scanner, cameraInfo);
            // Registered before execution so that onPostExecute finds the entry.
            getCameraInfoDataRefTaskMap.put(mac, task);
            // Use override credentials if given, else the camera's stored ones
            String username;
            String password;
            // Example: overrides ("a", null) take the else branch, then the null password makes
            // the defaults be sent; both overrides null use the stored pair, and only a complete
            // pair sets didAttemptCredentials.
            if (overrideUsername == null && overridePassword == null) {
                username = cameraInfo.username;
                password = cameraInfo.password;
            } else {
                username = overrideUsername;
                password = overridePassword;
            }
            if (username != null && password != null) {
                cameraInfo.didAttemptCredentials = true;
            } else {
                username = defaultUsername;
                password = defaultPassword;
            }
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, username, password);
        }
    }

    public void getInfoForCamera(@NonNull CameraInfo cameraInfo, String overrideUsername, String overridePassword) {
        ArrayList<CameraInfo> cameraInfoList = new ArrayList<CameraInfo>();
        cameraInfoList.add(cameraInfo);
        this.getInfoForCameras(cameraInfoList, overrideUsername, overridePassword);
    }

    /**
     * forceQuit is called before cancel(true), which interrupts the worker thread and keeps
     * onPostExecute from running.
     */
    private void cancelDiscoverDataTask() {
        if (this.discoverDataTask != null) {
            this.discoverDataTask.forceQuit();
            this.discoverDataTask.cancel(true);
            this.discoverDataTask = null;
        }
    }

    /**
     * Afterwards no task result reaches a delegate, because the map no longer holds any MAC and
     * delegateRef is null.
     */
    public void cancelAllConnections() {
        // Cancel discover task if running
        cancelDiscoverDataTask();
        // Cancel camera info tasks
        for (UDPBroadcastGetCameraInfoDataTask task : this.getCameraInfoDataRefTaskMap.values()) {
            task.cancel(true);
        }
        getCameraInfoDataRefTaskMap.clear();
        // Clear delegate
        delegateRef = null;
    }
}
