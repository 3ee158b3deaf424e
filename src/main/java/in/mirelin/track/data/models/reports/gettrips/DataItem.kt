package `in`.mirelin.track.data.models.reports.gettrips

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import `in`.mirelin.track.data.models.socket.BindData
import kotlinx.android.parcel.Parcelize

/**
 * One row of the trip, summary, refuel and pilferage reports; times in milliseconds, durations in
 * minutes, distances in km.
 */
@Parcelize
data class DataItem(
    @field:SerializedName("starttime")
    val starttime: Long? = null,

    @field:SerializedName("endtime")
    val endtime: Long? = null,

    @field:SerializedName("tripdistance")
    val tripdistance: Double? = null,

    @field:SerializedName("tripduration")
    val tripduration: Double? = null,

    @field:SerializedName("fuelused")
    val fuelused: Double? = null,

    @field:SerializedName("startodo")
    val startodo: Double? = null,

    @field:SerializedName("endodo")
    val endodo: Double? = null,

    @field:SerializedName("saddress")
    val saddress: String? = null,

    @field:SerializedName("eaddress")
    val eaddress: String? = null,

    @field:SerializedName("refuelLitres")
    val refuelLitres: Double? = null,

    @field:SerializedName("tripmeta")
    val tripmeta: BindData? = null
) : Parcelable
