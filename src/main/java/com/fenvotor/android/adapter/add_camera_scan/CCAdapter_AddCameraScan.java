/*
 * Turns the upgrade center manager's list of cameras the user lacks into a single-section recycler
 * list, limited to cameraType when that is set. refresh rebuilds the whole section from scanItems.
 * doItemUpdate chooses between that rebuild and refreshing one on-screen card, which cellForId
 * finds among the attached children. Taps on a card's button go to buttonClicked, which dispatches
 * on the item's add sub-state to the manager or to the activity. The activity is held weakly, so
 * the adapter does not keep the screen alive.
 */
package com.fenvotor.android.adapter.add_camera_scan;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.controller.activity.add_camera_scan.AddCameraScanActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_AddCameraScan;
import com.sectionedrecyclerviewadapter.CustomViewType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the add-camera scan list: one card per camera found on the local network that the
 * user does not have yet, optionally only of one camera type. The card's button acts on the
 * item's add sub-state.
 */
public class CCAdapter_AddCameraScan extends CCRecyclerViewAdapter {

    /**
     * Shared by every row; the cell class reuses the upgrade center cell layout.
     */
    public static CustomViewType add_camera_scan_cell = new CustomViewType(ViewHolder_AddCameraScan.Cell.class, R.layout.upgrade_center_screen_cell);

    /**
     * Weak, so a tap after the activity is gone skips the password dialog and the add button
     * refresh.
     */
    public WeakReference<AddCameraScanActivity> activity;
    /**
     * Null lists every camera type; otherwise only items whose cameraType() equals it are listed.
     */
    public String cameraType;

    public CCAdapter_AddCameraScan(RecyclerView recyclerView, AddCameraScanActivity activity, String cameraType) {
        super(recyclerView, add_camera_scan_cell);
        this.activity = new WeakReference<>(activity);
        this.cameraType = cameraType;
    }

    /**
     * The one section of the list; its entries are UpgradeCenterItem.
     */
    public static class CCDataSourceSection_AddCameraScan extends CCDataSourceSection_Title {

        public CCDataSourceSection_AddCameraScan(CCAdapter_AddCameraScan adapter) {
            super(adapter, null);
        }

