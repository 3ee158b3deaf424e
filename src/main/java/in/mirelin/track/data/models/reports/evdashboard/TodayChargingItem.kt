/*
 * Pairs a nullable count with a nullable Long time value.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class TodayChargingItem(
    val count: Int? = null,
    val time : Long? = null
)
