/*
 * Binds one camera card of an upgrade center page to an UpgradeCenterItem and opens that item's
 * settings screen when the card's cog is tapped. The constructor finds every child view once.
 * refreshWithItem then sets every view from the item on each bind, because a recycled holder still
 * shows the previous item's values. The holder keeps the item only through a weak reference, which
 * openItem reads at tap time, so a tap acts on the item last bound and does nothing once that item
 * is gone.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.adapter.CCRecyclerViewAdapter;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCView;
import com.joanzapata.iconify.widget.IconTextView;

import java.lang.ref.WeakReference;

/**
 * Row view holder of an upgrade center page (CCAdapter_UpgradeCenterScreen): one camera card with
 * its state, snapshot, progress, selection box and settings cog.
 */
public class ViewHolder_UpgradeCenterScreen {

    public static class ViewHolder_UpgradeCenterCell extends CCRecyclerViewAdapter.CCRecyclerViewHolder {

        /**
         * Starts as an empty weak reference, so openItem returns early if the cog is tapped before
         * any bind. Because the reference is weak, the holder never keeps an item alive by itself.
         */
        public WeakReference<UpgradeCenterItem> item = new WeakReference<>(null);

        public CardView parentView;
        public CardView parentViewInner;
        public TextView name;
        public TextView infoLabel;
        public TextView cameraInfoTitle;
        public TextView cameraInfo;
        public IconTextView checkUpgradeButton;
        public IconTextView cog;
        public ImageView imageView;
        public ProgressBar spinner;
        public ProgressBar progressBar;

        public ViewHolder_UpgradeCenterCell(View itemView) {
            super(itemView);
            parentView = itemView.findViewById(R.id.parentView);
            parentViewInner = itemView.findViewById(R.id.parentViewInner);
            name = itemView.findViewById(R.id.name);
            infoLabel = itemView.findViewById(R.id.infoLabel);
            cameraInfoTitle = itemView.findViewById(R.id.cameraInfoTitle);
            cameraInfo = itemView.findViewById(R.id.cameraInfo);
            checkUpgradeButton = itemView.findViewById(R.id.checkUpgradeButton);
            cog = itemView.findViewById(R.id.cog);
            imageView = itemView.findViewById(R.id.imageView);
            spinner = itemView.findViewById(R.id.spinner);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        /**
         * Shows the item's name, state, camera info and cached thumbnail. The selection box shows
         * only while the item can be upgraded, the cog only while it has settings and is not
         * upgrading.
         */
        public void refreshWithItem(UpgradeCenterItem item, boolean imageFetchStarted) {
            // Replaced on every bind, so the cog acts on this item rather than on the one the
            // recycled holder showed before.
            this.item = new WeakReference<>(item);

            this.name.setText(item.name());

            this.parentView.setCardBackgroundColor(CCView.BorderColor());
            this.parentViewInner.setCardBackgroundColor(CCView.BGColor());

            this.infoLabel.setText(item.stringDescription(itemView.getContext()));

            // Reset to visible on each bind, so a reused card does not keep a visibility that
            // another binding left behind.
            this.cameraInfoTitle.setVisibility(View.VISIBLE);
            this.cameraInfo.setVisibility(View.VISIBLE);
            this.cameraInfoTitle.setText(item.cameraInfoTitle());
            this.cameraInfo.setText(item.cameraInfoText());

            this.updateSpinnerVisibility(item.isBusy());

            if (item.isUpgradable()) {
                this.checkUpgradeButton.setVisibility(View.VISIBLE);
                // Picks the selected or unselected icon text; the string resource holds the text
                // that the IconTextView draws as the selection box.
                int image = item.isSelected() ? R.string.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_SELECTED : R.string.APP_UPGRADE_CENTER_ACTION_IMAGE_UPGRADABLE_UNSELECTED;
                this.checkUpgradeButton.setText(itemView.getResources().getString(image), TextView.BufferType.NORMAL);
            } else {
                // INVISIBLE rather than GONE keeps the box's space, so the card's layout does not
                // shift between upgradable and other states.
                this.checkUpgradeButton.setVisibility(View.INVISIBLE);
            }

            this.updateProgress(item.isProgressState(), item.percent);

            // Passes animated false, so a bind shows the cached thumbnail at once; a null cache
            // clears the image that the recycled card still held.
            updateSnapshotImage(item.cachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL), false);

            if (item.hasSettings() && !item.isUpgrading()) {
                this.cog.setVisibility(View.VISIBLE);
                this.cog.setText(itemView.getResources().getString(R.string.fa_cog), TextView.BufferType.NORMAL);
                // A new listener is set on each bind, and openItem looks up the weak item only
                // when the cog is tapped.
                this.cog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openItem();
                    }
                });
            } else {
                // GONE, unlike the upgrade box's INVISIBLE, frees the cog's space while it is
                // hidden.
                this.cog.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the item screen for a camera the user has.
         */
        private void openItem() {
            UpgradeCenterItem upgradeItem = item.get();
            if (upgradeItem == null) {
                return;
            }
            Intent intent = new Intent(itemView.getContext(), UpgradeCenterItemActivity.class);
            // The camera is passed by its upgrade id under a key read from string resources, and
            // the second extra is always true.
            intent.putExtra(itemView.getContext().getString(R.string.key_camera_hash), upgradeItem.upgradeId());
            intent.putExtra(itemView.getContext().getString(R.string.key_user_has_camera), true);
            itemView.getContext().startActivity(intent);
            // The slide-in transition needs an Activity; from any other context the screen opens
            // with the default animation.
            if (itemView.getContext() instanceof Activity) {
                ((Activity) itemView.getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
            }
        }

        public void updateSpinnerVisibility(boolean visible) {
            this.spinner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * The bar shows the percent only in a progress state (download, upload, install).
         */
        public void updateProgress(boolean isProgressState, int percent) {
            if (isProgressState) {
                this.progressBar.setVisibility(View.VISIBLE);
                this.progressBar.setProgress(percent);
            } else {
                // Outside a progress state the bar is hidden and setProgress is not called, so the
                // bar keeps its last percent until the next progress state sets a new one.
                this.progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * A null image clears the view. Animated fades a new image in.
         */
        public void updateSnapshotImage(Bitmap image, boolean animated) {
            this.imageView.setImageBitmap(image);
            if (animated && image != null) {
                // The view is made fully transparent first, so the 333 ms fade always runs from
                // alpha 0 to fully opaque; a null image skips the fade.
                this.imageView.setAlpha(0.0f);
                this.imageView.animate().alpha(1.0f).setDuration(333L).start();
            }
        }
    }
}
