package `in`.mirelin.track.data.models.reports.getoverview

import com.google.gson.annotations.SerializedName

/**
 * The vehicle overview report, with the same msg, err and status fields as the other reports.
 */
data class GetVehicleOverviewResponse(
    @field:SerializedName("msg")
    val msg: String? = null,

    @field:SerializedName("data")
    val data: Data? = null,

    @field:SerializedName("err")
    val err: Any? = null,

    @field:SerializedName("status")
    val status: String? = null
) {
    /**
     * Only the overspeed rows are read from the overview.
     */
    data class Data(
        @field:SerializedName("overspeed")
        val overspeed: List<OverSpeedDataItem>? = null
    )
}
