package com.fenvotor.android.controller.activity.timeline;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.controller.activity.filter.CreateFilterViewModel;
import com.fenvotor.android.controller.activity.util.CommonMethods;
import com.fenvotor.android.controller.activity.util.SingleEvent;
import com.fenvotor.android.controller.activity.viewmodel.UserPermissionViewModel;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraModel;
import com.fenvotor.android.model.camera.CameraSettings;
import com.fenvotor.android.obfuscation.sliders.EventFilterOption;
import com.fenvotor.android.obfuscation.sliders.EventFilterResponse;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCOKDialog;

import java.util.ArrayList;

import kotlin.Lazy;

import static org.koin.androidx.viewmodel.compat.ViewModelCompat.viewModel;

/**
 * This class acts as a shell for TimelineFragment. The fragment is built from the intent's camera
 * hash, and from the camera list and page index when the camera grid opened it. The action bar
 * carries edit camera and a more-options menu (save, delete, storage location, fisheye views);
 * media is written only after the storage permission is granted.
 */
public class TimelineActivity extends MainAppTemplateActivity {

    public static final String TAG = "TimelineActivity";

    public static final int MENU_ITEM_ID_EDIT_CAMERA = 1;
    public static final int MENU_ITEM_ID_MORE_OPTIONS = 2;
    public static final int MENU_ITEM_ID_MORE_OPTIONS_SAVE = 3;
    public static final int MENU_ITEM_ID_MORE_OPTIONS_DELETE = 4;
    public static final int MENU_ITEM_ID_MORE_OPTIONS_STORAGE_LOCATION = 5;

    private static final int PERMISSION_REQUEST_RW_EXTERNAL_STORAGE = 1;

    /**
     * The camera on screen. CommonMethods.getFilterSupported reads its capabilities.
     */
    public static Camera camera;

    /**
     * The event filter headings ("detectors", "classifications") with their options; the
     * fragment's filter items are built from them.
     */
    public static ArrayList<EventFilterResponse> eventFilterResponseArrayList = new ArrayList<>();

    private final Lazy<UserPermissionViewModel> userPermissionViewModel = viewModel(this, UserPermissionViewModel.class);
    private final Lazy<CreateFilterViewModel> createFilterViewModel = viewModel(this, CreateFilterViewModel.class);

    private boolean mediaOptionsEnabled = false;
    private boolean saveOptionVisible = false;
    private boolean storageLocationSupported = false;
    private boolean fishEyeVisible = false;

    /**
     * The item to export once the permission is granted. While exportPending is false a granted
     * permission submits the fragment's download instead.
     */
    private TimelineFragment.MediaItemForPlayback mediaItem = null;
    private boolean exportPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CCAndroidLog.d(this, TAG, "onCreateView");
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        TimelineFragment fragment = (TimelineFragment) fm.findFragmentById(android.R.id.content);
        // The fragment is retained, so after recreation the restored one is used again.
        if (fragment == null) {
            fragment = newTimelineFragment(getIntent().getExtras());
        }

