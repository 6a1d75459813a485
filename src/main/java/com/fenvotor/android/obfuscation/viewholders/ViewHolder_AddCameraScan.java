/*
 * Binds one upgrade-center list cell for a camera found by an add-camera scan. refreshWithItem
 * maps the item's add sub-state to a configuration of info text, button glyph, spinner flag and
 * cog flag. It then pushes that configuration, plus the item's name, colours, camera info,
 * progress and thumbnail, into the inherited views. The cog opens the item's detail activity
 * through cogClicked. The item is kept only as a weak reference set in refreshWithItem, so
 * configurationForSubState and cogClicked rely on refreshWithItem having run first.
 */
package com.fenvotor.android.obfuscation.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvotor.android.Managers.Camera.CameraSnapshotManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.controller.activity.upgrade_center.UpgradeCenterItemActivity;
import com.fenvotor.android.lib.R;
import com.fenvotor.android.view.CCView;

import java.lang.ref.WeakReference;

public class ViewHolder_AddCameraScan {

	public static class Cell extends ViewHolder_UpgradeCenterScreen.ViewHolder_UpgradeCenterCell {
		
		/**
		 * Created once per cell and overwritten field by field on every bind rather than replaced.
		 */
		public UpgradeCenterItem_Add_Cell_Configuration configuration;
		
		public Cell(View itemView) {
			super(itemView);
			
			this.configuration = new UpgradeCenterItem_Add_Cell_Configuration();
						
		}
		
