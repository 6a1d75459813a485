/*
 * Renders one read-only summary row for cameras, groups, hardware events or cloud AI conditions;
 * each bind method writes a single string into cameraText and sets no listener.
 */
package com.fenvotor.android.controller.activity.filter.adpter

import androidx.recyclerview.widget.RecyclerView

import com.fenvotor.android.controller.activity.filter.model.CloudAiMetaData
import com.fenvotor.android.lib.databinding.SelectedSelectionAdapterBinding
import com.fenvotor.android.model.camera.Camera
import com.fenvotor.android.model.camera.CameraLabel

/**
 * ViewHolder to set data for SelectedCameraAdapter
 */
class SelectedCameraViewHolder(val itemBinding: SelectedSelectionAdapterBinding) :
    RecyclerView.ViewHolder(itemBinding.root) {

    fun bind(camera: Camera, position: Int) {
        itemBinding.cameraText.text = camera.name().capitalize()

    }

    fun bindCloudAiEvent(cloudAiMetaData: CloudAiMetaData, position: Int) {
        // Joins type, operator and argument with spaces, capitalizing only the type; type
        // "person", operator "=", argument "2" gives "Person = 2".
        itemBinding.cameraText.text =
            cloudAiMetaData.type.capitalize() + " " + cloudAiMetaData.operator + " " + cloudAiMetaData.argument

    }

    fun bindHardwareEvent(eventName: String, position: Int) {
        itemBinding.cameraText.text = eventName.capitalize()

    }

    fun bindGroup(camera: CameraLabel, position: Int) {
        itemBinding.cameraText.text = camera.labelName.capitalize()

    }
}
