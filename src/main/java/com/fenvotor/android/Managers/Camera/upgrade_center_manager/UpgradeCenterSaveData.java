/*
 * Keeps a per-upgrade "new" flag in CCUserDefaults as a set of "<id>___<YES|NO>" strings under one
 * key, and reports the number of YES entries to a listener after every write. saveUpgradableItems
 * rebuilds the set from the currently upgradable items, carrying over each id's earlier flag and
 * defaulting unseen ids to YES. removeItem drops one id's entry, and cleanup writes null. Every
 * write goes through updateSetSaveData, so the listener must be set before any of these are
 * called.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager;

import com.fenvotor.android.Managers.Camera.upgrade_center_manager.item.UpgradeCenterItem;
import com.fenvotor.android.utilities.CCUserDefaults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UpgradeCenterSaveData {

    /**
     * Used both as the store name and as the key in every CCUserDefaults call.
     */
    public static String UPGRADE_CENTER_SAVE = "UPGRADE_CENTER_SAVE";
    public UpgradeCenterSaveDataListener listener;

    public interface UpgradeCenterSaveDataListener {
        void onNewValueChanged(int newValue);
    }

    public UpgradeCenterSaveData(UpgradeCenterSaveDataListener listener) {
        super();

        this.listener = listener;
    }

    // Entries are stored as "<upgradeId>___<YES|NO>"
    private String getIsNew(String id) {
        // Scans linearly and returns the flag of the first entry whose id part matches. An id
        // absent from the store returns "YES", so a newly seen upgrade counts as new.
        Set<String> mySetString = (Set<String>) CCUserDefaults.INSTANCE.getObjectForKey(UPGRADE_CENTER_SAVE,
                UPGRADE_CENTER_SAVE, new HashSet<String>());

        if (mySetString != null) {
            for (String v : mySetString) {
                String[] items = v.split("___");
                if (items[0].equals(id)) {
                    return items[1];
                }
            }
        }

        return "YES";
    }

    private void updateSetSaveData(Set<String> mySetString) {
        CCUserDefaults.INSTANCE.setObjectForKey(UPGRADE_CENTER_SAVE, UPGRADE_CENTER_SAVE, mySetString);
        // The count is re-read from the store just written, so the listener sees the persisted
        // state.
        listener.onNewValueChanged(countNewItems());
    }

    public int  countNewItems() {
        int count = 0;
        Set<String> mySetString = (Set<String>) CCUserDefaults.INSTANCE.getObjectForKey(UPGRADE_CENTER_SAVE,
                UPGRADE_CENTER_SAVE, new HashSet<String>());

        if (mySetString != null) {
            for(String member : mySetString) {
                String[] items = member.split("___");
                // Only entries flagged "YES" count, so {"a___YES", "b___NO"} gives 1.
                if (items[1].equals("YES")) {
                    count++;
                }
            }
        }

        return count;
    }

    public void removeItem(UpgradeCenterItem item) {

        // Builds a fresh set rather than editing the stored one, copying every entry whose id
        // differs from the item's.
        HashSet<String> mySetString_new = new HashSet<>();

        Set<String> mySetString = (Set<String>) CCUserDefaults.INSTANCE.getObjectForKey(UPGRADE_CENTER_SAVE,
                UPGRADE_CENTER_SAVE, new HashSet<String>());

        if (mySetString != null) {
            for(String member : mySetString) {
                String[] items = member.split("___");

                if (!items[0].equals(item.upgradeId())) {
                    mySetString_new.add(member);
                }
            }
        }

        updateSetSaveData(mySetString_new);
    }

    public void saveUpgradableItems(ArrayList<UpgradeCenterItem> upgradableItems) {

        // Starting empty drops ids that are no longer upgradable. getIsNew still reads the old
        // flags, because the store is written only after the loop.
        Set<String> mySetString = new HashSet<>();
        if (upgradableItems != null) {
            for (UpgradeCenterItem item : upgradableItems) {
                if (item.isUpgradable()) {

                    String id = item.upgradeId();
                    String isNew = getIsNew(id);
                    mySetString.add(id + "___" + isNew);
                }
            }
        }

        updateSetSaveData(mySetString);
    }

    public void cleanup() {
        // Stores null in place of the set, then notifies the listener like any other write.
        updateSetSaveData(null);
    }
}
