/*
 * Typed list of export items that can act as a concrete target type, for example when
 * deserializing a JSON array. Every override only forwards to ArrayList, so behaviour is
 * unchanged; contains, indexOf, lastIndexOf and remove match items through the data class's
 * generated equals.
 */
package com.fenvotor.android.model.export

class ExportListResponse : ArrayList<ExportListResponseItem>() {
    override fun contains(listResponse: ExportListResponseItem): Boolean {
        return super.contains(listResponse)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(listResponse: ExportListResponseItem): Int {
        return super.indexOf(listResponse)
    }

    override fun lastIndexOf(listResponse: ExportListResponseItem): Int {
        return super.lastIndexOf(listResponse)
    }

    override fun remove(listResponse: ExportListResponseItem): Boolean {
        return super.remove(listResponse)
    }

    override fun removeAt(index: Int): ExportListResponseItem {
        return super.removeAt(index)
    }
}