        @Override
        public CustomViewType getCustomViewTypeAtPosition(int position) {
            return add_camera_scan_cell;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            super.onBindItemViewHolder(viewHolder, position);

            final UpgradeCenterItem item = (UpgradeCenterItem) this.entries.get(position);
            // Read at bind time and captured by the listener, so a tap does nothing once the
            // adapter is collected.
            final CCAdapter_AddCameraScan adapter = (CCAdapter_AddCameraScan) weakReferenceAdapter.get();
            ViewHolder_AddCameraScan.Cell cell = (ViewHolder_AddCameraScan.Cell) viewHolder;
            cell.refreshWithItem(item, false);

            // A new listener is set on each bind, so a recycled cell acts on the item it was last
            // bound to.
            cell.checkUpgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.buttonClicked(item);
                    }
                }
            });
        }

        @Override
        public CCRecyclerViewAdapterSection makeCopy() {
            return new CCDataSourceSection_AddCameraScan((CCAdapter_AddCameraScan) weakReferenceAdapter.get());
        }
    }

    private List<UpgradeCenterItem> scanItems() {
        List<UpgradeCenterItem> items = new ArrayList<>();
        // Each call queries the manager again, so refresh, doItemUpdate and buttonClicked see the
        // current scan rather than a cached list.
        for (UpgradeCenterItem item : UpgradeCenterManager.getInstance().upgradeItems(UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_NONE, null, null, UpgradeCenterManager.UpgradeItemsFilterMode.USER_DOES_NOT_HAVE_CAMERA)) {
            // equals is called on cameraType, so when a filter is set, an item with a null type is
            // left out.
            if (cameraType == null || cameraType.equals(item.cameraType())) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Rebuilds the list from the manager's scanned items.
     */
    public void refresh() {
        // A fresh section replaces the old one, so rows that left the scan disappear and the order
        // follows the manager's list.
        CCDataSourceSection_AddCameraScan section = new CCDataSourceSection_AddCameraScan(this);
        for (UpgradeCenterItem item : scanItems()) {
            section.addEntry(item);
        }

        CCAdapterSections sections = new CCAdapterSections();
        sections.add(new CCAdapterSectionRecyclerContainer(section));
        reloadSections(sections);
    }

    /**
     * A requested reload, or an item that joined or left the list, rebuilds it; otherwise only the
     * item's visible card is refreshed.
     */
    public void doItemUpdate(UpgradeCenterItem item, boolean reload) {
        // Worked cases: an item that is listed but no longer in scanItems gives shown true and
        // belongs false, so the list is rebuilt. Shown and belonging both true only refresh its
        // card. If neither is true, nothing happens.
        boolean shown = positionForItem(item) != null;
        boolean belongs = scanItems().contains(item);

        if (reload || shown != belongs) {
            refresh();
        } else if (shown) {
            // A listed item that is scrolled off screen has no attached cell; it picks up its
            // state when it is next bound.
            ViewHolder_AddCameraScan.Cell cell = cellForId(item.upgradeId());
            if (cell != null) {
                cell.refreshWithItem(item, false);
            }
        }
    }

    /**
     * Only an attached card receives the bitmap; a card bound later does not get it from here.
     */
    public void onSnapshotObtained(String upgradeId, Bitmap bitmap, boolean animated) {
        ViewHolder_AddCameraScan.Cell cell = cellForId(upgradeId);
        if (cell != null) {
            cell.updateSnapshotImage(bitmap, animated);
        }
    }

    /**
     * Password states ask for a password (for this item or all items in the same state),
     * addable states toggle the selection, post-upgrade hands the press to the item and any
     * other state scans the camera again.
     */
    private void buttonClicked(UpgradeCenterItem item) {
        AddCameraScanActivity scanActivity = activity.get();
        switch (item.addSubState()) {
            case UpgradeAddSubState_DEFAULT_PASSWORD:
            case UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED:
            case UpgradeAddSubState_INCORRECT_PASSWORD_TRIED: {
                // The tapped item's own kind picks the group. A default-password item gathers
                // every default-password item; otherwise the group is the items with an incorrect
                // but not default password. For example, tapping one of three default-password
                // cameras passes all three to the dialog.
                boolean isDefault = item.hasDefaultPassword();
                List<UpgradeCenterItem> items = new ArrayList<>();
                for (UpgradeCenterItem other : scanItems()) {
                    if (isDefault ? other.hasDefaultPassword() : (!other.hasDefaultPassword() && other.hasIncorrectPassword())) {
                        items.add(other);
                    }
                }
                if (scanActivity != null) {
                    scanActivity.showPasswordDialogForSingle(item, items, isDefault);
                }
                break;
            }
            case UpgradeAddSubState_ADDABLE:
            case UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE:
            case UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE: {
                // Selection changes go through the manager, and the add button is refreshed
                // afterwards to reflect the new selection.
                UpgradeCenterManager.getInstance().setSelected(item, !item.isSelected());
                if (scanActivity != null) {
                    AddCameraScanActivity.refreshAddButton(scanActivity);
                }
                break;
            }
            case UpgradeAddSubState_UPGRADING: {
                // Taps are ignored while the camera is upgrading.
                break;
            }
            case UpgradeAddSubState_POST_UPGRADE: {
                item.postUpgradeButtonPressed();
                break;
            }
            default: {
                // Any other sub-state asks the manager to check this one item again.
                UpgradeCenterManager.getInstance().refresh(item);
                break;
            }
        }
    }

    /**
     * Only cards attached to the RecyclerView are searched; others are filled when bound.
     */
    private ViewHolder_AddCameraScan.Cell cellForId(String upgradeId) {
        RecyclerView recyclerView = recyclerView();
        // With no RecyclerView or no id, there is no card to return.
        if (recyclerView == null || upgradeId == null) {
            return null;
        }
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index));
            if (holder instanceof ViewHolder_AddCameraScan.Cell) {
                ViewHolder_AddCameraScan.Cell cell = (ViewHolder_AddCameraScan.Cell) holder;
                // cell.item is a weak reference, so a cleared one is skipped; cards are matched by
                // upgradeId, not by identity.
                UpgradeCenterItem item = cell.item.get();
                if (item != null && upgradeId.equals(item.upgradeId())) {
                    return cell;
                }
            }
        }
        return null;
    }
}
