/*
 * Holds one exit time and entry time pair; either may be null.
 */
package `in`.mirelin.track.data.models.reports.geofence

data class EntryexitdataItem(
        val exittime: Long? = null,
        val entrytime: Long? = null)
