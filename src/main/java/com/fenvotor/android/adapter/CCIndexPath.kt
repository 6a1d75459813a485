/*
 * Identifies an item by row and section and can be written to a Parcel and rebuilt from one, so it
 * can travel through Android state bundles. Two instances are equal when both fields match, so it
 * works as a map key.
 */
package com.fenvotor.android.adapter

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmStatic

class CCIndexPath(val row: Int, val section: Int): Parcelable {

    /**
     * Reads row first and then section, the same order writeToParcel writes them. Changing the
     * order on either side would swap the two fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(row)
        parcel.writeInt(section)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {

        val indexPath = other as? CCIndexPath
        if(indexPath == null) {
            return false
        }

        return this.row == indexPath.row && this.section == indexPath.section
    }

    override fun hashCode(): Int {
        // Example: row 3 in section 2 gives 2 * 10000 + 3 = 20003. Equal paths always produce the
        // same hash.
        return (this.section * 10000) + this.row
    }

    override fun toString(): String {
        return "[ROW:SECTION]=[${this.row}][${this.section}]"
    }

    companion object CREATOR : Parcelable.Creator<CCIndexPath> {

        override fun createFromParcel(parcel: Parcel): CCIndexPath {
            return CCIndexPath(parcel)
        }

        override fun newArray(size: Int): Array<CCIndexPath?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun indexPathForRow(
                row: Int,
                section: Int): CCIndexPath {
            return CCIndexPath(row, section)
        }
    }

}
