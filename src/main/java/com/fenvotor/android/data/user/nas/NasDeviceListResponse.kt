/*
 * An ArrayList of NAS device items whose overrides each pass straight to ArrayList, so it behaves
 * like its parent; setList in GetNasListDataResponse takes this type.
 */
package com.fenvotor.android.data.user.nas

class NasDeviceListResponse : ArrayList<NasDeviceListResponseItem>() {
    override val size: Int
        get() = super.size

    /**
     * contains, indexOf, lastIndexOf and remove compare by data-class equality, so items with the
     * same five fields match.
     */
    override fun contains(nasDeviceListResponseItem: NasDeviceListResponseItem): Boolean {
        return super.contains(nasDeviceListResponseItem)
    }

    override fun indexOf(nasDeviceListResponseItem: NasDeviceListResponseItem): Int {
        return super.indexOf(nasDeviceListResponseItem)
    }

    override fun lastIndexOf(nasDeviceListResponseItem: NasDeviceListResponseItem): Int {
        return super.lastIndexOf(nasDeviceListResponseItem)
    }

    override fun remove(nasDeviceListResponseItem: NasDeviceListResponseItem): Boolean {
        return super.remove(nasDeviceListResponseItem)
    }

    override fun removeAt(index: Int): NasDeviceListResponseItem {
        return super.removeAt(index)
    }
}
