/*
 * Stores vehno, soc, startsoc and starttime, all as nullable strings defaulting to null.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class CurrentChargingHistoryData(
    val vehno: String ?=null,
    val soc: String ?=null,
    val startsoc: String ?=null,
    val starttime: String ?=null
)
