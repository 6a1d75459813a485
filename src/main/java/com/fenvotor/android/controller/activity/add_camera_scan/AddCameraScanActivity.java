/*
 * An activity that lists the cameras found by UpgradeCenterManager's scan in section 0 of its
 * adapter and lets the user select them and add them in bulk. Between onResume and onPause it
 * listens to UpgradeCenterManager and CameraSnapshotManager. Manager callbacks about scans, items
 * and results reload the adapter, re-enable the add button and cross-fade between the list and the
 * empty view. Snapshot callbacks pass bitmaps to the adapter and drop bad cached thumbnails.
 * Password dialogs check the input, then either store the password and refresh the item, or start
 * settings tasks that report back here.
 */
package com.fenvotor.android.controller.activity.add_camera_scan;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItemSettingsTask;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.adapter.add_camera_scan.CCAdapter_AddCameraScan;
import com.fenvotor.android.controller.activity.MainAppTemplateActivity;
import com.fenvotor.android.controller.activity.camera.CamerasActivity;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.CCPasswordChangeDialog;
import com.fenvotor.android.view.CCTextfieldDialog;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The three listener interfaces route scan events, snapshot results and password-task outcomes
 * into the same reloadData and adapter paths.
 */
public class AddCameraScanActivity extends MainAppTemplateActivity implements UpgradeCenterManager.UpgradeCenterListener, CameraSnapshotManager.CameraSnapshotListener, UpgradeCenterItemSettingsTask.UpgradeCenterItemSettingsTaskListener {


    public RecyclerView recyclerView;
    public CCAdapter_AddCameraScan adapter;

    public ConstraintLayout line;
    public CCButton addAllButton;
    public CCButton closeCameraButton;
    public IconTextView selectButton;
    /**
     * The select-all state shown on selectButton. It starts true, so on first load viewDidLoad's
     * setSelectAll(isSelected) marks every addable row as selected.
     */
    public boolean isSelected = true;
    public ConstraintLayout noCamerasView;
    public ConstraintLayout buttonContainer;

    /**
     * Restored only from the saved-instance bundle in loadBundle and handed to the adapter when it
     * is first created. It stays null on a fresh start.
     */
    public String cameraType;


    @Override
    public int getRes() {
        return R.layout.activity_add_camera_scan;
    }

    @Override
    public void loadActionBar(ActionBar actionBar) {

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.upgrade_center_toolbar);

