/*
 * Groups the telemetry records of one bucket, as Gson decodes them from bucketid and msglist, and
 * compares instances by value.
 */
package `in`.mirelin.track.data.models.socket

import com.google.gson.annotations.SerializedName

class GpsModel {

    @SerializedName("bucketid")
    var bucketId: Int? = null

    @SerializedName("msglist")
    var vehicleList: List<GprsModel?>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GpsModel) return false

        if (bucketId != other.bucketId) return false
        // List equality goes element by element, and GprsModel is a data class. So two lists match
        // when every record has equal fields in the same order.
        if (vehicleList != other.vehicleList) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, with null counting as 0, so equal
        // instances hash alike.
        var result = bucketId?.hashCode() ?: 0
        result = 31 * result + (vehicleList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "GpsModel(bucketId=$bucketId, vehicleList=$vehicleList)"
    }


}
