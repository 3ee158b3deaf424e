/*
 * Wraps a nullable list of ReportItem rows, defaulting to null.
 */
package `in`.mirelin.track.data.models.reports.geofence

data class GeofenceReport(
        val data: List<ReportItem>? = null
)
