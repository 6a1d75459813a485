/*
 * Drives the settings screen for one upgrade-center camera item as a single-section list: a
 * snapshot row, switch rows for flip, mirror and WDR when the capabilities allow them, an optional
 * simple-focus button and a password button that is always present.
 * updateWithCameraInfoCapabilities builds the rows from capability flags and fetched values, and
 * the nested section maps each row to a cell type and binds it. Switch toggles and button taps
 * come back through the static run helpers into the adapter, which turns them into an
 * UpgradeCenterItemSettingsTask; the task field holds the current task, and starting another
 * cancels it. Password results arrive in onSuccess or onFailure and, when the user owns the
 * camera, go on through the shared edit-camera model, whose completion callbacks show the final
 * dialog.
 */
package com.fenvotor.android.adapter.upgrade_center;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItemSettingsTask;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.model.camera.info.CameraInfoCapabilities;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterItem;
import com.fenvotor.android.utilities.CCObjectUtil;
import com.fenvotor.android.view.CCDialog;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.CCPasswordChangeDialog;
import com.fenvotor.android.view.CCView;
import com.sectionedrecyclerviewadapter.CustomViewType;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Acts as its own task listener and edit-camera listener, so the results of work it starts come
 * back to the callback methods further down this class.
 */
public class CCAdapter_UpgradeCenterItem extends CCRecyclerViewAdapter implements UpgradeCenterItemSettingsTask.UpgradeCenterItemSettingsTaskListener, ModifyCameraControlModel.ModifyCameraActionListener {

    /**
     * The camera item every row and task refers to; tasks are built with this item, not with the
     * row's own item reference.
     */
    public UpgradeCenterItem item;
    /**
     * Decides what a successful password change does next: true pushes the new password into the
     * user's camera record, false only shows the success dialog.
     */
    public boolean userHasCamera;

