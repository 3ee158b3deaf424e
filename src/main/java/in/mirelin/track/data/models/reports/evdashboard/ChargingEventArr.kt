/*
 * Holds Long start and end times and a String value, all nullable and defaulting to null.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class ChargingEventArr(
    val starttime: Long ?=null,
    val endtime: Long ?=null,
    val value: String ?=null
)
