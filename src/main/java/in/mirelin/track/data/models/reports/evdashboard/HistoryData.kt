/*
 * Carries one history reading, with every value held as a nullable string.
 */
package `in`.mirelin.track.data.models.reports.evdashboard

data class HistoryData(
    val vehno: String? = null,
    val soc: String? = null,
    val battery_temp: String? = null,
    val time: String? = null
)
