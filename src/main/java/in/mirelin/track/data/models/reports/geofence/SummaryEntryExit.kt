/*
 * Pairs a vid and geofenceName with one exit and entry time.
 */
package `in`.mirelin.track.data.models.reports.geofence

data class SummaryEntryExit(
        val vid: String? = null,
        val geofenceName: String? = null,
        val exittime: Long? = null,
        val entrytime: Long? = null)