           IconTextView backButton = actionBar.getCustomView().findViewById(R.id.back_button);
           backButton.setText(getString(R.string.fa_chevron_left), TextView.BufferType.NORMAL);
            TextView badge = actionBar.getCustomView().findViewById(R.id.badgeIcon);
            badge.setVisibility(View.GONE);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            IconTextView rightButton = actionBar.getCustomView().findViewById(R.id.right_button);
            if (rightButton != null) {
                rightButton.setText(getString(R.string.fa_close), TextView.BufferType.NORMAL);
                rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearStackToCamerasActivity();
                    }
                });
            }
            IconTextView rightButton2 = actionBar.getCustomView().findViewById(R.id.right_button_2);
            if (rightButton2 != null) {
                rightButton2.setText(getString(R.string.fa_refresh), TextView.BufferType.NORMAL);
                rightButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startScan(AddCameraScanActivity.this);
                    }
                });
            }
            TextView titleLabel = actionBar.getCustomView().findViewById(R.id.title);
            if (titleLabel != null) {
                titleLabel.setText(getString(R.string.BulkOperation_Add_Title));
            }
            IconTextView chevron = actionBar.getCustomView().findViewById(R.id.groupSelectorIcon);
            chevron.setVisibility(View.GONE);
            setTitle("");
        }
    }

    public void clearStackToCamerasActivity() {
        Intent intent = new Intent(this, CamerasActivity.class);
        // If CamerasActivity is already in the task, every activity above it, this one included,
        // is finished, and the existing instance gets the intent instead of a new one being
        // created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Static entry point for the toolbar refresh button. The scan runs in UpgradeCenterManager,
     * and its onScanStart and onScanStop callbacks switch the icon.
     */
    public static void startScan(AddCameraScanActivity activity) {
        activity.doScan();
    }

    /**
     * Static wrapper called from doItemUpdate's UI-thread callback to re-evaluate the add button.
     */
    public static void refreshAddButton(AddCameraScanActivity activity) {
        activity.refreshButtonUI();
    }

    private void doScan() {
        UpgradeCenterManager.getInstance().doScan();
    }

    /**
     * Switches the refresh icon to its spinning form. It relies on the custom view set in
     * loadActionBar, because getCustomView is not null-checked.
     */
    private void doScanStart() {

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            IconTextView rightButton2 = actionBar.getCustomView().findViewById(R.id.right_button_2);
            if (rightButton2 != null) {
                rightButton2.setText(getString(R.string.fa_refresh_spin), TextView.BufferType.NORMAL);
            }
        }

    }
    private void doScanStop() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            IconTextView rightButton2 = actionBar.getCustomView().findViewById(R.id.right_button_2);
            if (rightButton2 != null) {
                rightButton2.setText(getString(R.string.fa_refresh), TextView.BufferType.NORMAL);
            }
        }
    }

    /**
     * Calls getAddableItems(true), so the new state applies to every addable row that is not
     * upgrading, whatever its current selection. The label and the add button are then updated to
     * match.
     */
    public void setSelectAll(boolean isSelected) {
        this.isSelected = isSelected;

        UpgradeCenterManager.UpgradeCenterItemList items = getAddableItems(true);
        for (UpgradeCenterItem item : items) {
            UpgradeCenterManager.getInstance().setSelected(item, this.isSelected);
        }

        if (this.isSelected) {
            selectButton.setText(getResources().getString(R.string.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_SELECTED), TextView.BufferType.NORMAL);
        } else {
            selectButton.setText(getResources().getString(R.string.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_UNSELECTED), TextView.BufferType.NORMAL);
        }

        refreshButtonUI();
    }

    /**
     * The add button is enabled only when at least one row is selected, addable or upgradable, and
     * not upgrading.
     */
    private void refreshButtonUI() {
        UpgradeCenterManager.UpgradeCenterItemList items = getAddableItems(false);

        addAllButton.setEnabled(items.size() > 0);
    }

    /**
     * Cross-fades over 333 ms: with no rows in section 0, noCamerasView fades in and the list,
     * buttons and divider fade out, and the reverse when rows exist. Only alpha changes, so hidden
     * views keep their layout space.
     */
    private void refreshContentUI() {
        boolean hasItems = (adapter.getRowCountForSection(0) > 0);


        CCUtils.INSTANCE.animateAlpha(noCamerasView, 333L, hasItems ? 0.0f : 1.0f, null);

        CCUtils.INSTANCE.animateAlpha(recyclerView, 333L, hasItems ? 1.0f : 0.0f, null);
        CCUtils.INSTANCE.animateAlpha(buttonContainer, 333L, hasItems ? 1.0f : 0.0f, null);
        CCUtils.INSTANCE.animateAlpha(line, 333L, hasItems ? 1.0f : 0.0f, null);

    }

    /**
     * Reads only section 0. A row qualifies when it is not upgrading, is addable or upgradable,
     * and is selected, unless ignoreSelection is true. Example: A is upgrading, B is addable and
     * selected, C is addable and unselected; false gives [B] and true gives [B, C]. With no
     * adapter or no sections, the result is an empty list.
     */
    public UpgradeCenterManager.UpgradeCenterItemList getAddableItems(boolean ignoreSelection) {
        UpgradeCenterManager.UpgradeCenterItemList items = new UpgradeCenterManager.UpgradeCenterItemList();

        if (this.adapter != null && this.adapter.getSectionCount() > 0) {

            CCRecyclerViewAdapter.CCRecyclerViewAdapterSection info = (CCRecyclerViewAdapter.CCRecyclerViewAdapterSection) adapter.getSectionForPosition(0);

            for (int i = 0; i < info.getContentItemsTotal(); i++) {
                UpgradeCenterItem item = (UpgradeCenterItem) info.get(i);
                if (!item.isUpgrading() && (item.isAddable() || item.isUpgradable()) && (item.isSelected() || ignoreSelection)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public void loadBundle(@Nullable Bundle savedInstanceState) {
        // With no saved state, cameraType keeps its current value.
        if (savedInstanceState != null) {
            cameraType = savedInstanceState.getString(getString(R.string.add_camera_for_scan_camera_type));
        }
    }

    @Override
    public void loadUI() {
        super.loadUI();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        line = (ConstraintLayout) findViewById(R.id.line);
        noCamerasView = (ConstraintLayout) findViewById(R.id.noCamerasView);
        buttonContainer = (ConstraintLayout) findViewById(R.id.buttonContainer);
        addAllButton = (CCButton)findViewById(R.id.addAllButton);
        addAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpgradeCenterManager.UpgradeCenterItemList items = getAddableItems(false);
                if (items.size() > 0) {
                    String title = getString(R.string.add_camera_Add_Confirm_Title);
                    String message = "";
                    // The single message takes no count. The multi message is formatted with the
                    // size, for example "%d" becomes 3 for three items.
                    if (items.size() == 1) {
                        message = getString(R.string.add_camera_Add_Confirm_Message_Single);
                    } else {
                        message = String.format(getString(R.string.add_camera_Add_Confirm_Message_Multi), items.size());
                    }
                    String hint = getString(R.string.add_camera_Add_Confirm_Hint);

                    // On confirmation each item of the list captured before the dialog opened
                    // starts its upgrade. Selection changes made while it is showing are not
                    // applied.
                    showDecisionAlert(title, message, hint, new AddCameraScanActivityAddConfirmResult(AddCameraScanActivity.this, items));
                }
            }
        });
        closeCameraButton = (CCButton) findViewById(R.id.closeCameraButton);
        closeCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearStackToCamerasActivity();
            }
        });
        selectButton = (IconTextView) findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the stored state, so each tap alternates between selecting and deselecting
                // every addable row.
                setSelectAll(!isSelected);
            }
        });

        addAllButton.setText(R.string.BulkOperation_Add_Button_Title);
        closeCameraButton.setText(R.string.label_action_close);

        line.setBackgroundColor(CCView.BorderColor());


        CCView.skin(addAllButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
        CCView.skin(closeCameraButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
        CCView.skin(selectButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        if (adapter == null) {
            adapter = new CCAdapter_AddCameraScan(recyclerView, this, cameraType);
            adapter.refresh();
        } else {
            adapter.onCreateView(recyclerView);
        }

        boolean hasItems = (adapter.getRowCountForSection(0) > 0);

        noCamerasView.setAlpha(hasItems ? 0.0f : 1.0f);
        buttonContainer.setAlpha(hasItems ? 1.0f : 0.0f);

        recyclerView.setAlpha(hasItems ? 1.0f : 0.0f);
        line.setAlpha(hasItems ? 1.0f : 0.0f);

        setSelectAll(isSelected);
        refreshContentUI();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes true to clearCameras here and false in onPause, so destroy and pause are told
        // apart by that flag.
        stopSnapshots(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens again before reloadData, and updateScanButton syncs the icon. Together they
        // cover scan and item changes missed while the listener was removed in onPause.
        UpgradeCenterManager.getInstance().addListener(this);

        startSnapshots();

        updateScanButton();
        reloadData();

    }


    @Override
    public void onPause() {
        super.onPause();
        // No manager callbacks reach this activity while it is paused.
        UpgradeCenterManager.getInstance().removeListener(this);

        stopSnapshots(false);

    }

    private void startSnapshots() {
        CameraSnapshotManager.getInstance().addListener(this);
    }

    private void stopSnapshots(boolean clearAll) {
        CameraSnapshotManager.getInstance().removeListener(this);
        CameraSnapshotManager.getInstance().clearCameras(clearAll);
    }

    /**
     * Stops snapshots for the item's upgradeId. With notify true, the adapter gets a null bitmap
     * for that id, with false passed as the last flag.
     */
    public void removeSnapshot(UpgradeCenterItem item, boolean notify) {
        CameraSnapshotManager.getInstance().remove(item.upgradeId());
        if (notify) {
            adapter.onSnapshotObtained(item.upgradeId(), null, false);
        }
    }

    /**
     * Runs on the UI thread through CCUtils because it touches the adapter and the add button.
     * Unlike onUpgradeItemsAdded, it registers snapshots at MAX_RESOLUTION quality. When reload is
     * true, the add button is not refreshed here.
     */
    private void doItemUpdate(final UpgradeCenterItem item, final boolean reload) {
        CCUtils.INSTANCE.runOnUIThread(
                new CCUtils.RunOnThreadCallback() {
                    @Override
                    public void run() {
                        if (item.canDoSnapshots()) {
                            CameraSnapshotManager.getInstance().add(item.upgradeId(), item.snapshotQualityString(CameraSnapshotManager.SnapShotQuality.MAX_RESOLUTION), item.imageURL(), item.username(), item.password());
                        }

                        adapter.doItemUpdate(item, reload);
                        if (!reload) {
                            refreshAddButton(AddCameraScanActivity.this);
                        }
                    }
                });
    }

    /**
     * The order matters: the adapter refreshes first, so the button state and the fade use the
     * current rows.
     */
    private void reloadData() {

        adapter.refresh();
        refreshButtonUI();
        refreshContentUI();

    }

    /**
     * Sets the icon from the manager's current state instead of waiting for onScanStart or
     * onScanStop.
     */
    public void updateScanButton() {
        if (UpgradeCenterManager.getInstance().isScanning()) {
            doScanStart();
        } else {
            doScanStop();
        }
    }

    /**
     * A password dialog whose buttons carry the ids "OK" and "ALL", which the callback matches.
     * verifyCameraPassword returns null for an accepted password, or else an error text that is
     * shown in an alert. OK applies the password to item only. ALL applies it to each entry of
     * items, and item itself is covered only if it is in that list. A cancelled dialog changes
     * nothing.
     */
    private void checkCredentials(final UpgradeCenterItem item, final List<UpgradeCenterItem> items) {

        ArrayList<CCDialog.CCDialogButtonConfig> buttons = new ArrayList<>();
        buttons.add(new CCDialog.CCDialogButtonConfig("OK", getString(R.string.label_alert_ok)));
        buttons.add(new CCDialog.CCDialogButtonConfig("ALL", getString(R.string.label_alert_all)));

        CCTextfieldDialog.show(this, getString(R.string.UpgradeCenterOperation_Task_Adding_Camera_Password_Title),
                getString(R.string.UpgradeCenterOperation_Task_Adding_Camera_Password_Description),
                buttons,
                null,
                CCTextfieldDialog.TextFieldDialogType.TEXTFIELD_DIALOG_TYPE_PASSWORD,
                new CCTextfieldDialog.onTextfieldDialogFinish() {
                    @Override
                    public void onComplete(boolean confirmed, String buttonClass, String text) {

                        if (confirmed) {


                            String error = item.verifyCameraPassword(text);
                            if (error == null) {
                                if (buttonClass.equals("OK")) {
                                    item.setPassword(text);
                                    UpgradeCenterManager.getInstance().refresh(item);
                                } else if (buttonClass.equals("ALL")) {
                                    for (UpgradeCenterItem obj : items) {
                                        obj.setPassword(text);
                                        UpgradeCenterManager.getInstance().refresh(obj);
                                    }
                                }
                            } else {
                                showAlert(getString(R.string.label_error_password_message), error);
                            }
                        }
                    }
                });
    }

    /**
     * A two-field dialog. The fields must match and password2 must pass verifyCameraPassword. The
     * password is not stored directly: one UpgradeCenterItemSettingsTask per target is created
     * with this activity as its listener, and onSuccess saves it. If the activity has been
     * collected when the dialog finishes, the weak reference yields null and nothing happens.
     */
    private void setDefaultPassword(final UpgradeCenterItem item, final List<UpgradeCenterItem> items) {
        ArrayList<CCDialog.CCDialogButtonConfig> buttons = new ArrayList<>();
        buttons.add(new CCDialog.CCDialogButtonConfig("OK", getString(R.string.label_alert_ok)));
        buttons.add(new CCDialog.CCDialogButtonConfig("ALL", getString(R.string.label_alert_all)));

        WeakReference<AddCameraScanActivity> localActivity = new WeakReference<AddCameraScanActivity>(this);

        CCPasswordChangeDialog.show(this, getString(R.string.UpgradeCenterOperation_Task_Adding_Camera_Password_Title),
                getString(R.string.UpgradeCenterOperation_Task_Adding_Camera_Password_Description),
                buttons, new CCPasswordChangeDialog.OnRequestPasswordChangeFinish() {
                    @Override
                    public void onComplete(boolean confirmed, String button, String password, String password2) {


                        AddCameraScanActivity activity = localActivity.get();
                        if (activity != null) {
                            if (confirmed) {

                                if (!password.equals(password2)) {
                                    String title = activity.getResources().getString(R.string.label_error_password_message);
                                    String message = activity.getResources().getString(R.string.upgrade_item_password_change_error_mismatch);
                                    showAlert(title, message);
                                } else {
                                    String error = item.verifyCameraPassword(password2);
                                    if (error == null) {

                                        if (button.equals("OK")) {

                                            new UpgradeCenterItemSettingsTask(item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Password_Settings, password2, activity);

                                        } else if (button.equals("ALL")) {
                                            for (UpgradeCenterItem obj : items) {
                                                new UpgradeCenterItemSettingsTask(obj, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Password_Settings, password2, activity);
                                            }
                                        }
                                    } else {
                                        String title = activity.getResources().getString(R.string.label_error_password_message);
                                        showAlert(title, error);
                                    }
                                }
                            }
                        }
                    }

                });
    }

    /**
     * isDefault chooses between the change-password dialog and the enter-credentials dialog. Both
     * use the same OK or ALL targets.
     */
    public void showPasswordDialogForSingle(UpgradeCenterItem item, List<UpgradeCenterItem> items, boolean isDefault) {
        if (isDefault) {
            setDefaultPassword(item, items);
        } else {
            checkCredentials(item, items);
        }
    }

    @Override
    public boolean onShowDialog(String title, String message) {
        return false;
    }

    @Override
    public void onNewValueChanged(int value) {
    }

    @Override
    public void onScanStart() {
        doScanStart();
    }

    /**
     * A failed operation on an item still reloads, so the row and the add button show its new
     * state.
     */
    @Override
    public void onFailure(UpgradeCenterItem item) {
        reloadData();
    }

    @Override
    public void onSuccess(UpgradeCenterItem item) {
        reloadData();

    }

    /**
     * Each item that can take snapshots is registered at THUMBNAIL quality before the reload, so
     * the new rows can receive images.
     */
    @Override
    public void onUpgradeItemsAdded(UpgradeCenterManager.UpgradeCenterItemList items) {


        for (UpgradeCenterItem item : items) {
            if (item.canDoSnapshots()) {
                CameraSnapshotManager.getInstance().add(item.upgradeId(), item.snapshotQualityString(CameraSnapshotManager.SnapShotQuality.THUMBNAIL), item.imageURL(), item.username(), item.password());
            }
        }
        reloadData();
    }

    @Override
    public void onUpgradeItemsRemoved(UpgradeCenterManager.UpgradeCenterItemList items) {

        // notify is false because the reloadData that follows rebuilds the rows anyway.
        for (UpgradeCenterItem item : items) {
            if (item.canDoSnapshots()) {
                removeSnapshot(item, false);
            }
        }
        reloadData();

    }

    @Override
    public void onItemUpdate(UpgradeCenterItem item, boolean reload) {
        doItemUpdate(item, reload);
    }

    /**
     * Callbacks without a timer or snapshot id are ignored. The adapter gets the bitmap even when
     * it is null. A null bitmap removes the item's cached thumbnail and calls timer.onError with
     * 30L, while a real bitmap calls timer.onSuccess.
     */
    @Override
    public void onSnapshotObtained(CameraSnapshotManager.CameraSnapshotTimer timer, Bitmap bitmap) {

        if (timer != null && timer.snapshotId != null) {

            adapter.onSnapshotObtained(timer.snapshotId, bitmap, true);
            if (bitmap == null) {
                UpgradeCenterItem item = UpgradeCenterManager.getInstance().upgradeItemForId(timer.snapshotId);
                if (item != null) {
                    //Remove the bad cached file.
                    item.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL);
                }
                timer.onError(null, 30L);
            } else {

                timer.onSuccess(null);
            }
        }

    }

    @Override
    public void onSnapshotRemovedBecauseOfError(CameraSnapshotManager.CameraSnapshotTimer timer) {
        // Unlike onSnapshotObtained, the timer is not null-checked here. The cached thumbnail is
        // removed, and removeSnapshot with notify true clears the row's image.
        UpgradeCenterItem item = UpgradeCenterManager.getInstance().upgradeItemForId(timer.snapshotId);
        if (item != null) {
            //Remove the bad cached file.
            item.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL);
            removeSnapshot(item, true);
        }
    }

    @Override
    public void onScanStop() {
        doScanStop();
    }

    @Override
    public void onSetPassword(UpgradeCenterItem item, String password) {
    }

    @Override
    public void onFailure(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, ResponseCode response) {
        // On failure the item is only refreshed, so its stored password is unchanged.
        UpgradeCenterManager.getInstance().refresh(item);
    }

    @Override
    public void onSuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, Object param, String value) {

        // param is cast to String and stored as the item's password before the refresh.
        item.setPassword((String) param);
        UpgradeCenterManager.getInstance().refresh(item);
    }

    @Override
    public void onCapabilitySuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, String value) {

    }
}
