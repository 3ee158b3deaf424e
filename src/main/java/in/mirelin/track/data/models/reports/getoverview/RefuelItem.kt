/*
 * Holds one refuel record, with litres, start and end times, a vehicle id, the lat, lng, late and
 * lnge values and the saddress and eaddress strings. Every field starts as null and this class
 * never assigns another value. Unlike the other report items here, it does not implement
 * Parcelable.
 */
package `in`.mirelin.track.data.models.reports.getoverview

class RefuelItem {
    val refuelLitres: Double? = null
    val lng: Double? = null
    val endtime: Long? = null
    val starttime: Long? = null
    val lnge: Double? = null
    val late: Double? = null
    val vehicleid: Int? = null
    val lat: Double? = null
    val saddress: String? = null
    val eaddress: String? = null

    /**
     * Two items are equal only when all ten fields match, and two nulls count as matching.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is RefuelItem) return false

        if (refuelLitres != other.refuelLitres) return false
        if (lng != other.lng) return false
        if (endtime != other.endtime) return false
        if (starttime != other.starttime) return false
        if (lnge != other.lnge) return false
        if (late != other.late) return false
        if (vehicleid != other.vehicleid) return false
        if (lat != other.lat) return false
        if (saddress != other.saddress) return false
        if (eaddress != other.eaddress) return false

        return true
    }

    override fun hashCode(): Int {
        // Fields are folded in the same order that equals checks them, with null as 0 and a
        // multiplier of 31, so an item whose fields are all null hashes to 0.
        var result = refuelLitres?.hashCode() ?: 0
        result = 31 * result + (lng?.hashCode() ?: 0)
        result = 31 * result + (endtime?.hashCode() ?: 0)
        result = 31 * result + (starttime?.hashCode() ?: 0)
        result = 31 * result + (lnge?.hashCode() ?: 0)
        result = 31 * result + (late?.hashCode() ?: 0)
        result = 31 * result + (vehicleid?.hashCode() ?: 0)
        result = 31 * result + (lat?.hashCode() ?: 0)
        result = 31 * result + (saddress?.hashCode() ?: 0)
        result = 31 * result + (eaddress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RefuelItem(refuelLitres=$refuelLitres, lng=$lng, endtime=$endtime, starttime=$starttime, lnge=$lnge, late=$late, vehicleid=$vehicleid, lat=$lat, saddress=$saddress, eaddress=$eaddress)"
    }
}
