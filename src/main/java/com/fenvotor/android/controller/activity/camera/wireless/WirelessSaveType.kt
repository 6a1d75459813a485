/*
 * Declares three constants, NAV_SAVE_BUTTON, NEXT_BUTTON and SAVE_BUTTON, with no fields or
 * methods of their own.
 */
package com.fenvotor.android.controller.activity.camera.wireless

public enum class WirelessSaveType
{
    NAV_SAVE_BUTTON,
    NEXT_BUTTON,
    SAVE_BUTTON
}
