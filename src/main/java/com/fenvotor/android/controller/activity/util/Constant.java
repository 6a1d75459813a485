package com.fenvotor.android.controller.activity.util;

/**
 * Keys and values shared by the cloud requests and replies, the stored preferences and the filter
 * screens.
 */
public final class Constant {

    private Constant() {
    }

    // Reply of v1 authorizeV2 (getUserId)
    public static final String USER_ID = "userId";
    public static final String USERUIID_KEY = "userUuid";

    // Storage event settings of a camera (cloud_event / sd_event / nas_event)
    public static final String KEY_SD_EVENT = "sd_event";
    public static final String KEY_NAS_EVENT = "nas_event";
    public static final String KEY_QUALITY = "quality";
    public static final String KEY_STORAGE_LOCATION = "storage_location";
    public static final String VALUE_SD_CARD = "SD_CARD";
    public static final String VALUE_NAS_CARD = "NETWORK_SHARE";
    public static final String KEY_RECORD_MODE = "record_mode";
    public static final String KEY_ENABLE = "enabled";
    public static final String KEY_MEDIA_TRIGGERED = "media_triggers";
    public static final String KEY_CAPTURE_MODE = "capture_mode";

    // Camera password field of the add-camera output
    public static final String KEY_CAMERA_PASS = "camera_pass";

    // Notification settings of a new camera: the add request sends the JSON object under the new
    // key instead of the old one
    public static final String NOTIFICATION_OLD_KEY = "notification";
    public static final String NOTIFICATION_NEW_KEY = "notifications";

    // Filter colour lists (names of the lists in the filter XML)
    public static final String VALUE_CLASSIFICATION = "classification";
    public static final String VALUE_DETECTORS = "detectors";

    // Paper key of the filter applied in the event explorer
    public static final String APPLY_FILTER_SAVE_KEY = "applyFilter";

    // Actions between the event explorer and the create-filter screen
    public static final String ACTION_ADD = "add";
    public static final String ACTION_EDIT = "edit";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_Apply = "apply";
    public static final String ACTION_SIMPLE_FILTER = "simpleFilter";
}
