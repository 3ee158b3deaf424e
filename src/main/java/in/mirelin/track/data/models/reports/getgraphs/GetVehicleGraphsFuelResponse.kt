package `in`.mirelin.track.data.models.reports.getgraphs

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

/**
 * Graph points, one object per sample with its time and values.
 */
data class GetVehicleGraphsFuelResponse(
    @field:SerializedName("msg")
    val msg: String? = null,

    @field:SerializedName("data")
    val data: List<JsonObject>? = null,

    @field:SerializedName("err")
    val err: Any? = null,

    @field:SerializedName("status")
    val status: String? = null
)
