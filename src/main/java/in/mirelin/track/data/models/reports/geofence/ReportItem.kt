/*
 * Geofence row for one vid: entry and exit counts kept as strings, plus EntryexitdataItem time
 * pairs.
 */
package `in`.mirelin.track.data.models.reports.geofence

data class ReportItem(
        val vid: String? = null,
        val geofenceName: String? = null,
        val numentries: String? = null,
        val numexits: String? = null,
        val entryexitdata: List<EntryexitdataItem>? = null
)
