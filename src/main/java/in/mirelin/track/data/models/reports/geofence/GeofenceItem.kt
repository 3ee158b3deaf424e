/*
 * Describes one geofence with its linked report; every field is nullable and defaults to null, so
 * absent values stay null.
 */
package `in`.mirelin.track.data.models.reports.geofence

data class GeofenceItem(
        val geofenceuuid: String? = null,
        val reportuuid: String? = null,
        val reporttype: String? = null,
        val reportid: Int? = null,
        val reportname: String? = null,
        val fencename: String? = null,
        val geofencedata: String? = null,
        val reportdata: String? = null,
        val fenceid: Int? = null
)
