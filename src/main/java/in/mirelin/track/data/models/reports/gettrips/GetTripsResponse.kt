package `in`.mirelin.track.data.models.reports.gettrips

import com.google.gson.annotations.SerializedName

/**
 * The trip report, with one DataItem per trip. err is left untyped.
 */
data class GetTripsResponse(
    @field:SerializedName("msg")
    val msg: String? = null,

    @field:SerializedName("data")
    val data: List<DataItem>? = null,

    @field:SerializedName("err")
    val err: Any? = null,

    @field:SerializedName("status")
    val status: String? = null
)
