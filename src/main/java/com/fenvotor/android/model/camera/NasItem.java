package com.fenvotor.android.model.camera;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A NAS device of the user's account, as the NAS list returns it (id, name, host, share,
 * username). The list names each device by its id, which is also the storage hash that the
 * edge-storage mount command takes.
 */
public class NasItem {

    public String nasId;
    public String nasHash;
    public String name;
    public HashMap<String, String> data = new HashMap<>();

    public static NasItem makeNasItem(HashMap<String, String> data) {
        NasItem item = new NasItem();
        item.data = data;
        item.nasId = data.get("id");
        item.nasHash = item.nasId;
        item.name = data.get("name");
        return item;
    }

    /** The device's fields, as sent back to remove it. */
    public JSONObject toJSON() {
        return new JSONObject(data);
    }
}