    /**
     * Each view type pairs a view-holder class with its layout; the binder matches holders against
     * these same static instances through isInstanceOf.
     */
    public static CustomViewType upgrade_center_item_cell_snapshot = new CustomViewType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot.class, R.layout.upgrade_center_item_cell_snapshot);
    public static CustomViewType upgrade_center_item_cell_button = new CustomViewType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Button.class, R.layout.upgrade_center_item_cell_button);
    public static CustomViewType upgrade_center_item_cell_switch = new CustomViewType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch.class, R.layout.upgrade_center_item_cell_switch);
    public static CustomViewType upgrade_center_item_cell_selector = new CustomViewType(ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Selector.class, R.layout.upgrade_center_item_cell_selector);

    /*Public Methods */
    public CCAdapter_UpgradeCenterItem(RecyclerView recyclerView, UpgradeCenterItem item, boolean userHasCamera) {
        // All four cell types are registered with the base adapter here, before any section asks
        // for one by position.
        super(recyclerView, upgrade_center_item_cell_snapshot, upgrade_center_item_cell_button, upgrade_center_item_cell_switch, upgrade_center_item_cell_selector);
        this.item = item;
        this.userHasCamera = userHasCamera;
    }

    /**
     * Replaces whatever sections were shown with one freshly built section, so calling it again
     * rebuilds every row from the new capabilities. capabilityInfo must hold a flip/mirror map
     * under the Get_Flip_Settings key when flip or mirror is supported, and a Boolean under
     * Get_WDR_Settings when WDR is supported.
     */
    public void updateWithCameraInfoCapabilities(CameraInfoCapabilities capabilities, HashMap<UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type, Object> capabilityInfo) {

        CCAdapterSections sections = new CCAdapterSections();
        CCAdapter_UpgradeCenterItem.CCDataSourceSection_Title section = createSection(capabilities, capabilityInfo);
        sections.add(new CCAdapterSectionRecyclerContainer(section));
        reloadSections(sections);
    }

    /*Public Classes */
    public static class CCDataSource_UpgradeCenterItemScreen_Item {

        /**
         * One list row: type is the settings task the row would run (Get_None for snapshot and
         * button rows), and value is the switch's Boolean state, changed in place when the user
         * toggles it.
         */
        public UpgradeCenterItem item;
        public UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type;
        public Object value;

        public CCDataSource_UpgradeCenterItemScreen_Item(UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, Object value){
            this.item = item;
            this.type = type;
            this.value = value;
        }

        /**
         * Only the three switch types get a label; every other listed type yields null, and button
         * rows override this with a label chosen by button kind.
         */
        public String getLabel() {
            String label = null;

            switch (type) {
                case UpgradeCenterOperation_Task_Item_Set_Flip_Settings: {
                    label = Model.getInstance().getContext().getString(R.string.Field_Option_image_appearance_FLIP);
                    break;
                }
                case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings: {
                    label = Model.getInstance().getContext().getString(R.string.Field_Option_image_appearance_MIRROR);
                    break;
                }
                case UpgradeCenterOperation_Task_Item_Set_WDR_Settings: {
                    label = Model.getInstance().getContext().getString(R.string.camera_info_settings_WDR);
                    break;
                }
                case UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings:
                case UpgradeCenterOperation_Task_Item_Set_Password_Settings:
                case UpgradeCenterOperation_Task_Item_Get_Flip_Settings:
                case UpgradeCenterOperation_Task_Item_Get_WDR_Settings:
                case UpgradeCenterOperation_Task_Item_Get_None: {
                    label = null;
                    break;
                }
            }

            return label;
        }

    }

    public static class CCDataSource_UpgradeCenterItemScreen_Item_Snapshot extends CCDataSource_UpgradeCenterItemScreen_Item {

        public CCDataSource_UpgradeCenterItemScreen_Item_Snapshot(UpgradeCenterItem item){
            // Snapshot rows carry no setting, so they use Get_None and a null value; the section
            // tells them apart by class, not by type.
            super(item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_None, null);
        }

    }

    public static class CCDataSource_UpgradeCenterItemScreen_Item_Button extends CCDataSource_UpgradeCenterItemScreen_Item {

        /**
         * Picks both the button's label and which click action the binder attaches.
         */
        public CCDataSource_UpgradeCenterItemScreen_Item_Button_Type buttonType;

        public CCDataSource_UpgradeCenterItemScreen_Item_Button(UpgradeCenterItem item, CCDataSource_UpgradeCenterItemScreen_Item_Button_Type buttonType){
            // Like the snapshot row, a button row's type is Get_None; startTask ignores that type,
            // so the action comes from buttonType instead.
            super(item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_None, null);
            this.buttonType = buttonType;
        }

        @Override
        public String getLabel() {
            String label = null;

            // Unlike the base getLabel, this ignores the row's type entirely; a buttonType not
            // listed here leaves the label null.
            switch (buttonType) {
                case CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus: {
                    label = Model.getInstance().getContext().getString(R.string.camera_info_settings_simple_focus);
                    break;
                }
                case CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password: {
                    label = Model.getInstance().getContext().getString(R.string.label_udp_scan_change_camera_password);
                    break;
                }
            }

            return label;
        }

    }

    public enum CCDataSource_UpgradeCenterItemScreen_Item_Button_Type {
        CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus,
        CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password
    }

    public static class CCDataSourceSection_UpgradeCenterItem extends CCDataSourceSection_Title {

        public CCDataSourceSection_UpgradeCenterItem(CCAdapter_UpgradeCenterItem adapter) {
            // The section is created with a null title.
            super(adapter, null);
        }

        @Override
        public CustomViewType getCustomViewTypeAtPosition(int position) {

            CustomViewType customViewType = null;

            // Subclass checks come first because snapshot and button rows both use Get_None and
            // could not be told apart by type alone.
            CCDataSource_UpgradeCenterItemScreen_Item screenItem = (CCDataSource_UpgradeCenterItemScreen_Item) entries.get(position);

            if (screenItem instanceof CCDataSource_UpgradeCenterItemScreen_Item_Snapshot) {
                customViewType = upgrade_center_item_cell_snapshot;
            } else if (screenItem instanceof CCDataSource_UpgradeCenterItemScreen_Item_Button) {
                customViewType = upgrade_center_item_cell_button;
            } else {
                // Plain rows only get a cell type for the three switch settings; any other type
                // falls through and returns null.
                switch(screenItem.type){
                    case UpgradeCenterOperation_Task_Item_Set_Flip_Settings:
                    case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings:
                    case UpgradeCenterOperation_Task_Item_Set_WDR_Settings: {
                        customViewType = upgrade_center_item_cell_switch;
                        break;
                    }
                    default:{
                        break;
                    }
                }
            }

            return customViewType;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int indexPathRow) {

            // The base binding runs first; the code below only adds the row-specific views and
            // listeners on top of it.
            super.onBindItemViewHolder(viewHolder, indexPathRow);

            CCDataSource_UpgradeCenterItemScreen_Item item = (CCDataSource_UpgradeCenterItemScreen_Item)this.entries.get(indexPathRow);
            // The section holds the adapter weakly; this strong local is what the click and toggle
            // listeners below capture.
            final CCAdapter_UpgradeCenterItem adapter = (CCAdapter_UpgradeCenterItem) weakReferenceAdapter.get();

            // Any exception while binding a row is caught and logged below, leaving that cell
            // partly bound rather than stopping the list.
            try {

                if ( upgrade_center_item_cell_snapshot.isInstanceOf(viewHolder) ){

                    CCDataSource_UpgradeCenterItemScreen_Item_Snapshot snapshot = (CCDataSource_UpgradeCenterItemScreen_Item_Snapshot) item;
                    ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot viewHolderItem = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot) viewHolder;
                    // Uses the item's cached thumbnail; if there is none yet, setImageBitmap(null)
                    // leaves the image empty until onSnapshotObtained sets it.
                    Bitmap bitmap = snapshot.item.cachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL);

                    viewHolderItem.cardOuter.setCardBackgroundColor(CCView.BorderColor());
                    viewHolderItem.cardInner.setCardBackgroundColor(CCView.BGColor());
                    viewHolderItem.imageView.setImageBitmap(bitmap);

                }
                else if (upgrade_center_item_cell_button.isInstanceOf(viewHolder)) {

                    CCDataSource_UpgradeCenterItemScreen_Item_Button button = (CCDataSource_UpgradeCenterItemScreen_Item_Button) item;
                    final ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Button viewHolderItem = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Button) viewHolder;

                    viewHolderItem.button.setText(item.getLabel());
                    // Skins the button with the border color as both fill and border, using the
                    // fixed size values passed here.
                    CCView.skin(viewHolderItem.button, CCView.BorderColor(), 10f, 10, CCView.BorderColor());

                    // setOnClickListener replaces the listener, so a recycled button cell never
                    // keeps the previous row's action.
                    switch (button.buttonType){
                        case CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus: {
                            viewHolderItem.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    runSimpleFocus(adapter);
                                }
                            });
                            break;
                        }
                        case CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password: {
                            viewHolderItem.button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The context is cast to CCFragmentActivity, so this screen
                                    // must be hosted by one for the password dialog to open.
                                    runShowPasswordUpdateAlert(adapter, (CCFragmentActivity)getContext());
                                }
                            });
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                else if (upgrade_center_item_cell_switch.isInstanceOf(viewHolder)) {

                    ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch viewHolderItem = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch) viewHolder;
                    viewHolderItem.title.setText(item.getLabel());
                    // Clearing the listener before setChecked matters because a recycled holder
                    // still carries the listener of the row it showed before, which would
                    // otherwise fire a task for that row.
                    viewHolderItem.aSwitch.setOnCheckedChangeListener(null);
                    // value must be a non-null Boolean here; a null unboxes with an exception that
                    // the catch below logs.
                    viewHolderItem.aSwitch.setChecked((Boolean) item.value);

                    // The listener is attached after setChecked so the initial state does not trigger a task
                    final ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Switch finalViewHolderItem = viewHolderItem;
                    final CCDataSource_UpgradeCenterItemScreen_Item finalItem = item;
                    // Posting defers the listener until after the current bind pass, so even a
                    // state change applied during layout does not reach runDidToggleSwitch.
                    viewHolderItem.aSwitch.post(new Runnable() {
                        @Override
                        public void run() {
                            finalViewHolderItem.aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    runDidToggleSwitch(adapter, finalItem, isChecked);
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                CCAndroidLog.e(CCDataSourceSection_UpgradeCenterItem.class.getSimpleName(), "onBindItemViewHolder", e);
            }
        }

        @Override
        public CCRecyclerViewAdapterSection makeCopy() {
            // Builds a new section bound to the same adapter; no entries are carried over by this
            // code.
            return new CCDataSourceSection_UpgradeCenterItem((CCAdapter_UpgradeCenterItem)weakReferenceAdapter.get());
        }

    }

    // Only one settings task runs at a time; starting a new one cancels the previous one
    public UpgradeCenterItemSettingsTask task = null;

    /**
     * Cancels and clears any running task first, so a quick second toggle supersedes the first. A
     * Get_None type leaves task null, which only cancels.
     */
    private void startTask(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, Object value) {

        if (task != null) {
            task.cancel(true);
            task = null;
        }

        if (type != UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_None) {
            task = new UpgradeCenterItemSettingsTask(this.item, type, value, this);
        }
    }

    public static void runStartTask(final CCAdapter_UpgradeCenterItem adapter, final UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, final Object value){
        // Forwards to the private startTask; the password dialog's callback uses this path to
        // start the password task.
        adapter.startTask(type, value);
    }

    /*Static Methods*/
    public static void runDidToggleSwitch(final CCAdapter_UpgradeCenterItem adapter, final CCDataSource_UpgradeCenterItemScreen_Item item, boolean isChecked){
        // Entry point used by the switch listener inside the nested section class.
        adapter.didToggleSwitch(item, isChecked);
    }

    /**
     * Entry point used by the password button's click listener.
     */
    public static void runShowPasswordUpdateAlert(final CCAdapter_UpgradeCenterItem adapter, final CCFragmentActivity activity){
        adapter.showPasswordUpdateAlert(activity);
    }

    /**
     * Entry point used by the simple-focus button's click listener.
     */
    public static void runSimpleFocus(final CCAdapter_UpgradeCenterItem adapter){
        adapter.didSimpleFocus();
    }

    /*Private Methods */
    private CCAdapter_UpgradeCenterItem.CCDataSourceSection_Title createSection(CameraInfoCapabilities capabilities, HashMap<UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type, Object> capabilityInfo){

        // Rows are added in a fixed order: snapshot, flip, mirror, WDR, simple focus, password.
        // For example, capabilities with only flip and WDR give four rows: snapshot, flip switch,
        // WDR switch, password button.
        CCAdapter_UpgradeCenterItem.CCDataSourceSection_Title section = new CCAdapter_UpgradeCenterItem.CCDataSourceSection_UpgradeCenterItem(this);

        CCDataSource_UpgradeCenterItemScreen_Item snapshot = new CCDataSource_UpgradeCenterItemScreen_Item_Snapshot(this.item);
        section.addEntry(snapshot);

        if (capabilities.flipSupported == true) {
            // The flip map is read from the capability info under the Get key, while the row is
            // built with the matching Set key so a toggle starts a set task.
            HashMap<String, Object> flipSettings = CCObjectUtil.uncheckedCast( capabilityInfo.get(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_Flip_Settings) );
            // The FLIP_ENABLED entry becomes the switch's initial state; the binder unboxes it, so
            // it must be present as a Boolean.
            Boolean flipValue = (Boolean) flipSettings.get("FLIP_ENABLED");

            CCDataSource_UpgradeCenterItemScreen_Item flip = new CCDataSource_UpgradeCenterItemScreen_Item(this.item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Flip_Settings, flipValue);
            section.addEntry(flip);
        }

        // Mirror state is delivered together with the flip settings
        if (capabilities.mirrorSupported == true) {
            HashMap<String, Object> mirrorSettings = CCObjectUtil.uncheckedCast( capabilityInfo.get(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_Flip_Settings) );
            // Same map as the flip row, read for its MIRROR_ENABLED entry.
            Boolean mirrorValue = (Boolean) mirrorSettings.get("MIRROR_ENABLED");

            CCDataSource_UpgradeCenterItemScreen_Item mirror = new CCDataSource_UpgradeCenterItemScreen_Item(this.item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings, mirrorValue);
            section.addEntry(mirror);
        }

        if (capabilities.wdrSupported == true) {

            // Unlike flip and mirror, the WDR value is stored directly as a Boolean rather than
            // inside a map.
            Boolean wdrSettings = (Boolean) capabilityInfo.get(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Get_WDR_Settings);
            CCDataSource_UpgradeCenterItemScreen_Item wdr = new CCDataSource_UpgradeCenterItemScreen_Item(this.item, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_WDR_Settings, wdrSettings);
            section.addEntry(wdr);
        }

        if (capabilities.simpleFocusSupported == true) {
            CCDataSource_UpgradeCenterItemScreen_Item simpleFocus = new CCDataSource_UpgradeCenterItemScreen_Item_Button(this.item, CCDataSource_UpgradeCenterItemScreen_Item_Button_Type.CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Simple_Focus);
            section.addEntry(simpleFocus);
        }

        // The password button is added regardless of capabilities, so every section ends with it.
        CCDataSource_UpgradeCenterItemScreen_Item setPassword = new CCDataSource_UpgradeCenterItemScreen_Item_Button(this.item, CCDataSource_UpgradeCenterItemScreen_Item_Button_Type.CCDataSource_UpgradeCenterItemScreen_Item_Button_Type_Set_Password);
        section.addEntry(setPassword);

        return section;
    }

    /**
     * Searches only the first section, front to back, and returns the first row whose type
     * matches. Snapshot and button rows share Get_None, so looking up that type would always hit
     * the snapshot row. Returns null when there is no section or no match.
     */
    private CCDataSource_UpgradeCenterItemScreen_Item objectForType(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type) {
        CCDataSource_UpgradeCenterItemScreen_Item hit = null;

        CCAdapter_UpgradeCenterItem.CCRecyclerViewAdapterSection section = null;

        if (getSectionCount() > 0) {
            section = (CCAdapter_UpgradeCenterItem.CCRecyclerViewAdapterSection) getSectionForPosition(0);
        }

        if (section != null) {
            for (int index = 0; index < section.getContentItemsTotal(); index++) {
                CCDataSource_UpgradeCenterItemScreen_Item obj = (CCDataSource_UpgradeCenterItemScreen_Item) section.get(index);
                if (obj.type == type) {
                    hit = obj;
                    break;
                }
            }
        }

        return hit;
    }

    /**
     * Reads both switches; a switch that is not in the list is left out of the map.
     */
    private HashMap flipSettings() {

        // Reads the rows' current values, so toggling must update item.value before calling this.
        // For example, flip on and mirror off gives {FLIP_ENABLED=true, MIRROR_ENABLED=false};
        // with mirror unsupported only FLIP_ENABLED is present.
        CCDataSource_UpgradeCenterItemScreen_Item flipItem = objectForType(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Flip_Settings);
        CCDataSource_UpgradeCenterItemScreen_Item mirrorItem = objectForType(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings);

        HashMap<String, Object> value = new HashMap<>();
        if (flipItem != null) {
            value.put("FLIP_ENABLED", flipItem.value);
        }
        if (mirrorItem != null) {
            value.put("MIRROR_ENABLED", mirrorItem.value);
        }

        return value;
    }

    private void didSimpleFocus(){
        // Simple focus sends no value; the type alone tells the task what to do.
        startTask(UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_SimpleFocus_Settings, null);
    }

    private void didToggleSwitch(CCDataSource_UpgradeCenterItemScreen_Item item, boolean isChecked){

        if (item != null) {
            // The row's value is updated before the task starts, so flipSettings below already
            // sees the new state and a later rebind shows it.
            item.value = isChecked;

            UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type;
            Object value = null;

            // Flip and mirror are always sent together as one settings map
            switch (item.type) {
                // Both flip and mirror send the full map, differing only in task type. For
                // example, turning mirror on while flip is off starts Set_Mirror with
                // {FLIP_ENABLED=false, MIRROR_ENABLED=true}.
                case UpgradeCenterOperation_Task_Item_Set_Flip_Settings: {
                    type = UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Flip_Settings;
                    value = flipSettings();
                    break;
                }
                case UpgradeCenterOperation_Task_Item_Set_Mirror_Settings: {
                    type = UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Mirror_Settings;
                    value = flipSettings();
                    break;
                }
                case UpgradeCenterOperation_Task_Item_Set_WDR_Settings: {
                    type = UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_WDR_Settings;
                    // WDR sends just its own Boolean.
                    value = item.value;
                    break;
                }
                default: {
                    // Any other row type returns here without starting a task, though its value
                    // was already changed above.
                    return;
                }
            }

            startTask(type, value);
        }
    }

    /*CCRecyclerViewAdapter Methods */
    @Override
    public void didSelectItem(@Nullable Object dataSourceEntry, @Nullable CCIndexPath indexPath) {

    }

    /*UpgradeCenterItemSettingsTaskListener Methods */
    @Override
    public void onCapabilitySuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem item, String message) {
    }

    /**
     * Only password results are handled here; flip, mirror, WDR and focus successes pass silently.
     */
    @Override
    public void onSuccess(UpgradeCenterItemSettingsTask task, UpgradeCenterItem info, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, Object value, String message) {

        if (type == UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Password_Settings) {

            // With a camera record, the new password is also saved through the shared edit-camera
            // model, and the success dialog waits for onActionsComplete instead of showing here.
            if (userHasCamera) {
                HashMap<String, Object> cameraInfo = new HashMap<>();

                // Field names come from string resources; the map carries the item's upgrade id,
                // token, username and the new password taken from the task's reported value.
                cameraInfo.put(getContext().getResources().getString(R.string.json_field_camera_hash), this.item.upgradeId());
                cameraInfo.put(getContext().getResources().getString(R.string.json_field_camera_token), this.item.cameraToken());
                cameraInfo.put(getContext().getResources().getString(R.string.json_field_camera_username), this.item.username());
                cameraInfo.put(getContext().getResources().getString(R.string.json_field_camera_password), value);

                // Passes this adapter as listener, so the edit's outcome returns through
                // onActionsComplete or onActionsFailed below.
                Model.getInstance().getEditCameraControlModel().executeAction("edit", cameraInfo, this);
            } else {
                String title = getContext().getResources().getString(R.string.sUpgradeCenter_Item_Password_Result_Success_Dialog_Title);
                String desc = getContext().getResources().getString(R.string.sUpgradeCenter_Item_Password_Result_Success_Dialog_Description);
                CCOKDialog.show((CCFragmentActivity) getContext(), title, desc);
            }
        }
    }

    @Override
    public void onFailure(UpgradeCenterItemSettingsTask task, UpgradeCenterItem info, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type type, ResponseCode code) {

        // Only password failures are reported to the user; a failed switch task shows nothing, and
        // the switch keeps the state the user set.
        if (type == UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Password_Settings) {
            String title = getContext().getResources().getString(R.string.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Title);
            String desc = getContext().getResources().getString(R.string.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Description);
            CCOKDialog.show((CCFragmentActivity)getContext(), title, desc);
        }
    }

    /*Private Interface */
    private void showPasswordUpdateAlert(final CCFragmentActivity activity) {

        String title = activity.getResources().getString(R.string.label_udp_scan_change_camera_password);
        String infoText = "";

        ArrayList<CCDialog.CCDialogButtonConfig> buttonConfig = new ArrayList<>();
        // A single button whose label and tag are both the OK string.
        buttonConfig.add(new CCDialog.CCDialogButtonConfig(activity.getString(R.string.label_alert_ok), activity.getString(R.string.label_alert_ok)));

        // The callback runs after the user closes the dialog; when confirmed is false nothing
        // further happens.
        CCPasswordChangeDialog.show(activity, title, infoText, buttonConfig, new CCPasswordChangeDialog.OnRequestPasswordChangeFinish() {
            @Override
            public void onComplete(boolean confirmed, String selectedOkButtonTag, String enteredPassword, String verifyPassword) {

                if (confirmed) {
                    // The two entries must match exactly before any validation of the password
                    // itself.
                    if (enteredPassword.equals(verifyPassword) == false){
                        String title = activity.getResources().getString(R.string.label_error_password_message);
                        String desc = activity.getResources().getString(R.string.upgrade_item_password_change_error_mismatch);
                        CCOKDialog.show(activity, title, desc);
                    }
                    else {

                        // verifyCameraPassword returns null for an acceptable password, otherwise
                        // a message that is shown to the user as the error text.
                        String message = item.verifyCameraPassword(verifyPassword);
                        if (message == null){
                            // Starts the password task with the verified text; its result arrives
                            // in onSuccess or onFailure.
                            runStartTask(CCAdapter_UpgradeCenterItem.this, UpgradeCenterItem.UpgradeCenterItemSettingsTask_Type.UpgradeCenterOperation_Task_Item_Set_Password_Settings, verifyPassword);
                        }
                        else {
                            String title = activity.getResources().getString(R.string.label_error_password_message);
                            CCOKDialog.show(activity, title, message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks only among the views the RecyclerView currently has attached, returning the first
     * snapshot holder found. If the snapshot row is scrolled off screen, or there is no section,
     * the result is null.
     */
    private ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot snapshotViewHolderFromRecyclerView(RecyclerView recyclerView) {
        ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot hit = null;

        CCAdapter_UpgradeCenterItem.CCRecyclerViewAdapterSection section = null;

        if (getSectionCount() > 0) {
            section = (CCAdapter_UpgradeCenterItem.CCRecyclerViewAdapterSection) getSectionForPosition(0);
        }

        // The section is only checked for presence; the search itself goes through the
        // RecyclerView's children.
        if (section != null) {

            int childCount = recyclerView.getChildCount();
            for (int index = 0; index < childCount; index++) {

                View verifyView = recyclerView.getChildAt(index);
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(verifyView);

                if (holder instanceof ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot) {
                    hit = (ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot)holder;
                    break;
                }
            }
        }

        return hit;
    }

    /**
     * Sets the new image straight on the visible cell without rebinding; a later rebind loads the
     * image from the item's cached thumbnail again. Nothing changes when no snapshot cell is on
     * screen.
     */
    public void onSnapshotObtained(RecyclerView recyclerView, Bitmap image) {
        ViewHolder_UpgradeCenterItem.ViewHolder_UpgradeCenterItem_Snapshot holder = snapshotViewHolderFromRecyclerView(recyclerView);
        if (holder != null) {
            holder.imageView.setImageBitmap(image);
        }
    }

    // ModifyCameraActionListener interface
    @Override
    public void onShowProgress(boolean show, String message) {

    }

    /**
     * Only completion and failure of the camera edit act here; the other listener callbacks are
     * left empty.
     */
    @Override
    public void onShowDialog(int title, int message) {

    }

    @Override
    public void onActionsRequested(Enums.CameraControlType controlType, ArrayList<String> actions, HashMap<String, Object> errorList) {

    }

    @Override
    public void onActionStart(Enums.CameraControlType controlType, String action) {

    }

    @Override
    public void onActionsComplete(Enums.CameraControlType controlType) {
        // Detaches from the shared edit model first, so later edits made through that model do not
        // reach this adapter and show this dialog again.
        Model.getInstance().getEditCameraControlModel().removeActionListener(this);

        // Shows the same success dialog the no-camera path in onSuccess uses, now after both the
        // camera and the stored record are updated.
        String title = getContext().getResources().getString(R.string.sUpgradeCenter_Item_Password_Result_Success_Dialog_Title);
        String desc = getContext().getResources().getString(R.string.sUpgradeCenter_Item_Password_Result_Success_Dialog_Description);
        CCOKDialog.show((CCFragmentActivity)getContext(), title, desc);
    }

    @Override
    public void onActionsFailed(Enums.CameraControlType controlType, ResponseCode code, String message, HashMap<String, Object> session) {
        // Detaches from the shared edit model on failure as well, so success and failure both end
        // the listening.
        Model.getInstance().getEditCameraControlModel().removeActionListener(this);

        // Reuses the failure dialog shown by onFailure, so a failed record update looks the same
        // to the user as a failed password task.
        String title = getContext().getResources().getString(R.string.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Title);
        String desc = getContext().getResources().getString(R.string.sUpgradeCenter_Item_Password_Result_Failure_Dialog_Description);
        CCOKDialog.show((CCFragmentActivity)getContext(), title, desc);
    }

    @Override
    public void onValidationFailed(Enums.CameraControlType controlType, String message) {

    }

    @Override
    public void onTestActionFailed(Enums.CameraControlType controlType, HashMap<String, Object> data) {

    }

    @Override
    public void onTestActionSuccess(Enums.CameraControlType controlType, HashMap<String, Object> data) {

    }

    @Override
    public void onRefreshRequested(Enums.CameraControlType model, HashMap<String, Object> data) {

    }

    @Override
    public void startActivityIntent(Class act, Bundle extras) {

    }

    @Override
    public void startQRCodeReader(Enums.CameraControlType controlType, String message) {

    }
}
