/*
 * Declares three constants, ADD, EDIT and NONE, carrying no data beyond identity and declaration
 * order.
 */
package com.fenvotor.android.controller.activity.camera.wireless

public enum class WirelessSaveResponseAction
{
    ADD,
    EDIT,
    NONE
}