        if (savedInstanceState == null && fragment != null) {
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_24);
        }

        loadEventFilters();
    }

    /**
     * The fragment's view, with its camera pager, exists once the activity has started; the camera
     * pages are built into it here.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        TimelineFragment fragment = getTimelineFragment();
        if (fragment != null) {
            fragment.refreshCamerasPage();
        }
    }

    /**
     * Screens above return here with CLEAR_TOP and SINGLE_TOP and no camera, which keeps the
     * timeline as it is. An intent for another camera shows that camera instead.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Bundle extras = intent.getExtras();
        String hash = extras != null ? extras.getString(getResources().getString(R.string.key_camera_hash)) : null;
        if (hash != null && !hash.equals(TimelineFragment.currentCameraHash)) {
            TimelineFragment fragment = newTimelineFragment(extras);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
                fragment.refreshCamerasPage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadein, R.anim.push_right_out);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TimelineFragment fragment = getTimelineFragment();
        if (fragment != null) {
            fragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.empty_menu, menu);

        CCUtils.INSTANCE.createMenuItem(this, getResources(), menu, 0, MENU_ITEM_ID_EDIT_CAMERA, 0,
                R.string.title_camera_settings, R.string.APP_MENU_SETTINGS_FA_ICON, R.string.APP_MENU_SETTINGS_IMAGE_NAME);

        SubMenu moreOptions = CCUtils.INSTANCE.createSubMenu(this, getResources(), menu, 0, MENU_ITEM_ID_MORE_OPTIONS, 0,
                R.string.emptyString, R.string.MORE_OPTIONS_FA_ICON, R.string.MORE_OPTIONS_IMAGE_NAME);
        CCUtils.INSTANCE.createMenuItem(this, getResources(), moreOptions, 0, MENU_ITEM_ID_MORE_OPTIONS_SAVE, 0,
                R.string.save, R.string.SAVE_MENU_ICON_FA, R.string.MENU_SAVE_IMAGE_NAME);
        CCUtils.INSTANCE.createMenuItem(this, getResources(), moreOptions, 0, MENU_ITEM_ID_MORE_OPTIONS_DELETE, 0,
                R.string.action_delete_media, R.string.DELETE_MENU_ICON_FA, R.string.MENU_DELETE_IMAGE_NAME);
        moreOptions.add(0, MENU_ITEM_ID_MORE_OPTIONS_STORAGE_LOCATION, 0, R.string.label_alert_show_storage_location);
        // The fisheye view items are handled by the player's fisheye view (DemoGLSurfaceView).
        moreOptions.add(0, R.id.action_show_fisheye_ptz, 0, R.string.action_show_fisheye_ptz);
        moreOptions.add(0, R.id.action_show_fisheye_quad, 0, R.string.action_show_fisheye_quad);
        moreOptions.add(0, R.id.action_show_fisheye_perimeter, 0, R.string.action_show_fisheye_perimeter);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setMenuItemVisible(menu, MENU_ITEM_ID_MORE_OPTIONS_SAVE, mediaOptionsEnabled && saveOptionVisible);
        setMenuItemVisible(menu, MENU_ITEM_ID_MORE_OPTIONS_DELETE, mediaOptionsEnabled);
        setMenuItemVisible(menu, MENU_ITEM_ID_MORE_OPTIONS_STORAGE_LOCATION, storageLocationSupported);
        setMenuItemVisible(menu, R.id.action_show_fisheye_ptz, fishEyeVisible);
        setMenuItemVisible(menu, R.id.action_show_fisheye_quad, fishEyeVisible);
        setMenuItemVisible(menu, R.id.action_show_fisheye_perimeter, fishEyeVisible);

        MenuItem moreOptions = menu.findItem(MENU_ITEM_ID_MORE_OPTIONS);
        if (moreOptions != null) {
            moreOptions.setEnabled(mediaOptionsEnabled || storageLocationSupported || fishEyeVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void setMenuItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        TimelineFragment fragment = getTimelineFragment();
        if (fragment == null) {
            return false;
        }
        if (itemId == MENU_ITEM_ID_EDIT_CAMERA) {
            fragment.editCameraClicked();
            return true;
        }
        if (itemId == MENU_ITEM_ID_MORE_OPTIONS_SAVE) {
            fragment.exportCurrentMedia();
            return true;
        }
        if (itemId == MENU_ITEM_ID_MORE_OPTIONS_DELETE) {
            fragment.showDeleteMediaDialog();
            return true;
        }
        if (itemId == MENU_ITEM_ID_MORE_OPTIONS_STORAGE_LOCATION) {
            fragment.showStorageLocationDialog();
            return true;
        }
        // Anything else (the fisheye views) goes to the player.
        return fragment.onOptionsItemSelected(item);
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Called by TimelineFragment, TimelineTutorial and the player
    // /////////////////////////////////////////////////////////////////////////////////

    public UserPermissionViewModel getUserPermissionViewModel() {
        return userPermissionViewModel.getValue();
    }

    /**
     * Save and delete act on the recording that plays; save is offered only for cloud media.
     */
    public void enableMoreOptionsMenuItem(boolean enabled, boolean showSave) {
        mediaOptionsEnabled = enabled;
        saveOptionVisible = showSave;
        refreshOptionsMenu();
    }

    public void setTitleForCamera(Camera camera) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null && camera != null) {
            actionBar.setTitle(camera.name());
        }
    }

    /**
     * The storage location choice is offered for cameras that list SD card or NAS recordings.
     */
    public void setupDropDownOptionsForCamera(Camera camera) {
        boolean supported = false;
        if (camera != null) {
            CameraSettings settings = camera.getCameraSettings();
            supported = settings != null && settings.edgeStorageCapabilities != null
                    && (settings.edgeStorageCapabilities.nasListSupported || settings.edgeStorageCapabilities.sdListSupported);
        }
        storageLocationSupported = supported;
        refreshOptionsMenu();
    }

    public void setFishEyeVisibility(boolean visible) {
        fishEyeVisible = visible;
        refreshOptionsMenu();
    }

    public void setMediaItem(TimelineFragment.MediaItemForPlayback mediaItem) {
        this.mediaItem = mediaItem;
    }

    /**
     * 0 is edit camera, 1 is more options; null when the item is not shown in the action bar.
     */
    public View getOptionsMenuItemView(int index) {
        if (index == 0) {
            return findViewById(MENU_ITEM_ID_EDIT_CAMERA);
        } else if (index == 1) {
            return findViewById(MENU_ITEM_ID_MORE_OPTIONS);
        }
        return null;
    }

    /**
     * True when the permission is already held. Otherwise it prompts and returns false, and a
     * grant submits the fragment's download (onRequestPermissionsResult).
     */
    public boolean askForPermission() {
        exportPending = false;
        return requestMediaWritePermission();
    }

    /**
     * submit true downloads the fragment's chosen range; false exports the item given to
     * setMediaItem. Either runs now or once the permission is granted.
     */
    public void checkMediaWritePermissions(boolean submit) {
        exportPending = !submit;
        if (requestMediaWritePermission()) {
            continueMediaWrite();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_RW_EXTERNAL_STORAGE) {
            // An empty result, as from a cancelled prompt, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                continueMediaWrite();
            } else {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // Private
    // /////////////////////////////////////////////////////////////////////////////////

    private TimelineFragment getTimelineFragment() {
        return (TimelineFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The page index is found from the camera's position in the list, so cameras missing from the
     * model do not shift it.
     */
    private TimelineFragment newTimelineFragment(Bundle extras) {
        if (extras == null) {
            return null;
        }
        String hash = extras.getString(getResources().getString(R.string.key_camera_hash));
        if (hash == null) {
            return null;
        }
        CameraModel cameraModel = Model.getInstance().getCameraModel();
        camera = cameraModel.getCameraForHash(hash);

        ArrayList<String> hashes = extras.getStringArrayList(getResources().getString(R.string.key_camera_hash_array));
        int index = extras.getInt(getResources().getString(R.string.key_currentCamerasPageItemIndex), 0);
        ArrayList<Camera> cameras = null;
        if (hashes != null) {
            cameras = new ArrayList<>();
            for (String cameraHash : hashes) {
                Camera aCamera = cameraModel.getCameraForHash(cameraHash);
                if (aCamera != null) {
                    if (hash.equals(cameraHash)) {
                        index = cameras.size();
                    }
                    cameras.add(aCamera);
                }
            }
            if (cameras.isEmpty()) {
                cameras = null;
                index = 0;
            }
        } else {
            index = 0;
        }
        return TimelineFragment.newInstance(cameras, index, hash);
    }

    /**
     * The detector and classification names come from the event defaults; once they are in, the
     * fragment builds its filter items again.
     */
    private void loadEventFilters() {
        final CreateFilterViewModel viewModel = createFilterViewModel.getValue();
        viewModel.getEventResponseLiveData().observe(this, new Observer<SingleEvent<String>>() {
            @Override
            public void onChanged(SingleEvent<String> event) {
                ArrayList<EventFilterResponse> responses = new ArrayList<>();
                responses.add(new EventFilterResponse("detectors", filterOptions(viewModel.getHardwareEventList())));
                responses.add(new EventFilterResponse("classifications", filterOptions(viewModel.getCloudAiEventList())));
                eventFilterResponseArrayList = responses;

                TimelineFragment fragment = getTimelineFragment();
                if (fragment != null && fragment.camera != null) {
                    fragment.createFilterForHardware(fragment.camera);
                    if (CommonMethods.cloudAiFilterOptions != null) {
                        fragment.createFilterForCloudAi(fragment.camera);
                    }
                    fragment.onFilterUpdated();
                }
            }
        });
        viewModel.getHardwareCloudEvent();
    }

    /**
     * Support for each option is decided per camera by EdgeAnalyticManager.
     */
    private static ArrayList<EventFilterOption> filterOptions(ArrayList<String> labels) {
        ArrayList<EventFilterOption> options = new ArrayList<>();
        if (labels != null) {
            for (String label : labels) {
                options.add(new EventFilterOption(label, false));
            }
        }
        return options;
    }

    /**
     * Same prompt as the event player: API 33 and later ask for the media read permission, older
     * versions for external storage writes, with a rationale dialog first when Android asks for
     * one.
     */
    private boolean requestMediaWritePermission() {
        final String permission;
        final String[] requested;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
            requested = CommonMethods.permissions();
        } else {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            requested = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ActivityCompat.requestPermissions(this, requested, PERMISSION_REQUEST_RW_EXTERNAL_STORAGE);
            return false;
        }
        showDecisionAlert(getResources().getString(R.string.label_alert_write_permission_required_title),
                getResources().getString(R.string.label_alert_write_permission_required_message),
                new CCOKDialog.CCTwoButtonDialogResult() {
                    @Override
                    public void onComplete(boolean confirmed) {
                        if (confirmed) {
                            ActivityCompat.requestPermissions(TimelineActivity.this, requested, PERMISSION_REQUEST_RW_EXTERNAL_STORAGE);
                        }
                    }
                });
        return false;
    }

    private void continueMediaWrite() {
        TimelineFragment fragment = getTimelineFragment();
        if (fragment == null) {
            return;
        }
        if (exportPending) {
            exportPending = false;
            if (mediaItem != null) {
                mediaItem = null;
                fragment.downloadCurrentMedia();
            }
        } else {
            fragment.onSubMitCallback();
        }
    }

    /**
     * The player may report from another thread, so the menu is rebuilt on the UI thread.
     */
    private void refreshOptionsMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }
}
