/*
 * Keeps vehicleNo, soc, totaldistance and range as nullable strings, each defaulting to null.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class DistanceHistoryItem(
    val vehicleNo: String ?=null,
    val soc: String ?=null,
    val totaldistance: String ?=null,
    val range: String ?=null
)
