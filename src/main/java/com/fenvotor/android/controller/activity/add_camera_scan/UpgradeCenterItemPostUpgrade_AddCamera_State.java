/*
 * Phases of the post-upgrade add-camera flow; CONFIGURING and ADDING count as busy, and only
 * FAILURE_UNKNOWN offers a retry button. NONE precedes onStart and shows no text.
 */
package com.fenvotor.android.controller.activity.add_camera_scan;

public enum UpgradeCenterItemPostUpgrade_AddCamera_State {
    UpgradeCenterItemPostUpgrade_AddCamera_State_NONE,
    UpgradeCenterItemPostUpgrade_AddCamera_State_CONFIGURING_CAMERA,
    UpgradeCenterItemPostUpgrade_AddCamera_State_ADDING_CAMERA,
    UpgradeCenterItemPostUpgrade_AddCamera_State_SUCCESS,
    UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_UNKNOWN,
    UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_IN_USE,
    UpgradeCenterItemPostUpgrade_AddCamera_State_FAILURE_CAMERA_LIMIT_REACHED
}
