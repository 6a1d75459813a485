/*
 * Holds the item list captured when the add dialog opened. On confirmation it calls
 * UpgradeCenterManager.startUpgrade for each item in that list, and a declined dialog starts
 * nothing.
 */
package com.fenvotor.android.controller.activity.add_camera_scan;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.UpgradeCenterManager;
import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.view.CCOKDialog;

    public class AddCameraScanActivityAddConfirmResult implements CCOKDialog.CCTwoButtonDialogResult {
        public final UpgradeCenterManager.UpgradeCenterItemList items;
        public AddCameraScanActivityAddConfirmResult(AddCameraScanActivity activity, UpgradeCenterManager.UpgradeCenterItemList items) {
            // The list is kept as passed, so later selection changes in the activity do not alter
            // what gets upgraded.
            this.items = items;
        }

        @Override
        public void onComplete(boolean confirmed) {
            if (confirmed) {
                for (UpgradeCenterItem item : this.items) {
                    UpgradeCenterManager.getInstance().startUpgrade(item);
                }
            }
        }
    }
