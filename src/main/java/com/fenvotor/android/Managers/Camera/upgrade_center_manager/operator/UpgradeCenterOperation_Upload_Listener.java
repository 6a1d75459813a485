/*
 * Callbacks through which an upload operation reports its life cycle. onUploadStart comes first
 * from performUpload, percent updates follow only on change, and data batches arrive only for
 * streamed responses. At most one of success or failure is delivered, and only when the listener
 * is still reachable.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;

import java.util.List;

public interface UpgradeCenterOperation_Upload_Listener {
    public abstract void onUploadStart(UpgradeCenterOperation_Upload operation, UpgradeCenterItem upgradeItem, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type);
    public abstract void onUploadPercentUpdated(UpgradeCenterOperation_Upload operation, UpgradeCenterItem upgradeItem, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type, int percentUploaded);
    /**
     * Receives each batch of strings parsed from a streamed success body; the list can be null.
     */
    public abstract void onUploadDataRecieved(UpgradeCenterOperation_Upload operation, UpgradeCenterItem upgradeItem, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type, List<String> recievedData);
    public abstract void onUploadSuccess(UpgradeCenterOperation_Upload operation, UpgradeCenterItem upgradeItem, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type);
    public abstract void onUploadFailure(UpgradeCenterOperation_Upload operation, UpgradeCenterItem upgradeItem, UpgradeCenterItem.UpgradeCenterOperation_Task_Type type);

}
