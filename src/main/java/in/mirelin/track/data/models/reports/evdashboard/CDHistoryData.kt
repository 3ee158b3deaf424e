/*
 * Ties a vehicle number to its list of ChargingEventArr records, both nullable.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class CDHistoryData(
    val vehicleno: String ?=null,
    val chargingevent: ArrayList<ChargingEventArr> ?=null
)
