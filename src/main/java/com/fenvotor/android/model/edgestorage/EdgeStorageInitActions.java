package com.fenvotor.android.model.edgestorage;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The storage commands ("format", "mount", "test") a camera's SD card or NAS accepts, from the
 * camera's supported_init_actions list.
 */
public class EdgeStorageInitActions {

    public boolean formatSupported = false;
    public boolean mountSupported = false;
    public boolean testSupported = false;

    public EdgeStorageInitActions() {
    }

    public EdgeStorageInitActions(JSONArray actions) throws JSONException {
        for (int i = 0; i < actions.length(); i++) {
            String action = actions.getString(i);
            if ("format".equals(action)) {
                formatSupported = true;
            } else if ("mount".equals(action)) {
                mountSupported = true;
            } else if ("test".equals(action)) {
                testSupported = true;
            }
        }
    }
}
