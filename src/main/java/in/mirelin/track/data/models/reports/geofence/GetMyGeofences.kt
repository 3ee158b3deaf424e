/*
 * Response wrapper carrying a message, status, untyped error and GeofenceItem list.
 */
package `in`.mirelin.track.data.models.reports.geofence

data class GetMyGeofences(
        val msg: String? = null,
        val data: List<GeofenceItem>? = null,
        val err: Any? = null,
        val status: String? = null
)
