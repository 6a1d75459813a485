package com.fenvotor.android.utilities;

import com.fenvotor.android.model.camera.Camera;
import com.fenvotor.android.model.camera.CameraSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Null-safe access to org.json values, as parsed from the API's JSON and from XML (XML.toJSONObject
 * turns attributes into keys and numeric or boolean text into numbers and booleans). A getter gives
 * null (false for getBool) when the container is null, the key or index is absent, or the value
 * has another type.
 */
public class CCJSON {

    /** XML definitions keyed by type name. */
    public static class HashMap extends java.util.HashMap<String, JSONObject> {
        public void setObject(JSONObject object, String key) {
            put(key, object);
        }
    }

    public interface JSONEnumerateCallback {
        void onEnumerate(String key, Object object);
    }

    private static Object value(Object object) {
        return object == JSONObject.NULL ? null : object;
    }

    public static Object get(JSONObject object, String key) {
        return object == null || key == null ? null : value(object.opt(key));
    }

    public static Object get(JSONArray array, int index) {
        return array == null ? null : value(array.opt(index));
    }

    private static String asString(Object value) {
        return value == null || value instanceof JSONObject || value instanceof JSONArray ? null : value.toString();
    }

    public static String getString(JSONObject object, String key) {
        return asString(get(object, key));
    }

    public static String getString(JSONArray array, int index) {
        return asString(get(array, index));
    }

    private static Integer asInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Integer getInt(JSONObject object, String key) {
        return asInt(get(object, key));
    }

    /** True for a boolean true, a non-zero number, or the text "true", "1" or "enabled". */
    public static boolean getBool(JSONObject object, String key) {
        return asBool(get(object, key));
    }

    private static boolean asBool(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim().toLowerCase(Locale.ROOT);
            return s.equals("true") || s.equals("1") || s.equals("enabled");
        }
        return false;
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        Object value = get(object, key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        Object value = get(array, index);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        Object value = get(object, key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * The value at a dotted key path, always as an array: an array as it is, any other value as the
     * one element of a new array (XML gives a lone child as an object, several as an array), and an
     * empty array when the path leads nowhere.
     */
    public static JSONArray arrayValueForKeyPath(JSONObject object, String keyPath) {
        Object value = object;
        if (keyPath != null) {
            for (String key : keyPath.split("\\.")) {
                value = value instanceof JSONObject ? get((JSONObject) value, key) : null;
            }
        }
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        JSONArray result = new JSONArray();
        if (value != null && keyPath != null) {
            result.put(value);
        }
        return result;
    }

    public static void put(JSONObject object, String key, Object value) {
        if (object != null && key != null) {
            try {
                object.put(key, value);
            } catch (JSONException e) {
                // a non-finite number is not stored
            }
        }
    }

    public static void put(JSONArray array, int index, Object value) {
        if (array != null) {
            try {
                array.put(index, value);
            } catch (JSONException e) {
                // a negative index or a non-finite number is not stored
            }
        }
    }

    /** A deep copy, so the copy and its nested objects can change without touching the original. */
    public static JSONArray copy(JSONArray array) {
        if (array == null) {
            return null;
        }
        try {
            return new JSONArray(array.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /** Calls back for each key and its value; the block may change the object. */
    public static void enumerateKeyAndObjectsUsingBlock(JSONObject object, JSONEnumerateCallback callback) {
        if (object == null) {
            return;
        }
        ArrayList<String> keys = new ArrayList<>();
        java.util.Iterator<String> it = object.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        for (String key : keys) {
            callback.onEnumerate(key, get(object, key));
        }
    }

    public static boolean containsInt(JSONArray array, int value) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Integer element = asInt(get(array, i));
                if (element != null && element == value) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the camera meets every requirement of an XML definition node. The node lists them as
     * child elements, {@code <requirement name="key" value="wanted"/>}; a requirement is met when the
     * camera's value for the key (from its capabilities, else its settings) equals the wanted value,
     * ignoring case, or when both are the same yes/no value ("1", "true" and "enabled" are yes). A
     * node without requirements is met.
     */
    public static boolean meetsAllRequirements(JSONObject object, Camera camera) {
        JSONArray requirements = arrayValueForKeyPath(object, "requirement");
        for (int i = 0; i < requirements.length(); i++) {
            JSONObject requirement = getJSONObject(requirements, i);
            String name = getString(requirement, "name");
            if (name == null) {
                continue;
            }
            Object wanted = get(requirement, "value");
            Object actual = cameraValueForKey(camera, name);
            if (!sameValue(actual, wanted)) {
                return false;
            }
        }
        return true;
    }

    private static Object cameraValueForKey(Camera camera, String key) {
        CameraSettings settings = camera == null ? null : camera.getCameraSettings();
        if (settings == null) {
            return null;
        }
        Object value = get(settings.getCapabilities(), key);
        if (value == null && settings.getAttributes() != null) {
            value = settings.getAttributes().get(key);
        }
        return value;
    }

    private static boolean sameValue(Object actual, Object wanted) {
        if (actual == null || wanted == null) {
            return actual == wanted;
        }
        String a = actual.toString().trim();
        String w = wanted.toString().trim();
        if (a.equalsIgnoreCase(w)) {
            return true;
        }
        return isYesNo(a) && isYesNo(w) && asBool(a) == asBool(w);
    }

    private static boolean isYesNo(String s) {
        String l = s.toLowerCase(Locale.ROOT);
        return l.equals("1") || l.equals("0") || l.equals("true") || l.equals("false")
                || l.equals("enabled") || l.equals("disabled");
    }
}
