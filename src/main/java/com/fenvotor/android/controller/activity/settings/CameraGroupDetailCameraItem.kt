/*
 * Wraps a Camera as a selector item, titling it with the camera's name.
 */
package com.fenvotor.android.controller.activity.settings

import com.fenvotor.android.controller.activity.CCSelectorActivity
import com.fenvotor.android.model.camera.Camera

class CameraGroupDetailCameraItem (selected: Boolean, var camera: Camera): CCSelectorActivity.Item(selected){

    override fun title(): String = camera.name()

}