		@Override
		public void refreshWithItem(UpgradeCenterItem item, boolean imageFetchStarted) {
			// Must come before configurationForSubState, whose ADDABLE, upgrade and POST_UPGRADE
			// cases read item.get(); otherwise they would see the previously bound item, or
			// nothing on first bind.
			this.item = new WeakReference<>(item);
			
			// configurationForSubState mutates and returns the same instance, so this assignment
			// keeps the same object.
			this.configuration = this.configurationForSubState(item.addSubState());
			
			this.name.setText(item.name());
			
			this.parentView.setCardBackgroundColor(CCView.BorderColor());
			this.parentViewInner.setCardBackgroundColor(CCView.BGColor());
			
			this.infoLabel.setText(this.configuration.info);
			
			this.cameraInfoTitle.setVisibility(View.VISIBLE);
			this.cameraInfo.setVisibility(View.VISIBLE);
			
			this.cameraInfoTitle.setText(item.cameraInfoTitle());
			this.cameraInfo.setText(item.cameraInfoText());	
			
			this.updateSpinnerVisibility(configuration.showSpinner);
			
			// INVISIBLE rather than GONE keeps the button's space. buttonText is null in the
			// UPGRADING case, and in POST_UPGRADE whenever the item supplies no button text.
			this.checkUpgradeButton.setVisibility(((this.configuration.buttonText != null) ? View.VISIBLE : View.INVISIBLE));
			this.checkUpgradeButton.setText(this.configuration.buttonText, TextView.BufferType.NORMAL);
			
			this.updateProgress(item.isProgressState(), item.percent);

			updateSnapshotImage(
					item.cachedImageForQuality(CameraSnapshotManager.SnapShotQuality.THUMBNAIL), false);

			// The listener is set again on each bind because cells are reused for different items.
			// It reads the item at click time, not at bind time.
			if (configuration.showCog) {
				this.cog.setVisibility(View.VISIBLE);
				this.cog.setText(this.itemView.getResources().getString(R.string.fa_cog), TextView.BufferType.NORMAL);
				this.cog.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cogClicked();
					}
				});
			}
			else {
				// GONE, unlike the button's INVISIBLE, frees the cog's space.
				this.cog.setVisibility(View.GONE);
			}
			
		}
		
		public void cogClicked() {
			
			Intent intent = new Intent(itemView.getContext(), UpgradeCenterItemActivity.class);
			
			// The item's upgradeId is sent under the camera-hash key, together with a
			// user-has-camera flag of false.
			String hash = item.get().upgradeId();
			intent.putExtra(itemView.getContext().getString(R.string.key_camera_hash), hash);
			intent.putExtra(itemView.getContext().getString(R.string.key_user_has_camera), false);
			
			itemView.getContext().startActivity(intent);
			
			Activity activity = (Activity)itemView.getContext();
			if (activity != null) {
				// Called right after startActivity so the slide-in and fade-out animations apply
				// to this launch.
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.fadeout);
			}
			
		}

		/**
		 * Every case sets all four fields, because the shared configuration would otherwise keep
		 * values from the previous item. A null sub-state makes the enum switch throw
		 * NullPointerException.
		 */
		public UpgradeCenterItem_Add_Cell_Configuration configurationForSubState(UpgradeCenterItem.UpgradeAddSubState subState) {
			
			switch (subState) {
				
				case UpgradeAddSubState_DEFAULT_PASSWORD: {
					
					this.configuration.info = itemView.getContext().getString(R.string.add_camera_scan_default_password);
					this.configuration.buttonText = "{fa-asterisk}";
					this.configuration.showSpinner = false;
					this.configuration.showCog = true;
					
					break;
				}
				
				case UpgradeAddSubState_INCORRECT_PASSWORD_NOT_TRIED: {
					
					this.configuration.info = itemView.getContext().getString(R.string.add_camera_scan_incorrect_password_not_tried);
					this.configuration.buttonText = "{fa-exclamation-circle}";
					this.configuration.showSpinner = false;
					this.configuration.showCog = false;
					
					break;
				}
				
				case UpgradeAddSubState_INCORRECT_PASSWORD_TRIED: {

					this.configuration.info = itemView.getContext().getString(R.string.add_camera_scan_incorrect_password_tried);
					this.configuration.buttonText = "{fa-exclamation-circle}";
					this.configuration.showSpinner = false;
					this.configuration.showCog = false;
					
					break;
				}

				case UpgradeAddSubState_ADDABLE: {

					this.configuration.info = itemView.getContext().getString(R.string.add_camera_scan_camera_is_addable);
					this.configuration.showSpinner = false;
					this.configuration.showCog = true;
					
					// The button shows as a checkbox glyph, for example "{fa-check-square-o}" when
					// the item is selected and "{fa-square-o}" when it is not.
					if (item.get().isSelected()) {
						this.configuration.buttonText = "{fa-check-square-o}";
					} else {
						this.configuration.buttonText = "{fa-square-o}";
					}
					
					break;
				}

				// Both upgrade-needed sub-states fall through to one branch and take their text
				// from the item's own description.
				case UpgradeAddSubState_ADDABLE_BUT_NEEDS_SDK_UPGRADE:
				case UpgradeAddSubState_ADDABLE_BUT_NEEDS_FIRMWARE_UPGRADE: {

					this.configuration.info = item.get().stringDescription(itemView.getContext());
					this.configuration.showSpinner = false;
					this.configuration.showCog = true;
					
					if (item.get().isSelected()) {
						this.configuration.buttonText = "{fa-check-square-o}";
					} else {
						this.configuration.buttonText = "{fa-square-o}";
					}
					
					break;
				}

				case UpgradeAddSubState_UPGRADING: {

					this.configuration.info = item.get().stringDescription(itemView.getContext());
					this.configuration.showSpinner = true;
					this.configuration.showCog = false;
					this.configuration.buttonText = null;
					
					break;
				}
				
				case UpgradeAddSubState_POST_UPGRADE: {

					this.configuration.info = item.get().postUpgradeText();
					// Spinner and cog are opposites here: a busy post-upgrade item shows the
					// spinner and hides the cog.
					this.configuration.showSpinner = item.get().postUpgradeBusy();
					this.configuration.showCog = !item.get().postUpgradeBusy();
					this.configuration.buttonText = item.get().postUpgradeButtonText();
					
					break;
				}

				// Any sub-state not listed above shows the unknown-error text with a refresh
				// glyph.
				default: {
					
					this.configuration.info = itemView.getContext().getString(R.string.add_camera_scan_unknown_error);
					this.configuration.showSpinner = false;
					this.configuration.buttonText = itemView.getContext().getString(R.string.fa_refresh);
					this.configuration.showCog = true;
					
					break;
				}
				
			}
			
			return this.configuration;
			
		}
	
	}
	
}
