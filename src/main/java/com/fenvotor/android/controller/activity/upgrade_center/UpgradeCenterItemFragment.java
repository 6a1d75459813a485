/*
 * Shows one upgrade item's details in a list, loading its camera capabilities and per-feature
 * settings through settings tasks and a live thumbnail through the snapshot manager. On create,
 * the item is looked up from the fragment arguments. On resume, a capabilities task is started,
 * the fragment registers as a snapshot listener, and a spinner hides the list. The capabilities
 * callback adds a null placeholder to the settings map for each supported feature. processSettings
 * calls startTask for entries still null and, once none remain null, hides the spinner and passes
 * caps and settings to the adapter; on pause the current task is cancelled and snapshot polling
 * stops.
 */
package com.fenvotor.android.controller.activity.upgrade_center;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItemSettingsTask;
import com.fenvotor.android.Managers.Image.CCImageDownloadManager;
import com.fenvotor.android.adapter.upgrade_center.CCAdapter_UpgradeCenterItem;
import com.fenvotor.android.controller.activity.CCFragment;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.camera.info.CameraInfoCapabilities;

import java.util.HashMap;
import java.util.Map;

public class UpgradeCenterItemFragment extends CCFragment implements UpgradeCenterItemSettingsTask.UpgradeCenterItemSettingsTaskListener, CameraSnapshotManager.CameraSnapshotListener {
    public static final String TAG = "UpgradeCenterItemFragment";

    public RecyclerView recyclerView;

    public UpgradeCenterItem upgradeCenterItem;
    public boolean userHasCamera;

    public UpgradeCenterItemSettingsTask task = null;
    /**
     * Set from the capabilities result and later handed to the adapter together with the settings
     * map.
     */
    public CameraInfoCapabilities caps = null;
    /**
     * Keys are the settings still wanted; a null value marks a request not yet answered, and a
     * non-null value is the parsed result.
     */
    public HashMap<UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type, Object> settings = new HashMap<UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type, Object>();
    public CCAdapter_UpgradeCenterItem adapter;

    /**
     * Caps the decoded test image at 720 wide and 720 * 0.5625 = 405 high, a 16:9 box.
     */
    private Point getMaxBitmapDimensions() {
        int w = 720;
        int h = (int) ((float) w * 0.5625f);

        return new Point(w, h);
    }

