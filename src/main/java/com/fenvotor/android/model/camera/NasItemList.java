package com.fenvotor.android.model.camera;

import java.util.ArrayList;

/**
 * The user's NAS devices, in the order the NAS list returns them.
 */
public class NasItemList extends ArrayList<NasItem> {

    /** The devices' names, in order. */
    public ArrayList<String> toStringList() {
        ArrayList<String> retValue = new ArrayList<>();
        for (NasItem item : this) {
            retValue.add(item.name);
        }
        return retValue;
    }
}
