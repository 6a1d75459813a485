/*
 * Hosts an EdgeStorageFragment for one camera and gives it a custom action bar with back, refresh
 * and save buttons. Save builds the SD and NAS event JSON for each location that is connected and
 * valid, then locks the bar through controlsEnabled, shows a cancelable spinner and submits an
 * "edit" action with the fragment as listener. The lock stays until enableControls is called.
 * While locked, back presses are ignored and setButtonStates cannot re-enable the buttons. Leaving
 * the screen detaches the fragment from the camera and user model listeners and cancels any
 * pending edge storage command.
 */
package com.fenvotor.android.controller.activity.camera;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.EditCameraControlModel;
import com.fenvotor.android.model.edgestorage.EdgeStorageCapabilities;
import com.fenvotor.android.model.media.FenvotorEvent;
import com.fenvotor.android.utilities.CCUtils;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.HashMap;

public class EdgeStorageActivity extends MainAppTemplateActivity {
    public static final String TAG="EdgeStorageActivity";

    /**
     * Lock flag for the bar. It is set false when a save is submitted and back to true only by
     * enableControls. While it is false, onBackPressed does nothing and setButtonStates forces any
     * requested state to disabled.
     */
    public boolean controlsEnabled = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The home item goes through onBackPressed so that the save lock also applies to it.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }


        // Any other item is reported as not handled, so default menu handling can still run.
        return false;
    }

    @Override
    public void onBackPressed() {
        // When controls are locked the press is swallowed and the screen stays open until
        // enableControls runs.
        if(controlsEnabled) {
            super.onBackPressed();

            overridePendingTransition(R.anim.fadein, R.anim.push_down_out);

            // The fragment is looked up after super.onBackPressed. It is unhooked from both models
            // so it gets no callbacks after leaving, and then any outstanding edge storage command
            // is cancelled.
            EdgeStorageFragment fragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

            if (fragment != null) {
                if (fragment.cameraModel != null)
                    fragment.cameraModel.removeEdgeStorageListener(fragment);
                if (fragment.userModel != null)
                    fragment.userModel.removeNasListener(fragment);

                if (fragment.cameraModel != null)
                    fragment.cameraModel.cancelEdgeStorageCommand();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is not inflated here. Instead the action bar is replaced with a custom view
        // whose buttons are wired below.
        ActionBar actionBar = getActionBar();

        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.upgrade_center_toolbar);

            IconTextView backBtn = (IconTextView) actionBar.getCustomView().findViewById(R.id.back_button);

            // Iconify renders the braced token as a font-icon glyph.
            backBtn.setText("{fa-chevron-left}", TextView.BufferType.NORMAL);

            TextView badge = (TextView) actionBar.getCustomView().findViewById(R.id.badgeIcon);

            badge.setVisibility(View.GONE);

            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // Gives right_button its refresh glyph before its click handler is attached.
            setRefreshIcon();

            IconTextView rightBtn = (IconTextView) actionBar.getCustomView().findViewById(R.id.right_button);

            if(rightBtn != null) {
                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The fragment is looked up at click time rather than captured, so the
                        // handler acts on whichever fragment currently fills the content view.
                        EdgeStorageFragment fragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

                        if (fragment != null) {
                            fragment.refreshCurrentStorage();
                        }
                    }
                });
            }

            IconTextView rightBtn2 = (IconTextView) actionBar.getCustomView().findViewById(R.id.right_button_2);

            if(rightBtn2 != null) {
                rightBtn2.setText("{fa-floppy-o}", TextView.BufferType.NORMAL);
                rightBtn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EdgeStorageFragment fragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

                        if (fragment != null) {
                            // Maps each storage location's attribute key to its event JSON string.
                            // camera_hash is added only after the count check below.
                            HashMap<String,Object> values = new HashMap<>();
                            Camera modifyCamera = fragment.cameraModel.getCameraForHash(fragment.cameraHash);

                            if(modifyCamera != null) {

                                // The stored settings are serialized as defaults, and the
                                // fragment's edited events replace them just below when present.
                                String sdFenvotorEventJson = modifyCamera.getCameraSettings().getFenvotorEvent(FenvotorEvent.StorageLocation.STORAGE_SD).toJSON().toString();
                                String nasFenvotorEventJson = modifyCamera.getCameraSettings().getFenvotorEvent(FenvotorEvent.StorageLocation.STORAGE_NAS).toJSON().toString();

                                if(fragment.mSDEvent != null)
                                    sdFenvotorEventJson = fragment.mSDEvent.toJSON().toString();
                                if(fragment.mNasEvent != null)
                                    nasFenvotorEventJson = fragment.mNasEvent.toJSON().toString();

                                // Audio counts as allowed unless recording depends on the cloud
                                // only, and the result is passed to each isValidEvent check. For
                                // example, with CLOUD_ONLY, isAudioEnabled is false.
                                boolean isAudioEnabled = modifyCamera.getCameraSettings().edgeStorageCapabilities.qualityModeDependency != EdgeStorageCapabilities.QualityModeDependency.CLOUD_ONLY;

                                // A location is sent only if its connection state is recorded and
                                // true and the event to send (edited, else stored) validates. If no location qualifies,
                                // nothing is locked, no spinner appears and no request is made.
                                if(fragment.connectionStates.containsKey(FenvotorEvent.StorageLocation.STORAGE_SD) && fragment.connectionStates.get(FenvotorEvent.StorageLocation.STORAGE_SD) && (fragment.mSDEvent != null ? fragment.mSDEvent.isValidEvent(isAudioEnabled) : modifyCamera.getCameraSettings().getFenvotorEvent(FenvotorEvent.StorageLocation.STORAGE_SD).isValidEvent(isAudioEnabled))) {
                                    values.put(FenvotorEvent.StorageLocation.STORAGE_SD.getAttributeKey(), sdFenvotorEventJson);
                                }

                                // Same rule as SD. For example, if NAS is missing from
                                // connectionStates, only the SD key goes into values.
                                if(fragment.connectionStates.containsKey(FenvotorEvent.StorageLocation.STORAGE_NAS) && fragment.connectionStates.get(FenvotorEvent.StorageLocation.STORAGE_NAS) && (fragment.mNasEvent != null ? fragment.mNasEvent.isValidEvent(isAudioEnabled) : modifyCamera.getCameraSettings().getFenvotorEvent(FenvotorEvent.StorageLocation.STORAGE_NAS).isValidEvent(isAudioEnabled))) {
                                    values.put(FenvotorEvent.StorageLocation.STORAGE_NAS.getAttributeKey(), nasFenvotorEventJson);
                                }

                                // The size check runs before camera_hash is added, so the hash
                                // alone never triggers a request.
                                if(values.size() > 0) {
                                    // All three bar buttons are dimmed to half alpha and disabled
                                    // so that no second save, refresh or exit can start while the
                                    // edit runs.
                                    EdgeStorageActivity parentActivity = (EdgeStorageActivity) fragment.getActivity();

                                    if(parentActivity != null) {
                                        ActionBar parentActionBar = parentActivity.getActionBar();

                                        if (parentActionBar != null) {
                                            View parentCustomView = parentActionBar.getCustomView();

                                            if(parentCustomView != null) {
                                                IconTextView backBtn = (IconTextView) parentCustomView.findViewById(R.id.back_button);

                                                if (backBtn != null) {
                                                    backBtn.setEnabled(false);
                                                    backBtn.setAlpha(0.5f);
                                                }
                                                IconTextView rightBtn = (IconTextView) parentCustomView.findViewById(R.id.right_button);

                                                if (rightBtn != null) {
                                                    rightBtn.setEnabled(false);
                                                    rightBtn.setAlpha(0.5f);
                                                }
                                                IconTextView rightBtn2 = (IconTextView) parentCustomView.findViewById(R.id.right_button_2);

                                                if (rightBtn2 != null) {
                                                    rightBtn2.setEnabled(false);
                                                    rightBtn2.setAlpha(0.5f);
                                                }
                                            }
                                        }

                                        // Setting the flag also makes onBackPressed and
                                        // setButtonStates respect the lock until enableControls is
                                        // called.
                                        parentActivity.controlsEnabled = false;
                                    }

                                    // The spinner is posted to the UI thread. Cancelling it
                                    // cancels queued actions labelled "edit", the same label used
                                    // by executeAction below.
                                    CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
                                        @Override
                                        public void run() {
                                            fragment.showCancelableRefreshSpinner(getString(R.string.applying_settings), new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    EditCameraControlModel controlModel = Model.getInstance().getEditCameraControlModel();

                                                    if(controlModel.isProcessingActions()) {
                                                        controlModel.cancelActionsByLabel("edit");
                                                    }
                                                }
                                            });
                                        }
                                    });

                                    values.put("camera_hash", fragment.cameraHash);
                                    // The fragment is passed as the action listener, so it
                                    // receives the outcome of the edit.
                                    Model.getInstance().getEditCameraControlModel().executeAction("edit", values, fragment);
                                }
                            }
                        }
                    }
                });
            }

            TextView topbarTextview = (TextView) actionBar.getCustomView().findViewById(R.id.title);

            if(topbarTextview != null) {
                topbarTextview.setText(getString(R.string.title_edge_storage));
            }

            IconTextView dropDown = (IconTextView) actionBar.getCustomView().findViewById(R.id.groupSelectorIcon);

            dropDown.setVisibility(View.GONE);

            setTitle("");
            // Both buttons start disabled and stay that way until setButtonStates is called again
            // with true.
            setButtonStates(false, false);

            EdgeStorageFragment fragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

            // Processing of queued storage locations is triggered from here, after the custom bar
            // and its buttons exist.
            if (fragment != null && fragment.pendingLocations.size() > 0) {
                fragment.nextStorageLocation();
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reverses the save lock. It enables all three bar buttons at full alpha whatever state they
     * had before, then clears the lock flag.
     */
    public void enableControls()
    {
        ActionBar actionBar = getActionBar();

        if (actionBar != null)
        {
            View parentCustomView = actionBar.getCustomView();

            if (parentCustomView != null)
            {
                IconTextView backBtn = (IconTextView) parentCustomView.findViewById(R.id.back_button);

                if (backBtn != null)
                {
                    backBtn.setEnabled(true);
                    backBtn.setAlpha(1f);
                }
                IconTextView rightBtn = (IconTextView) parentCustomView.findViewById(R.id.right_button);

                if (rightBtn != null)
                {
                    rightBtn.setEnabled(true);
                    rightBtn.setAlpha(1f);
                }
                IconTextView rightBtn2 = (IconTextView) parentCustomView.findViewById(R.id.right_button_2);

                if (rightBtn2 != null)
                {
                    rightBtn2.setEnabled(true);
                    rightBtn2.setAlpha(1f);
                }
            }
        }

        controlsEnabled = true;
    }

    /**
     * Nullable arguments let a caller change one button only: null leaves that button untouched. A
     * non-null value is ANDed with controlsEnabled. For example, (true, null) while locked leaves
     * refresh disabled at half alpha and does not touch save.
     */
    public void setButtonStates(Boolean refreshBtnState, Boolean saveBtnState)
    {
        if(refreshBtnState != null)
            refreshBtnState &= controlsEnabled;
        if(saveBtnState != null)
            saveBtnState &= controlsEnabled;


        ActionBar actionBar = getActionBar();

        if(actionBar != null)
        {
            View parentCustomView = actionBar.getCustomView();

            if(parentCustomView != null)
            {
                IconTextView rightBtn = (IconTextView)parentCustomView.findViewById(R.id.right_button);

                if(rightBtn != null && refreshBtnState != null)
                {
                    rightBtn.setEnabled(refreshBtnState);
                    rightBtn.setAlpha(refreshBtnState? 1f:.5f);
                }

                IconTextView rightBtn2 = (IconTextView)parentCustomView.findViewById(R.id.right_button_2);

                if(rightBtn2 != null && saveBtnState != null)
                {
                    rightBtn2.setEnabled(saveBtnState);
                    rightBtn2.setAlpha(saveBtnState? 1f:.5f);
                }
            }
        }
    }

    public void setRefreshIcon()
    {
        ActionBar actionBar = getActionBar();

        if(actionBar != null)
        {
            View parentCustomView = actionBar.getCustomView();

            if(parentCustomView != null) {
                IconTextView rightBtn = (IconTextView) parentCustomView.findViewById(R.id.right_button);

                if (rightBtn != null)
                    rightBtn.setText("{fa-refresh}", TextView.BufferType.NORMAL);
            }
        }
    }

    /**
     * On recreation the existing fragment is reused. Otherwise a new fragment is built from the
     * intent extras, using the key_camera_hash string as both the argument key and the extra key.
     * If there are no extras and no fragment, nothing is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        CCAndroidLog.d(this, TAG, "onCreateView");
        super.onCreate(savedInstanceState);

        Bundle argsBundle = getIntent().getExtras();

        EdgeStorageFragment listFragment = (EdgeStorageFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);

        if(listFragment == null && argsBundle != null)
        {
            String hashKey = getResources().getString(R.string.key_camera_hash);

            listFragment = EdgeStorageFragment.newInstance(hashKey, getIntent().getExtras().getString(hashKey));
        }

        // The fragment is added only on a fresh start, because on restore the fragment manager
        // re-attaches it itself.
        if (savedInstanceState == null && listFragment != null)
        {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, listFragment).commit();
        }
    }
}
