package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;

/**
 * Receives download lifecycle events. Start comes first; percent updates follow; success or
 * failure arrives once at the end.
 */
public interface UpgradeCenterOperation_Download_Listener {
    void onDownloadStart(UpgradeCenterOperation_Download operation, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type);
    /**
     * Called only when the whole-number percent changes.
     */
    void onDownloadPercentUpdated(UpgradeCenterOperation_Download operation, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type, int percent);
    void onDownloadSuccess(UpgradeCenterOperation_Download operation, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type);
    void onDownloadFailure(UpgradeCenterOperation_Download operation, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type);
}
