package com.fenvotor.android.utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class CCString {
    /**
     * The value of a top-level property of a JSON object text, as a string; null when the text is
     * not a JSON object or has no such property.
     */
    public static String extractJSONProperty(String json, String key) {
        if (json == null || key == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return object.has(key) && !object.isNull(key) ? object.get(key).toString() : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