    /**
     * Reads the camera hash stored under the key_camera_hash string and resolves it to an upgrade
     * item; returns false if the hash is empty or no item matches. An exception is only logged and
     * leaves success true. With no arguments bundle the item stays null. setRetainInstance keeps
     * this fragment object, with its adapter and settings, across activity recreation.
     */
    private boolean initModels() {

        boolean success = true;
        setRetainInstance(true);

        // Global Argument Checks
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String cameraHash = bundle.getString(getResources().getString(R.string.key_camera_hash));
                if (cameraHash == null || cameraHash.length() < 1) {
                    CCAndroidLog.d(getActivity(), TAG, "Empty cameraHash key");
                    success = false;
                }

                UpgradeCenterItem foundUpgradeItem = UpgradeCenterManager.getInstance().upgradeItemForId(cameraHash);
                if (foundUpgradeItem == null) {
                    CCAndroidLog.d(getActivity(), TAG, "Cant find Upgrade Item!");
                    success = false;
                }

                upgradeCenterItem = foundUpgradeItem;
            }
        } catch (Exception e) {
            CCAndroidLog.e(getActivity(), TAG, e.getMessage());
        }

        return success;
    }

    // --------------------------------------------------------------------------------------------
    // CreateView
    // --------------------------------------------------------------------------------------------

    public static UpgradeCenterItemFragment newInstance(String hashKey, String hash, boolean userHasCamera) {
        // userHasCamera is kept in a field rather than in the bundle; the hash goes under hashKey,
        // which must equal the key_camera_hash string for initModels to find it.
        UpgradeCenterItemFragment f = new UpgradeCenterItemFragment();
        f.userHasCamera = userHasCamera;

        Bundle args = new Bundle();
        args.putString(hashKey, hash);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this.getActivity(), TAG, "onCreate");
        // The return value is ignored here; a missing item is caught in onResume by the null
        // check.
        initModels();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_upgrade_center_item, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Because the instance is retained, a rebuilt view reuses the existing adapter and only
        // rebinds it to the new RecyclerView.
        if (this.adapter == null) {
            this.adapter = new CCAdapter_UpgradeCenterItem(this.recyclerView, upgradeCenterItem, this.userHasCamera);
        } else {
            adapter.onCreateView(recyclerView);
        }
        return view;
    }

    // --------------------------------------------------------------------------------------------
    // Activity Life Cycle
    // --------------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing the None type cancels any running task without starting another.
        startTask(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_None);
        CameraSnapshotManager.getInstance().removeListener(this);
        // Stops the thumbnail registered in onResume under the same upgrade id.
        if (upgradeCenterItem != null) {
            CameraSnapshotManager.getInstance().remove(upgradeCenterItem.upgradeId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an item there is nothing to load, so the failure alert is shown before any task
        // or listener is set up.
        if (upgradeCenterItem == null) {
            onFailure();
            return;
        }

        // Request Capabilities
        startTask(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_Capabilities);

        CameraSnapshotManager.getInstance().addListener(this);

        String directURL = upgradeCenterItem.imageURL();
        // With a direct image URL the item's username and password go along with it; otherwise
        // only the id and thumbnail quality are registered.
        if (directURL != null) {
            CameraSnapshotManager.getInstance().add(upgradeCenterItem.upgradeId(), upgradeCenterItem.snapshotQualityString(CameraSnapshotManager.SnapShotQuality.THUMBNAIL), directURL, upgradeCenterItem.username(), upgradeCenterItem.password());
        } else {
            CameraSnapshotManager.getInstance().add(upgradeCenterItem.upgradeId(), upgradeCenterItem.snapshotQualityString(CameraSnapshotManager.SnapShotQuality.THUMBNAIL), null, null, null);
        }

        // The list stays hidden until processSettings or onFailure hides the spinner.
        this.showRefreshSpinner();
    }

    // --------------------------------------------------------------------------------------------
    // NOTIFICATION OBSERVER
    // --------------------------------------------------------------------------------------------

    @Override
    public void onSnapshotObtained(CameraSnapshotManager.CameraSnapshotTimer timer, Bitmap bitmap) {
        // Callbacks without a timer, snapshot id or image URL are ignored.
        if (timer == null) return;
        if (timer.snapshotId == null) return;
        if (timer.imageURL() == null) return;

        UpgradeCenterItem item = UpgradeCenterManager.getInstance().upgradeItemForId(timer.snapshotId);
        if (item == null) { return; }

        // For items with a direct image URL the bitmap delivered here is shown as is; a null
        // bitmap clears the cached thumbnail and reports an error to the timer with a 30
        // tolerance.
        if (item.imageURL() != null) {
            adapter.onSnapshotObtained(recyclerView, bitmap);
            if (bitmap == null) {
                item.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL);
                timer.onError(null, 30L);
                return;
            }
            timer.onSuccess(bitmap);
            return;
        }
        // Otherwise the image is fetched from the timer's URL, bounded to 720 by 405, and the
        // result or error is passed to both the adapter and the timer.
        Point p = getMaxBitmapDimensions();
        CCImageDownloadManager.getInstance().startTestImageWithURL(getContext(), timer.imageURL(),p.x, p.y, new CCImageDownloadManager.CCPicassoCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                adapter.onSnapshotObtained(recyclerView, bitmap);
                timer.onSuccess(bitmap);
            }

            @Override
            public void onError(Exception e, long toleranceTime) {
                adapter.onSnapshotObtained(recyclerView, null);

                UpgradeCenterItem item = UpgradeCenterManager.getInstance().upgradeItemForId(timer.snapshotId);
                if (item != null) {
                    item.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL);
                }

                timer.onError(e, toleranceTime);
            }

            @Override
            public long errorTimeout() {
                // Matches the 30 tolerance used in the direct-URL error path.
                return 30L;
            }
        });
    }

    @Override
    public void onSnapshotRemovedBecauseOfError(CameraSnapshotManager.CameraSnapshotTimer timer) {
        // After repeated errors the cached thumbnail is cleared and the snapshot is stopped on the
        // view's message queue, so adapter updates run on the UI thread.
        UpgradeCenterItem item = UpgradeCenterManager.getInstance().upgradeItemForId(timer.snapshotId);
        if (item != null) {
            item.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL);

            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    stopSnapshot(item);
                }
            });
        }
    }

    /**
     * Removes the snapshot from the manager, cancels any image load keyed by the cached thumbnail
     * key, and clears the image shown by the adapter.
     */
    private void stopSnapshot(UpgradeCenterItem item) {
        CameraSnapshotManager.getInstance().remove(item.upgradeId());
        Uri uri = Uri.parse(item.cachedImageKeyForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL));
        CCImageDownloadManager.getInstance().stopTestImageWithURL(uri, true);
        adapter.onSnapshotObtained(recyclerView, null);
    }

    // --------------------------------------------------------------------------------------------
    // Spinner
    // --------------------------------------------------------------------------------------------

    public void showRefreshSpinner() {
        // Hiding the list while loading keeps half-loaded settings out of view; hideRefreshSpinner
        // shows it again.
        super.showRefreshSpinner(getResources().getString(R.string.label_loading), null);
        recyclerView.setVisibility(View.GONE);
    }

    public void hideRefreshSpinner(String text)
    {
        super.hideRefreshSpinner(text, null);
        recyclerView.setVisibility(View.VISIBLE);
    }


    // --------------------------------------------------------------------------------------------
    //Settings Task
    // --------------------------------------------------------------------------------------------

    private void onFailure() {
        // Shows the failure text and an alert whose button closes the screen through the host
        // activity, which must be an UpgradeCenterItemActivity for the cast to succeed.
        this.hideRefreshSpinner(this.getString(R.string.spinner_text_failure));
        showAlert(getResources().getString(R.string.camera_info_settings_get_capabilities_error_title), getResources().getString(R.string.camera_info_settings_get_capabilities_error_message), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeCenterItemActivity activity = (UpgradeCenterItemActivity) getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
    }

    /**
     * Example: if caps report only WDR, the map is {WDR: null}, so a WDR task starts and this
     * returns. When onSuccess stores a non-null WDR value, the next pass finds no null, hides the
     * spinner and updates the adapter. If no feature is supported, the map is empty and the
     * adapter is updated at once.
     */
    private void processSettings() {
        boolean waiting = false;
        for (Map.Entry<UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type, Object> entry : settings.entrySet()) {
            UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type = entry.getKey();
            Object o = entry.getValue();
            if (o == null) {
                waiting = true;
                startTask(type);
            }
        }

        // Wait for network requests
        if (waiting == true) {
            return;
        }

        this.hideRefreshSpinner(this.getString(R.string.spinner_text_success));

        this.adapter.updateWithCameraInfoCapabilities(this.caps, this.settings);
    }

    /**
     * A null parsed value fails the whole screen instead of being stored, so a stored value is
     * never null.
     */
    private void setSetting(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, Object object) {
        if(object == null) {
            this.onFailure();
            return;
        }

        settings.put(type, object);
        processSettings();
    }


    // --------------------------------------------------------------------------------------------
    // Tasks
    // --------------------------------------------------------------------------------------------

    private void startTask(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type) {
        // Only one task is kept; any running one is cancelled with interruption before a new one
        // is created.
        if (this.task != null) {
            this.task.cancel(true);
            this.task = null;
        }

        if (type == UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_None) { return; }

        this.task = new UpgradeCenterItemSettingsTask(upgradeCenterItem, type, null, this);
    }

    @Override
    public void onCapabilitySuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem upgradeCenterItem, String result) {
        CameraInfoCapabilities caps = upgradeCenterItem.extractCapabilitiesFromData(result);
        this.caps = caps;

        // One flip-settings request covers both mirror and flip support.
        if (caps.mirrorSupported == true || caps.flipSupported == true) {
            // Putting null marks the setting as pending; a repeated capabilities result would
            // reset a value already fetched and request it again.
            settings.put(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_Flip_Settings, null);
        }

        if (caps.wdrSupported) {
            settings.put(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_WDR_Settings, null);
        }

        processSettings();
    }

    @Override
    public void onSuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem upgradeCenterItem, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, Object payload, String result) {
        // The raw result is parsed into a value for the requested type, which setSetting stores or
        // treats as a failure.
        Object value = upgradeCenterItem.extractCapabilitiesValueForType(type, result);
        setSetting(type, value);
    }

    @Override
    public void onFailure(UpgradeCenterItemSettingsTask task, UpgradeCenterItem upgradeCenterItem, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, ResponseCode code) {
        onFailure();
    }


}
