package com.fenvotor.android.adapter.upgrade_center;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.obfuscation.viewholders.ViewHolder_UpgradeCenterScreen;
import com.sectionedrecyclerviewadapter.CustomViewType;

/**
 * Adapter for one upgrade center page (upgradable, up to date or error): one card per camera of
 * the user that belongs on the page, limited to the chosen camera group.
 */
public class CCAdapter_UpgradeCenterScreen extends CCRecyclerViewAdapter {

    public static CustomViewType upgrade_center_screen_cell = new CustomViewType(ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell.class, R.layout.upgrade_center_screen_cell);

    public UpgradeCenterItem.UpgradeCenterPageType pageType;

    public CCAdapter_UpgradeCenterScreen(RecyclerView recyclerView, UpgradeCenterItem.UpgradeCenterPageType pageType) {
        super(recyclerView, upgrade_center_screen_cell);
        this.pageType = pageType;
    }

    /**
     * The one section of the page; its entries are UpgradeCenterItem.
     */
    public static class CCDataSourceSection_UpgradeCenterScreen extends CCDataSourceSection_Title {

        public CCDataSourceSection_UpgradeCenterScreen(CCAdapter_UpgradeCenterScreen adapter) {
            super(adapter, null);
        }

        @Override
        public CustomViewType getCustomViewTypeAtPosition(int position) {
            return upgrade_center_screen_cell;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            super.onBindItemViewHolder(viewHolder, position);

            final UpgradeCenterItem item = (UpgradeCenterItem) this.entries.get(position);
            ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell cell = (ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell) viewHolder;
            cell.refreshWithItem(item, false);

            // The box toggles whether the item is upgraded by the page's upgrade button; the
            // manager tells its listeners, which refresh the row.
            cell.checkUpgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isUpgradable()) {
                        UpgradeCenterManager.getInstance().setSelected(item, !item.isSelected());
                    }
                }
            });
        }

        @Override
        public CCRecyclerViewAdapterSection makeCopy() {
            return new CCDataSourceSection_UpgradeCenterScreen((CCAdapter_UpgradeCenterScreen) weakReferenceAdapter.get());
        }
    }

    private UpgradeCenterManager.UpgradeCenterItemList pageItems(String groupId) {
        return UpgradeCenterManager.getInstance().upgradeItems(this.pageType, groupId, null, UpgradeCenterManager.UpgradeItemsFilterMode.USER_DOES_HAVE_CAMERA);
    }

    public void clearData() {
        clear();
    }

    /**
     * Rebuilds the page from the manager's items for this page type and camera group.
     */
    public void reloadData(String groupId) {
        CCDataSourceSection_UpgradeCenterScreen section = new CCDataSourceSection_UpgradeCenterScreen(this);
        for (UpgradeCenterItem item : pageItems(groupId)) {
            section.addEntry(item);
        }

        CCAdapterSections sections = new CCAdapterSections();
        sections.add(new CCAdapterSectionRecyclerContainer(section));
        reloadSections(sections);
    }

    /**
     * An item that joined or left this page (or a requested reload) rebuilds the page; otherwise
     * only the item's visible card is refreshed.
     */
    public void OnItemUpdate(RecyclerView recyclerView, boolean updating, UpgradeCenterItem item, UpgradeCenterItem.UpgradeCenterPageType pageType, String groupId) {
        boolean shown = positionForItem(item) != null;
        boolean belongs = pageItems(groupId).contains(item);

        if (updating || shown != belongs) {
            reloadData(groupId);
        } else if (shown) {
            ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell cell = cellForId(recyclerView, item.upgradeId());
            if (cell != null) {
                cell.refreshWithItem(item, false);
            }
        }
    }

    public void onSnapshotObtained(RecyclerView recyclerView, String cameraHash, Bitmap bitmap) {
        ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell cell = cellForId(recyclerView, cameraHash);
        if (cell != null) {
            cell.updateSnapshotImage(bitmap, true);
        }
    }

    /**
     * Only cards attached to the RecyclerView are searched; others are filled when bound.
     */
    private static ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell cellForId(RecyclerView recyclerView, String upgradeId) {
        if (recyclerView == null || upgradeId == null) {
            return null;
        }
        for (int index = 0; index < recyclerView.getChildCount(); index++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(index));
            if (holder instanceof ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell) {
                ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell cell = (ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell) holder;
                UpgradeCenterItem item = cell.item.get();
                if (item != null && upgradeId.equals(item.upgradeId())) {
                    return cell;
                }
            }
        }
        return null;
    }
}
