/*
 * Holds one over-speed record (duration, speeds, start and end times and the saddress and eaddress
 * strings) and carries it across Android Parcels. writeToParcel writes the eight fields in a fixed
 * order and the Parcel constructor reads them back in that same order, with CREATOR as the entry
 * point Android uses to rebuild an instance. equals and hashCode cover all eight fields, so two
 * items are equal exactly when every field matches, nulls included.
 */
package `in`.mirelin.track.data.models.reports.getoverview

import android.os.Parcel
import android.os.Parcelable

class OverSpeedDataItem :  Parcelable{

    /**
     * Every field is immutable and nullable, and the no-argument constructor leaves each one null.
     */
    val duration: Int?

    val startSpeed: Int?

    val maxspeed: Int?

    val endtime: Long?

    val starttime: Long?

    val endspeed: Int?

    val saddress: String?

    val eaddress: String?

    constructor() {
        duration = null
        startSpeed = null
        maxspeed = null
        endtime = null
        starttime = null
        endspeed = null
        saddress = null
        eaddress = null
    }

    // Values that are missing or of another type are read back as null
    constructor(parcel: Parcel) {
        duration = parcel.readValue(Int::class.java.classLoader) as? Int
        startSpeed = parcel.readValue(Int::class.java.classLoader) as? Int
        maxspeed = parcel.readValue(Int::class.java.classLoader) as? Int
        endtime = parcel.readValue(Long::class.java.classLoader) as? Long
        starttime = parcel.readValue(Long::class.java.classLoader) as? Long
        endspeed = parcel.readValue(Int::class.java.classLoader) as? Int
        saddress = parcel.readString()
        eaddress = parcel.readString()
    }

    /**
     * Numbers go through writeValue, which keeps a null as a null, and the two strings go through
     * writeString. The order here must match the Parcel constructor field for field, or values
     * land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeValue(duration)
        parcel.writeValue(startSpeed)
        parcel.writeValue(maxspeed)
        parcel.writeValue(endtime)
        parcel.writeValue(starttime)
        parcel.writeValue(endspeed)
        parcel.writeString(saddress)
        parcel.writeString(eaddress)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
     * requires, and newArray returns slots that all start null.
     */
    companion object CREATOR : Parcelable.Creator<OverSpeedDataItem> {
        override fun createFromParcel(parcel: Parcel): OverSpeedDataItem {
            return OverSpeedDataItem(parcel)
        }

        override fun newArray(size: Int): Array<OverSpeedDataItem?> {
            return arrayOfNulls(size)
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is OverSpeedDataItem) return false

        if (duration != other.duration) return false
        if (startSpeed != other.startSpeed) return false
        if (maxspeed != other.maxspeed) return false
        if (endtime != other.endtime) return false
        if (starttime != other.starttime) return false
        if (endspeed != other.endspeed) return false
        if (saddress != other.saddress) return false
        if (eaddress != other.eaddress) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field counts as 0 and each step multiplies by 31 before adding, with Int overflow
        // simply wrapping. For example, if only eaddress is set, the result is just
        // eaddress.hashCode(), since every earlier step yields 0.
        var result = duration?.hashCode() ?: 0
        result = 31 * result + (startSpeed?.hashCode() ?: 0)
        result = 31 * result + (maxspeed?.hashCode() ?: 0)
        result = 31 * result + (endtime?.hashCode() ?: 0)
        result = 31 * result + (starttime?.hashCode() ?: 0)
        result = 31 * result + (endspeed?.hashCode() ?: 0)
        result = 31 * result + (saddress?.hashCode() ?: 0)
        result = 31 * result + (eaddress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OverSpeedDataItem(duration=$duration, startSpeed=$startSpeed, maxspeed=$maxspeed, endtime=$endtime, starttime=$starttime, endspeed=$endspeed, saddress=$saddress, eaddress=$eaddress)"
    }


}
