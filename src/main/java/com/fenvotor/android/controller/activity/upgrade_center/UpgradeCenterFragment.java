/*
 * Runs an upgrade center screen as a three-page pager (upgradable, up to date, error), each page
 * listing upgrade items for the host activity's selected label and showing camera snapshot
 * thumbnails. Upgrade manager events (items added, removed or updated, scans, results) and
 * snapshot manager events arrive through the listener interfaces and are fanned out to every live
 * page holder through the pager adapter's enumeration, after which the header badge counts are
 * recomputed. The fragment registers with the upgrade manager in onModelReady and unregisters in
 * onDestroy. It joins the snapshot manager in onResume and leaves it in onPause. It empties page
 * lists in onStop. A password change goes out as an "edit" camera control action whose completion
 * or failure callbacks close the spinner.
 */
package com.fenvotor.android.controller.activity.upgrade_center;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenvotor.android.CCAndroidLog;
import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.Managers.Image.CCImageDownloadManager;
import com.fenvotor.android.adapter.CCAdapterSection;
import com.fenvotor.android.adapter.CCAdapterSections;
import com.fenvotor.android.adapter.CCIndexPath;
import com.fenvotor.android.adapter.CCPageAdapter;
import com.fenvotor.android.adapter.CCPageAdapterEnumerater;
import com.fenvotor.android.adapter.CCPageAdapterViewHolder;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.adapter.upgrade_center.CCAdapter_UpgradeCenterScreen;
import com.fenvotor.android.controller.activity.CCFragmentActivity;
import com.fenvotor.android.controller.activity.MainAppBaseFragment;
import com.fenvotor.android.data.ResponseCode;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.model.Enums;
import com.fenvotor.android.model.Model;
import com.fenvotor.android.model.camera.ModifyCameraControlModel;
import com.fenvotor.android.utilities.CCUtils;
import com.fenvotor.android.view.CCButton;
import com.fenvotor.android.view.CCOKDialog;
import com.fenvotor.android.view.CCView;
import com.fenvotor.android.view.CCViewPager;
import com.fenvotor.android.view.UpgradeCenterHeaderView;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UpgradeCenterFragment extends MainAppBaseFragment implements CameraSnapshotManager.CameraSnapshotListener, UpgradeCenterManager.UpgradeCenterListener,
        UpgradeCenterHeaderView.UpgradeCenterHeaderViewListener, ModifyCameraControlModel.ModifyCameraActionListener {

    /**
     * Built once in onCreateView and kept when the view is recreated, so page holders and their
     * list adapters can outlive a view; null before the first view exists, which is why clearData
     * and refreshAllData return early on null.
     */
    public UpgradeCenterPageAdapter mPagerAdapter = null;
    public CCViewPager viewPager = null;
    public UpgradeCenterHeaderView headerView;

    public static final String TAG = "UpgradeCenterFragment";

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Empties each page's list adapter without dropping the holders, then recounts badges so the
     * header matches the emptied lists; called from onStop and a later refreshAllData in onResume
     * reloads them.
     */
    private void clearData() {
        if (mPagerAdapter == null) {
            return;
        }
        mPagerAdapter.enumerateIndexPathsAndViewsUsingBlock(new CCPageAdapterEnumerater() {
            @Override
            public void enumerate(@NotNull CCIndexPath indexPath, @NotNull CCPageAdapterViewHolder viewHolder) {
                // The enumeration yields the base holder type, so only holders created by
                // UpgradeCenterPageAdapter are touched.
                if (viewHolder instanceof UpgradeCenterPageViewHolder) {
                    UpgradeCenterPageViewHolder vh = (UpgradeCenterPageViewHolder) viewHolder;
                    if (vh.screenAdapter != null) {
                        vh.screenAdapter.clearData();
                    }
                }
            }
        });
        refreshHeaderBadges();
    }
    /**
     * The static helpers below only forward to the given fragment's private methods; inner
     * holders, adapters and callbacks call through them with UpgradeCenterFragment.this.
     */
    public static String fragmentGroupId(UpgradeCenterFragment fragment) {
        return fragment.currentGroupId();
    }
    public static float percentageOfOffset(UpgradeCenterFragment fragment, int position, float offset) {
        return fragment.percentageOfContentOffset(position, offset);
    }

    public static void forwardSnapshotObtained(UpgradeCenterFragment fragment, String upgradeId, Bitmap bitmap) {
        fragment.onSnapshotObtained(upgradeId, bitmap);
    }
    public static void stopItemSnapshot(UpgradeCenterFragment fragment, UpgradeCenterItem item, boolean removeImage) {
        fragment.stopSnapshot(item, removeImage);
    }
    public static void updateItemFromFragment(UpgradeCenterFragment fragment, UpgradeCenterItem item, boolean starting) {
        fragment.doItemUpdate(item, starting);
    }
    /**
     * Passes one item change to every live page so each page can add, move or redraw it in its own
     * list, then recounts badges because the item may have changed which page type it belongs to.
     */
    private void doItemUpdate(final UpgradeCenterItem item, final boolean updating) {
        mPagerAdapter.enumerateIndexPathsAndViewsUsingBlock(new CCPageAdapterEnumerater() {
            @Override
            public void enumerate(@NotNull CCIndexPath indexPath, @NotNull CCPageAdapterViewHolder viewHolder) {
                if (viewHolder instanceof UpgradeCenterPageViewHolder) {
                    UpgradeCenterPageViewHolder vh = (UpgradeCenterPageViewHolder) viewHolder;
                    vh.updateItemInPage(item, updating);
                }
            }
        });
        refreshHeaderBadges();
    }

    /**
     * Delivers a snapshot to all pages; each page's adapter decides whether it shows the item
     * whose id matches, and a null bitmap is used to clear a thumbnail.
     */
    private void onSnapshotObtained(final String upgradeId, final Bitmap bitmap) {
        mPagerAdapter.enumerateIndexPathsAndViewsUsingBlock(new CCPageAdapterEnumerater() {
            @Override
            public void enumerate(@NotNull CCIndexPath indexPath, @NotNull CCPageAdapterViewHolder viewHolder) {
                if (viewHolder instanceof UpgradeCenterPageViewHolder) {
                    UpgradeCenterPageViewHolder vh = (UpgradeCenterPageViewHolder) viewHolder;
                    vh.onSnapshotObtained(upgradeId, bitmap);
                }
            }
        });
    }

    /**
     * One pager page: its list adapter is created lazily on first load for the page type given at
     * construction, and the bottom bar's state is recomputed from that adapter's first section.
     */
    public class UpgradeCenterPageViewHolder extends CCPageAdapterViewHolder {

        public CCAdapter_UpgradeCenterScreen screenAdapter = null;
        public UpgradeCenterItem.UpgradeCenterPageType pageType;
        /**
         * State of the second bottom button, which toggles selection of all listed items; starts
         * selected, and refreshUI redraws it from this flag.
         */
        public boolean bottomButtonTwoSelected = true;

        public UpgradeCenterPageViewHolder(UpgradeCenterItem.UpgradeCenterPageType page) {
            super();
            pageType = page;
        }

        @Override
        public View viewForRowAtIndexPath(@NotNull LayoutInflater layoutInflater, @NotNull ViewGroup parent) {
            View ret = layoutInflater.inflate(R.layout.upgrade_center_page, parent, false);
            return ret;
        }

        /**
         * The bottom bar appears only on the upgradable page and only while its list has at least
         * one row, e.g. an error page with five rows still hides it.
         */
        private boolean buttonVisibility() {
            boolean upgradable = pageType == UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_UPGRADABLE;
            return upgradable && screenAdapter.getRowCountForSection(0) > 0;
        }

        /**
         * The upgrade button is enabled only when at least one item is selected and not already
         * upgrading.
         */
        private boolean buttonEnabled() {
            return selectedItems(false).size() > 0;
        }
        /**
         * Rebuilds the bottom bar and empty state from the adapter: container and divider follow
         * buttonVisibility, the upgrade button follows buttonEnabled, and the empty-list view
         * shows exactly when section 0 has no rows.
         */
        private void refreshUI() {
            boolean buttonVisibility = buttonVisibility();
            boolean buttonEnabed = buttonEnabled();
            ConstraintLayout buttonContainer = (ConstraintLayout)findViewById(R.id.buttonContainer);
            View bottomLine = findViewById(R.id.bottomLine);
            CCButton bottomButton = (CCButton)findViewById(R.id.bottomButton);
            IconTextView bottomButton2 = (IconTextView)findViewById(R.id.bottomButton2);
            ConstraintLayout noCameraView = (ConstraintLayout)findViewById(R.id.noCameraView);
            buttonContainer.setVisibility((buttonVisibility? View.VISIBLE: View.GONE));
            bottomLine.setVisibility((buttonVisibility? View.VISIBLE: View.GONE));
            bottomButton.setEnabled(buttonEnabed);

            noCameraView.setVisibility((screenAdapter.getRowCountForSection(0) > 0 ? View.GONE : View.VISIBLE));
            // Passing false only redraws the toggle icon from the stored flag; it must not push
            // the flag onto items or every refresh would reset the user's individual selections.
            setBottomButtonTwoSelected(bottomButtonTwoSelected, bottomButton2, false);
        }

        /**
         * Hands the change to this page's adapter with the current label id so it can judge
         * whether the item belongs on this page, then refreshes the bar since row count and
         * selection may have changed.
         */
        public void updateItemInPage(final UpgradeCenterItem item, Boolean updating) {
            RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
            String groupId = fragmentGroupId(UpgradeCenterFragment.this);
            if (screenAdapter != null) {
                screenAdapter.OnItemUpdate(recyclerView, updating, item, pageType, groupId);
            }
            refreshUI();
        }

        /**
         * Walks the items of section 0 and skips any item already upgrading; with includeAll false
         * only selected ones are kept, with true every non-upgrading item is returned. For example
         * with three items, one upgrading and one selected, false gives one item and true gives
         * two.
         */
        public UpgradeCenterManager.UpgradeCenterItemList selectedItems(boolean includeAll) {
            UpgradeCenterManager.UpgradeCenterItemList ret = new UpgradeCenterManager.UpgradeCenterItemList();
            // An empty first section returns an empty list rather than reading a section that has
            // no items.
            if (screenAdapter.getRowCountForSection(0) > 0) {
                CCRecyclerViewAdapter.CCRecyclerViewAdapterSection section = (CCRecyclerViewAdapter.CCRecyclerViewAdapterSection)screenAdapter.getSectionForPosition(0);
                for (int ii = 0; ii < section.getContentItemsTotal(); ii++) {
                    UpgradeCenterItem item = (UpgradeCenterItem)section.get(ii);
                    if (!item.isUpgrading() && (item.isSelected() || includeAll)) {
                        ret.add(item);
                    }
                }
            }
            return ret;
        }

        /**
         * Stores the toggle state and, when asked, applies it to all non-upgrading items through
         * the upgrade manager, then swaps the icon text between the selected and unselected
         * resource strings.
         */
        public void setBottomButtonTwoSelected(boolean sel, final IconTextView bottomButton2, boolean updateItemSelections) {

            bottomButtonTwoSelected = sel;
            if (updateItemSelections) {
                UpgradeCenterManager.UpgradeCenterItemList items = selectedItems(true);
                for (UpgradeCenterItem item: items) {
                    UpgradeCenterManager.getInstance().setSelected(item, bottomButtonTwoSelected);
                }
            }
            // getActivity() is dereferenced here, so this must run while the fragment is attached.
            String image = bottomButtonTwoSelected? getActivity().getResources().getString(R.string.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_SELECTED): getActivity().getResources().getString(R.string.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_UNSELECTED);
            bottomButton2.setText(image, TextView.BufferType.NORMAL);
        }

        /**
         * Runs when the pager shows this page, including when a holder is reused; the adapter is
         * only created and loaded the first time, while click handlers, skins and the bar state
         * are applied on every load.
         */
        @Override
        public void viewDidLoad(final @Nullable ViewPager viewPager, @NotNull CCIndexPath indexPath, @Nullable Object cellClientData, boolean reused) {
            RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
            if (screenAdapter == null) {
                screenAdapter = new CCAdapter_UpgradeCenterScreen(recyclerView, pageType);
                screenAdapter.reloadData(fragmentGroupId(UpgradeCenterFragment.this));
            }

            final CCButton bottomButton = (CCButton)findViewById(R.id.bottomButton);
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is captured at click time, so the dialog's OK upgrades exactly the
                    // items that were selected when it opened.
                    final UpgradeCenterManager.UpgradeCenterItemList items = selectedItems(false);
                    if (items.size() > 0) {
                        final String title = getString(R.string.UpgradeCenter_CameraPage_Upgrade_Confirm_Title);
                        // One item uses the singular message; otherwise the count is formatted
                        // into the plural message, e.g. three items fill the format argument with
                        // 3.
                        final String message = items.size() == 1 ? getString(R.string.UpgradeCenter_CameraPage_Upgrade_Confirm_Message_Single) : String.format(getString(R.string.UpgradeCenter_CameraPage_Upgrade_Confirm_Message), items.size());
                        showDecisionAlert(title, message, new CCOKDialog.CCTwoButtonDialogResult() {
                            @Override
                            public void onComplete(boolean ok) {
                                if (ok) {
                                    for (UpgradeCenterItem item : items) {
                                        UpgradeCenterManager.getInstance().startUpgrade(item);
                                    }
                                }
                            }
                        });
                    }
                }
            });
            final IconTextView bottomButton2 = (IconTextView)findViewById(R.id.bottomButton2);
            bottomButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap flips the flag and, by passing true, applies the new state to every
                    // non-upgrading item on the page.
                    setBottomButtonTwoSelected(!bottomButtonTwoSelected, bottomButton2, true);
                }
            });

            CCView.skin(bottomButton, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());
            CCView.skin(bottomButton2, CCView.BorderColor(), 10.0f, 10, CCView.BorderColor());

            View bottomLine = findViewById(R.id.bottomLine);
            bottomLine.setBackgroundColor(CCView.BorderColor());

            refreshUI();
        }

        /**
         * Used for snapshot results routed from the fragment; skipped until the adapter exists
         * because a page not yet loaded has no rows to update.
         */
        public void onSnapshotObtained(String cameraHash, Bitmap bitmap) {
            RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
            if (screenAdapter != null) {
                screenAdapter.onSnapshotObtained(recyclerView, cameraHash, bitmap);
            }
        }

        /**
         * Called when the pager adapter reloads: re-reads this page's items for the current label,
         * then refreshes the bar; refreshUI runs even without an adapter, and it reads the
         * adapter.
         */
        @Override
        public void reloadData(@Nullable ViewPager viewPager, @NotNull CCIndexPath indexPath, @Nullable Object cellClientData) {
            if (screenAdapter != null) {
                String groupId = fragmentGroupId(UpgradeCenterFragment.this);
                screenAdapter.reloadData(groupId);
            }
            refreshUI();
        }
    }

    /**
     * Supplies one holder per page-type entry and forwards scroll progress to the header's
     * indicator.
     */
    public class UpgradeCenterPageAdapter extends CCPageAdapter {
        @Override
        public CCPageAdapterViewHolder viewHolderForRowAtIndexPath(@Nullable ViewPager viewPager, @NotNull CCIndexPath indexPath) {
            CCPageAdapterViewHolder ret = null;
            UpgradeCenterItem.UpgradeCenterPageType page = (UpgradeCenterItem.UpgradeCenterPageType)objectAtIndexPath(indexPath);
            // A missing entry gives no holder for that index.
            if (page != null) {
                ret = new UpgradeCenterPageViewHolder(page);
            }
            return ret;
        }
        @Override
        public void didScroll(@Nullable ViewPager viewPager, int position, float offset, int offsetPixels) {
            float percentage = percentageOfOffset(UpgradeCenterFragment.this, position, offset);
            headerView.updatePercentageOfScroll(percentage);
        }
    }

    /**
     * A single section with three entries; their order fixes page order, the header tabs built
     * from it in onCreateView, and the badge indexes 0, 1 and 2 used in refreshHeaderBadges.
     */
    private CCAdapterSections createSections() {
        CCAdapterSections ret = new CCAdapterSections();

        CCAdapterSection section = new CCAdapterSection();
        section.addEntry(UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_UPGRADABLE);
        section.addEntry(UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_UP_TO_DATE);
        section.addEntry(UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_ERROR);
        ret.add(section);

        return ret;
    }

    /**
     * Maps pager position plus fractional offset to 0..1 across the pages: with three pages the
     * factor is 1/2, so position 1 at offset 0.5 gives 1.5 × 0.5 = 0.75, and results outside the
     * range are clamped.
     */
    private float percentageOfContentOffset(int section, float offset) {
        return Math.min(1.0f, Math.max(0.0f, (section + offset) * (1.0f / (mPagerAdapter.getRowCountForSection(0) - 1))));
    }

    /**
     * A header tab index equals the page index because both come from the same section entries.
     */
    @Override
    public void onHeaderItemClick(int index) {

        if (viewPager != null) {
            viewPager.setCurrentItem(index, true);
        }
    }

    public static UpgradeCenterFragment newInstance() {
        UpgradeCenterFragment fragment = new UpgradeCenterFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Label id of the host activity's selected label, or null when detached or when no label is
     * selected; pages and badge counts use it to filter items.
     */
    private String currentGroupId() {
        String ret = null;
        // The cast assumes the fragment is hosted by UpgradeCenterActivity.
        UpgradeCenterActivity activity = (UpgradeCenterActivity)getActivity();
        if (activity != null) {
            ret = activity.selectedLabel != null ? activity.selectedLabel.getLabelId(): null;
        }
        return ret;
    }

    /**
     * Starts receiving upgrade manager events once the model is ready; the matching removal is in
     * onDestroy.
     */
    @Override
    public void onModelReady(Bundle bundle) {
        UpgradeCenterManager.getInstance().addListener(this);
    }
    /**
     * Reloads all pages from the manager and then recounts the badges; a no-op before the first
     * view creates the adapter.
     */
    public void refreshAllData() {
        if (mPagerAdapter == null) {
            return;
        }
        mPagerAdapter.reloadData();
        refreshHeaderBadges();
    }

    /**
     * Counts items per page type for the selected label, limited by the USER_DOES_HAVE_CAMERA
     * filter mode, and writes them to the header badges in page order; skipped unless the header,
     * activity and selected label all exist.
     */
    private void refreshHeaderBadges() {
            UpgradeCenterActivity activity = (UpgradeCenterActivity)getActivity();
        if (headerView != null && activity != null && activity.selectedLabel != null) {
            ArrayList upgradableItems = UpgradeCenterManager.getInstance().upgradeItems(UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_UPGRADABLE, activity.selectedLabel.getLabelId(), null, UpgradeCenterManager.UpgradeItemsFilterMode.USER_DOES_HAVE_CAMERA);
            ArrayList upToDateItems = UpgradeCenterManager.getInstance().upgradeItems(UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_UP_TO_DATE, activity.selectedLabel.getLabelId(), null, UpgradeCenterManager.UpgradeItemsFilterMode.USER_DOES_HAVE_CAMERA);
            ArrayList errorItems = UpgradeCenterManager.getInstance().upgradeItems(UpgradeCenterItem.UpgradeCenterPageType.UpgradeCenterPageType_ERROR, activity.selectedLabel.getLabelId(), null, UpgradeCenterManager.UpgradeItemsFilterMode.USER_DOES_HAVE_CAMERA);

            headerView.setBadgeCount(upgradableItems.size(), 0);
            headerView.setBadgeCount(upToDateItems.size(), 1);
            headerView.setBadgeCount(errorItems.size(), 2);
        }
    }

    /**
     * Subscribing to the snapshot manager is all that starts delivery here; results come back
     * through onSnapshotObtained.
     */
    private void startSnapshots() {
        CameraSnapshotManager.getInstance().addListener(this);
    }

    /**
     * Stops snapshots for one item: removes it from the snapshot manager and stops any thumbnail
     * load for its cached key. When deleted is true, a null bitmap is also sent to the pages so a
     * stale thumbnail is cleared.
     */
    private void stopSnapshot(UpgradeCenterItem item, boolean deleted) {
        CameraSnapshotManager.getInstance().remove(item.upgradeId());
        Uri imageUri = Uri.parse(item.cachedImageKeyForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL));
        CCImageDownloadManager.getInstance().stopTestImageWithURL(imageUri, true);
        if (deleted) {
            onSnapshotObtained(item.upgradeId(), null);
        }
    }

    /**
     * Unsubscribes first so no result arrives during clearing; clearData true is used on destroy
     * and false on pause, and the snapshot manager alone decides what that flag discards.
     */
    private void stopSnapshots(boolean clearData) {
        CameraSnapshotManager.getInstance().removeListener(this);
        CameraSnapshotManager.getInstance().clearCameras(clearData);
    }

    /**
     * Rejoins snapshot delivery and reloads every page; this also refills lists emptied by onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        startSnapshots();
        refreshAllData();
        refreshHeaderBadges();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSnapshots(false);
    }
    @Override
    public void onStop() {
        super.onStop();
        clearData();
    }

    /**
     * Ends both subscriptions; snapshot state is cleared with true here, unlike the pause path.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UpgradeCenterManager.getInstance().removeListener(this);
        stopSnapshots(true);
    }

    /**
     * Largest size for downloaded snapshots: 720 wide and 720 × 0.5625 = 405 high.
     */
    private Point getMaxBitmapDimensions() {
        int w = 720;
        int h = (int)(w * 0.5625f);
        return new Point(w, h);
    }

    /**
     * The timer's own bitmap parameter is not used; the image is downloaded from the timer's URL,
     * scaled within the maximum size, and the result is forwarded to the pages by the timer's
     * snapshot id before the timer is told of success or error.
     */
    @Override
    public void onSnapshotObtained(CameraSnapshotManager.CameraSnapshotTimer snapshotTimer, final Bitmap bitmap) {
        // Without a timer, id and URL there is nothing to fetch or to match against a page item.
        if (snapshotTimer != null && snapshotTimer.snapshotId != null && snapshotTimer.imageURL() != null) {
            Point dims = getMaxBitmapDimensions();
            CCImageDownloadManager.getInstance().startTestImageWithURL(getContext(), snapshotTimer.imageURL(), dims.x, dims.y, new CCImageDownloadManager.CCPicassoCallback() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    forwardSnapshotObtained(UpgradeCenterFragment.this, snapshotTimer.snapshotId, bitmap);
                    snapshotTimer.onSuccess(bitmap);
                }

                @Override
                public void onError(Exception e, long stopTime) {
                    // On failure the item's cached thumbnail is dropped and a null bitmap sent, so
                    // pages do not keep showing an old image; the timer is informed last.
                    UpgradeCenterItem item = UpgradeCenterManager.getInstance().upgradeItemForId(snapshotTimer.snapshotId);
                    if (item != null) {
                        item.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL);
                    }
                    forwardSnapshotObtained(UpgradeCenterFragment.this, snapshotTimer.snapshotId, null);
                    snapshotTimer.onError(e, stopTime);
                }
                @Override
                public long errorTimeout() {
                return 30;
                }
            });
        }
    }

    /**
     * Drops the item's cached thumbnail at once; the snapshot stop is posted to the pager's view
     * so it runs on the UI thread, and passing true there also clears the thumbnail shown on the
     * pages.
     */
    @Override
    public void onSnapshotRemovedBecauseOfError(final CameraSnapshotManager.CameraSnapshotTimer snapshotTimer) {
        UpgradeCenterItem item = UpgradeCenterManager.getInstance().upgradeItemForId(snapshotTimer.snapshotId);
        if (item != null) {
            item.removeCachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL);
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    stopItemSnapshot(UpgradeCenterFragment.this, item, true);
                }
            });
        }
    }

    /**
     * Removed items get their snapshots stopped without clearing images, since the reload that
     * follows removes their rows anyway.
     */
    @Override
    public void onUpgradeItemsRemoved(UpgradeCenterManager.UpgradeCenterItemList items) {
        for (UpgradeCenterItem item : items) {
            stopSnapshot(item, false);
        }
        refreshAllData();
    }

    @Override
    public void onUpgradeItemsAdded(UpgradeCenterManager.UpgradeCenterItemList items) {
        refreshAllData();
    }

    /**
     * Manager updates may come from any thread, so the page update is moved to the UI thread
     * before touching views.
     */
    @Override
    public void onItemUpdate(final UpgradeCenterItem item, final boolean updating) {
        CCUtils.INSTANCE.runOnUIThread(new CCUtils.RunOnThreadCallback() {
            @Override
            public void run() {
                updateItemFromFragment(UpgradeCenterFragment.this, item, updating);
            }
        });
    }

    @Override
    public void onScanStart() {
        UpgradeCenterActivity activity = (UpgradeCenterActivity) getActivity();
        if (activity != null) {
            activity.updateScanButton();
        }
    }
    /**
     * After the scan button is refreshed the manager's new markers are cleared, so items found by
     * this scan stop counting as new.
     */
    @Override
    public void onScanStop() {
        UpgradeCenterActivity activity = (UpgradeCenterActivity) getActivity();
        if (activity != null) {
            activity.updateScanButton();
        }
        UpgradeCenterManager.getInstance().clearNew();
    }
    /**
     * An upgrade success or failure can move an item between pages, so all pages and badges are
     * reloaded.
     */
    @Override
    public void onSuccess(UpgradeCenterItem item) {
        refreshAllData();
    }

    @Override
    public void onFailure(UpgradeCenterItem item) {
        refreshAllData();
    }

    @Override
    public void onTestActionSuccess(Enums.CameraControlType actionType, HashMap<String, Object> json) {

    }

    /**
     * Returns no view until the model is loaded. Otherwise it inflates the pager, creates the page
     * adapter only once, binds it to the new pager, and builds the header tabs from the same page
     * entries.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        CCAndroidLog.d(getActivity(), TAG, "onCreateView");

        if (modelLoaded == false) {
            return null;
        }

        View v = inflater.inflate(R.layout.upgrade_center_fragment, container, false);

        viewPager = (CCViewPager)v.findViewById(R.id.viewPager);

        if (mPagerAdapter == null) {
            mPagerAdapter = new UpgradeCenterPageAdapter();
            CCAdapterSections sections = createSections();
            mPagerAdapter.reloadSections(sections);
        }

        mPagerAdapter.onCreateView(viewPager);

        headerView = (UpgradeCenterHeaderView) v.findViewById(R.id.headerView);
        List<Object> section = mPagerAdapter.entriesForSection(0);
        headerView.setup(section, this);

        View line = headerView.findViewById(R.id.line);
        line.setBackgroundColor(CCView.BorderColor());

        return v;
    }

    @Override
    public void onTestActionFailed(Enums.CameraControlType actionType, HashMap<String, Object> json) {

    }

    @Override
    public void onActionsRequested(Enums.CameraControlType actionType, ArrayList<String> requestedBy, HashMap<String, Object> json) {

    }

    @Override
    public void onRefreshRequested(Enums.CameraControlType actionType, HashMap<String, Object> json) {

    }

    /**
     * Ends a password edit started in onSetPassword: the spinner closes with the success text and
     * the fragment stops listening to the camera control model.
     */
    @Override
    public void onActionsComplete(Enums.CameraControlType actionType) {
        hideRefreshSpinner(getString(R.string.spinner_text_success), null);
        Model.getInstance().getEditCameraControlModel().removeActionListener(this);
    }

    @Override
    public void onValidationFailed(Enums.CameraControlType actionType, String message) {
    }

    @Override
    public void onNewValueChanged(int numActionsStarted) {
    }

    @Override
    public void onActionStart(Enums.CameraControlType actionType, String message) {
    }

    /**
     * Failure closes the spinner with failure text, shows a dialog from two fixed string
     * resources, and unregisters like the success path.
     */
    @Override
    public void onActionsFailed(Enums.CameraControlType actionType, ResponseCode responseCode, String message, HashMap<String, Object> json) {
        hideRefreshSpinner(getString(R.string.spinner_text_failure), null);
        onShowDialog(getResources().getString(R.string.label_error_password_message), getResources().getString(R.string.username_recovery_not_authorized));
        Model.getInstance().getEditCameraControlModel().removeActionListener(this);
    }

    /**
     * Shows a one-button dialog on the host activity and reports it as handled by returning true.
     */
    @Override
    public boolean onShowDialog(String title, String message) {
        CCOKDialog.show((CCFragmentActivity)getActivity(), title, message, null);
        return true;
    }

    @Override
    public void onShowDialog(int title, int color) {
        // not implemented
    }

    @Override
    public void onShowProgress(boolean showing, String text) {

    }

    @Override
    public void startActivityIntent(Class cls, Bundle data) {

    }

    @Override
    public void startQRCodeReader(Enums.CameraControlType actionType, String message) {

    }

    /**
     * Sends an "edit" camera control action with the item's id, token and username plus the new
     * password under keys read from string resources; passing this as listener ties the outcome to
     * onActionsComplete or onActionsFailed, which close the spinner opened here.
     */
    @Override
    public void onSetPassword(UpgradeCenterItem item, String password) {
        HashMap<String, Object> json = new HashMap<>();
        json.put(getResources().getString(R.string.json_field_camera_hash), item.upgradeId());
        json.put(getResources().getString(R.string.json_field_camera_token), item.cameraToken());
        json.put(getResources().getString(R.string.json_field_camera_username), item.username());
        json.put(getResources().getString(R.string.json_field_camera_password), password);
        showRefreshSpinner(getString(R.string.spinner_text_updating_password), null);
        Model.getInstance().getEditCameraControlModel().executeAction("edit", json, this);
    }
}
