package `in`.mirelin.track.data.models.reports.getfuelconsumed

import com.google.gson.annotations.SerializedName
import `in`.mirelin.track.data.models.reports.gettrips.DataItem

/**
 * The refuel and pilferage reports: one row per event, in the trips' row shape.
 */
data class GetFuelConsumedResponse(
    @field:SerializedName("msg")
    val msg: String? = null,

    @field:SerializedName("data")
    val data: List<DataItem>? = null,

    @field:SerializedName("err")
    val err: Any? = null,

    @field:SerializedName("status")
    val status: String? = null
)
