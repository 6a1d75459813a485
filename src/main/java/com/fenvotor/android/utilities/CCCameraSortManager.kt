/*
 * Filters a camera list by the current user's permissions and orders it by a comma-joined list of
 * camera hashes saved in CCUserDefaults, with one key per group. get keeps every camera when the
 * user is admin-or-owner typed, otherwise only cameras that carry one of the user's labels. It
 * then reconciles the saved order with those cameras and writes the result back. The public set
 * overwrites the saved order with the list's own order instead. In both, cameras absent from the
 * save go to the end and saved hashes with no matching camera are dropped.
 */
package com.fenvotor.android.utilities

import android.util.Log
import com.fenvotor.android.model.Model
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.camera.CameraList

object CCCameraSortManager {

    const val CAMERA_PAGE_SORT_SAVE = "CAMERA_PAGE_SORT_SAVE"

    /**
     * Linear search that returns the first camera whose hash equals the given one, or null when
     * none does.
     */
    private fun cameraForHash(cameraHash: String?, cameras: CameraList): Camera? {
        for (camera in cameras) {
            if (camera.cameraHash() == cameraHash)
            {
                return camera
            }
        }
        return null
    }

    private fun filterOutForSubUser(list: CameraList): CameraList {
        val filteredList = CameraList()

        // Returns an empty list when the model, user model, user or its labels are null, so a
        // sub-user then sees no cameras.
        val labels = Model.getInstance()?.userModel?.user?.cameraLabels ?: return filteredList

        for (camera in list) {
            val cameraLabelIdsList = camera.cameraSettings.cameraLabels
            if (!cameraLabelIdsList.isNullOrEmpty()) {
                for (cameraLabelId in cameraLabelIdsList) {
                    // Skips cameras already added, so a camera matching several of the user's
                    // labels appears once.
                    if (!filteredList.contains(camera)) {
                        for (cameraLabel in labels) {
                            if (cameraLabel.labelId == cameraLabelId) {
                                filteredList.add(camera)
                                break
                            }
                        }
                    }
                }
            }
        }

        return filteredList
    }

    private fun generateCamerasFromSortingSave(sortSave: List<String>, cameras: CameraList): CameraList {
        val sortedCameras = CameraList()
        for (cameraHash in sortSave) {
            val camera = cameraForHash(cameraHash, cameras)
            // Duplicate hashes in the save are collapsed, keeping the first position.
            if (camera != null && !sortedCameras.contains(camera)) {
                sortedCameras.add(camera)
            }
        }
        return sortedCameras
    }

    private fun generateDefaultSave(cameras: CameraList): String {
        val cameraHashes = ArrayList<String>()
        for (camera in cameras) {
            cameraHashes.add(camera.cameraHash())
        }

        return cameraHashes.joinToString(",")
    }

    private fun set(cameraList: CameraList?, groupId: String?, isSet: Boolean): CameraList {
        val sortedCameras = CameraList()

        if (cameraList != null) {
            // Example: groupId "7" gives key "CAMERA_PAGE_SORT_SAVE_7"; null uses the base key.
            val sort = if (groupId == null) CAMERA_PAGE_SORT_SAVE else "${CAMERA_PAGE_SORT_SAVE}_$groupId"
            val missingCameras = ArrayList<String>()
            val excessCameras = ArrayList<String>()
            var sortSave = generateDefaultSave(cameraList)

            if (!isSet) {
                // When reading, the stored string wins; the list's current order is only the
                // fallback for a key never saved.
                sortSave = CCUserDefaults.getObjectForKey(sort, sortSave) as String
            }

            // An empty saved string splits into a single empty entry, which matches no camera and
            // is dropped as excess below.
            val sortSaveArray = sortSave.split(",").toMutableList()
            for (camera in cameraList) {
                if (!sortSaveArray.contains(camera.cameraHash())) {
                    missingCameras.add(camera.cameraHash())
                }
            }

            for (cameraHash in sortSaveArray) {
                if (cameraForHash(cameraHash, cameraList) == null) {
                    excessCameras.add(cameraHash)
                }
            }

            // Example: save "a,b,x" with cameras [b,c,a]: x is removed, c appended, giving order
            // a,b,c.
            sortSaveArray.removeAll(excessCameras)
            sortSaveArray.addAll(missingCameras)
            // The reconciled order is written back on every call, including reads from get.
            CCUserDefaults.setObjectForKey(sort, sortSaveArray.joinToString(","))

            sortedCameras.addAll(generateCamerasFromSortingSave(sortSaveArray.toList(), cameraList))
        }

        return sortedCameras
    }

    /**
     * Get cameras.
     */
    fun get(cameraList: CameraList?, groupId: String?): CameraList {
        // Stays empty when the input is null or the model or user model is missing.
        var cameras = CameraList()
        if (cameraList != null) {
            val userList = CameraList()
            userList.addAll(cameraList)

            if (Model.getInstance() != null) {
                if (Model.getInstance().userModel != null) {
                    val userPermissionView = Model.getInstance().userModel.user.isUSerAdminOrOwnerType()
                    Log.e("userPermissionView=>", "" + userPermissionView)
                    if (userPermissionView) {
                        cameras.addAll(userList)
                    } else {
                        cameras.addAll(filterOutForSubUser(userList))
                    }
                    cameras = set(cameras, groupId, false)
                }
            }

        }

        return cameras
    }

    /**
     * Sets cameras.
     */
    fun set(cameraList: CameraList?, groupId: String?) {
        set(cameraList, groupId, true)
    }

}
