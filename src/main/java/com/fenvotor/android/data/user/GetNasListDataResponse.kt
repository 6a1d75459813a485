/*
 * Holds the NAS device list from a server reply and can turn it into a plain list of device names.
 */
package com.fenvotor.android.data.user

import com.fenvotor.android.data.DataResponse
import com.fenvotor.android.data.user.nas.NasDeviceListResponse
import com.fenvotor.android.data.user.nas.NasDeviceListResponseItem
import com.fenvotor.android.model.camera.NasItemList

class GetNasListDataResponse : DataResponse() {
    var nasList: NasItemList? = null
        get() {
            if (field == null) field = NasItemList()
            return field
        }


    var nasDeviceList: ArrayList<NasDeviceListResponseItem>? = ArrayList()
    val list: ArrayList<NasDeviceListResponseItem>?
        get() = nasDeviceList

    fun setList(nasDeviceListResponse: NasDeviceListResponse) {
        // Keeps a reference to the passed list, so later changes to it show here.
        this.nasDeviceList = nasDeviceListResponse
    }

    fun toStringList(): ArrayList<String>? {
        var list = ArrayList<String>()
        // A null device list gives an empty list, not null, and names keep the device order.
        this.nasDeviceList?.let { devices ->
            for (x in devices) {
                list.add(x.name)
            }
        }
        return list
    }

}
