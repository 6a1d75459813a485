/*
 * Starts up to a configured number of cameras, taken from the camera list in the order the sort
 * manager returns, with one AutoStartTask each. The shared enabled flag makes this a one-time run:
 * once a start finds at least one camera, later calls need force, while an empty list leaves the
 * flag set.
 */
package com.fenvotor.android.data.camera

import com.fenvotor.android.lib.R
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.camera.CameraList
import com.fenvotor.android.utilities.CCCameraSortManager
import com.fenvotor.android.FenvotorApplication

object CameraAutoStart {
    // Cleared after a successful auto-start; only a forced start runs again afterwards
    private var enabled: Boolean = true

    private val cameraCount: Int
        get() {
            return FenvotorApplication.get().resources.getInteger(R.integer.CAMERA_AUTO_START_COUNT)
        }

    fun start(force: Boolean) {

        val count = cameraCount
        // A count of zero or less turns auto-start off, even when forced.
        if (count > 0) {
            if (enabled || force) {
                val cameraList = CCCameraSortManager.get(Model.getInstance().cameraModel.cameraList, null)
                enabled = true
                if (cameraList.size > 0) {
                    doStart(cameraList, count)
                    enabled = false
                }
            }
        }
    }

    private fun doStart(cameras: CameraList?, maxStart: Int) {
        if (cameras != null) {
            var n = 0
            for (camera in cameras) {
                // With maxStart 2 and five cameras, the first two start and the other three are
                // still looped over but skipped.
                if (n < maxStart) {
                    n++
                    startTask(camera!!)
                }
            }
        }
    }

    private fun startTask(camera: Camera) {
        AutoStartTask(camera.cameraHash()!!)
    }
}
